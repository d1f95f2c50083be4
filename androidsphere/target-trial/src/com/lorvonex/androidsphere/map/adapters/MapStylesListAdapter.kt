package com.lorvonex.androidsphere.map.adapters

import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.map.GEMMapStylesView
import com.lorvonex.androidsphere.map.viewmodel.MapStylesActivityViewModel
import com.lorvonex.androidsphere.map.viewmodel.MapStylesViewModel
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Recycler View adapter for the map styles list
 */

class MapStylesListAdapter(
    parent: GEMActivity,
    viewId: Long,
    private val mapStylesActivityViewModel: MapStylesActivityViewModel
) : BaseMapStylesListAdapter(parent, viewId, mapStylesActivityViewModel) {

    init {
        val width = AppUtils.getScreenWidth(parent)
        val height = AppUtils.getScreenHeight(parent)
        // Passing the smaller screen side gives the same value in portrait and landscape.
        MapStylesViewModel.displayWidth = width.coerceAtMost(height)
        // load() must run before mapStylesList is read, because the adapter shows that list.
        mapStylesActivityViewModel.load()
        listItems = mapStylesActivityViewModel.mapStylesList
    }

    override fun onItemClick(viewId: Long, position: Int) {
        GEMMapStylesView.onItemClick(viewId, position)
    }

    override fun onStatusImageClick(viewId: Long, position: Int) {
        GEMMapStylesView.onStatusImageClick(viewId, position)
    }

    override fun onActionClick(viewId: Long, position: Int, action: Int) {
        GEMMapStylesView.onActionClick(viewId, position, action)
    }

    override fun addImageLoaderRequest(position: Int) {
        mapStylesActivityViewModel.imageLoader.addRequest(position)
    }

    fun refresh() {

        mapStylesActivityViewModel.load()
        listItems = mapStylesActivityViewModel.mapStylesList
        // A reload may change the size and order of the list, so every row is rebound rather than
        // single items.
        notifyDataSetChanged()

    }

    fun refreshItem(index: Int) {

        // The index must be valid in both the view model list and listItems. Out-of-range updates
        // are dropped without notice.
        if (index in mapStylesActivityViewModel.mapStylesList.indices && index < listItems.size) {
            listItems[index] = mapStylesActivityViewModel.mapStylesList[index]
            notifyItemChanged(index)
        }

    }

    fun refreshItemStatus(index: Int) {
        if (index in mapStylesActivityViewModel.mapStylesList.indices && index < listItems.size) {
            // The view model entry is updated first, then copied into listItems, and only that row
            // is redrawn.
            mapStylesActivityViewModel.refreshItemStatus(index)
            listItems[index] = mapStylesActivityViewModel.mapStylesList[index]
            notifyItemChanged(index)
        }
    }

    fun refreshItemProgress(index: Int, progress: Float) {
        if (index in mapStylesActivityViewModel.mapStylesList.indices && index < listItems.size) {
            mapStylesActivityViewModel.refreshItemProgress(index, progress)
            listItems[index] = mapStylesActivityViewModel.mapStylesList[index]
            notifyItemChanged(index)
        }
    }

    fun refreshItemStatusColor(index: Int, color: Int) {
        if (index in mapStylesActivityViewModel.mapStylesList.indices && index < listItems.size) {
            mapStylesActivityViewModel.refreshItemStatusColor(index, color)
            listItems[index] = mapStylesActivityViewModel.mapStylesList[index]
            notifyItemChanged(index)
        }
    }

    fun refreshItemActions(index: Int) {
        if (index in mapStylesActivityViewModel.mapStylesList.indices && index < listItems.size) {
            mapStylesActivityViewModel.refreshItemActions(index)
            listItems[index] = mapStylesActivityViewModel.mapStylesList[index]
            notifyItemChanged(index)
        }
    }

}
