/*
 * Pairs each scan-in mode with a display string and maps such strings back to their modes.
 */
package jp.co.talbefen.enums

enum class ScanInMode(val string: String) {
    SCAN_SINGLE("Scan Single"),
    SCAN_RACK_APPLY_SINGLE("Scan Rack Apply Single"),
    SCAN_RACK_APPLY_MULTIPLE("Scan Rack Apply Multiple"),
    SCAN_RACK_APPLY_ALL("Scan Rack Apply All"),
    PRINT_QR("Print QR Code");

    companion object {
        /**
         * Matching is exact and case-sensitive. Any unknown value, such as "scan single", falls
         * back to SCAN_SINGLE, the first constant.
         */
        fun getEnum(value: String): ScanInMode {
            for (mode in values()) {
                if (mode.string == value) {
                    return mode
                }
            }
            return values().first()
        }
    }
}
