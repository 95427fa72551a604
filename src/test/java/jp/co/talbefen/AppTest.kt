package jp.co.talbefen

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.MaterialDatePicker
import jp.co.talbefen.activities.ActivityLogin
import jp.co.talbefen.activities.ActivityMain
import jp.co.talbefen.activities.BaseActivity
import jp.co.talbefen.views.MaterialEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CountDownLatch
import com.google.android.material.R as MaterialR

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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The last activity started, to close or re-create it as the system does. */
    lateinit var controller: ActivityController<*>

    fun <T : Activity> start(clazz: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(clazz, intent).setup().also { controller = it }.get()

    /** The activity that this one started, running. */
    fun <T : Activity> next(from: Activity, clazz: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(clazz.name, intent.component!!.className)
        return start(clazz, intent)
    }

    /** The row at position, laid out on a tall screen so that every row has its view. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** Picks a day in the toolbar's calendar and confirms it, as a person taps through the picker. */
    fun pickDate(activity: AppCompatActivity, date: LocalDate) {
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_button, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val picker = activity.supportFragmentManager.fragments.last() as MaterialDatePicker<*>
        val root = picker.requireDialog().window!!.decorView
        val day = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        fun days(grid: GridView) = (0 until grid.adapter.count).map { grid.adapter.getItem(it) }.filterIsInstance<Long>()
        // The picker opens on the month of the date shown; page to the month of the date wanted
        while (views(root).filterIsInstance<GridView>().none { day in days(it) }) {
            val shown = views(root).filterIsInstance<GridView>().map { days(it) }.first { it.isNotEmpty() }
            root.findViewById<View>(if (day < shown.first()) MaterialR.id.month_navigation_previous else MaterialR.id.month_navigation_next).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        val grid = views(root).filterIsInstance<GridView>().first { day in days(it) }
        val position = (0 until grid.adapter.count).first { grid.adapter.getItem(it) == day }
        grid.performItemClick(null, position, grid.adapter.getItemId(position))
        root.findViewById<View>(MaterialR.id.confirm_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    fun type(field: MaterialEditText, text: String) {
        field.findViewById<EditText>(R.id.text_input_edit_text).setText(text)
    }

    /** A scanner delivers a whole code as one multi-character key event, which the screen takes in onKeyMultiple. */
    fun scan(activity: Activity, code: String) {
        val event = KeyEvent(SystemClock.uptimeMillis(), code, KeyCharacterMap.VIRTUAL_KEYBOARD, 0)
        activity.onKeyMultiple(event.keyCode, event.repeatCount, event)
    }

    /** A held key arrives as one batched event that has a key code and no characters. */
    fun holdKey(activity: Activity) {
        activity.onKeyMultiple(KeyEvent.KEYCODE_A, 3, KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3))
    }

    /**
     * Taps the button and closes the last started screen while every IO worker is busy, so the
     * request that the tap starts is still queued, not yet begun, when the screen closes; then
     * waits for that request to end.
     */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun closeWhileRequesting(activity: Activity, button: Int) {
        val workers = maxOf(64, Runtime.getRuntime().availableProcessors())
        val busy = CountDownLatch(workers)
        val release = CountDownLatch(1)
        repeat(workers) { GlobalScope.launch(Dispatchers.IO) { busy.countDown(); release.await() } }
        busy.await()
        try {
            activity.findViewById<View>(button).performClick()
            controller.pause().stop().destroy()
        } finally {
            release.countDown()
        }
        waitUntil { !isLoading(activity) }
    }

    /** The scanner's trigger key, which arms the open scan dialog. */
    fun pressTrigger(dialog: AlertDialog) {
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, 305))
    }

    /** Taps a scan field, arms it with the trigger key in the dialog that opens, and scans the code. */
    fun scanInto(activity: Activity, field: MaterialEditText, code: String) {
        field.findViewById<EditText>(R.id.text_input_edit_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        pressTrigger(latestDialog())
        shadowOf(Looper.getMainLooper()).idle()
        scan(activity, code)
    }

    fun latestDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    fun messageOf(dialog: AlertDialog): String = dialog.findViewById<TextView>(R.id.message)!!.text.toString()

    fun isLoading(activity: Activity): Boolean =
        activity.findViewById<View>(R.id.progress_frame).visibility == View.VISIBLE

    /** Signs in through the login screen and returns the menu it opens. */
    fun signIn(username: String = "tanaka", password: String = "tanaka123"): ActivityMain {
        val login = start(ActivityLogin::class.java)
        type(login.findViewById(R.id.username), username)
        type(login.passwordText, password)
        login.findViewById<View>(R.id.sign_in_button).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return next(login, ActivityMain::class.java)
    }

    fun token(activity: BaseActivity): String = activity.getFromPreference(activity.getString(R.string.session_token))
}
