package com.lorvonex.sdk.d3scene

import android.util.Log

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

/**
 * This object stores spatial information (coordinates, segment, distance) related to the searched
 * location, or coordinates, in connection with the markers that match the search terms. It contains
 * the markers themselves.
 */

class MarkerMatch : GemNativeObj {

    /**
     * Allocates a new empty native match object.
     */
    constructor() : super()

    /**
     * Wraps an existing native address instead of allocating.
     */
    private constructor(address: Long) : super(address)

    val marker: Marker
        /** @return the Marker found. */
        get() = marker()

    val markerIndex: Int
        /** @return the Marker index found. */
        get() = markerIndex()

    val markerCollection: MarkerCollection
        /** @return the Marker collection that found marker belongs to. */
        get() = markerCollection()

    val segment: Int
        /** @return the segment index of the match. */
        get() = segment()

    val type: EMarkerMatchType
        /**
         * @return normal match (if the search rules find requested term in the marker name) or 'close' match (distance around the marker position)
         */
        get() {
            // The raw native value is read once per access and then mapped to EMarkerMatchType.
            val value = nType()
            // The enum value is matched against the numeric text of each constant
            val result: EMarkerMatchType? = try {
                // first() throws when no constant matches, and toInt() throws when a constant's
                // text is not numeric. Both cases land in the catch block. When two constants have
                // the same number, the earlier one in values() wins.
                EMarkerMatchType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e(
                    "GEMSDK",
                    "EnumHelp.fromInt ERROR. Type: ${EMarkerMatchType::class}, value: $value  !!"
                )
                null
            }
            // The lookup failure has already been logged. !! then throws NullPointerException, so
            // this getter never returns null.
            return result!!
        }

    val distance: Int
        /** @return the distance in the coordinates of the marker */
        get() = distance()


    val coordinates: Coordinates
        /**
         * @return the actual Coordinates in the map
         * Note: if the search term belongs to a street, then the marker coordinates will probably represent the street
         * coordinates, not to be confused with the searched terms coordinates.
         */
        get() = coordinates()


    protected external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)


    private external fun marker(): Marker

    private external fun markerIndex(): Int

    private external fun markerCollection(): MarkerCollection

    private external fun segment(): Int

    private external fun nType(): Int

    private external fun distance(): Int

    private external fun coordinates(): Coordinates

}
