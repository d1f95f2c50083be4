/*
 * Holds a BNG position in a native object that can be read as easting and northing or as a grid
 * reference string. Each extra constructor first allocates through this() and then writes its
 * values natively.
 */
package com.lorvonex.sdk.projection

class ProjectionBNG : Projection {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override fun getType(): EProjectionType = EProjectionType.EPR_Bng

    /**
     * Reads and writes go straight to the native object each time, so no copy of the reference is
     * kept in Kotlin.
     */
    var gridReference: String
        get() = nGetGridReference()
        set(gridReference) { nSetGridReference(gridReference) }

    private external fun nGetGridReference(): String

    private external fun nSetGridReference(gridReference: String)

    external fun getEasting(): Double

    external fun getNorthing(): Double

    /**
     * Delegating to this() makes the native object exist before set stores easting and northing.
     */
    constructor(easting: Double, northing: Double) : this()

    {
        set(easting, northing)
    }

    constructor(reference: String) : this() { this.gridReference = reference }

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)

    external fun set(easting: Double, northing: Double)
}
