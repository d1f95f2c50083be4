package com.lorvonex.androidsphere.route

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

/**
 * Station Time Info Pre Draw Runnable
 * @constructor Create instance of this class
 *
 * @param preDrawView The view whose pre-draw triggers this runnable
 * @param itemIndex Reference to the index of the item in the adapter
 */
class StationTimeInfoPreDrawRunnable(
    private val preDrawView:View,
    private val itemIndex: Ref.IntRef,
    private val stationTimeInfoView: TextView
) : Runnable {
    override fun run() {
        // Column 1 holds station time info; the index is read through the reference at run time,
        // shifted down by one.
        if(PublicTransportRouteDescriptionLineView.shouldSetOffset(
                1,
                itemIndex.element - 1
            )){
            // Stores this view's measured height, which is only valid after layout, as the offset.
            PublicTransportRouteDescriptionLineView.setOffset(
                1,
                itemIndex.element - 1,
                stationTimeInfoView.measuredHeight.toFloat()
            )
        }
    }
}
