/*
 * Shows a cancel-only alert dialog whose title and message are set through public properties.
 * Cancel runs dismissCallback and then closes the dialog. A key-down with code 305 runs callback
 * and then closes it. Taps outside the dialog do not close it.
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

class DialogMoveItem()  : DialogFragment() {
    private lateinit var activity: Activity
    private lateinit var ctx: Context

    private lateinit var contentText: TextView

    /**
     * onCreateDialog reads title and message once, so they must be assigned before the dialog is
     * created; they default to empty strings and both callbacks default to no-ops.
     */
    var title = ""
    var message = ""
    var callback: () -> Unit = {

    }
    var dismissCallback: () -> Unit = {

    }

    companion object {
        const val TAG = "Dialog Move Item"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        ctx = requireContext()
        activity = requireActivity()
        val view = activity.layoutInflater.inflate(R.layout.dialog_generic, null)
        val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.ThemeOverlay_App_AlertDialog)
        dialogBuilder.setTitle(title)

        contentText = view.findViewById(R.id.message)
        contentText.text = message

        dialogBuilder.setNegativeButton(getString(R.string.cancel)) { d, _ -> dismissCallback(); d.dismiss() }
        dialogBuilder.setView(view)
        return dialogBuilder.create()
    }

    override fun onStart() {
        super.onStart()

        val d = dialog as AlertDialog
        d.setCanceledOnTouchOutside(false)

        // Key code 305 confirms the move action; all key events are consumed
        d.setOnKeyListener(DialogInterface.OnKeyListener { _, _, event ->
            event?.let {
                // Only key-down is handled, so one press runs callback once.
                if (it.action == KeyEvent.ACTION_DOWN) {
                    when(it.keyCode) {
                        305 -> {
                            callback()
                            d.dismiss()
                            return@OnKeyListener true
                        }
                    }
                }
            }
            // Because every key is swallowed, Back included, only Cancel or key 305 can close this
            // dialog.
            return@OnKeyListener true
        })
    }
}
