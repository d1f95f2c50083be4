package com.lorvonex.androidsphere.status

import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Holds the texts for one viewId. They stay empty until load() sets them.
 */
class AndroidAutoStatusViewModel(val viewId: Long) : ViewModel() {
    var applicationNameText: String = ""
    var connectedToAndroidAutoText: String = ""
    var disconnectText: String = ""
    var iAmNotDrivingText:String = ""
    var iAmNotDrivingDescription: String = ""

    fun load() {
        // The activity assigns these fields to views as soon as load() returns.
        GEMSdkCall.execute {
            // A null from getText becomes an empty string, so views never receive null.
            applicationNameText = GEMAndroidAutoStatusView.getText(
                viewId,
                GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EApplicationName.ordinal
            ) ?: ""

            connectedToAndroidAutoText = GEMAndroidAutoStatusView.getText(
                viewId,
                GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EConnectedToAndroidAuto.ordinal
            ) ?: ""

            disconnectText = GEMAndroidAutoStatusView.getText(
                viewId,
                GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EDisconnect.ordinal
            ) ?: ""

            iAmNotDrivingText = GEMAndroidAutoStatusView.getText(
                viewId,
                GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EIAmNotDriving.ordinal
            ) ?: ""

            iAmNotDrivingDescription = GEMAndroidAutoStatusView.getText(
                viewId,
                GEMAndroidAutoStatusView.TAndroidAutoStatusViewField.EIAmNotDrivingDescription.ordinal
            ) ?: ""
        }
    }
}
