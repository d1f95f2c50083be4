package com.lorvonex.androidsphere.route.model

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * Holds the views of one route segment; every field is nullable and starts null.
 */
class TRouteSegmentViews {
    var iconView: ImageView? = null
    var textView: TextView? = null
    var travelTimeContainerView: RelativeLayout? = null
    var travelTimeValueView: TextView? = null
    var travelTimeUnitView: TextView? = null
    var separatorView: ImageView? = null

    /**
     * Drops every view reference at once, so all fields need reassigning before reuse.
     */
    fun reset() {
        iconView = null
        textView = null
        travelTimeContainerView = null
        travelTimeValueView = null
        travelTimeUnitView = null
        separatorView = null
    }
}
