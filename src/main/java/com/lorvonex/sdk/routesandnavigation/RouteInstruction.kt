package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Wraps a native instruction. Getters call native code on every read and cache nothing.
 */
class RouteInstruction : GemNativeObj {
    constructor() : super()

    private constructor(nativeAddress: Long) : super(nativeAddress)

    private constructor(nativeAddress: Long, isRef: Boolean) : super(nativeAddress, isRef)

    /**
     * realisticNextTurnImage
     *
     * Provides a realistic maneuver image.
     * return AbstractGeometryImage
     */
    val realisticNextTurnImage get() = realisticNextTurnImage()

    /**
     * Nullable, so the public property can be null when no realistic image exists.
     */
    private external fun realisticNextTurnImage(): AbstractGeometryImage?

    /**
     * timeDistanceToNextTurn
     *
     * Return information indicating the time and distance to the next turn.
     * return TimeDistance
     */
    val timeDistanceToNextTurn get() = timeDistanceToNextTurn()

    private external fun timeDistanceToNextTurn(): TimeDistance?

    /**
     * remainingTravelTimeDistance
     *
     * The time and distance left to traverse to the destination.
     * return TimeDistance
     */
    val remainingTravelTimeDistance get() = remainingTravelTimeDistance()

    private external fun remainingTravelTimeDistance(): TimeDistance?

    /**
     * remainingTravelTimeDistanceToNextWaypoint
     *
     * The time and distance left to traverse to the next waypoint.
     * return TimeDistance
     */
    val remainingTravelTimeDistanceToNextWaypoint get() = remainingTravelTimeDistanceToNextWaypoint()

    private external fun remainingTravelTimeDistanceToNextWaypoint(): TimeDistance?

    /**
     * traveledTimeDistance
     *
     * The time and distance traveled.
     * return TimeDistance
     */
    val traveledTimeDistance get() = traveledTimeDistance()

    private external fun traveledTimeDistance(): TimeDistance?

    /**
     * isTollRoad
     *
     * Indicates whether the road described in the current instruction is a toll road or not.
     * return true if the road is a toll road
     */
    external fun isTollRoad(): Boolean

    /**
     * isFerry
     *
     * Indicates whether the road described in the current instruction is a ferry or not.
     * return true if the road is a ferry
     */
    external fun isFerry(): Boolean

    /**
     * countryCodeISO
     *
     * ISO country code of this instruction.
     * return ISO country code or null if not found
     */
    val countryCodeISO get() = countryCodeISO()

    private external fun countryCodeISO(): String?

    /**
     * getTurnImage
     *
     * Returns the guidance turn image
     * return Image
     */
    val turnImage get() = turnImage()

    private external fun turnImage(): Image?

    /**
     * turnDetails
     *
     * Details about next turn instruction.
     * return Details about next turn instruction
     */
    val turnDetails get() = turnDetails()

    private external fun turnDetails(): TurnDetails?

    /**
     * turnInstruction
     *
     * Returns the guidance instruction.
     * return Instruction string
     */
    val turnInstruction get() = turnInstruction()

    /**
     * Nullable instruction text. hasTurnInfo reports whether turn data is present.
     */
    private external fun turnInstruction(): String?

    /**
     * hasFollowRoadInfo
     *
     * Returns true if follow road info is available
     * return true if instruction has follow road info
     */
    external fun hasFollowRoadInfo(): Boolean

    /**
     * getFollowRoadInstruction.
     *
     * Getter for follow road instruction information.
     * return follow road instruction
     */
    val followRoadInstruction get() = followRoadInstruction()

    /**
     * Nullable. hasFollowRoadInfo reports whether this value is available.
     */
    private external fun followRoadInstruction(): String?

    /**
     * hasSignpostInfo
     *
     * Returns true if signpost info is available
     * return true if signpost info is available
     */
    external fun hasSignpostInfo(): Boolean

    /**
     * getSignPostDetails.
     *
     * Getter for signpost details.
     * return The signpost details
     */
    val signpostDetails get() = signpostDetails()

    /**
     * Nullable. Pair it with hasSignpostInfo, which reports whether signpost data exists.
     */
    private external fun signpostDetails(): SignpostDetails?

    /**
     * getSignPostInstruction.
     *
     * Getter for signpost instruction string.
     * return signpost instruction
     */
    val signpostInstruction get() = signpostInstruction()

    private external fun signpostInstruction(): String?

    /**
     * hasTurnInfo
     *
     * Returns true if instruction has turn info
     * return true if instruction has turn info
     */
    external fun hasTurnInfo(): Boolean

    /**
     * hasRoadInfo
     *
     * Returns true if instruction has road info
     * return true if instruction has road info
     */
    val hasRoadInfo get() = hasRoadInfo()

    /**
     * Unlike hasTurnInfo, hasSignpostInfo and hasFollowRoadInfo, which are public functions, road
     * info is exposed as the hasRoadInfo property backed by this private function.
     */
    private external fun hasRoadInfo(): Boolean

    /**
     * roadInfo
     *
     * Returns road info list.
     * return List of RoadInfo
     */
    val roadInfo get() = roadInfo()

    /**
     * Nullable list. The roadInfo property passes null through rather than substituting an empty
     * list.
     */
    private external fun roadInfo(): ArrayList<RoadInfo>?

    /**
     * getRoadInfoImage
     *
     * Returns the road info image.
     * return RoadInfoImage road info image
     */
    val roadInfoImage get() = roadInfoImage()

    private external fun roadInfoImage(): RoadInfoImage?

    /**
     * getCoordinates
     *
     * Returns coordinates from instruction object
     * return coordinates
     */
    val coordinates get() = coordinates()

    /**
     * Nullable. The coordinates property returns null unchanged.
     */
    private external fun coordinates(): Coordinates?

    /**
     * Check if this is a common route instruction
     * @return true if the instruction is common
     */
    external fun isCommon(): Boolean

    /**
     * Downcasts the object from Instruction to PTRouteInstruction
     * @return PTRouteInstruction object
     */
    external fun toPTRouteInstruction(): PTRouteInstruction

    /**
     * Downcasts the object from Instruction to EVRouteInstruction
     * @return EVRouteInstruction object
     */
    external fun toEVRouteInstruction(): EVRouteInstruction

    /**
     * Allocation hook used by GemNativeObj, implemented natively.
     */
    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(nativeAdress: Long)
}
