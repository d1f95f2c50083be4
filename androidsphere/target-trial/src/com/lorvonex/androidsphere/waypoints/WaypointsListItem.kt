package com.lorvonex.androidsphere.waypoints

import android.graphics.Bitmap

/**
 * By default the item has empty strings, no weather image and no delete action.
 */
data class WaypointsListItem (var imageResource: Int = 0 ,
                              var waypointName: String = "",
                              var description: String = "",
                              var weatherImage : Bitmap? = null,
                              var weatherTemperature : String = "",
                              var weatherTemperatureUnit : String = "",
                              var travelInfoToNextWaypoint : String = "",
                              var hasDeleteAction : Boolean = false)
