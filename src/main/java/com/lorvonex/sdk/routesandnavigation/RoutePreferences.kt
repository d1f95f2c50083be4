package com.lorvonex.sdk.routesandnavigation

import android.util.Log
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.util.GemNativeObj

/**
 * A class that contains the route calculation preferences.
 */
class RoutePreferences : GemNativeObj {
    private var emergencyVehicleMode = false

    constructor() : super()

    /**
     * Wraps an existing native object by its address instead of allocating a new one. Being
     * private, only this class or native code through JNI can create such wrappers.
     */
    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Indicates whether motorways will be avoided when determining route.
     * @see RoutePreferences.nSetAvoidMotorways
     */
    var avoidMotorways: Boolean
        /**
         * Get whether motorways will be avoided when determining route.
         *
         * @return true if they will be avoided or false otherwise.
         */
        get() = avoidMotorways()
        /**
         * Set whether motorways will be avoided when determining route.
         *
         * @param `value` true if they will be avoided or false otherwise.
         */
        set(value) = nSetAvoidMotorways(value)

    /**
     * Indicates whether toll roads will be avoided when determining route.
     * @see RoutePreferences.nSetAvoidTollRoads
     */
    var avoidTollRoads: Boolean
        /**
         * Get whether toll roads will be avoided when determining route.
         *
         * @return true if they will be avoided or false otherwise.
         */
        get() = avoidTollRoads()
        /**
         * Set whether toll roads will be avoided when determining route.
         *
         * @param `value` true if they will be avoided or false otherwise.
         */
        set(value) = nSetAvoidTollRoads(value)

    /**
     * Indicates whether ferries will be avoided when determining route.
     * @see RoutePreferences.nSetAvoidFerries
     */
    var avoidFerries: Boolean
        /**
         * Get whether ferries will be avoided when determining route.
         *
         * @return true if they will be avoided or false otherwise.
         */
        get() = avoidFerries()
        /**
         * Set whether ferries will be avoided when determining route.
         *
         * @param `value` true if they will be avoided or false otherwise.
         */
        set(value) = nSetAvoidFerries(value)

    /**
     * Indicates whether turn around instruction will be avoided when determining route.
     * @see RoutePreferences.nSetAvoidTurnAroundInstruction
     */
    var avoidTurnAroundInstruction: Boolean
        /**
         * Get whether turn around instruction will be avoided when determining route.
         *
         * @return true if they will be avoided or false otherwise.
         */
        get() = avoidTurnAroundInstruction()
        /**
         * Set whether turn around instruction will be avoided when determining route.
         *
         * @param `value` true if they will be avoided or false otherwise.
         */
        set(value) = nSetAvoidTurnAroundInstruction(value)

    /**
     * Indicates whether unpaved roads will be avoided when determining route.
     * @see RoutePreferences.nSetAvoidUnpavedRoads
     */
    var avoidUnpavedRoads: Boolean
        /**
         * Get whether unpaved roads will be avoided when determining route.
         *
         * @return true if they will be avoided or false otherwise.
         */
        get() = avoidUnpavedRoads()
        /**
         * Set whether unpaved roads will be avoided when determining route.
         *
         * @param `value` true if they will be avoided or false otherwise.
         */
        set(value) = nSetAvoidUnpavedRoads(value)

    /**
     * Indicates whether carpool lanes will be avoided when determining route.
     * @see RoutePreferences.nSetAvoidCarpoolLanes
     */
    var avoidCarpoolLanes: Boolean
        /**
         * Get whether carpool lanes will be avoided when determining route.
         *
         * @return true if they will be avoided or false otherwise.
         */
        get() = avoidCarpoolLanes()
        /**
         * Set whether carpool lanes will be avoided when determining route.
         *
         * @param `value` true if they will be avoided or false otherwise.
         */
        set(value) = nSetAvoidCarpoolLanes(value)

    var routeType: ERouteType
        get() {
            // The native side reports the setting as a raw Int, and the setter sends
            // ERouteType.value. The lookup below therefore depends on each entry's toString()
            // printing that same number in decimal.
            val value = nRouteType()
            // Match the enum entry whose string form is the native value
            val result = try {
                ERouteType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                // Reached when an entry's toString() is not numeric (NumberFormatException) or
                // when no entry matches the value (NoSuchElementException from first). The raw
                // value is logged before the getter fails.
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERouteType::class}, value: $value  !!")
                null
            }
            // After a failed lookup, result is null, so this throws NullPointerException. The
            // getter never falls back to a default entry; an unknown native value fails the read.
            return result!!
        }
        set(value) = nSetRouteType(value.value)

    /**
     * Same Int-to-enum lookup as routeType. An unmatched native value logs and throws.
     */
    var transportMode: ERouteTransportMode
        get() {
            val value = nTransportMode()
            val result = try {
                ERouteTransportMode.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERouteTransportMode::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetTransportMode(value.value)

    /**
     * Same lookup as routeType, against EPTAlgorithmType. An unmatched value logs and throws.
     */
    var algorithmType: EPTAlgorithmType
        get() {
            val value = nAlgorithmType()
            val result = try {
                EPTAlgorithmType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EPTAlgorithmType::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetAlgorithmType(value.value)

    /**
     * Same lookup as routeType, against EPTSortingStrategy. An unmatched value logs and throws.
     */
    var sortingStrategy: EPTSortingStrategy
        get() {
            val value = nSortingStrategy()
            val result = try {
                EPTSortingStrategy.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EPTSortingStrategy::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetSortingStrategy(value.value)

    var timestamp: Time?
        get() = timestamp()
        set(value) = nSetTimestamp(value)
    /**
     * Read-only. Same lookup as routeType, against ERouteResultType.
     */
    val routeResultType: ERouteResultType
        get() {
            val value = routeResultType()
            val result = try {
                ERouteResultType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERouteResultType::class}, value: $value  !!")
                null
            }
            return result!!
        }
    /**
     * Read-only. The profile is written only together with its electric profile, through
     * setBikeProfile. An unmatched native value logs and throws, as in routeType.
     */
    val bikeProfile: EBikeProfile
        get() {
            val value = nBikeProfile()
            val result = try {
                EBikeProfile.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EBikeProfile::class}, value: $value  !!")
                null
            }
            return result!!
        }

    /**
     * Same lookup as routeType, against EPedestrianProfile. An unmatched value logs and throws.
     */
    var pedestrianProfile: EPedestrianProfile
        get() {
            val value = nPedestrianProfile()
            val result = try {
                EPedestrianProfile.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EPedestrianProfile::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetPedestrianProfile(value.value)

    var carProfile: CarProfile?
        get() = carProfile()
        set(value) = nSetCarProfile(value)

    var evProfile: EVProfile?
        get() = evProfile()
        set(value) = nSetEVProfile(value)

    var truckProfile: TruckProfile?
        get() = truckProfile()
        set(value) = nSetTruckProfile(value)

    /**
     * Read-only. The ranges and their quality are written together through setRouteRanges.
     */
    val routeRanges: ArrayList<Int>
        get() = routeRanges()
    val routeRangesQuality: Int
        get() = routeRangesQuality()
    /**
     * Range, range type and seed are read-only. setRoundTripParameters writes all three in one
     * call, with the seed defaulting to 0.
     */
    val roundTripRange: Int
        get() = roundTripRange()
    /**
     * Same lookup as routeType, against ERangeType.
     */
    val roundTripRangeType: ERangeType
        get() {
            val value = roundTripRangeType()
            val result = try {
                ERangeType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERangeType::class}, value: $value  !!")
                null
            }
            return result!!
        }
    val roundTripRandomSeed: Int
        get() = roundTripRandomSeed()

    /**
     * Same lookup as routeType, against ERouteResultDetails. An unmatched value logs and throws.
     */
    var resultDetails: ERouteResultDetails
        get() {
            val value = nResultDetails()
            val result = try {
                ERouteResultDetails.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERouteResultDetails::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetResultDetails(value.value)

    /**
     * Same lookup as routeType, against ERouteAlternativesSchema. An unmatched value logs and
     * throws.
     */
    var alternativesSchema: ERouteAlternativesSchema
        get() {
            val value = nAlternativesSchema()
            val result = try {
                ERouteAlternativesSchema.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERouteAlternativesSchema::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetAlternativesSchema(value.value)

    var maximumDistanceConstraint: Boolean
        get() = maximumDistanceConstraint()
        set(value) = nSetMaximumDistanceConstraint(value)

    /**
     * Same lookup as routeType, against ERoutePathAlgorithm. An unmatched value logs and throws.
     */
    var pathAlgorithm: ERoutePathAlgorithm
        get() {
            val value = nPathAlgorithm()
            val result = try {
                ERoutePathAlgorithm.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERoutePathAlgorithm::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetPathAlgorithm(value.value)

    /**
     * Indicates whether emergency vehicle mode will be enabled when determining the route.
     */
    fun getEmergencyVehicleMode(): Boolean {
        // A plain function instead of a property getter, because the matching
        // setEmergencyVehicleMode also takes extraFreedom. Only the on/off state can be read back;
        // extraFreedom cannot.
        return emergencyVehicleMode()
    }

    /** Indicates whether ignore restrictions over track will be done when determining the route.
     *  @see RoutePreferences.nSetIgnoreRestrictionsOverTrack
     */
    /**
     * Indicates whether ignore restrictions over track will be done when determining the route.
     *
     * @param `value` true if they will be ignored or false otherwise.
     */
    var ignoreRestrictionsOverTrack: Boolean
        get() = ignoreRestrictionsOverTrack()
        set(value) = nSetIgnoreRestrictionsOverTrack(value)

    /** Indicates whether accurate track match will be used when determining the route.
     *  @see RoutePreferences.nSetAccurateTrackMatch
     */
    /**
     * Indicate whether accurate track match will be used when determining the route.
     *
     * @param `value` true if accurate track match will be used or false otherwise.
     */
    var accurateTrackMatch: Boolean
        get() = accurateTrackMatch()
        set(value) = nSetAccurateTrackMatch(value)


    var unreliableManeuverPenaltyFactor: Float
        get() = unreliableManeuverPenaltyFactor()
        set(value) = nSetUnreliableManeuverPenaltyFactor(value)
    /**
     * Getter implemented natively. This flag and buildConnectionsMaxLength are written together by
     * setBuildConnections.
     */
    val buildConnections: Boolean
        external get

    val buildConnectionsMaxLength: Int
        external get
    /**
     * Getter implemented natively. It is set through setIsAutomaticTimestamp, which takes no
     * argument.
     */
    val isAutomaticTimestamp: Boolean
        external get

    /**
     * Enable or disable the emergency vehicle mode.
     *
     *@param value If `true`, emergency vehicle mode is enabled, if `false` it is disabled.
     *@param extraFreedom Extra freedom level for the emergency vehicle mode.
     */
    external fun setEmergencyVehicleMode(value: Boolean, extraFreedom: Int = 0)

    /**
     * Check if building terrain profile is enabled or disabled.
     *
     * @return true if enabled and false if disabled.
     */
    var buildTerrainProfile: Boolean
        get() = buildTerrainProfile()
        set(value) {
            // Assigning the property always passes minVariation = -1, so it replaces any custom
            // minimum variation with the default setting. Call setBuildTerrainProfile directly to
            // keep a custom one.
            setBuildTerrainProfile(value)
        }

    /**
     * Enable or disable building terrain profile.
     *
     * @param value        true to enable, false to disable.
     * @param minVariation `-1` represents the default setting.
     */
    fun setBuildTerrainProfile(value: Boolean, minVariation: Float = -1.0f) {
        nSetBuildTerrainProfile(value, minVariation)
    }

    var useWheelchair: Boolean
        get() = useWheelchair()
        set(value) = nSetUseWheelchair(value)

    var useBikes: Boolean
        get() = useBikes()
        set(value) = nSetUseBikes(value)

    var minimumTransferTimeInMinutes: Int
        get() = minimumTransferTimeInMinutes()
        set(value) = nSetMinimumTransferTimeInMinutes(value)

    var maximumTransferTimeInMinutes: Int
        get() = maximumTransferTimeInMinutes()
        set(value) = nSetMaximumTransferTimeInMinutes(value)

    var maximumWalkDistance: Int
        get() = maximumWalkDistance()
        set(value) = nSetMaximumWalkDistance(value)

    /**
     * Same lookup as routeType, against ETrafficAvoidance. An unmatched value logs and throws.
     */
    var avoidTraffic: ETrafficAvoidance
        get() {
            val value = avoidTraffic()
            val result = try {
                ETrafficAvoidance.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ETrafficAvoidance::class}, value: $value  !!")
                null
            }
            return result!!
        }
        set(value) = nSetAvoidTraffic(value.value)

    var avoidGeofenceAreas: ArrayList<String>
        get() = avoidGeofenceAreas()
        set(value) = nSetAvoidGeofenceAreas(value)

    var stickInsideGeofenceAreas: ArrayList<String>
        get() = stickInsideGeofenceAreas()
        set(value) = nSetStickInsideGeofenceAreas(value)

    var alternativeRoutesBalancedSorting: Boolean
        get() = alternativeRoutesBalancedSorting()
        set(value) = nSetAlternativeRoutesBalancedSorting(value)

    var routeTypePreferences: Int
        get() = routeTypePreferences()
        set(value) = nSetRouteTypePreferences(value)


    var routeGroupIdsEarlierLater: ArrayList<Int>?
        get() = routeGroupIdsEarlierLater()
        set(value) = nSetRouteGroupIdsEarlierLater(value)

    /**
     * Assigning the property calls setDepartureHeading with the default accuracy of 25.0, which
     * overwrites any accuracy passed in an earlier call.
     */
    var departureHeading: Double
        get() = departureHeading()
        set(value) = setDepartureHeading(value)

    /**
     * Get the electric bike profile.
     *
     * @return The bike profile used for electric bike transport mode.
     */
    val eBikeProfile: ElectricBikeProfile?
        get() = eBikeProfile()

    /**
     * Get the default electric bike profile.
     *
     * @return The default electric bike profile.
     */
    val defaultEBikeProfile: ElectricBikeProfile?
        get() = defaultEBikeProfile()

    var avoidBikingHillFactor: Float
        get() = avoidBikingHillFactor()
        set(value) = nSetAvoidBikingHillFactor(value)

    /**
     * Set the set of preferences for bike transport mode.
     *
     * @param profile  The bike profile.
     * @param eProfile The electric bike profile.
     */
    fun setBikeProfile(
        profile: EBikeProfile,
        eProfile: ElectricBikeProfile?,
    ) {
        // The electric profile may be null. Both values go to native in one call, with the enum
        // converted to its Int value.
        nSetBikeProfile(profile.value, eProfile)
    }


    external fun setDepartureHeading(head: Double, accuracy: Double = 25.0)
    /**
     * When maxLength is omitted, -1 is sent.
     */
    external fun setBuildConnections(build: Boolean, maxLength: Int = -1)
    external fun setIsAutomaticTimestamp()
    fun setRoundTripParameters(range: Int, rangeType: ERangeType, randomSeed: Int = 0) {
        nSetRoundTripParameters(range, rangeType.value, randomSeed)
    }

    /**
     * Set the route ranges.
     *
     * @param value   The range values.
     * @param quality The quality of the ranges.
     */
    external fun setRouteRanges(value: ArrayList<Int>, quality: Int)

    private external fun nSetBikeProfile(value: Int, eProfile: ElectricBikeProfile?)

    private external fun nSetAvoidMotorways(value: Boolean)

    private external fun nSetAvoidTollRoads(value: Boolean)

    private external fun nSetAvoidFerries(value: Boolean)

    private external fun nSetAvoidTurnAroundInstruction(value: Boolean)

    private external fun nSetAvoidUnpavedRoads(value: Boolean)

    /**
     * Set whether carpool lanes will be avoided when determining route.
     *
     * @param `value` true if they will be avoided or false otherwise.
     */
    private external fun nSetAvoidCarpoolLanes(value: Boolean)

    /**
     * Enum settings cross to native as the entry's Int value. The getters turn that Int back into
     * an entry by matching toString().
     */
    private external fun nSetRouteType(value: Int)

    private external fun nSetTransportMode(value: Int)

    private external fun nSetAlgorithmType(value: Int)

    private external fun nSetSortingStrategy(value: Int)

    private external fun nSetTimestamp(value: Time?)

    private external fun nSetPedestrianProfile(value: Int)

    private external fun nSetCarProfile(value: CarProfile?)

    private external fun nSetEVProfile(value: EVProfile?)

    private external fun nSetTruckProfile(value: TruckProfile?)

    private external fun nSetResultDetails(value: Int)

    private external fun nSetAlternativesSchema(value: Int)

    private external fun nSetUseWheelchair(value: Boolean)

    private external fun nSetUseBikes(value: Boolean)

    private external fun nSetMinimumTransferTimeInMinutes(value: Int)

    private external fun nSetMaximumTransferTimeInMinutes(value: Int)

    private external fun nSetMaximumWalkDistance(value: Int)

    private external fun nSetAvoidTraffic(value: Int)

    private external fun nSetAvoidGeofenceAreas(value: ArrayList<String>)

    private external fun nSetStickInsideGeofenceAreas(value: ArrayList<String>)

    private external fun nSetAlternativeRoutesBalancedSorting(value: Boolean)

    private external fun nSetRouteTypePreferences(value: Int)

    private external fun nSetRouteGroupIdsEarlierLater(value: ArrayList<Int>?)

    /**
     * Enable or disable building terrain profile.
     *
     * @param value true if enabled or false otherwise
     * @param minVariation `-1` represents the default setting.
     */
    private external fun nSetBuildTerrainProfile(value: Boolean, minVariation: Float = -1.0f)

    private external fun nSetAvoidBikingHillFactor(value: Float)
    private external fun nSetRoundTripParameters(
        range: Int,
        rangeType: Int,
        randomSeed: Int = 0,
    )

    private external fun nSetMaximumDistanceConstraint(value: Boolean)

    private external fun nSetPathAlgorithm(value: Int)

    private external fun nSetIgnoreRestrictionsOverTrack(value: Boolean)

    private external fun nSetAccurateTrackMatch(value: Boolean)

    private external fun nSetUnreliableManeuverPenaltyFactor(value: Float)
    private external fun avoidMotorways(): Boolean

    private external fun avoidTollRoads(): Boolean
    private external fun avoidFerries(): Boolean
    private external fun avoidTurnAroundInstruction(): Boolean
    private external fun avoidUnpavedRoads(): Boolean
    private external fun avoidCarpoolLanes(): Boolean
    private external fun routeResultType(): Int
    private external fun timestamp(): Time?
    private external fun nRouteType(): Int
    private external fun nTransportMode(): Int
    private external fun nAlgorithmType(): Int
    private external fun nSortingStrategy(): Int
    private external fun accurateTrackMatch(): Boolean
    private external fun nPedestrianProfile(): Int
    private external fun carProfile(): CarProfile?

    private external fun evProfile(): EVProfile?

    private external fun truckProfile(): TruckProfile?

    private external fun routeRanges(): ArrayList<Int>

    private external fun routeRangesQuality(): Int
    private external fun roundTripRange(): Int
    private external fun roundTripRangeType(): Int
    private external fun roundTripRandomSeed(): Int
    private external fun nResultDetails(): Int

    private external fun nAlternativesSchema(): Int

    private external fun maximumDistanceConstraint(): Boolean

    private external fun nPathAlgorithm(): Int

    private external fun emergencyVehicleMode(): Boolean
    private external fun ignoreRestrictionsOverTrack(): Boolean
    private external fun useWheelchair(): Boolean
    private external fun useBikes(): Boolean
    private external fun minimumTransferTimeInMinutes(): Int
    private external fun maximumTransferTimeInMinutes(): Int
    private external fun maximumWalkDistance(): Int
    private external fun avoidTraffic(): Int
    private external fun avoidGeofenceAreas(): ArrayList<String>
    private external fun stickInsideGeofenceAreas(): ArrayList<String>
    private external fun alternativeRoutesBalancedSorting(): Boolean

    private external fun routeTypePreferences(): Int

    private external fun routeGroupIdsEarlierLater(): ArrayList<Int>?

    /// Check if building terrain profile is enabled or disabled.
    private external fun buildTerrainProfile(): Boolean
    private external fun departureHeading(): Double

    private external fun avoidBikingHillFactor(): Float
    private external fun nBikeProfile(): Int

    /// Get the electric bike profile.
    private external fun eBikeProfile(): ElectricBikeProfile?

    /// Get the default electric bike profile.
    private external fun defaultEBikeProfile(): ElectricBikeProfile?
    private external fun unreliableManeuverPenaltyFactor(): Float
    /**
     * Overrides of GemNativeObj hooks, implemented natively, that allocate and release the backing
     * native object.
     */
    override external fun nativeAlloc(): Long

    override external fun releaseNative(nativeInstance: Long)
}
