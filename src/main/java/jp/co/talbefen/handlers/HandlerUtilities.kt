package jp.co.talbefen.handlers

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator
import java.security.MessageDigest

class HandlerUtilities constructor(ctx: Context) {
    var ctx: Context

    init {
        this.ctx = ctx
    }

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes; login sends the password this way.
     */
    fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    /**
     * Plays a short alert beep.
     */
    fun playMedia() {
        ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
            .startTone(ToneGenerator.TONE_PROP_BEEP2)
    }

    /**
     * Vibrates times pulses of duration milliseconds, with pauses of the same length between.
     */
    fun vibratePhone(duration: Long, times: Int) {
        val vibrator = ctx.getSystemService(Vibrator::class.java) ?: return
        val timings = LongArray(times * 2) { duration }
        timings[0] = 0
        vibrator.vibrate(VibrationEffect.createWaveform(timings, -1))
    }
}
