package com.lorvonex.androidsphere.map

import android.view.View

import com.lorvonex.androidsphere.utils.AppUtils

internal class DisplayButtonClickAction(
    private val view: View,
    private val activity: MapActivity
) : Function0<Unit> {
    override fun invoke() {
        // Only a non-negative tag, set from the button type by DisplayButtonAction, leads to a
        // click.
        if (view.getTag() as Int >= 0) {
            synchronized(AppUtils.lock) {
                val type = view.getTag() as Int
                activity.onMapButtonClick(type)
            }
        }
    }
}
