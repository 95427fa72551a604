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

/**
 * callback comes last, so it can be passed as a trailing lambda while dismissCallback stays null.
 * The defaults give the system the no-argument constructor that it re-creates the dialog with;
 * that copy has lost its callbacks and closes itself.
 */
class DialogScanRack(
    private var title: String = "",
    private var dismissCallback: (() -> Unit)? = null,
    private var callback: () -> Unit = {}
) : DialogFragment() {
    private lateinit var activity: Activity
    private lateinit var ctx: Context

    private lateinit var contentText: TextView

    companion object {
        const val TAG = "Dialog Scan Rack"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        ctx = requireContext()
        activity = requireActivity()
        val view = activity.layoutInflater.inflate(R.layout.dialog_generic, null)
        val dialogBuilder = MaterialAlertDialogBuilder(ctx, R.style.ThemeOverlay_App_AlertDialog)
        dialogBuilder.setTitle(title)

        contentText = view.findViewById(R.id.message)
        contentText.text = getString(R.string.dialog_scan_rack_qr_message)

        // With dismissCallback null, cancel just dismisses.
        dialogBuilder.setNegativeButton(getString(R.string.cancel)) { d, _ ->
            dismissCallback?.invoke()
            d.dismiss()
        }
        dialogBuilder.setView(view)
        return dialogBuilder.create()
    }

    override fun onStart() {
        super.onStart()

        val d = dialog as AlertDialog
        d.setCanceledOnTouchOutside(false)

        // Key code 305 runs the callback; all key events are consumed
        d.setOnKeyListener(DialogInterface.OnKeyListener { _, _, event ->
            event?.let {
                if (it.action == KeyEvent.ACTION_DOWN) {
                    when (it.keyCode) {
                        305 -> {
                            // callback runs before dismiss. dismissCallback is not called on this
                            // path.
                            callback()
                            d.dismiss()
                        }
                    }
                }
            }
            // Back is consumed as well, so the dialog closes only through cancel or key 305.
            return@OnKeyListener true
        })
    }
}
