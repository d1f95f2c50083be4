package com.lorvonex.androidsphere.route.viewmodel

import android.graphics.Bitmap

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.GEMPublicTransportRoutesView
import com.lorvonex.androidsphere.route.RoutesViewModel
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Holds the title, sort menu texts, toolbar text and settings icon for the public transport route
 * list identified by viewId.
 */
class PublicTransportRoutesViewModel(viewId: Long) : RoutesViewModel(viewId) {
    private val toolbarIconSize: Int = GEMApplication.appResources.getDimension(
        R.dimen.toolbar_icon_size
    ).toInt()
    var title: String = ""
    var sortByTimeText: String = ""
    var sortByDepartureTimeText: String = ""
    var sortByTripDurationText: String = ""
    /**
     * Holds 0 until load() runs. After that it holds the SDK's selected sort menu index.
     */
    var menuSelectedItemIndex: Int = 0
    var toolbarText: String = ""
    var settingsIcon: Bitmap? = null

    fun load() {
        GEMSdkCall.execute {
            title = GEMPublicTransportRoutesView.getTitle(viewId)
            // The text field is chosen by enum ordinal, so reordering
            // TPublicTransportRoutesTextField changes which text is fetched.
            sortByTimeText = GEMPublicTransportRoutesView.getText(
                viewId,
                GEMPublicTransportRoutesView.TPublicTransportRoutesTextField.ESortByTime.ordinal
            )
            sortByDepartureTimeText = GEMPublicTransportRoutesView.getText(
                viewId,
                GEMPublicTransportRoutesView.TPublicTransportRoutesTextField.ESortByDepartureTime.ordinal
            )
            sortByTripDurationText = GEMPublicTransportRoutesView.getText(
                viewId,
                GEMPublicTransportRoutesView.TPublicTransportRoutesTextField.ESortByTripDuration.ordinal
            )
            menuSelectedItemIndex = GEMPublicTransportRoutesView.getSelectedSortMenuItem(viewId)
            toolbarText = GEMPublicTransportRoutesView.getToolbarText(viewId)
            // The settings icon is built only on the first load() and reused afterwards. It is a
            // toolbarIconSize square.
            if (settingsIcon == null) {
                settingsIcon =
                    AppUtils.createBitmap(
                        GEMPublicTransportRoutesView.getImage(
                            viewId,
                            GEMPublicTransportRoutesView.TPublicTransportRoutesImageField.ESettings.ordinal,
                            toolbarIconSize
                        ),
                        toolbarIconSize,
                        toolbarIconSize
                    )
            }
        }
    }
}
