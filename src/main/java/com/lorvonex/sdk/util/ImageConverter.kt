package com.lorvonex.sdk.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import com.lorvonex.sdk.core.enums.EImagePixelFormat
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Converts between Android images/bitmaps and the raw pixel buffers the engine exchanges.
 */
object ImageConverter {

    /** Rotates a YUV_420_888 [image] by 90 degrees into a new I420 buffer (done by the engine). */
    @JvmStatic
    external fun nativeRotateYUV420Degree90(image: Image): ByteBuffer?

    /** Rotates a YUV_420_888 [image] by 180 degrees into a new I420 buffer (done by the engine). */
    @JvmStatic
    external fun nativeRotateYUV420Degree180(image: Image): ByteBuffer?

    /** Copies the planes of a YUV_420_888 [image] one after the other (I420) into a direct buffer. */
    fun toByteBuffer(image: Image): ByteBuffer? {
        val width = image.width
        val height = image.height
        val out = ByteBuffer.allocateDirect(width * height * 3 / 2)
        image.planes.forEachIndexed { index, plane ->
            val w = if (index == 0) width else width / 2
            val h = if (index == 0) height else height / 2
            val src = plane.buffer
            for (row in 0 until h) {
                for (col in 0 until w) {
                    val pos = row * plane.rowStride + col * plane.pixelStride
                    if (pos >= src.limit()) return null
                    out.put(src.get(pos))
                }
            }
        }
        out.rewind()
        return out
    }

    /** The pixels of [bitmap] as blue, green, red bytes per pixel. */
    fun toByteBufferBgr888(bitmap: Bitmap): ByteBuffer? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val out = ByteBuffer.allocateDirect(pixels.size * 3)
        for (p in pixels) {
            out.put((p and 0xff).toByte())
            out.put((p shr 8 and 0xff).toByte())
            out.put((p shr 16 and 0xff).toByte())
        }
        out.rewind()
        return out
    }

    /** The alpha channel of [bitmap], one byte per pixel. */
    fun toByteBufferAlpha8(bitmap: Bitmap): ByteBuffer? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val out = ByteBuffer.allocateDirect(pixels.size)
        for (p in pixels) out.put((p ushr 24).toByte())
        out.rewind()
        return out
    }

    /** A bitmap of [config] whose pixels are copied from [buffer] as they are. */
    fun asBitmap(config: Bitmap.Config, buffer: ByteArray, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, config)
        val wrapped = ByteBuffer.wrap(buffer)
        if (wrapped.capacity() < bitmap.byteCount) return null
        bitmap.copyPixelsFromBuffer(wrapped)
        return bitmap
    }

    /** A bitmap decoded from pixels of [format]. */
    fun asBitmap(format: EImagePixelFormat, buffer: ByteArray?, width: Int, height: Int): Bitmap? {
        buffer ?: return null
        return asBitmap(format, ByteBuffer.wrap(buffer), width, height)
    }

    /** A bitmap decoded from pixels of [format]; null for a format it cannot read. */
    fun asBitmap(format: EImagePixelFormat, buffer: ByteBuffer, width: Int, height: Int): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val src = buffer.duplicate().apply { rewind() }
        val count = width * height
        when (format) {
            EImagePixelFormat.RGB_888, EImagePixelFormat.BGR_888, EImagePixelFormat.ABGR_8888 -> {
                val bpp = if (format == EImagePixelFormat.ABGR_8888) 4 else 3
                if (src.remaining() < count * bpp) return null
                val pixels = IntArray(count)
                for (i in 0 until count) {
                    val b0 = src.get().toInt() and 0xff
                    val b1 = src.get().toInt() and 0xff
                    val b2 = src.get().toInt() and 0xff
                    val a = if (bpp == 4) src.get().toInt() and 0xff else 0xff
                    pixels[i] = when (format) {
                        // RGB_888 and ABGR_8888 (read from the low byte): red first; BGR_888: blue first.
                        EImagePixelFormat.RGB_888, EImagePixelFormat.ABGR_8888 -> (a shl 24) or (b0 shl 16) or (b1 shl 8) or b2
                        else -> (a shl 24) or (b2 shl 16) or (b1 shl 8) or b0
                    }
                }
                return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
            }

            EImagePixelFormat.NV21, EImagePixelFormat.YV12, EImagePixelFormat.YUV_420_888 -> {
                val bytes = ByteArray(src.remaining()).also { src.get(it) }
                if (bytes.size < count * 3 / 2) return null
                val nv21 = if (format == EImagePixelFormat.NV21) bytes else toNv21(format, bytes, width, height)
                val jpeg = ByteArrayOutputStream()
                if (!YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg))
                    return null
                val data = jpeg.toByteArray()
                return BitmapFactory.decodeByteArray(data, 0, data.size)
            }

            else -> {
                val config = format.bitmapFormat ?: return null
                val bitmap = Bitmap.createBitmap(width, height, config)
                if (src.remaining() < bitmap.byteCount) return null
                bitmap.copyPixelsFromBuffer(src)
                return bitmap
            }
        }
    }

    /** Planar YUV (I420 for YUV_420_888, YV12 with V first) to NV21 (Y, then V/U interleaved). */
    private fun toNv21(format: EImagePixelFormat, bytes: ByteArray, width: Int, height: Int): ByteArray {
        val ySize = width * height
        val cSize = ySize / 4
        val out = ByteArray(ySize + 2 * cSize)
        System.arraycopy(bytes, 0, out, 0, ySize)
        val uStart = if (format == EImagePixelFormat.YV12) ySize + cSize else ySize
        val vStart = if (format == EImagePixelFormat.YV12) ySize else ySize + cSize
        for (i in 0 until cSize) {
            out[ySize + 2 * i] = bytes[vStart + i]
            out[ySize + 2 * i + 1] = bytes[uStart + i]
        }
        return out
    }
}
