package com.lorvonex.androidsphere.route.model

import android.graphics.Bitmap

/**
 * One segment of a public transport route (a line or a walk): its label colours and name, its travel time, its
 * icon, and whether it is shown.
 */
class RouteSegmentItem(
    var backgroundColor: Int = 0,
    var foregroundColor: Int = 0,
    var name: String? = "",
    var travelTimeValue: String? = "",
    var travelTimeUnit: String? = "",
    var visible: Boolean = true,
    var icon: Bitmap? = null
)
