package jp.co.talbefen

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.talbefen.activities.ActivityStockCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StockCountTest : AppTest() {

    private lateinit var screen: ActivityStockCount

    @Before
    fun openScreen() {
        signIn()
        screen = start(ActivityStockCount::class.java)
    }

    /**
     * Runs the tasks queued on the main looper, so a dialog opened by a click exists before
     * latestDialog reads it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun list() = screen.findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * Reads text_two of every adapter position, giving the scanned label codes in list order.
     */
    private fun codes() = (0 until list().adapter!!.itemCount).map { text(row(list(), it), R.id.text_two) }

    private fun submit() {
        screen.findViewById<View>(R.id.submit_button).performClick()
        // Waits until the screen is no longer loading, so the assertions after submit see the
        // server's answer.
        waitUntil { !isLoading(screen) }
    }

    @Test
    fun countARack() {
        scanInto(screen, screen.currentRackCodeText, "R-A01")
        holdKey(screen)
        listOf("LBL-1", "LBL-2", "LBL-3").forEach { scan(screen, it) }
        assertEquals("R-A01", screen.currentRackCodeText.text)
        assertEquals(listOf("LBL-1", "LBL-2", "LBL-3"), codes())
        // Numbering is 1-based: position 2 shows "#3".
        assertEquals("#3", text(row(list(), 2), R.id.text_one))

        // Clicking row 1, pressing the trigger and scanning LBL-9 replaces the second label in
        // place, so the list stays three long.
        row(list(), 1).performClick()
        idle()
        pressTrigger(latestDialog())
        scan(screen, "LBL-9")
        assertEquals(listOf("LBL-1", "LBL-9", "LBL-3"), codes())

        // A long click asks for confirmation first, and nothing is removed until the positive
        // button is pressed.
        row(list(), 2).performLongClick()
        idle()
        assertEquals("Are you sure you want to delete #3?", messageOf(latestDialog()))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("LBL-1", "LBL-9"), codes())

        submit()
        assertEquals("2 label(s) counted on rack R-A01", messageOf(latestDialog()))
        // Exactly one count reaches the server, with the rack code and the remaining labels in
        // list order.
        assertEquals(listOf("R-A01"), server.stockCounts.map { it.get("rack_code").asString })
        assertEquals("[\"LBL-1\",\"LBL-9\"]", server.stockCounts[0].get("label_codes").toString())
        // A successful submit clears the rack text and the list, and shows no_item_frame.
        assertEquals("", screen.currentRackCodeText.text)
        assertEquals(0, list().adapter!!.itemCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.no_item_frame).visibility)
    }

    @Test
    fun closingTheScreenDuringSubmitEndsQuietly() {
        scanInto(screen, screen.currentRackCodeText, "R-A01")
        scan(screen, "LBL-1")
        closeWhileRequesting(screen, R.id.submit_button)
    }

    @Test
    fun whatCannotBeCountedIsRefused() {
        // With no rack scanned yet, a label scan is refused with a dialog and the list stays
        // empty.
        scan(screen, "LBL-1")
        idle()
        assertEquals(screen.getString(R.string.rack_code_empty_message), messageOf(latestDialog()))
        assertEquals(0, list().adapter!!.itemCount)

        // An empty list sets an error on the rack field, with or without a rack, and nothing is
        // sent.
        submit()
        assertEquals(screen.getString(R.string.selected_positions_empty_message), screen.currentRackCodeText.error)
        scanInto(screen, screen.currentRackCodeText, "R-Z99")
        submit()
        assertEquals(screen.getString(R.string.selected_positions_empty_message), screen.currentRackCodeText.error)
        assertTrue(server.stockCounts.isEmpty())

        scan(screen, "LBL-1")
        submit()
        // The server refuses the unknown rack, and the labels and rack text are kept.
        assertEquals("Unknown rack R-Z99", messageOf(latestDialog()))
        assertEquals(listOf("LBL-1"), codes())
        assertEquals("R-Z99", screen.currentRackCodeText.text)
    }
}
