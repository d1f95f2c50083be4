package com.lorvonex.androidsphere.map

import android.view.View

import com.lorvonex.androidsphere.utils.AppUtils

internal class SetButtonClickAction(
    private val activity: MapActivity,
    private val view: View?
) : Function0<Unit> {
    override fun invoke() {
        synchronized(AppUtils.lock) {
            // The tag holds the button type that SetButtonAction stored on the button.
            val type = view?.getTag() as Int
            activity.onMapButtonClick(type)
        }
    }
}
