package com.lorvonex.androidsphere.search.viewmodel

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.search.GEMSearchCoordinatesView

open class CoordinatesFragmentViewModel internal constructor(val viewId: Long) : ViewModel() {
    // Latitude
    var latStr = ""
    val degreesHint = "D"
    val minutesHint = "M"
    val secondsHint = "S"
    val latSpinnerList = mutableListOf("N", "S")

    // Longitude
    var longStr = ""
    val longSpinnerList = mutableListOf("E", "W")

    val degreesStr = "°"
    val minutesStr = "'"
    val secondsStr = "\""

    /**
     * Reads both labels inside GEMSdkCall.execute; until it runs, latStr and longStr stay empty.
     */
    fun loadLatLong() {
        GEMSdkCall.execute {
            // The field type's ordinal, not the enum itself, selects which text the view returns.
            latStr = GEMSearchCoordinatesView.getText(viewId, GEMSearchCoordinatesView.TSearchFieldType.ELatitude.ordinal)
            longStr = GEMSearchCoordinatesView.getText(viewId, GEMSearchCoordinatesView.TSearchFieldType.ELongitude.ordinal)
        }
    }
}
