package com.lorvonex.androidsphere.route

import android.view.View
import android.widget.TextView

import kotlin.jvm.internal.Ref

/**
 * Support Line Pre Draw Runnable
 * @constructor Create instance of this class
 *
 * @param preDrawView The view whose pre-draw triggers this runnable
 * @param itemIndex Reference to the index of the item in the adapter
 */
class SupportLinePreDrawRunnable(
    private val preDrawView: View,
    private val itemIndex: Ref.IntRef,
    private val supportLineInfoView:TextView
) : Runnable {
    override fun run() {
        // Column 2 holds support line info; the index is read through the reference at run time,
        // shifted down by one.
        if(PublicTransportRouteDescriptionLineView.shouldSetOffset(
                2,
                itemIndex.element - 1
            )){
            // Stores this view's measured height, which is only valid after layout, as the offset.
            PublicTransportRouteDescriptionLineView.setOffset(
                2,
                itemIndex.element - 1,
                supportLineInfoView.measuredHeight.toFloat()
            )
        }
    }
}
