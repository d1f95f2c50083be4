/*
 * Builds and keeps the list data for a paged maps screen by querying GEMMapsPagerView for one
 * native view. loadInitially must run first, since it sets pagesCount and fills chapterSizes,
 * mapsPagerList and pagesImageLoadersMap, which the loading and refresh methods then index by
 * page. Each page is flattened into one list in which every section adds a header row with
 * itemIndex -1, followed by its item rows. Later progress, status and removal calls find a row by
 * its section and item pair through findMapListItem. Status bitmaps are cached by status type in
 * statusMap, which every page shares.
 */
package com.lorvonex.androidsphere.maps.viewmodel

import android.graphics.Bitmap

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.maps.GEMMapsPagerView
import com.lorvonex.androidsphere.maps.MapsPagerFragment
import com.lorvonex.androidsphere.maps.MapsPagerImageLoader
import com.lorvonex.androidsphere.maps.model.MapsListItem
import com.lorvonex.androidsphere.maps.model.MapsPagerItem
import com.lorvonex.androidsphere.pager.PagerEditButtonsViewModel
import com.lorvonex.androidsphere.pager.PagerView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.voices.GEMVoicesPagerView
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel.Companion.iconSize
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel.Companion.statusIconSize

/**
 * viewId is passed to every GEMMapsPagerView call, so all data comes from that one native view.
 */
class MapsPagerActivityViewModel(val viewId: Long) : PagerEditButtonsViewModel(), MapsViewModel {
    var areItemsSelectable = false
    var pagesCount = 0
    /**
     * Holds one list per page with the item count of each section, in section order;
     * loadMapPagerItemList clears a page's list before loadSection appends to it again.
     */
    val chapterSizes = mutableListOf<MutableList<Int>>()
    var mapsPagerList = ArrayList<MapsPagerItem>()
    /**
     * Keyed by status type, not by row, so the first image fetched for a type is reused by every
     * later row with that type on any page; entries are never removed.
     */
    private var statusMap = hashMapOf<Int, Bitmap?>()
    private val tabIconSize = GEMApplication.appResources.getDimension(R.dimen.history_tab_icon_size).toInt()
    private val toolbarIconSize = GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()
    var filterHint = ""
    /**
     * One loader per page; loadSection reads and writes its previousCountryFlagData so that
     * consecutive rows with the same image id reuse one bitmap.
     */
    var pagesImageLoadersMap = mutableMapOf<Int, MapsPagerImageLoader>()
    var currentList = HashMap<Int, MapsPagerFragment>()
    /**
     * The super<MapsViewModel> qualifier picks MapsViewModel's implementation of this two-argument
     * overload.
     */
    override fun loadActions(page: Int, index: Int) = super<MapsViewModel>.loadActions(page, index)

    init {
        // emptyPreviewBmp lives in the companion, so only the first instance builds it: a square
        // buffer of four bytes per pixel, each set to 255, which is 48*48*4 = 9216 bytes for an
        // iconSize of 48.
        if (MapsViewModel.emptyPreviewBmp == null) {
            ByteArray(MapsViewModel.iconSize * MapsViewModel.iconSize * 4).apply {
                this.fill(255.toByte())
                MapsViewModel.emptyPreviewBmp = AppUtils.createBitmap(this, MapsViewModel.iconSize, MapsViewModel.iconSize)
            }
        }
    }

    /**
     * The null checks make the select-all and deselect-all images get fetched and decoded once, at
     * toolbarIconSize in both dimensions.
     */
    override fun loadBitmaps() {
        if (selectAllBmp == null)
            selectAllBmp = AppUtils.createBitmap(
                GEMMapsPagerView.getEditButtonImage(
                    viewId,
                    PagerView.TPagerEditButtonType.ESelectAll.ordinal,
                    toolbarIconSize
                ), toolbarIconSize, toolbarIconSize
            )
        if (deselectAllBmp == null)
            deselectAllBmp = AppUtils.createBitmap(
                GEMMapsPagerView.getEditButtonImage(
                    viewId,
                    PagerView.TPagerEditButtonType.EDeselectAll.ordinal,
                    toolbarIconSize
                ), toolbarIconSize, toolbarIconSize
            )
    }

    override fun getEditButtonType(page: Int, index: Int) = GEMMapsPagerView.getEditButtonType(viewId, page, index)

    override fun getButtonsCount(page: Int) = GEMMapsPagerView.getEditButtonsCount(viewId, page)

    /**
     * Runs getToolbarButtons inside GEMSdkCall.execute and returns whatever execute returns.
     */
    fun loadToolbarButtons(page: Int) = GEMSdkCall.execute { getToolbarButtons(page) }

    /**
     * @param pageIndex the index of the main screen tab
     * @param sectionIndex the index of the section of the current tab
     * @param itemsCount the count of the items for the given section
     * @return the header and the items of the given section
     */
    private fun loadSection(pageIndex: Int, sectionIndex: Int, itemsCount: Int): MutableList<MapsListItem> {
        val result = mutableListOf<MapsListItem>()
        // The count is recorded before any row is built, so chapterSizes stays in the same order
        // as the sections that loadMapPagerItemList walks.
        chapterSizes[pageIndex].add(itemsCount)

        // Header is added on index zero.
        result.add(MapsListItem(text = "", sectionIndex = sectionIndex, itemIndex = -1))

        for (i in 0 until itemsCount) {
            result.add(MapsListItem().also {
                it.sectionIndex = sectionIndex
                it.itemIndex = i
                it.text = GEMMapsPagerView.getChapterItemText(viewId, pageIndex, sectionIndex, i)
                it.description = GEMMapsPagerView.getChapterItemDescription(viewId, pageIndex, sectionIndex, i)
                it.statusColor = AppUtils.getColor(GEMMapsPagerView.getChapterItemStatusImageColor(viewId, pageIndex, sectionIndex, i))
                it.itemStatus = GEMMapsPagerView.getChapterItemStatusType(viewId, pageIndex, sectionIndex, i)
                // Progress is scaled to a percentage and truncated: 0.456 becomes 45, while 0.004
                // becomes 0 and leaves the status hidden.
                it.statusProgress = (GEMMapsPagerView.getChapterItemProgress(viewId, pageIndex, sectionIndex, i) * 100).toInt()
                it.statusVisible = it.statusProgress > 0
                // Selection is only offered while selectable mode is on, and never on page 0.
                it.itemIsSelectable = areItemsSelectable && pageIndex > 0
                it.isSelected = GEMMapsPagerView.isChapterItemSelected(viewId, pageIndex, sectionIndex, i)

                // A cache hit skips the native image call; on a miss, the image fetched for this
                // row becomes the cached one for its status type.
                if (statusMap.containsKey(it.itemStatus)) {
                    it.statusBmp = statusMap[it.itemStatus]
                } else {
                    statusMap[it.itemStatus] = GEMMapsPagerView.getChapterItemStatusImage(viewId, pageIndex, sectionIndex, i, statusIconSize, statusIconSize).let {
                        AppUtils.createBitmap(it, statusIconSize, statusIconSize)
                    }
                    it.statusBmp = statusMap[it.itemStatus]
                }

                it.itemImageId = GEMMapsPagerView.getChapterItemImageStringId(viewId, pageIndex, sectionIndex, i)
                // Create the icons for the first 3 rows.
                if (i < 3) {
                    // If the page has no loader, both values fall back and no previous flag data
                    // is stored at the reuse step below.
                    val previousCountryFlagId = pagesImageLoadersMap[pageIndex]?.previousCountryFlagData?.first ?: ""
                    val previousCountryFlagBmp = pagesImageLoadersMap[pageIndex]?.previousCountryFlagData?.second

                    if (it.itemImageId == previousCountryFlagId) { // If the flag is the same, just reuse it
                        it.bmp = previousCountryFlagBmp
                    } else {
                        it.bmp = GEMMapsPagerView.getChapterItemImage(
                            viewId,
                            pageIndex,
                            sectionIndex,
                            i,
                            iconSize,
                            iconSize
                        ).let { imgBuf ->
                            AppUtils.createBitmap(imgBuf, iconSize, iconSize)
                        }
                        // Remembering the id and bitmap lets the next of the first three rows
                        // reuse it when its id matches; rows from index 3 on get no bitmap here.
                        pagesImageLoadersMap[pageIndex]?.previousCountryFlagData = Pair(it.itemImageId, it.bmp)
                    }
                }
            })
        }
        // Index 0 is the header, so with itemsCount 4 the list has five entries: index 1 is the
        // first item and index 4 the last.
        result[1].isTopOfChapter = true

        result[itemsCount].isBottomOfChapter = true
        return result
    }

    private fun loadMapPagerItemList(pageIndex: Int, sectionCount: Int): MutableList<MapsListItem> {
        val pageList = mutableListOf<MapsListItem>()
        // loadSection only appends sizes, so clearing first stops a reload from stacking the old
        // counts on top of the new ones.
        chapterSizes[pageIndex].clear()
        for (sectionIndex in 0 until sectionCount)
            pageList.addAll(loadSection(pageIndex, sectionIndex, GEMMapsPagerView.getChapterItemsCount(viewId, pageIndex, sectionIndex)))

        return pageList
    }

    /**
     * The header button starts disabled with no text, and only the first header button (index 0)
     * is read when the page reports any.
     */
    private fun loadMapPagerItem(pageIndex: Int) = MapsPagerItem().apply {
        sectionCount = GEMMapsPagerView.getChaptersCount(viewId, pageIndex)
        pageItems = loadMapPagerItemList(pageIndex, sectionCount)
        noDataText = GEMMapsPagerView.getNoDataText(viewId, pageIndex)
        noDataDescription = GEMMapsPagerView.getNoDataDescription(viewId, pageIndex)
        filterHint = GEMMapsPagerView.getFilterHint(viewId, pageIndex)

        isHeaderButtonEnabled = false
        headerButtonText = ""
        if (GEMMapsPagerView.getHeaderButtonsCount(viewId, pageIndex) > 0) {
            headerButtonText = GEMMapsPagerView.getHeaderButtonText(viewId, pageIndex, 0)
            isHeaderButtonEnabled = GEMMapsPagerView.isHeaderButtonEnabled(viewId, pageIndex, 0)
        }
    }

    /**
     * Initial load of the pages data.
     */
    fun loadInitially() {
        GEMSdkCall.execute {
            // deleteText is shared through the companion and only fetched while it is still empty.
            if (MapsViewModel.deleteText.isEmpty())
                MapsViewModel.deleteText =
                    GEMMapsPagerView.getActionText(viewId, ListView.TActionType.EATDelete.ordinal)
            pagesCount = GEMMapsPagerView.getPagesCount(viewId)
            // For each page this adds an empty size list, a placeholder page item and a loader
            // that holds this same mapsPagerList.
            repeat(pagesCount) {
                chapterSizes.add(mutableListOf())
                mapsPagerList.add(MapsPagerItem())
                pagesImageLoadersMap[it] = MapsPagerImageLoader(viewId, mapsPagerList)
            }
            filterHint = GEMMapsPagerView.getFilterHint(viewId, 0)

            // Page 0 gets its first header button's text at once, but stays disabled until
            // refreshHeaderButtonState or a reload sets the flag.
            if (pagesCount > 0) {
                mapsPagerList[0].isHeaderButtonEnabled = false
                mapsPagerList[0].headerButtonText = GEMMapsPagerView.getHeaderButtonText(viewId, 0, 0)
            }
        }
    }

    /**
     * Changes only the cached rows, headers included, without any native call.
     */
    fun setItemsSelectable(page: Int, value: Boolean) {
        mapsPagerList[page].pageItems.forEach {
            it.itemIsSelectable = value
        }
    }

    /**
     * Re-reads the selection of every row from the native view; header rows are queried with
     * itemIndex -1.
     */
    fun loadItemsSelection(page: Int) {
        GEMSdkCall.execute {
            mapsPagerList[page].pageItems.forEach {
                it.isSelected = GEMMapsPagerView.isChapterItemSelected(viewId, page, it.sectionIndex, it.itemIndex)
            }
        }
    }

    /**
     * True only when the item has a delete action; a null from GEMSdkCall.execute becomes false.
     */
    override fun loadActions(page: Int, chapter: Int, index: Int) =
        GEMSdkCall.execute {
            GEMMapsPagerView.chapterItemHasAction(
                viewId, page, chapter, index, PagerView.TPagerActionType.EATDelete.ordinal
            )
        } ?: false

    /**
     * Rebuilds tabsIconsList with one null slot per page on each call, then fills only the tabs
     * whose image type maps to a drawable.
     */
    override fun loadTabIcons() {
        GEMSdkCall.execute {
            pagesCount = GEMMapsPagerView.getPagesCount(viewId)
            if (pagesCount >= 0)
                tabsIconsList = MutableList<Bitmap?>(pagesCount) { null }
            repeat(pagesCount) {
                // The tab type is read through GEMVoicesPagerView with this view's viewId.
                val type = GEMVoicesPagerView.getTabImageType(viewId, it)
                // Tab image types other than online and local content leave that tab icon empty.
                val tabResId = when (type) {
                    PagerView.TTabImageType.EOnlineContent.ordinal -> R.drawable.ic_cloud_24
                    PagerView.TTabImageType.ELocalContent.ordinal -> R.drawable.ic_phone_24
                    else -> return@repeat
                }
                // The drawable is rendered into a bitmap of tabIconSize in both dimensions; a
                // missing drawable leaves that slot null.
                tabsIconsList?.set(
                    it,
                    ContextCompat.getDrawable(GEMApplication.applicationContext, tabResId)?.toBitmap(
                        tabIconSize,
                        tabIconSize
                    )
                )
            }
        }
    }

    /**
     * Updates only the cached row and returns its list position, or -1 when no row matches and
     * nothing changed.
     */
    fun refreshItemProgress(page: Int, chapter: Int, index: Int, progress: Float): Int {
        val itemIndex = findMapListItem(page, chapter, index)
        if (itemIndex >= 0) {
            mapsPagerList[page].pageItems[itemIndex].run {
                if (!statusVisible)
                    statusVisible = true
                statusProgress = (progress * 100).toInt()
            }
        }
        return itemIndex
    }

    /**
     * Re-reads status type, image and color from the native view, hides the progress, and returns
     * the row's position, or -1 if no row matches.
     */
    fun refreshItemStatus(page: Int, chapter: Int, index: Int): Int {
        val itemIndex = findMapListItem(page, chapter, index)
        if (itemIndex >= 0) {
            val item = mapsPagerList[page].pageItems[itemIndex]
            GEMSdkCall.execute {
                item.itemStatus = GEMMapsPagerView.getChapterItemStatusType(viewId, page, chapter, index)
                if (statusMap.containsKey(item.itemStatus)) {
                    item.statusBmp = statusMap[item.itemStatus]
                } else {
                    statusMap[item.itemStatus] = GEMMapsPagerView.getChapterItemStatusImage(
                        viewId,
                        page,
                        chapter,
                        index,
                        statusIconSize,
                        statusIconSize
                    ).let { imgBuf ->
                        AppUtils.createBitmap(imgBuf, statusIconSize, statusIconSize)
                    }
                    item.statusBmp = statusMap[item.itemStatus]
                }

                item.statusColor =
                    AppUtils.getColor(
                        GEMMapsPagerView.getChapterItemStatusImageColor(
                            viewId,
                            page,
                            chapter,
                            index
                        )
                    )
                item.statusVisible = false
            }
        }
        return itemIndex
    }

    /**
     * A linear scan over the page's flattened rows; passing index -1 matches the section's header
     * row.
     */
    fun findMapListItem(page: Int, section: Int, index: Int): Int {
        val currentList = mapsPagerList[page].pageItems
        // First item with the given section and index, -1 if none
        val mapListItem = currentList.firstOrNull {
            it.sectionIndex == section && it.itemIndex == index
        }
        return currentList.indexOf(mapListItem)
    }

    /**
     * Only the text is re-read from the native view; the enabled flag is taken from the caller as
     * given.
     */
    fun refreshHeaderButtonState(page: Int, index: Int, enabled: Boolean) {
        GEMSdkCall.execute {
            mapsPagerList[page].headerButtonText = GEMMapsPagerView.getHeaderButtonText(viewId, page, index)
        }
        mapsPagerList[page].isHeaderButtonEnabled = enabled
    }

    /**
     * Removes the cached row and returns the position it held, so that position is only valid
     * against the list before removal.
     */
    fun didRemoveItem(page: Int, chapter: Int, index: Int): Int {
        val itemPosition = findMapListItem(page, chapter, index)
        mapsPagerList[page].pageItems.removeAt(itemPosition)
        return itemPosition
    }

    /**
     * Replaces the whole page with a fresh load, which runs loadSection inside GEMSdkCall.execute;
     * nothing happens while pagesCount is still 0.
     */
    fun refreshItemsAt(page: Int) {
        GEMSdkCall.execute {
            if (pagesCount > 0) {
                mapsPagerList[page] = loadMapPagerItem(page)
            }
        }
    }
}
