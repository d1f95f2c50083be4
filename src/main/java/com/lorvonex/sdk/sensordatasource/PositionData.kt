package com.lorvonex.sdk.sensordatasource

import android.util.Log
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.sensordatasource.enums.EDataType

/**
 * Sense data containing position information.
 *
 * @constructor Constructs a PositionData from a [SenseData] object.
 *
 *  @param data the [SenseData] used for obtaining a [PositionData] object instance.
 */
open class PositionData : SenseData {

    protected constructor(address: Long) : super(address)

    /**
     * Only Position or ImprovedPosition data is accepted. Any other type, or null, gives an object
     * built from 0L instead of a shared native object.
     */
    constructor(data: SenseData?) : super(data, EDataType.Position, EDataType.ImprovedPosition)

    /**
     * Lets subclasses choose their own accepted types. SenseData does the check by comparing
     * data.type against them.
     */
    protected constructor(data: SenseData?, vararg types: EDataType) : super(data, *types)

    /**
     * Provider enumeration (GPS, Network or Other)
     */
    enum class EProvider(val value: Int) {
        Gps(0),
        Network(1),
        Other(2);

        // Returns the numeric code rather than the name. The provider getter parses this string
        // back to Int to find the entry, so changing it breaks the lookup.
        override fun toString() = value.toString()
    }

    /**
     * Fix quality enumeration (Invalid, Inertial, Low or High)
     */
    enum class EFixQuality(val value: Int) {
        Invalid(0),
        Inertial(1),
        Low(2),
        High(3);

        /**
         * Returns the code as text, which the fixQuality getter parses back to Int. Keep it in
         * step with value.
         */
        override fun toString() = value.toString()
    }

    /**
     * The timestamp of the acquisition or computation of the position data.
     *
     * The timestamp in epoch Unix format, in milliseconds.
     */
    val satelliteTime: Long
        get() = satelliteTime()

    /**
     * Gets the position provider type.
     */
    val provider: EProvider
        get() {
            val value = nGetProvider()
            return try {
                // Searches the entries for native code 0, 1 or 2, comparing through toString().
                EProvider.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                // A code with no matching entry (for example 7) is logged and then raises
                // NullPointerException, so this getter never returns null.
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EProvider::class}, value: $value  !!")
                null!!
            }
        }

    /**
     * Gets the latitude of the position fix.
     *
     * @return a double representing entity's latitude in degrees.
     */
    val latitude: Double
        get() = latitude()

    /**
     * Gets the longitude of the position fix.
     *
     * @return a double representing entity's longitude in degrees.
     */
    val longitude: Double
        get() = longitude()

    /**
     * Gets the coordinates of the position fix.
     *
     * @return the coordinates of the position fix.
     */
    val coordinates: Coordinates
        get() = Coordinates(latitude, longitude)

    /**
     *  Check if Position fix has valid coordinates.
     *
     * @return **true** if position fix has valid coordinates, **false** otherwise.
     */
    open external fun hasCoordinates(): Boolean

    /**
     * Gets the altitude of the given position fix, if available.
     *
     *  @return the altitude of the position, in meters, [hasAltitude] returns false when no reliable
     * altitude is available.
     */
    val altitude: Double
        get() = altitude()

    /**
     * Get position fix speed.
     *
     * @return position value speed in meters/second, [hasSpeed] returns false when no reliable
     * speed is available.
     */
    val speed: Double
        get() = speed()

    /**
     * Get position fix speed accuracy estimate.
     *
     * @return the speed accuracy estimate in meters/second, [hasSpeedAccuracy] returns false when no reliable
     * speed accuracy estimate is available.
     */
    val speedAccuracy: Double
        get() = speedAccuracy()

    /**
     * Get the direction of the position fix.
     *
     * @return the direction of the position, in degrees, [hasCourse] returns false when no reliable
     * course is available.
     */
    val course: Double
        get() = course()

    /**
     * Get position fix course accuracy estimate.
     *
     * @return the course accuracy estimate in degrees, [hasCourseAccuracy] returns false when no reliable
     * course accuracy estimate is available.
     */
    val courseAccuracy: Double
        get() = courseAccuracy()

    /**
     * Get position fix horizontal accuracy estimate.
     *
     * @return the horizontal accuracy in meters, [hasHorizontalAccuracy] returns false when no reliable
     * horizontal accuracy estimate is available.
     */
    val horizontalAccuracy: Double
        get() = horizontalAccuracy()

    /**
     * Get position fix vertical accuracy estimate.
     *
     * @return the vertical accuracy estimate in meters, [hasVerticalAccuracy] returns false when no reliable
     * vertical accuracy estimate is available.
     */
    val verticalAccuracy: Double
        get() = verticalAccuracy()

    /**
     * Check if the position fix contains a valid altitude estimation.
     *
     * @return **true** if altitude is available, **false** otherwise.
     */
    open external fun hasAltitude(): Boolean

    /**
     * Check if the position fix contains valid speed information.
     *
     * @return **true** if position fix has valid speed information, **false** otherwise.
     */
    open external fun hasSpeed(): Boolean

    /**
     * Check if the position fix contains valid speed accuracy information.
     *
     * @return **true** if position fix has valid speed accuracy information, **false** otherwise.
     */
    open external fun hasSpeedAccuracy(): Boolean

    /**
     * Check if the position fix contains a valid course estimation.
     *
     * @return **true** if the position fix contains a valid course estimation, **false** otherwise.
     */
    open external fun hasCourse(): Boolean

    /**
     * Check if the position fix contains a valid course accuracy estimation.
     *
     * @return **true** if the position fix contains a valid course accuracy estimation, **false** otherwise.
     */
    open external fun hasCourseAccuracy(): Boolean

    /**
     * Check if the position fix contains a valid horizontal accuracy estimation.
     *
     * @return **true** if the position fix contains a valid horizontal accuracy estimation, **false** otherwise.
     */
    open external fun hasHorizontalAccuracy(): Boolean

    /**
     * Check if the position fix contains a valid vertical accuracy estimation.
     *
     * @return **true** if the position fix contains a valid vertical accuracy estimation, **false** otherwise.
     */
    open external fun hasVerticalAccuracy(): Boolean

    /**
     * Get fix quality reported by GPS.
     */
    val fixQuality: EFixQuality
        get() {
            val value = nGetFixQuality()
            return try {
                // Codes 0 to 3 map to Invalid, Inertial, Low and High. Any other code is logged
                // and raises NullPointerException.
                EFixQuality.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EFixQuality::class}, value: $value  !!")
                null!!
            }
        }

    open external fun isValid(): Boolean

    protected open external fun satelliteTime(): Long
    protected open external fun nGetProvider(): Int
    protected open external fun latitude(): Double
    protected open external fun longitude(): Double
    protected open external fun altitude(): Double
    protected open external fun speed(): Double
    protected open external fun speedAccuracy(): Double
    protected open external fun course(): Double
    protected open external fun courseAccuracy(): Double
    protected open external fun horizontalAccuracy(): Double
    protected open external fun verticalAccuracy(): Double

    protected open external fun nGetFixQuality(): Int

    /**
     * produce requires only the timestamp, latitude and longitude. Each optional measure left out
     * is sent to native code as -1.0.
     */
    companion object {
        /**
         * Produces a PositionData instance with mandatory data: acquisitionTimestamp, latitude, longitude.
         * Will automatically set the other parameters with the respective values when provided.
         */
        external fun produce(
            acquisitionTimestamp: Long,
            latitudeInDegrees: Double,
            longitudeInDegrees: Double,
            altitudeInMeters: Double = -1.0,
            courseInDegrees: Double = -1.0,
            speedInMpS: Double = -1.0,
            speedAccuracyInMpS: Double = -1.0,
            horizontalAccuracyInMeters: Double = -1.0,
            verticalAccuracyInMeters: Double = -1.0,
            courseAccuracyInDegrees: Double = -1.0
        ): PositionData

        /**
         * Constructs a mock position data.
         *
         * @param latitude the latitude.
         * @param longitude the longitude.
         * @param altitude the altitude.
         * @param speed the speed in meters per second.
         * @param course the course in degrees.
         * @param fix the fix quality.
         * @return a mock [PositionData] object instance.
         */
        fun produceMockPosition(
            latitude: Double? = null,
            longitude: Double? = null,
            altitude: Double? = null,
            speed: Double? = null,
            course: Double? = null,
            fix: EFixQuality? = null
        ): PositionData? {
            // fix is passed as its integer code (High becomes 3) and stays null when not given.
            // The other arguments are passed through as they are, null included.
            val senseData =
                produceMockPositionSenseData(latitude, longitude, altitude, speed, course, fix?.value)

            // A null result from native code yields null. Otherwise the wrapper keeps the data
            // only when its type is Position or ImprovedPosition, so other types give an object
            // built from 0L.
            return if (senseData != null) PositionData(senseData) else null
        }

        private external fun produceMockPositionSenseData(
            latitude: Double? = null,
            longitude: Double? = null,
            altitude: Double? = null,
            speed: Double? = null,
            course: Double? = null,
            fix: Int? = null
        ): SenseData?
    }
}
