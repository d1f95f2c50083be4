package com.lorvonex.sdk.d3scene

/**
 * A marker collection can be sketched, polygons and polylines can be edited using a set of
 * control points.
 */

class MarkerSketches : MarkerCollection {

    /**
     * All constructors are private, so no Kotlin code outside this class can create an instance.
     */
    private constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    private constructor(type: EMarkerType, markerCollectionId: String) : super(type, markerCollectionId)

    protected external override fun releaseNative(address: Long)


    /**
     * index defaults to -1 when omitted, and the Int result comes straight from native code.
     */
    external fun add(
        marker: Marker,
        settings: MarkerRenderSettings,
        index: Int = -1,
    ): Int


    /**
     * The result is nullable, so callers must handle null for an index.
     */
    external fun getRenderSettings(index: Int): MarkerRenderSettings?


    external fun setRenderSettings(index: Int, settings: MarkerRenderSettings?): Int
}
