package com.lorvonex.androidsphere.map.model

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Because this is a data class with mutable properties, equals, hashCode and copy cover every
 * constructor property. Changing a field changes the hash, and copy shares the same Bitmap
 * references rather than duplicating them.
 */
data class NavInfo(var infoType: Int = 0 ,
                   var eta: String? = null, var etaUnit: String? = null,
                   var rtt: String? = null, var rttUnit: String? = null, var rttColor: Int? = null, var rtd: String? = null, var rtdUnit: String? = null,
                   var statusText: String? = null,
                   var currentStreetName: String? = null,var currentCityName: String? = null,
                   var currentRoadCodeImage: Bitmap? = null,
                   var turnInstruction: String? = null,
                   var distanceToNextTurn: String? = null, var distanceToNextTurnUnit: String? = null, var turnImage: Bitmap? = null,
                   var signPostImage: Bitmap? = null, var laneInfoImage: Bitmap? = null, var roadCodeImage: Bitmap? = null,
                   var safetyCameraAlarmImage: Bitmap? = null,
                   var distanceToSafetyCameraAlarm: String? = null, var distanceToSafetyCameraAlarmUnit: String? = null,
                   var socialAlarmImage: Bitmap? = null,
                   var distanceToSocialAlarm: String? = null, var distanceToSocialAlarmUnit: String? = null,
                   var socialAlarmScore: String? = null,
                   var socialAlarmCanBeVoted: Boolean = false,
                   var socialAlarmThumbUpImage:  Bitmap? = null, var socialAlarmThumbDownImage:  Bitmap? = null,
                   var socialAlarmLightBackgroundColor: Int =  Color.WHITE, var socialAlarmDarkBackgroundColor: Int = Color.BLACK, var socialAlarmTextColor: Int = Color.BLACK,
                   var trafficImage: Bitmap? = null,
                   var endOfSectionImage: Bitmap? = null,

                   var isInsideTraffic: Boolean? = false,
                   var trafficEventDescription: String? = null,
                   var distanceToTraffic: String? = null, var distanceToTrafficPrefix: String? = null,
                   var distanceToTrafficSuffix: String? = null, var distanceToTrafficUnit: String? = null,
                   var trafficDelayDistance: String? = null, var trafficDelayDistanceUnit: String? = null,
                   var trafficDelayTime: String? = null, var trafficDelayTimeUnit: String? = null,
                   var betterRouteGain: String? = null, var autoZoomImage: Bitmap? = null,

                   var currentSpeed: String? = null, var currentSpeedUnit: String? = null,
                   var currentSpeedLimit: String? = null,
                   var isOverspeeding: Boolean? = false,

                   var adasImage0: Bitmap? = null, var adasImage1: Bitmap? = null, var nADASImagesCount: Int = 0,

                   var headUpDisplayType : Int = 0,
                   var headUpDisplayMode: Int = 0,
                   var tsrImage: Bitmap? = null,

                   //------------------------------------------------------------------- For Multi-Waypoint
                   var hasIntermediateWaypoint: Boolean = false,
                   var intermediateWaypointETA: String? = null, var intermediateWaypointETAUnit: String? = null,
                   var intermediateWaypointRTT: String? = null, var intermediateWaypointRTTUnit: String? = null,
                   var intermediateWaypointRTTColor: Int? = null,
                   var intermediateWaypointRTD: String? = null, var intermediateWaypointRTDUnit: String? = null,
                   var intermediateWaypointsCount: Int = 0,
                   var nextIntermediateWaypointName: String? = null,
                   var remainingDistanceInMeters: Long = 0,
                   var remainingTimeInSeconds: Long = 0 ,
                   var etaTimeMillis: Long =0,


                   var roadName: String? = null,
                   var distanceToNextNextTurn: String? = null,
                   var distanceToNextTurnInMeters: Long? = 0,

                   var turnEvent: Int = 0,
                   var driverSide: Int = 0,
                   var roundaboutExitNumber: Int = -1,
                   var roundaboutEntrance: Int = -1,
                   var roundaboutExit: Int = -1,

                   var nextTurnEvent: Int? = null,
                   var nextTurnImage: Bitmap? = null,
                   var nextDriverSide: Int = -1,
                   var nextRoundaboutExitNumber: Int = -1,
                   var nextRoundaboutEntrance: Int = -1,
                   var nextRoundaboutExit: Int = -1,
                   var traveledDistance: Double = 0.0,
                   var chartYValue: Int = 0,
                   var steepnessColor: Int = 0,
                   var steepnessText: String = "",
                   var steepnessImage: Bitmap? = null) {
    // Clears the turn, trip-summary, panel-image and intermediate-waypoint display values. Street,
    // speed, alarm, traffic text, next-turn and numeric remaining-distance or time fields keep
    // their values, as do hasIntermediateWaypoint and intermediateWaypointsCount.
    fun resetNavigationPanelsInfo(resetTurnInfo: Boolean = true) {
        // Passing false keeps the current instruction, distance and turn image while the other
        // panels are still cleared.
        if(resetTurnInfo){
            turnInstruction = null
            distanceToNextTurn = null
            distanceToNextTurnUnit = null
            turnImage = null
        }

        // These return to their constructor defaults of null, the same state as before any value
        // was set.
        eta = null
        etaUnit = null
        rtt = null
        rttUnit = null
        rttColor = null
        rtd = null
        rtdUnit = null

        // Only roadCodeImage is cleared here; currentRoadCodeImage keeps its bitmap.
        signPostImage = null
        roadCodeImage = null
        laneInfoImage = null
        // trafficImage is the only traffic field cleared. The description, distances and delay
        // values keep their last values.
        trafficImage = null

        //For Multi-Waypoint
        intermediateWaypointETA = null
        intermediateWaypointETAUnit = null
        intermediateWaypointRTT = null
        intermediateWaypointRTTUnit = null
        // This returns to null, matching its constructor default, rather than to a colour value.
        intermediateWaypointRTTColor = null
        intermediateWaypointRTD = null
        intermediateWaypointRTDUnit = null
    }
}
