package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents a landmark from the current LandmarkStore together with its position in the collection of landmarks fetched.
 */
class LandmarkPosition : GemNativeObj {

    external override fun nativeAlloc() : Long
    external override fun releaseNative(nativeInstance : Long)
    private external fun landmark() : Landmark?
    private external fun distance() : Int

    constructor() : super()

    private constructor(address: Long) : super(address)

    /**
     * Nullable; check the result before use.
     */
    fun getLandmark(): Landmark? {
        return landmark()
    }

    /**
     * Returned as a plain Int straight from the native side.
     */
    fun getDistance(): Int {
        return distance()
    }

    external fun assign(landmark: LandmarkPosition)

}
