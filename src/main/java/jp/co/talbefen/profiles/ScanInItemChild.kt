/*
 * Serializable record of five mutable strings, each empty by default; weight is held as text.
 */
package jp.co.talbefen.profiles

import java.io.Serializable

data class ScanInItemChild(
        var id: String = "",
        var name: String = "",
        var qrCode: String = "",
        var rackQrCode: String = "",
        var weight: String = ""
): Serializable
