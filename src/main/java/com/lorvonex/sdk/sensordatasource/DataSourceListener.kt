/*
 * Delivers data-source events to app code. Subclasses override the open no-op hooks, and native
 * allocation and release come from GemNativeObj's external overrides. The private Int overloads
 * turn raw integer codes into enums with EnumHelp.fromInt and then call the matching open
 * overload, so any override receives typed values. The companion's create builds a listener from
 * optional lambdas and either calls them directly or posts them to the main thread.
 */
package com.lorvonex.sdk.sensordatasource

import android.os.Handler
import android.os.Looper
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * A listener for the datasources that use the listener pattern to communicate with the platforms.
 */
open class DataSourceListener : GemNativeObj() {

    /**
     * Both are external, so allocating and freeing the native counterpart happens outside Kotlin,
     * through GemNativeObj's lifecycle.
     */
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    /**
     * Dispatches through the open method rather than a lambda, so overrides in subclasses,
     * including those built by create, receive the converted EDataType and EPlayingStatus.
     */
    private fun onPlayingStatusChanged(type: Int, status: Int) {
        onPlayingStatusChanged(EnumHelp.fromInt<EDataType>(type), EnumHelp.fromInt<EPlayingStatus>(status))
    }

    /**
     * Only type and reason are converted; ended passes through unchanged.
     */
    private fun onDataInterruptionEvent(type: Int, reason: Int, ended: Boolean) {
        onDataInterruptionEvent(
            EnumHelp.fromInt<EDataType>(type),
            EnumHelp.fromInt<EDataInterruptionReason>(reason),
            ended
        )
    }

    /**
     * When the player data interruption is started or stopped.
     */
    open fun onDataInterruptionEvent(type: EDataType, reason: EDataInterruptionReason, ended: Boolean) {}

    /**
     * New data from the datasource is available.
     */
    open fun onNewData(data: SenseData) {}

    /**
     * When the player state changes or is paused.
     */
    open fun onPlayingStatusChanged(type: EDataType, status: EPlayingStatus) {}

    /**
     * Progress change, in milliseconds, relative to the start of that data.
     */
    open fun onProgressChanged(progressMs: Long) {}

    companion object {

        /**
         * A lambda left null makes that event a no-op. postOnMain picks between two anonymous
         * subclasses once, at creation, not per event.
         */
        fun create(
            onPlayingStatusChanged: ((EDataType, EPlayingStatus) -> Unit)? = null,
            onDataInterruptionEvent: ((EDataType, EDataInterruptionReason, Boolean) -> Unit)? = null,
            onNewData: ((SenseData) -> Unit)? = null,
            onProgressChanged: ((Long) -> Unit)? = null,
            postOnMain: Boolean = true,
        ): DataSourceListener = if (!postOnMain)
            // Forwards the events on the calling thread.
            object : DataSourceListener() {
                // Inside these overrides the names refer to the create parameters, which shadow
                // the methods, so no override calls itself.
                override fun onPlayingStatusChanged(type: EDataType, status: EPlayingStatus) {
                    onPlayingStatusChanged?.invoke(type, status)
                }

                override fun onDataInterruptionEvent(type: EDataType, reason: EDataInterruptionReason, ended: Boolean) {
                    onDataInterruptionEvent?.invoke(type, reason, ended)
                }

                override fun onNewData(data: SenseData) {
                    onNewData?.invoke(data)
                }

                override fun onProgressChanged(progressMs: Long) {
                    onProgressChanged?.invoke(progressMs)
                }
            } else
            // Forwards the events on the main thread.
            object : DataSourceListener() {
                /**
                 * One Handler per listener, bound to the main Looper. Each override posts and
                 * returns at once, and the lambda runs later on the main thread, in posting order.
                 */
                private val mainHandler = Handler(Looper.getMainLooper())

                override fun onPlayingStatusChanged(type: EDataType, status: EPlayingStatus) {
                    mainHandler.post { onPlayingStatusChanged?.invoke(type, status) }
                }

                override fun onDataInterruptionEvent(type: EDataType, reason: EDataInterruptionReason, ended: Boolean) {
                    mainHandler.post { onDataInterruptionEvent?.invoke(type, reason, ended) }
                }

                override fun onNewData(data: SenseData) {
                    // The SenseData reference is captured and read only when the posted lambda
                    // runs, after onNewData has returned.
                    mainHandler.post { onNewData?.invoke(data) }
                }

                override fun onProgressChanged(progressMs: Long) {
                    mainHandler.post { onProgressChanged?.invoke(progressMs) }
                }
            }
    }
}
