/*
 * Streams raw accelerometer readings to BasicSensor subscribers. internalStart checks the device
 * feature, picks a rate from mConfig and registers sysListener with the system SensorManager. Each
 * sensor event then becomes one GPAccelerationData passed to notifyNewData, until internalStop
 * unregisters the listener.
 */
package com.lorvonex.sensors

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.lorvonex.datatypes.GPAccelerationData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

class AccelerationSensor(mContext: Context) : BasicSensor(mContext) {
    private var mAccelerationSensor: Sensor? = null
    private val mSensorManager: SensorManager =
        mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    override fun internalStart(preferences: Map<String, String>): EErrorCode {

        if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
            return EErrorCode.OperationFailed

        // registerListener takes either a SensorManager.SENSOR_DELAY_* constant or a period in
        // microseconds, so "20000" asks for about 20 ms between events; a non-numeric value makes
        // toInt throw out of this method.
        val frequency = if (mConfig.containsKey("frequency"))
            mConfig["frequency"]?.toInt() ?: SensorManager.SENSOR_DELAY_NORMAL
        else SensorManager.SENSOR_DELAY_NORMAL

        mAccelerationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        // getDefaultSensor returns null when there is no accelerometer, and registerListener then
        // returns false, which ends in OperationFailed.
        val ret = mSensorManager.registerListener(sysListener, mAccelerationSensor, frequency)

        return if (ret) {
            // Written back only after a successful registration, so mConfig holds the rate
            // actually in use.
            mConfig["frequency"] = frequency.toString()
            EErrorCode.OperationSucceeded
        } else EErrorCode.OperationFailed
    }

    override fun internalStop() = try {
        mSensorManager.unregisterListener(sysListener)
    } catch (e: Exception) {
        e.printStackTrace()
    }.let {
        // Runs after the try/catch whether or not unregistering threw, so the sensor reference is
        // always cleared.
        mAccelerationSensor = null
    }

    private val sysListener: SensorEventListener = object : SensorEventListener {

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent) {
            // Wall-clock time at delivery is stored, not event.timestamp, which counts nanoseconds
            // since boot.
            val time = System.currentTimeMillis()

            val accelData = GPAccelerationData(
                time,
                event.values[0],
                event.values[1],
                event.values[2]
            )

            notifyNewData(accelData)
        }
    }
}
