package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.utils.AppUtils

internal class CompassClickAction(
    private val activity: MapActivity
) : Function0<Unit> {
    override fun invoke() {
        // The click is handled under AppUtils.lock, like the other map button actions.
        synchronized(AppUtils.lock) {
            activity.onCompassClick()
        }
    }
}
