/*
 * Fills the screen's horizontal and vertical action lists from GEMAndroidAutoMapView, using the
 * true call for horizontal and the false call for vertical.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.androidsphere.androidauto.screens.FreeNavigationScreen

class BridgeImplFreeNavigationScreen(context: CarContext) : FreeNavigationScreen(context) {

    override fun updateData() {
        horizontalActions = GEMAndroidAutoMapView.getActionModels(true)
        verticalActions = GEMAndroidAutoMapView.getActionModels(false)
    }
}
