package com.lorvonex.datatypes

/** Sensor data holding the device orientation: display rotation, pitch angle and UI orientation; the engine keeps the values. */
class GPOrientationData : GPSenseData {
    internal constructor(timestamp: Long, rotation: Int, pitch: Double, uiOrientation: Int) : super({ nativeAlloc(timestamp, rotation, pitch, uiOrientation) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, rotation: Int, pitch: Double, uiOrientation: Int): Long
    }
}
