package com.lorvonex.datatypes

/** Sensor data holding the battery state as Android reports it; the engine keeps the values. */
class GPBatteryData : GPSenseData {
    internal constructor(timestamp: Long, level: Int, status: Int, health: Int, isLow: Boolean, plugged: Int, voltage: Int, temperature: Int) : super({ nativeAlloc(timestamp, level, status, health, isLow, plugged, voltage, temperature) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, level: Int, status: Int, health: Int, isLow: Boolean, plugged: Int, voltage: Int, temperature: Int): Long
    }
}
