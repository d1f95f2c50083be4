package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Read-only view of a toll stretch. Both distances are measured from the parent route's start, so
 * endDistanceM minus startDistanceM is its length in meters.
 */
class TollSection : GemNativeObj {
    constructor() : super()

    private constructor(address: Long) : super(address)

    /** @return The distance [meters] from the starting point of the toll section's parent [Route]. */
    val startDistanceM: Int
        get() = startDistanceM()

    /**@return The distance [meters] from the starting point of the toll section's parent [Route].*/
    val endDistanceM: Int
        get() = endDistanceM()

    /**@return The fee amount expressed in the currency indicated by [currency].*/
    val cost: Float
        get() = cost()

    /**@return The code of the currency where [cost] is expressed.*/
    val currency: String?
        get() = currency()

    external override fun releaseNative(address: Long)

    external override fun nativeAlloc(): Long

    /**
     * Each property read calls into native. Nothing is cached on the Kotlin side.
     */
    private external fun startDistanceM(): Int
    private external fun endDistanceM(): Int
    private external fun cost(): Float
    private external fun currency(): String?
}
