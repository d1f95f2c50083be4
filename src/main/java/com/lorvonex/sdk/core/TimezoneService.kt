package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates

/**
 * Results are written into the passed TimezoneResult, not returned. Check the Int error code, then
 * timezoneResult.status, before using offsets or the id. By default, no listener is used and
 * accurateResult is false.
 */
object TimezoneService {

    /**
     * Gets the timezone details corresponding to the given coordinates.
     * @param timezoneResult An object that receives the computed data.
     * @param coordinates The coordinates of the location for which the timezone is requested.
     * @param time The timestamp for which the timezone shall be computed.
     * @param listener The progress listener indicating the operation's progress. Can be null.
     * @param accurateResult Specifies whether an accurate result is requested.
     * @return An error code.
     */
    external fun getTimezoneInfoWithCoordinates(
        timezoneResult: TimezoneResult,
        coordinates: Coordinates,
        time: Time,
        listener: ProgressListener? = null,
        accurateResult: Boolean = false
    ): Int

    /**
     * Gets the timezone details corresponding to the specified timezone identifier.
     * @param timezoneResult An object that receives the computed data.
     * @param timezoneId The Olson timezone identifier.
     * @param time The timestamp for which the timezone shall be computed.
     * @param listener The progress listener indicating the operation's progress. Can be null.
     * @param accurateResult Specifies whether an accurate result is requested.
     * @return An error code.
     */
    external fun getTimezoneInfoWithTimezoneId(
        timezoneResult: TimezoneResult,
        timezoneId: String,
        time: Time,
        listener: ProgressListener? = null,
        accurateResult: Boolean = false
    ): Int
}
