/*
 * The flag passed to getActionModels picks the row for each list: true fills horizontalActions and
 * false fills verticalActions on each data refresh.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.androidsphere.androidauto.screens.FreeNavigationScreen

/**
 * The map screen used to pick a destination.
 */
class PickDestinationMapViewScreen(context: CarContext) : FreeNavigationScreen(context)
{
	override fun updateData()
	{
		horizontalActions = GEMAndroidAutoMapView.getActionModels(true)
		verticalActions = GEMAndroidAutoMapView.getActionModels(false)
	}
}
