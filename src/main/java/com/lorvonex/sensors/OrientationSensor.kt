/*
 * Reports device tilt and screen rotation as GPOrientationData. A rotation-vector listener
 * converts each event into a tilt angle in degrees, and pairs it with the display rotation and the
 * last angle seen by an OrientationEventListener. internalStart must run first to set up the
 * display, both listeners and the rate; internalStop disables them and clears the display.
 */
package com.lorvonex.sensors

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.OrientationEventListener
import com.lorvonex.datatypes.GPOrientationData
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode
import kotlin.jvm.internal.Ref

class OrientationSensor(mContext: Context) : BasicSensor(mContext) {

    private var mSensorManager: SensorManager

    private var mOrientationSensor: Sensor? = null

    private var mOrientationListener: OrientationEventListener? = null

    /**
     * Stays -1 until the orientation listener reports; that listener itself reports -1 when the
     * device lies flat.
     */
    internal var mUiAngle = -1

    var mDisplay: Display? = null

    private val sysListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val rotationMatrix = FloatArray(9)
            val orientation = FloatArray(3)

            // The rotation vector becomes a 3x3 matrix, from which getOrientation yields azimuth,
            // pitch and roll in radians.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)

            SensorManager.getOrientation(rotationMatrix, orientation)

            // Radians to degrees
            var mPitchAngle = Math.abs(orientation[1]) * 57.2958

            if (mPitchAngle < 20)
                mPitchAngle = Math.abs(orientation[2]) * 57.2958

            // Despite the name, this is the display's rotation constant, and 0 when no display is
            // set.
            val mRollAngle = mDisplay?.rotation ?: 0

            val timestamp = System.currentTimeMillis()

            val data = GPOrientationData(timestamp, mRollAngle, mPitchAngle, mUiAngle)

            notifyNewData(data)
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    init {
        mSensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        // Only the accelerometer feature is checked before the rotation-vector sensor is
        // requested.
        if (!mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER))
            return EErrorCode.OperationFailed

        // One rate, from mConfig or SENSOR_DELAY_NORMAL, drives both the orientation listener and
        // the sensor registration.
        val frequency = Ref.IntRef()
        frequency.element = SensorManager.SENSOR_DELAY_NORMAL

        if (mConfig.containsKey("frequency") && mConfig["frequency"] != null)
            frequency.element = mConfig["frequency"]!!.toInt()

        val orientationListener = object : OrientationEventListener(mContext, frequency.element) {
            override fun onOrientationChanged(orientation: Int) {
                mUiAngle = orientation
            }
        }

        val dm = mContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

        // Display 0 is the default display.
        mDisplay = dm.getDisplay(0)

        mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        val success = mSensorManager.registerListener(sysListener, mOrientationSensor, frequency.element)

        if (success) {
            // If orientation cannot be detected, the listener stays disabled and mUiAngle keeps
            // its last value.
            if (orientationListener.canDetectOrientation())
                orientationListener.enable()
            mOrientationListener = orientationListener

            mConfig["frequency"] = frequency.element.toString()

            return EErrorCode.OperationSucceeded
        }

        return EErrorCode.OperationFailed
    }

    override fun internalStop() {
        // The orientation listener is disabled but kept, and mUiAngle keeps its last value.
        mOrientationListener?.disable()

        mDisplay = null

        try {
            mSensorManager.unregisterListener(sysListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mOrientationSensor = null
    }
}
