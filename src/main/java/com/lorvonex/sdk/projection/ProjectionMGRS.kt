/*
 * Holds an MGRS position in a native object with integer easting and northing plus two string
 * parts. The four-value constructor allocates through this() first, then set stores everything in
 * one call.
 */
package com.lorvonex.sdk.projection

class ProjectionMGRS : Projection {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override fun getType(): EProjectionType = EProjectionType.EPR_Mgrs

    external fun getEasting(): Int

    external fun getNorthing(): Int

    external fun getSq100kIdentifier(): String

    external fun getZone(): String

    /**
     * Both string arguments are passed to the native set unchanged.
     */
    constructor(easting: Int, northing: Int, zone: String, letters: String) : this() {
        set(easting, northing, zone, letters)
    }

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    external fun set(easting: Int, northing: Int, zone: String, letters: String)
}
