/*
 * Wraps a native image buffer, exposing its pixel format, viewport, size, alignment and raw
 * memory. Each value comes from a protected open external that a public get method forwards to, so
 * subclasses can override any of them. The companion factories convert an Android Bitmap into a
 * ByteBuffer and hand it to native code with the pixel format and dimensions.
 */
package com.lorvonex.sdk.d3scene

import android.graphics.Bitmap
import android.util.Log
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.Size
import com.lorvonex.sdk.core.enums.EImagePixelFormat
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.ImageConverter
import java.nio.ByteBuffer

open class IBitmap protected constructor(address: Long) : GemNativeObj(address) {
    /**
     * An unknown native format code is logged and then ends in a NullPointerException from the !!
     * rather than a null result.
     */
    protected open fun encoding(): EImagePixelFormat {
        val value = nEncoding()
        // Looks up the enum entry whose string form equals the native value
        val result: EImagePixelFormat? = try {
            EImagePixelFormat.values().first { it.toString().toInt() == value }
        } catch (e: Exception) {
            Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EImagePixelFormat::class}, value: $value  !!")
            null
        }
        return result!!
    }

    /**
     * Goes through encoding(), so it returns the entry's value and throws for a native code that
     * has no matching entry.
     */
    @Deprecated("Internal use only. Will be private/internal asap.")
    protected fun encodingInt(): Int {return encoding().value}

    protected open external fun viewport(): Rect

    protected open external fun systemContext(): ByteBuffer?
        
    
    
    protected open external fun begin(): ByteBuffer?

    open external fun end(): Unit

    protected open external fun size(): Size?

    protected open external fun alignment(): Int

    fun getEncoding(): EImagePixelFormat {
        return encoding()
    }

    fun getViewport(): Rect {
        return viewport()
    }

    fun getSystemContext(): ByteBuffer? {
        return systemContext()
    }

    fun getBegin(): ByteBuffer? {
        return begin()
    }

    fun getSize(): Size? {
        return size()
    }

    fun getAlignment(): Int {
        return alignment()
    }

    /**
     * Width and height query the native size on every access and fall back to 0 when it is null.
     */
    val width: Int
        get() {
            return this.getSize()?.width ?: (0)
        }

    val height: Int
        get() {
            return this.getSize()?.height ?: (0)
        }

    protected override external fun releaseNative(address: Long)

    private external fun nEncoding(): Int

    companion object {

        /**
         * Returns null when the bitmap is null or the converter yields no buffer. Otherwise the
         * bitmap's own dimensions describe the buffer, e.g. a 64x32 bitmap produces a 64x32
         * BGR_888 image.
         */
        fun produceBgr888(bitmap: Bitmap?): IBitmap? {
            if (bitmap == null) {
                return null
            }
            val buffer = ImageConverter.toByteBufferBgr888(bitmap)
            return if (buffer != null) {
                produce(buffer, EImagePixelFormat.BGR_888, bitmap.width, bitmap.height)
            } else null
        }

        /**
         * Same flow as produceBgr888, but the buffer is converted to ALPHA_8 and tagged with that
         * format.
         */
        fun produceAlpha8(bitmap: Bitmap?): IBitmap? {
            if (bitmap == null) {
                return null
            }
            val buffer = ImageConverter.toByteBufferAlpha8(bitmap)
            return if (buffer != null) {
                produce(buffer, EImagePixelFormat.ALPHA_8, bitmap.width, bitmap.height)
            } else null
        }

        /**
         * Converts the format to its Int value for the native call and returns that call's result
         * unchanged, which may be null.
         */
        fun produce(buffer: ByteBuffer, format: EImagePixelFormat, width: Int, height: Int): IBitmap? {
            return nProduce(buffer, format.value, width, height)
        }

        private external fun nProduce(buffer: ByteBuffer?, format: Int, width: Int, height: Int): IBitmap?

    }
    
}
