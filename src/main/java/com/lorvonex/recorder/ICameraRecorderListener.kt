package com.lorvonex.recorder

import com.lorvonex.internal.GpNativeObj
import com.lorvonex.internal.RunningObject

/**
 * The engine's listener for a CameraRecorder: it hears why a recording was interrupted
 * (an ECameraRecordingInterruptionReason value) and each state change.
 */
class ICameraRecorderListener private constructor(address: Long) : GpNativeObj(address) {

    fun onRecordingInterruption(reason: Int) = nOnRecordingInterruption(reason)

    fun onStateChanged(state: RunningObject.EState) = nOnStateChanged(state.value)

    private external fun nOnRecordingInterruption(reason: Int)
    private external fun nOnStateChanged(state: Int)

    override external fun releaseNative(address: Long)
}
