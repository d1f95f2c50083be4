package com.lorvonex.sdk.util

import com.lorvonex.internal.GpNativeObj

/**
 * The engine's listener for a platform job it started (CameraRecorder.exportVideoForExplorers):
 * notifyComplete reports the result code (0 success) and a hint.
 */
class IProgressListenerGP private constructor(address: Long) : GpNativeObj(address) {
    external fun notifyComplete(errorCode: Int, hint: String)

    override external fun releaseNative(address: Long)
}
