package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

open class TimerService : GemNativeObj {

    constructor() : super()

    private constructor(refAddress: Long) : super(refAddress)

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    /**
     * A virtual method that is triggered when StartTimer call is made.
     */
    open fun onStartTimer(intervalMs: Int): Int {
        // The default starts no timer and returns 0; a subclass must override it to drive real
        // timing.
        return 0
    }

    /**
     * A virtual method that is triggered when StopTimer call is made.
     */
    open fun onStopTimer(): Int {
        return 0
    }

    /**
     * The default ignores the listener, so no callbacks reach it unless this is overridden.
     */
    open fun onRegisterListener(listener: ITimerListener): Int {
        return 0
    }

    open fun onUnregisterListener() {

    }

}
