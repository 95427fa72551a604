/*
 * Pairs each scan-out mode with a display string, which getEnum looks up in reverse.
 */
package jp.co.talbefen.enums

enum class ScanOutMode(val string: String) {
    SCAN_ITEM("Scan Item"),
    SCAN_RACK("Scan Rack");

    companion object {
        /**
         * Matching is exact, and any unmatched text falls back to SCAN_ITEM, the first constant.
         */
        fun getEnum(value: String): ScanOutMode {
            for (mode in values()) {
                if (mode.string == value) {
                    return mode
                }
            }
            return values().first()
        }
    }
}
