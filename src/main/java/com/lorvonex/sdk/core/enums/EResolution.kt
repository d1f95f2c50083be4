package com.lorvonex.sdk.core.enums

/**
 * Resolution Enums
 *
 * @param value The user-specified value of resolution.
 * @param width The resolution width.
 * @param height The resolution height.
 *
 */
enum class EResolution(val value: Int, val width: Int, val height: Int) {
    /** Unknown  */
    Unknown(0, 0, 0),

    /** 480p  */
    SD_480p(1, 720, 480),

    /** 720p  */
    HD_720p(2, 1280, 720),

    /** 1080p  */
    FullHD_1080p(3, 1920, 1080),

    /** 1440p WQHD QuadHD  */
    WQHD_1440p(4, 2560, 1440),

    /** 2160p UHD 4K  */
    UHD_4K_2160p(5, 3840, 2160),

    /** 4320p UHD 8K  */
    UHD_8K_4320p(6, 7680, 4320);

    /**
     * Prints the numeric value, e.g. "3" for FullHD_1080p.
     */
    override fun toString(): String {
        return "$value"
    }

    companion object {
        /**
         * Get resolution value by width and height
         */
        fun fromSize(width: Int, height: Int): EResolution {
            // Width and height must match exactly: 1920x1080 gives FullHD_1080p and 0x0 gives
            // Unknown. Any size with no match, such as portrait 1080x1920, throws
            // NoSuchElementException.
            return entries.first { it.width == width && it.height == height }
        }
    }
}
