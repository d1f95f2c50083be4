/*
 * Forwards each accelerometer and magnetic-field event to BasicSensor subscribers as a
 * GPAttitudeData record. internalStart registers the single sysListener for both sensors at one
 * rate taken from mConfig. Each event then yields its own record, tagged with the type of the
 * sensor that produced it, so consumers receive interleaved records from the two sensors rather
 * than one combined value. internalStop unregisters the listener from both sensors and clears
 * their references.
 */
package com.lorvonex.sensors

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.lorvonex.datatypes.GPAttitudeData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

/**
 * Reports the readings of the accelerometer and the magnetic field sensor.
 *
 * The first three event values are always reported; values 3 to 5 are reported
 * only when the event carries at least six values, otherwise zeros are used.
 */

class AttitudeSensor(mContext: Context) : BasicSensor(mContext) {
    private var mAccelerationSensor: Sensor? = null
    private var mMagneticFieldSensor: Sensor? = null

    private var mGravityVals: FloatArray? = null
    private var mGeomagneticVals: FloatArray? = null
    private val mSensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    override fun internalStart(preferences: Map<String, String>): EErrorCode {

        // Only the accelerometer feature is checked here; a device without a magnetic field sensor
        // gets a null from getDefaultSensor, so its registration returns false and start fails.
        if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
            return EErrorCode.OperationFailed

        val frequency = if (mConfig.containsKey("frequency"))
            // Either a SENSOR_DELAY_* constant or a period in microseconds, as registerListener
            // takes it; a non-numeric value throws from toInt.
            mConfig["frequency"]?.toInt() ?: SensorManager.SENSOR_DELAY_NORMAL
        else SensorManager.SENSOR_DELAY_NORMAL

        mAccelerationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mMagneticFieldSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

        val hasAcc = mSensorManager.registerListener(
            sysListener,
            mAccelerationSensor,
            frequency
        )
        val hasMagn = mSensorManager.registerListener(
            sysListener,
            mMagneticFieldSensor,
            frequency
        )

        // Succeeds only when both registrations succeed. If only one succeeds, the listener is
        // unregistered again before returning.
        return if (hasAcc && hasMagn) {
            // Stored only when both registrations succeeded, so mConfig holds the rate shared by
            // both sensors.
            mConfig["frequency"] = frequency.toString()
            EErrorCode.OperationSucceeded
        } else {
            mSensorManager.unregisterListener(sysListener)
            EErrorCode.OperationFailed
        }
    }

    override fun internalStop() = try {
        mSensorManager.unregisterListener(sysListener)
    } catch (e: Exception) {
        e.printStackTrace()
    }.let {
        // Cleared after the try/catch even when unregistering threw.
        mAccelerationSensor = null
        mMagneticFieldSensor = null
    }

    private val sysListener: SensorEventListener = object : SensorEventListener {
        // Latest accuracy per sensor type, filled only by onAccuracyChanged; a type that has had
        // no callback yet is reported as -1.
        val sensorsAcc: MutableMap<Int, Int> = mutableMapOf()

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            sensorsAcc[sensor.type] = accuracy
        }

        override fun onSensorChanged(event: SensorEvent) {

            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                mGravityVals = event.values
            }
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagneticVals = event.values
            }

            val time = System.currentTimeMillis()

            // These hold the raw first three values of whichever sensor fired, in m/s² for the
            // accelerometer and microtesla for the magnetic field sensor, not angles.
            val xAngle = event.values[0]
            val yAngle = event.values[1]
            val zAngle = event.values[2]

            var headX = 0F
            var headY = 0F
            var headZ = 0F

            if (event.values.size >= 6) {
                headX = event.values[3]
                headY = event.values[4]
                headZ = event.values[5]
            }

            // The record carries the sensor type and two accuracies: the last one reported through
            // onAccuracyChanged and the one carried by this event.
            val sensor = event.sensor.type
            val accSensor = sensorsAcc[event.sensor.type] ?: -1

            // The fourth to sixth values are fixed at 0.0; only the first three and the three head
            // values carry event data.
            val attitudeData = GPAttitudeData(
                time,
                xAngle.toDouble(),
                yAngle.toDouble(),
                zAngle.toDouble(),
                0.0,
                0.0,
                0.0,
                headX.toDouble(),
                headY.toDouble(),
                headZ.toDouble(),
                sensor,
                accSensor,
                event.accuracy
            )

            notifyNewData(attitudeData)
        }
    }

    private fun computeAttitude(gravityVals: FloatArray?, geomagneticVals: FloatArray?): FloatArray? {

        if (gravityVals == null || geomagneticVals == null)
            return null

        val rotationRadians = FloatArray(9)

        return if (SensorManager.getRotationMatrix(rotationRadians, null, gravityVals, geomagneticVals)) {
            val remappedRotationRadians = FloatArray(9)
            SensorManager.remapCoordinateSystem(
                rotationRadians,
                SensorManager.AXIS_X, SensorManager.AXIS_Z,
                remappedRotationRadians
            )
            val attributes = FloatArray(3)
            SensorManager.getOrientation(remappedRotationRadians, attributes)
            attributes
        } else null
    }
}
