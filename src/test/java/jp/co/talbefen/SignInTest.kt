/*
 * Covers how a session begins and ends. The splash screen sends the user to the main menu or the
 * login screen, depending on whether the server accepts the token kept in preferences. The login
 * form checks empty fields on the device, shows the server's refusal, and on success stores the
 * user, the printer list and a token before opening the menu. A scanned badge signs in too. The
 * menu opens each work screen, logging out asks first and clears the token, and an expired token
 * on any screen leads back to login.
 */
package jp.co.talbefen

import android.content.DialogInterface
import android.os.Looper
import jp.co.talbefen.activities.ActivityActionLog
import jp.co.talbefen.activities.ActivityLogin
import jp.co.talbefen.activities.ActivityMain
import jp.co.talbefen.activities.ActivityMoveItem
import jp.co.talbefen.activities.ActivityScanIn
import jp.co.talbefen.activities.ActivityScanOut
import jp.co.talbefen.activities.ActivitySplash
import jp.co.talbefen.activities.ActivityStockCount
import jp.co.talbefen.handlers.HandlerFiles
import jp.co.talbefen.profiles.User
import jp.co.talbefen.views.MaterialEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    /**
     * Starts a new splash screen and returns the class name of the screen it opens.
     */
    private fun splashGoesTo(): String {
        val splash = start(ActivitySplash::class.java)
        // Runs the splash screen's posted work for two seconds; waitUntil then covers the server
        // check running on another thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun splashWithoutSessionOpensLogin() {
        assertEquals(ActivityLogin::class.java.name, splashGoesTo())
    }

    @Test
    fun splashChecksTheStoredSessionWithTheServer() {
        val main = signIn()
        // After a sign-in the stored token is accepted, so the splash opens the menu and greets
        // the user back.
        assertEquals(ActivityMain::class.java.name, splashGoesTo())
        assertEquals("Welcome back, Taro Tanaka", ShadowToast.getTextOfLatestToast())

        main.writeToPreference(main.getString(R.string.session_token), "no-such-token")
        // The server does not know this token, so the splash opens login and clears the stored
        // token.
        assertEquals(ActivityLogin::class.java.name, splashGoesTo())
        assertEquals("", token(main))
    }

    @Test
    fun signInWithTheForm() {
        val login = start(ActivityLogin::class.java)
        val username = login.findViewById<MaterialEditText>(R.id.username)
        val signIn = login.findViewById<android.view.View>(R.id.sign_in_button)

        // Empty fields are flagged on the device; no request starts, so the button stays enabled
        // and no progress shows.
        signIn.performClick()
        assertEquals(login.getString(R.string.username_error), username.error)
        assertEquals(login.getString(R.string.password_error), login.passwordText.error)
        assertTrue(!isLoading(login) && signIn.isEnabled)

        type(username, "tanaka")
        type(login.passwordText, "wrong")
        signIn.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The server's refusal shows as a toast, the password is cleared and no screen is started.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast())
        assertEquals("", login.passwordText.text)
        assertNull(shadowOf(login).peekNextStartedActivity())

        type(login.passwordText, "tanaka123")
        signIn.performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(ActivityMain::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("Welcome, Taro Tanaka", ShadowToast.getTextOfLatestToast())
        // A successful sign-in writes the user file and the printer list besides the token.
        val files = HandlerFiles(login, login)
        assertEquals("Taro Tanaka", files.readFile(login.getString(R.string.user_file), User::class.java).name)
        assertEquals(listOf("PRN-01", "PRN-02"), files.readFileList(login.getString(R.string.printer_file), String::class.java))
        assertTrue(token(login).isNotEmpty())
    }

    @Test
    fun signInByScanningABadge() {
        val login = start(ActivityLogin::class.java)
        holdKey(login)
        // The whole badge arrives as one scan and signs in with no typing.
        scan(login, "tanaka<@>a4e09ed771ace745d3ffbee936edaccf")
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(ActivityMain::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun closingTheScreenDuringSignInEndsQuietly() {
        val login = start(ActivityLogin::class.java)
        type(login.findViewById(R.id.username), "tanaka")
        type(login.passwordText, "tanaka123")
        // The sign-in request runs after the login screen is destroyed; nothing must start the
        // menu from it.
        closeWhileRequesting(login, R.id.sign_in_button)
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun mainMenuOpensEachScreen() {
        val main = signIn()
        mapOf(
            R.id.scan_in_button to ActivityScanIn::class.java,
            R.id.scan_out_button to ActivityScanOut::class.java,
            R.id.move_item_button to ActivityMoveItem::class.java,
            R.id.stock_count_button to ActivityStockCount::class.java,
            R.id.action_log_button to ActivityActionLog::class.java
        ).forEach { (button, screen) ->
            main.findViewById<android.view.View>(button).performClick()
            // next checks the started class and consumes that intent, so each loop pass sees only
            // its own button's screen.
            next(main, screen)
        }
    }

    @Test
    fun logOutAsksFirst() {
        val main = signIn()
        val logout = main.findViewById<android.view.View>(R.id.logout_button)

        logout.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling keeps the session: no screen starts and the token stays.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertNull(shadowOf(main).peekNextStartedActivity())
        assertTrue(token(main).isNotEmpty())

        logout.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(main.getString(R.string.dialog_logout_message), messageOf(latestDialog()))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ActivityLogin::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Confirming clears the stored token and opens login.
        assertEquals("", token(main))
    }

    @Test
    fun anExpiredSessionGoesBackToLogin() {
        val main = signIn()
        // The server answers this token as an expired session, so the first request from the next
        // screen sends the user back to login with a toast.
        main.writeToPreference(main.getString(R.string.session_token), "expired")
        val scanIn = start(ActivityScanIn::class.java)
        waitUntil { shadowOf(scanIn).peekNextStartedActivity() != null }
        assertEquals(ActivityLogin::class.java.name, shadowOf(scanIn).nextStartedActivity.component!!.className)
        assertEquals("Your session has expired, please sign in again", ShadowToast.getTextOfLatestToast())
    }
}
