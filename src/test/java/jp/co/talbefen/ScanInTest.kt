/*
 * Exercises scan-in from the dated document list down to one document's items, against the server
 * started before each test. Rows on the item screen are filled by scans whose effect depends on
 * the chosen mode: SCAN_SINGLE puts labels on rows in turn, and the rack modes put a scanned rack
 * on one row, on the selected rows, or on all rows after the trigger arms the rack dialog. Each
 * scan that reaches the server is followed by waiting for the progress frame, and reopening the
 * document proves what the server kept. Date picking, refusals shown in dialogs, recreation and QR
 * printing to a printer are covered too.
 */
package jp.co.talbefen

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import jp.co.talbefen.activities.ActivityScanIn
import jp.co.talbefen.activities.ActivityScanInItems
import jp.co.talbefen.dialogs.DialogScanRack
import jp.co.talbefen.enums.ScanInMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ScanInTest : AppTest() {

    @Before
    fun signedIn() {
        signIn()
    }

    /**
     * A member named listOf wins only for an ActivityScanIn argument; calls such as listOf("0",
     * "0", "3") still resolve to Kotlin's own listOf.
     */
    private fun listOf(activity: ActivityScanIn) = activity.findViewById<RecyclerView>(R.id.recycler_view)

    /** INV-0001 holds items 101 and 102, and 103, which Hanako Sato has locked. */
    private fun openItems(): ActivityScanInItems {
        val documents = start(ActivityScanIn::class.java)
        // The document list loads after the screen starts, so row 0 exists only once loading ends.
        waitUntil { !isLoading(documents) }
        row(listOf(documents), 0).performClick()
        val items = next(documents, ActivityScanInItems::class.java)
        // The item screen fetches its rows after next starts it.
        waitUntil { !isLoading(items) }
        return items
    }

    private fun rows(items: ActivityScanInItems) = items.findViewById<RecyclerView>(R.id.recycler_view)

    private fun rackOf(items: ActivityScanInItems, position: Int) = text(row(rows(items), position), R.id.rack_code)

    private fun scanAndWait(items: ActivityScanInItems, code: String) {
        // Suits only scans that start a request; a scan refused on the device is followed by a
        // plain idle instead.
        scan(items, code)
        waitUntil { !isLoading(items) }
    }

    private fun chooseMode(items: ActivityScanInItems, mode: ScanInMode) {
        val dropdown = items.findViewById<MaterialAutoCompleteTextView>(R.id.scanning_mode)
        // The popup must be shown and the looper run before listSelection and performCompletion
        // act on it.
        dropdown.showDropDown()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The entry is picked by mode.ordinal, so the dropdown's entries have to be in the enum's
        // order.
        dropdown.listSelection = mode.ordinal
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        dropdown.performCompletion()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Texts in the order lscan_text, rscan_text, ttl_text: after two label scans and one rack scan
     * on three items this reads 2, 1, 3.
     */
    private fun counters(items: ActivityScanInItems) =
        listOf(R.id.lscan_text, R.id.rscan_text, R.id.ttl_text).map { text(items.window.decorView, it) }

    @Test
    fun documentsByDate() {
        val documents = start(ActivityScanIn::class.java)
        waitUntil { !isLoading(documents) }
        assertEquals("2 document(s)", text(documents.window.decorView, R.id.document_count))
        assertEquals("INV-0001", text(row(listOf(documents), 0), R.id.text_one))
        val afternoon = GregorianCalendar(2026, Calendar.DECEMBER, 17, 15, 30, 45).time
        // truncateHour drops the time of day: 17 December at 15:30:45 becomes midnight of 17
        // December.
        assertEquals(GregorianCalendar(2026, Calendar.DECEMBER, 17).time, documents.handlerDateTime.truncateHour(afternoon))

        // Picking yesterday reloads the list and shows one document in place of today's two.
        pickDate(documents, LocalDate.now().minusDays(1))
        waitUntil { !isLoading(documents) }
        assertEquals("1 document(s)", text(documents.window.decorView, R.id.document_count))
        assertEquals("INV-0003", text(row(listOf(documents), 0), R.id.text_one))

        // Forty days ahead holds no document, so the empty frame with the no_document text shows.
        pickDate(documents, LocalDate.now().plusDays(40))
        waitUntil { !isLoading(documents) }
        assertEquals(View.VISIBLE, documents.findViewById<View>(R.id.no_item_frame).visibility)
        assertEquals(documents.getString(R.string.no_document), text(documents.window.decorView, R.id.no_item_text))

        pickDate(documents, LocalDate.now().minusDays(1))
        waitUntil { !isLoading(documents) }
        row(listOf(documents), 0).performClick()
        val items = next(documents, ActivityScanInItems::class.java)
        // The chosen document's number becomes the item screen's title.
        assertEquals("INV-0003", items.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun aDayPickedBehindUtcStaysThatDay() {
        val zone = TimeZone.getDefault()
        // The picker reports UTC midnight; in a zone behind UTC that instant falls on the previous
        // local day, so this zone tests that the picked day is kept.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val documents = start(ActivityScanIn::class.java)
            waitUntil { !isLoading(documents) }
            val day = LocalDate.now().minusDays(1)
            pickDate(documents, day)
            // LocalDate.toString gives the ISO form, so the header must show the day exactly as
            // picked.
            assertEquals(day.toString(), text(documents.window.decorView, R.id.header_title))
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun scanSingleSetsLabelsAndRackApplySingleSetsRacks() {
        val items = openItems()
        // Before any scan: no labels, no racks, three items.
        assertEquals(listOf("0", "0", "3"), counters(items))
        // A held key must not disturb the label scans that follow.
        holdKey(items)

        scanAndWait(items, "LBL-101")
        scanAndWait(items, "LBL-102")
        assertEquals("LBL-101", text(row(rows(items), 0), R.id.label_code))
        assertEquals("LBL-102", text(row(rows(items), 1), R.id.label_code))

        chooseMode(items, ScanInMode.SCAN_RACK_APPLY_SINGLE)
        scanAndWait(items, "R-A01")
        assertEquals("R-A01", rackOf(items, 0))
        // With the rack put on row 0, the selection now holds only position 1.
        assertEquals(listOf(1), items.selectedPositions)
        assertEquals(listOf("2", "1", "3"), counters(items))

        // The server kept them: the screen shows them again after a reload
        items.finish()
        // Reopening reloads from the server, so labels and counters that survive were saved there.
        val reopened = openItems()
        assertEquals("LBL-102", text(row(rows(reopened), 1), R.id.label_code))
        assertEquals(listOf("2", "1", "3"), counters(reopened))
    }

    @Test
    fun rackApplyMultipleAndApplyAll() {
        val items = openItems()
        chooseMode(items, ScanInMode.SCAN_RACK_APPLY_MULTIPLE)
        // Tapping the cards of rows 0 and 1 selects both, so the rack goes on them and row 2 stays
        // empty; the second counter becomes 2.
        row(rows(items), 0).findViewById<View>(R.id.card_view).performClick()
        row(rows(items), 1).findViewById<View>(R.id.card_view).performClick()
        scanAndWait(items, "R-A02")
        assertEquals(listOf("R-A02", "R-A02", ""), (0..2).map { rackOf(items, it) })
        assertEquals("2", counters(items)[1])

        items.findViewById<View>(R.id.select_all_button).performClick()
        // select_all_button selects every row, the locked third item included.
        assertEquals(listOf(0, 1, 2), items.selectedPositions)
        scanAndWait(items, "R-B01")
        assertEquals("R-B01", rackOf(items, 1))

        chooseMode(items, ScanInMode.SCAN_RACK_APPLY_ALL)
        // Choosing the apply-all mode opens the rack dialog; the trigger key arms it, and the
        // dropdown then shows the multiple mode again.
        pressTrigger(latestDialog())
        assertEquals(ScanInMode.SCAN_RACK_APPLY_MULTIPLE.string, items.findViewById<MaterialAutoCompleteTextView>(R.id.scanning_mode).text.toString())
        scanAndWait(items, "R-B02")
        assertEquals(listOf("R-B02", "R-B02"), (0..1).map { rackOf(items, it) })

        // The locked item kept no rack on the server
        items.finish()
        val reopened = openItems()
        // After reloading, the third row, the locked item, has no rack.
        assertEquals(listOf("R-B02", "R-B02", ""), (0..2).map { rackOf(reopened, it) })
    }

    @Test
    fun aRowCanBePickedAfterApplyAllInSingleMode() {
        val items = openItems()
        chooseMode(items, ScanInMode.SCAN_RACK_APPLY_ALL)
        pressTrigger(latestDialog())
        scanAndWait(items, "R-A02")
        // Applying to all leaves no row selected.
        assertEquals(listOf<Int>(), items.selectedPositions)
        row(rows(items), 1).findViewById<View>(R.id.card_view).performClick()
        // A later tap selects just that row.
        assertEquals(listOf(1), items.selectedPositions)

        // Turned while the rack dialog shows, the screen comes back without it
        chooseMode(items, ScanInMode.SCAN_RACK_APPLY_ALL)
        // The apply-all choice opened DialogScanRack; recreating must not bring it back.
        controller.recreate()
        val recreated = controller.get() as ActivityScanInItems
        // The recreated screen loads its rows again before the check.
        waitUntil { !isLoading(recreated) }
        assertTrue(recreated.supportFragmentManager.fragments.none { it is DialogScanRack })
    }

    @Test
    fun scansThatCannotApplyShowWhy() {
        val items = openItems()
        chooseMode(items, ScanInMode.SCAN_RACK_APPLY_MULTIPLE)
        // With no row selected the rack scan is refused on the device, so an idle suffices.
        scan(items, "R-A01")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(items.getString(R.string.selected_positions_empty_message), messageOf(latestDialog()))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        chooseMode(items, ScanInMode.SCAN_SINGLE)
        row(rows(items), 2).findViewById<View>(R.id.card_view).performClick()
        // Row 2 is picked, but the server refuses the label for the locked item: the row gets no
        // label and the first counter stays 0.
        scanAndWait(items, "LBL-103")
        assertEquals("Item 103 is locked by Hanako Sato", messageOf(latestDialog()))
        assertEquals("", text(row(rows(items), 2), R.id.label_code))
        assertEquals("0", counters(items)[0])

        // A reload that brings fewer rows leaves no selection past them
        chooseMode(items, ScanInMode.SCAN_RACK_APPLY_MULTIPLE)
        items.findViewById<View>(R.id.select_all_button).performClick()
        // Pause then resume reloads the list with the server stopped; the selection of all three
        // rows must not outlive that reload, so the rack scan again reports an empty selection.
        server.stop()
        controller.pause().resume()
        waitUntil { !isLoading(items) }
        scan(items, "R-A01")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(items.getString(R.string.selected_positions_empty_message), messageOf(latestDialog()))
    }

    @Test
    fun printQrCodes() {
        val items = openItems()
        val toolbar = items.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.action_button, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The toolbar action first asks to switch into print mode; confirming shows the print
        // layout.
        assertEquals(items.getString(R.string.dialog_switch_mode_message), messageOf(latestDialog()))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, items.findViewById<View>(R.id.print_layout).visibility)

        toolbar.menu.performIdentifierAction(R.id.action_button, 0)
        shadowOf(Looper.getMainLooper()).idle()
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // In print mode the same action with nothing selected shows the empty-selection text as a
        // toast, not a dialog.
        assertEquals(items.getString(R.string.selected_positions_empty_message), ShadowToast.getTextOfLatestToast())

        row(rows(items), 0).findViewById<View>(R.id.card_view).performClick()
        row(rows(items), 2).findViewById<View>(R.id.card_view).performClick()
        toolbar.menu.performIdentifierAction(R.id.action_button, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(items.getString(R.string.dialog_print_qr_message), messageOf(latestDialog()))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !isLoading(items) }
        assertEquals("2 QR code(s) sent to PRN-01", messageOf(latestDialog()))
        // printJobs records each job as printer to item IDs; rows 0 and 2 give 101 and 103, so the
        // locked item can still be printed.
        assertEquals(listOf("PRN-01" to listOf("101", "103")), server.printJobs)
    }
}
