package com.lorvonex.sdk.d3scene

/**
 * This enum represents types of Color Format
 */
enum class EColorFormat(val value: Int) {

    /**
     * 1 8-bit alpha channel: colors always correspond to black.
     */
    A8(4224),

    /**
     * 1 16-bit elements.
     */
    R16(4352),

    /**
     * 1 32-bit element.
     */
    R32(4608),

    /**
     * 2 16-bit elements: red, green.
     */
    RG16_8_8(8448),

    /**
     * 2 32-bit elements: red, green.
     */
    RG32_16_16(8704),

    /**
     * 2 64-bit elements: red, green.
     */
    RG64_32_32(9216),

    /**
     * 1 8-bit unsigned integer: Grey (also used to compress textures)
     */
    L8(12416),

    /**
     * 3 16-bit components: 5------6------5
     */
    RGB16_5_6_5(12544),

    /**
     * 3 24-bit components: 8------8------8
     */
    RGB24_8_8_8(12672),

    /**
     * RGBA, 4 16-bit components, every bit contains 4 accuracy bits
     */
    RGBA16_4_4_4_4(16640),

    /**
     * RGBA, 4 16-bit components: 5------5------5------1
     */
    RGBA16_5_5_5_1(16641),

    /**
     * Lum alpha, 2 16-bit components: 8------8
     */
    LA16_8_8(16642),

    /**
     * RGBA, 4 32-bit components: 8------8------8------8
     */
    RGBA32_8_8_8_8(16896),
    /**
     * The semicolon ends the constant list so that member declarations can follow.
     */
    ;

    /**
     * toString returns the numeric value, not the name, for example RGBA32_8_8_8_8 gives "16896".
     * Code that maps integers back with toString().toInt() depends on this form. name still gives
     * the constant name.
     */
    override fun toString(): String {
        return this.value.toString()
    }
}
