package com.lorvonex.datatypes

/** Sensor data holding the acceleration on the x, y and z axes; the engine keeps the values. */
class GPAccelerationData : GPSenseData {
    internal constructor(timestamp: Long, x: Float, y: Float, z: Float) : super({ nativeAlloc(timestamp, x, y, z) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, x: Float, y: Float, z: Float): Long
    }
}
