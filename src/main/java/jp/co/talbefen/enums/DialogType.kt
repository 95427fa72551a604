/*
 * Lists the three dialog outcomes: none, success and fail.
 */
package jp.co.talbefen.enums

enum class DialogType {
    NONE,
    SUCCESS,
    FAIL
}
