package com.lorvonex.sensors.core

import com.lorvonex.datatypes.GPSenseData
import com.lorvonex.internal.GpNativeObj
import com.lorvonex.internal.RunningObject

/**
 * The engine's listener for a platform sensor: the engine creates it and hands it to
 * BasicSensor.setListener; each call forwards the sensor's data and state to the engine.
 */
class ISensorListener private constructor(address: Long) : GpNativeObj(address) {

    fun onNewData(data: GPSenseData) = nOnNewData(data)

    fun onStateChanged(state: RunningObject.EState) = nOnStateChanged(state.value)

    fun onInterruptionEvent(reason: EInterruptionReason, ended: Boolean) = nOnInterruptionEvent(reason.value, ended)

    private external fun nOnNewData(data: GPSenseData)
    private external fun nOnStateChanged(state: Int)
    private external fun nOnInterruptionEvent(reason: Int, ended: Boolean)

    override external fun releaseNative(address: Long)
}
