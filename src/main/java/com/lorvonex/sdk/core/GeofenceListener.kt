/*
 * Adapts native geofence enter and exit notifications to Kotlin callbacks. Subclasses implement
 * onEnterArea and onExitArea, and create() builds one from two optional lambdas. Native allocation
 * and release are external, so each instance is paired with a native object through GemNativeObj.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

abstract class GeofenceListener : GemNativeObj {
    constructor(): super()
    private constructor(address: Long): super(address)

    override external fun nativeAlloc(): Long
    abstract fun onEnterArea(userId: Long, areaId: String)
    abstract fun onExitArea(userId: Long, areaId: String)
    override external fun releaseNative(address: Long)

    companion object {
        // Returns a local Impl that captures both lambdas and the postOnMain flag. A null lambda
        // makes that event do nothing on either path.
        fun create(
            onEnterArea: ((Long, String) -> Unit)? = null,
            onExitArea: ((Long, String) -> Unit)? = null,
            postOnMain: Boolean = true
        ): GeofenceListener {
            class Impl : GeofenceListener() {
                override fun onEnterArea(userId: Long, areaId: String) {
                    // When postOnMain is false, the callback runs on the thread that delivered the
                    // event, before this method returns.
                    if (!postOnMain) {
                        onEnterArea?.invoke(userId, areaId)
                        return
                    }
                    // Only post to the main thread when a callback is set
                    onEnterArea?.let { callback -> Util.postOnMain { callback(userId, areaId) } }
                }

                override fun onExitArea(userId: Long, areaId: String) {
                    if (!postOnMain) {
                        onExitArea?.invoke(userId, areaId)
                        return
                    }
                    onExitArea?.let { callback -> Util.postOnMain { callback(userId, areaId) } }
                }
            }

            return Impl()
        }
    }
}
