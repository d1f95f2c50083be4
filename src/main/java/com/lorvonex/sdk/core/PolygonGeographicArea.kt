package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates

/**
 * Area bounded by a list of coordinates. All GeographicArea queries, such as containment, centre
 * and bounding box, are answered natively.
 */
class PolygonGeographicArea : GeographicArea {


    /**
     * Class PolygonGeographicArea Constructor
     */
    constructor() : super()

    // Used by native code
    private constructor(address: Long) : super(address)


    /**
     * Class PolygonGeographicArea Constructor with parameters
     *
     * @param coordinatesList list of coordinates that delimits the polygon
     */
    constructor(coordinatesList: ArrayList<Coordinates>) : this()  {
        // Runs after this() has allocated the native object, so the coordinates are set on a live
        // instance.
        nSetCoordinates(coordinatesList)
    }

    /**
     * Set area coordinates list
     *
     * @param value list of coordinates that delimits the polygon
     */
    fun setCoordinates(value: ArrayList<Coordinates>?) = nSetCoordinates(value);

    /**
     * Get area coordinates list
     *
     * @return  coordinates list
     */
    fun getCoordinates(): ArrayList<Coordinates> = coordinates();

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)
    external override fun boundingBox(): RectangleGeographicArea
    external override fun centerPoint(): Coordinates
    external override fun containsCoordinates(value: Coordinates): Boolean
    external override fun convert(area: GeographicArea): Int
    external override fun equalsTo(value: GeographicArea): Boolean
    external override fun isDefault(): Boolean
    external override fun isEmpty(): Boolean
    external override fun nType(): Int
    external override fun reset()

    private external fun coordinates(): ArrayList<Coordinates>
    /**
     * Accepts null, which setCoordinates passes through unchanged.
     */
    private external fun nSetCoordinates(coordinatesList: ArrayList<Coordinates>?)
}
