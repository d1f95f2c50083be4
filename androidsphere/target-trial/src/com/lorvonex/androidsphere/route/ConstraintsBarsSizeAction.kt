package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.map.MapActivity
import kotlin.jvm.internal.Ref

internal class ConstraintsBarsSizeAction(private val mapActivity: MapActivity,
                                         private val topBarHeight: Ref.IntRef,
                                         private val barMaxHeight: Int,
                                         private val firstTime: Boolean,
                                         private val fragment: RangeFinderFragment) : () -> Unit {
    override fun invoke() {
        // The top height is read when this runs. The bottom bar gets barMaxHeight, and the side
        // width is 0.
        mapActivity.setBarsDimensions(topBarHeight.element, barMaxHeight, 0)

        // The first call only sets the bars and does not report a resize to the view.
        if (!firstTime) {
            GEMRangeFinderView.didChangeViewSize(fragment.viewId)
        }
    }
}
