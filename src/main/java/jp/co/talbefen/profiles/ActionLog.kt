/*
 * Serializable record of one action's id, time and description, each empty unless set.
 */
package jp.co.talbefen.profiles

import java.io.Serializable

data class ActionLog(
        var id: String = "",
        var datetime: String = "",
        var description: String = ""
): Serializable
