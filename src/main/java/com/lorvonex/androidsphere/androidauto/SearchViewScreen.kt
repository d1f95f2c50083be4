/*
 * Shows a car search screen whose contents come from the shared GEMSearchView model, keyed by
 * viewId. The screen registers itself in onCreate so the model can call back through ISearchView,
 * and in onDestroy it tells the model through onViewClosed. Text edits go to the model through
 * onTextChanged. The model answers with busy or refresh callbacks, which invalidate the screen,
 * and updateData then rebuilds the header and list by reading the model item by item. Model reads
 * and writes run inside GEMSdkCall.execute.
 */
package com.lorvonex.androidsphere.androidauto

import androidx.car.app.CarContext

import com.lorvonex.androidsphere.androidauto.model.GenericListItemModel
import com.lorvonex.androidsphere.androidauto.screens.SearchScreen
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView.TViewType
import com.lorvonex.androidsphere.search.GEMSearchView
import com.lorvonex.androidsphere.search.ISearchView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sdk.util.EnumHelp

internal class SearchViewScreen(private val viewId: Long, private val bridgeImpl: BridgeImpl, context: CarContext): SearchScreen(context), ISearchView {
    val modelView = GEMSearchView

    override fun onCreate() {
        super.onCreate()

        modelView.registerView(viewId, this)

        // For POI category and history views, an empty list at creation starts the busy state, and
        // refreshItems or hideBusyIndicator turn it off later.
        GEMSdkCall.execute {
            val type = EnumHelp.fromOrdinal<TViewType>(modelView.getViewType(viewId))
            when (type) {
                TViewType.EAndroidAutoPoiCategory, TViewType.EAndroidAutoPoisCategories, TViewType.EAndroidAutoHistory -> {
                    if (modelView.getItemsCount(viewId) == 0)
                        setLoading(true)
                }
                else -> { }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        modelView.onViewClosed(viewId)
    }

    override fun close() {
        finish()
    }

    override fun updateData() {
        GEMSdkCall.execute {
            setInitialText(modelView.getFilterText(viewId) ?: "")
            setHintText(modelView.getFilterHint(viewId) ?: "")
            val nodata = modelView.getNoDataText(viewId)
            setNoDataText(nodata)
            setShowKeyboardByDefault(false)
            // Both lists are replaced with new empty ones, so rows from an earlier call are not
            // kept before the loop adds the current items.
            setActionStripModelList(ArrayList())
            setListItemModelList(ArrayList())

            val count = modelView.getItemsCount(viewId)
            for(i in 0 until count) {
                val model = GenericListItemModel()

                model.title = modelView.getItemText(viewId, i)
                model.description = modelView.getItemDescription(viewId, i)
                model.distanceInMeters = modelView.getItemDistanceInMeters(viewId, i)
                // The same bridge icon size is passed for the requested image and for the bitmap,
                // so both dimensions stay equal.
                model.icon = AppUtils.createBitmap(modelView.getItemImage(viewId, i, bridgeImpl.itemsIconSize, bridgeImpl.itemsIconSize), bridgeImpl.itemsIconSize, bridgeImpl.itemsIconSize)
                model.lat = modelView.getItemLatitude(viewId, i)
                model.lon = modelView.getItemLongitude(viewId, i)
                model.isBrowsable = modelView.getItemIsBrowsable(viewId, i)
                // The handler captures i, so it reports the index the row had when the list was
                // built; for history views the bridge then returns to the root screen after the
                // model handles the click.
                model.onClicked = {
                    modelView.onItemClick(viewId, i)

                    val type = EnumHelp.fromOrdinal<TViewType>(modelView.getViewType(viewId))
                    when (type) {
                        TViewType.EAndroidAutoHistory -> {
                            bridgeImpl.popToRoot()
                        } else -> {

                        }
                    }
                }

                listItemModelList.add(model)
            }
        }
    }

    override fun onTextInputChanged(value: String) {
        GEMSdkCall.execute {
            modelView.onTextChanged(viewId, value)
        }
    }

    /**
     * Submitting sends the same onTextChanged call as typing, so a submit passes on nothing beyond
     * the latest text.
     */
    override fun onTextInputSubmit(value: String) {
        GEMSdkCall.execute {
            modelView.onTextChanged(viewId, value)
        }
    }

    override fun showBusyIndicator() {
        setLoading(true)

        invalidate()
    }

    override fun hideBusyIndicator() {
        setLoading(false)

        invalidate()
    }

    override fun refreshHeader() {
        invalidate()
    }

    override fun refreshItems() {
        setLoading(false)

        invalidate()
    }

    override fun refreshItem(index: Int) {
        invalidate()
    }

    override fun refreshFilterImage(appRunsOnline: Boolean) {
        invalidate()
    }

    override fun refreshFilterText(text: String) {
        invalidate()
    }

    override fun popToView() {
        bridgeImpl.popToRoot()
    }

    override fun onListItemsVisibilityChanged(startIndex: Int, endIndex: Int) {}
}
