/*
 * Holds the voices pager screen's state, filled from the native pager view identified by `viewId`
 * through `GEMVoicesPagerView` calls wrapped in `GEMSdkCall.execute`. `loadAllPages` builds one
 * `VoicesPageItem` per page. Later calls refresh single pages, items, selection, status or
 * progress in place in `voicesPagesList`. Item images past the first three of a page are filled on
 * demand by `pagerImageLoader`, which posts a row refresh once a bitmap is set. Status and flag
 * bitmaps are cached by status type and by image string id, so repeated values reuse one bitmap.
 * `pagesCount` is shared by `loadAllPages`, `loadTabIcons` and `loadToolbarButtons`, so one of the
 * first two must run before the toolbar buttons are loaded.
 */
package com.lorvonex.androidsphere.voices.viewmodel

import android.graphics.Bitmap

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.pager.PagerEditButtonsViewModel
import com.lorvonex.androidsphere.pager.PagerView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.PagerListImageLoader
import com.lorvonex.androidsphere.voices.GEMVoicesPagerView
import com.lorvonex.androidsphere.voices.model.VoiceItem
import com.lorvonex.androidsphere.voices.model.VoicesPageItem

/**
 * Every native call passes `viewId`, so one instance serves exactly one pager view. Edit-button
 * bitmaps and `tabsIconsList` come from the base class.
 */
class VoicesPagerActivityViewModel(val viewId: Long) : PagerEditButtonsViewModel(), VoicesViewModel {

    /**
     * Pixel sizes are read once from resources. `getDimension` returns a float, and `toInt`
     * truncates it.
     */
    private val tabIconSize =
        GEMApplication.appResources.getDimension(R.dimen.history_tab_icon_size).toInt()
    private val toolbarIconSize =
        GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()

    /**
     * Each bitmap is built only while it is still null. If `createBitmap` returns null, the next
     * call tries again.
     */
    override fun loadBitmaps() {
        if (selectAllBmp == null) {
            val image =
                GEMVoicesPagerView.getEditButtonImage(
                    viewId,
                    PagerView.TPagerEditButtonType.ESelectAll.ordinal,
                    toolbarIconSize
                )
            selectAllBmp = AppUtils.createBitmap(image, toolbarIconSize, toolbarIconSize)
        }

        if (deselectAllBmp == null) {
            val image =
                GEMVoicesPagerView.getEditButtonImage(
                    viewId,
                    PagerView.TPagerEditButtonType.EDeselectAll.ordinal,
                    toolbarIconSize
                )
            deselectAllBmp = AppUtils.createBitmap(image, toolbarIconSize, toolbarIconSize)
        }
    }

    /**
     * Both edit-button queries forward straight to the native view for the given page.
     */
    override fun getEditButtonType(page: Int, index: Int): Int =
        GEMVoicesPagerView.getEditButtonType(viewId, page, index)

    override fun getButtonsCount(page: Int): Int =
        GEMVoicesPagerView.getEditButtonsCount(viewId, page)

    /**
     * One entry per page, indexed like the native pages. An entry stays null when its page
     * reported a negative item count.
     */
    var voicesPagesList: MutableList<VoicesPageItem?> = mutableListOf()

    /**
     * Supplies the item images that `loadAllPages` and `loadPageList` skip, which is every item at
     * index 3 or higher.
     */
    val pagerImageLoader: PagerListImageLoader =
        object : PagerListImageLoader() {

            override fun runRequest(requestPage: Int, requestIndex: Int) {
                GEMSdkCall.execute {
                    // `getOrNull` drops requests for pages that no longer exist, such as after a
                    // reload with fewer pages. The index check below drops rows removed since the
                    // request was queued.
                    voicesPagesList.getOrNull(requestPage)?.run {
                        if (requestPage in voicesPagesList.indices && requestIndex in pageItems.indices) {
                            // The string id is the cache key, so items that share an image id
                            // reuse one bitmap.
                            val imageStringId =
                                GEMVoicesPagerView.getItemImageStringId(viewId, requestPage, requestIndex)
                            // check if current image was already set
                            if (flagIconsMap.containsKey(imageStringId)) {
                                // `flagIconsMap` is declared below this object. That is safe only
                                // because it is read here when a request runs, not while the
                                // object is being built.
                                pageItems.getOrNull(requestIndex)?.bmp = flagIconsMap[imageStringId]
                            } else { // load the image and cache it
                                val image = GEMVoicesPagerView.getItemImage(
                                    viewId,
                                    requestPage,
                                    requestIndex,
                                    VoicesViewModel.iconSize,
                                    VoicesViewModel.iconSize
                                )
                                // A failed decode falls back to `invalidBitmap`. That value is
                                // cached too, so a failing image id is not fetched again for this
                                // view model.
                                val bmp = AppUtils.createBitmap(
                                    image,
                                    VoicesViewModel.iconSize,
                                    VoicesViewModel.iconSize
                                ) ?: VoicesViewModel.invalidBitmap
                                flagIconsMap[imageStringId] = bmp
                                pageItems.getOrNull(requestIndex)?.bmp = bmp
                            }

                            // The native row refresh is posted through `uiHandler`, after the
                            // bitmap has already been stored on the item.
                            GEMApplication.uiHandler.post {
                                GEMVoicesPagerView.refreshItem(viewId, requestPage, requestIndex)
                            }
                        }
                    }
                }
            }
        }

    /**
     * Both caches live as long as this view model and are never cleared. `containsKey` is used
     * instead of a null check because a cached value may itself be null.
     */
    private val flagIconsMap = HashMap<String, Bitmap?>()
    private val statusMap = HashMap<Int, Bitmap?>()

    /**
     * Loops over the current `pagesCount`. If it is still 0, or negative after a failed count, the
     * loop does nothing.
     */
    fun loadToolbarButtons() = GEMSdkCall.execute {
        for (page in 0 until pagesCount) {
            getToolbarButtons(page)
        }
    }

    fun loadToolbarButtons(page: Int) = GEMSdkCall.execute {
        getToolbarButtons(page)
    }

    /**
     * Rebuilds every page from the native view and replaces `voicesPagesList` as a whole. The
     * shared gender bitmaps and delete text are filled only once across instances.
     */
    fun loadAllPages() {
        GEMSdkCall.execute {

            // The text is fetched only while it is still empty, so the first value found is kept.
            if (VoicesViewModel.deleteText.isEmpty()) {
                VoicesViewModel.deleteText =
                    GEMVoicesPagerView.getActionText(viewId, ListView.TActionType.EATDelete.ordinal)
            }

            if (VoicesViewModel.maleBmp == null) {
                VoicesViewModel.maleBmp =
                    AppUtils.createBitmap(
                        GEMVoicesPagerView.getItemSecondImageById(
                            viewId,
                            VoicesViewModel.TGender.EMale.ordinal,
                            VoicesViewModel.iconSize, VoicesViewModel.iconSize
                        ), VoicesViewModel.iconSize, VoicesViewModel.iconSize
                    )
            }

            if (VoicesViewModel.femaleBmp == null) {
                VoicesViewModel.femaleBmp =
                    AppUtils.createBitmap(
                        GEMVoicesPagerView.getItemSecondImageById(
                            viewId,
                            VoicesViewModel.TGender.EFemale.ordinal,
                            VoicesViewModel.iconSize,
                            VoicesViewModel.iconSize
                        ), VoicesViewModel.iconSize, VoicesViewModel.iconSize
                    )
            }

            if (VoicesViewModel.computerBmp == null) {
                VoicesViewModel.computerBmp =
                    AppUtils.createBitmap(
                        GEMVoicesPagerView.getItemSecondImageById(
                            viewId,
                            VoicesViewModel.TGender.EComputer.ordinal,
                            VoicesViewModel.iconSize,
                            VoicesViewModel.iconSize
                        ), VoicesViewModel.iconSize, VoicesViewModel.iconSize
                    )
            }

            pagesCount = GEMVoicesPagerView.getPagesCount(viewId)
            // On a negative count the old page list is kept, but `pagesCount` stays negative, so
            // loops over pages run zero times.
            if (pagesCount < 0) return@execute

            // Starts every page as null, so a page that fails its item count below stays null.
            voicesPagesList = MutableList(pagesCount) { null }

            // load pages and items
            for (page in 0 until pagesCount) {

                val itemsCount = GEMVoicesPagerView.getItemsCount(viewId, page)
                // Skips a page with a negative item count and moves on to the next one.
                if (itemsCount < 0) continue

                // Each slot gets a fresh `VoiceItem`, so the `apply` block below runs for every
                // index.
                val voicesItemsList: MutableList<VoiceItem?> = MutableList(itemsCount) { VoiceItem() }
                repeat(itemsCount) { index ->
                    voicesItemsList[index]?.apply {
                        text = GEMVoicesPagerView.getItemText(viewId, page, index)
                        description = GEMVoicesPagerView.getItemDescription(viewId, page, index)
                        gender = GEMVoicesPagerView.getItemSecondImageIntId(viewId, page, index)
                        statusColor = GEMVoicesPagerView.getItemStatusImageColor(viewId, page, index)
                        hasDeleteAction =
                            GEMVoicesPagerView.itemHasAction(
                                viewId,
                                page,
                                index,
                                ListView.TActionType.EATDelete.ordinal
                            )
                        itemStatus = GEMVoicesPagerView.getItemStatusType(viewId, page, index)
                        isSelected = GEMVoicesPagerView.isItemSelected(viewId, page, index)
                        isSelectable = GEMVoicesPagerView.canSelectItem(viewId, page, index)

                        // Status bitmaps are cached per status type. For example, two items that
                        // both report status 2 share the image fetched for the first of them.
                        if (statusMap.containsKey(itemStatus)) {
                            statusBmp = statusMap[itemStatus]
                        } else {
                            statusMap[itemStatus] =
                                AppUtils.createBitmap(
                                    GEMVoicesPagerView.getItemStatusImage(
                                        viewId,
                                        page, index,
                                        VoicesViewModel.iconSize,
                                        VoicesViewModel.iconSize
                                    ),
                                    VoicesViewModel.iconSize, VoicesViewModel.iconSize
                                )

                            statusBmp = statusMap[itemStatus]
                        }

                        // Only indices 0, 1 and 2 get their image here. For a page of 10 items,
                        // indices 3 to 9 wait for `pagerImageLoader`. Images loaded here are not
                        // added to `flagIconsMap`.
                        if (index < 3) {
                            itemImageId = GEMVoicesPagerView.getItemImageStringId(viewId, page, index)
                            val image = GEMVoicesPagerView.getItemImage(
                                viewId,
                                page,
                                index,
                                VoicesViewModel.iconSize,
                                VoicesViewModel.iconSize
                            )
                            bmp = AppUtils.createBitmap(image, VoicesViewModel.iconSize, VoicesViewModel.iconSize)
                        }
                    }
                }

                val pageTitle = GEMVoicesPagerView.getTitle(viewId, page)

                val titleNoData = GEMVoicesPagerView.getNoDataText(viewId, page)

                val descNoData = GEMVoicesPagerView.getNoDataDescription(viewId, page)

                // The page entry is assigned only after all of its items are filled.
                voicesPagesList[page] =
                    VoicesPageItem(voicesItemsList, titleNoData, descNoData, pageTitle)
            }
        }
    }

    /**
     * Rebuilds the items of one page using the same per-item steps as `loadAllPages`. `page` must
     * be a valid index in `voicesPagesList`. If that page entry is null, the rebuilt list is
     * discarded.
     */
    fun loadPageList(page: Int) {
        GEMSdkCall.execute {

            val itemsCount = GEMVoicesPagerView.getItemsCount(viewId, page)
            if (itemsCount < 0) return@execute

            val voicesItemsList: MutableList<VoiceItem?> = MutableList(itemsCount) { VoiceItem() }
            repeat(itemsCount) { index ->
                voicesItemsList[index]?.apply {
                    text = GEMVoicesPagerView.getItemText(viewId, page, index)
                    description = GEMVoicesPagerView.getItemDescription(viewId, page, index)
                    gender = GEMVoicesPagerView.getItemSecondImageIntId(viewId, page, index)
                    statusColor = GEMVoicesPagerView.getItemStatusImageColor(viewId, page, index)
                    hasDeleteAction = GEMVoicesPagerView.itemHasAction(
                        viewId,
                        page,
                        index,
                        ListView.TActionType.EATDelete.ordinal
                    )
                    itemStatus = GEMVoicesPagerView.getItemStatusType(viewId, page, index)
                    isSelected = GEMVoicesPagerView.isItemSelected(viewId, page, index)
                    isSelectable = GEMVoicesPagerView.canSelectItem(viewId, page, index)

                    if (statusMap.containsKey(itemStatus)) {
                        statusBmp = statusMap[itemStatus]
                    } else {
                        statusMap[itemStatus] = AppUtils.createBitmap(
                            GEMVoicesPagerView.getItemStatusImage(
                                viewId,
                                page, index,
                                VoicesViewModel.iconSize,
                                VoicesViewModel.iconSize
                            ),
                            VoicesViewModel.iconSize, VoicesViewModel.iconSize
                        )

                        statusBmp = statusMap[itemStatus]
                    }

                    if (index < 3) {
                        itemImageId = GEMVoicesPagerView.getItemImageStringId(viewId, page, index)
                        val image =
                            GEMVoicesPagerView.getItemImage(
                                viewId, page, index,
                                VoicesViewModel.iconSize, VoicesViewModel.iconSize
                            )
                        bmp = AppUtils.createBitmap(image, VoicesViewModel.iconSize, VoicesViewModel.iconSize)
                    }
                }
            }

            voicesPagesList[page]?.pageItems = voicesItemsList
        }
    }

    /**
     * Updates only the selection flags of existing items, without fetching anything else, for
     * example after select-all or deselect-all. Out-of-range pages and empty pages are ignored.
     */
    fun loadItemsSelection(page: Int) {
        GEMSdkCall.execute {
            if (page in voicesPagesList.indices) {
                val listItems =
                    voicesPagesList[page]?.pageItems
                if (!listItems.isNullOrEmpty()) {
                    for (index in 0 until listItems.size) {
                        listItems[index]?.apply {
                            isSelected = GEMVoicesPagerView.isItemSelected(viewId, page, index)
                            isSelectable = GEMVoicesPagerView.canSelectItem(viewId, page, index)
                        }
                    }
                }
            }
        }
    }


    /**
     * Written by both `loadAllPages` and `loadTabIcons`, whichever ran last, and read by
     * `loadToolbarButtons`.
     */
    var pagesCount = 0

    override fun loadTabIcons() {
        GEMSdkCall.execute {
            pagesCount = GEMVoicesPagerView.getPagesCount(viewId)
            if (pagesCount < 0) return@execute

            // Starts every tab with no icon. The mapping below fills only the recognised tab
            // types.
            tabsIconsList = MutableList(pagesCount) { null }

            repeat(pagesCount) {
                val tabImageType = GEMVoicesPagerView.getTabImageType(viewId, it)
                // Any tab image type other than online or local content leaves that tab icon empty.
                val drawableId = when (tabImageType) {
                    PagerView.TTabImageType.EOnlineContent.ordinal -> R.drawable.ic_cloud_24
                    PagerView.TTabImageType.ELocalContent.ordinal -> R.drawable.ic_phone_24
                    else -> return@repeat
                }

                // Gets a null icon if the drawable cannot be resolved.
                tabsIconsList[it] =
                    ContextCompat.getDrawable(GEMApplication.applicationContext, drawableId)
                        ?.toBitmap(tabIconSize, tabIconSize)
            }
        }
    }

    /**
     * The page and index checks run before entering `GEMSdkCall.execute`, and the captured list is
     * used inside it. `page` must be within the bounds of `voicesPagesList`.
     */
    fun refreshItemStatus(page: Int, index: Int) {

        val listItems = voicesPagesList[page]?.pageItems ?: return

        if (index !in listItems.indices) return

        GEMSdkCall.execute {
            listItems[index]?.apply {

                statusColor = GEMVoicesPagerView.getItemStatusImageColor(viewId, page, index)
                // Setting the status also hides any download progress shown by
                // `refreshItemProgress`.
                progressVisible = false
                hasDeleteAction = GEMVoicesPagerView.itemHasAction(
                    viewId,
                    page,
                    index,
                    ListView.TActionType.EATDelete.ordinal
                )
                itemStatus = GEMVoicesPagerView.getItemStatusType(viewId, page, index)
                // On a cache hit the rest of the block is skipped, so the status image is fetched
                // only for a status type not seen before.
                if (statusMap.containsKey(itemStatus)) {
                    statusBmp = statusMap[itemStatus]
                    return@apply
                }
                statusMap[itemStatus] =
                    AppUtils.createBitmap(
                        GEMVoicesPagerView.getItemStatusImage(
                            viewId, page, index,
                            VoicesViewModel.iconSize, VoicesViewModel.iconSize
                        ),
                        VoicesViewModel.iconSize, VoicesViewModel.iconSize
                    )

                statusBmp = statusMap[itemStatus]
            }
        }
    }

    /**
     * Turns a fractional progress into a percent, truncating it. For example, 0.375 becomes 37.
     * The progress bar is switched on the first time progress arrives. This does not go through
     * `GEMSdkCall.execute`.
     */
    fun refreshItemProgress(page: Int, index: Int, progress: Float) {
        val listItems = voicesPagesList[page]?.pageItems ?: return
        if (index !in listItems.indices) return
        // Comparing with `false` skips null items. This works because a null item makes the
        // expression null, not false.
        if (listItems[index]?.progressVisible == false) {
            listItems[index]?.progressVisible = true
        }
        listItems[index]?.progress = (progress * 100).toInt()
    }

    /**
     * Overwrites the empty-state title and description of an existing page. A null page entry is
     * left as it is.
     */
    fun refreshNoDataSection(page: Int, text: String, description: String) {
        voicesPagesList[page]?.apply {
            noDataText = text
            noDataDescription = description
        }
    }

    /**
     * Removes the row locally so indices stay aligned with the native list. Later items in the
     * page shift down by one.
     */
    fun didRemoveItem(page: Int, index: Int) {
        val listItems = voicesPagesList[page]?.pageItems ?: return
        if (index in listItems.indices) {
            listItems.removeAt(index)
        }
    }

    /**
     * Stops `pagerImageLoader`, so it can run no more image requests for this view.
     */
    fun onViewClosed() {
        pagerImageLoader.stop()
    }

}
