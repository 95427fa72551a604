package jp.co.talbefen

import jp.co.talbefen.activities.ActivityLogin
import jp.co.talbefen.activities.ActivitySplash
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {

    @Test
    fun splashWithoutSessionOpensLogin() {
        val splash = start(ActivitySplash::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(ActivityLogin::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
