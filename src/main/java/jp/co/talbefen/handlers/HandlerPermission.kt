package jp.co.talbefen.handlers

import android.app.Activity
import android.content.Context

/**
 * Holds the screen for permission work; BaseActivity only constructs it.
 */
class HandlerPermission constructor(ctx: Context, activity: Activity) {
    var ctx: Context
    var activity: Activity

    init {
        this.ctx = ctx
        this.activity = activity
    }
}
