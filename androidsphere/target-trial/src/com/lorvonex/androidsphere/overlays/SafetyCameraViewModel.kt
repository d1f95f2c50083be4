package com.lorvonex.androidsphere.overlays

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.overlays.GEMSafetyCameraView.TSpeedCameraViewField
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Holds the display data for the safety camera view identified by viewId. Every field stays empty,
 * or null for the image, until load runs.
 */
class SafetyCameraViewModel(private val viewId: Long) : ViewModel() {
    var safetyCameraImage: Bitmap? = null
    var safetyCameraType = ""
    var speedLimitValue = ""
    var speedLimitUnit = ""

    var cameraStatusText = ""
    var cameraStatusValue = ""
    var drivingDirectionText = ""
    var drivingDirectionValue = ""
    var locationText = ""
    var locationValue = ""
    var towardsText = ""
    var towardsValue = ""
    var addedToDatabaseText = ""
    var addedToDatabaseValue = ""

    /**
     * All SDK reads go through GEMSdkCall.execute, so callers should read the fields only after
     * load.
     */
    fun load() = GEMSdkCall.execute {
        val mapButtonWidth = GEMApplication.appResources
            .getDimension(R.dimen.map_button_width).toInt()
        // The image height is the map button width and its width follows the view's aspect ratio.
        // For example, 48 px at ratio 1.5 gives 72 px, and toInt truncates any fraction.
        val imageWidth =
            (mapButtonWidth * GEMSafetyCameraView.getImageAspectRatio(viewId)).toInt()
        safetyCameraImage = AppUtils.createBitmap(GEMSafetyCameraView.getImage(viewId, imageWidth, mapButtonWidth), imageWidth, mapButtonWidth)
        // Fields are requested by enum ordinal, so reordering TSpeedCameraViewField constants
        // changes which text each property receives.
        safetyCameraType = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.EType.ordinal)
        speedLimitValue = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ESpeedLimitValue.ordinal)
        speedLimitUnit = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ESpeedLimitUnit.ordinal)
        cameraStatusText = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ECameraStatusText.ordinal)
        cameraStatusValue = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ECameraStatusValue.ordinal)
        drivingDirectionText = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.EDrivingDirectionText.ordinal)
        drivingDirectionValue = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.EDrivingDirectionValue.ordinal)
        locationText = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ELocationText.ordinal)
        locationValue = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ELocationValue.ordinal)
        towardsText = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ETowardsText.ordinal)
        towardsValue = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.ETowardsValue.ordinal)
        addedToDatabaseText = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.EAddedToDatabaseText.ordinal)
        addedToDatabaseValue = GEMSafetyCameraView.getText(viewId, TSpeedCameraViewField.EAddedToDatabaseValue.ordinal)
    }
}
