/*
 * Plays one sound file at a time on the platform MediaPlayer. The player is configured for the
 * chosen route, prepared synchronously and started. Each play stops and releases the previous
 * player first. The completion listener releases a player once it finishes. A shared lock orders
 * play, release and completion, so the current player is freed at most once per path.
 */
package com.cyvelio.magicearth.native_audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.util.Log

/**
 * Plays short sound files (the warning tones) on the platform player, one at a time: a new sound
 * stops the one still playing. Each player is released when its sound ends.
 */
class NativeAudioPlayer(private val context: Context) {
    /**
     * Guards player between play, release and the completion callback.
     */
    private val lock = Any()
    private var player: MediaPlayer? = null

    /**
     * Plays the file at [path] at [volume] (0..1) on [route].
     */
    fun play(path: String, volume: Float, route: AudioRoute) {
        synchronized(lock) {
            // Releases any sound still playing before the new player is built.
            stopLocked()
            val mediaPlayer = MediaPlayer()
            try {
                mediaPlayer.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(
                            if (route == AudioRoute.GUIDANCE) AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
                            else AudioAttributes.USAGE_ASSISTANCE_SONIFICATION
                        )
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                // setPreferredDevice needs API 28; on older versions, or when no built-in speaker
                // is found, the system picks the output.
                if (route == AudioRoute.PHONE_SPEAKER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    builtInSpeaker()?.let { mediaPlayer.setPreferredDevice(it) }
                }
                mediaPlayer.setDataSource(path)
                // Example: 1.5 becomes 1.0 and -0.2 becomes 0.0.
                val level = volume.coerceIn(0f, 1f)
                mediaPlayer.setVolume(level, level)
                mediaPlayer.setOnCompletionListener { done ->
                    synchronized(lock) {
                        // Clears the field only if this player is still the current one, since a
                        // newer play may already have replaced it.
                        if (player === done) player = null
                    }
                    done.release()
                }
                // Preparing is synchronous and runs while holding the lock.
                mediaPlayer.prepare()
                mediaPlayer.start()
                // Stored only after start succeeds; on failure the field stays null from
                // stopLocked.
                player = mediaPlayer
            } catch (e: Exception) {
                Log.e(TAG, "Cannot play $path: ${e.message}")
                mediaPlayer.release()
            }
        }
    }

    /**
     * Stops and frees the sound still playing, if any.
     */
    fun release() {
        synchronized(lock) { stopLocked() }
    }

    private fun stopLocked() {
        player?.let {
            // Only a playing player is stopped, because stop in some other states throws
            // IllegalStateException.
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
    }

    private fun builtInSpeaker(): AudioDeviceInfo? =
        context.getSystemService(AudioManager::class.java)
            ?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            ?.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }

    private companion object {
        const val TAG = "NativeAudioPlayer"
    }
}
