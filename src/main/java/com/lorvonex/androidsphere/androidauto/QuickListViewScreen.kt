/*
 * Shows the list view named by viewId on the car screen, reading its title, items and empty-state
 * text from a ListView model inside GEMSdkCall.execute blocks. onCreate registers the view with
 * the model and onDestroy closes it, so updateData runs its queries between those two calls. Item
 * clicks go back to the model by index.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.QuickListGEMScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils
import java.util.ArrayList

internal class QuickListViewScreen(private val viewId: Long, private val bridge: BridgeImpl, context: CarContext) : QuickListGEMScreen(context)
{
	val modelView = ListView()

	override fun onCreate()
	{
		super.onCreate()

		GEMSdkCall.execute {
			modelView.didCreateView(viewId)
		}
	}

	override fun onDestroy()
	{
		super.onDestroy()

		GEMSdkCall.execute {
			modelView.onCloseView(viewId)
		}
	}

	override fun onListItemsVisibilityChanged(startIndex: Int, endIndex: Int) {
	}

	override fun updateData()
	{
		GEMSdkCall.execute {
			title = modelView.getTitle(viewId) ?: ""
			noDataText = modelView.getNoDataText(viewId)
			headerAction = UIActionModel.backModel()
			actionStripModelList = bridge.getHorizontalActionsList(2)

			// A new list is built on every refresh, so items from an earlier update are not
			// carried over.
			listItemModelList = ArrayList()
			modelView.getItemsCount(viewId).let { count ->
				for (i in 0..<count) {
					GenericListItemModel().apply {
						title = modelView.getItemText(viewId, i)
						description = modelView.getItemDescription(viewId, i)
						distanceInMeters = modelView.getItemDistanceInMeters(viewId, i)
						// The image is requested at bridge.itemsIconSize on both sides and turned
						// into a bitmap of the same size.
						icon = AppUtils.createBitmap(modelView.getItemImage(viewId, i, bridge.itemsIconSize, bridge.itemsIconSize), bridge.itemsIconSize, bridge.itemsIconSize)
						lat = modelView.getItemLatitude(viewId, i)
						lon = modelView.getItemLongitude(viewId, i)
						browsable = modelView.getItemIsBrowsable(viewId, i)
						// The lambda captures the loop index i, so each row reports its own
						// position to onItemClick.
						onClicked = {
							GEMSdkCall.execute {
								modelView.onItemClick(viewId, i)
							}
						}

						listItemModelList.add(this)
					}
				}
			}

			// Loading stays on only when there are no items and no empty-state text. For example,
			// zero items with a non-empty noDataText gives loading = false.
			loading = listItemModelList.isEmpty() && noDataText.isEmpty()
		}
	}
}
