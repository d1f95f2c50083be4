package com.lorvonex.sdk.core

/**
 * A colour with 8-bit red, green, blue and alpha channels.
 * [value] packs it the way the native engine reads an RGBA byte sequence from a little-endian
 * 32-bit int: red in the lowest byte, alpha in the highest.
 */
data class Rgba(val red: Int, val green: Int, val blue: Int, val alpha: Int) {

    /** Builds the colour from a packed [value] (see the class comment). */
    constructor(value: Int) : this(value and 0xff, (value shr 8) and 0xff, (value shr 16) and 0xff, (value ushr 24) and 0xff)

    /** The packed colour. */
    val value: Int
        get() = (alpha and 0xff shl 24) or (blue and 0xff shl 16) or (green and 0xff shl 8) or (red and 0xff)

    companion object {
        @JvmStatic fun black() = Rgba(0, 0, 0, 255)
        @JvmStatic fun white() = Rgba(255, 255, 255, 255)
        @JvmStatic fun red() = Rgba(255, 0, 0, 255)
        /** Fully transparent: no colour drawn. */
        @JvmStatic fun noColor() = Rgba(0, 0, 0, 0)
    }
}
