package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Gives additional information about battery level and
 * charging stops along a route segment.
 *
 * A new instance of an <seealso cref="EVRouteSegment"/> object can't be created in the user code.
 */
class EVRouteSegment : GemNativeObj {
    /**
     * Private constructors only. Segments, and the EVChargingStop objects they return, come from
     * native code.
     */
    private constructor(address: Long) : super(address)
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)


    /**
     * Returns a current level of battery charge upon the beginning of a segment.
     */
    val beginSoC: Float
        get() = beginSoC()

    /**
     * Returns a current level of battery charge upon the end of a segment.
     */
    val endSoC: Float
        get() = endSoC()

    /**
     * Obtains a charge stop information, if segment departs from a charging stop.
     */
    val departureChargingStop: EVChargingStop?
        get() = departureChargingStop()

    /**
     * Obtains a charge stop information if segment ends near or at a charging stop.
     */
    val destinationChargingStop: EVChargingStop?
        get() = destinationChargingStop()


    /**
     * Returns a current level of battery charge upon the beginning of a segment.
     */
    private external fun beginSoC(): Float

    /**
     * Obtains a charge stop information, if segment departs from a charging stop.
     */
    private external fun departureChargingStop(): EVChargingStop?

    /**
     * Obtains a charge stop information if segment ends near or at a charging stop.
     */
    private external fun destinationChargingStop(): EVChargingStop?

    /**
     * Returns a current level of battery charge upon the end of a segment.
     */
    private external fun endSoC(): Float

    /**
     * Tests whether segment begins at a charging stop.
     */
    external fun isDepartureChargingStop(): Boolean

    /**
     * Tests whether segment ends at a charging stop.
     */
    external fun isDestinationChargingStop(): Boolean

    /**
     * departureChargingStop and destinationChargingStop are nullable. The public
     * isDepartureChargingStop and isDestinationChargingStop can be tested first. External names
     * bind by name, so renaming any of them breaks the native link.
     */
    override external fun releaseNative(address: Long)
}
