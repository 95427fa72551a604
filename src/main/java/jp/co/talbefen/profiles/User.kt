package jp.co.talbefen.profiles

import java.io.Serializable

/**
 * The signed-in user, as login.php's user_detail gives it; stored by HandlerFiles.
 */
data class User(
        var id: String = "",
        var username: String = "",
        var name: String = "",
        var email: String = ""
): Serializable
