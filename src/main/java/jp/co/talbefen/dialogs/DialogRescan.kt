/*
 * Shows a fixed rescan prompt whose title and message come from string resources. It closes on
 * Cancel or when a key with code 305 goes down. It takes no arguments and runs no callback, so a
 * copy the system re-creates shows the same prompt. Outside taps and other keys do not close it.
 */
package jp.co.talbefen.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import jp.co.talbefen.R

class DialogRescan()  : DialogFragment() {
    private lateinit var activity: Activity
    private lateinit var ctx: Context
    private lateinit var contentText: TextView

    companion object {
        const val TAG = "Dialog Rescan"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        ctx = requireContext()
        activity = requireActivity()
        val view = activity.layoutInflater.inflate(R.layout.dialog_generic, null)
        val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.ThemeOverlay_App_AlertDialog)
        dialogBuilder.setTitle(getString(R.string.dialog_rescan_title))
        contentText = view.findViewById(R.id.message)
        contentText.text = getString(R.string.dialog_rescan_message)
        dialogBuilder.setNegativeButton(getString(R.string.cancel)) { d, _ -> d.dismiss() }
        dialogBuilder.setView(view)
        return dialogBuilder.create()
    }

    override fun onStart() {
        super.onStart()

        // The cast holds because onCreateDialog returns the AlertDialog made by the builder.
        val d = dialog as AlertDialog
        d.setCanceledOnTouchOutside(false)

        // Key code 305 dismisses the dialog; all key events are consumed
        d.setOnKeyListener(DialogInterface.OnKeyListener { _, _, event ->
            event?.let {
                // Only key-down is checked, so the release of the same key is ignored.
                if (it.action == KeyEvent.ACTION_DOWN) {
                    when(it.keyCode) {
                        305 -> {
                            d.dismiss()
                        }
                    }
                }
            }
            // Returning true for every key, Back included, leaves Cancel and key 305 as the only
            // ways to close the dialog.
            return@OnKeyListener true
        })
    }
}
