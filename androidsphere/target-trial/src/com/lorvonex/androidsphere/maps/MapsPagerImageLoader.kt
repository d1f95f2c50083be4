package com.lorvonex.androidsphere.maps

import android.graphics.Bitmap
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.maps.model.MapsPagerItem
import com.lorvonex.androidsphere.maps.viewmodel.MapsViewModel
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.PagerChapterListImageLoader

class MapsPagerImageLoader(
    private val viewId: Long = 0L,
    private val list: List<MapsPagerItem> = mutableListOf()
) : PagerChapterListImageLoader() {

    /**
     * Only the most recent image id and its bitmap are kept, so reuse happens only when
     * consecutive requests share an id.
     */
    var previousCountryFlagData: Pair<String, Bitmap?> = Pair("", null)

    override fun runRequest(requestPage: Int, requestChapter: Int, requestIndex: Int) {

        // If no item matches the page, chapter and index, nothing is loaded and no refresh is
        // posted.
        val targetItem = list[requestPage].pageItems.firstOrNull { it.sectionIndex == requestChapter && it.itemIndex == requestIndex }

        targetItem?.let {
            GEMSdkCall.execute {
                val newImgStringId = GEMMapsPagerView.getChapterItemImageStringId(viewId, requestPage, requestChapter, requestIndex)
                if (newImgStringId != previousCountryFlagData.first) {

                    val gemImg = GEMMapsPagerView.getChapterItemImage(viewId, requestPage, requestChapter, requestIndex, MapsViewModel.iconSize, MapsViewModel.iconSize)
                    // When bitmap creation fails, invalidBitmap is used, and it is also cached for
                    // that id.
                    val bmp = AppUtils.createBitmap(gemImg, MapsViewModel.iconSize, MapsViewModel.iconSize) ?: MapsViewModel.invalidBitmap

                    previousCountryFlagData = Pair(newImgStringId, bmp)

                    targetItem.bmp = bmp
                    // The refresh is posted through uiHandler rather than called from inside the
                    // SDK call.
                    GEMApplication.uiHandler.post {
                        GEMMapsPagerView.refreshItem(viewId, requestPage, requestChapter, requestIndex)
                    }
                } else {
                    // Same image as the previous request, so the cached bitmap is reused
                    targetItem.bmp = previousCountryFlagData.second
                    GEMApplication.uiHandler.post {
                        GEMMapsPagerView.refreshItem(viewId, requestPage, requestChapter, requestIndex)
                    }
                }
            }
        }
    }
}
