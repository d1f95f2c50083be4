package com.lorvonex.sdk.d3scene

import java.util.Date

/**
 * Value holder for one trip. tripDate and departureTime may be null. isCancelled, delayMinutes,
 * stopPlatformCode, vehicle and departureOccupancyStatus default to null, and alerts default to an
 * empty list.
 */
class PTTrip(
    /**
     * Holds basic information about the route.
     */
	val route: PTRouteInfo,

    /**
     * Contains details about the agency
     */
	val agency: PTAgency,

    /**
     * The index of the trip.
     */
	val tripIndex: Int,


	val tripDate: Date?,
    /**
     * Contains details about trip departure
     */
	val departureTime: Date?,

    /**
     * Signals if real-time data is available.
     */
	val hasRealtime: Boolean,


	val isCancelled: Boolean? = null,

    /**
     * optional Delay (in minutes).
     */
	val delayMinutes: Int? = null,

    /**
     * list of **PTStopTime** .
     */
	val stopTimes: List<PTStopTime>,

	val stopIndex: Int,

	val stopPlatformCode: String? = null,

	val isWheelchairAccessible: Boolean,

	val isBikeAllowed: Boolean,

	val alerts: List<PTAlertInfo> = emptyList(),

	val vehicle: PTCrowdingInfo? = null,

	val departureOccupancyStatus: PTOccupancyStatus? = null
)
