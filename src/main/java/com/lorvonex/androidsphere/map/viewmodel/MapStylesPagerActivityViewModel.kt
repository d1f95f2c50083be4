/*
 * Holds the pager state for one map styles view id, filling page and item models from
 * GEMMapStylesPagerView calls run inside GEMSdkCall.execute. loadAllPages sizes mapStylesPagesList
 * with null slots and fills each page, and loadPageList rebuilds the items of one page. The
 * refresh and remove methods then change single items in place as SDK events arrive. Preview
 * bitmaps come through imageLoader, which reads RGBA data on the SDK call, posts the result to
 * uiHandler and asks the pager to refresh that item. Status bitmaps are shared per status type
 * through statusMap.
 */
package com.lorvonex.androidsphere.map.viewmodel

import android.graphics.Bitmap

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.GEMMapStylesPagerView
import com.lorvonex.androidsphere.map.model.MapStyleItem
import com.lorvonex.androidsphere.map.model.MapStylesPageItem
import com.lorvonex.androidsphere.pager.PagerEditButtonsViewModel
import com.lorvonex.androidsphere.pager.PagerView.TImageHeight
import com.lorvonex.androidsphere.pager.PagerView.TPagerActionType
import com.lorvonex.androidsphere.pager.PagerView.TPagerEditButtonType
import com.lorvonex.androidsphere.pager.PagerView.TTabImageType
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.PagerListImageLoader
import com.lorvonex.androidsphere.voices.GEMVoicesPagerView
import com.lorvonex.androidsphere.map.viewmodel.MapStylesViewModel.Companion.displayWidth
import com.lorvonex.androidsphere.map.viewmodel.MapStylesViewModel.Companion.emptyPreviewBmp
import com.lorvonex.androidsphere.map.viewmodel.MapStylesViewModel.Companion.iconSize

/**
 * The MapStylesPagerActivityViewModel is the view model of the Map Styles pager type.
 * */
class MapStylesPagerActivityViewModel(
    val viewId: Long, private val aspectRatio: Float
) : PagerEditButtonsViewModel(), MapStylesViewModel {
    /**
     * Last page count read by loadAllPages or loadTabIcons; it is stored even when negative, and
     * in that case both methods return before building their lists.
     */
    var pagesCount = 0
    /**
     * One slot per page, indexed by page number; a slot stays null when the SDK reports a negative
     * item count for that page.
     */
    var mapStylesPagesList: MutableList<MapStylesPageItem?> = ArrayList()
    /**
     * A null bitmap is also stored, so containsKey stays true for that id and the preview is not
     * requested again.
     */
    val previewImagesMap = HashMap<Int, Bitmap?>() //previews cached by image id

    /**
     * runRequest receives a page and item index, and its whole body runs inside an SDK call.
     */
    val imageLoader: PagerListImageLoader = object : PagerListImageLoader(15L) {
        override fun runRequest(requestPage: Int, requestIndex: Int) {
            GEMSdkCall.execute {
                // getOrNull returns null for a page out of range; the check below repeats that
                // bound and adds the item index bound.
                val pageItem = mapStylesPagesList.getOrNull(requestPage) ?: return@execute
                if (requestPage < 0 || requestPage >= mapStylesPagesList.size ||
                    requestIndex < 0 || requestIndex >= pageItem.pageItems.size) return@execute

                // previewSize is passed to getItemPreview, and its height afterwards sets the
                // bitmap height together with displayWidth.
                val previewSize = TImageHeight()
                val imageId = GEMMapStylesPagerView.getItemImageIntId(viewId, requestPage, requestIndex)
                // Page 1 is treated as the featured page. For example, an item on page 0 with
                // image id 42 that also appears on page 1 goes to the shared cache below, while an
                // item on page 2 whose id is not on page 1 gets its own previewBmp.
                if (requestPage != 1) {
                    //items that also appear on the featured page use the cached preview, the others get their own bitmap
                    val featuredItems = mapStylesPagesList.getOrNull(1)?.pageItems
                    val isIdInTheFeaturedPage = featuredItems?.any { it?.imageId == imageId } ?: false
                    if (!isIdInTheFeaturedPage) {
                        val rgbaData = GEMMapStylesPagerView.getItemPreview(viewId, requestPage, requestIndex, displayWidth, previewSize)
                        val bmp = AppUtils.createBitmap(rgbaData, displayWidth, previewSize.height)
                        bmp?.let {
                            // The index is checked again on the UI thread because didRemoveItem
                            // can shrink the list between the request and this post.
                            GEMApplication.uiHandler.post {
                                if (requestIndex >= 0 && requestIndex < pageItem.pageItems.size) {
                                    pageItem.pageItems[requestIndex]?.previewBmp = it
                                    GEMMapStylesPagerView.refreshItem(viewId, requestPage, requestIndex)
                                }
                            }
                        }

                        // Returning here keeps previews that are not shown on the featured page
                        // out of previewImagesMap.
                        return@execute
                    }
                }

                // Each image id is fetched once; later requests for the same id, from any page,
                // reuse the stored bitmap.
                if (!previewImagesMap.containsKey(imageId)) {
                    val rgbaData: ByteArray? = GEMMapStylesPagerView.getItemPreview(viewId, requestPage, requestIndex, displayWidth, previewSize)
                    previewImagesMap[imageId] = AppUtils.createBitmap(rgbaData, displayWidth, previewSize.height)
                }

                GEMApplication.uiHandler.post {
                    if (requestIndex < 0 || requestIndex >= pageItem.pageItems.size) return@post

                    // imageId is the key into previewImagesMap for the shared bitmap of this item.
                    pageItem.pageItems[requestIndex]?.imageId = imageId
                    GEMMapStylesPagerView.refreshItem(viewId, requestPage, requestIndex)
                }
            }
        }
    }

    //The key is the item status type and the value is the status bitmap
    var statusMap = HashMap<Int, Bitmap?>()
    /**
     * Dimension in pixels, truncated to an integer; used for both width and height of each tab
     * icon.
     */
    private val tabIconSize = GEMApplication.appResources.
                             getDimension(R.dimen.history_tab_icon_size).toInt()
    private val toolbarIconSize = GEMApplication.appResources.
                                  getDimension(R.dimen.small_icon_size).toInt()

    /**
     * Uses the MapStylesViewModel implementation of loadTitle instead of the one from the other
     * supertype.
     */
    override fun loadTitle(viewId: Long) = super<MapStylesViewModel>.loadTitle(viewId)

    /**
     * returns the image from SDK for select all and deselect all buttons
     */
    override fun loadBitmaps() {
        // Each edit button bitmap is built only while it is still null, as a square of
        // toolbarIconSize.
        if (selectAllBmp == null) {
            selectAllBmp =
                AppUtils.createBitmap(
                    GEMMapStylesPagerView.getEditButtonImage(
                        viewId,
                        TPagerEditButtonType.ESelectAll.ordinal,
                        toolbarIconSize
                    ),
                    toolbarIconSize, toolbarIconSize
                )
        }
        if (deselectAllBmp == null) {
            deselectAllBmp =
                AppUtils.createBitmap(
                    GEMMapStylesPagerView.getEditButtonImage(
                        viewId,
                        TPagerEditButtonType.EDeselectAll.ordinal,
                        toolbarIconSize
                    ),
                    toolbarIconSize, toolbarIconSize
                )
        }
    }

    override fun getButtonsCount(page: Int) = GEMMapStylesPagerView.getEditButtonsCount(
        viewId, page
    )

    override fun getEditButtonType(page: Int, index: Int) = GEMMapStylesPagerView.getEditButtonType(viewId, page, index)

    /**
     * getToolbarButtons runs inside the SDK call, like every other SDK read here.
     */
    fun loadToolbarButtons(page: Int) = GEMSdkCall.execute { this.getToolbarButtons(page) }

    /**
     * load all pages in order to have the pages list size known
     */
    fun loadAllPages() {
        GEMSdkCall.execute {
            pagesCount = GEMMapStylesPagerView.getPagesCount(viewId)
            if (pagesCount < 0) return@execute

            // ArrayList(pagesCount) only reserves capacity and has size 0, so it is filled with
            // nulls first; without them the indexed assignment at the end of each page would
            // throw.
            mapStylesPagesList = ArrayList(pagesCount)
            //add null elements in the map styles page list in order to keep the dimension of the list
            for (i in 0 until  pagesCount) {
                mapStylesPagesList.add(null)
            }
            for (i in 0 until pagesCount) {
                //page items
                val itemsCount = GEMMapStylesPagerView.getItemsCount(viewId, i)
                // A negative count leaves this page slot null, and the loop moves on to the next
                // page.
                if (itemsCount < 0) continue

                // Items are created first and then filled in a second pass, so each index already
                // exists when apply runs.
                val pageItems = ArrayList<MapStyleItem?>(itemsCount)
                for (j in 0 until itemsCount) {
                    pageItems.add(MapStyleItem())
                }
                for (j in 0 until itemsCount) {
                    pageItems[j]?.apply {
                        imageId = GEMMapStylesPagerView.getItemImageIntId(viewId, i, j)
                        text = GEMMapStylesPagerView.getItemText(viewId, i, j)
                        statusColor = GEMMapStylesPagerView.getItemStatusImageColor(viewId, i, j)
                        hasDeleteAction =
                            GEMMapStylesPagerView.itemHasAction(viewId, i, j, TPagerActionType.EATDelete.ordinal)
                        isSelected = GEMMapStylesPagerView.isItemSelected(viewId, i, j)
                        isSelectable = GEMMapStylesPagerView.canSelectItem(viewId, i, j)

                        itemStatus = GEMMapStylesPagerView.getItemStatusType(viewId, i, j)
                        // Example: the first item with status 2 creates its bitmap and stores it
                        // under key 2, and every later item with status 2 reuses it; a null result
                        // is cached as well.
                        statusBmp =
                            if (statusMap.containsKey(itemStatus)) {
                                statusMap[itemStatus]
                            } else {
                                AppUtils.createBitmap(
                                    GEMMapStylesPagerView.getItemStatusImage(
                                        viewId, i, j, iconSize, iconSize
                                    ), iconSize, iconSize
                                )
                                    .also { statusMap[itemStatus] = it }
                            }

                        //create a blank placeholder preview of displayWidth x (displayWidth / aspectRatio)
                        if (emptyPreviewBmp == null) {
                            // Example: with displayWidth 1080 and aspectRatio 1.5 the height is
                            // 720, and the buffer holds 4 * 1080 * 720 = 3,110,400 bytes. Filling
                            // with -1 sets every byte to 0xFF. The placeholder is built only once,
                            // by the first item that finds it null.
                            val height = (displayWidth / aspectRatio).toInt()
                            val emptyBytes = ByteArray(4 * displayWidth * height)
                            emptyBytes.fill(-1)
                            emptyPreviewBmp = AppUtils.createBitmap(emptyBytes, displayWidth, height)
                        }
                    }
                }

                //title, no data text and description
                val title = GEMMapStylesPagerView.getTitle(viewId, i)
                val noDataText = GEMMapStylesPagerView.getNoDataText(viewId, i)
                val noDataDescription = GEMMapStylesPagerView.getNoDataDescription(viewId, i)


                // Arguments go in the order items, no data text, no data description, title.
                mapStylesPagesList[i] = MapStylesPageItem(pageItems, noDataText, noDataDescription, title)
            }
        }
    }


    /**
     * load necessary information to be able to display items from a page as soon as possible
     * @param page number of page to load
     */
    fun loadPageList(page: Int) {
        GEMSdkCall.execute {
            val itemsCount = GEMMapStylesPagerView.getItemsCount(viewId, page)
            if (itemsCount < 0) return@execute

            // The new list is only swapped in at the end; if the page slot is missing or null, the
            // loaded items are dropped.
            val pageItems = ArrayList<MapStyleItem?>(itemsCount)
            for (i in 0 until itemsCount) {
                pageItems.add(MapStyleItem())
            }
            for (i in 0 until itemsCount) {
                pageItems[i]?.apply {
                    imageId = GEMMapStylesPagerView.getItemImageIntId(viewId, page, i)
                    text = GEMMapStylesPagerView.getItemText(viewId, page, i)
                    statusColor = GEMMapStylesPagerView.getItemStatusImageColor(viewId, page, i)
                    hasDeleteAction =
                        GEMMapStylesPagerView.itemHasAction(viewId, page, i, TPagerActionType.EATDelete.ordinal)
                    isSelected = GEMMapStylesPagerView.isItemSelected(viewId, page, i)
                    isSelectable = GEMMapStylesPagerView.canSelectItem(viewId, page, i)

                    itemStatus = GEMMapStylesPagerView.getItemStatusType(viewId, page, i)
                    statusBmp =
                        if (statusMap.containsKey(itemStatus)) {
                            statusMap[itemStatus]
                        } else {
                            AppUtils.createBitmap(
                                GEMMapStylesPagerView.getItemStatusImage(
                                    viewId, page, i, iconSize, iconSize
                                ), iconSize, iconSize
                            )
                                .also { statusMap[itemStatus] = it }
                        }

                    //create a blank placeholder preview of displayWidth x (displayWidth / aspectRatio)
                    if (emptyPreviewBmp == null) {
                        val height = (displayWidth / aspectRatio).toInt()
                        val emptyBytes = ByteArray(4 * displayWidth * height)
                        emptyBytes.fill(-1)
                        emptyPreviewBmp = AppUtils.createBitmap(emptyBytes, displayWidth, height)
                    }
                }
            }

            //add the page items in the page
            mapStylesPagesList.getOrNull(page)?.pageItems = pageItems
        }
    }

    /**
     * loadItemsSelection works as a refresh(page) and it will be called when changing the selected state of the items
     * */
    fun loadItemsSelection(page: Int) {
        GEMSdkCall.execute {
            if (page < 0 || page >= mapStylesPagesList.size) return@execute
            // Returns when the page slot or its item list is null.
            val pageAdapterItemsCount = mapStylesPagesList[page]?.pageItems?.size ?: return@execute

            // Only the selection flags are read again; items are not rebuilt, and the count is
            // taken from the current list.
            for (i in 0 until pageAdapterItemsCount) {
                mapStylesPagesList[page]?.pageItems?.get(i)?.apply {
                    isSelected = GEMMapStylesPagerView.isItemSelected(viewId, page, i)
                    isSelectable = GEMMapStylesPagerView.canSelectItem(viewId, page, i)
                }
            }
        }
    }

    // The tab icon is chosen by the tab image type reported by the SDK
    override fun loadTabIcons() {
        GEMSdkCall.execute {
            // The page count and tab image types are read through GEMVoicesPagerView with this
            // same viewId, and the count also overwrites pagesCount.
            pagesCount = GEMVoicesPagerView.getPagesCount(viewId)
            if (pagesCount < 0) return@execute

            tabsIconsList = ArrayList(pagesCount)
            for (i in 0 until pagesCount) {
                tabsIconsList.add(null)
            }
            for (i in 0 until pagesCount) {
                val tabType = GEMVoicesPagerView.getTabImageType(viewId, i)
                // Online content maps to the cloud icon and local content to the phone icon; any
                // other type gives 0, which leaves a null icon for that tab.
                val imageId = if (tabType == TTabImageType.EOnlineContent.ordinal) {
                    R.drawable.ic_cloud_24
                    } else if (tabType == TTabImageType.ELocalContent.ordinal) {
                    R.drawable.ic_phone_24
                    } else {
                    0
                    }

                // The drawable is drawn into a bitmap that is tabIconSize on each side.
                tabsIconsList[i] = if (imageId == 0) null else
                         ContextCompat.getDrawable(GEMApplication.applicationContext, imageId)?.toBitmap(
                            tabIconSize,
                            tabIconSize
                        )
            }
        }
    }

    /**
     * Refresh the status of an item in the map styles page list
     */
    fun refreshItemStatus(page: Int, index: Int) {
        // The page is indexed directly, so it must be in range. The item index is checked on the
        // calling thread before the SDK call.
        val pageItems = mapStylesPagesList[page]?.pageItems ?: return
        if (index < 0 || index >= pageItems.size) return

        GEMSdkCall.execute {
            pageItems[index]?.apply {
                statusColor = GEMMapStylesPagerView.getItemStatusImageColor(viewId, page, index)
                // Clears the progress display that refreshItemProgress turns on.
                progressVisible = false
                hasDeleteAction =
                    GEMMapStylesPagerView.itemHasAction(viewId, page, index, TPagerActionType.EATDelete.ordinal)

                itemStatus = GEMMapStylesPagerView.getItemStatusType(viewId, page, index)
                // Uses the same statusMap cache as the loading methods, so a new status type
                // creates its bitmap only once.
                statusBmp =
                    if (statusMap.containsKey(itemStatus)) {
                        statusMap[itemStatus]
                    } else {
                        AppUtils.createBitmap(
                            GEMMapStylesPagerView.getItemStatusImage(viewId, page, index, iconSize, iconSize),
                            iconSize, iconSize
                        )
                            .also { statusMap[itemStatus] = it }
                    }
            }
        }
    }

    /**
     * Updates only the local model without an SDK call; the page must be in range.
     */
    fun refreshItemProgress(page: Int, index: Int, progress: Float) {
        val pageItems = mapStylesPagesList[page]?.pageItems ?: return
        if (index < 0 || index >= pageItems.size) return

        // Progress is shown on the first update after a status refresh hid it; a null item is left
        // unchanged.
        if (pageItems[index]?.progressVisible == false) {
            pageItems[index]?.progressVisible = true
        }
        // The fraction becomes a truncated percentage; for example, 0.375 gives 37.
        pageItems[index]?.progress = (progress * 100).toInt()
    }

    fun refreshItemStatusColor(page: Int, index: Int, color: Int) {
        val pageItems = mapStylesPagesList[page]?.pageItems ?: return
        if (index < 0 || index >= pageItems.size) return

        // The color comes from the caller and is stored without reading it from the SDK.
        pageItems[index]?.statusColor = color
    }

    fun refreshItemActions(page: Int, index: Int) {
        val pageItems = mapStylesPagesList[page]?.pageItems ?: return
        if (index < 0 || index >= pageItems.size) return

        GEMSdkCall.execute {
            // Only the delete action flag is read again; status and selection stay as they are.
            pageItems[index]?.apply {
                hasDeleteAction =
                    GEMMapStylesPagerView.itemHasAction(viewId, page, index, TPagerActionType.EATDelete.ordinal)
            }
        }
    }

    fun didRemoveItem(page: Int, index: Int) {
        val pageItems = mapStylesPagesList[page]?.pageItems ?: return
        if (index < 0 || index >= pageItems.size) return
        // Removing shifts every later item down by one, so indexes held by pending image loader
        // posts are checked again before they are used.
        pageItems.removeAt(index)
    }

    fun refreshNoDataSection(page: Int, text: String, description: String) {
        // The texts come from the caller and replace the page's stored ones; a null page slot is
        // skipped.
        mapStylesPagesList[page]?.apply {
            noDataText = text
            noDataDescription = description
        }
    }

    fun onViewClosed() {
        // Stops the image loader when the view closes.
        imageLoader.stop()
    }
}
