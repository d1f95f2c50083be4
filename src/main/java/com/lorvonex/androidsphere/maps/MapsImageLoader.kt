/*
 * Loads list item icons for the maps view on the SDK thread and hands them to the UI thread.
 * runRequest finds the matching item in items and asks GEMMapsView for the image's string id. It
 * fetches and decodes a new image only when that id differs from the previous request's; otherwise
 * it reuses the last bitmap. In both cases the bitmap is assigned to the item and the row is
 * refreshed through the UI handler. viewId and items are read on every request.
 */
package com.lorvonex.androidsphere.maps

import android.graphics.Bitmap
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.maps.model.MapsListItem
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.ChapterListImageLoader

object MapsImageLoader : ChapterListImageLoader() {
    var viewId: Long = 0
    var items: List<MapsListItem> = ArrayList()
    var previousImageBitmap: Bitmap? = null
    /**
     * Together with previousImageBitmap, this forms a one-entry cache, so only consecutive
     * requests for the same image id reuse a bitmap.
     */
    var previousImageId = ""

    override fun runRequest(requestChapter: Int, requestIndex: Int) {
        // When no item matches, the receiver is null. The bitmap is then not stored anywhere, but
        // the row refresh is still posted.
        with(items.firstOrNull { it.sectionIndex == requestChapter && it.itemIndex == requestIndex }) {
            GEMSdkCall.execute {
                val chapterItemImageStringId = GEMMapsView.getChapterItemImageStringId(viewId, requestChapter, requestIndex)

                if (chapterItemImageStringId != previousImageId) {
                    val image =
                        GEMMapsView.getChapterItemImage(
                            viewId,
                            requestChapter,
                            requestIndex,
                            MapsViewModel.iconSize,
                            MapsViewModel.iconSize
                        )

                    // Falls back to MapsViewModel.invalidBitmap when no bitmap can be created from
                    // the image.
                    val bitmap = AppUtils.createBitmap(image, MapsViewModel.iconSize, MapsViewModel.iconSize) ?: MapsViewModel.invalidBitmap

                    // The cache is updated on the SDK thread, before the UI update is posted.
                    previousImageBitmap = bitmap
                    previousImageId = chapterItemImageStringId
                    GEMApplication.uiHandler.post {
                        this?.bmp = bitmap
                        GEMMapsView.refreshItem(viewId, requestChapter, requestIndex)
                    }
                } else {
                    // Same image as the last request, reuse the cached bitmap
                    val cachedBitmap = previousImageBitmap
                    GEMApplication.uiHandler.post {
                        this?.bmp = cachedBitmap
                        GEMMapsView.refreshItem(viewId, requestChapter, requestIndex)
                    }
                }
            }
        }
    }
}
