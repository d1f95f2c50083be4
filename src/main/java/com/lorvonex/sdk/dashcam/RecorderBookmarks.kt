package com.lorvonex.sdk.dashcam

import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

/**
 * This class is used to interact with the finished recordings. Via it, one may explore the available
 * recordings and work with the selected ones.
 * <p>
 * To make use of it, one must use the [produce] method, sending an absolute path as
 * a parameter.
 * <p>
 * This absolute path MUST be the same path for which the RecorderConfiguration
 * object, that was used for instantiating the Recorder, was configured.
 * <p>
 * All paths and names of the recordings must always be given from the [logsList] of the
 * [RecorderBookmarks], as given by  [logsList], [protectedLogsList].
 */
class RecorderBookmarks private constructor(ptrBuf: Long) : GemNativeObj(ptrBuf) {

    /**
     * Deletes recording
     *
     * @param recordPath path to the recording
     * @return SDK error code
     */
    external fun deleteLog(recordPath: String): Int

    /**
     * Exports this recording to the SD card.
     * <p>
     * Since recordings may contain too much data, they may be chunked, and the data
     * sources will be scattered over these chunks. This method will extract all the
     * encapsulated data for each sensor, to its corresponding file, while also generating
     * one jpg.logmetadata file.
     * <p>
     * One may obtain data from this jpg.logmetadata file using the NaviEngine instance.
     * <p>
     * @param recordPath path to the recording
     * @param destinationDirectory path to destination directory
     * @param completionCallback will hold an SDK error code
     * @return SDK error code
     */
    external fun exportLog(recordPath: String, destinationDirectory: String, completionCallback: ((Int, String) -> Unit)? = null): Int

    /**
     * Saves all the positions from the provided JPG.LOG files and also write the
     * positions grouped by type. JSON output is used.
     *
     * @param jpgLogFilePath input file path. Here will go also the destination folder
     *                       and the destination file name.
     * @param gpsPositions array of [Coordinates] that will be used to write the
     *                     positions from GPS
     * @param sfPositions array of [Coordinates] that will be used to write the
     *                     SF (Sensor Fusion) positions
     * @param drPositions array of [Coordinates] that will be used to write the
     *                     DR (Dead-Reckoning) positions
     * @param mmGeneratedPositions array of [Coordinates] that will be used to write the
     *                     positions given by the map matching algorithms
     * @param mmLogPositions array of [Coordinates] that will be used to write the
     *                     positions provided by the JPG.LOG file
     * @param listener one may supervise the operation through this listener
     *
     * @return SDK error code
     */
    external fun exportLogPositions(
        jpgLogFilePath: String,
        gpsPositions: ArrayList<Coordinates>,
        sfPositions: ArrayList<Coordinates>,
        drPositions: ArrayList<Coordinates>,
        mmGeneratedPositions: ArrayList<Coordinates>,
        mmLogPositions: ArrayList<Coordinates>,
        listener: ProgressListener
    ): Int

    /** Returns the list of names of available recordings paths from the recording directory. **/
    @get:JvmName("getLogsList")
    val logsList: ArrayList<String> get() {
        // Each read goes back to native code; keep the list in a local when iterating it several
        // times.
        return logsList()
    }

    /** Returns the metadata of a recording. **/
    external fun getMetadata(recordPath: String): LogMetadata

    /**
     * Imports a file into the jpg.log.
     *
     * @param recordPath path to the recording
     * @param filePath path to the file to be imported
     * @return SDK error code
     */
    external fun importLog(recordPath: String, filePath: String = ""): Int

    /** Returns the list of names of recordings paths marked as immune to recycling. **/
    @get:JvmName("getProtectedLogsList")
    val protectedLogsList: ArrayList<String> get() { return protectedLogsList() }

    /**
     * Marks a recording ([recordPath]) as immune to automatic recycling.
     *
     * @param recordPath path to the recording
     * @return SDK error code
     */
    external fun markLogProtected(recordPath: String): Int

    /**
     * Marks a recording ([recordPath]) as already being uploaded to a remote service.
     *
     * @param recordPath path to the recording
     * @return SDK error code
     */
    external fun markLogUploaded(recordPath: String): Int

    protected external override fun releaseNative(ptr: Long)

    /**
     * Backs logsList, whose Java getter name is fixed as getLogsList by the annotation.
     */
    private external fun logsList() : ArrayList<String>

    /**
     * Backs protectedLogsList; each read calls native code again.
     */
    private external fun protectedLogsList() : ArrayList<String>

    /**
     * Private; within this class only the EFileType overload of exportLog calls it.
     */
    private external fun nExportLog(logPath: String, type: Int, exportedFileName: String, positionDistance: Double): Int

    /**
     * The constructor is private, so produce is the only entry point; it may return null. The
     * directory should match the one the Recorder's configuration used.
     */
    companion object {
        /**
         * Allocates an object of RecorderBookmarks class.
         *
         * @param recordingsDir path to the recording directory
         * @return the allocated RecorderBookmarks
         */
        external fun produce(recordingsDir: String): RecorderBookmarks?
    }

    /**
     * Exports the entire recording to the SD card.
     *
     * Since recordings may contain large amounts of data, they may be split into chunks.
     * This method extracts and consolidates the encapsulated data for each sensor
     * into corresponding files and generates a LogMetadata file.
     *
     * @param logPath The path to the recording
     * @param type The file type
     * @param exportedFileName The name of the exported file
     * @param positionDistance The position distance passed to the export
     * @return SDK error code
     */
    fun exportLog(logPath: String, type: EFileType, exportedFileName: String = "", positionDistance: Double = 0.0): Int {
        // Chosen when the second argument is an EFileType; a String second argument selects the
        // external exportLog with a callback instead. The enum is sent as its value field, and the
        // name and distance defaults are forwarded unchanged.
        return nExportLog(logPath, type.value, exportedFileName, positionDistance)
    }
}
