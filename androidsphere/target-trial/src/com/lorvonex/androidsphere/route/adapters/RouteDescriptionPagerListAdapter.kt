package com.lorvonex.androidsphere.route.adapters

import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.route.GEMRouteDescriptionPagerView
import com.lorvonex.androidsphere.route.model.RouteDescriptionListItem
import com.lorvonex.androidsphere.route.viewmodel.RouteDescriptionPagerViewModel

/**
 * Adapter for one page, with items supplied by the caller. Leaving page at -1 routes every click
 * and image request to the no-op overloads.
 */
class RouteDescriptionPagerListAdapter(
    viewId: Long, viewType: Int,
    private val routeDescriptionViewModel: RouteDescriptionPagerViewModel,
    listItems: MutableList<RouteDescriptionListItem>, page: Int = -1,
    activity: GEMActivity, descriptionMaxLines: Int) :
    BaseRouteDescriptionAdapter(viewId = viewId, viewType = viewType, page = page,
        activity = activity, descriptionMaxLines = descriptionMaxLines) {

    init {
        setListItems(listItems)
        emptyPreviewBmp = routeDescriptionViewModel.emptyPreviewBmp
    }

    override fun onItemClick(viewId: Long, position: Int) {
        // Do nothing
    }

    override fun onItemClick(viewId: Long, page: Int, position: Int) {
        GEMRouteDescriptionPagerView.onItemClick(viewId, page, position)
    }

    override fun addImageLoaderRequest(position: Int) {
        // Do nothing
    }

    override fun addImageLoaderRequest(page: Int, position: Int) {
        routeDescriptionViewModel.pagerImageLoader.addRequest(page, position)
    }

    /**
     * Replaces one row from the view model's copy of the page. A missing page or null pageItems is
     * ignored.
     */
    fun refreshItem(page: Int, index: Int) {

        // Pre-checks
        if (page < 0 || page >= routeDescriptionViewModel.routeDescriptionPagerList.size)
            return

        val item = routeDescriptionViewModel.routeDescriptionPagerList[page] ?: return
        val pageItems = item.pageItems ?: return

        // The index must fit both the page's items and this adapter's list.
        if (index < 0 || index >= pageItems.size || index >= listItems.size)
            return

        // Update item
        listItems[index] = pageItems[index]
        notifyItemChanged(index)
    }
}
