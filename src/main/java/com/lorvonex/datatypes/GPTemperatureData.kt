package com.lorvonex.datatypes

/** Sensor data holding the device temperature, in degrees Celsius; the engine keeps the values. */
class GPTemperatureData : GPSenseData {
    internal constructor(timestamp: Long, temperature: Double) : super({ nativeAlloc(timestamp, temperature) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, temperature: Double): Long
    }
}
