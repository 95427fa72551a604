/*
 * Serializable record of four mutable strings, each empty unless set.
 */
package jp.co.talbefen.profiles

import java.io.Serializable

data class ScanIn(
        var id: String = "",
        var documentNumber: String = "",
        var documentDate: String = "",
        var totalItem: String = ""
):Serializable
