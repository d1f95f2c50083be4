package com.lorvonex.datatypes

/** Sensor data holding the compass heading (degrees) and its accuracy; the engine keeps the values. */
class GPCompassData : GPSenseData {
    internal constructor(timestamp: Long, heading: Float, accuracy: Int) : super({ nativeAlloc(timestamp, heading, accuracy) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, heading: Float, accuracy: Int): Long
    }
}
