package com.lorvonex.androidsphere.route

import android.view.View

/**
 * Stations List Pre Draw Runnable
 * @constructor Create instance of this class
 *
 * @param preDrawView The view that triggered the onPreDraw
 */
class StationsListPreDrawRunnable(
    private val preDrawView: View
) : Runnable {
    override fun run() {
        if (PublicTransportRouteDescriptionLineView.shouldSetCellHeightExt()) {
            // Uses the triggering view's own measured height, set only while the guard above
            // allows it.
            PublicTransportRouteDescriptionLineView.setCellHeightExt(
                preDrawView.measuredHeight.toFloat()
            )
        }
    }
}
