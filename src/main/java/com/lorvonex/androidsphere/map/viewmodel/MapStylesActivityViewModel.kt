/*
 * Builds and keeps up to date the list of map style items shown by the map styles view with this
 * viewId, reading each item's text, status icon and color, delete action and selection from
 * GEMMapStylesView. load() fills the list, while preview images are fetched later by the image
 * loader one index at a time and applied on the UI handler, which then asks the view to refresh
 * that item. The loader is started when the object is created and stopped in onViewClosed(). The
 * refresh methods update single items and do nothing for indices outside the list. Width, icon
 * size and placeholder bitmaps come from the shared MapStylesViewModel companion.
 */
package com.lorvonex.androidsphere.map.viewmodel

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.map.GEMMapStylesView
import com.lorvonex.androidsphere.map.model.MapStyleItem
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.ListImageLoader

import java.util.Arrays

class MapStylesActivityViewModel(val viewId: Long, private val aspectRatio: Float) : ViewModel(),
    MapStylesViewModel {
    /**
     * load() replaces this list as a whole rather than clearing it, and pending preview callbacks
     * compare against this reference to spot results meant for an older list.
     */
    var mapStylesList: MutableList<MapStyleItem?> = ArrayList<MapStyleItem?>()
    val imageLoader: ListImageLoader = object : ListImageLoader(5L) {
        // Called with the index of the list item whose preview is wanted.
        override fun runRequest(requestIndex: Int) {
            GEMSdkCall.execute {
                if (requestIndex >= 0 && requestIndex < mapStylesList.size) {
                    // imgSize is passed to getItemPreview, and its height afterwards sets the
                    // bitmap height, while the width is always displayWidth.
                    val imgSize: ListView.TImageHeight = ListView.TImageHeight()
                    val preview: ByteArray = GEMMapStylesView.getItemPreview(
                        viewId,
                        requestIndex,
                        MapStylesViewModel.Companion.displayWidth,
                        imgSize
                    )
                    var img: Bitmap? = AppUtils.createBitmap(
                        preview,
                        MapStylesViewModel.Companion.displayWidth,
                        imgSize.height
                    )
                    // A failed conversion falls back to the shared 1x1 bitmap, so the item never
                    // gets a null preview from here.
                    if (img == null) img = MapStylesViewModel.Companion.invalidBitmap
                    val finalImg: Bitmap = img
                    // The list is captured now so the UI-side callback can tell whether load()
                    // replaced it in the meantime.
                    val list: MutableList<MapStyleItem?> = mapStylesList
                    GEMApplication.uiHandler.post(Runnable {
                        // If the list was replaced, requestIndex refers to the old list, so the
                        // preview is dropped.
                        if (list !== mapStylesList) return@Runnable
                        val item: MapStyleItem? = list[requestIndex]
                        item?.previewBmp = finalImg
                        GEMMapStylesView.refreshItem(viewId, requestIndex)
                    })
                }
            }
        }
    }

    init {
        // The loader runs for the whole life of the view model, until onViewClosed() stops it.
        imageLoader.start()
    }

    fun load() {
        GEMSdkCall.execute {
            val count: Int = GEMMapStylesView.getItemsCount(viewId)
            // A count of zero or less leaves the current list untouched.
            if (count > 0) {
                mapStylesList = ArrayList(count)
                repeat(count) {
                    mapStylesList.add(MapStyleItem())
                }
                // The list is filled with empty items first and then completed entry by entry.
                repeat(count) {
                    val item: MapStyleItem = mapStylesList[it] ?: return@repeat
                    item.text = GEMMapStylesView.getItemText(viewId, it)
                    item.statusBmp = AppUtils.createBitmap(
                        GEMMapStylesView.getItemStatusImage(viewId, it, MapStylesViewModel.Companion.iconSize, MapStylesViewModel.Companion.iconSize),
                        MapStylesViewModel.Companion.iconSize,
                        MapStylesViewModel.Companion.iconSize
                    )
                    item.statusColor = GEMMapStylesView.getItemStatusImageColor(viewId, it)
                    item.hasDeleteAction = GEMMapStylesView.itemHasAction(viewId, it, ListView.TActionType.EATDelete.ordinal)
                    item.isSelected = GEMMapStylesView.isItemSelected(viewId, it)
                    // The placeholder is built once and shared through the companion, so the first
                    // instance to load sets its size; for example, a width of 1080 and an
                    // aspectRatio of 1.5 give a height of 720 and a buffer of 1080 * 4 * 720
                    // bytes, four bytes per pixel.
                    if (MapStylesViewModel.Companion.emptyPreviewBmp == null) {
                        // White placeholder preview, sized by the display width and aspect ratio
                        val height: Int = (MapStylesViewModel.Companion.displayWidth / aspectRatio).toInt()
                        val emptyImage: ByteArray = ByteArray(MapStylesViewModel.Companion.displayWidth * 4 * height)
                        Arrays.fill(emptyImage, (-0x1).toByte())
                        MapStylesViewModel.Companion.emptyPreviewBmp =
                            AppUtils.createBitmap(emptyImage, MapStylesViewModel.Companion.displayWidth, height)
                    }
                }
            }
        }
    }

    fun refreshItemStatus(index: Int) {
        if (index < 0 || index >= mapStylesList.size) return
        GEMSdkCall.execute {
            val item: MapStyleItem = mapStylesList[index] ?: return@execute null
            item.statusBmp = AppUtils.createBitmap(
                GEMMapStylesView.getItemStatusImage(viewId, index, MapStylesViewModel.Companion.iconSize, MapStylesViewModel.Companion.iconSize),
                MapStylesViewModel.Companion.iconSize,
                MapStylesViewModel.Companion.iconSize
            )
            item.statusColor = GEMMapStylesView.getItemStatusImageColor(viewId, index)
            // Refreshing the status hides the progress indicator that refreshItemProgress turns
            // on.
            item.progressVisible = false
            item.hasDeleteAction = GEMMapStylesView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
            item
        }
    }

    fun refreshItemProgress(index: Int, progress: Float) {
        if (index < 0 || index >= mapStylesList.size) return
        val item: MapStyleItem = mapStylesList[index] ?: return
        item.progressVisible = true
        // A fraction becomes a whole percent by truncation, for example 0.427 gives 42.
        item.progress = (progress * 100).toInt()
    }

    fun refreshItemStatusColor(index: Int, color: Int) {
        if (index < 0 || index >= mapStylesList.size) return
        val item: MapStyleItem = mapStylesList[index] ?: return
        // The color is set directly, without asking the SDK.
        item.statusColor = color
    }

    fun refreshItemActions(index: Int) {
        if (index < 0 || index >= mapStylesList.size) return
        GEMSdkCall.execute {
            val item: MapStyleItem = mapStylesList[index] ?: return@execute
            item.hasDeleteAction = GEMMapStylesView.itemHasAction(viewId, index, ListView.TActionType.EATDelete.ordinal)
        }
    }

    fun onViewClosed() {
        // Stops the preview loader, so previews no longer requested for this view.
        imageLoader.stop()
    }
}
