package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.EPathFileFormat
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * Main class for the navigation instruction that provides equivalent information to GPS
 * devices or mobile apps.
 * It is a set of information to be consumed by the user interface for an adaptable guidance experience:
 * next turn type, route to be taken, maneuver instructions, roundabout exit numbers, destination address,
 * image for guidance, dispatching countdown etc..
 */
class NavigationInstruction : GemNativeObj {

    /**
     * This no-argument constructor is the only public one; the address-based constructors are
     * private and serve native code.
     */
    constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Returns pairs of [AbstractGeometryImage] signpost image and node distance corresponding with the signpost image.
     */
    val signpostDetails: SignpostDetails
        get() = signpostDetails()

    /**
     * Returns the signpost instruction based on the Items best describing the maneuvers for the current route segment instruction.
     */
    val signpostInstruction: String
        get() = signpostInstruction()

    /**
     * Returns the [TimeDistance] to the next turn with respect to playback/post-turn threshold parameters.
     */
    val timeDistanceToNextTurn: TimeDistance
        get() = timeDistanceToNextTurn()

    /**
     * Returns the [TimeDistance] remaining for the current navigation route destination.
     */
    val remainingTravelTimeDistance: TimeDistance
        get() = remainingTravelTimeDistance()

    /**
     * Returns the [TimeDistance] remaining for the current intermediate navigation route legs.
     */
    val remainingTravelTimeDistanceToNextWaypoint: TimeDistance
        get() = remainingTravelTimeDistanceToNextWaypoint()

    /**
     * Returns the current traveled time and distance information.
     */
    val traveledTimeDistance: TimeDistance
        get() = traveledTimeDistance()

    /**
     * Returns the current navigation status.
     */
    val navigationStatus: ENavigationStatus
        get() = EnumHelp.fromInt<ENavigationStatus>(nNavigationStatus())!!

    /**
     * Returns the ISO code of the country where the current segment is placed.
     */
    val currentCountryCodeISO: String
        get() = currentCountryCodeISO()

    /**
     * Returns the maximum allowed speed (in km/h or mph, depending on system setup) on the
     * current route segment.
     * If speed is unknown, the returned value will be 0.
     */
    val currentStreetSpeedLimit: Double
        get() = currentStreetSpeedLimit()

    /**
     * Returns the common street name for the current route segment.
     */
    val currentStreetName: String
        get() = currentStreetName()

    /**
     * Returns the current street information
     */
    val currentRoadInformation: ArrayList<RoadInfo>
        get() = currentRoadInformation()

    /**
     * Returns the ISO code of the next country where the current segment is placed.
     */
    val nextCountryCodeISO: String
        get() = nextCountryCodeISO()

    /**
     * Returns the street name for the next segment.
     */
    val nextStreetName: String
        get() = nextStreetName()

    /**
     * Returns the road information for the next segment.
     */
    val nextRoadInformation: ArrayList<RoadInfo>
        get() = nextRoadInformation()

    /**
     * Returns the vector image representing the next turn information .
     */
    val nextTurnImage: Image
        get() = nextTurnImage()

    /**
     * Returns the description of the upcoming maneuver.
     * The instruction text of the upcoming maneuver, tokenized into literal parts and command tokens.
     */
    val nextTurnDetails: TurnDetails
        get() = nextTurnDetails()

    /**
     * Returns the instruction corresponding to the upcoming maneuver.
     */
    val nextTurnInstruction: String
        get() = nextTurnInstruction()

    /**
     * Returns the vector image representing the next turn after the upcoming turn.
     */
    val nextNextTurnImage: Image
        get() = nextNextTurnImage()

    /**
     * Returns the lane image.
     */
    val laneImage: LaneImage
        get() = laneImage()

    /**
     * Returns next next turn details.
     */
    val nextNextTurnDetails: TurnDetails
        get() = nextNextTurnDetails()

    /**
     * Returns the [TimeDistance] to the next next turn with respect to playback/post-turn threshold parameters.
     */
    val timeDistanceToNextNextTurn: TimeDistance
        get() = timeDistanceToNextNextTurn()

    /**
     * Returns the current position.
     */
    val currentPosition: PositionData
        get() = currentPosition()

    /**
     * Returns the current segment index.
     */
    val segmentIndex: Int
        get() = segmentIndex()

    /**
     * Returns the current instruction index.
     */
    @Suppress("unused")
    val instructionIndex: Int
        get() = instructionIndex()

    /**
     * Returns the drive side.
     */
    val driveSide: EDriveSide
        /**
         * The !! below turns a null from EnumHelp.fromInt into a NullPointerException, so
         * driveSide never returns null.
         */
        @Suppress("unused")
        get() = EnumHelp.fromInt<EDriveSide>(nGetDriveSide())!!

    /**
     * Returns a value that indicates whether this instruction has Signpost.
     * @return true if this instruction has Signpost, otherwise false.
     */
    external fun hasSignpostInfo(): Boolean

    /**
     * Returns a value that indicates whether this instruction has next turn info.
     * @return true if this instruction has next turn info, otherwise false.
     */
    external fun hasNextTurnInfo(): Boolean

    /**
     * Returns a value that indicates whether this instruction has next next turn info.
     * @return true if this instruction has next next turn info, otherwise false.
     */
    external fun hasNextNextTurnInfo(): Boolean

    /**
     * Returns the drive side at the next waypoint.
     */
    val nextWaypointDriveSide: EDriveSide
        get() = EnumHelp.fromInt<EDriveSide>(nNextWaypointDriveSide())!!

    /**
     * Save the navigation instruction into a buffer (the format is described by given parameter).
     * @param format The format of the exported navigation instruction.
     * @return The result in a DataBuffer object.
     */
    fun exportAs(format: EPathFileFormat): DataBuffer {
        // Passes the enum's integer value to the private native overload of the same name; the two
        // overloads differ only in parameter type.
        return exportAs(format.value)
    }

    //region Native methods
    private external fun signpostDetails(): SignpostDetails

    /**
     * Each private getter in this region backs a public property, which calls it on every read; no
     * value is cached on the Kotlin side.
     */
    private external fun signpostInstruction(): String

    private external fun timeDistanceToNextTurn(): TimeDistance

    private external fun remainingTravelTimeDistance(): TimeDistance

    private external fun remainingTravelTimeDistanceToNextWaypoint(): TimeDistance

    private external fun traveledTimeDistance(): TimeDistance

    /**
     * Raw status code. navigationStatus maps it through EnumHelp.fromInt and applies !!, so if the
     * mapping returns null, reading the property throws NullPointerException.
     */
    private external fun nNavigationStatus(): Int

    private external fun currentCountryCodeISO(): String

    private external fun currentStreetSpeedLimit(): Double

    private external fun currentStreetName(): String

    private external fun currentRoadInformation(): ArrayList<RoadInfo>

    private external fun nextCountryCodeISO(): String

    private external fun nextStreetName(): String

    private external fun nextRoadInformation(): ArrayList<RoadInfo>

    private external fun nextTurnImage(): Image

    private external fun nextTurnDetails(): TurnDetails

    private external fun nextTurnInstruction(): String

    private external fun nextNextTurnImage(): Image

    /**
     * Returns a LaneImage, whose constructor is private, so the instance is made in native code;
     * LaneImage.asBitmap renders it.
     */
    private external fun laneImage(): LaneImage

    private external fun nextNextTurnDetails(): TurnDetails

    private external fun timeDistanceToNextNextTurn(): TimeDistance

    private external fun currentPosition(): PositionData

    private external fun segmentIndex(): Int

    @Suppress("unused")
    private external fun instructionIndex(): Int

    /**
     * Raw drive-side code for driveSide; nNextWaypointDriveSide feeds nextWaypointDriveSide the
     * same way, with the same !! rule.
     */
    private external fun nGetDriveSide(): Int

    private external fun nNextWaypointDriveSide(): Int

    /**
     * Get a RoadInfoImage generated from a list of RoadInfo.
     * @return a RoadInfoImage.
     */
    external fun getRoadInfoImage(roadInfoList: ArrayList<RoadInfo>): RoadInfoImage?

    private external fun exportAs(format: Int): DataBuffer

    @Suppress("unused")
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)

    /**
     * Raw integer; currentRestrictions exposes it as is, with no enum mapping.
     */
    private external fun nGetCurrentRestrictions(): Int

    @Suppress("unused")
    private external fun getReturnToRouteIcon(): AbstractGeometryImage?

    @Suppress("unused")
    private external fun getReturnToRoutePosition(): Coordinates

    //endregion

    /**
     * Returns the instruction restrictions.
     */
    val currentRestrictions: Int
        /**
         * Unlike navigationStatus and driveSide, this getter applies no !! and no mapping, so no
         * value makes it throw on the Kotlin side.
         */
        @Suppress("unused")
        get() = nGetCurrentRestrictions()
}
