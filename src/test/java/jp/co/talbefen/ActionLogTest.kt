/*
 * Checks the action log screen against the server. One user records two stock counts and then sees
 * both, newest first, each with a timestamp. A user with no recorded actions sees the empty-state
 * frame. openLog waits for the progress frame to hide before the list is read.
 */
package jp.co.talbefen

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.talbefen.activities.ActivityActionLog
import jp.co.talbefen.activities.ActivityStockCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActionLogTest : AppTest() {

    private fun openLog(): ActivityActionLog {
        val log = start(ActivityActionLog::class.java)
        waitUntil { !isLoading(log) }
        return log
    }

    /**
     * Arms the current-rack field through its scan dialog, scans one label, submits, and waits for
     * the request to finish, which leaves one log entry per rack.
     */
    private fun countRack(screen: ActivityStockCount, rack: String) {
        scanInto(screen, screen.currentRackCodeText, rack)
        scan(screen, "LBL-1")
        screen.findViewById<View>(R.id.submit_button).performClick()
        waitUntil { !isLoading(screen) }
    }

    @Test
    fun theLogListsTheUsersActionsNewestFirst() {
        signIn()
        val stockCount = start(ActivityStockCount::class.java)
        countRack(stockCount, "R-A01")
        countRack(stockCount, "R-B01")

        val log = openLog()
        assertEquals("2 action(s)", text(log.window.decorView, R.id.document_count))
        val newest = row(log.findViewById<RecyclerView>(R.id.recycler_view), 0)
        // Row 0 is the second rack counted, which is what proves the newest-first order.
        assertEquals("Counted 1 label(s) on rack R-B01", text(newest, R.id.text_two))
        assertTrue(text(newest, R.id.text_one).matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
    }

    @Test
    fun aUserWithNoActionsSeesNoActionLog() {
        signIn("sato", "sato123")
        val log = openLog()
        assertEquals(View.VISIBLE, log.findViewById<View>(R.id.no_item_frame).visibility)
        assertEquals(log.getString(R.string.no_action_log), text(log.window.decorView, R.id.no_item_text))
    }
}
