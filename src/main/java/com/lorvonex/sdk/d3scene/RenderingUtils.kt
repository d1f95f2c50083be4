package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.Size
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.util.GemNativeObj

class RenderingUtils() : GemNativeObj() {

    /**
     * Draws text into the given bitmap. Position and colors default to null, and outline size and
     * rotation angle default to 0.
     */
    external fun drawText(
        bitmap: IBitmap?,
        text: String?,
        fontSize: Int,
        topLeft: Xy? = null,
        fontColor: Rgba? = null,
        outerSize: Int = 0,
        outerColor: Rgba? = null,
        angle: Float = 0f
    );

    /**
     * Calculates the bounding rectangle of a text string (before drawing).
     *
     * @param text The input text string
     * @param fontSize The font size in pixels
     * @return A Size object representing the width and height of the bounding rectangle
     */
    external fun getTextSize(
        text: String?,
        fontSize: Int
    ): Size;

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
