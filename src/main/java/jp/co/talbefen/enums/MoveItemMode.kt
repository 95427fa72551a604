/*
 * Defines four move-item modes: NONE, LABEL, ORIGIN and DESTINATION.
 */
package jp.co.talbefen.enums

enum class MoveItemMode {
    NONE,
    LABEL,
    ORIGIN,
    DESTINATION
}
