/*
 * Builds the data shown by a pager of history pages by querying GEMHistoryView for the view
 * identified by viewId, always inside GEMSdkCall.execute blocks. loadAllPages creates
 * historyPagesList with one HistoryPageItem per page. loadPageList and loadItemsSelection refresh
 * a page already in that list, while loadPageListItem and loadBitmaps(page, ...) fill in per-item
 * text and images on demand. Tab and toolbar bitmaps are created once and kept in fields, so later
 * calls reuse them. The per-page loaders index historyPagesList by page, so that list must already
 * hold the page they are asked for.
 */
package com.lorvonex.androidsphere.history

import android.graphics.Bitmap
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.pager.PagerEditButtonsViewModel
import com.lorvonex.androidsphere.pager.PagerView.TPagerActionType
import com.lorvonex.androidsphere.pager.PagerView.TPagerEditButtonType
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * viewId is passed to every GEMHistoryView call, which ties this model to a single native view.
 */
class HistoryViewModel(val viewId: Long) : PagerEditButtonsViewModel() {
    /**
     * Holds one slot per page. A slot stays null when its page reported a negative item count.
     * loadAllPages replaces the whole list.
     */
    var historyPagesList: MutableList<HistoryPageItem?> = ArrayList()
    var pagesCount = 0
    /**
     * Cached tab icons: boxBmp is used for the first tab, routeBmp for the last tab, and
     * locationBmp for every tab in between.
     */
    private var boxBmp: Bitmap? = null
    private var locationBmp: Bitmap? = null
    private var routeBmp: Bitmap? = null
    /**
     * These action labels are fetched only while they are empty, so the first successful
     * initialLoad fixes them for the model's lifetime.
     */
    var deleteText = ""
    var editText = ""
    var shareText = ""
    /**
     * Set by loadActions and describe only the item most recently passed to it.
     */
    var hasDeleteAction = false
    var hasEditAction = false
    var hasShareAction = false
    /**
     * getDimension returns a pixel float, which is truncated to Int; sizes are read once when the
     * model is constructed.
     */
    private val listIconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
    private val toolbarIconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()
    private val tabIconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.history_tab_icon_size).toInt()

    /**
     * Button count and types come directly from the native view for each page, so nothing is
     * cached here.
     */
    override fun getButtonsCount(page: Int): Int {
        return GEMHistoryView.getEditButtonsCount(viewId, page)
    }

    override fun getEditButtonType(page: Int, index: Int): Int {
        return GEMHistoryView.getEditButtonType(viewId, page, index)
    }

    /**
     * Each bitmap is created only while its field is null and is square at toolbarIconSize.
     */
    override fun loadBitmaps() {
        if (selectAllBmp == null) {
            val data = GEMHistoryView.getEditButtonImage(
                viewId, TPagerEditButtonType.ESelectAll.ordinal, toolbarIconSize
            )
            selectAllBmp = AppUtils.createBitmap(data, toolbarIconSize, toolbarIconSize)
        }

        if (deselectAllBmp == null) {
            val data = GEMHistoryView.getEditButtonImage(
                viewId, TPagerEditButtonType.EDeselectAll.ordinal, toolbarIconSize
            )
            deselectAllBmp = AppUtils.createBitmap(data, toolbarIconSize, toolbarIconSize)
        }
    }

    /**
     * pagesCount and the filter hint are refreshed on every call, unlike the action labels below.
     */
    fun initialLoad(page: Int) {
        GEMSdkCall.execute {
            pagesCount = GEMHistoryView.getPagesCount(viewId)

            searchBarHint = GEMHistoryView.getFilterHint(viewId, page)

            if (deleteText.isEmpty()) {
                deleteText = GEMHistoryView.getActionText(viewId, TPagerActionType.EATDelete.ordinal)
            }
            if (editText.isEmpty()) {
                editText = GEMHistoryView.getActionText(viewId, TPagerActionType.EATEdit.ordinal)
            }
            if (shareText.isEmpty()) {
                shareText = GEMHistoryView.getActionText(viewId, TPagerActionType.EATShare.ordinal)
            }
        }
    }

    fun loadAllPages() {
        GEMSdkCall.execute {
            pagesCount = GEMHistoryView.getPagesCount(viewId)

            // A negative count leaves the previous list untouched. A count of 0 yields an empty
            // list.
            if (pagesCount >= 0) {
                historyPagesList = MutableList(pagesCount) { null }

                for (i in 0 until pagesCount) {
                    // First we determine the items count for each page
                    val itemsCount = GEMHistoryView.getItemsCount(viewId, i)
                    // Skipping leaves this page's slot null, so the per-page loaders later find no
                    // items for it.
                    if (itemsCount < 0) continue

                    // Items are preallocated so forEachIndexed can fill them by position; for
                    // example, itemsCount 3 gives items at indices 0, 1 and 2. Their bitmaps are
                    // left unset until loadBitmaps runs.
                    val groupedItems =
                        ArrayList<HistoryListItem>(itemsCount).apply { repeat(itemsCount) { add(HistoryListItem()) } }

                    // Now get page's items data
                    groupedItems.forEachIndexed { index, it ->
                        it.itemImageType = GEMHistoryView.getItemImageType(viewId, i, index)
                        it.text = GEMHistoryView.getItemText(viewId, i, index)
                        it.description = GEMHistoryView.getItemDescription(viewId, i, index)
                        it.isSelected = GEMHistoryView.isItemSelected(viewId, i, index)
                        // Only the edit action is stored per item; delete and share are queried
                        // for a single item through loadActions.
                        it.hasEditAction = GEMHistoryView.itemHasAction(
                            viewId, i, index, TPagerActionType.EATEdit.ordinal
                        )
                    }

                    // Finally set the page content on the right index
                    historyPagesList[i] = HistoryPageItem(groupedItems)
                }
            }
        }
    }

    /**
     * Rebuilds tabsIconsList on each call but requests each cached bitmap from the native view
     * only the first time its branch is reached.
     */
    override fun loadTabIcons() {
        GEMSdkCall.execute {
            pagesCount = GEMHistoryView.getPagesCount(viewId)

            if (pagesCount >= 0) {
                tabsIconsList = MutableList(pagesCount) { null }
                for (i in 0 until pagesCount) {
                    // The first branch is checked first, so with a single page that tab gets
                    // boxBmp. With 4 pages: tab 0 gets box, tabs 1 and 2 get location, and tab 3
                    // gets route. Because locationBmp is created from the first middle tab, every
                    // middle tab shows that same image.
                    when (i) {
                        0 -> {
                            if (boxBmp == null)
                                boxBmp = AppUtils.createBitmap(
                                    GEMHistoryView.getTabImage(viewId, i, tabIconSize),
                                    tabIconSize,
                                    tabIconSize
                                )
                            tabsIconsList[i] = boxBmp
                        }
                        (pagesCount - 1) -> {
                            if (routeBmp == null)
                                routeBmp = AppUtils.createBitmap(
                                    GEMHistoryView.getTabImage(viewId, i, tabIconSize),
                                    tabIconSize,
                                    tabIconSize
                                )
                            tabsIconsList[i] = routeBmp
                        }
                        else -> {
                            if (locationBmp == null)
                                locationBmp = AppUtils.createBitmap(
                                    GEMHistoryView.getTabImage(viewId, i, tabIconSize),
                                    tabIconSize,
                                    tabIconSize
                                )
                            tabsIconsList[i] = locationBmp
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the item list of an existing page. If that page's slot is null, the fetched items
     * are discarded. New items carry no bitmap until loadBitmaps fills them.
     */
    fun loadPageList(page: Int) {
        GEMSdkCall.execute {
            // First we determine the items count for the page
            val itemsCount = GEMHistoryView.getItemsCount(viewId, page)
            if (itemsCount < 0) return@execute

            val groupedItems =
                ArrayList<HistoryListItem>(itemsCount).apply { repeat(itemsCount) { add(HistoryListItem()) } }

            // Now get page's items data
            groupedItems.forEachIndexed { index, it ->
                it.itemImageType = GEMHistoryView.getItemImageType(viewId, page, index)
                it.text = GEMHistoryView.getItemText(viewId, page, index)
                it.description = GEMHistoryView.getItemDescription(viewId, page, index)
                it.isSelected = GEMHistoryView.isItemSelected(viewId, page, index)
                it.hasEditAction = GEMHistoryView.itemHasAction(
                    viewId, page, index, TPagerActionType.EATEdit.ordinal
                )
            }

            // Finally set the page content on the right index
            historyPagesList[page]?.pageItems = groupedItems
        }
    }

    /**
     * Refreshes one existing item in place, including a square image of listIconSize. Nothing
     * changes when the page slot or its item list is null.
     */
    fun loadPageListItem(
        page: Int,
        index: Int,
    ) {
        GEMSdkCall.execute {
            historyPagesList[page]?.pageItems?.get(index)?.apply {
                bmp = AppUtils.createBitmap(
                    GEMHistoryView.getItemImage(
                        viewId, page, index, listIconSize, listIconSize
                    ), listIconSize, listIconSize
                )
                itemImageType = GEMHistoryView.getItemImageType(viewId, page, index)
                text = GEMHistoryView.getItemText(viewId, page, index)
                description = GEMHistoryView.getItemDescription(viewId, page, index)
                isSelected = GEMHistoryView.isItemSelected(viewId, page, index)
            }
        }
    }

    /**
     * Updates only the selection flags of a page's existing items, leaving their text and images
     * as they are.
     */
    fun loadItemsSelection(page: Int) {
        GEMSdkCall.execute {
            val pageItems = historyPagesList[page]?.pageItems

            if (pageItems.isNullOrEmpty()) return@execute

            for (i in pageItems.indices) {
                pageItems[i]?.isSelected = GEMHistoryView.isItemSelected(viewId, page, i)
            }
        }
    }

    /**
     * The three results overwrite the model-wide flags, so callers read them for this page and
     * index only.
     */
    fun loadActions(page: Int, index: Int) {
        GEMSdkCall.execute {
            hasDeleteAction = GEMHistoryView.itemHasAction(
                viewId, page, index, TPagerActionType.EATDelete.ordinal
            )

            hasEditAction = GEMHistoryView.itemHasAction(
                viewId, page, index, TPagerActionType.EATEdit.ordinal
            )

            hasShareAction = GEMHistoryView.itemHasAction(
                viewId, page, index, TPagerActionType.EATShare.ordinal
            )
        }
    }

    /**
     * The hint is fetched only while empty. getToolbarButtons, from the base class, then runs on
     * the same SDK call.
     */
    fun loadToolbar(page: Int) = GEMSdkCall.execute {
        if (searchBarHint.isEmpty())
            searchBarHint = GEMHistoryView.getFilterHint(viewId, page)
        getToolbarButtons(page)
    }

    /**
     * Fills images for the visible range [startPosition, endPosition). Each image keeps its native
     * aspect ratio at a fixed height.
     */
    fun loadBitmaps(page: Int, startPosition: Int, endPosition: Int) {
        GEMSdkCall.execute {
            val pageItems = historyPagesList[page]?.pageItems

            if (pageItems.isNullOrEmpty()) return@execute

            var finalEndPosition = endPosition

            // The end is clamped to the list size, for example endPosition 20 with 12 items stops
            // at index 11. The start is not clamped.
            if (finalEndPosition > pageItems.size) {
                finalEndPosition = pageItems.size
            }

            for (i in startPosition until finalEndPosition) {
                val imageAspectRatio = GEMHistoryView.getItemImageAspectRatio(viewId, page, i)
                // Width is derived from the fixed height; for example, listIconSize 48 and aspect
                // ratio 1.5 give a 72 by 48 bitmap.
                val width = (listIconSize * imageAspectRatio).toInt()

                val bmp = AppUtils.createBitmap(
                    GEMHistoryView.getItemImage(viewId, page, i, width, listIconSize),
                    width,
                    listIconSize
                )

                pageItems[i]?.bmp = bmp
            }
        }
    }

}
