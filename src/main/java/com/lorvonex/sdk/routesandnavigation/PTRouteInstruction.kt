/*
 * Wraps a native public-transport route instruction. Boolean checks such as turn, signpost, ferry
 * and toll are public external calls. Text, images, coordinates, times and time-distance values
 * are private externals surfaced through read-only properties. Every property read calls its
 * native method again, so the Kotlin object caches nothing. Both constructors are private, so
 * other Kotlin code cannot create instances.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

class PTRouteInstruction : GemNativeObj {
    private constructor(address: Long) : super(address)
    private constructor(address: Long, is_reference: Boolean) : super(address, is_reference)

    //#region native methods
    external fun isCommon(): Boolean
    external fun hasTurnInfo(): Boolean
    external fun hasSignpostInfo(): Boolean
    external fun hasFollowRoadInfo(): Boolean
    external fun hasWheelchairSupport(): Boolean
    external fun isFerry(): Boolean
    external fun isTollRoad(): Boolean
    /**
     * signpostDetails and signpostInstruction are read without consulting hasSignpostInfo; the
     * Kotlin side makes no check before the native call.
     */
    private external fun signpostDetails(): SignpostDetails
    private external fun signpostInstruction(): String
    private external fun realisticNextTurnImage(): AbstractGeometryImage
    private external fun timeDistanceToNextTurn(): TimeDistance
    private external fun remainingTravelTimeDistance(): TimeDistance
    private external fun remainingTravelTimeDistanceToNextWaypoint(): TimeDistance
    private external fun traveledTimeDistance(): TimeDistance
    private external fun countryCodeISO(): String
    private external fun turnImage(): Image
    /**
     * Like the signpost getters, turnDetails, turnImage and turnInstruction call native code
     * without checking hasTurnInfo first.
     */
    private external fun turnDetails(): TurnDetails
    private external fun turnInstruction(): String
    /**
     * followRoadInstruction likewise does not check hasFollowRoadInfo before the call.
     */
    private external fun followRoadInstruction(): String
    private external fun coordinates(): Coordinates
    private external fun name(): String
    private external fun platformCode(): String
    /**
     * arrivalTime and departureTime return Time objects straight from native code; this class adds
     * no conversion or time-zone handling.
     */
    private external fun arrivalTime(): Time
    private external fun departureTime(): Time
    external override fun releaseNative(address: Long)
    //#endregion

    val signpostDetails: SignpostDetails
        get() = signpostDetails()

    val signpostInstruction: String
        get() = signpostInstruction()

    val realisticNextTurnImage: AbstractGeometryImage
        get() = realisticNextTurnImage()

    val timeDistanceToNextTurn: TimeDistance
        get() = timeDistanceToNextTurn()

    val remainingTravelTimeDistance: TimeDistance
        get() = remainingTravelTimeDistance()

    val remainingTravelTimeDistanceToNextWaypoint: TimeDistance
        get() = remainingTravelTimeDistanceToNextWaypoint()

    val traveledTimeDistance: TimeDistance
        get() = traveledTimeDistance()

    val countryCodeISO: String
        get() = countryCodeISO()

    val turnImage: Image
        get() = turnImage()

    val turnDetails: TurnDetails
        get() = turnDetails()

    val turnInstruction: String
        get() = turnInstruction()

    val followRoadInstruction: String
        get() = followRoadInstruction()

    val coordinates: Coordinates
        get() = coordinates()

    val name: String
        get() = name()

    val platformCode: String
        get() = platformCode()

    val arrivalTime: Time
        get() = arrivalTime()

    val departureTime: Time
        get() = departureTime()
}
