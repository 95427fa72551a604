/*
 * Drives the move-item screen as a worker does: each test signs in, opens the screen, fills its
 * three scan fields through the trigger-armed scan dialog, and submits to the server started
 * before each test. The checks cover the field errors, the server's reply shown in a dialog, what
 * the fields hold afterwards and the rack the server records. They also check that recreating the
 * screen, or closing it during a request, leaves no dialog behind and throws nothing.
 */
package jp.co.talbefen

import android.os.Looper
import jp.co.talbefen.activities.ActivityMoveItem
import jp.co.talbefen.dialogs.DialogGeneric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoveItemTest : AppTest() {

    private lateinit var screen: ActivityMoveItem

    @Before
    fun openScreen() {
        // signIn leaves a session token in the app's preferences, which the screen started next
        // finds already stored.
        signIn()
        screen = start(ActivityMoveItem::class.java)
    }

    private fun submit() {
        screen.findViewById<android.view.View>(R.id.submit_button).performClick()
        // The progress frame shows while a request runs, so its hiding marks the reply handled;
        // waitUntil keeps the main looper running meanwhile.
        waitUntil { !isLoading(screen) }
    }

    /**
     * Same order as the scanInto calls, so a list of texts compares label, origin and destination
     * in turn.
     */
    private fun fields() = listOf(screen.itemLabelText, screen.originRack, screen.destinationRack)

    @Test
    fun moveAnItemBetweenRacks() {
        // A held key arrives first, then a scan with no field armed; that scan must bring up the
        // scan-field prompt instead of filling a field.
        holdKey(screen)
        scan(screen, "LBL-201")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.scan_field_message), messageOf(latestDialog()))
        latestDialog().dismiss()

        scanInto(screen, screen.itemLabelText, "LBL-201")
        assertEquals("LBL-201", screen.itemLabelText.text)
        // With only the label filled, submitting must put an error on each empty rack field.
        submit()
        assertEquals(screen.getString(R.string.scan_origin_rack_message), screen.originRack.error)
        assertEquals(screen.getString(R.string.scan_destination_rack_message), screen.destinationRack.error)

        scanInto(screen, screen.originRack, "R-A01")
        scanInto(screen, screen.destinationRack, "R-B02")
        submit()
        assertEquals("Item LBL-201 moved from R-A01 to R-B02", messageOf(latestDialog()))
        // After a successful move all three fields are cleared for the next item.
        assertEquals(listOf("", "", ""), fields().map { it.text })
        // rackOf reads what the server recorded, so this proves the move reached the server and
        // not only the screen.
        assertEquals("R-B02", server.rackOf("LBL-201"))
    }

    @Test
    fun aRefusedMoveKeepsTheFields() {
        scanInto(screen, screen.itemLabelText, "LBL-202")
        scanInto(screen, screen.originRack, "R-B01")
        scanInto(screen, screen.destinationRack, "R-B02")
        submit()
        assertEquals("Item LBL-202 is not on rack R-B01", messageOf(latestDialog()))
        // A refused move keeps every scanned value so the worker can correct one, and the server
        // leaves the item on its first rack.
        assertEquals(listOf("LBL-202", "R-B01", "R-B02"), fields().map { it.text })
        assertEquals("R-A01", server.rackOf("LBL-202"))

        // Turned while the result shows, the screen comes back without the dialog
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The result dialog is a DialogGeneric fragment, so none being in the fragment manager
        // shows it was not restored.
        assertTrue((controller.get() as ActivityMoveItem).supportFragmentManager.fragments.none { it is DialogGeneric })
    }

    @Test
    fun closingTheScreenDuringAMoveEndsQuietly() {
        scanInto(screen, screen.itemLabelText, "LBL-201")
        scanInto(screen, screen.originRack, "R-A01")
        scanInto(screen, screen.destinationRack, "R-B02")
        // closeWhileRequesting keeps every IO worker busy so the move request is still queued when
        // the screen is destroyed; the test passes only if nothing throws before the request ends.
        closeWhileRequesting(screen, R.id.submit_button)
    }
}
