/*
 * Holds one item row of a scan-out document as serializable text: item codes, lot, expiry, lock,
 * rack and found details.
 */
package jp.co.talbefen.profiles

import java.io.Serializable

/**
 * Quantity and the lock and found values are plain strings that default to empty, so any numeric
 * or true/false use needs conversion.
 */
data class ScanOutItem (
    var id: String = "",
    var tpnCode: String = "",
    var tpn: String = "",
    var keyNo: String = "",
    var lotNo: String = "",
    var expiry: String = "",
    var locked: String = "",
    var lockedBy: String = "",
    var unit: String = "",
    var labelCode: String = "",
    var quantity: String = "",
    var rackCode: String = "",
    var floorId: String = "",
    var found: String = "",
    var foundDatetime: String = "",
    var foundBy: String = "",
    var status: String = ""
): Serializable
