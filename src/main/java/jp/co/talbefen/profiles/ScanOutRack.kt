/*
 * Holds one rack's item total and found-item total for a scan-out document, as strings.
 */
package jp.co.talbefen.profiles

import java.io.Serializable

data class ScanOutRack (
    var documentNumber: String = "",
    var code: String = "",
    var totalItem: String = "",
    var totalItemFound: String = ""
): Serializable
