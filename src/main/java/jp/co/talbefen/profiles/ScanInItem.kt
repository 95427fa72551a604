/*
 * Serializable record of fourteen mutable string fields, each empty by default, so it can be built
 * with no arguments and filled field by field.
 */
package jp.co.talbefen.profiles

import java.io.Serializable

data class ScanInItem(
        var id: String = "",
        var tpnCode: String = "",
        var tpn: String = "",
        var keyNo: String = "",
        var lotNo: String = "",
        var expiry: String = "",
        var locked: String = "",
        var lockedBy: String = "",
        var labelCode: String = "",
        var quantity: String = "",
        var rackCode: String = "",
        var defaultRack: String = "",
        var floorId: String = "",
        var status: String = ""
): Serializable
