package com.lorvonex.sdk.routesandnavigation

import android.graphics.Bitmap
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.Size
import com.lorvonex.sdk.core.SizeF
import com.lorvonex.sdk.d3scene.IBitmap
import com.lorvonex.sdk.util.GemUtilImages

/**
 * Image of an abstract geometry.
 *
 * An AbstractGeometryImage can be converted to a Bitmap and/or rendered on an IBitmap
 * buffer.
 */
class AbstractGeometryImage private constructor(address: Long, isRef: Boolean)
    : Image(address, isRef)  {

    /**
     * There is no nativeAlloc override. Instances only come from the private constructor, which
     * wraps an existing address.
     */
    external override fun releaseNative(address: Long)

    /* -------------------Wrapper------------------------ */
    external override fun uid(): Long
    external override fun type(): Int
    external override fun size(): Size
    external override fun aspectRatio(): SizeF
    /**
     * Always false, even for the same instance, so images of this class never compare equal.
     */
    override fun isEqualTo(value: Image): Boolean {
        return false
    }
    /**
     * No-op: assigning another image leaves this one unchanged.
     */
    override fun assign(value: Image) { }
    override external fun isValid(): Boolean
    /* -------------------------------------------------- */

    /** Render the image into the given bitmap.
     *
     * @param bitmap bitmap object to render image into.
     * @param settings optional argument with image creation settings.
     */
    external fun render(bitmap: IBitmap, settings: AbstractGeometryImageRenderSettings? = null)

    /** Convert the image to a Bitmap.
     *
     * @param width image width.
     * @param height image height.
     */
    override fun asBitmap(width: Int, height: Int): Bitmap? {
        // Same as the full overload with all four colors null.
        return asBitmap(width, height, null, null,null, null)
    }

    fun asBitmap(
        width: Int, height: Int,
        activeInnerColor: Rgba? = null,
        activeOuterColor: Rgba? = null,
        inactiveInnerColor: Rgba? = null,
        inactiveOuterColor: Rgba? = null
    ): Bitmap? {
        // Null colors are forwarded as null to GemUtilImages.asBitmap.
        return GemUtilImages.asBitmap(this, width, height, activeInnerColor, activeOuterColor, inactiveInnerColor, inactiveOuterColor)
    }

    /** Render the direction arrow image that can be used along the abstract geometry one.
     *
     * @param image bitmap object to render image into.
     * @param settings optional argument with image creation settings.
     */
    external fun renderArrow(image: IBitmap, settings: AbstractGeometryImageRenderSettings? = null)

}
