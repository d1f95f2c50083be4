package com.lorvonex.androidsphere.map

import com.lorvonex.androidsphere.map.MapActivity.TMapButtonType
import com.lorvonex.androidsphere.utils.AppUtils

internal class SaveRecordingClickAction(
    private val activity: MapActivity
) : Function0<Unit> {
    override fun invoke() {
        synchronized(AppUtils.lock) {
            // The ordinal is passed because onMapButtonClick takes the button type as an Int.
            activity.onMapButtonClick(
                TMapButtonType.ESaveRecording.ordinal
            )
        }
    }
}
