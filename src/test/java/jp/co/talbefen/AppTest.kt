package jp.co.talbefen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import jp.co.talbefen.activities.ActivityLogin
import jp.co.talbefen.activities.ActivityMain
import jp.co.talbefen.activities.BaseActivity
import jp.co.talbefen.views.MaterialEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer

/**
 * Shared set-up for the job tests: a fresh stand-in server for each test, waiting for the app's
 * background requests, and the ways a person or a scanner drives the screens.
 */
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer()
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until the condition holds; the app's requests finish on other threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> start(clazz: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(clazz, intent).setup().get()

    /** The activity that this one started, running. */
    fun <T : Activity> next(from: Activity, clazz: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(clazz.name, intent.component!!.className)
        return start(clazz, intent)
    }

    fun type(field: MaterialEditText, text: String) {
        field.findViewById<EditText>(R.id.text_input_edit_text).setText(text)
    }

    /** A scanner delivers a whole code as one multi-character key event, which the screen takes in onKeyMultiple. */
    fun scan(activity: Activity, code: String) {
        val event = KeyEvent(SystemClock.uptimeMillis(), code, KeyCharacterMap.VIRTUAL_KEYBOARD, 0)
        activity.onKeyMultiple(event.keyCode, event.repeatCount, event)
    }

    /** The scanner's trigger key, which arms the open scan dialog. */
    fun pressTrigger(dialog: AlertDialog) {
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, 305))
    }

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun messageOf(dialog: AlertDialog): String = dialog.findViewById<TextView>(R.id.message)!!.text.toString()

    fun isLoading(activity: Activity): Boolean =
        activity.findViewById<android.view.View>(R.id.progress_frame).visibility == android.view.View.VISIBLE

    /** Signs in through the login screen and returns the menu it opens. */
    fun signIn(username: String = "tanaka", password: String = "tanaka123"): ActivityMain {
        val login = start(ActivityLogin::class.java)
        type(login.findViewById(R.id.username), username)
        type(login.passwordText, password)
        login.findViewById<android.view.View>(R.id.sign_in_button).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return next(login, ActivityMain::class.java)
    }

    fun token(activity: BaseActivity): String = activity.getFromPreference(activity.getString(R.string.session_token))
}
