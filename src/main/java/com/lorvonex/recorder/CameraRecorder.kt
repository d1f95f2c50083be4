/*
 * Wraps Android's MediaRecorder to record an MP4 file with video from an input surface, audio, or
 * both, and tracks the lifecycle in a RunningObject state machine whose changes are forwarded to
 * the listener. startRecording checks CPU temperature and permissions, moves the state to
 * Starting, configures and starts the recorder, then moves to Running; the caller renders frames
 * into the surface returned by getRecordingSurface. pauseRecording and resumeRecording pass
 * through intermediate states, and stopRecording tears down the recorder and surface and resets
 * shared fields. It is also called when a size or duration limit is hit and when start fails.
 * Static helpers in the companion work on finished files.
 */
package com.lorvonex.recorder

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaCodec
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.Surface

import androidx.core.content.ContextCompat

import com.lorvonex.internal.RunningObject
import com.lorvonex.sdk.util.IProgressListenerGP
import com.lorvonex.sdk.util.Util
import com.lorvonex.sensors.ETemperatureLevel
import com.lorvonex.sensors.TemperatureSensor
import com.lorvonex.sensors.core.EErrorCode

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

@Suppress("unused")
class CameraRecorder(val mContext: Context) {
    // MediaRecorder instance used for recording audio/video.
    private var mMediaRecorder: MediaRecorder? = null

    // Surface for the recording, used only when recording video.
    private var mRecordingSurface: Surface? = null

    // Path to the video file that is currently being recorded.
    private var mLastRecordedVideopath: String? = null

    // True if the recording should also record audio.
    private var mRecordAudio = false

    // Time in milliseconds since January 1, 1970 that the current recording started.
    private var mStartedTimestamp = 0L

    /**
     * Receives state changes and limit interruptions; it is set through setListener and may still
     * be null when the first callbacks fire.
     */
    private var listener : ICameraRecorderListener? = null
    /**
     * Every public operation asks this object for a transition first; a refused transition makes
     * start, pause and resume return OperationFailed without touching the recorder.
     */
    private val stateMachine = RunningObject(true)

    fun setListener(value: ICameraRecorderListener) {
        listener = value
    }

    // Stops the recording when the maximum duration or file size is reached.
    private val mMediaRecorderInfoListener = MediaRecorder.OnInfoListener { _, what, _ ->
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // The listener hears the reason before stopRecording reports the Stopping and Stopped
            // transitions.
            listener?.onRecordingInterruption(ECameraRecordingInterruptionReason.VideoDurationReached.value)
            stopRecording()
        }

        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            listener?.onRecordingInterruption(ECameraRecordingInterruptionReason.VideoFileSizeReached.value)
            stopRecording()
        }
    }

    init {
        stateMachine.setOnStateChanged { state ->
            listener?.onStateChanged(state)
        }
    }

    /**
     * Counts from mStartedTimestamp, which stopRecording resets to 0, and time spent paused is not
     * subtracted.
     */
    fun getCurrentVideoTime(): Long = System.currentTimeMillis() - mStartedTimestamp

    fun getRecordingSurface() : Surface? = mRecordingSurface

    fun getVideoFilePath() : String? = mLastRecordedVideopath

    fun getState() : RunningObject.EState = stateMachine.state
    /**
     * Same state as getState, given as its integer value.
     */
    fun iGetState() : Int = stateMachine.state.value

    fun hasPermission(value : String) : Boolean = ContextCompat.checkSelfPermission(mContext, value) == PackageManager.PERMISSION_GRANTED

    /**
     * Builds a file in the DCIM folder of the app-specific external storage, for example
     * VID_clip1.mp4 for customName "clip1", or VID_ followed by the current local time as
     * yyyyMMdd_HHmmss when the name is null or empty. Returns null if the folder is missing and
     * cannot be created; otherwise it also stores the path as the last recorded video.
     */
    private fun getOutputPath(customName: String? = null): String? {
        val dir = File("${mContext.getExternalFilesDir(Environment.DIRECTORY_DCIM)}")
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }

        val now = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val path = if (customName.isNullOrEmpty()) {
            File("${dir.path}${File.separator}VID_$now.mp4").toString()
        } else {
            File("${dir.path}${File.separator}VID_$customName.mp4").toString()
        }

        mLastRecordedVideopath = path
        return mLastRecordedVideopath
    }

    /**
     * Moves through Pausing to Paused; an exception from the recorder is only printed, so the
     * state stays Pausing and success is still returned.
     */
    fun pauseRecording(): Int {
        if (!stateMachine.updateState(RunningObject.EState.Pausing)) {
            return EErrorCode.OperationFailed.value
        }

        try {
            mMediaRecorder?.pause()

            stateMachine.updateState(RunningObject.EState.Paused)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return EErrorCode.OperationSucceeded.value
    }

    /**
     * Mirror of pauseRecording, going through Resuming back to Running.
     */
    fun resumeRecording(): Int {
        if (!stateMachine.updateState(RunningObject.EState.Resuming)) {
            return EErrorCode.OperationFailed.value
        }

        try {
            mMediaRecorder?.resume()

            stateMachine.updateState(RunningObject.EState.Running)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return EErrorCode.OperationSucceeded.value
    }

    /**
     * A request to mute is ignored when the current recording has no audio, while unmuting always
     * goes through. The mode is switched to MODE_NORMAL only while the microphone mute flag is
     * changed, and the previous mode is restored afterwards.
     */
    private fun setAudioMuted(value: Boolean) {
        // Muting only applies when audio is being recorded.
        if (!mRecordAudio && value) {
            return
        }

        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val audioMode = audioManager.mode
        audioManager.mode = AudioManager.MODE_NORMAL
        if (audioManager.isMicrophoneMute != value) {
            audioManager.isMicrophoneMute = value
        }
        audioManager.mode = audioMode
    }

    /**
     * A zero width or height selects an audio-only recording. For example, 0x0 with recordAudio
     * true records sound only, and 0x0 with recordAudio false configures no source at all.
     * maxFileSize and maxDuration keep MediaRecorder's convention that zero or negative values
     * disable the limit.
     */
    fun startRecording(frameWidth : Int,
                       frameHeight : Int,
                       filepath : String,
                       recordAudio : Boolean = false,
                       overrideOverheatCheck : Boolean = false,
                       maxFileSize : Long = -1L,
                       maxDuration : Int = -1) : Int {
        // The temperature check comes before the permission and state checks, so an overheated
        // device reports Overheat even without permissions.
        if (!overrideOverheatCheck) {
            val thermalZoneTemp = TemperatureSensor.cpuTemperature()
            val temperatureLevel = ETemperatureLevel.getFromCelsiusDegree(thermalZoneTemp).value

            if (temperatureLevel >= ETemperatureLevel.Critical.value) {
                return EErrorCode.Overheat.value
            }
        }

        val isVideoRequested = (frameWidth != 0) && (frameHeight != 0)

        // Check permissions
        if (isVideoRequested && !hasPermission(Manifest.permission.CAMERA)) {
            return EErrorCode.NoPermission.value
        }

        if (recordAudio && !hasPermission(Manifest.permission.RECORD_AUDIO)) {
            return EErrorCode.NoPermission.value
        }

        if (!stateMachine.updateState(RunningObject.EState.Starting)) {
            return EErrorCode.OperationFailed.value
        }

        try {
            // Create output directory
            val finalPath = filepath.ifEmpty { getOutputPath("") }
            mLastRecordedVideopath = finalPath
            val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(mContext)
            } else {
                MediaRecorder()
            }
            mMediaRecorder = mediaRecorder

            if (!isVideoRequested && recordAudio) {
                // Make sure the microphone is not muted for audio-only recordings.
                val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.isMicrophoneMute = false
            }

            // MediaRecorder requires sources to be set before setOutputFormat and encoders, sizes
            // and limits after it, which is why the video and audio checks appear twice.
            if (isVideoRequested) {
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            }

            if (recordAudio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT)
            }

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

            if (isVideoRequested) {
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                mediaRecorder.setVideoEncodingBitRate(3_000_000)
                mediaRecorder.setOrientationHint(Util.getDisplayRotationDegree(mContext))
                mediaRecorder.setMaxFileSize(maxFileSize)
                mediaRecorder.setMaxDuration(maxDuration)
                mediaRecorder.setVideoSize(frameWidth, frameHeight)
                mediaRecorder.setVideoFrameRate(30)

                // A persistent input surface is created here and kept in mRecordingSurface so the
                // caller can draw frames into it; stopRecording releases it.
                val surface = MediaCodec.createPersistentInputSurface()
                mRecordingSurface = surface
                mediaRecorder.setInputSurface(surface)
            }

            if (recordAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            }

            mediaRecorder.setOutputFile(finalPath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            // The info listener is attached only after a successful start, so limit events can
            // trigger stopRecording only for a running recorder.
            mediaRecorder.setOnInfoListener(mMediaRecorderInfoListener)
            mMediaRecorder = mediaRecorder

            mRecordAudio = recordAudio
            mStartedTimestamp = System.currentTimeMillis()

            stateMachine.updateState(RunningObject.EState.Running)

            // When recording audio, keep the microphone unmuted once the recording has started.
            if (recordAudio) {
                setAudioMuted(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()

            // mMediaRecorder is assigned as soon as the recorder is created, so it is released
            // here. The state still moves through Stopping to Stopped.
            stopRecording()
            return EErrorCode.OperationFailed.value
        }

        return EErrorCode.OperationSucceeded.value
    }

    /**
     * Also called from the info listener and from the start failure path, so it must cope with a
     * recorder that was never started. stop and release sit in separate try blocks so release
     * still runs when stop throws, for example when no data was recorded. It always returns
     * success.
     */
    fun stopRecording() : Int {
        stateMachine.updateState(RunningObject.EState.Stopping)

        try {
            mMediaRecorder?.stop()
        } catch (e : Exception) {
            e.printStackTrace()
        }

        try {
            mMediaRecorder?.release()
        } catch (e : Exception) {
            e.printStackTrace()
        }

        mMediaRecorder = null
        mRecordingSurface?.release()
        mRecordingSurface = null
        mStartedTimestamp = 0L
        // Unmuting is requested on every stop, including stops of recordings without audio.
        setAudioMuted(false)

        stateMachine.updateState(RunningObject.EState.Stopped)

        return EErrorCode.OperationSucceeded.value
    }

    companion object {
        /**
         * Returns an empty string when the move produces no path.
         */
        @JvmStatic fun moveToPublicMovies(context: Context, filepath : String) : String {
            val originalFile = File(filepath)
            return Util.moveToPublicMovies(context, originalFile) ?: ""
        }

        /**
         * Reports 0 to the callback on success and -1 on failure, with an empty message either
         * way. With async true the work runs on a new single-thread executor. shutdown only
         * refuses further tasks and lets the submitted one finish, so the callback arrives on that
         * worker thread.
         */
        @JvmStatic fun exportVideoForExplorers(context : Context, filepath : String, albumName : String?, async : Boolean = true, callback: IProgressListenerGP) {
            val doWork = {
                if (Util.exportVideoForExplorers(context, File(filepath), albumName)) {
                    callback.notifyComplete(0, "")
                } else {
                    callback.notifyComplete(-1, "")
                }
            }

            if (async) {
                val executor = Executors.newSingleThreadExecutor()
                executor.submit { doWork() }
                executor.shutdown()
            } else {
                doWork()
            }
        }

        /**
         * Reads the duration metadata in milliseconds and truncates it to whole seconds, so
         * "12500" gives 12. A missing file, a missing value or a non-numeric value gives 0. The
         * retriever is released in finally even when setDataSource throws.
         */
        @Throws(IOException::class)
        @JvmStatic fun getLogDurationInSeconds(context: Context, filepath: String) : Long  {
            val finalFile = File(filepath)
            var durationInSeconds = 0L
            if (finalFile.exists()) {
                val retriever = MediaMetadataRetriever()
                val durationString = try {
                    retriever.setDataSource(context, Uri.parse(finalFile.absolutePath))
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                } finally {
                    retriever.release()
                }

                durationInSeconds = if (durationString != null) {
                    durationString.toLongOrNull() ?: 0
                } else {
                    0
                }

                durationInSeconds /= 1000
            }

            return durationInSeconds
        }
    }
}
