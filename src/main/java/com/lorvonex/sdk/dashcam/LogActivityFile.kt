package com.lorvonex.sdk.dashcam

/**
 * This class represents the metadata of an activity file present in a log.
 *
 * It is use by the [LogMetadata] for accesing the activity files of a log.
 */
class LogActivityFile(
    /** Type of the activity file */
    typeValue: Int,
    /** Content data for this activity file **/
    val data: ByteArray,
    /** Corresponding offset in milliseconds from the starting of the log. **/
    val offsetMillis: Long,
    /** [Coordinates][Coordinates] Latitude degrees of the activity file position **/
    val latitude: Double,
    /** [Coordinates][Coordinates] Longitude degrees of the activity file position **/
    val longitude: Double
) {
    /**
     * Decoded once at construction; an unrecognised typeValue becomes Unknown here rather than
     * failing.
     */
    val type = EActivityFileType.from(typeValue)

    /** Returns true if [latitude] and [longitude] values are populated. False otherwise**/
    val hasPosition: Boolean get() {
        // Exactly (0.0, 0.0) counts as no position, as do NaN or infinite values; (0.0, 12.5)
        // still counts as positioned.
        return !latitude.isInfinite() && !latitude.isNaN() &&
                !longitude.isInfinite() && !longitude.isNaN() && (latitude != 0.0 || longitude != 0.0)
    }
}
