package com.lorvonex.datatypes

/**
 * A timestamped chunk of NMEA text. Both values live in the native object made by nativeAlloc.
 */
class GPNmeaChunk : GPSenseData {
    /*
     * Constructs GPNmeaChunk object.
     * @param timestamp  value of timestamp
     * @param chunk      value of nmeaChunk
     */
    internal constructor(timestamp: Long, chunk: String) : super({ nativeAlloc(timestamp, chunk) })

    /**
     * The time the measurement was taken.
     */
    external fun getTimestamp(): Long

    /**
     * UTF8-based string with any legal NMEA data.
     */
    external fun getNmeaChunk(): String

    companion object {
        private external fun nativeAlloc(timestamp: Long, chunk: String): Long
    }
}
