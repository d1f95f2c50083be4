package com.lorvonex.sdk.util

import android.graphics.Bitmap
import android.util.DisplayMetrics
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.ImageDatabase
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.enums.EImagePixelFormat
import com.lorvonex.sdk.d3scene.IBitmap
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.AbstractGeometryImage
import com.lorvonex.sdk.routesandnavigation.LaneImage
import com.lorvonex.sdk.routesandnavigation.RoadInfoImage
import com.lorvonex.sdk.routesandnavigation.SignpostImage
import java.nio.ByteBuffer

/**
 * Class that provides utilities regarding images
 * */
object GemUtilImages {

    /**
     * Every native render call and setDpi run under this one lock, so conversions never overlap.
     * The lock is reentrant, so the nested calls below that take it again do not deadlock.
     */
    internal val lockReusableBitmap = Any()

    /**
     * Convenience method to convert an array of bytes into `Bitmap`.
     *
     * @param img    the array of bytes in [Bitmap.Config.ARGB_8888]
     * @param width  desired width of bitmap
     * @param height desired height of bitmap
     */
    fun asBitmap(img: ByteArray, width: Int, height: Int): Bitmap? {
        return ImageConverter.asBitmap(Bitmap.Config.ARGB_8888, img, width, height)
    }

    /**
     * Convenience method to convert an array of bytes into `Bitmap`.
     *
     * @param format the given format of the image
     * @param buffer the array of bytes in the given format
     * @param width  desired width of bitmap
     * @param height desired height of bitmap
     */
    fun asBitmap(format: EImagePixelFormat, buffer: ByteArray?, width: Int, height: Int): Bitmap? {
        return ImageConverter.asBitmap(format, buffer, width, height)
    }

    /**
     * Converts a ByteBuffer to Bitmap
     *
     * @param byteBuffer the buffer
     * @param width      desired width of bitmap
     * @param height     desired height of bitmap
     */
    fun asBitmap(byteBuffer: ByteBuffer?, width: Int, height: Int): Bitmap? {
        // createBitmap rejects non-positive sizes, so those cases return null before any
        // allocation.
        if (byteBuffer == null || width <= 0 || height <= 0) return null
        val imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The buffer must hold at least width * height * 4 bytes from its current position, or the
        // copy throws. For example, 100 x 40 needs 16000 bytes.
        imageBitmap.copyPixelsFromBuffer(byteBuffer)
        // Marks the pixels as baseline density, so drawing onto a canvas of another density scales
        // them.
        imageBitmap.density = DisplayMetrics.DENSITY_DEFAULT
        return imageBitmap
    }

    /**
     * Converts an IBitmap to [Bitmap]
     *
     * @param iBitmap the bitmap in wrapper format
     */
    fun asBitmap(iBitmap: IBitmap): Bitmap? {
        // A wrapper with no size or no pixel context yields null.
        val size = iBitmap.getSize() ?: return null
        val systemContext = iBitmap.getSystemContext() ?: return null
        return ImageConverter.asBitmap(iBitmap.getEncoding(), systemContext, size.width, size.height)
    }

    /**
     * Convert a [Landmark] to a [Bitmap] using its associate [Image]
     *
     * @param value    landmark object
     * @param imgSizes desired size of bitmap
     */
    fun landmarkImageAsBitmap(value: Landmark?, imgSizes: Int): Bitmap? {
        // Only zero is rejected here. A negative size still reaches the native renderer, and the
        // buffer overload then turns it into null.
        if (imgSizes == 0) return null

        if (value == null) return null

        val image = value.image ?: return null

        // For favourite pins the stored icon replaces the generic pin. The first extra-info entry
        // like "original_icon_id=42" with a positive id wins; otherwise the landmark's own image
        // is used.
        if (image.uid.toInt() == SdkImages.Engine_Misc.LocationDetails_FavouritePushPin.value) {
            for (info in value.extraInfo ?: arrayListOf()) {
                val indicator = "original_icon_id="
                if (info.startsWith(indicator)) {
                    // A non-numeric suffix makes toInt throw NumberFormatException, which is not
                    // caught here.
                    val itemId = info.substring(indicator.length).toInt()
                    if (itemId > 0) {
                        return asBitmap(itemId, imgSizes, imgSizes)
                    }
                }
            }
        }

        return asBitmap(image, imgSizes, imgSizes)
    }

    /**
     * Convenience method to convert `Image` object into `Bitmap` from its id.
     *
     * @param imageId id of the image desired to be converted Bitmap
     * @param width   desired width of bitmap
     * @param height  desired height of bitmap
     */
    fun asBitmap(imageId: Int, width: Int, height: Int): Bitmap? {
        // An unknown id gives a null image and so a null bitmap.
        val img = ImageDatabase().getImageById(imageId)
        return asBitmap(img, width, height)
    }

    /**
     * Convenience method to convert `Image` object into `Bitmap`.
     *
     * @param img    the image desired to be converted Bitmap
     * @param width  desired width of bitmap
     * @param height desired height of bitmap
     */
    fun asBitmap(img: Image?, width: Int, height: Int): Bitmap? {
        if (img == null) return null

        // The lock is held until the pixels are copied into the new Bitmap, not only during the
        // native call, so no other conversion runs in between.
        synchronized(lockReusableBitmap) {
            return asBitmap(toByteBuffer(img, width, height), width, height)
        }
    }

    /**
     * Convenience method to convert `Image` object into `ByteBuffer`.
     *
     * @param image  the image we'd like to convert
     * @param width  desired width
     * @param height desired height
     */
    fun toByteBuffer(image: Image, width: Int, height: Int): ByteBuffer? {
        synchronized(lockReusableBitmap) {
            return nImageToBitmap(image, width, height)
        }
    }

    /**
     * Convenience method to convert `AbstractGeometryImage` object into `Bitmap`.
     *
     * @param img                  The image desired to be converted to Bitmap
     * @param width                Desired width of bitmap
     * @param height               Desired height of bitmap
     * @param activeInnerColor     Optional interior color for the active section
     * @param activeOuterColor     Optional border color for the active section
     * @param inactiveInnerColor   Optional interior color for the inactive section
     * @param inactiveOuterColor   Optional border color for the inactive section
     */
    fun asBitmap(
        img: AbstractGeometryImage?, width: Int, height: Int,
        activeInnerColor: Rgba? = null, activeOuterColor: Rgba? = null,
        inactiveInnerColor: Rgba? = null, inactiveOuterColor: Rgba? = null
    ): Bitmap? {
        // There is no null check here. A null image makes toByteBuffer return null, which the
        // buffer overload turns into a null bitmap.
        synchronized(lockReusableBitmap) {
            return asBitmap(
                toByteBuffer(
                    img, width, height, activeInnerColor, activeOuterColor,
                    inactiveInnerColor, inactiveOuterColor
                ), width, height
            )
        }
    }

    /**
     * Convenience method to convert `AbstractGeometryImage` to `ByteBuffer` with a given width and height with desired colors, if provided.
     *
     * @param image            The image to be converted
     * @param width            Desired width of the result
     * @param height           Desired height of the result
     * @param activeInnerColor Optional interior color for the active section
     * @param activeOuterColor Optional border color for the active section
     * @param inactiveInnerColor Optional interior color for the inactive section
     * @param inactiveOuterColor Optional border color for the inactive section
     */
    fun toByteBuffer(
        image: AbstractGeometryImage?, width: Int, height: Int,
        activeInnerColor: Rgba? = null, activeOuterColor: Rgba? = null,
        inactiveInnerColor: Rgba? = null, inactiveOuterColor: Rgba? = null
    ): ByteBuffer? {
        // A null image returns null without taking the lock.
        if (image == null) return null

        synchronized(lockReusableBitmap) {
            return nAbstractImageToBitmap(
                image, width, height, activeInnerColor, activeOuterColor,
                inactiveInnerColor, inactiveOuterColor
            )
        }
    }

    /**
     * Convenience method to convert `SignpostImage` object into `Bitmap`.
     *
     * @param image  Image that needs to be converted into bitmap
     * @param width  Desired width of bitmap
     * @param height Desired height of bitmap
     *
     *
     * If the width is not set the dimension will be taken taking into account a Ratio of 2.5 between the width and the height
     */
    fun asBitmap(image: SignpostImage?, width: Int, height: Int): Bitmap? {
        // Only a zero width is derived, so a height of 40 gives a width of 100. The native
        // result's own width is used afterwards, with the height taken from the buffer size.
        val computedWidth = if (width == 0) {
            (height * 2.5).toInt()
        } else width

        synchronized(lockReusableBitmap) {
            // Uses the defaults: a 10 px border, rounded corners, at most 3 rows and normal mode.
            return asAdjustedBitmap(toByteBuffer(image, computedWidth, height))
        }
    }

    /**
     * Convenience method to convert `SignpostImage` to `ByteBuffer` with a given width and height.
     *
     * @param image Signpost to be converted
     * @param width Desired width of the result
     * @param height Desired height of the result
     * @param borderSizeInPx Desired size of the border in pixels
     * @param roundCorners Desired rounded corners layout
     * @param maxRows the max number of signpost info to be included in the resulting image
     * @param smallMode other way to scale the image
     */
    fun toByteBuffer(
        image: SignpostImage?, width: Int, height: Int,
        borderSizeInPx: Int = 10,
        roundCorners: Boolean = true,
        maxRows: Int = 3,
        smallMode: Boolean = false
    ): Pair<Int, ByteBuffer?>? {
        // The pair holds the rendered width first, then the pixels. asAdjustedBitmap derives the
        // height from them.
        if (image == null) return null

        synchronized(lockReusableBitmap) {
            return nSignpostImageToBitmap(image, width, height, borderSizeInPx, roundCorners, maxRows, smallMode)
        }
    }

    /**
     * Convenience method to convert `RoadInfoImage` object into `Bitmap`.
     *
     * @param image  Image that needs to be converted into bitmap
     * @param width  Desired width of bitmap
     * @param height Desired height of bitmap
     */
    fun asBitmap(image: RoadInfoImage?, width: Int, height: Int): Bitmap? {
        synchronized(lockReusableBitmap) {
            return asAdjustedBitmap(toByteBuffer(image, width, height))
        }
    }

    /**
     * Convenience method to convert `RoadInfoImage` to `ByteBuffer` with a given width and height.
     *
     * @param image the road info image to be converted
     * @param width desired width of the result
     * @param height desired height of the result
     * @param backgroundColor desired color of the result
     */
    fun toByteBuffer(
        image: RoadInfoImage?,
        width: Int,
        height: Int,
        backgroundColor: Rgba? = null
    ): Pair<Int, ByteBuffer?>? {
        if (image == null) return null

        synchronized(lockReusableBitmap) {
            return nRoadInfoImageToBitmap(image, width, height, backgroundColor)
        }
    }

    /**
     * Convenience method to convert `LaneImage` object into `Bitmap`.
     *
     * @param image               Image that needs to be converted into bitmap
     * @param width               Desired width of bitmap
     * @param height              Desired height of bitmap
     * @param bkColor             Background color
     * @param activeColor         Active lane color
     * @param inactiveColor       Inactive lane color
     */
    fun asBitmap(
        image: LaneImage?,
        width: Int,
        height: Int,
        bkColor: Rgba? = null,
        activeColor: Rgba? = null,
        inactiveColor: Rgba? = null
    ): Bitmap? {
        synchronized(lockReusableBitmap) {
            return asAdjustedBitmap(toByteBuffer(image, width, height, bkColor, activeColor, inactiveColor))
        }
    }

    /**
     * Convenience method to convert `LaneImage` to `ByteBuffer` with a given width and height.
     *
     * @param image the lane image to be converted
     * @param width desired width of the result
     * @param height desired height of the result
     * @param backgroundColor desired color of the result's background
     * @param activeColor desired color of the result's active lanes
     * @param inactiveColor desired color of the result's inactive lanes
     */
    fun toByteBuffer(
        image: LaneImage?,
        width: Int,
        height: Int,
        backgroundColor: Rgba? = null,
        activeColor: Rgba? = null,
        inactiveColor: Rgba? = null
    ): Pair<Int, ByteBuffer?>? {
        if (image == null) return null

        synchronized(lockReusableBitmap) {
            return nLaneImageToBitmap(image, width, height, backgroundColor, activeColor, inactiveColor)
        }
    }

    /**
     * Builds a bitmap from a (width, pixels) pair; the height is derived from the buffer size.
     *
     * @suppress
     */
    private fun asAdjustedBitmap(result: Pair<Int, ByteBuffer?>?): Bitmap? {
        result ?: return null
        val (width, byteBuffer) = result
        byteBuffer ?: return null
        // A non-positive width would make the divisor below zero or negative.
        if (width <= 0) return null
        val bytesPerPixel = 4
        // Height comes from capacity, not from the remaining bytes. For example, width 100 and
        // 16000 bytes give 40 rows, and bytes short of a full row are dropped.
        val height = byteBuffer.capacity() / (width * bytesPerPixel)
        return asBitmap(byteBuffer, width, height)
    }

    /**
     * Set DPI of the result bitmap.
     * @param dpi screen dpi
     */
    fun setDpi(dpi: Int) {
        // Taking the lock keeps the DPI from changing while a render is in progress.
        synchronized(lockReusableBitmap) { nSetDpi(dpi) }
    }

    private external fun nImageToBitmap(image: Image, width: Int, height: Int): ByteBuffer?

    private external fun nAbstractImageToBitmap(
        image: AbstractGeometryImage,
        width: Int,
        height: Int,
        activeInnerColor: Rgba?,
        activeOuterColor: Rgba?,
        inactiveInnerColor: Rgba?,
        inactiveOuterColor: Rgba?
    ): ByteBuffer?

    private external fun nSignpostImageToBitmap(
        image: SignpostImage,
        width: Int,
        height: Int,
        borderSizeInPx: Int,
        roundCorners: Boolean,
        maxRows: Int,
        smallMode: Boolean
    ): Pair<Int, ByteBuffer?>?

    private external fun nRoadInfoImageToBitmap(
        image: RoadInfoImage,
        width: Int,
        height: Int,
        backgroundColor: Rgba?
    ): Pair<Int, ByteBuffer?>?

    private external fun nLaneImageToBitmap(
        image: LaneImage,
        width: Int,
        height: Int,
        backgroundColor: Rgba?,
        activeColor: Rgba?,
        inactiveColor: Rgba?
    ): Pair<Int, ByteBuffer?>?

    private external fun nSetDpi(dpi: Int)
}
