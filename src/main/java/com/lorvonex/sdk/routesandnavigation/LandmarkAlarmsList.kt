package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemNativeObj

/**
 * A list of coordinates used as an array of real-time alarms (landmarks),
 * in the increasing order of their distance deviation computed from the current position.
 */
class LandmarkAlarmsList private constructor(address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {

    /**
     * The only constructor is private, so lists come from native code. Read items by index from 0
     * up to size. For an index outside that range, getDeviation and getDistance return 0, which
     * cannot be told apart from a real zero.
     */
    override external fun releaseNative(address: Long)


/**
 * Gets the reference coordinates used for computing the deviation.
 */
    private external fun referenceCoordinates(): Coordinates?

/**
 * Gets the number of items in this list.
 */
    private external fun size(): Int

/**
 * Gets the landmark/coordinates at the given index.
 */
    external fun getItem(index: Int): Landmark?

/**
 * Gets the horizontal deviation forward of the landmark/coordinates at the given index.
 * If the given index doesn't exist, 0 is returned.
 */
    external fun getDeviation(index: Int): Int

/**
 * Gets the horizontal distance remaining to the end of reference route (if road-based)
 * or reference coordinates (for tracks). If the given index does not exist,
 * 0 is returned.
 */
    external fun getDistance(index: Int): Float

/**
 * The reference coordinates used for computing the deviation.
 */
    val referenceCoordinates: Coordinates?
        get() = referenceCoordinates()

/**
 * The number of items in this list.
 */
    val size: Int
        get() = size()
}
