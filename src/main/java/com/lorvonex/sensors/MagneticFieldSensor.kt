/*
 * Streams the device's magnetic field readings as GPMagneticFieldData through notifyNewData while
 * running. internalStart checks for a compass, then registers the shared listener at a rate read
 * from mConfig and writes that rate back. internalStop unregisters the listener and drops the
 * sensor reference.
 */
package com.lorvonex.sensors

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.lorvonex.datatypes.GPMagneticFieldData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

/**
 * A sensor providing compass measurements.
 */
class MagneticFieldSensor(mContext: Context) : BasicSensor(mContext) {

    private val mSensorManager: SensorManager

    private var mMagneticFiledSensor: Sensor? = null

    private val sysListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // The timestamp is wall-clock time at delivery, not the event's own sensor timestamp.
            val timestamp = System.currentTimeMillis()
            // values holds the field along the device's x, y and z axes.
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val data = GPMagneticFieldData(timestamp, x, y, z)
            notifyNewData(data)
        }
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    init {
        mSensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun internalStart(preferences: Map<String, String>): EErrorCode {

        if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS))
            return EErrorCode.OperationFailed

        // The rate comes from mConfig, not from preferences. Without a setting it falls back to
        // SENSOR_DELAY_NORMAL, and a non-numeric value makes toInt throw.
        val frequency = if (mConfig.containsKey("frequency") && mConfig["frequency"] != null)
            mConfig["frequency"]!!.toInt()
        else
            SensorManager.SENSOR_DELAY_NORMAL

        // If the device has no default magnetic sensor, this is null and registration reports
        // failure.
        mMagneticFiledSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        val success = mSensorManager.registerListener(sysListener, mMagneticFiledSensor, frequency)

        return if (success) {
            // The rate is written back only on success, so mConfig shows the rate actually in use.
            mConfig["frequency"] = frequency.toString()
            EErrorCode.OperationSucceeded
        } else {
            EErrorCode.OperationFailed
        }
    }

    override fun internalStop() {
        try {
            // Removes this listener from every sensor it was registered for.
            mSensorManager.unregisterListener(sysListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mMagneticFiledSensor = null
    }
}
