package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.map.MapActivity

internal class ConstraintsBarsAction(private val mapActivity: MapActivity,
                                      private val barWidth: Int,
                                      private val firstTime: Boolean,
                                      private val fragment: RangeFinderFragment) : () -> Unit {
    override fun invoke() {
        // Only the side bar width is set; top and bottom heights become 0.
        mapActivity.setBarsDimensions(0, 0, barWidth)

        // The first call only sets the bars and does not report a resize to the view.
        if (!firstTime) {
            GEMRangeFinderView.didChangeViewSize(fragment.viewId)
        }
    }
}
