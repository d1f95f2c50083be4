package com.lorvonex.androidsphere.favourites.viewmodel

import android.graphics.Bitmap
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.favourites.GEMFavouritesView
import com.lorvonex.androidsphere.favourites.model.FavouritesListItem
import com.lorvonex.androidsphere.list.ListEditButtonsViewModel
import com.lorvonex.androidsphere.list.ListView.TActionType
import com.lorvonex.androidsphere.list.ListView.TChapterType
import com.lorvonex.androidsphere.list.ListView.TEditButtonType
import com.lorvonex.androidsphere.list.ListView.TSortType
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.ChapterListImageLoader

/**
 * Fetches the favourites data from the SDK in order to feed the corresponding UI.
 *
 * Interacting with the SDK is done through [GEMSdkCall].
 *
 * @property viewId The id of the corresponding SDK view.
 */
class FavouritesViewModel(val viewId: Long) : ListEditButtonsViewModel() {
    /**
     * Number of sort buttons queried per sort chapter in load().
     */
    companion object {
        const val SORT_ICONS_COUNT = 3
    }

    private val iconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()
    private val toolbarIconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()
    private val sortIconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.status_icon_size).toInt()
    /**
     * Public so the list can show it while an item's real image is still being fetched.
     */
    var emptyPreviewBmp: Bitmap? = null
    private var sortNameAscendingBmp: Bitmap? = null
    private var sortNameDescendingBmp: Bitmap? = null
    private var sortTimeAscendingBmp: Bitmap? = null
    private var sortTimeDescendingBmp: Bitmap? = null
    private var sortDistanceAscendingBmp: Bitmap? = null
    private var sortDistanceDescendingBmp: Bitmap? = null
    var isShareButtonVisible = false
    var hasDeleteAction = false
    var hasEditTextAction = false
    var hasRenameAction = false
    var deleteText = ""
    var editText = ""
    var renameText = ""

    /**
     * Keyed by SDK image id, so items sharing an id share one decoded bitmap. load() does not
     * clear it, so entries survive reloads.
     */
    val imagesMap = hashMapOf<Int, Bitmap?>()
    val imageLoader: ChapterListImageLoader
    val favouritesList = mutableListOf<FavouritesListItem>()
    val chaptersSizes = mutableListOf<Int>()

    /**
     * The loader's callback touches the SDK, favouritesList and imagesMap only inside
     * GEMSdkCall.execute, the same way load() does.
     */
    init {
        imageLoader = object : ChapterListImageLoader() {
            override fun runRequest(itemChapter: Int, itemPosition: Int) {
                // -1 marks a position with no chapter item, so there is nothing to fetch.
                if (itemChapter == -1 || itemPosition == -1) {
                    return
                }

                GEMSdkCall.execute {
                    var imageId = GEMFavouritesView.getChapterItemImageId(
                        viewId = viewId,
                        chapter = itemChapter,
                        index = itemPosition
                    )

                    // The bitmap is decoded only for an id not yet cached. The item's imageId is
                    // still updated below either way.
                    if (!imagesMap.containsKey(imageId)) {
                        val imageWidthToHeight = GEMFavouritesView.getChapterItemImageAspectRatio(
                            viewId = viewId,
                            chapter = itemChapter,
                            index = itemPosition
                        )
                        // The height is fixed at iconSize and the width follows the aspect ratio.
                        // For example, iconSize 48 and ratio 1.5 give a 72x48 bitmap.
                        val width = (iconSize * imageWidthToHeight).toInt()
                        val pixels = GEMFavouritesView.getChapterItemImage(
                            viewId = viewId,
                            chapter = itemChapter,
                            index = itemPosition,
                            width = width,
                            height = iconSize,
                        )

                        val imageBitmap = AppUtils.createBitmap(
                            pixels,
                            width,
                            iconSize
                        )
                        imagesMap[imageId] = imageBitmap
                    }

                    // The entry may be missing if load() rebuilt the list after this request was
                    // queued. Then only the image cache is filled.
                    favouritesList.firstOrNull { it?.sectionIndex == itemChapter && it.itemIndex == itemPosition }?.let {
                        it.let { item ->
                            item.imageId = imageId

                            // Only empty fields are fetched, so the first ten items per chapter,
                            // already filled by load(), skip these SDK calls.
                            if (item.text == "") {
                                item.text = GEMFavouritesView.getChapterItemText(
                                    viewId = viewId,
                                    chapter = itemChapter,
                                    index = itemPosition
                                )
                            }

                            if (item.description == "") {
                                item.description = GEMFavouritesView.getChapterItemDescription(
                                    viewId = viewId,
                                    chapter = itemChapter,
                                    index = itemPosition
                                )
                            }

                            if (item.statusText == "") {
                                item.statusText = GEMFavouritesView.getChapterItemStatusText(
                                    viewId = viewId,
                                    chapter = itemChapter,
                                    index = itemPosition
                                )
                            }

                            if (item.statusDescription == "") {
                                item.statusDescription =
                                    GEMFavouritesView.getChapterItemStatusTextDescription(
                                        viewId = viewId,
                                        chapter = itemChapter,
                                        index = itemPosition
                                    )
                            }

                            // A true value is kept as is; the SDK is queried only while the flag
                            // is false.
                            if (!item.isSelected) {
                                item.isSelected = GEMFavouritesView.isChapterItemSelected(
                                    viewId = viewId,
                                    chapter = itemChapter,
                                    index = itemPosition
                                )
                            }

                            if (!item.isSelectable) {
                                item.isSelectable = GEMFavouritesView.canSelectChapterItem(
                                    viewId = viewId,
                                    chapter = itemChapter,
                                    index = itemPosition
                                )
                            }

                            // Called after the item's fields are written.
                            GEMFavouritesView.updateItem(
                                viewId,
                                itemChapter,
                                itemPosition
                            )
                        }
                    }
                }
            }
        }

        // Requests are served from here until onViewClosed() stops the loader.
        imageLoader.start()
    }

    override fun getButtonsCount(): Int {
        return GEMFavouritesView.getEditButtonsCount(viewId)
    }

    override fun getEditButtonType(buttonIndex: Int): Int {
        return GEMFavouritesView.getEditButtonType(viewId, buttonIndex)
    }

    /**
     * Each bitmap is built once, on the first call that finds it null, and kept afterwards.
     */
    override fun loadBitmaps() {
        if (selectAllBmp == null) {
            selectAllBmp =
                AppUtils.createBitmap(
                    GEMFavouritesView.getEditButtonImage(
                        viewId = viewId,
                        type = TEditButtonType.ESelectAll.ordinal,
                        preferableIconSize = toolbarIconSize
                    ),
                    toolbarIconSize, toolbarIconSize
                )
        }

        if (deselectAllBmp == null) {
            deselectAllBmp =
                AppUtils.createBitmap(
                    GEMFavouritesView.getEditButtonImage(
                        viewId = viewId,
                        type = TEditButtonType.EDeselectAll.ordinal,
                        preferableIconSize = toolbarIconSize
                    ),
                    toolbarIconSize, toolbarIconSize
                )
        }
    }

    /**
     * When firstTime is true, the texts and sort bitmaps are fetched. They do not change for the
     * view, so later reloads only rebuild the list.
     */
    fun load(firstTime: Boolean) = GEMSdkCall.execute {
        if (firstTime) {
            searchBarHint = GEMFavouritesView.filterHint(viewId)
            // A null action text becomes "", so callers never see null.
            deleteText = GEMFavouritesView.getActionText(
                viewId = viewId,
                actionType = TActionType.EATDelete.ordinal
            ) ?: ""
            editText = GEMFavouritesView.getActionText(
                viewId = viewId,
                actionType = TActionType.EATEdit.ordinal
            ) ?: ""
            renameText = GEMFavouritesView.getActionText(
                viewId = viewId,
                actionType = TActionType.EATRename.ordinal
            ) ?: ""
            sortNameAscendingBmp = AppUtils.createBitmap(
                GEMFavouritesView.getSortImage(
                    viewId = viewId,
                    sortType = TSortType.EByNameAscending.ordinal,
                    preferableIconSize = sortIconSize
                ), sortIconSize, sortIconSize
            )
            sortNameDescendingBmp = AppUtils.createBitmap(
                GEMFavouritesView.getSortImage(
                    viewId = viewId,
                    sortType = TSortType.EByNameDescending.ordinal,
                    preferableIconSize = sortIconSize
                ), sortIconSize, sortIconSize
            )
            sortTimeAscendingBmp = AppUtils.createBitmap(
                GEMFavouritesView.getSortImage(
                    viewId = viewId,
                    sortType = TSortType.EByTimeAscending.ordinal,
                    preferableIconSize = sortIconSize
                ), sortIconSize, sortIconSize
            )
            sortTimeDescendingBmp = AppUtils.createBitmap(
                GEMFavouritesView.getSortImage(
                    viewId = viewId,
                    sortType = TSortType.EByTimeDescending.ordinal,
                    preferableIconSize = sortIconSize
                ), sortIconSize, sortIconSize
            )
            sortDistanceAscendingBmp = AppUtils.createBitmap(
                GEMFavouritesView.getSortImage(
                    viewId = viewId,
                    sortType = TSortType.EByDistanceAscending.ordinal,
                    preferableIconSize = sortIconSize
                ), sortIconSize, sortIconSize
            )
            sortDistanceDescendingBmp = AppUtils.createBitmap(
                GEMFavouritesView.getSortImage(
                    viewId = viewId,
                    sortType = TSortType.EByDistanceDescending.ordinal,
                    preferableIconSize = sortIconSize
                ), sortIconSize, sortIconSize
            )
            // Runs inside the same SDK call as the lookups above.
            getToolbarButtons()
        }

        if (emptyPreviewBmp == null) {
            // A buffer of 4 bytes per pixel with every byte set to 0xFF. For iconSize 48 that is
            // 4*48*48 = 9216 bytes.
            emptyPreviewBmp = AppUtils.createBitmap(
                ByteArray(4 * iconSize * iconSize).apply { fill(-1) },
                iconSize, iconSize
            )
        }

        isShareButtonVisible = GEMFavouritesView.isShareButtonVisible(viewId)
        // The list and chapter sizes are rebuilt from scratch on every load. Entries are appended
        // chapter by chapter in SDK order.
        favouritesList.clear()
        val chaptersCount = GEMFavouritesView.getChaptersCount(viewId)
        chaptersSizes.clear()
        // A negative chapter count is treated as no chapters.
        if (chaptersCount >= 0) {
            for (chapter in 0..<chaptersCount) {
                val listItem = FavouritesListItem().apply {
                    chapterType = GEMFavouritesView.getChapterType(viewId, chapter)
                    // Only sort chapters get a header entry in favouritesList. Other chapters
                    // contribute just their items.
                    if (chapterType == TChapterType.ESort.ordinal) {
                        sortSelectedButtonIndex =
                            GEMFavouritesView.getSelectedSortIndex(viewId, chapter)
                        sortImages = mutableListOf()
                        for (index in 0..<SORT_ICONS_COUNT) {
                            val i = GEMFavouritesView.getSortType(viewId, chapter, index)
                            // A sort type not listed below adds no image, so sortImages can hold
                            // fewer than SORT_ICONS_COUNT bitmaps. Its positions then no longer
                            // line up with the slot index.
                            when (i) {
                                TSortType.EByNameAscending.ordinal -> {
                                    sortImages?.add(sortNameAscendingBmp)
                                }

                                TSortType.EByNameDescending.ordinal -> {
                                    sortImages?.add(sortNameDescendingBmp)
                                }

                                TSortType.EByTimeAscending.ordinal -> {
                                    sortImages?.add(sortTimeAscendingBmp)
                                }

                                TSortType.EByTimeDescending.ordinal -> {
                                    sortImages?.add(sortTimeDescendingBmp)
                                }

                                TSortType.EByDistanceAscending.ordinal -> {
                                    sortImages?.add(sortDistanceAscendingBmp)
                                }

                                TSortType.EByDistanceDescending.ordinal -> {
                                    sortImages?.add(sortDistanceDescendingBmp)
                                }
                            }
                        }

                        favouritesList.add(this)
                    }
                }

                val itemsCount = GEMFavouritesView.getChapterItemsCount(viewId, chapter)
                // This counts items only and excludes the sort header entry. For example, a sort
                // chapter with 5 items adds 6 entries to favouritesList but 5 here.
                chaptersSizes.add(itemsCount)
                for (index in 0..<itemsCount) {
                    val item = FavouritesListItem().apply {
                        // Only the first items are filled here; the others are completed by the image loader
                        if (index < 10) {
                            imageId =
                                GEMFavouritesView.getChapterItemImageId(viewId, chapter, index)
                            text = GEMFavouritesView.getChapterItemText(viewId, chapter, index)
                            description =
                                GEMFavouritesView.getChapterItemDescription(
                                    viewId,
                                    chapter,
                                    index
                                )
                            statusText =
                                GEMFavouritesView.getChapterItemStatusText(
                                    viewId,
                                    chapter,
                                    index
                                )
                            statusDescription =
                                GEMFavouritesView.getChapterItemStatusTextDescription(
                                    viewId,
                                    chapter,
                                    index
                                )
                            isSelected =
                                GEMFavouritesView.isChapterItemSelected(viewId, chapter, index)
                            isSelectable =
                                GEMFavouritesView.canSelectChapterItem(viewId, chapter, index)
                        } else {
                            text = ""
                            description = ""
                            statusText = ""
                            statusDescription = ""
                            isSelected = false
                            isSelectable = false
                        }

                        sectionIndex = chapter
                        itemIndex = index
                        isTopOfChapter = index == 0
                        // A chapter with a single item has both flags true.
                        isBottomOfChapter = index == itemsCount - 1
                    }

                    favouritesList.add(item)
                }
            }
        }
    }

    /**
     * Overwrites the three flags with the values for one item. Read them after this call and
     * before loading another item.
     */
    fun loadActions(chapter: Int, itemIndex: Int) = GEMSdkCall.execute {
        hasDeleteAction = GEMFavouritesView.chapterItemHasAction(
            viewId, chapter, itemIndex,
            actionType = TActionType.EATDelete.ordinal
        )
        hasEditTextAction = GEMFavouritesView.chapterItemHasAction(
            viewId, chapter, itemIndex,
            actionType = TActionType.EATEdit.ordinal
        )
        hasRenameAction = GEMFavouritesView.chapterItemHasAction(
            viewId, chapter, itemIndex,
            actionType = TActionType.EATRename.ordinal
        )
    }

    /**
     * Stops further image requests. The cached bitmaps and the list stay as they are.
     */
    fun onViewClosed() {
        imageLoader.stop()
    }

    /**
     * Unlike the image loader, this refetches every field unconditionally and does not call
     * updateItem. It returns null when no entry has this chapter and index, which is also the case
     * for a sort header.
     */
    fun loadItem(chapter: Int, index: Int): FavouritesListItem? {
        return GEMSdkCall.execute {
            val item = favouritesList.firstOrNull { it?.sectionIndex == chapter && it.itemIndex == index }
            item?.also {
                it.imageId = GEMFavouritesView.getChapterItemImageId(viewId, chapter, index)
                it.text = GEMFavouritesView.getChapterItemText(viewId, chapter, index)
                it.description = GEMFavouritesView.getChapterItemDescription(viewId, chapter, index)
                it.statusText = GEMFavouritesView.getChapterItemStatusText(viewId, chapter, index)
                it.statusDescription =
                    GEMFavouritesView.getChapterItemStatusTextDescription(viewId, chapter, index)
                it.isSelected = GEMFavouritesView.isChapterItemSelected(viewId, chapter, index)
                it.isSelectable = GEMFavouritesView.canSelectChapterItem(viewId, chapter, index)
            }
        }
    }


    /**
     * Only isSelected is refreshed; text, descriptions and images keep their values. The list is
     * walked by index, so it must not change size during the loop.
     */
    fun refreshItemsSelection() = GEMSdkCall.execute {
        val size = favouritesList.size
        for (i in 0..<size) {
            val item = favouritesList[i]
            // Entries with a -1 index are skipped, so no SDK query is made for them.
            if (item != null && item.sectionIndex != -1 && item.itemIndex != -1) {
                item.isSelected = GEMFavouritesView.isChapterItemSelected(
                    viewId = viewId,
                    chapter = item.sectionIndex,
                    index = item.itemIndex
                )
            }
        }
    }

    /**
     * Wraps getToolbarButtons() in an SDK call for callers outside load().
     */
    fun loadToolbarButtons() = GEMSdkCall.execute {
        getToolbarButtons()
    }
}
