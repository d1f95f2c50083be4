package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.utils.AppUtils

internal class MapButtonClickAction(
    private val activity: MapActivity,
    private val type: Int
) : Function0<Unit> {
    override fun invoke() {
        // type is handed to onMapButtonClick unchanged, under AppUtils.lock.
        synchronized(AppUtils.lock) {
            activity.onMapButtonClick(type)
        }
    }
}
