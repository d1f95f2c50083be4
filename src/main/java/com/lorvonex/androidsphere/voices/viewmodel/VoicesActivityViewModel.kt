/*
 * Loads voice items from the native view identified by viewId and keeps them in voicesList, where
 * each index matches a native item index. load runs on GEMSdkCall.execute and fills each item's
 * text, description, gender id, status colour, delete flag, status type and status bitmap. It also
 * fills the delete text and gender bitmaps held in the VoicesViewModel companion. listImageLoader
 * later fills each item's bmp on demand and posts refreshItem to the UI handler. refreshItemStatus
 * and refreshItemProgress update a single item in place, and onViewClosed stops the image loader.
 */
package com.lorvonex.androidsphere.voices.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.ListImageLoader
import com.lorvonex.androidsphere.voices.GEMVoicesView
import com.lorvonex.androidsphere.voices.model.VoiceItem
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel.Companion.computerBmp
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel.Companion.deleteText
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel.Companion.femaleBmp
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel.Companion.iconSize
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel.Companion.invalidBitmap
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel.Companion.maleBmp
import com.lorvonex.androidsphere.voices.viewmodel.VoicesViewModel.TGender

/**
 * viewId is passed to every GEMVoicesView call, so one instance serves exactly one native view.
 */
class VoicesActivityViewModel(val viewId: Long) : ViewModel(), VoicesViewModel {
    /**
     * load replaces this list as a whole rather than editing it, so other code should read it
     * again after load instead of holding the old reference.
     */
    var voicesList: MutableList<VoiceItem?> = arrayListOf()
    val listImageLoader = object : ListImageLoader() {
        override fun runRequest(requestIndex: Int) {
            GEMSdkCall.execute {
                // Drops requests whose index is outside the current list, for example a request
                // queued before load replaced the list with a shorter one.
                if (requestIndex !in 0 until voicesList.size) {
                    return@execute
                }
                var bitmap: Bitmap?
                val imageID = GEMVoicesView.getItemImageStringId(
                    viewId,
                    requestIndex
                )
                // Items that share an image string id share one bitmap, so getItemImage is called
                // only on the first request for each id.
                if (flagIconsMap.containsKey(imageID)) {
                    bitmap = flagIconsMap[imageID]
                    if (requestIndex in voicesList.indices) {
                        val newItem = voicesList[requestIndex]
                        newItem?.bmp = bitmap
                    }
                } else {
                    val gpBitmapIcon = GEMVoicesView.getItemImage(
                        viewId,
                        requestIndex,
                        iconSize,
                        iconSize
                    )
                    // When conversion fails, the item gets the 1x1 invalidBitmap instead. That
                    // fallback is cached under the id, so the failure is not retried for any item
                    // with the same id.
                    bitmap =
                        AppUtils.createBitmap(gpBitmapIcon, iconSize, iconSize) ?: invalidBitmap
                    flagIconsMap[imageID] = bitmap
                    val newItem = voicesList[requestIndex]
                    newItem?.bmp = bitmap
                }
                // The refresh is posted to the UI handler, so it runs on the UI thread after the
                // bitmap has been assigned on the SDK call.
                GEMApplication.uiHandler.post {
                    GEMVoicesView.refreshItem(viewId, requestIndex)
                }
            }
        }
    }
    /**
     * Maps an image string id to its bitmap. Entries are never removed, so the map grows to the
     * number of distinct ids requested.
     */
    internal val flagIconsMap = HashMap<String, Bitmap>()
    /**
     * Maps a status type to its bitmap. A null value, left by a failed conversion, still counts as
     * present, so that status image is not fetched again.
     */
    private val statusMap = HashMap<Int, Bitmap?>()

    fun load() {
        GEMSdkCall.execute {
            // These companion values are shared by every view model instance. They are fetched
            // only while still empty or null, so after the first load later loads skip these
            // calls.
            if (deleteText.isEmpty()) {
                deleteText = GEMVoicesView.getActionText(
                    viewId,
                    ListView.TActionType.EATDelete.ordinal
                ) ?: ""
            }
            if (maleBmp == null) {
                val gpBitmapIcon = GEMVoicesView.getItemSecondImageById(
                    viewId,
                    TGender.EMale.ordinal,
                    iconSize, iconSize
                )
                maleBmp = AppUtils.createBitmap(gpBitmapIcon, iconSize, iconSize)
            }

            if (femaleBmp == null) {
                val gpBitmapIcon = GEMVoicesView.getItemSecondImageById(
                    viewId,
                    TGender.EFemale.ordinal,
                    iconSize, iconSize
                )
                femaleBmp = AppUtils.createBitmap(gpBitmapIcon, iconSize, iconSize)
            }
            if (computerBmp == null) {
                val gpBitmapIcon = GEMVoicesView.getItemSecondImageById(
                    viewId,
                    TGender.EComputer.ordinal,
                    iconSize, iconSize
                )
                computerBmp = AppUtils.createBitmap(gpBitmapIcon, iconSize, iconSize)
            }
            val count = GEMVoicesView.getItemsCount(viewId)
            // With a count of zero the list is replaced by an empty one.
            if (count >= 0) {
                // Each index gets a new VoiceItem. A negative count skips this block, so the
                // previous list stays in place.
                voicesList = MutableList(count) { VoiceItem() }
                for (i in 0 until count) {
                    val item = voicesList[i]

                    item?.also {
                        it.text = GEMVoicesView.getItemText(
                            viewId,
                            i
                        )
                        it.description = GEMVoicesView.getItemDescription(viewId, i)
                        it.gender = GEMVoicesView.getItemSecondImageId(viewId, i)
                        it.statusColor = GEMVoicesView.getItemStatusImageColor(viewId, i)
                        it.hasDeleteAction = GEMVoicesView.itemHasAction(
                            viewId, i,
                            ListView.TActionType.EATDelete.ordinal
                        )
                        it.itemStatus = GEMVoicesView.getItemStatusType(viewId, i)
                        // Status bitmaps are fetched once per status type. For example, ten items
                        // with the same status cause one getItemStatusImage call.
                        if (statusMap.containsKey(it.itemStatus)) {
                            it.statusBmp = statusMap[it.itemStatus]
                        } else {
                            val imgStatus = GEMVoicesView.getItemStatusImage(
                                viewId, i,
                                iconSize,
                                iconSize
                            )
                            statusMap[it.itemStatus] = AppUtils.createBitmap(
                                imgStatus,
                                iconSize,
                                iconSize
                            )
                            it.statusBmp = statusMap[it.itemStatus]
                        }
                    }
                }
            }

        }
    }

    /**
     * The bounds check runs on the calling thread before the SDK call. Reaching the rest of the
     * update also hides the item's progress and reloads its delete flag and status bitmap from the
     * same per-status cache that load uses.
     */
    fun refreshItemStatus(index: Int) {
        if (index !in 0 until voicesList.size) {
            return
        }
        GEMSdkCall.execute {
            val currentItem = voicesList[index] ?: return@execute null
            currentItem.statusColor = GEMVoicesView.getItemStatusImageColor(viewId, index)
            currentItem.progressVisible = false
            currentItem.hasDeleteAction = GEMVoicesView.itemHasAction(
                viewId, index,
                ListView.TActionType.EATDelete.ordinal
            )
            currentItem.itemStatus = GEMVoicesView.getItemStatusType(viewId, index)
            if (statusMap.containsKey(currentItem.itemStatus)) {
                currentItem.statusBmp = statusMap.get(currentItem.itemStatus)
            } else {
                val image = GEMVoicesView.getItemStatusImage(
                    viewId, index,
                    iconSize, iconSize
                )
                statusMap[currentItem.itemStatus] =
                    AppUtils.createBitmap(image, iconSize, iconSize)
                currentItem.statusBmp = statusMap[currentItem.itemStatus]
            }
            // The updated item becomes the result of execute, and refreshItemStatus does not use
            // it.
            return@execute currentItem
        }
    }

    /**
     * Expects progress as a fraction. Values outside the list's indices are ignored.
     */
    fun refreshItemProgress(index: Int, progress: Float) {
        if (index !in 0 until voicesList.size) {
            return
        }
        val item = voicesList[index]
        if (!item?.progressVisible!!) {
            voicesList[index]?.progressVisible = true
        }
        // Converts the fraction to a percent by truncation, so 0.425 gives 42 and 0.999 gives 99.
        voicesList[index]?.progress = (progress * 100).toInt()
    }

    /**
     * Stops the image loader so that no further image requests are started for this view.
     */
    fun onViewClosed() {
        listImageLoader.stop()
    }

}
