/*
 * Holds a scan-out document's header, with every field a string that defaults to empty.
 */
package jp.co.talbefen.profiles

import java.io.Serializable

data class ScanOut (
    var id: String = "",
    var documentNumber: String = "",
    var documentDate: String = "",
    var totalItem: String = ""
): Serializable
