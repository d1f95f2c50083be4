package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.d3scene.OverlayItem

/**
 * Class containing information about the speed section
 */
data class SpeedSectionAlarm(
    /** The entrance overlay item*/
    val entry : OverlayItem?,
    /** The exit overlay item*/
    val exit : OverlayItem?,
    /** The total length of the speed section (in meters)*/
    val totalDistance : Int,
    /** The remaining length of the speed section (in meters)*/
    val remainingDistance : Int,
    /** The speed limit [meters/second]*/
    val speedLimit : Float,
    /** The speed average [m/s]*/
    val speedAvg : Float
)
