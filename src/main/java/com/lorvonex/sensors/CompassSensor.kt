/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and passes it on
 * through notifyNewData as GPCompassData with a timestamp and an accuracy level. internalStart
 * registers one shared listener with both sensors at the configured sampling period, and
 * internalStop unregisters it. The listener caches the latest reading of each sensor and, on each
 * event once both are cached, builds a rotation matrix, remaps it for the current display rotation
 * and extracts the azimuth. Accuracy reports from both sensors are merged into the single value
 * attached to each heading.
 */
package com.lorvonex.sensors

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager

import com.lorvonex.datatypes.GPCompassData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode

import kotlin.math.min

/**
 * This class represents a sensor adapter that captures magnetometer data.
 */

class CompassSensor(mContext: Context) : BasicSensor(mContext) {
    private val mSensorManager: SensorManager
    private val windowManager: WindowManager

    /**
     * Latest accelerometer values, null until the first accelerometer event arrives.
     */
    private var mAccVals: FloatArray? = null

    private var mMagnVals: FloatArray? = null

    /**
     * Merged accuracy sent with every heading; it stays 0 until onAccuracyChanged reports.
     */
    private var mCompassAccuracy: Int = 0

    init {
        mSensorManager = mContext?.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        windowManager = mContext?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private val sysListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            var orientation: Float?
            when (event.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    mAccVals = event.values
                }
                Sensor.TYPE_MAGNETIC_FIELD -> {
                    mMagnVals = event.values
                }
            }

            // Recomputed after every event from the latest cached pair, so no heading is sent
            // until both sensors have delivered at least once.
            orientation = computeOrientation(mAccVals, mMagnVals)

            if (orientation != null) {
                val azimuth = orientation!!
                val currTime = System.currentTimeMillis()
                val compData = GPCompassData(currTime, azimuth, mCompassAccuracy)

                notifyNewData(compData)
            }
        }

        // An accelerometer report overwrites the value and a magnetometer report can only lower
        // it: accelerometer 3 then magnetometer 1 gives 1, magnetometer 3 after accelerometer 2
        // stays 2, and a magnetometer report before any accelerometer report gives min(0, x) = 0.
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            when (sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> {
                    mCompassAccuracy = accuracy
                }
                Sensor.TYPE_MAGNETIC_FIELD -> {
                    mCompassAccuracy = min(mCompassAccuracy, accuracy)
                }
            }
        }
    }

    /**
     * Only the accelerometer feature is checked here; a missing magnetometer is caught below when
     * getDefaultSensor returns null.
     */
    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        val hasFeature = mContext?.packageManager?.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
                ?: false
        if (!hasFeature) {
            return EErrorCode.OperationFailed
        }

        // The value is used as registerListener's sampling period in microseconds, so the default
        // of 50000 asks for about 20 events per second; a non-numeric entry makes toInt throw.
        var currFrequency = mConfig["frequency"]?.toInt()
                ?: 50000 // Default sampling period in microseconds

        val accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        var hasAcc = false
        var hasMagn = false

        if (accelerometer != null) {
            hasAcc = mSensorManager.registerListener(sysListener, accelerometer, currFrequency)
        }

        if (magnetometer != null) {
            hasMagn =
                    mSensorManager.registerListener(sysListener, magnetometer, currFrequency)
        }

        // The chosen period is written back only on success, so the config reflects what was
        // actually registered.
        if (hasAcc && hasMagn) {
            mConfig["frequency"] = currFrequency.toString()
            return EErrorCode.OperationSucceeded
        }

        // If only one registration succeeded, this removes the listener from every sensor it was
        // registered with, leaving nothing half-started.
        mSensorManager.unregisterListener(sysListener)
        return EErrorCode.OperationFailed
    }

    /**
     * Exceptions from unregistering are printed and swallowed, so stop never fails.
     */
    override fun internalStop() {
        try {
            mSensorManager.unregisterListener(sysListener)
        }
        catch(e: Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Returns the azimuth in degrees in [0, 360), or null when a reading is missing or no rotation
     * matrix can be formed.
     */
    private fun computeOrientation(accVals: FloatArray?, magnVals: FloatArray?): Float? {
        if (accVals == null || magnVals == null) {
            return null
        }
        var matrix = FloatArray(9)
        var adjustedMatrix = FloatArray(9)
        // The inclination matrix is not needed, so null is passed; a false result, when the
        // readings give no usable matrix, makes the method return null and no data is sent.
        if (SensorManager.getRotationMatrix(matrix, null, accVals, magnVals)) {
            val rotation = windowManager.defaultDisplay.rotation

            // Remapping by display rotation makes the azimuth follow the screen's current top edge
            // rather than the device's natural orientation.
            when (rotation) {
                Surface.ROTATION_0 -> {
                    System.arraycopy(matrix, 0, adjustedMatrix, 0, 9)
                }

                Surface.ROTATION_90 -> {
                    SensorManager.remapCoordinateSystem(matrix,
                        SensorManager.AXIS_Y,
                        SensorManager.AXIS_MINUS_X,
                        adjustedMatrix)
                }

                Surface.ROTATION_180 -> {
                    SensorManager.remapCoordinateSystem(matrix,
                        SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_MINUS_Y,
                        adjustedMatrix)
                }

                Surface.ROTATION_270 -> {
                    SensorManager.remapCoordinateSystem(matrix,
                        SensorManager.AXIS_MINUS_Y,
                        SensorManager.AXIS_X,
                        adjustedMatrix)
                }
            }

            var orientation = FloatArray(3)
            SensorManager.getOrientation(adjustedMatrix, orientation)
            // getOrientation yields the azimuth in radians between -π and π; adding 360 and taking
            // the remainder maps it to 0–360, so -90° becomes 270 and 90° becomes 450 % 360 = 90.
            return (Math.toDegrees(orientation[0].toDouble()).toFloat() + 360) % 360
        }
        return null
    }
}
