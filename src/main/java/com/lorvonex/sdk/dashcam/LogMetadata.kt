package com.lorvonex.sdk.dashcam

import android.util.Log
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GemNativeObj

/**
 * A class containing metadata information about a particular file containing a log recording.
 *
 * For retrieving a LogMetadata object, you must utilize the [produce] factory method.
 * 
 * Metadata includes information like [route] [Coordinates] list or the number of contained [activityFiles].
 */
class LogMetadata private constructor(ptrBuf: Long) : GemNativeObj(ptrBuf) {
    /** The timestamp of the first frame of the recording expressed in milliseconds since epoch time. **/
    val startTimestampInMillis: Double get() = startTimestampInMillis()
    /** The timestamp of the last frame of the recording expressed in milliseconds since epoch time. **/
    val endTimestampInMillis: Double get() = endTimestampInMillis()
    /** The recording duration in milliseconds. **/
    val durationMillis: Double get() = durationMillis()
    /**  Coordinates of the camera at the beginning of the recording. **/
    val startPosition: Coordinates get() = startPosition()
    /**  Coordinates of the camera at the end of the recording. **/
    val endPosition: Coordinates get() = endPosition()
    /**  List of Coordinates representing the route taken by the camera for the current recording. **/
    val route: ArrayList<Coordinates> get() = route()
    /**  Duration in milliseconds of the active moments recorded. **/
    val activeDurationMillis: Int get() = activeDurationMillis()
    /**  Some useful recording metrics. **/
    val metrics: RecordMetrics get() = nGetMetrics()
    /** The list of the recorded sound marks. **/
    val soundMarks: ArrayList<SoundMark> get() = soundMarks()

    /** Checks if specified sensor data type is available for current log. **/
    fun isDataTypeAvailable(type: EDataType): Boolean = nIsDataTypeAvailable(type.value)

    /** List of [EDataType] values. **/
    val availableDataTypes: ArrayList<EDataType> get() {
        // A null native result yields an empty list, never null.
        val values = nGetAvailableDataTypes() ?: return ArrayList()
        val result = ArrayList<EDataType>()
        for (intValue in values) {
            // Enum values are matched by their string form parsed as an integer.
            val type = try {
                // Each constant is matched by parsing its toString() as an integer; no match, or a
                // non-numeric name, lands in the catch.
                EDataType.values().first { it.toString().toInt() == intValue }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EDataType::class}, value: $intValue  !!")
                null
            }
            // After logging, the !! throws NullPointerException, so one unmatched value fails the
            // whole property read instead of being skipped.
            result.add(type!!)
        }
        return result
    }

    /** Expected total size after uncompressing all of the files from the log. **/
    val logSize: Long get() = logSize()

    /**
     * Array of [LogActivityFile] objects. Each element represents metadata of a specific file present in the log.
     */
    val activityFiles : List<LogActivityFile>
        get() {
            // Null from native becomes an empty list; every access calls native code and builds a
            // new List.
            return nGetActivityFiles()?.toList().orEmpty()
        }

    /**
     * Returns true if the file is protected (immune to automatic recycling).
     *
     * @return true if the file is protected
     */
    external fun isProtected(): Boolean

    /**
     * Returns true if the file is uploaded.
     *
     * @return true if the file is uploaded
     */
    external fun isUploaded(): Boolean

    protected external override fun releaseNative(ptr: Long)
    /**
     * Every public property above calls one of these natives on each read, so repeated reads
     * repeat the native call.
     */
    private external fun startTimestampInMillis(): Double
    private external fun endTimestampInMillis(): Double
    private external fun soundMarks(): ArrayList<SoundMark>
    private external fun startPosition(): Coordinates
    private external fun endPosition(): Coordinates
    private external fun activeDurationMillis(): Int
    private external fun route(): ArrayList<Coordinates>
    private external fun logSize(): Long
    private external fun nIsDataTypeAvailable(dataType: Int): Boolean
    /**
     * May return null; availableDataTypes turns that into an empty list.
     */
    private external fun nGetAvailableDataTypes(): ArrayList<Int>?
    private external fun nGetActivityFiles(): Array<LogActivityFile>?
    private external fun durationMillis(): Double
    private external fun nGetMetrics(): RecordMetrics

    /**
     * The constructor is private, so produce is the only way to obtain an instance.
     */
    companion object {
        /**
         * Retrieves a LogMetadata object by a specified full path of the jpg.logmetadata file.
         *
         * @param filePath Full path of a specific file
         * @return a LogMetadata object
         */
        external fun produce(filePath: String): LogMetadata
    }
}
