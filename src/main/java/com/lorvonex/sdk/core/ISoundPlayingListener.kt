/*
 * Monitors sound playback, with every member implemented in native code: progress settings, the
 * start, progress, status and completion notifications, and volume changes made by keys. These
 * functions are final, so subclasses cannot override them.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * A callback Interface for monitoring the sound playback.
 */
open class ISoundPlayingListener : GemNativeObj {
    constructor(): super()
    private constructor(address: Long, isRef: Boolean): super(address, isRef)

    external fun getNotifyProgressInterval(): Int
    external fun getProgressMultiplier(): Int
    external fun notifyComplete(errorCode: Int, hint: String)
    external fun notifyProgress(progress: Int)
    external fun notifyStart(hasProgress: Boolean)
    external fun notifyStatusChanged(status: Int)
    external fun onVolumeChangedByKeys(newVolume: Int)

    override external fun releaseNative(address: Long)
}
