package com.lorvonex.androidsphere.screenshots

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListEditButtonsViewModel
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.ListImageLoader

import java.util.Arrays

class ScreenshotsViewModel(val viewId: Long) : ListEditButtonsViewModel() {
    private var toolbarIconSize = GEMApplication.appResources.getDimension(R.dimen.small_icon_size).toInt()
    private var padding = GEMApplication.appResources.getDimension(R.dimen.map_styles_padding)
    private val margin = GEMApplication.appResources.getDimension(R.dimen.big_padding)
    var screenshotsList = listOf<ScreenshotItem>()
    var emptyPreviewBmp: Bitmap? = null
    var title = ""
    /**
     * Requests come by index. The list may have been replaced by load() since the request was
     * queued, so stale indexes are dropped.
     */
    val imageLoader = object : ListImageLoader(5L){
        override fun runRequest(requestIndex: Int) {
            if (requestIndex < 0 || requestIndex >= screenshotsList.size){
                return
            }
            val path = GEMScreenshotsView.getPath(viewId, requestIndex)
            // decodeFile yields null for a missing or unreadable file, so the item keeps no bitmap
            // but is still refreshed.
            screenshotsList[requestIndex].bmp = BitmapFactory.decodeFile(path)
            GEMScreenshotsView.refreshItem(viewId, requestIndex)
        }
    }

    var thumbnailWidth = 0
    var thumbnailHeight = 0

    init {
        imageLoader.start()
    }

    override fun loadBitmaps() {
        // Each bitmap is built once and reused on later calls.
        if (selectAllBmp == null) {
            selectAllBmp = AppUtils.createBitmap(
                GEMScreenshotsView.getEditButtonImage(
                    viewId,
                    ListView.TEditButtonType.ESelectAll.ordinal,
                    toolbarIconSize
                ),
                toolbarIconSize,
                toolbarIconSize
            )
        }
        if (deselectAllBmp == null) {
            deselectAllBmp = AppUtils.createBitmap(
                GEMScreenshotsView.getEditButtonImage(
                    viewId,
                    ListView.TEditButtonType.EDeselectAll.ordinal,
                    toolbarIconSize
                ),
                toolbarIconSize,
                toolbarIconSize
            )
        }
    }

    override fun getButtonsCount(): Int {
        return GEMScreenshotsView.getEditButtonsCount(viewId)
    }

    override fun getEditButtonType(index: Int): Int {
        return GEMScreenshotsView.getEditButtonType(viewId, index)
    }

    fun loadInitialData() {
        GEMSdkCall.execute {
            loadTitle()
            getToolbarButtons()
        }
    }
    fun load() {
        GEMSdkCall.execute {
            val count: Int = GEMScreenshotsView.getItemsCount(viewId)
            // A negative count leaves the previous list untouched. Zero empties it.
            if (count >= 0) {
                // The list is sized with blank items before any text or path is fetched.
                screenshotsList = (arrayListOf<ScreenshotItem>() as MutableList<ScreenshotItem>).also {
                    repeat(count) { _ ->
                        it.add(ScreenshotItem())
                    }
                }
                repeat(count) { i ->
                    screenshotsList[i].apply {
                        text = GEMScreenshotsView.getItemText(viewId, i)
                        path = GEMScreenshotsView.getPath(viewId, i)

                        // Built only once, and only when there is at least one item. Its size
                        // comes from the thumbnail dimensions at that moment, so
                        // calculateWidthAndHeight must run first. At 1000x560 that is 4 bytes per
                        // pixel, 2,240,000 bytes, each 0xFF.
                        if (emptyPreviewBmp == null){
                            val bytes = ByteArray(4 * thumbnailWidth * thumbnailHeight)
                            Arrays.fill(bytes, 0xFF.toByte())
                            emptyPreviewBmp = AppUtils.createBitmap(bytes, thumbnailWidth, thumbnailHeight)
                        }
                    }
                }
            }
        }
    }

    fun loadActions(index: Int){
        GEMSdkCall.execute {
            // Checked on the SDK thread, because the list may have changed since the caller chose
            // the index.
            if (index < 0 || index >= screenshotsList.size)
                return@execute

            screenshotsList[index].hasDeleteAction =
                GEMScreenshotsView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
        }
    }

    fun refreshItemsSelection() {
        GEMSdkCall.execute {
            screenshotsList.indices.forEach { i ->
                screenshotsList[i].isSelected = GEMScreenshotsView.isItemSelected(viewId, i)
            }
        }
    }

    fun loadToolbar() {
        GEMSdkCall.execute {
            getToolbarButtons()
        }
    }

    fun onViewClosed() {
        // Stops the image loader's requests once the view closes.
        imageLoader.stop()
    }

    fun calculateWidthAndHeight(orientation: Int, displayWidth: Int){
        // Example with padding 16 and margin 24: portrait at 1080 gives 1080-32-48 = 1000 wide and
        // 560 high. Landscape at 2400 uses half the width: 1200-32-48 = 1120, height 627.
        var listWidth = displayWidth - 2 * padding
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            listWidth = displayWidth / 2 - 2 * padding
        }
        listWidth -= 2 * margin
        thumbnailWidth = listWidth.toInt()
        // Height is 56% of width, truncated toward zero.
        thumbnailHeight = (thumbnailWidth * 0.56).toInt()
    }

    private fun loadTitle() {
        title = GEMScreenshotsView.title(viewId)
    }
}
