package com.lorvonex.androidsphere.route.model

import android.graphics.Bitmap

/**
 * One segment of a public transport route (a line or a walk): its label colours and name, its travel time, its
 * icon, and whether it is shown;
 * in the route description also its stations, times, platform, stops (a line) or instructions (a walk).
 */
class RouteSegmentItem(
    var backgroundColor: Int = 0,
    var foregroundColor: Int = 0,
    var name: String? = "",
    var travelTimeValue: String? = "",
    var travelTimeUnit: String? = "",
    var visible: Boolean = true,
    var icon: Bitmap? = null,
    var departureTime: String = "",
    var arrivalTime: String = "",
    var startStationName: String = "",
    var stopStationName: String = "",
    var stationTimeInfo: String = "",
    var stationTimeInfoColor: Int = 0,
    var stationPlatform: String = "",
    var toBLineName: String = "",
    var timeToNextStation: String = "",
    var distanceToNextStation: String = "",
    var stayOnSameVehicle: String = "",
    var supportLineInfo: String = "",
    var isWalk: Boolean = false,
    var numberOfStops: Int = 0,
    var stopNames: Array<String?>? = null,
    var routeInstructionsList: Array<RouteInstructionItem?>? = null
)
