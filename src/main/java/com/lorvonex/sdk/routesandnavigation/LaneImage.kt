package com.lorvonex.sdk.routesandnavigation

import android.graphics.Bitmap

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.util.GemUtilImages

/**
 * No public constructor, so instances come from native code, for example through
 * NavigationInstruction.laneImage.
 */
class LaneImage private constructor(address: Long, isRef: Boolean)
    : Image(address, isRef) {

    /**
     * Convert a LaneImage to a Bitmap.
     *
     * @param width The width of the output bitmap.
     * @param height The height of the output bitmap.
     * @return The rendered bitmap.
     *
     */
    fun asBitmap(
        width: Int,
        height: Int,
        backgroundColor: Rgba? = null,
        activeColor: Rgba? = null,
        inactiveColor: Rgba? = null
    ): Bitmap? {
        // Null colors are passed through unchanged; this class supplies no default colors of its
        // own.
        return GemUtilImages.asBitmap(
            this,
            width,
            height,
            backgroundColor,
            activeColor,
            inactiveColor
        )
    }

//region Native methods
    /** Release native method. Internally used. */
    external override fun releaseNative(address: Long)

//endregion
}
