package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates

/**
 * The [CircleGeographicArea] class is derived from the base [GeographicArea] class and models a geographic area defined by a circle.
 * This class models a circular (convex) geographic area.
 * Any [Boolean] methods refers to circular areas and not to rectangular areas.
 */
class CircleGeographicArea : GeographicArea {
    /**
     * Default construction; set(), radius and setCenterPoint fill in the circle afterwards.
     */
    constructor() : super()

    /**
     * This wraps an existing native address. It is private, so only code inside this class can
     * create such an instance.
     */
    private constructor(address: Long) : super(address)

    /**
     * Same as above, with isRef passed on to GeographicArea. Its meaning is defined there.
     */
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Creates a circular area with the given center coordinates and radius.
     *
     * @param center The center coordinates.
     * @param radius The radius.
     */
    constructor(center: Coordinates, radius: Int) : super() {
        set(center, radius)
    }

    /**
     * Native method to get the circle radius (in meters).
     */
    private external fun radius(): Int


    /**
     * Native method to set the radius (in meters).
     */
    private external fun nSetRadius(value: Int)


    /**
     * Proxy method to get the circle radius.
     */
    var radius: Int
        get() = radius()
        set(value) {
            // The value goes straight to native code in meters. Kotlin does no range check, so
            // zero or negative radii are passed through unchanged.
            nSetRadius(value)
        }


    /**
     * Method to set the center coordinates and radius of the circular area.
     *
     * @param center The center coordinates.
     * @param radius The radius.
     */
    external fun set(center: Coordinates, radius: Int)


    /**
     * Native method to get the center coordinates of the circular area.
     */
    protected external override fun centerPoint(): Coordinates


    /**
     * Native method to set the center point of the circular area.
     */
    external fun setCenterPoint(value: Coordinates)


    /**
     * Returns the geographic area type for compatibility checking.
     */
    protected external override fun nType(): Int


    /**
     * Method to check if the circle is empty.
     */
    external override fun isEmpty(): Boolean


    /**
     * Resets the circular area.
     */
    external override fun reset()


    /**
     * Method to check if two geographic areas have the same model and values.
     */
    external override fun equalsTo(value: GeographicArea): Boolean


    /**
     * Intersect test to check if the circular area contains the given Coordinates.
     */
    external override fun containsCoordinates(value: Coordinates): Boolean


    /**
     * Method that transforms the given Geographic area into the model of this class.
     * The priority is CircleArea -> RectangleArea
     *
     * @param area The geographic area to convert to [CircleGeographicArea] model.
     * */
    external override fun convert(area: GeographicArea): Int


    /**
     * Method to check if the circle is the default instance.
     */
    external override fun isDefault(): Boolean

    /**
     * The bounding box of the circle.
     */
    protected external override fun boundingBox(): RectangleGeographicArea

    /**
     * Native called method.
     */
    protected external override fun nativeAlloc(): Long

    /**
     * Native called method.
     */
    override external fun releaseNative(address: Long)
}
