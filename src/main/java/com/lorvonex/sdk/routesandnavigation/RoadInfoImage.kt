package com.lorvonex.sdk.routesandnavigation

import android.graphics.Bitmap
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.util.GemUtilImages

/**
 * Represents the relevant route road information.
 *
 */
class RoadInfoImage private constructor(address: Long, is_reference: Boolean) :
    Image(address, is_reference) {
    external override fun releaseNative(address: Long)

    /**
     * Retrieves the image as a [Bitmap]. Ready to use in an Android application.
     *
     * @param width Optional: set the width of the retrieved [Bitmap]. If left at 0, the image is calculated with ratio 2.5 based on the height value.
     * @param height Optional: set the height of the retrieved [Bitmap].
     * @return The [Bitmap] depending on width and height.
     */
    override fun asBitmap(width: Int, height: Int): Bitmap? {
        // A width of 0 makes the width 2.5 times the height, e.g. height 40 gives width 100. toInt
        // truncates, so height 3 gives width 7.
        if (width == 0) {
            return GemUtilImages.asBitmap(
                this,
                (height * 2.5).toInt(),
                height
            )
        } else return GemUtilImages.asBitmap(this, width, height)
    }
}
