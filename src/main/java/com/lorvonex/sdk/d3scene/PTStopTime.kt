package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.places.Coordinates
import java.util.Date

/**
 * isWheelchairFriendly reads the low two bits of stopDetails, and only 1 counts: 0x05 gives true,
 * 0x03 false.
 */
class PTStopTime(
    val stopName: String,
    val coordinates: Coordinates,
    val hasRealtime: Boolean,
    val delay: Int,
    val departureTime: Date?,
    private val stopDetails: Int,
    val isBefore: Boolean
) {
    /**
     * @brief Check if the stop is wheelchair accessible.
     *
     * @return True if the stop is wheelchair accessible, false otherwise.
     */
    val isWheelchairFriendly: Boolean
        get() = (stopDetails and 0x03) == 0x01
}
