/*
 * Implements the login screen, where a user signs in either by typing a username and password or
 * through a key event whose characters hold both credentials separated by "<@>". Typed input is
 * validated and the password is hashed with handlerUtilities.md5 before sending, while scanned
 * credentials are sent exactly as read. requestLogin disables the button, shows loading, posts to
 * login.php on the IO dispatcher and then handles the reply on the UI thread. On success it stores
 * the user and session token, then calls retrieveGeneralProfile, and only moves to the main screen
 * if that call also succeeds.
 */
package jp.co.talbefen.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import jp.co.talbefen.R
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.User
import jp.co.talbefen.views.MaterialEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Login activity
 * @see BaseActivity
 */

class ActivityLogin : BaseActivity() {
    private lateinit var companyLogo: ImageView
    private lateinit var usernameText: MaterialEditText
    lateinit var passwordText: MaterialEditText
    private lateinit var signInButton: Button
    /**
     * Holds the characters of the latest multi-character key event, and is cleared again at the
     * start of each such event.
     */
    private lateinit var scannedCode: String

    /**
     * Initialization
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        companyLogo = findViewById(R.id.company_logo)
        usernameText = findViewById(R.id.username)
        passwordText = findViewById(R.id.password)
        signInButton = findViewById(R.id.sign_in_button)

        // Pressing Next on the username field moves focus to the password field; returning true
        // consumes the action, and any other action keeps its default handling.
        usernameText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                passwordText.focus()
                return@setOnEditorActionListener true
            } else false

        }
        // Pressing Done on the password field runs the same path as tapping the sign-in button.
        passwordText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signInButton.performClick()
                return@setOnEditorActionListener true
            } else false
        }
        signInButton.setOnClickListener {
            usernameText.clearFocus()
            passwordText.clearFocus()
            // The request is only sent when validateInput passes, and the password is sent as an
            // md5 hash of the typed text.
            if(validateInput()) requestLogin(
                usernameText.text, handlerUtilities.md5(passwordText.text)
            )
        }

        // A lateinit String must be assigned before it is read, so it starts empty until a key
        // event fills it.
        scannedCode = ""
    }

    /**
     * Handles key events that deliver a whole string of characters in one event rather than one
     * key per event.
     */
    override fun onKeyMultiple(keyCode: Int, repeatCount: Int, event: KeyEvent?): Boolean {
        if (event != null) {
            scannedCode = ""
            Log.d("Scan", "Activity $event")

            if (!event.characters.isNullOrEmpty()) {
                scannedCode = event.characters

                if (scannedCode.isNotEmpty()) {
                    // The scanned code holds credentials, so only its length is logged
                    Log.d("Scan", "Scanned Code length: ${scannedCode.length}")

                    // For example, "alice<@>secret" splits into two parts and logs in as alice;
                    // "a<@>b<@>c" gives three parts and is ignored. The password here is not
                    // hashed.
                    if (scannedCode.contains("<@>")) {
                        val splitString = scannedCode.split("<@>")
                        if (splitString.size == 2){
                            val (username, password) = splitString
                            requestLogin(username, password)
                        }
                    }
                }
            }
        }

        // The event is passed on to the default handling whether or not a login was started.
        return super.onKeyMultiple(keyCode, repeatCount, event)
    }

    /**
     * Sign in forms validation
     */
    private fun validateInput() : Boolean{
        // Both fields are checked without stopping at the first failure, so both error messages
        // can show at once.
        var hasInput = true

        if(usernameText.text.isEmpty()){
            usernameText.setError(getString(R.string.username_error))
            hasInput = false
        }

        if(passwordText.text.isEmpty()){
            passwordText.setError(getString(R.string.password_error))
            hasInput = false
        }

        return hasInput
    }

    /**
     * Navigate to main page
     */
    fun navigateToMain(){
        val intent = Intent(this, ActivityMain::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * HTTP Request Login
     * Send username and password to API and wait for the response
     */
    private fun requestLogin(usernameInput: String, passwordInput: String){
        // The button stays disabled while the request is pending and is re-enabled at the end of
        // the UI callback.
        signInButton.isEnabled = false
        loading(true)
        val postData = JSONObject().apply {
            put("username", usernameInput)
            put("password", passwordInput)
        }
        // Defaults to RESULT_ERROR with empty content, which is what the completion handler sees
        // if the coroutine ends before assigning them.
        var result = HandlerApi.RESULT_ERROR
        var content = ""
        lifecycleScope.launch(Dispatchers.IO) {
            val res = handlerApi.httpPost("login.php", postData)
            result = res.first
            content = res.second
        }.invokeOnCompletion {
            // invokeOnCompletion can run on a background thread, so views are only touched inside
            // runOnUiThread.
            runOnUiThread {
                when(result){
                    HandlerApi.RESULT_SUCCESS -> {
                        val contentJSON = JSONObject(content)
                        val loginStatusJSON = contentJSON.getJSONObject("login_status")
                        // Only the exact status "YES" counts as a successful login; any other
                        // status shows the server's message and clears the password.
                        if (loginStatusJSON.getString("status") == "YES"){
                            val userDetailJSON = contentJSON.getJSONObject("user_detail")
                            val sessionToken = userDetailJSON.getString("token")

                            val user = User().apply {
                                id = userDetailJSON.getString("id")
                                username = userDetailJSON.getString("username")
                                name = userDetailJSON.getString("fullname")
                                email = userDetailJSON.getString("email")
                            }

                            handlerFiles.writeFile(getString(R.string.user_file), user)
                            writeToPreference(getString(R.string.session_token), sessionToken)

                            // The user file and token are already saved at this point, so a failed
                            // profile fetch keeps them saved while the screen stays on login.
                            retrieveGeneralProfile {
                                if (it == HandlerApi.RESULT_SUCCESS){
                                    handlerAlert.setToast(getString(R.string.welcome_message, user.name))
                                    navigateToMain()
                                } else {
                                    handlerAlert.setToast(getString(R.string.retrieve_profile_error))
                                    passwordText.setText("")
                                }
                            }
                        } else {
                            handlerAlert.setToast(loginStatusJSON.getString("message"))
                            passwordText.setText("")
                        }
                    }
                    // For these results the content string is shown directly as the toast text.
                    HandlerApi.RESULT_ERROR, HandlerApi.RESULT_EXPIRED, HandlerApi.RESULT_NO_NETWORK -> {
                        handlerAlert.setToast(content)
                    }
                }
                signInButton.isEnabled = true
                loading(false)
            }
        }
    }
}
