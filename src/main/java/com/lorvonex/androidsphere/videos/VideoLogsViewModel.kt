/*
 * Keeps the list state for one native video log view, identified by viewId, by copying item data
 * from GEMVideoLogsView into VideoLogsItem objects. load rebuilds the list with text and path
 * only. A ListImageLoader, started in init and stopped by onViewClosed, then fills in each item's
 * thumbnail, descriptive fields and status as its index is requested. Native reads in the load and
 * refresh methods run inside GEMSdkCall.execute, while refreshItemStatusText and
 * refreshItemProgress apply values passed by the caller directly. calculateWidthAndHeight should
 * run before thumbnails are requested, because both thumbnail dimensions start at zero.
 */
package com.lorvonex.androidsphere.videos

import android.content.res.Configuration
import android.graphics.Bitmap
import android.util.Size
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListEditButtonsViewModel
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.ListImageLoader

class VideoLogsViewModel(val viewId: Long) : ListEditButtonsViewModel() {
    var title = ""
    var summary = ""
    /**
     * Entries are nullable, and every loop skips null entries. load replaces the whole list, so
     * any fields the loader filled into the previous items are lost.
     */
    var videoLogsList: MutableList<VideoLogsItem?> = mutableListOf()
    var lockIconBmp: Bitmap? = null

    private val toolbarIconSize =
        (GEMApplication.appResources.getDimension(R.dimen.small_icon_size)).toInt()
    private val padding =
        GEMApplication.appResources.getDimension(R.dimen.map_styles_padding)
    private val margin = GEMApplication.appResources.getDimension(R.dimen.big_padding)
    /**
     * Both dimensions stay 0 until calculateWidthAndHeight runs, so a thumbnail requested earlier
     * is built with Size(0, 0).
     */
    var thumbnailWidth = 0
    var thumbnailHeight = 0

    /**
     * Each request fills one item in place by index and then asks the native view to refresh that
     * row.
     */
    val imageLoader = object : ListImageLoader(5) {
        override fun runRequest(requestIndex: Int) {
            // Requests outside the current list are ignored. This happens, for example, when load
            // has produced a shorter list since the index was queued.
            if (requestIndex >= 0 && requestIndex < videoLogsList.size) {
                val path = GEMVideoLogsView.getPath(viewId, requestIndex)
                videoLogsList.get(requestIndex)?.let { item ->
                    item.bmp = AppUtils.getThumbImage(path, Size(thumbnailWidth, thumbnailHeight))
                    item.description = GEMVideoLogsView.getItemDescription(viewId, requestIndex)
                    item.departure = GEMVideoLogsView.getDeparture(viewId, requestIndex)
                    item.destination = GEMVideoLogsView.getDestination(viewId, requestIndex)
                    item.duration = GEMVideoLogsView.getDuration(viewId, requestIndex)
                    item.isSelected = GEMVideoLogsView.isItemSelected(viewId, requestIndex)
                    item.isOldFormat = GEMVideoLogsView.isOldFormat(viewId, requestIndex)
                    item.isUploaded = GEMVideoLogsView.isUploaded(viewId, requestIndex)
                    item.isExportingToAlbum = GEMVideoLogsView.isExportingToAlbum(viewId, requestIndex)
                    item.isExportedToAlbum = GEMVideoLogsView.isExportedToAlbum(viewId, requestIndex)
                    // The native value is a fraction scaled to a percentage: 0.42 becomes 42. A
                    // negative fraction gives a negative percentage, which hides the progress bar
                    // on the next line.
                    item.progress = (GEMVideoLogsView.getItemProgress(viewId, requestIndex) * 100).toInt()
                    item.progressVisible =  item.progress >= 0
                    item.statusText = GEMVideoLogsView.getItemStatusText(viewId, requestIndex)
                }
                // This runs after the fields are set, so the refresh sees the updated item. It
                // also runs when the entry is null, as long as the index is in range.
                GEMVideoLogsView.refreshItem(viewId, requestIndex)
            }
        }
    }

    /**
     * The loader stays active for the view model's lifetime until onViewClosed stops it.
     */
    init {
        imageLoader.start()
    }

    /**
     * Each bitmap is built only once and then cached. Later calls reuse it and never ask the
     * native view for the image again.
     */
    override fun loadBitmaps() {
        if (selectAllBmp == null) {
            selectAllBmp = AppUtils.createBitmap(
                GEMVideoLogsView.getEditButtonImage(
                    viewId, ListView.TEditButtonType.ESelectAll.ordinal, toolbarIconSize
                ), toolbarIconSize, toolbarIconSize
            )
        }
        if (deselectAllBmp == null) {
            deselectAllBmp = AppUtils.createBitmap(
                GEMVideoLogsView.getEditButtonImage(
                    viewId,
                    ListView.TEditButtonType.EDeselectAll.ordinal,
                    toolbarIconSize
                ), toolbarIconSize, toolbarIconSize
            )
        }
    }

    override fun getButtonsCount(): Int {
        return GEMVideoLogsView.getEditButtonsCount(viewId)
    }

    override fun getEditButtonType(index: Int): Int {
        return GEMVideoLogsView.getEditButtonType(viewId, index)
    }

    /**
     * Title, toolbar buttons and lock icon are loaded together in a single SDK call.
     */
    fun loadInitialData() {
        GEMSdkCall.execute {
            loadTitle()
            getToolbarButtons()
            getLockIcon()
        }
    }

    fun load() {
        GEMSdkCall.execute {
            val itemsCount = GEMVideoLogsView.getItemsCount(viewId)
            // If the count is negative, the previous list is left unchanged.
            if (itemsCount >= 0) {
                // Each item starts empty. Here only text and path are filled, and the image loader
                // supplies the rest later.
                videoLogsList = MutableList<VideoLogsItem?>(itemsCount) { _ -> VideoLogsItem() }

                for (i in 0 until itemsCount) {
                    videoLogsList.get(i)?.let { item ->
                        item.text = GEMVideoLogsView.getItemText(viewId, i)
                        item.path = GEMVideoLogsView.getPath(viewId, i)
                    }
                }
                // one extra empty item is appended when there is more than one entry
                if (itemsCount > 1) videoLogsList.add(VideoLogsItem())
            }
        }
    }

    fun loadSummary() = GEMSdkCall.execute { summary = GEMVideoLogsView.getSummary(viewId) }

    /**
     * The bounds check runs inside the SDK call, so it is made against whatever list exists when
     * the call executes.
     */
    fun loadActions(index: Int) {
        GEMSdkCall.execute {
            if (index >= 0 && index < videoLogsList.size)
                videoLogsList[index]?.let {
                    it.hasDeleteAction =
                        GEMVideoLogsView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
                    it.hasUploadAction =
                        GEMVideoLogsView.itemHasAction(viewId, index, ListView.TActionType.EATUpload.ordinal)
                    it.hasCancelUploadAction =
                        GEMVideoLogsView.itemHasAction(viewId, index, ListView.TActionType.EATCancelUpload.ordinal)
                    it.hasSaveAction =
                        GEMVideoLogsView.itemHasAction(viewId, index, ListView.TActionType.EATSave.ordinal)
                    it.hasLockAction =
                        GEMVideoLogsView.itemHasAction(viewId, index,  ListView.TActionType.EATLock.ordinal)
                }
        }
    }

    /**
     * Only the flag that matches action is updated on each item. An action outside the five
     * handled types changes nothing.
     */
    fun loadItemsAction(action: Int) {
        GEMSdkCall.execute {
            val size = videoLogsList.size
            for (index in 0 until size) {
                videoLogsList[index]?.let {
                    when (action) {
                        ListView.TActionType.EATDelete.ordinal ->
                            it.hasDeleteAction = GEMVideoLogsView.itemHasAction(viewId, index, action)
                        ListView.TActionType.EATUpload.ordinal ->
                            it.hasUploadAction = GEMVideoLogsView.itemHasAction(viewId, index, action)
                        ListView.TActionType.EATCancelUpload.ordinal ->
                            it.hasCancelUploadAction = GEMVideoLogsView.itemHasAction(viewId, index, action)
                        ListView.TActionType.EATSave.ordinal ->
                            it.hasSaveAction = GEMVideoLogsView.itemHasAction(viewId, index, action)
                        ListView.TActionType.EATLock.ordinal ->
                            it.hasLockAction = GEMVideoLogsView.itemHasAction(viewId, index, action)
                    }
                }
            }
        }
    }

    fun refreshItemsSelection() {
        GEMSdkCall.execute {
            val size = videoLogsList.size
            for (index in 0 until size) {
                videoLogsList[index]?.let {
                    it.isSelected = GEMVideoLogsView.isItemSelected(viewId, index)
                }
            }
        }
    }

    /**
     * The bounds check happens before the SDK call, so it tests the list as it is at call time.
     * Hiding the progress bar here marks the transfer as finished.
     */
    fun refreshItemStatus(index: Int) {
        if (index in 0 until videoLogsList.size)
            GEMSdkCall.execute {
                videoLogsList[index]?.let {
                    it.isUploaded = GEMVideoLogsView.isUploaded(viewId, index)
                    it.isExportingToAlbum = GEMVideoLogsView.isExportingToAlbum(viewId, index)
                    it.isExportedToAlbum = GEMVideoLogsView.isExportedToAlbum(viewId, index)
                    it.progressVisible = false
                }
            }
    }

    /**
     * This writes the caller's text without asking the native view.
     */
    fun refreshItemStatusText(index: Int, statusText: String) {
        if (index in 0 until videoLogsList.size) {
            videoLogsList[index]?.let {
                it.statusText = statusText
            }
        }
    }

    fun refreshItemsStatusText() {
        GEMSdkCall.execute {
            val size = videoLogsList.size
            for (index in 0 until size) {
                videoLogsList[index]?.let {
                    it.statusText = GEMVideoLogsView.getItemStatusText(viewId, index)
                }
            }
        }
    }

    /**
     * A fraction of 0.5 shows the bar at 50. A negative fraction only hides the bar and leaves the
     * last progress value in place.
     */
    fun refreshItemProgress(index: Int, progress: Float) {
        if (index in 0 until videoLogsList.size) {
            if (progress >= 0) {
                videoLogsList[index]?.let {
                    it.progressVisible = true
                }
                videoLogsList[index]?.let {
                    it.progress = (progress * 100).toInt()
                }
            } else videoLogsList[index]?.let {
                it.progressVisible = false
            }
        }
    }

    fun loadToolbar() {
        GEMSdkCall.execute {
            getToolbarButtons()
        }
    }

    fun onViewClosed() {
        imageLoader.stop()
    }

    /**
     * In landscape the item takes half the display width. For example, with displayWidth 1080,
     * padding 16 and margin 24, portrait gives 1080 - 32 - 48 = 1000.
     */
    fun calculateWidthAndHeight(orientation: Int, displayWidth: Int) {
        val itemWidthPx = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            displayWidth - 2 * padding - 2 * margin
        } else {
            ((displayWidth / 2) - 2 * padding - 2 * margin)
        }

        thumbnailWidth = itemWidthPx.toInt()
        // The height is 0.56 of the truncated width, truncated again. A width of 1000 gives a
        // height of 560.
        thumbnailHeight = (itemWidthPx.toInt() * 0.56).toInt()
    }

    private fun loadTitle() {
        title = GEMVideoLogsView.title(viewId)
    }

    /**
     * The icon is rendered square, with both sides taken from the maps_status_icon_size dimension.
     */
    private fun getLockIcon() {
        val imageSize = GEMApplication.appResources.getDimension(R.dimen.maps_status_icon_size).toInt()
        lockIconBmp =
            AppUtils.createBitmap(
                Native.getUIImage(Native.TUIImage.ESaveRecording.ordinal, imageSize),
                imageSize,
                imageSize
            )
    }
}
