package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents a section on the route where an important slope was identified.
 */
class SteepSection : GemNativeObj {
    constructor() : super()

    private constructor(address: Long) : super(address)

    /** The distance [meters] from the starting point of the steep section's parent [Route].*/
    var startDistanceM: Int
        get() = startDistanceM()
        set(value) {
            // Writes straight to the native object. No range check is done on this side.
            nSetStartDistanceM(value)
        }

    /** A value representing the category (level) of the associated steep section.*/
    var category: Int
        get() = category()
        set(value) {
            // The category is passed through unchecked. Its valid levels are whatever the native
            // side accepts.
            nSetCategory(value)
        }

    /**Releases the unmanaged resources used by the object*/
    external override fun releaseNative(address: Long)

    /**@suppress*/
    external override fun nativeAlloc(): Long

    private external fun startDistanceM(): Int
    private external fun nSetStartDistanceM(value: Int)
    private external fun category(): Int
    private external fun nSetCategory(value: Int)
}
