package com.lorvonex.androidsphere.map.adapters

import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.map.GEMMapStylesPagerView
import com.lorvonex.androidsphere.map.model.MapStyleItem
import com.lorvonex.androidsphere.map.viewmodel.MapStylesPagerActivityViewModel

class MapStylesPagerListAdapter(
    activity: GEMActivity, viewId: Long,
    private val mapStylesPagerActivityViewModel: MapStylesPagerActivityViewModel,
    listItems: List<MapStyleItem?>,
    page: Int = -1
) :
    BaseMapStylesListAdapter(activity, viewId, mapStylesPagerActivityViewModel, page) {

    init {
        setListItems(listItems)
    }

    /**
     * Callbacks without a page index do nothing here; this adapter only forwards the page-aware
     * variants.
     */
    override fun onItemClick(viewId: Long, position: Int) {}

    override fun onStatusImageClick(viewId: Long, position: Int) {}

    override fun onActionClick(viewId: Long, position: Int, action: Int) {}

    override fun onItemClick(viewId: Long, page: Int, position: Int) {
        GEMMapStylesPagerView.onItemClick(viewId, page, position)
    }

    override fun onStatusImageClick(viewId: Long, page: Int, position: Int) {
        GEMMapStylesPagerView.onStatusImageClick(viewId, page, position)
    }

    override fun onActionClick(viewId: Long, page: Int, position: Int, action: Int) {
        GEMMapStylesPagerView.onActionClick(viewId, page, position, action)
    }

    override fun didSelectItem(viewId: Long, page: Int, position: Int) {
        // Selection changes are handed to GEMSdk.post rather than forwarded inline like the click
        // callbacks.
        GEMSdk.post {
            GEMMapStylesPagerView.didSelectItem(viewId, page, position)
        }
    }

    override fun didDeselectItem(viewId: Long, page: Int, position: Int) {
        GEMSdk.post {
            GEMMapStylesPagerView.didDeselectItem(viewId, page, position)
        }
    }

    override fun addImageLoaderRequest(position: Int) {}

    override fun addImageLoaderRequest(page: Int, position: Int) {
        // Image requests are keyed by page and position, so the no-page overload does nothing.
        mapStylesPagerActivityViewModel.imageLoader.addRequest(page, position)
    }

    fun enableItemsSelection() {
        // Every row's selectable state changes, so the whole list is rebound.
        areItemsSelectable = true
        notifyDataSetChanged()
    }

    fun disableItemsSelection() {
        areItemsSelectable = false
        notifyDataSetChanged()
    }

    /**
     * Refresh items selection
     */
    fun refreshItemsSelection(page: Int) {
        mapStylesPagerActivityViewModel.loadItemsSelection(page)
        // The model's selection for this page is reloaded before the range check, so an
        // out-of-range page still triggers the load but changes no rows.
        if (page in 0 until mapStylesPagerActivityViewModel.mapStylesPagesList.size) {
            mapStylesPagerActivityViewModel.mapStylesPagesList[page]?.pageItems?.also { pageItems ->
                for (i in 0 until minOf(listItems.size, pageItems.size)) {
                    // Null entries in the adapter's list are skipped; only rows whose selected or
                    // selectable flag differs from the model are copied over and rebound.
                    val itemInList: MapStyleItem = listItems[i] ?: continue
                    pageItems[i]?.also { mapStyleItem ->
                        if (itemInList.isSelected != mapStyleItem.isSelected || itemInList.isSelectable != mapStyleItem.isSelectable) {
                            itemInList.isSelected = mapStyleItem.isSelected
                            itemInList.isSelectable = mapStyleItem.isSelectable
                            notifyItemChanged(i)
                        }
                    }
                }
            }
        }
    }

    /**
     * Refresh an item from a list
     * @param page index of the page
     * @param index index of the item in the page
     */
    fun refreshItem(page: Int, index: Int) {
        mapStylesPagerActivityViewModel.mapStylesPagesList[page]?.pageItems?.apply {
            if (index in indices && index < listItems.size) {
                val item: MapStyleItem? = this[index]
                (listItems as MutableList<MapStyleItem?>)[index] = item
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Refresh the pager model and adapter's items list
     */
    fun refreshItems(page: Int) {
        mapStylesPagerActivityViewModel.loadPageList(page)
        // If the page has no items the old list stays, but every row is still rebound.
        mapStylesPagerActivityViewModel.mapStylesPagesList[page]?.pageItems?.also { setListItems(it) }
        notifyDataSetChanged()
    }

    /**
     * Refresh the status of an item.
     * @param page index of the page
     * @param index index of the item in the page
     */
    fun refreshItemStatus(page: Int, index: Int) {
        val pagerModel = mapStylesPagerActivityViewModel
        pagerModel.mapStylesPagesList[page]?.pageItems?.apply {
            if (index in indices && index < listItems.size) {
                pagerModel.refreshItemStatus(page, index)
                val item = this[index]
                (listItems as MutableList<MapStyleItem?>)[index] = item
                notifyItemChanged(index)
            }
        }

    }

    /**
     * Refresh the progress of an item.
     * @param page index of the page
     * @param index index of the item in the page
     */
    fun refreshItemProgress(page: Int, index: Int, progress: Float) {
        val pagerModel = mapStylesPagerActivityViewModel
        pagerModel.mapStylesPagesList[page]?.pageItems?.apply {
            // The index must be valid in both the model's page and the adapter's list before
            // either is touched.
            if (index in indices && index < listItems.size) {
                // The model is updated first, so the item read next already carries the new
                // progress.
                pagerModel.refreshItemProgress(page, index, progress)
                val item = this[index]
                (listItems as MutableList<MapStyleItem?>)[index] = item
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Refresh the status color of an item.
     * @param page index [Int] of the page
     * @param index position [Int] in the page
     * @param color the new color for border
     */
    fun refreshItemStatusColor(page: Int, index: Int, color: Int) {
        val pagerModel = mapStylesPagerActivityViewModel
        pagerModel.mapStylesPagesList[page]?.pageItems?.apply {
            if (index in indices && index < listItems.size) {
                pagerModel.refreshItemStatusColor(page, index, color)
                val item = this[index]
                (listItems as MutableList<MapStyleItem?>)[index] = item
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Refresh the actions of an item.
     * @param page index of the page
     * @param index index of the item in the page
     */
    fun refreshItemActions(page: Int, index: Int) {
        val pagerModel = mapStylesPagerActivityViewModel
        pagerModel.mapStylesPagesList[page]?.pageItems?.apply {
            if (index in indices && index < listItems.size) {
                pagerModel.refreshItemActions(page, index)
                val item = this[index]
                (listItems as MutableList<MapStyleItem?>)[index] = item
                notifyItemChanged(index)
            }
        }
    }

    /**
     * Notify listView for removed item from the list
     * @param page index of the page
     * @param index index of the removed item in the page
     */
    fun didRemoveItem(page: Int, index: Int) {
        // The model removes the item before the view is told, so the removal notice follows the
        // updated data.
        mapStylesPagerActivityViewModel.didRemoveItem(page, index)
        notifyItemRemoved(index)
    }
}
