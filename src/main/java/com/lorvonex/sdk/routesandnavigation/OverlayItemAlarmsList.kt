package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

/**
 * No public constructor; instances come from native code, and isRef is passed to GemNativeObj
 * unchanged.
 */
class OverlayItemAlarmsList private constructor(
    address: Long, isRef: Boolean
) : GemNativeObj(address, isRef) {

    /** The reference [Coordinates] from overlayItemAlarms */
    val referenceCoordinates: Coordinates
        get() = referenceCoordinates()

    /**
     * Returns the number of alarms.
     */
    val size: Int
        get() = size()

    //region Native methods
    /** Returns the [OverlayItem] at the given index. */
    external fun getItem(index: Int): OverlayItem?

    external fun getDistance(index: Int): Float

    /**
     * getItem, getDistance and getDeviation each take an index into this list, and size gives the
     * count.
     */
    external fun getDeviation(index: Int): Int

    private external fun referenceCoordinates(): Coordinates

    private external fun size(): Int

    external override fun releaseNative(address: Long)
    //endregion
}
