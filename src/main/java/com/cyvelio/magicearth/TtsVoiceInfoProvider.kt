package com.cyvelio.magicearth

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Log
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads `Voice.isNetworkConnectionRequired` for the configured
 * TTS engine's default voice. Returns:
 *
 *  - `true`  if the active TTS engine's default voice requires a network connection.
 *  - `false` if a default voice is reachable and works offline.
 *  - `null`  if the init fails / times out or no default voice is exposed.
 *
 * The init result is handled on the main thread. The [INIT_TIMEOUT_MS] timeout is
 * enforced via a main-thread [Handler].
 */
class TtsVoiceInfoProvider(context: Context) {
    /**
     * Uses the application context so a pending TTS init never retains an activity.
     */
    private val appContext: Context = context.applicationContext

    fun query(result: MethodChannel.Result) {
        val mainHandler = Handler(Looper.getMainLooper())
        val completed = AtomicBoolean(false)
        var tts: TextToSpeech? = null

        // The timeout is armed before the engine is built, because the init callback may never
        // arrive.
        mainHandler.postDelayed({
            Log.w(TAG, "TTS init timed out")
            finish(completed, mainHandler, result, tts, null)
        }, INIT_TIMEOUT_MS)

        try {
            tts = TextToSpeech(appContext) { status ->
                mainHandler.post {
                    if (completed.get()) return@post
                    val value = if (status == TextToSpeech.SUCCESS)
                        readNetworkRequired(tts)
                    else
                        null
                    finish(completed, mainHandler, result, tts, value)
                }
            }
        } catch (t: Throwable) {
            Log.e(TAG, "TTS construction failed", t)
            finish(completed, mainHandler, result, tts, null)
        }
    }

    private fun finish(
        completed: AtomicBoolean,
        mainHandler: Handler,
        result: MethodChannel.Result,
        tts: TextToSpeech?,
        value: Boolean?,
    ) {
        // Only the first of timeout, init result or construction failure replies; later ones
        // return here.
        if (!completed.compareAndSet(false, true)) return
        // This handler belongs to this query alone, so clearing it removes just the pending
        // timeout.
        mainHandler.removeCallbacksAndMessages(null)
        result.success(value)
        // The engine exists only for this query and is shut down once the answer is sent.
        tts?.shutdown()
    }

    private fun readNetworkRequired(tts: TextToSpeech?): Boolean? {
        return try {
            // Falls back from the default voice to the current voice; if neither exists the answer
            // is null.
            val voice = tts?.defaultVoice ?: tts?.voice ?: return null
            voice.isNetworkConnectionRequired
        } catch (t: Throwable) {
            Log.w(TAG, "Reading default voice failed", t)
            null
        }
    }

    private companion object {
        const val TAG = "TtsVoiceInfo"
        /**
         * 3 seconds.
         */
        const val INIT_TIMEOUT_MS = 3_000L
    }
}
