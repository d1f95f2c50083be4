/*
 * Loads a flat list of route description items, plus a title, from the native view given by
 * viewId, with all native reads run on the SDK thread. When shouldStartImageLoader is true, load
 * decodes only the first three icons and listImageLoader fetches the rest on demand. Otherwise
 * every icon is decoded during load and the loader is never started. Loaded bitmaps are applied on
 * the UI thread, and only if the list they were read for is still the current one.
 */
package com.lorvonex.androidsphere.route.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.route.GEMRouteDescriptionView
import com.lorvonex.androidsphere.route.model.RouteDescriptionListItem
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.ListImageLoader

class RouteDescriptionViewModel(
    var viewId: Long, private val shouldStartImageLoader: Boolean
) : ViewModel() {
    /**
     * Stays empty until loadTitle finishes on the SDK thread.
     */
    var title = ""
    var routeDescriptionList: MutableList<RouteDescriptionListItem> = mutableListOf()
    private val iconSize: Int =
        GEMApplication.appResources.getDimension(R.dimen.list_icon_size).toInt()

    var emptyPreviewBmp: Bitmap? = null

    val listImageLoader: ListImageLoader = object : ListImageLoader() {
        override fun runRequest(requestIndex: Int) {
            GEMSdkCall.execute {
                // The list reference is captured before the native call so the UI-thread step can
                // tell whether load() replaced it in the meantime.
                val list = routeDescriptionList
                if (requestIndex in list.indices) {
                    val bmp = AppUtils.createBitmap(
                        GEMRouteDescriptionView.getItemImage(
                            viewId, requestIndex, iconSize, iconSize
                        ),
                        iconSize,
                        iconSize
                    )

                    if (bmp != null) {
                        GEMApplication.uiHandler.post {
                            // A reference check: if load() swapped in a new list, the bitmap is
                            // discarded, so it is never written into a stale list or used to
                            // refresh an index of a different list.
                            if (list === routeDescriptionList) {
                                list[requestIndex]?.bmp = bmp
                                GEMRouteDescriptionView.refreshItem(viewId, requestIndex)
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        // Without the flag the loader stays idle, and load() supplies every bitmap itself.
        if (shouldStartImageLoader) listImageLoader.start()
    }

    fun loadTitle() {
        GEMSdkCall.execute { title = GEMRouteDescriptionView.title(viewId) }
    }

    fun load() {
        GEMSdkCall.execute {
            val routeDescriptionListSize = GEMRouteDescriptionView.getItemsCount(viewId)
            // A count of zero or less keeps the previous list, along with any bitmaps already
            // assigned to it.
            if (routeDescriptionListSize > 0) {
                routeDescriptionList =
                    MutableList(routeDescriptionListSize) { RouteDescriptionListItem() }

                for (i in 0 until routeDescriptionListSize) {
                    routeDescriptionList[i]?.let {
                        // Set the description list item
                        it.text = GEMRouteDescriptionView.getItemText(
                            viewId, i
                        )
                        it.description = GEMRouteDescriptionView.getItemDescription(
                            viewId, i
                        )
                        it.descriptionColor =
                            AppUtils.getColor(GEMRouteDescriptionView.getItemDescriptionColor(viewId, i))
                        it.statusText = GEMRouteDescriptionView.getItemStatusText(
                            viewId, i
                        )
                        it.statusDescription = GEMRouteDescriptionView.getItemStatusTextDescription(
                            viewId, i
                        )

                        // The loader path decodes only indices 0 to 2 now and leaves the other
                        // items without a bitmap until listImageLoader supplies one.
                        if (shouldStartImageLoader) {
                            if (i < 3) {
                                val currentBufferImage: ByteArray? =
                                    GEMRouteDescriptionView.getItemImage(
                                        viewId, i, iconSize, iconSize
                                    )
                                it.bmp = AppUtils.createBitmap(
                                    currentBufferImage,
                                    iconSize,
                                    iconSize
                                )

                                // The placeholder is made once, from the first non-null buffer.
                                // The in-place fill comes after this item's own bitmap has been
                                // built from that buffer.
                                if (emptyPreviewBmp == null && currentBufferImage != null) {
                                    currentBufferImage.fill(0xFF.toByte())
                                    emptyPreviewBmp = AppUtils.createBitmap(
                                        currentBufferImage,
                                        iconSize,
                                        iconSize
                                    )
                                }
                            }
                        } else {
                            // With no loader running, every item's icon is fetched and decoded in
                            // this loop, so load time grows with the number of items.
                            it.bmp = AppUtils.createBitmap(
                                GEMRouteDescriptionView.getItemImage(
                                    viewId, i, iconSize, iconSize
                                ), iconSize, iconSize
                            )
                        }
                    }

                }
            }
        }
    }

    fun onViewClosed() {
        // This is called whether or not init started the loader.
        listImageLoader.stop()
    }
}
