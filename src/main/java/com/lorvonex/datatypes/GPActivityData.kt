package com.lorvonex.datatypes

/** Sensor data holding the detected user activity and its confidence; the engine keeps the values. */
class GPActivityData : GPSenseData {
    internal constructor(timestamp: Long, type: Int, confidence: Int) : super({ nativeAlloc(timestamp, type, confidence) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, type: Int, confidence: Int): Long
    }
}
