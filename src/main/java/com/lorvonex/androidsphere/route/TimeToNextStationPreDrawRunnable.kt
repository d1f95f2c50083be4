package com.lorvonex.androidsphere.route

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

/**
 * Time To Next Station Pre Draw Runnable
 * @constructor Create instance of this class
 *
 * @param preDrawView The view whose pre-draw triggers this runnable
 * @param itemIndex Reference to the index of the item in the adapter
 */
class TimeToNextStationPreDrawRunnable(
    private val preDrawView:View,
    private val itemIndex: Ref.IntRef,
    private val timeToNextStationView:TextView
) : Runnable {
    override fun run() {
        // Column 5 holds time to next station; the index is read through the reference at run
        // time, shifted down by one.
        if(PublicTransportRouteDescriptionLineView.shouldSetOffset(
                5,
                itemIndex.element - 1
            )){
            // Stores this view's measured height, which is only valid after layout, as the offset.
            PublicTransportRouteDescriptionLineView.setOffset(
                5,
                itemIndex.element - 1,
                timeToNextStationView.measuredHeight.toFloat()
            )
        }
    }
}
