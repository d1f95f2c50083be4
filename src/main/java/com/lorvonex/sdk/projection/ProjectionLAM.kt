/*
 * Holds a LAM position as an x, y pair in a native object. The two-value constructor first
 * allocates through this() and then writes both values with set.
 */
package com.lorvonex.sdk.projection

class ProjectionLAM : Projection {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override fun getType(): EProjectionType = EProjectionType.EPR_Lam

    external fun getX(): Double

    external fun getY(): Double

    constructor(x: Double, y: Double) : this() { set(x, y) }

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    external fun set(x: Double, y: Double)
}
