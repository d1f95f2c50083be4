/*
 * Holds a WGS84 position as a Coordinates value kept in a native object. Both the property setter
 * and the Coordinates constructor write through the same private native set.
 */
package com.lorvonex.sdk.projection

import com.lorvonex.sdk.places.Coordinates

class ProjectionWGS84 : Projection {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override fun getType(): EProjectionType = EProjectionType.EPR_Wgs84

    /**
     * Every get fetches the value from native code again, and every assignment goes through the
     * private set overload.
     */
    var coordinates: Coordinates
        get() = nGetCoordinates()
        set(coordinates) { set(coordinates) }

    private external fun nGetCoordinates(): Coordinates

    private external fun set(coordinates: Coordinates)

    constructor(coordinates: Coordinates) : this() { set(coordinates) }

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
