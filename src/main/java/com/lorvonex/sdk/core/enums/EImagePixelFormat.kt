package com.lorvonex.sdk.core.enums

import android.graphics.Bitmap
import android.graphics.ImageFormat

/**
 * imageFormat is 0 and bitmapFormat is null where Android has no matching format. NV12 copies
 * YUV_420_888, so value alone does not identify one entry.
 */
enum class EImagePixelFormat(val value: Int, val imageFormat: Int, val bitmapFormat: Bitmap.Config?) {
    /** Unknown  */
    Unknown(0, 0, null),

    /** RGB color space specifier.  */
    RGB_888(1, 0, null),

    /** BGR color space specifier.  */
    BGR_888(2, 0, null),

    /** ABGR color space specifier.  */
    ABGR_8888(3, 0, null),

    /** ALPHA (8 bits) color space specifier.  */
    ALPHA_8(4, 0, Bitmap.Config.ALPHA_8),

    /** Represented by 5 bits for red, 6 bits for green, and 5 bits for blue  */
    RGB_565(5, ImageFormat.RGB_565, Bitmap.Config.RGB_565),

    /** ARGB color space specifier.  */
    ARGB_8888(6, 0, Bitmap.Config.ARGB_8888),

    /**
     * YUV 4:2:0
     */
    YUV_420_888(7, ImageFormat.YUV_420_888, null),

    /**
     * YV12
     */
    YV12(8, ImageFormat.YV12, null),

    /**
     * NV21
     */
    NV21(9, ImageFormat.NV21, null),

    /**
     * NV12, same value and formats as YUV_420_888
     */
    NV12(YUV_420_888.value, YUV_420_888.imageFormat, YUV_420_888.bitmapFormat);

    /**
     * Prints the numeric value, so NV12 and YUV_420_888 print alike.
     */
    override fun toString(): String {
        return "$value"
    }
}
