package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Holds geographical coordinates information.
 */
class Coordinates : com.lorvonex.sdk.util.GemNativeObj {

    constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isReference: Boolean) : super(address, isReference)

    /**
     * Creates a Coordinate with the given info
     * @param latitude of the point
     * @param longitude of the point
     * @param altitude of the point, default: 0.0
     * @param parentSceneObject the parent scene object value of the coordinates, default: Earth
     */
    constructor(latitude: Double, longitude: Double, altitude: Double = 0.0,
                parentSceneObject: Int = EMainSceneObjects.Earth.value) : this() {
        // this() runs first, so the native object exists before assignValues writes the four
        // values into it.
        assignValues(latitude, longitude, altitude, parentSceneObject)
    }

    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(address: Long)

    // Private methods

    private external fun latitude(): Double
    private external fun nSetLatitude(value: Double)
    private external fun longitude(): Double
    private external fun nSetLongitude(value: Double)
    private external fun altitude(): Double
    private external fun nSetAltitude(value: Double)
    /**
     * This is a raw Int, not an EMainSceneObjects entry.
     */
    private external fun sceneObject(): Int

    /**
     * Assign values to the coordinates object
     *
     * @param latitude of the point
     * @param longitude of the point
     * @param altitude of the point, default: 0.0
     * @param parentSceneObject the parent scene object value of the coordinates, default: Earth
     */
    external fun assignValues(latitude: Double, longitude: Double, altitude: Double = 0.0,
                              parentSceneObject: Int = EMainSceneObjects.Earth.value)

    /**
     * Gets whether the coordinates are valid.
     *
     * @return true if the coordinates are valid
     */
    external fun valid(): Boolean

    /**
     * Gets the azimuth with another Coordinates
     *
     * @param point the coordinate to calculate the azimuth from
     * @return the azimuth
     */
    external fun getAzimuth(point: Coordinates): Double

    /**
     * Gets the distance with another Coordinates
     *
     * @param point the coordinate to calculate the distance to
     * @return the distance
     */
    external fun getDistance(point: Coordinates): Double

    /**
     * Gets the latitude
     * @return the latitude of the coordinates
     */
    fun getLatitude(): Double{
        // Each getter reads from native on every call; nothing is cached on the Kotlin side.
        return latitude()
    }

    /**
     * Sets the latitude
     */
    fun setLatitude(value: Double) {
        // Each setter changes one component. The scene object has no setter, so only assignValues
        // or the constructor can change it.
        nSetLatitude(value)
    }

    /**
     * Gets the longitude
     * @return the longitude of the coordinates
     */
    fun getLongitude(): Double{
        return longitude()
    }

    /**
     * Sets the longitude
     */
    fun setLongitude(value: Double) {
        nSetLongitude(value)
    }

    /**
     * Gets the altitude
     * @return the altitude of the coordinates
     */
    fun getAltitude(): Double{
        return altitude()
    }

    /**
     * Sets the altitude
     */
    fun setAltitude(value: Double) {
        nSetAltitude(value)
    }

    /**
     * Gets the scene object that contains these coordinates
     * @return the EMainSceneObjects value
     */
    fun getSceneObject(): Int{
        // Compare the result with EMainSceneObjects values, for example
        // EMainSceneObjects.Earth.value, which is the default set by the constructor.
        return sceneObject()
    }
}
