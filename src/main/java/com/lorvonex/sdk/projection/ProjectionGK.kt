/*
 * Holds a GK position in a native object as easting, northing and zone. The three-value
 * constructor allocates through this() before set stores x, y and zone together.
 */
package com.lorvonex.sdk.projection

class ProjectionGK : Projection {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override fun getType(): EProjectionType = EProjectionType.EPR_Gk

    external fun getEasting(): Double

    external fun getNorthing(): Double

    external fun getZone(): Int

    constructor(x: Double, y: Double, zone: Int) : this() { set(x, y, zone) }

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    external fun set(x: Double, y: Double, zone: Int)
}
