package com.lorvonex.androidsphere.route

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

/**
 * Segment Start Station Pre Draw Runnable
 * @constructor Create instance of this class
 *
 * @param preDrawView The view whose pre-draw triggers this runnable
 * @param itemIndex Reference to the index of the item in the adapter
 */
class SegmentStartStationPreDrawRunnable(
    private val preDrawView:View,
    private val segmentStartStationView: TextView,
    private val itemIndex: Ref.IntRef
) : Runnable {
    override fun run() {
        // Measured height is only valid once layout has run, hence reading it at pre-draw time.
        val itemHeightFloat = segmentStartStationView.measuredHeight.toFloat()
        if (PublicTransportRouteDescriptionLineView.shouldSetCellHeight()) {
            // A label wrapping over several lines counts as half its height, e.g. 80px over two
            // lines gives 40.
            PublicTransportRouteDescriptionLineView.setCellHeight(
                if (segmentStartStationView.lineCount > 1) itemHeightFloat / 2 else itemHeightFloat
            )
        }
        // Column 0 holds start stations; the index is read through the reference when run, then
        // shifted down by one.
        if(PublicTransportRouteDescriptionLineView.shouldSetOffset(
                0,
                itemIndex.element - 1
            )){
            PublicTransportRouteDescriptionLineView.setOffset(
                0,
                itemIndex.element - 1,
                itemHeightFloat
            )
        }

    }
}
