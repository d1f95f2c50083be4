/*
 * Builds the root list screen from GEMAndroidAutoMenuView for impl.mainViewId. A value of -1 means
 * there is no main view yet: updateData then sets loading and stops, and onDestroy skips cleanup.
 * Otherwise updateData fills the title, no-data text, action strip and items by index inside
 * GEMSdkCall.execute. Each item's click is handled by a MenuItemClickAction bound to impl and that
 * index.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext
import com.lorvonex.androidsphere.androidauto.menu.GEMAndroidAutoMenuView
import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel
import com.lorvonex.androidsphere.androidauto.model.UIActionModel
import com.lorvonex.androidsphere.androidauto.screens.QuickListGEMScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils

class MainScreen(context: CarContext, private val impl: BridgeImpl) :
    QuickListGEMScreen(context) {

    val modelView = ListView()

    override fun onDestroy() {
        super.onDestroy()

        // When mainViewId is -1 there is no menu view to clean up, so the destroy action is
        // skipped.
        if (impl.mainViewId == -1L) return

        // OnDestroyAction gets this screen and impl and runs through GEMSdkCall.execute.
        GEMSdkCall.execute(OnDestroyAction(this, impl))
    }

    override fun updateData() {

        // The header is set before the -1 check, so it is present even while loading.
        headerAction = UIActionModel.appIconModel()

        if (impl.mainViewId == -1L) {
            loading = true
            return
        }

        // Loading is cleared before the SDK call that fills the data.
        loading = false

        GEMSdkCall.execute {

            title = GEMAndroidAutoMenuView.getTitle(impl.mainViewId) ?: ""
            noDataText = GEMAndroidAutoMenuView.getNoDataText(impl.mainViewId)
            actionStripModelList = impl.getHorizontalActionsList(2)

            // List of items
            listItemModelList.clear()

            val itemsCount = GEMAndroidAutoMenuView.getItemsCount(impl.mainViewId)

            for (index in 0 until itemsCount) {
                val listItemModel = GenericListItemModel()

                listItemModel.title = GEMAndroidAutoMenuView.getItemText(impl.mainViewId, index)
                listItemModel.description = GEMAndroidAutoMenuView.getItemDescription(impl.mainViewId, index)
                listItemModel.distanceInMeters = GEMAndroidAutoMenuView.getItemDistanceInMeters(impl.mainViewId, index)
                // The icon is fetched and converted as an impl.itemsIconSize square, the same as
                // in ListViewScreen.
                listItemModel.icon = AppUtils.createBitmap(GEMAndroidAutoMenuView.getItemImage(impl.mainViewId, index, impl.itemsIconSize, impl.itemsIconSize), impl.itemsIconSize, impl.itemsIconSize)
                listItemModel.lat = GEMAndroidAutoMenuView.getItemLatitude(impl.mainViewId, index)
                listItemModel.lon = GEMAndroidAutoMenuView.getItemLongitude(impl.mainViewId, index)
                listItemModel.browsable = GEMAndroidAutoMenuView.getItemIsBrowsable(impl.mainViewId, index)
                // Click handling goes to MenuItemClickAction, which gets the index captured when
                // this item was built.
                listItemModel.onClicked = MenuItemClickAction(impl, index)

                listItemModelList.add(listItemModel)
            }
        }
    }

}
