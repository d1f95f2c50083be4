/*
 * Base handler with no behavior of its own: post and postDelayed return false without running the
 * task, threadId returns 0, and the timer methods do nothing unless overridden.
 */
package com.lorvonex.sdk.util

import com.lorvonex.sdk.core.ITimerListener

open class SdkHandler {
    companion object {
        const val SdkThreadName = "GemSdkThread"
    }

    open fun post(task: Runnable): Boolean {
        return false
    }

    open fun postDelayed(task: Runnable, delay: Long): Boolean {
        return false
    }

    @Suppress("unused")
    open fun stopTimer() {
    }

    open fun threadId(): Long {
        return 0
    }

    open fun setTimerListener(timerListener: ITimerListener) {
    }

    open fun clearTimerListener() {
    }
}
