/*
 * Builds the signed-in menu. Each of five buttons starts its screen through an explicit Intent,
 * and the log-out button calls logout. SignInTest clicks the same five pairs, so a button added
 * here needs a matching entry there.
 */
package jp.co.talbefen.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import jp.co.talbefen.R

/**
 * The menu shown after sign-in: one button a screen, and log out.
 */
class ActivityMain : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mapOf(
            R.id.scan_in_button to ActivityScanIn::class.java,
            R.id.scan_out_button to ActivityScanOut::class.java,
            R.id.move_item_button to ActivityMoveItem::class.java,
            R.id.stock_count_button to ActivityStockCount::class.java,
            R.id.action_log_button to ActivityActionLog::class.java
        ).forEach { (buttonId, clazz) ->
            findViewById<Button>(buttonId).setOnClickListener { startActivity(Intent(this, clazz)) }
        }

        // logout comes from BaseActivity. SignInTest shows that it asks for confirmation before it
        // returns to login.
        findViewById<Button>(R.id.logout_button).setOnClickListener { logout() }
    }
}
