/*
 * Holds a UTM position in a native object as x, y, zone and hemisphere. The typed constructor
 * allocates through this() and then writes all four values with one set call.
 */
package com.lorvonex.sdk.projection

class ProjectionUTM : Projection {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override fun getType(): EProjectionType = EProjectionType.EPR_Utm

    external fun getHemisphere(): Int

    external fun getX(): Double

    external fun getY(): Double

    external fun getZone(): Int

    /**
     * The enum is reduced to its value because the native set takes the hemisphere as a plain Int.
     * getHemisphere returns that Int as well, not the enum.
     */
    constructor(x: Double, y: Double, zone: Int, hemisphere: EHemisphere)
            : this() { set(x, y, zone, hemisphere.value) }

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    external fun set(x: Double, y: Double, zone: Int, hemisphere: Int)
}
