/*
 * Shows toasts and Material snackbars for a given context and activity. Toasts are built from the
 * context, while snackbar colours are resolved through the activity. A snackbar stays on screen
 * until it is closed, and it is returned so the caller can dismiss it later.
 */
package jp.co.talbefen.handlers

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import jp.co.talbefen.R

class HandlerAlert constructor(ctx: Context, activity: Activity) {
    var ctx: Context
    var activity: Activity

    init {
        this.ctx = ctx
        this.activity = activity
    }

    fun setToast(textToDisplay: String) {
        val toast = Toast.makeText(ctx, textToDisplay, Toast.LENGTH_SHORT)
        toast.show()
    }

    fun setLongToast(textToDisplay: String) {
        val toast = Toast.makeText(ctx, textToDisplay, Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * Shows an indefinite snackbar with a CLOSE action. If listener is null, the action falls back
     * to a handler that only dismisses the bar.
     */
    fun setSnackBar(
        parentView: View,
        anchorView: View,
        textToDisplay: String,
        listener: View.OnClickListener? = null
    ): Snackbar {
        val snackBar = Snackbar.make(parentView, textToDisplay, Snackbar.LENGTH_INDEFINITE)
        snackBar.setBackgroundTint(activity.getColor(R.color.black_a50))
        snackBar.setActionTextColor(activity.getColor(com.google.android.material.R.color.design_default_color_error))
        snackBar.setTextColor(activity.getColor(R.color.white))
        // Anchoring places the bar above anchorView instead of at the bottom edge of parentView.
        snackBar.setAnchorView(anchorView)
        snackBar.setAction(
            "CLOSE",
            listener ?: View.OnClickListener { snackBar.dismiss() }
        )
        snackBar.show()
        return snackBar
    }
}
