package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap
import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ETurnEvent

/**
 * Every field has a default, so the no-argument instance stands for "no instruction yet": empty
 * texts, zero times and distances, no images, NotAvailable turns and -1 for both roundabout exit
 * numbers. Data-class equals compares the Bitmap fields by reference, so two models with
 * identical-looking icons from separate decodes are not equal. copy() keeps the same Bitmap
 * instances rather than duplicating them.
 */
data class NavigationInstructionModel(
    // Route navigation information
    val nextWaypointName: String = "",
    val remainingTimeInSeconds: Int = 0,
    val remainingTimeIncludingTraffic: Int = 0,
    val remainingTrafficTime: Int = 0, // The time from driving through traffic
    val nextTrafficEvent: TrafficEventModel? = null, // Traffic event ahead
    val remainingDistanceInMeters: Int = 0,
    val etaTimeMillis: Long = 0L,
    val remainingTimeToNextWaypointInSeconds: Int = 0,
    val remainingDistanceToNextWaypointInMeters: Int = 0,
    val nextWaypointEtaTimeMillis: Long = 0L, // ETA for next waypoint
    val waypointCount: Int = 0,

    // Turn information
    // Current turn in the car app
    val turnDistanceInMeters: Double = 0.0, // Distance to the next turn
    val turnInstructionImage: Bitmap? = null, // Turn icon for car display
    val notificationTurnInstructionImage: Bitmap? = null, // Turn icon for notification
    val turnInstructionText: String = "",
    val turnInstructionAngle: Int = 0,
    val laneImage: Bitmap? = null, // Lane information for car display
    val roadCodeImage: Bitmap? = null, // Road code information for car display

    val turnEvent: ETurnEvent = ETurnEvent.NotAvailable, // The turn type
    val driverSide: EDriveSide = EDriveSide.Right, // The driver side for the current turn
    val nextWaypointDriveSide: EDriveSide? =
        null, // The driver side for the next waypoint
    val roundaboutExitNumber: Int = -1, // The exit number at the roundabout
    
    // Next turn information
    val hasNextTurnInfo: Boolean = false, // Whether next turn information is available
    val nextTurnImage: Bitmap? = null, // Next turn icon for car display
    val nextTurnEvent: ETurnEvent = ETurnEvent.NotAvailable, // The next turn type
    val nextTurnDriverSide: EDriveSide = EDriveSide.Right, // The driver side for the next turn
    val nextRoundaboutExitNumber: Int = -1, // The exit number at the next roundabout
    val nextRoadCodeImage: Bitmap? = null, // Road code information for the next turn

    val timeZoneId: String = "", // The time zone ID

    // Street name
    val currentStreetName: String = "",
    
    // Turn badges
    val turnBadges: List<TurnBadge> = emptyList() // List of turn badges to display
)
