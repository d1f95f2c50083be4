package com.lorvonex.sdk.dashcam

import android.util.Log
import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The Recorder class is a versatile data recording tool, capable of capturing and
 * saving sensor data, photos, and videos.
 * <p>
 *     To create a recorder, you need to use the [produce] method.
 * <p>
 * The Recorder works with  [DataSource]'s, that provide data used by
 * it. The types of data that are recorded can be set via [RecorderConfiguration] object.
 * One may add any kind of data besides those already implemented in the SDK.
 * <p>
 * For example, you can achieve this by first using the [addUserData] method, to add the required
 * user data to the [CpDataSource] already used as the [DataSource], and then instantiating
 * the recorder with this [DataSource] composed of our [CpDataSource].
 * <p>
 * <strong>Note: The most data-intensive parts, like photos, can be disabled from the RecorderConfiguration.</strong>
 */
class Recorder private constructor(ptrBuf: Long) : GemNativeObj(ptrBuf) {

    /**
     * Returns a configuration object associated to a created recorder.
     */
    val configuration : RecorderConfiguration get() = configuration()

    /**
     * Backs configuration; each property read calls native code again.
     */
    private external fun configuration() : RecorderConfiguration

    /**
     * Adds a new listener for being notified about changes.
     *
     * @param listener the listener to be notified
     * @return SDK error code
     */
    external fun addListener(listener: ProgressListener): Int

    /**
     * Adds a new data type for recording. Every new sample of data of the new type will be recorded.
     * <p>
     * The new data type should be registered to the data source with the
     * [DataSource.registerDataType] method and an unused dataTypeIdentifier obtained by the
     * [DataSource.getNewDataTypeIndex] method.
     * <p>
     * The new data should be composed in a [DataBuffer] object with the specified dataTypeIdentifier
     * obtained by the same [DataSource.getNewDataTypeIndex] method.
     *
     * @param dataTypeIdentifier used to identify the data type of the sample
     * @param buf a DataBuffer containing the new sample of data of the new type
     *
     * @return SDK error code
     */
    external fun addUserData(dataTypeIdentifier: Long, buf: DataBuffer): Long

    /**
     * Checks whether sound recording is enabled.
     *
     * @return true if sound recording is enabled, false otherwise.
     */
    external fun isAudioRecording(): Boolean

    /**
     * Try to pause recording
     *
     * @return SDK error code
     */
    external fun pauseRecording(): Int

    /**
     * Equivalent with the destructor
     */
    protected external override fun releaseNative(ptr: Long)

    /**
     * Removes a listener.
     *
     * @param listener the listener to be removed
     * @return SDK error code
     */
    external fun removeListener(listener: ProgressListener): Int

    /**
     * Resume recording, maintaining any associated resources
     *
     * @return SDK error code
     */
    external fun resumeRecording(): Int

    /**
     * Sets maximum allowed duration in seconds of recorded data stored in a single
     * physical file.
     * @param chunkDuration in seconds
     */
    external fun setChunkDurationInSeconds(chunkDuration: Long)

    /**
     * Sets whether the recording process shall be performed continuously (timestamp).
     *
     * @param value if true, guarantees that a once-deleted recording (automatically or
     * manually) will have a successor
     */
    external fun setContinuousRecording(value: Boolean)

    /**
     * Sets the disk space limit, in megabytes, starting with which recording files
     * are removed in the FIFO order. Set zero value in order to disable this limit.
     *
     * @param limitMegs the disk space limit
     */
    external fun setDiskSpaceLimit(limitMegs: Long)

    /**
     * Specifies the minimum amount of time of recordings to keep and extra settings.
     *
     * @param keepMin minimum seconds of recordings to be kept; set it to zero if there
     * should be no time limit.
     * @param deleteOlder if true, older sources are deleted first.
     */
    external fun setKeepMinimumSeconds(keepMin: Long, deleteOlder: Boolean)

    /**
     * Tries to start sound recording.
     */
    external fun startAudioRecording()

    /**
     * Tries to start recording
     *
     * @return SDK error code
     */
    external fun startRecording(): Int

    /**
     * Tries to stop sound recording.
     */
    external fun stopAudioRecording()

    /**
     * Stops recording
     *
     * @return SDK error code
     */
    external fun stopRecording(): Int

    /** The current recording status. **/
    val status: ERecorderStatus get() {
        // Read once, so the logged value is the same one that failed to match.
        val intValue = nGetStatus()
        // Enum values are matched by their string form parsed as an integer.
        val status = try {
            // Matches each constant's toString() parsed as an integer; a non-numeric name or no
            // match is caught below.
            ERecorderStatus.values().first { it.toString().toInt() == intValue }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERecorderStatus::class}, value: $intValue  !!")
            null
        }
        // An unmatched status is logged, then !! throws NullPointerException; this getter never
        // returns null.
        return status!!
    }

    private external fun nGetStatus(): Int

    /**
     * The constructor is private, so produce is the only way to get a Recorder; its result is
     * nullable and must be checked.
     */
    companion object {
        /**
         * Instantiates a Recorder, with the requested [RecorderConfiguration].
         *
         * @param configuration with all the needed data for this recording session
         * @return the created Recorder
         */
        external fun produce(configuration: RecorderConfiguration): Recorder?
    }
}
