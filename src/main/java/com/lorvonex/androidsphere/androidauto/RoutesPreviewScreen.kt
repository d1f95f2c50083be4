/*
 * Lists the routes to a destination, one row per route with arrival time, distance, duration and a
 * traffic colour, all read by index from GEMAndroidAutoMapView. Selecting a row passes its index
 * to didSelectRoute. The Start action begins navigation, and going back closes the route overview.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import androidx.car.app.model.CarColor
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.model.UIRouteModel
import com.lorvonex.androidsphere.androidauto.screens.PreviewRoutesScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.sdk.util.EnumHelp

internal class RoutesPreviewScreen(private val bridge: BridgeImpl, context: CarContext) : PreviewRoutesScreen(context)
{
	val modelView = GEMAndroidAutoMapView

	/**
	 * Loading is set when no routes exist at construction. updateData clears it once a refresh
	 * finds at least one route.
	 */
	init {
		if (modelView.getRoutesCount() == 0) {
			loading = true
		}
	}

	override fun didSelectItem(index: Int)
	{
		GEMSdkCall.execute {
			// Tapping the row that is already selected does not call didSelectRoute again.
			if (selectedIndex != index) {
				modelView.didSelectRoute(index)
			}

			selectedIndex = index
		}
	}

	override fun updateData()
	{
		GEMSdkCall.execute {
			title = modelView.getDestinationName()
			noDataText = "-"
			// A refresh resets the selection to the first route only when the current one is out of range.
			if (selectedIndex !in 0..<modelView.getRoutesCount()) {
				selectedIndex = 0
			}
			headerAction = UIActionModel.backModel()
			actionStripModelList = bridge.getHorizontalActionsList(2)
			navigateAction = UIActionModel().apply {
				text = "Start"
				iconId = R.drawable.play_arrow_green
				onClicked = {
					GEMSdkCall.execute {
						modelView.startNavigation()
					}
				}
			}

			// The rows are rebuilt on every refresh in route order, so row i always matches route
			// index i in the map view.
			itemModelList = ArrayList()
			modelView.getRoutesCount().let { count ->
				if (count > 0) {
					loading = false
				}

				for (i in 0..<count) {
					// The numeric traffic code is turned into the TTrafficColor enum and then
					// mapped to the matching CarColor for the row.
					val color = EnumHelp.fromInt<GEMAndroidAutoMapView.TTrafficColor>(modelView.getTrafficColor(i))
					itemModelList.add(
						UIRouteModel(
							modelView.getEstimatedTimeOfArrival(i),
							modelView.getDistanceToDestination(i),
							modelView.getTimeToDestination(i),
						when (color) {
							GEMAndroidAutoMapView.TTrafficColor.EGreen -> CarColor.GREEN
							GEMAndroidAutoMapView.TTrafficColor.EYellow -> CarColor.YELLOW
							GEMAndroidAutoMapView.TTrafficColor.ERed -> CarColor.RED
						},
					))
				}
			}
		}
	}

	override fun onBackPressed()
	{
		super.onBackPressed()

		GEMSdkCall.execute {
			// The map view is told that the route overview closed only after the base class has
			// handled back.
			modelView.didCloseRouteOverview()
		}
	}
}
