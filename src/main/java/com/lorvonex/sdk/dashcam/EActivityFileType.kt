package com.lorvonex.sdk.dashcam

/**
 * Specifies the type of the activity file represented by an LogActivityFile object.
 */
enum class EActivityFileType(val value: Int) {
    /** Activity file contains a photo. **/
    Photo(0),
    /** Activity file contains a video **/
    Video(1),
    /** Activity file contains an audio recording. **/
    Audio(2),
    /** Activity file contains a route. **/
    Route(3),
    /** Activity file contains the sensors' values. **/
    Sensors(4),
    /** Unknown type. **/
    Unknown(-1);

    /**
     * Linear scan; any integer with no matching constant maps to Unknown instead of throwing, so
     * from(7) gives Unknown.
     */
    companion object {
        fun from(value: Int) = values().firstOrNull { it.value == value } ?: Unknown
    }
}
