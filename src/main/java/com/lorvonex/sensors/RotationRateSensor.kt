/*
 * Streams gyroscope readings as GPRotationRateData: once started, each SensorEvent's three axis
 * values are wrapped with the wall-clock time and passed to notifyNewData until stop unregisters
 * the listener. Start fails early on devices without a gyroscope.
 */
package com.lorvonex.sensors

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.lorvonex.datatypes.GPRotationRateData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

class RotationRateSensor(mContext: Context): BasicSensor(mContext) {
    private val mSensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var mRotationRateSensor: Sensor? = null

    private val sysListener = object: SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val timestamp = System.currentTimeMillis() // instead of: event.timestamp, which is nanoseconds
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]

            val data = GPRotationRateData(timestamp, x, y, z)
            notifyNewData(data)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE))
            return EErrorCode.OperationFailed

        // A configured value is passed to registerListener as the rate, either a SENSOR_DELAY
        // constant or a period in microseconds; without one, SENSOR_DELAY_NORMAL is used and saved
        // back for later restarts.
        val frequency = mConfig["frequency"]?.toInt() ?: SensorManager.SENSOR_DELAY_NORMAL
        mRotationRateSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        // On failure the frequency is not written back to mConfig.
        if (!mSensorManager.registerListener(sysListener, mRotationRateSensor, frequency))
            return EErrorCode.OperationFailed

        mConfig["frequency"] = frequency.toString()
        return EErrorCode.OperationSucceeded
    }

    override fun internalStop() {
        try {
            mSensorManager.unregisterListener(sysListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mRotationRateSensor = null
    }
}
