/*
 * Runs the navigation screen. updateData fills the top and map action strips from
 * GEMAndroidAutoMapView and takes the bridge's latest navigation data. onDestroy ends navigation
 * through the session's navigation manager and removes the notification.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.base.SessionBase
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.NavigationScreen
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * The navigation screen this app displays when the user navigates to a position.
 */
internal class StartNavigationScreen(private val session: SessionBase, private val bridge: BridgeImpl, context: CarContext) : NavigationScreen(context)
{
	override fun onDestroy()
	{
		super.onDestroy()

		session.navigationManager.navigationEnded()
		CarAppNotifications.eraseNotification()
	}

	override fun updateData()
	{
		GEMSdkCall.execute {
			actionStripModelList = GEMAndroidAutoMapView.getActionModels(true)
			// If no actions come back, the strip gets the app icon and an inert "-" action, so it
			// is not left empty.
			if (actionStripModelList.size == 0) {
				actionStripModelList.add(UIActionModel.appIconModel())
				actionStripModelList.add(UIActionModel(text = "-", onClicked = {}))
			}

			mapActionStripModelList = GEMAndroidAutoMapView.getActionModels(false)
		}

		// This is read outside GEMSdkCall.execute. A null value keeps the navigationData already
		// shown.
		val data = bridge.navigationData
		if (data != null) {
			navigationData = data
		}
	}
}
