/*
 * Wraps a native marker whose geometry is stored as numbered parts, each holding a list of
 * coordinates. Geometry can come from a point list, a center with one or two radii, or two points.
 * Each geometry constructor first runs the no-argument constructor and then hands off to the
 * matching set overload. The latitude/longitude overloads build a Coordinates and forward to the
 * native add or update.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

class Marker : GemNativeObj {
    constructor() : super()
    private constructor(address: Long) : super(address)
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    override external fun nativeAlloc(): Long
    external fun setCoordinates(coords: ArrayList<Coordinates>, part: Int = 0)
    external fun set(center: Coordinates, radius: Int)
    private external fun nSetRc1(center: Coordinates, horizRadius: Int, vertRadius: Int)
    private external fun nSetRc2(pt1: Coordinates, pt2: Coordinates)
    private external fun id(): Long
    private external fun name(): String
    private external fun nSetName(name: String)
    external fun add(coord: Coordinates, index: Int = -1, part: Int = 0)
    fun add(latitude: Double, longitude: Double, index: Int = -1, part: Int = 0) {
        add(Coordinates(latitude, longitude), index, part)
    }
    external fun update(coord: Coordinates, index: Int, part: Int = 0)
    fun update(latitude: Double, longitude: Double, index: Int, part: Int = 0) {
        var coord = Coordinates(latitude, longitude)
        update(coord, index, part)
    }
    external fun del(index: Int, part: Int = 0)
    /** Gets the coordinates of the given part of the marker. */
    external fun getCoordinates(part: Int = 0): ArrayList<Coordinates>
    private external fun partCount(): Int
    external fun delPart(part: Int)
    external override fun releaseNative(address: Long)
    private external fun area(): RectangleGeographicArea
    external fun getPartArea(part: Int): RectangleGeographicArea

    /**
     * Calls this() before setCoordinates. The center-radius and two-point constructors below
     * follow the same order with their set overloads.
     */
    constructor(coords: ArrayList<Coordinates>) : this() {
        setCoordinates(coords)
    }

    constructor(
        center: Coordinates,
        radius: Int
    ) : this() {
        set(center, radius)
    }

    constructor(
        center: Coordinates,
        horizRadius: Int,
        vertRadius: Int
    ) : this() {
        set(center, horizRadius, vertRadius)
    }

    constructor(pt1: Coordinates, pt2: Coordinates) : this() {
        set(pt1, pt2)
    }

    /**
     * This overload takes separate horizontal and vertical radii and goes to nSetRc1. The
     * two-point overload goes to nSetRc2. Only the parameter types tell the overloads apart.
     */
    fun set(
        center: Coordinates,
        horizRadius: Int,
        vertRadius: Int
    ) {
        nSetRc1(center, horizRadius, vertRadius)
    }

    fun set(pt1: Coordinates, pt2: Coordinates) {
        nSetRc2(pt1, pt2)
    }

    /** ID of the marker. */
    val id: Long
        get() = id()

    /** Number of sides/groups. */
    val partCount: Int
        get() = partCount()

    /** Rectangular geographic area. */
    val area: RectangleGeographicArea
        get() = area()

    /** Name of the marker.  */
    var name: String?
        get() = name()
        set(value) {
            // A null name is passed on as an empty string, because nSetName accepts only a
            // non-null String.
            nSetName(value ?: "")
        }
}
