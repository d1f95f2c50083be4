package com.lorvonex.androidsphere.route.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.GEMRouteDescriptionPagerView
import com.lorvonex.androidsphere.route.model.RouteDescriptionListItem
import com.lorvonex.androidsphere.route.model.RouteDescriptionPagerItem
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.PagerListImageLoader

/**
 * Holds the pages and items for the pager view identified by viewId. The image loader starts when
 * the model is created, so onViewClosed must be called to stop it.
 */
class RouteDescriptionPagerViewModel(val viewId: Long) : ViewModel() {
    var routeDescriptionPagerList: MutableList<RouteDescriptionPagerItem> = mutableListOf()
    private val iconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
    var pagesCount = 0
    var emptyPreviewBmp: Bitmap? = null

    /**
     * Loads item icons on demand. The icon is fetched on the SDK thread, then stored and the row
     * refreshed on the UI thread.
     */
    val pagerImageLoader: PagerListImageLoader = object : PagerListImageLoader() {
        override fun runRequest(requestPage: Int, requestIndex: Int) {
            GEMSdkCall.execute {
                // Requests can arrive before loadAllPages fills the list, or for indices the
                // current list no longer has. Such requests are dropped.
                if (requestPage in routeDescriptionPagerList.indices) {
                    val item = routeDescriptionPagerList[requestPage]
                    if (item != null && requestIndex in item.pageItems.indices) {
                        val bmp = AppUtils.createBitmap(
                            GEMRouteDescriptionPagerView.getItemImage(
                                viewId, requestPage, requestIndex, iconSize, iconSize
                            ),
                            iconSize,
                            iconSize
                        )

                        // If the image is null, nothing is posted and the item keeps its previous
                        // bitmap.
                        if (bmp != null) {
                            GEMApplication.uiHandler.post {
                                // This writes to the item taken from the list on the SDK thread,
                                // not to a fresh lookup.
                                item.pageItems[requestIndex]?.bmp = bmp
                                GEMRouteDescriptionPagerView.refreshItem(
                                    viewId, requestPage, requestIndex
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        pagerImageLoader.start()
    }

    fun loadAllPages() {
        GEMSdkCall.execute {
            // The count is kept even when it is negative.
            pagesCount = GEMRouteDescriptionPagerView.getPagesCount(viewId)

            // A negative count leaves the previous list in place. A count of zero gives an empty
            // list.
            if (pagesCount >= 0) {
                // Every page starts as a default item. A page whose item count is negative keeps
                // that default.
                routeDescriptionPagerList = MutableList(pagesCount) { RouteDescriptionPagerItem() }
                for (pageIndex in 0 until pagesCount) {
                    val pageItemsCount =
                        GEMRouteDescriptionPagerView.getItemsCount(viewId, pageIndex)
                    if (pageItemsCount >= 0) {
                        val pageList: List<RouteDescriptionListItem> =
                            MutableList(pageItemsCount) { RouteDescriptionListItem() }
                        for (j in 0 until pageItemsCount) {
                            // Set the description list item
                            pageList[j]?.text = GEMRouteDescriptionPagerView.getItemText(
                                viewId, pageIndex, j
                            )
                            pageList[j]?.description =
                                GEMRouteDescriptionPagerView.getItemDescription(
                                    viewId,
                                    pageIndex,
                                    j
                                )
                            pageList[j]?.descriptionColor =
                                AppUtils.getColor(
                                    GEMRouteDescriptionPagerView.getItemDescriptionColor(
                                        viewId,
                                        pageIndex,
                                        j
                                    )
                                )
                            pageList[j]?.statusText =
                                GEMRouteDescriptionPagerView.getItemStatusText(viewId, pageIndex, j)
                            pageList[j]?.statusDescription =
                                GEMRouteDescriptionPagerView.getItemStatusTextDescription(
                                    viewId, pageIndex, j
                                )

                            // Only the first three items of each page get an icon here. The rest
                            // come from pagerImageLoader.
                            if (j < 3) {
                                val currentBufferImage: ByteArray? =
                                    GEMRouteDescriptionPagerView.getItemImage(
                                        viewId,
                                        pageIndex,
                                        j,
                                        iconSize,
                                        iconSize
                                    )
                                pageList[j]?.bmp = AppUtils.createBitmap(
                                    currentBufferImage, iconSize, iconSize
                                )
                                // Built once, from the first non-null image buffer. The buffer is
                                // overwritten only after the item's own bitmap has been created
                                // from it. The result is an iconSize-square bitmap with every byte
                                // 0xFF.
                                if (emptyPreviewBmp == null && currentBufferImage != null) {
                                    currentBufferImage.fill(0xFF.toByte())
                                    emptyPreviewBmp = AppUtils.createBitmap(
                                        currentBufferImage, iconSize, iconSize
                                    )
                                }
                            }
                        }

                        val title = GEMRouteDescriptionPagerView.getTitle(viewId, pageIndex)
                        val noDataText =
                            GEMRouteDescriptionPagerView.getNoDataText(viewId, pageIndex)
                        val itemDescriptionDisplayMaxRowsCount =
                            GEMRouteDescriptionPagerView.getItemDescriptionDisplayMaxRowsCount(
                                viewId,
                                pageIndex
                            )
                        // This replaces the default item for this page.
                        routeDescriptionPagerList[pageIndex] = RouteDescriptionPagerItem(
                            title, pageList.toMutableList(), noDataText, itemDescriptionDisplayMaxRowsCount
                        )
                    }
                }
            }
        }
    }

    /**
     * Stopping the loader here keeps queued requests from reaching a closed view.
     */
    fun onViewClosed() {
        pagerImageLoader.stop()
    }
}
