package com.lorvonex.sdk.core

import android.graphics.Bitmap
import com.lorvonex.sdk.d3scene.IBitmap
import com.lorvonex.sdk.routesandnavigation.EImageFileFormat
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.GemUtilImages

/**
 * Base class for an image with its data.
 */
open class Image : GemNativeObj {
    constructor(): super()
    protected constructor(address: Long): super(address)
    protected constructor(address: Long, isRef: Boolean): super(address, isRef)

    /**
     * Each of these properties calls native code on every read; nothing is cached in Kotlin.
     */
    val type: Int
        get() = type()
    val uid: Long
        get() = uid()
    val size: com.lorvonex.sdk.core.Size
        get() = size()
    val aspectRatio: SizeF
        get() = aspectRatio()

    protected open external fun aspectRatio(): SizeF
    protected open external fun size(): com.lorvonex.sdk.core.Size
    protected open external fun type(): Int
    protected open external fun uid(): Long
    open external fun assign(value: Image)
    open external fun isEqualTo(value: Image): Boolean
    open external fun isValid(): Boolean
    external fun render(bitmap: IBitmap): Int

    /** Gets the image as an android graphics bitmap object
     *
     * @param width The width in pixels of the returned image.
     * @param height The height in pixels of the returned image.
     * @return A new android graphics bitmap having the specified width and height.
     */
    open fun asBitmap(width: Int, height: Int): Bitmap? {
        // Delegates to GemUtilImages. The method is open so a subclass can supply its own
        // conversion to an Android Bitmap.
        return GemUtilImages.asBitmap(this, width, height)
    }

    override external fun releaseNative(address: Long)
    override external fun nativeAlloc(): Long

    companion object {
        /**
         * Allocates a fresh native image through the public no-argument constructor, which uses
         * nativeAlloc.
         */
        fun produce(): Image {
            return Image()
        }

        /**
         * Creates an image object from a compressed stream.
         * @param data - The compressed data buffer.
         * @param format - Image format
         * @return A new image object.
         */
        fun produceWithDataBuffer(data: DataBuffer, format : EImageFileFormat): Image{
            // Converts the enum to its integer value and calls the native overload below.
            return produceWithDataBuffer(data, format.value)
        }

        /**
         * Takes the raw integer format code; the enum overload above is the typed entry point that
         * supplies it.
         */
        external fun produceWithDataBuffer(data: DataBuffer, format : Int): Image
        /**
         * Creates an image object from a specified id.
         * @param id - A global identification value that identifies a resource from resources table.
         * @return A new image object initiated with the values of the corresponding resource.
         */
        external fun produceWithId(id: Int): Image
        /**
         * Creates an image from an image file.
         * @param path - The path to the image file.
         * @return The new image.
         */
        external fun produceWithPath(path: String): Image
    }
}
