/*
 * Shows a Material alert dialog whose title, message, buttons and theme all come from constructor
 * arguments. onCreateDialog inflates the shared dialog_generic layout to hold the message. It then
 * picks a theme overlay and a text colour from dialogType, and for FAIL it also plays a sound and
 * vibrates through the host activity. onStart stops taps outside the dialog from closing it.
 */
package jp.co.talbefen.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import jp.co.talbefen.R
import jp.co.talbefen.activities.BaseActivity
import jp.co.talbefen.enums.DialogType

/**
 * Without a positive listener the positive button only dismisses. The negative button appears only
 * when its text is non-empty. The defaults give the system the no-argument constructor that it
 * re-creates the dialog with; that copy has lost its texts and listeners and closes itself.
 */
class DialogGeneric(
    private val title: String = "",
    private val contentString: String = "",
    private val positiveButtonText: String = "",
    private val positiveOnClickListener: DialogInterface.OnClickListener? = null,
    private val negativeButtonText: String? = null,
    private val negativeOnClickListener: DialogInterface.OnClickListener? = null,
    private val dialogType: DialogType = DialogType.NONE,
) : DialogFragment() {
    /**
     * Assigned at the top of onCreateDialog; these lateinit fields throw if they are read before
     * it runs.
     */
    private lateinit var activity: Activity
    private lateinit var ctx: Context
    private lateinit var contentText: TextView

    companion object {
        const val TAG = "Dialog Generic"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        ctx = requireContext()
        activity = requireActivity()
        // Used as an expression, this when must cover every DialogType, so adding a value stops
        // compilation until a style is chosen here.
        val style = when (dialogType) {
            DialogType.NONE -> R.style.ThemeOverlay_App_AlertDialog
            DialogType.SUCCESS -> R.style.ThemeOverlay_App_AlertDialog_Success
            DialogType.FAIL -> R.style.ThemeOverlay_App_AlertDialog_Fail
        }
        // The layout is inflated with no parent, so its root layout params are dropped; setView
        // below attaches it to the dialog.
        val view = activity.layoutInflater.inflate(R.layout.dialog_generic, null)
        val dialogBuilder = MaterialAlertDialogBuilder(ctx, style)
        dialogBuilder.setTitle(title)
        contentText = view.findViewById(R.id.message)
        contentText.text = contentString
        when (dialogType) {
            DialogType.NONE, DialogType.SUCCESS -> {
                contentText.setTextColor(ContextCompat.getColor(ctx, R.color.black))
            }

            DialogType.FAIL -> {
                contentText.setTextColor(ContextCompat.getColor(ctx, R.color.white))
                // play alert sound
                (activity as BaseActivity).handlerUtilities.playMedia()

                // Vibrate phone
                (activity as BaseActivity).handlerUtilities.vibratePhone(250, 2)
            }
        }
        if (positiveOnClickListener != null) {
            dialogBuilder.setPositiveButton(positiveButtonText, positiveOnClickListener)
        } else {
            dialogBuilder.setPositiveButton(positiveButtonText) { d, _ -> d.dismiss() }
        }

        // A null default and an empty string both leave the dialog with only the positive button.
        if (!negativeButtonText.isNullOrEmpty()) {
            if (negativeOnClickListener != null) {
                dialogBuilder.setNegativeButton(negativeButtonText, negativeOnClickListener)
            } else {
                dialogBuilder.setNegativeButton(negativeButtonText) { d, _ -> d.dismiss() }
            }
        }
        dialogBuilder.setView(view)
        return dialogBuilder.create()
    }

    override fun onStart() {
        super.onStart()

        // By onStart the dialog has been created, and the cast holds because onCreateDialog
        // returns the builder's AlertDialog.
        val d = dialog as AlertDialog
        // Only outside taps are blocked here; no key listener is set, so Back can still cancel the
        // dialog.
        d.setCanceledOnTouchOutside(false)
    }

}
