package com.lorvonex.sdk.core

import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/**
 * Listener for SocialOverlayItems events
 */
open class SocialOverlayItemListener : GemNativeObj {
    /**
     * Construct object to override onOverlayItemUpdated
     */
    constructor() : super()

    /**
     * Private, so Kotlin callers always go through the no-argument constructor or create.
     */
    private constructor(address: Long) : super(address)

    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)

    /**
     * Called whenever an overlay item gets updated
     */
    open fun onOverlayItemUpdated(overlayItem: OverlayItem) {}

    /**
     * create wraps an optional lambda, and postOnMain picks the thread the callback runs on.
     */
    companion object {

        /**
         * Returns a listener object that will call the provided block
         * whenever onOverlayItemUpdated() is called.
         * @param onOverlayItemUpdated Callback to be executed on onOverlayItemUpdated event
         * @param postOnMain If true calls the onOverlayItemUpdated callback on the main execution context,
         * otherwise the callback will be called directly
         *
         */
        fun create(
            onOverlayItemUpdated: ((overlayItem: OverlayItem) -> Unit)? = null,
            postOnMain: Boolean = true
        ): SocialOverlayItemListener = if (!postOnMain) {
            // With postOnMain false, the callback runs on whichever thread calls
            // onOverlayItemUpdated.
            object : SocialOverlayItemListener() {
                override fun onOverlayItemUpdated(overlayItem: OverlayItem) {
                    // A null callback yields a listener that ignores every update.
                    onOverlayItemUpdated?.invoke(overlayItem)
                }
            }
        } else {
            object : SocialOverlayItemListener() {
                override fun onOverlayItemUpdated(overlayItem: OverlayItem) {
                    // The null check happens inside the posted block, so with a null callback a
                    // no-op block is still posted for each update.
                    Util.postOnMain { onOverlayItemUpdated?.invoke(overlayItem) }
                }
            }
        }
    }
}
