package com.lorvonex.sdk.dashcam

import android.util.Log
import com.lorvonex.sdk.core.enums.EResolution
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Class used as a configuration of a recorder.
 *
 * @constructor Allocates a RecorderConfiguration who may be then used at Recorder's creation.
 *
 * @param logsDir directory where the data has to be logged
 * @param dataSource connected to this Recorder
 * @param types list of [EDataType] available in the DataSource
 */
class RecorderConfiguration: GemNativeObj {
    /** The directory where the data has to be logged. It has to be configured before using a [Recorder].
     * The recorder accesses this directory when required. */
    var logsDir : String?
        get() = logsDir()
        set(value) {
            // Null is forwarded as an empty string, so the native setter never receives null.
            nSetLogsDir(value.orEmpty())
        }

    /** Defines if the recording process shall be performed continuously (timestamp).
     * Guarantees that a once deleted recording will have a successor. **/
    var continuousRecording: Boolean
        get() = continuousRecording()
        set(value) {
            // Every setter forwards straight to the native object; there is no Kotlin-side field,
            // so getters always re-read native state.
            nSetContinuousRecording(value)
        }
    /** Minimum seconds of recordings to keep. It may be zero if there should be no time limit. **/
    var keepMinimumSeconds: Long
        get() = keepMinimumSeconds()
        set(value) {
            // Zero means no time limit; see KEEP_ALL_RECORDINGS.
            nSetKeepMinimumSeconds(value)
        }
    /** Defines whether the older sources should be deleted first. **/
    var deleteOlderThanKeepMin: Boolean
        get() = deleteOlderThanKeepMin()
        set(value) {
            nSetDeleteOlderThanKeepMin(value)
        }

    /** The disk space limit in megabytes, starting from with no more files are added,
     * and already saved ones are removed in the FIFO order. It may be zero in order to disable this limit. **/
    var diskSpaceLimitMb: Long
        get() = diskSpaceLimitMb()
        set(value) {
            // Zero disables the limit; see IGNORE_DISK_LIMIT.
            nSetDiskSpaceLimitMb(value)
        }

    /** Maximum allowed duration in seconds of recorded data stored in a single physical file. **/
    var chunkDurationSeconds : Long
        get() = chunkDurationSeconds()
        set(value) {
            // Zero means no chunking; see INFINITE_RECORDING.
            nSetChunkDurationSeconds(value)
        }

    /** Specifies if the sound will be recorded. **/
    var enableAudio: Boolean
        get() = enableAudio()
        set(value) {
            nSetEnableAudio(value)
        }

    /** [EResolution] of the video recording. **/
    var videoQuality : EResolution
        get() {
            val intValue = nVideoQuality()
            // Enum values are matched by their string form parsed as an integer.
            val quality = try {
                // Matched by each constant's toString() parsed as an integer.
                EResolution.values().first { it.toString().toInt() == intValue }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EResolution::class}, value: $intValue  !!")
                null
            }
            // An unmatched value is logged, then !! throws NullPointerException, as in the other
            // enum getters.
            return quality!!
        }
        set(value) {
            nSetVideoQuality(value.value)
        }


    /**
     * List of [EDataType] values representing recorded data types.
     * <p>
     * A recorder may record several types of data. You may choose what types of data you want to be recorded,
     * from the available ones given by the [DataSource] used for data types. For a [Recorder] listing
     * all types of data may result in a lot of information being recorded, use this informative tool
     * to take the data you really need. Set a list containing a subset of the entire list of available data types.
     * One may also remove the [EDataType.CameraFront] and [EDataType.CameraBack] in order to
     * disable photos from entering the log.
     * <i><ul>
     * <li>[EDataType.CameraFront] if available, will be collected as a sparse set of images
     * <li>[EDataType.CameraBack] if available, will be collected at full speed and converted as a video
     * </ul></i>
     */
    var recordedTypes: ArrayList<EDataType>
        get() {
            // Null from native yields an empty list.
            val values = nRecordedTypes() ?: return ArrayList()
            val result = ArrayList<EDataType>()
            for (intValue in values) {
                // Enum values are matched by their string form parsed as an integer.
                val type = try {
                    EDataType.values().first { it.toString().toInt() == intValue }
                } catch (e: Exception) {
                    Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EDataType::class}, value: $intValue  !!")
                    null
                }
                // An unmatched value is logged, then !! throws, failing the whole read.
                result.add(type!!)
            }
            return result
        }
        set(value) {
            val list = ArrayList<Int>()
            for (type in value) {
                // Each type is sent as its toString() parsed to Int, the inverse of the getter's
                // matching; a non-numeric name throws NumberFormatException before anything
                // reaches native code.
                list.add(type.toString().toInt())
            }
            // Replaces the recorded types as a whole. The getter builds a fresh list, so mutating
            // it never reaches native code; assign a new list instead.
            this.nSetRecordedTypes(list)
        }

    private external fun chunkDurationSeconds(): Long
    private external fun continuousRecording(): Boolean
    private external fun deleteOlderThanKeepMin(): Boolean
    private external fun diskSpaceLimitMb(): Long
    private external fun enableAudio(): Boolean
    private external fun keepMinimumSeconds(): Long
    private external fun logsDir(): String
    private external fun nRecordedTypes(): ArrayList<Int>?
    private external fun nSetChunkDurationSeconds(newDuration: Long)
    private external fun nSetContinuousRecording(newValue: Boolean)
    private external fun nSetDeleteOlderThanKeepMin(newValue: Boolean)
    private external fun nSetDiskSpaceLimitMb(newValue: Long)
    private external fun nSetEnableAudio(newValue: Boolean)
    private external fun nSetKeepMinimumSeconds(newValue: Long)
    private external fun nSetLogsDir(newValue: String)
    private external fun nSetRecordedTypes(newValue: ArrayList<Int>)
    private external fun nSetVideoQuality(newValue: Int)
    private external fun nVideoQuality(): Int

    protected external override fun releaseNative(ptr: Long)

    /**
     * All three limits share zero as their off value, matching the setter docs.
     */
    companion object {
        /** Do not cut the recordings into chunks of any size. **/
        const val INFINITE_RECORDING: Long = 0
        /** Do not set any limit for keeping the recordings. **/
        const val KEEP_ALL_RECORDINGS: Long = 0
        /** Ignore disk limit. **/
        const val IGNORE_DISK_LIMIT: Long = 0

        private external fun nAlloc(logsDir: String, dataSource: DataSource, dataTypes: ArrayList<Int>): Long
    }

    /**
     * Private: wraps an existing native pointer and is unreachable from outside this class.
     */
    private constructor(ptrBuf: Long): super(ptrBuf)
    constructor(logsDir: String, dataSource: DataSource, types: ArrayList<EDataType>): super({
        // Types use the same toString().toInt() mapping as recordedTypes; the lambda passed to the
        // superclass returns the pointer produced by nAlloc.
        val list = ArrayList<Int>()
        for (type in types) {
            list.add(type.toString().toInt())
        }
        nAlloc(logsDir, dataSource, list)
    })
}
