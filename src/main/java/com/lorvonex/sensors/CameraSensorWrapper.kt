/*
 * Forwards the sensor lifecycle calls (start, stop, listener, state, permissions) to an inner
 * CameraSensor built from the context, and exposes that sensor's buffer-listener and surface
 * registration. Whenever no CameraSensor exists, the lifecycle calls return NotSupported, Stopped
 * or PermissionDenied instead of throwing, while the buffer and surface methods require the inner
 * sensor to exist.
 */
package com.lorvonex.sensors

import android.content.Context
import android.view.Surface

import com.lorvonex.internal.RunningObject
import com.lorvonex.sensors.core.BasicSensor
import com.lorvonex.sensors.core.EErrorCode
import com.lorvonex.sensors.core.EPermissionStatus
import com.lorvonex.sensors.core.ICameraBufferListener
import com.lorvonex.sensors.core.ISensorListener

/**
 * This class represents a sensor adapter that delegates to a camera sensor.
 */

class CameraSensorWrapper(mContext: Context) : BasicSensor(mContext) {
    /**
     * Null only when no CameraSensor could be built in init; every fallback value below covers
     * that case.
     */
    private var cameraSensor: CameraSensor? = null

    init {
        cameraSensor = mContext?.let { CameraSensor(it) }
    }

    /**
     * The same inner start call is reached from here and from the public start override below, so
     * both entry points behave identically.
     */
    override fun internalStart(preferences: Map<String, String>): EErrorCode {
        return cameraSensor?.start(preferences) ?: EErrorCode.NotSupported
    }

    override fun internalStop() {
        cameraSensor?.stop()
    }

    override fun setListener(value: ISensorListener?) {
        cameraSensor?.setListener(value)
    }

    /**
     * Reports the inner sensor's state rather than any state kept by BasicSensor, falling back to
     * Stopped when there is none.
     */
    override val state: RunningObject.EState
        get() = cameraSensor?.state ?: RunningObject.EState.Stopped

    override fun getPermissionsStatus(): EPermissionStatus {
        return cameraSensor?.getPermissionsStatus() ?: EPermissionStatus.PermissionDenied
    }

    override fun start(preferences: Map<String, String>?): EErrorCode {
        return cameraSensor?.start(preferences) ?: EErrorCode.NotSupported
    }

    override fun stop(): EErrorCode {
        return cameraSensor?.stop() ?: EErrorCode.NotSupported
    }

    /**
     * The !! means a missing inner sensor surfaces as a NullPointerException here rather than as
     * an error code; the returned pair is passed through from CameraSensor unchanged.
     */
    fun addBufferListener(listener: ICameraBufferListener, reqWidth: Int, reqHeight: Int, reqFormat: Int): Pair<Int, Int> {
        return cameraSensor!!.addBufferListener(listener, reqWidth, reqHeight, reqFormat )
    }

    fun addSurface(surface: Surface?) : Pair<Int, Int> {
        return cameraSensor!!.addSurface(surface)
    }

    /**
     * Takes the ID from the pair returned by addSurface and returns CameraSensor's result as is.
     */
    fun nRemoveSurface(surfaceID: Int) : Int {
        return cameraSensor!!.nRemoveSurface(surfaceID)
    }
}
