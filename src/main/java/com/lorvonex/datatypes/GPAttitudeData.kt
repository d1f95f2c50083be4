package com.lorvonex.datatypes

/** Sensor data holding the device attitude: roll/pitch/yaw angles, their rates, the heading vector, the source sensor type and accuracies; the engine keeps the values. */
class GPAttitudeData : GPSenseData {
    internal constructor(timestamp: Long, roll: Double, pitch: Double, yaw: Double, rollRate: Double, pitchRate: Double, yawRate: Double, headingX: Double, headingY: Double, headingZ: Double, sensorType: Int, sensorAccuracy: Int, accuracy: Int) : super({ nativeAlloc(timestamp, roll, pitch, yaw, rollRate, pitchRate, yawRate, headingX, headingY, headingZ, sensorType, sensorAccuracy, accuracy) })

    companion object {
        private external fun nativeAlloc(timestamp: Long, roll: Double, pitch: Double, yaw: Double, rollRate: Double, pitchRate: Double, yawRate: Double, headingX: Double, headingY: Double, headingZ: Double, sensorType: Int, sensorAccuracy: Int, accuracy: Int): Long
    }
}
