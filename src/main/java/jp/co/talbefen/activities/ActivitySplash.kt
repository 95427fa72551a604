/*
 * Holds the company logo on screen for 2000 ms, then picks the next screen from the saved session.
 * With no session token it opens login. Otherwise it refreshes the profile: an expired session
 * opens login, and success greets the stored user and opens the main screen.
 */
package jp.co.talbefen.activities

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import jp.co.talbefen.R
import jp.co.talbefen.handlers.HandlerApi
import jp.co.talbefen.profiles.User

class ActivitySplash : BaseActivity() {

    private lateinit var companyLogo: ImageView

    companion object {
        private const val SPLASH_TIME_OUT: Long = 2000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        companyLogo = findViewById(R.id.company_logo)

        handler.postDelayed({ checkSession() }, SPLASH_TIME_OUT)
    }

    private fun checkSession() {

        if (getFromPreference(getString(R.string.session_token)).isEmpty()) {
            navigateToClass(ActivityLogin::class.java)
        } else {
            // Only the expired and success results lead anywhere; any other result leaves the
            // splash screen showing.
            retrieveGeneralProfile { result: Int ->
                when (result) {
                    HandlerApi.RESULT_EXPIRED -> navigateToClass(ActivityLogin::class.java)
                    HandlerApi.RESULT_SUCCESS -> {
                        val user = handlerFiles.readFile(getString(R.string.user_file), User::class.java)
                        handlerAlert.setToast(getString(R.string.welcome_back_message, user.name))
                        navigateToClass(ActivityMain::class.java)
                    }
                }
            }
        }
    }

    /**
     * The logo is shared with the next screen as a transition element. finish() removes the splash
     * so Back cannot return to it.
     */
    private fun navigateToClass(clazz: Class<*>) {
        startActivity(
            Intent(this, clazz),
            ActivityOptions.makeSceneTransitionAnimation(this, companyLogo, getString(R.string.company_logo)).toBundle()
        )
        finish()
    }
}
