package com.lorvonex.sdk.routesandnavigation

import android.graphics.Bitmap

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.util.GemUtilImages

/**
 * The image of a signpost.
 */
class SignpostImage private constructor(address: Long, isReference: Boolean) :
    Image(address, isReference) {
    /**
     * Only releaseNative is overridden. Instances come solely from the private constructor, which
     * wraps an existing native address.
     */
    external override fun releaseNative(address: Long)

    /**
     * Converts to the android bitmap.
     */
    override fun asBitmap(width: Int, height: Int): Bitmap? = GemUtilImages.asBitmap(this, width, height)
}
