/*
 * Shared base for the app's activities. onCreate builds the helper handlers, a main-thread
 * Handler, the fragment manager and private shared preferences, so subclasses may use them only
 * after calling super.onCreate. The preference helpers hold the session token, which logout and
 * navigateToLogin clear before opening the login screen. Closing is deferred through the
 * shouldFinish flag and done in onStop. loading and setNoItem toggle overlay views only when the
 * current layout contains them, and retrieveGeneralProfile posts to the API off the main thread,
 * then handles the reply on the UI thread.
 */
package jp.co.talbefen.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.google.android.material.progressindicator.LinearProgressIndicator

import jp.co.talbefen.R
import jp.co.talbefen.dialogs.DialogGeneric
import jp.co.talbefen.handlers.HandlerAlert
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.handlers.HandlerDateTime
import jp.co.talbefen.handlers.HandlerFiles
import jp.co.talbefen.handlers.HandlerPermission
import jp.co.talbefen.handlers.HandlerUtilities
import jp.co.talbefen.profiles.User

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

open class BaseActivity : AppCompatActivity() {

    lateinit var handler: Handler

    //Initialize Handler
    lateinit var handlerApi: HandlerApi
    lateinit var handlerAlert: HandlerAlert
    lateinit var handlerUtilities: HandlerUtilities
    lateinit var handlerPermission: HandlerPermission
    lateinit var handlerDateTime: HandlerDateTime
    lateinit var handlerFiles: HandlerFiles

    //Shared Preference
    private lateinit var sharedPreference: SharedPreferences

    //FragmentManager
    lateinit var fm: FragmentManager

    /**
     * Marks that this activity must close; the close is deferred to onStop so the next activity is
     * already showing. Splash and login screens set it from finish() instead of closing at once.
     */
    private var shouldFinish = false

    /**
     * Every lateinit member is assigned here, so touching one before super.onCreate in a subclass
     * throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handlerAlert = HandlerAlert(this, this)
        handlerUtilities = HandlerUtilities(this)
        handlerPermission = HandlerPermission(this, this)
        handlerDateTime = HandlerDateTime()
        handlerFiles = HandlerFiles(this, this)
        handlerApi = HandlerApi(this)
        handler = Handler(Looper.getMainLooper())

        fm = supportFragmentManager

        //Shared Preference
        sharedPreference = getSharedPreferences(getString(R.string.shared_preference), Context.MODE_PRIVATE)
    }

    fun writeToPreference(key: String, value: String) {
        val editor = sharedPreference.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getFromPreference(key: String): String {
        // A key never written yields the "" default, the same value navigateToLogin stores to
        // clear the token.
        return sharedPreference.getString(key, "").toString()
    }

    /**
     * An expired session skips the confirmation dialog and goes straight to login; otherwise login
     * is reached only via the dialog's yes button.
     */
    fun logout(isExpired: Boolean = false) {
        if (isExpired)
            navigateToLogin()
        else {
            val logoutDialog = DialogGeneric(
                getString(R.string.dialog_logout_title),
                getString(R.string.dialog_logout_message),
                getString(R.string.yes),
                { dialog, _ ->
                    dialog.dismiss()
                    navigateToLogin()
                },
                getString(R.string.no)
            )
            logoutDialog.show(fm, "Dialog Generic")
        }
    }

    /**
     * The token is overwritten with "" rather than removed, so later reads see an empty string
     * either way.
     */
    private fun navigateToLogin() {
        writeToPreference(getString(R.string.session_token), "")
        startActivity(Intent(this, ActivityLogin::class.java))

        shouldFinish = true
    }

    /**
     * On splash and login, back calls super.finish directly, bypassing the deferred close in the
     * overridden finish below.
     */
    override fun onBackPressed() {
        if (this !is ActivitySplash && this !is ActivityLogin)
            super.onBackPressed()
        else
            super.finish()
    }

    /**
     * For splash and login, finish() only sets the flag; the activity actually closes at its next
     * onStop.
     */
    override fun finish() {
        if (this !is ActivitySplash && this !is ActivityLogin)
            super.finish()
        else {
            shouldFinish = true
        }
    }

    /**
     * Layouts without progress_frame make this a no-op; when the frame exists, loading_message is
     * expected to exist too.
     */
    fun loading(isLoading: Boolean, message: String = "") {
        val progressFrame = findViewById<RelativeLayout>(R.id.progress_frame)

        if (progressFrame != null) {
            val loadingText = findViewById<TextView>(R.id.loading_message)
            loadingText.text = message
            loadingText.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE

            progressFrame.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    /**
     * Kotlin prefers the overload that needs no default values, so a call with a message but no
     * progress resolves to the version above; this one runs when progress is passed.
     */
    fun loading(isLoading: Boolean, message: String, progress: Int = 0) {
        val progressFrame = findViewById<RelativeLayout>(R.id.progress_frame)

        if (progressFrame != null) {
            val progressBar = findViewById<LinearProgressIndicator>(R.id.progress_bar)
            val loadingText = findViewById<TextView>(R.id.loading_message)

            // While loading, the bar is determinate and shows progress, for example 40 of its max.
            progressBar.isIndeterminate = !isLoading
            progressBar.progress = progress

            loadingText.text = message
            loadingText.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE

            progressFrame.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
    }

    fun setNoItem(noItem: Boolean, message: String = "") {
        val noItemFrame = findViewById<FrameLayout>(R.id.no_item_frame)

        if (noItemFrame != null) {
            val noItemText = findViewById<TextView>(R.id.no_item_text)
            noItemText.text = message

            noItemFrame.visibility = if (noItem) View.VISIBLE else View.GONE
        }
    }

    override fun onStop() {
        super.onStop()

        if (shouldFinish)
            super.finish()
    }

    fun retrieveGeneralProfile(callback: (Int) -> Unit) {
        // Depends on a user file already saved; its id is sent along with the stored session
        // token.
        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
        val postData = JSONObject()
        postData.put("user_id", user.id)
        postData.put("session_token", getFromPreference(getString(R.string.session_token)))

        // Defaults used if the request never assigns them: a cancelled coroutine still reaches
        // completion with RESULT_ERROR and empty content.
        var result = HandlerApi.RESULT_ERROR
        var content = ""
        lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("general_profile.php", postData)
            result = res.first
            content = res.second
        }.invokeOnCompletion {
            // The completion handler may run on a background thread, so toasts, file writes and
            // the callback are moved to the UI thread.
            runOnUiThread {
                when (result) {
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)

                        val printerJSON = contentJSON.getJSONArray("printer")
                        val printerArray = handlerApi.convertJSONArrayToArrayList(printerJSON)
                        // The printer list from the reply is cached to the printer file for other
                        // screens.
                        handlerFiles.writeFile(getString(R.string.printer_file), printerArray)
                    }

                    HandlerApi.RESULT_ERROR, HandlerApi.RESULT_NO_NETWORK -> {
                        handlerAlert.setToast(content)
                    }

                    // The token is cleared here but no navigation happens; the callback receives
                    // RESULT_EXPIRED and decides what to do.
                    HandlerApi.RESULT_EXPIRED -> {
                        val contentJSON = JSONObject(content)
                        val sessionStatusJSON = contentJSON.getJSONObject("session_status")
                        handlerAlert.setToast(sessionStatusJSON.getString("message"))
                        writeToPreference(getString(R.string.session_token), "")
                    }
                }

                // Called for every result code, including ones no branch above handles.
                callback(result)
            }
        }
    }
}
