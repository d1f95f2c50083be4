package com.lorvonex.androidsphere.route.model

/**
 * Clasa folosita la afisarea proprietatiilor unei rute calculate: durata, segmente
 */
data class RouteItem(
    var segmentCounts: Int = 0,
    var tripTimeInterval: String = "",
    var tripDuration: String = "",
    var numberOfChanges: String = "",
    var walkingInfo: String = "",
    var frequency: String = "",
    var fare: String = "",
    var warning: String = "",
    var tripSegments: Array<RouteSegmentItem?> = arrayOf()
)
