/*
 * Shows a list from a ListView model, keyed by viewId, as a car screen. onCreate and onDestroy
 * tell the model that the view was created or closed, each inside GEMSdkCall.execute. updateData
 * reads the title, selection state and items from the model by index into a fresh list. Item
 * clicks and didSelectItem send the index back to the model.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.ListScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils

class ListViewScreen(private val viewId: Long, private val impl: BridgeImpl, context: CarContext) :
    ListScreen(context) {

    /**
     * Each screen owns its own ListView instance and queries it only through viewId.
     */
    val modelView = ListView()

    override fun onCreate() {
        super.onCreate()

        GEMSdkCall.execute {
            modelView.didCreateView(viewId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        GEMSdkCall.execute {
            modelView.onCloseView(viewId)
        }
    }

    override fun updateData() {
        GEMSdkCall.execute {
            // A null title from the model becomes an empty string.
            title = modelView.getTitle(viewId) ?: ""
            headerAction = UIActionModel.backModel()
            noDataText = modelView.getNoDataText(viewId)
            selectableList = modelView.isSelectableList(viewId)
            selectedItemIndex = modelView.getSelectedItemIndex(viewId)

            // A new list replaces the old one, so repeated updateData calls do not duplicate
            // items.
            listItemModelList = ArrayList()

            val itemsCount = modelView.getItemsCount(viewId)

            for (index in 0 until itemsCount) {
                val listItemModel = GenericListItemModel()

                listItemModel.title = modelView.getItemText(viewId, index)
                listItemModel.description = modelView.getItemDescription(viewId, index)
                listItemModel.distanceInMeters = modelView.getItemDistanceInMeters(viewId, index)
                // The image is requested and turned into a bitmap as a square of
                // impl.itemsIconSize on each side.
                listItemModel.icon = AppUtils.createBitmap(modelView.getItemImage(viewId, index, impl.itemsIconSize, impl.itemsIconSize), impl.itemsIconSize, impl.itemsIconSize)
                listItemModel.lat = modelView.getItemLatitude(viewId, index)
                listItemModel.lon = modelView.getItemLongitude(viewId, index)
                listItemModel.browsable = modelView.getItemIsBrowsable(viewId, index)
                // The lambda captures this item's index. The click runs later in its own
                // GEMSdkCall.execute.
                listItemModel.onClicked = {
                    GEMSdkCall.execute {
                        modelView.onItemClick(viewId, index)
                    }
                }

                listItemModelList.add(listItemModel)
            }

            // Loading is true only when there are no items and no no-data text. With zero items
            // and an empty text it is true, and with zero items and some text it is false.
            loading = listItemModelList.isEmpty() && noDataText.isEmpty()
        }
    }

    /**
     * Nothing local changes here. selectedItemIndex is only reread from the model on the next
     * updateData.
     */
    override fun didSelectItem(index: Int) {
            GEMSdkCall.execute {
                modelView.didSelectItem(viewId, index)
            }
    }
}
