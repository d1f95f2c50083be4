/*
 * Defines a progress listener whose start, progress, status and completion hooks and two settings
 * are supplied by a subclass. The two properties call the abstract getters on every access, and
 * only release is native.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * A listener for progress.
 */
abstract class IProgressListener: GemNativeObj {
    constructor(): super()
    private constructor(address: Long): super(address)
    abstract fun progressMultiplier(): Int
    abstract fun notifyProgressInterval(): Int
    abstract fun notifyStart(hasProgress: Boolean)
    abstract fun notifyProgress(progress: Int)
    abstract fun notifyStatusChanged(status: Int)
    abstract fun notifyComplete(errorCode: Int, hint: String)

    override external fun releaseNative(address: Long)

    val progressMultiplier: Int
        get() = progressMultiplier()
    val notifyProgressInterval: Int
        get() = notifyProgressInterval()
}
