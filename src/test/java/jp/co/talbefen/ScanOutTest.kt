/*
 * Follows scan-out through three screens: the dated document list, one document's racks with item
 * and found totals, and one rack's items. Each screen is started from the previous one's first row
 * and loads from the server started before each test, so every step waits for the progress frame.
 * On the item screen a scanned label is sent to the server; a match is shown in a dialog, and
 * after confirming it the row names the finder, shows the time and takes the done colour. A label
 * not on the rack is refused with a message and changes nothing.
 */
package jp.co.talbefen

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import jp.co.talbefen.activities.ActivityScanOut
import jp.co.talbefen.activities.ActivityScanOutItems
import jp.co.talbefen.activities.ActivityScanOutRacks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ScanOutTest : AppTest() {

    @Before
    fun signedIn() {
        signIn()
    }

    private fun list(activity: android.app.Activity) = activity.findViewById<RecyclerView>(R.id.recycler_view)

    /**
     * The whole window, because counts and headers sit outside the list.
     */
    private fun screen(activity: android.app.Activity) = activity.window.decorView

    /** Opens rack R-A01 of today's MDIS-0001, which holds LBL-201 and LBL-202. */
    private fun openRack(): ActivityScanOutItems {
        val documents = start(ActivityScanOut::class.java)
        waitUntil { !isLoading(documents) }
        // Each level loads after next starts it, so the test waits before tapping or reading row
        // 0.
        row(list(documents), 0).performClick()
        val racks = next(documents, ActivityScanOutRacks::class.java)
        waitUntil { !isLoading(racks) }
        row(list(racks), 0).performClick()
        val items = next(racks, ActivityScanOutItems::class.java)
        waitUntil { !isLoading(items) }
        return items
    }

    @Test
    fun documentsRacksAndItems() {
        val documents = start(ActivityScanOut::class.java)
        waitUntil { !isLoading(documents) }
        assertEquals("1 document(s)", text(screen(documents), R.id.document_count))

        // Picking yesterday swaps today's document for that day's one.
        pickDate(documents, LocalDate.now().minusDays(1))
        waitUntil { !isLoading(documents) }
        assertEquals("MDIS-0002", text(row(list(documents), 0), R.id.text_one))

        pickDate(documents, LocalDate.now())
        waitUntil { !isLoading(documents) }
        row(list(documents), 0).performClick()
        val racks = next(documents, ActivityScanOutRacks::class.java)
        waitUntil { !isLoading(racks) }
        assertEquals("MDIS No: MDIS-0001", text(screen(racks), R.id.header_title))
        assertEquals("2 rack(s)", text(screen(racks), R.id.document_count))
        val rack = row(list(racks), 0)
        // Each rack row shows the rack code, its item total and how many were found.
        assertEquals(listOf("R-A01", "Total Item: 2", "Total Found: 0"), listOf(R.id.text_one, R.id.text_two, R.id.text_three).map { text(rack, it) })

        rack.performClick()
        val items = next(racks, ActivityScanOutItems::class.java)
        waitUntil { !isLoading(items) }
        assertEquals("Rack: R-A01", text(screen(items), R.id.rack_code))
        // The item screen starts at 0 found of 2.
        assertEquals(listOf("0", "2"), listOf(R.id.item_found_text, R.id.ttl_text).map { text(screen(items), it) })
        assertEquals(2, list(items).adapter!!.itemCount)
    }

    @Test
    fun scanningALabelMarksItFound() {
        val items = openRack()
        // A held key first must not stop the label scan that follows.
        holdKey(items)
        scan(items, "LBL-202")
        waitUntil { !isLoading(items) }
        assertTrue(messageOf(latestDialog()).startsWith("Item found\n\nID: 202\n"))
        // Confirming the found dialog can start another request, so the test waits again before
        // reading the row.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { !isLoading(items) }

        val found = row(list(items), 1)
        assertEquals("Found by: Taro Tanaka", text(found, R.id.found_by))
        assertEquals(View.VISIBLE, found.findViewById<View>(R.id.found_time).visibility)
        // A found item's card takes the list_done colour.
        assertEquals(ContextCompat.getColor(items, R.color.list_done), found.findViewById<MaterialCardView>(R.id.card_view).cardBackgroundColor.defaultColor)
        assertEquals("1", text(screen(items), R.id.item_found_text))
    }

    @Test
    fun aLabelNotOnThisRackIsRefused() {
        val items = openRack()
        scan(items, "LBL-203")
        waitUntil { !isLoading(items) }
        // The refusal names both label and rack and ends with a newline.
        assertEquals("No item with label LBL-203 on rack R-A01\n", messageOf(latestDialog()))
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the refusal no request is left running and the found count stays 0.
        assertFalse(isLoading(items))
        assertEquals("0", text(screen(items), R.id.item_found_text))
    }
}
