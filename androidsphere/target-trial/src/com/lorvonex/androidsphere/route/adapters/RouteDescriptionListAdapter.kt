package com.lorvonex.androidsphere.route.adapters

import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.route.GEMRouteDescriptionView
import com.lorvonex.androidsphere.route.viewmodel.RouteDescriptionViewModel

/**
 * Unpaged adapter: page stays -1, so only the single-argument overloads are reached.
 */
class RouteDescriptionListAdapter(
    viewId: Long, viewType: Int,
    private val routeDescriptionViewModel: RouteDescriptionViewModel,
    activity: GEMActivity
) : BaseRouteDescriptionAdapter(viewId = viewId, viewType = viewType, activity = activity) {

    init {
        // The view model is loaded before its list is read.
        routeDescriptionViewModel.load()
        setListItems(routeDescriptionViewModel.routeDescriptionList)
        emptyPreviewBmp = routeDescriptionViewModel.emptyPreviewBmp
    }

    fun refresh() {
        routeDescriptionViewModel.load()
        setListItems(routeDescriptionViewModel.routeDescriptionList)
        notifyDataSetChanged()
    }

    fun refreshItem(index: Int) {

        // Both lists are checked, since the view model list can change size before refresh runs.
        if (index < 0 || index >= listItems.size || index >= routeDescriptionViewModel.routeDescriptionList.size)
            return

        listItems[index] = routeDescriptionViewModel.routeDescriptionList[index]
        notifyItemChanged(index)
    }

    override fun onItemClick(viewId: Long, position: Int) {
        GEMRouteDescriptionView.onItemClick(viewId, position)
    }

    /**
     * Not reached here, because page is always -1.
     */
    override fun onItemClick(viewId: Long, page: Int, position: Int) {
        // Do nothing
    }


    override fun addImageLoaderRequest(position: Int) {
        routeDescriptionViewModel.listImageLoader.addRequest(position)
    }

    /**
     * Not reached here, because page is always -1.
     */
    override fun addImageLoaderRequest(page: Int, position: Int) {
        // Do nothing
    }
}
