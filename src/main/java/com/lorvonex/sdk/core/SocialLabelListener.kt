package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Class that acts as a listener for custom social labels.
 */
abstract class SocialLabelListener : GemNativeObj() {

    protected external override fun nativeAlloc(): Long

    protected external override fun releaseNative(address: Long)

    /**
     * Interface method that allows the user to set a custom image for a given label.
     *
     * It is used for the labels whose listener was set using the SocialOverlay.setLabelsListener(...) method.
     *
     * @param id The unique id associated with any Social Label.
     * @param rights The rights associated with the Social Label.
     * @return The custom image.
     */
    abstract fun getLabelImage(id: String, rights: Int): Image

    /**
     * create adapts a lambda, so callers need not subclass.
     */
    companion object {
        /**
         * Creates a new listener instance for custom social labels.
         * @param labelImage The block/lambda that will be called when a label image is requested.
         * @return A new listener instance for custom social labels.
         */
        fun create(labelImage: (id: String, rights: Int) -> Image): SocialLabelListener {
            // Each call returns a new, distinct listener bound to labelImage.
            return object : SocialLabelListener() {
                override fun getLabelImage(id: String, rights: Int): Image {
                    // Runs on whichever thread calls getLabelImage. Unlike the other listeners
                    // here, nothing is posted to the main thread, and an Image must be returned
                    // synchronously.
                    return labelImage(id, rights)
                }
            }
        }
    }
}
