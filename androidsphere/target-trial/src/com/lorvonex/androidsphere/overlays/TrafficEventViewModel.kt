package com.lorvonex.androidsphere.overlays

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.overlays.GEMTrafficEventView.TTrafficEventField
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Holds the display data for the traffic event view identified by viewId. Fields keep their
 * defaults until load runs.
 */
class TrafficEventViewModel(private val viewId: Long) : ViewModel() {
    var hasDeleteAction = false
    var trafficEventImage: Bitmap? = null
    var trafficEventDescription = ""
    
    /**
     * -1 marks that no transport mode has been loaded yet.
     */
    var transportMode = -1
    var lengthText = ""
    var delayText = ""
    var fromText = ""
    var fromValue = ""
    var toText = ""
    var toValue = ""
    var validFromText = ""
    var validFromValue = ""
    var validUntilText = ""
    var validUntilValue = ""

    fun load() = GEMSdkCall.execute {
        val mapButtonWidth = GEMApplication.appResources
            .getDimension(R.dimen.map_button_width).toInt()
        // This uses the same sizing as the safety camera image: the height equals the button width
        // and the width is scaled by the aspect ratio, then truncated.
        val imageWidth = (mapButtonWidth * GEMTrafficEventView.getImageAspectRatio(viewId)).toInt()
        trafficEventImage = AppUtils.createBitmap(GEMTrafficEventView.getImage(viewId, imageWidth, mapButtonWidth), imageWidth, mapButtonWidth)
        transportMode = GEMTrafficEventView.getTransportMode(viewId)
        // Text is requested by TTrafficEventField ordinal, so the enum's declaration order must
        // not change.
        trafficEventDescription = GEMTrafficEventView.getText(viewId, TTrafficEventField.EDescription.ordinal)
        lengthText = GEMTrafficEventView.getText(viewId, TTrafficEventField.ELengthText.ordinal)
        delayText = GEMTrafficEventView.getText(viewId, TTrafficEventField.EDelayText.ordinal)
        fromText = GEMTrafficEventView.getText(viewId, TTrafficEventField.EFromText.ordinal)
        fromValue = GEMTrafficEventView.getText(viewId, TTrafficEventField.EFromValue.ordinal)
        toText = GEMTrafficEventView.getText(viewId, TTrafficEventField.EToText.ordinal)
        toValue = GEMTrafficEventView.getText(viewId, TTrafficEventField.EToValue.ordinal)
        validFromText = GEMTrafficEventView.getText(viewId, TTrafficEventField.EValidFromText.ordinal)
        validFromValue = GEMTrafficEventView.getText(viewId, TTrafficEventField.EValidFromValue.ordinal)
        validUntilText = GEMTrafficEventView.getText(viewId, TTrafficEventField.EValidUntilText.ordinal)
        validUntilValue = GEMTrafficEventView.getText(viewId, TTrafficEventField.EValidUntilValue.ordinal)
        hasDeleteAction = GEMTrafficEventView.hasDeleteAction(viewId)
    }
}
