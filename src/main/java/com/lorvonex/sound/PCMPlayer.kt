/*
 * Plays 16-bit PCM buffers through one streaming AudioTrack held by a singleton, and reports
 * finish, cancel and errors back to native code. play sets up or reuses the track through
 * checkInit and configureAudioTrack, and picks the audio usage from SoundSession's communication
 * route. It then starts a PlayThread that writes the buffer while the volatile m_bSignalStop stays
 * true, and sets a frame marker so the listener calls stop at the end. A delayed checker calls
 * stop if the marker never fires. stop, cancel and release clear the flag, join the writer and
 * report through PlayerEvents, which posts each notification through SoundUtils.
 */
package com.lorvonex.sound

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.util.Log
import com.lorvonex.sound.session.SoundSession

object PCMPlayer {
    private val m_tag = "[GEMSDK][PCMPlayer]"
    private var m_audioTrack: AudioTrack? = null
    private var m_playThread: Thread? = null
    /**
     * -1 marks a player with no configured track; release puts it back to -1.
     */
    private var m_nStreamType: Int = -1
    /**
     * Holds the rate the track was built with, or the rate last applied through setPlaybackRate in
     * play.
     */
    private var m_nSampleRate: Int = 0
    private var m_volume: Float = 0f
    /**
     * Only used to time the fallback checker in play.
     */
    private var m_nDurationMs: Int = 0
    private var m_nChannels: Int = 0
    /**
     * release sets this to null, and checkInit recreates it on the next rebuild; until then every
     * event call is skipped by the safe call.
     */
    private  var m_events: PlayerEvents? = PlayerEvents()

    /**
     * play switches this between navigation guidance and voice communication to follow the
     * communication route, and rebuilds the track when it changes.
     */
    private var m_usage = AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
    /**
     * Written by the caller, the marker listener and the checker, and read by PlayThread on its
     * own thread. It is true from just before the writer starts until any stop path clears it.
     */
    @Volatile private var m_bSignalStop: Boolean = false
    val m_bIsInitialized: Boolean
        get() = m_audioTrack != null
    val m_bIsPlaying: Boolean
        get() = m_audioTrack != null && m_audioTrack!!.playState == AudioTrack.PLAYSTATE_PLAYING
    private val m_bIsPaused: Boolean
        get() = m_audioTrack != null && m_audioTrack!!.playState == AudioTrack.PLAYSTATE_PAUSED

    /**
     * Acts only while the flag is still set. If the marker listener or an explicit stop already
     * cleared it, the checker does nothing.
     */
    private val m_playbackFinishedChecker = Runnable {
        SoundUtils.runSynced {
            if (m_bSignalStop) {// the receiver hasn't received the signal from AudioTrack
                Log.d(m_tag, "[play] Timer expired, notify finished")
                m_bSignalStop = false
                stop()
            }
        }
    }

    /**
     * onMarkerReached fires when the track reaches notificationMarkerPosition set in play.
     * Clearing the flag first keeps a later checker run from stopping again.
     */
    private val m_playbackPositionUpdateListener =
        object : AudioTrack.OnPlaybackPositionUpdateListener {
            override fun onMarkerReached(audioTrack: AudioTrack) {
                Log.d(m_tag, "[onMarkerReached]: Audio track end reached. Stopping...")
                m_bSignalStop = false
                stop()
            }

            override fun onPeriodicNotification(track: AudioTrack) = Unit
        }

    /**
     * Rebuilds only when there is no track or the stream type or channel count differs, and
     * returns true when nothing needs rebuilding. A sample rate change alone never rebuilds,
     * because play applies it with setPlaybackRate.
     */
    private fun checkInit(streamType: Int, channels: Int, nSampleRate: Int): Boolean {
        var bRes = true

        if (!m_bIsInitialized || m_nStreamType != streamType || m_nChannels != channels) {
            if (m_nStreamType != streamType) { // Do not check for sample rate. Resample on fly.
                Log.d(m_tag, "[initialize]: Stream type changed from $m_nStreamType to $streamType")
            }

            if (m_nChannels != channels) {
                Log.d(m_tag, "[initialize]: Channels changed from $m_nChannels to $channels")
            }

            m_nStreamType = streamType
            m_nChannels = channels
            m_nSampleRate = nSampleRate

            if (m_events == null) {
                m_events = PlayerEvents()
            }

            bRes = configureAudioTrack()
        }

        return bRes
    }

    /**
     * A channel count of 1 gives mono and any other count gives stereo. The buffer is the minimum
     * size reported for that rate and mask at 16 bits. Any exception returns false, and an
     * exception after the reference is cleared leaves m_audioTrack null.
     */
    private fun configureAudioTrack(): Boolean {
        try {
            val channelMask =
                if (m_nChannels == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
            val bufferSize =
                AudioTrack.getMinBufferSize(m_nSampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT)
            val audioAttributes =
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(m_usage).build()
            val audioFormat = AudioFormat.Builder().setSampleRate(m_nSampleRate)
                .setChannelMask(channelMask).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()
            // Audio attributes are fixed when the track is built, so a change of m_usage needs a
            // new track.
            // Cleared first, so a constructor that throws leaves no released track behind.
            m_audioTrack?.release()
            m_audioTrack = null
            m_audioTrack =
                AudioTrack(audioAttributes, audioFormat, bufferSize, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE)
            m_audioTrack!!.setPlaybackPositionUpdateListener(m_playbackPositionUpdateListener)
            m_playThread = null
            return true
        } catch (e: Exception) {
            Log.d(m_tag, "[initialize]: Cannot configure/play AudioTrack, exception: ${e.message}")
            return false
        }
    }

    /**
     * A call made while the track is playing is ignored. Otherwise the order is: set up the track,
     * apply the rate, check the source, choose the usage, then start the writer and the timer.
     */
    fun play(
        streamType: Int, source: ByteArray?, channels: Int, sampleRate: Int, duration: Int,
        volume: Float
    ) {
        if (m_bIsPlaying) {
            Log.d(m_tag, "[play]: Player already in playing state")
            return
        }

        if (!checkInit(streamType, channels, sampleRate)) {
            Log.d(m_tag, "[play]: Init failed !")
            m_events?.onError()
            return
        }

        // Reached when checkInit reused the track. For example, a track built at 16000 Hz called
        // with 22050 keeps its track and only changes its playback rate.
        if (sampleRate != m_nSampleRate) {
            Log.d(m_tag, "[play]: Sample rate changed from $sampleRate to $m_nSampleRate")
            m_nSampleRate = sampleRate
            m_audioTrack?.setPlaybackRate(sampleRate)
        }

        // The track may already have been configured above, but only an error event is sent.
        if (source == null) {
            Log.d(m_tag, "[play]: Invalid source !")
            m_events?.onError()
            return
        } else {
            m_nDurationMs = duration
            // Scales a 0 to 10 volume to the track maximum. For example, 5 gives 5 * 10 / 100 =
            // half of AudioTrack.getMaxVolume().
            m_volume = AudioTrack.getMaxVolume() * (volume * 10.0f) / 100.0f
            Log.d(
                m_tag,
                "[play]: Source length: ${source.size} ; streamType: $m_nStreamType ; Volume: $m_volume ; channels: $m_nChannels ; sample rate: $m_nSampleRate ; duration: $m_nDurationMs"
            )
        }

        // An empty source plays nothing and sends no event.
        if (source.isNotEmpty()) {
            val localUsage = m_usage
            if (SoundSession.isCommunicationRouteActive() and (m_usage == AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)) {
                m_usage = AudioAttributes.USAGE_VOICE_COMMUNICATION
            } else if (!SoundSession.isCommunicationRouteActive() and (m_usage == AudioAttributes.USAGE_VOICE_COMMUNICATION)) {
                m_usage = AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
            }
            // The rebuild's result is not checked. If it failed, m_audioTrack is null and the
            // block below is skipped.
            if (localUsage != m_usage) {
                configureAudioTrack()
            }
            m_audioTrack?.let { audioTrack ->
                audioTrack.setVolume(m_volume)
                // Discards any data still queued from an earlier play before the new buffer is
                // written.
                audioTrack.flush()

                try {
                    audioTrack.play()

                    Log.d(m_tag, "[play]: Set play state.")

                    // Marker in frames: 16-bit samples times the channel count, e.g. 32000 mono
                    // bytes give marker 16000.
                    audioTrack.notificationMarkerPosition = source.size / (if (m_nChannels == 1) 2 else 4) //16 bit

                    // The flag keeps PlayThread writing, so it is set before the thread starts.
                    m_bSignalStop = true
                    m_playThread = PlayThread(audioTrack, source).apply {
                        start()
                    }

                    // create a timer in case the AudioTrack marker doesn't reach the end
                    // Timeout is twice the stated duration, e.g. 1500 ms gives a check at 3000 ms.
                    SoundUtils.postDelayed(m_playbackFinishedChecker, (m_nDurationMs * 2))
                } catch (e: IllegalStateException) {
                    m_bSignalStop = false
                    m_events?.onError()
                }
            }
        }
    }

    /**
     * The checker is removed before the early return, so a pending timeout cannot fire after an
     * explicit stop. A track that is neither playing nor paused returns without an onStop event.
     */
    fun stop() {
        SoundUtils.removeTask(m_playbackFinishedChecker)
        if (!m_bIsPlaying && !m_bIsPaused) {
            return
        }

        try {
            // An IllegalStateException from either call is swallowed, so the cleanup in finally
            // still runs.
            m_audioTrack?.pause()
            m_audioTrack?.stop()
        } catch (_: IllegalStateException) {

        } finally {
            // With the flag cleared, PlayThread leaves its loop at the next chunk check, so the
            // join below can return.
            m_bSignalStop = false
            Log.d(m_tag, "[stop]: Set stop state.")

            try {
                m_playThread?.join()
            } catch (e: InterruptedException) {
                Log.d(m_tag, "[stop] e = ${e.message}")
                m_audioTrack = null
            } finally {
                m_playThread = null
            }

            m_audioTrack?.flush()
            m_nDurationMs = 0
            // Ends in notifyFinished on the native side.
            m_events?.onStop()
        }
    }

    /**
     * The flag is cleared before stop. A playing track gets onStop from stop and then onCancel,
     * and an idle track gets only onCancel.
     */
    fun cancel() {
        Log.d(m_tag, "[PCMPlayer][cancel]: Stopping.")
        m_bSignalStop = false
        stop()
        m_events?.onCancel()
    }

    /**
     * Any exception from stopping or releasing is logged. The finally block still resets every
     * field, so the next play starts from an unconfigured state.
     */
    fun release() {
        try {
            stop()

            m_audioTrack?.let { audioTrack ->
                audioTrack.flush()
                audioTrack.release()
                m_audioTrack = null
            }
            Log.d(m_tag, "[release] Release PCM player")

        } catch (e: Exception) {
            Log.d(m_tag, "[release]: Cannot release PCM player, exception: ${e.message}")
        } finally {
            m_audioTrack = null
            m_playThread = null
            m_events = null
            m_nStreamType = -1
            m_nSampleRate = 0
            m_nChannels = 0
            m_nDurationMs = 0
            m_volume = 0f
            m_bSignalStop = false
        }
    }

    /**
     * Called from native code. The integer volume becomes the 0 to 10 float that play scales.
     */
    private fun jniCallbackOnPlayerPlay(
        buffer: ByteArray?,
        streamType: Int,
        channels:Int,
        nSampleRate: Int,
        duration: Int,
        volume: Int
    ) {
       play(streamType, buffer, channels, nSampleRate, duration, volume.toFloat())
    }

    private fun jniCallbackOnPlayerCancel() {
        cancel()
    }

    /**
     * Writes at most SoundProperties.kAudioTrackBufferSize bytes per call and checks the stop flag
     * before each chunk. If the chunk size were 4096, a 10000-byte buffer would be written as
     * 4096, 4096 and 1808.
     */
    private class PlayThread(private val audioTrack: AudioTrack, private val source: ByteArray) : Thread() {
        override fun run() {
            try {
                var offset = 0
                var written = 0

                while (offset < source.size) {

                    if (!m_bSignalStop) {// abort the processing if the player stopped
                        break
                    }
                    try {
                        written = audioTrack.write(
                            source,
                            offset,
                            minOf(SoundProperties.kAudioTrackBufferSize, source.size - offset)
                        )
                    } catch (e: Exception) {
                        Log.d(m_tag, "[play]: Cannot write audio data, exception: ${e.message}")

                        m_events?.onError()
                        break
                    }

                    Log.d(m_tag, "[play, run]: Audio track written: $written")

                    // A negative result is an error code from AudioTrack, so the loop ends without
                    // reporting an error.
                    if (written < 0) {
                        Log.d(m_tag, "[play, run]: AudioTrack was stopped")
                        break
                    }

                    offset += SoundProperties.kAudioTrackBufferSize
                }

            } catch (e: Exception) {
                Log.d(m_tag, "[play, run]: Cannot play PCM source, exception: ${e.message}")
                m_events?.onError()
            }
        }
    }

    /**
     * Each event is posted through SoundUtils and runs inside runSynced. onStop and onError both
     * end in notifyFinished, so native code sees an error as a finished playback.
     */
    class PlayerEvents() {
        fun onStop() {
            SoundUtils.post {
                SoundUtils.runSynced {
                    Log.d(m_tag, "[PlayerEvents][onStop]: Notify finished.")
                    notifyFinished()
                }
            }
        }

        fun onCancel() {
            SoundUtils.post {
                SoundUtils.runSynced {
                    Log.d(m_tag, "[PlayerEvents][onCancel]: Notify canceled.")
                    notifyCancel()
                }
            }
        }

        /**
         * Takes the duration in milliseconds and logs whole seconds, e.g. 2500 is logged as 2.
         */
        fun onStart(duration: Long) {
            SoundUtils.post {
                SoundUtils.runSynced {
                    Log.d(m_tag, "[PlayerEvents][onStart]: Playing content: ${duration / 1000} sec")
                }
            }
        }

        fun onError() {
            SoundUtils.post {
                SoundUtils.runSynced {
                    Log.d(m_tag, "[PlayerEvents][onError]: An error has been encountered !")
                    notifyFinished()
                }
            }
        }
    }

    /**
     * Implemented in native code and bound through JNI.
     */
    private external fun notifyFinished()
    private external fun notifyCancel()
}
