/*
 * Backs one page of a paged voices view. Clicks, actions, selects and deselects all go to static
 * GEMVoicesPagerView handlers keyed by viewId and page. Select and deselect are handed to
 * GEMSdk.post rather than called inline. Each refresh looks up the page's VoicesPageItem in
 * voicesPagesList, updates the view model where needed, copies that page's items into listItems
 * and notifies the changed rows.
 */
package com.lorvonex.androidsphere.voices.adapters

import android.content.Context
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.voices.GEMVoicesPagerView
import com.lorvonex.androidsphere.voices.model.VoiceItem
import com.lorvonex.androidsphere.voices.model.VoicesPageItem
import com.lorvonex.androidsphere.voices.viewmodel.VoicesPagerActivityViewModel

class VoicesPagerListAdapter(
    context: Context,
    viewId: Long,
    override val voicesViewModel: VoicesPagerActivityViewModel,
    listItems: List<VoiceItem?>,
    page: Int = -1
) : BaseVoicesListAdapter(context, viewId, voicesViewModel, page) {
    /**
     * The caller-supplied list becomes the rows straight away, so no load is needed before the
     * first bind.
     */
    init {
        this.listItems = listItems
    }

    override fun onItemClick(viewId: Long, page: Int, position: Int) {
        GEMVoicesPagerView.onItemClick(viewId, page, position)
    }

    override fun onStatusImageClick(viewId: Long, page: Int, position: Int) {
        GEMVoicesPagerView.onStatusImageClick(viewId, page, position)
    }

    override fun onActionClick(viewId: Long, page: Int, position: Int, action: Int) {
        GEMVoicesPagerView.onActionClick(viewId, page, position, action)
    }

    override fun addImageLoaderRequest(page: Int, position: Int) {
        voicesViewModel.pagerImageLoader.addRequest(page, position)
    }

    /**
     * The handler is handed to GEMSdk.post instead of being called inside this callback.
     */
    override fun didSelectItem(viewId: Long, page: Int, position: Int) {
        GEMSdk.post {
            GEMVoicesPagerView.didSelectItem(viewId, page, position)
        }
    }

    override fun didDeselectItem(viewId: Long, page: Int, position: Int) {
        GEMSdk.post {
            GEMVoicesPagerView.didDeselectItem(viewId, page, position)
        }
    }

    fun refreshItem(page: Int, index: Int) {
        // page must be a valid index into voicesPagesList; only the item index is range-checked
        // below.
        val voicesPageItem: VoicesPageItem? = voicesViewModel.voicesPagesList[page] as VoicesPageItem?
        if (voicesPageItem != null) {
            // The index must fit both the page's items and listItems. If the page item, its items
            // or the index fail this check, nothing is copied or notified.
            if (voicesPageItem.pageItems != null && index >= 0 && index < voicesPageItem.pageItems.size && index < listItems.size) {
                listItems[index] = voicesPageItem.pageItems[index]
                notifyItemChanged(index)
            }
        }
    }

    fun refreshItems(page: Int) {
        // The page list is reloaded before it is read. If the page item or its items come back
        // null, listItems stays unchanged, but every row is still rebound.
        voicesViewModel.loadPageList(page)

        val voicesPageItem: VoicesPageItem? = voicesViewModel.voicesPagesList[page] as VoicesPageItem?
        if (voicesPageItem != null && voicesPageItem.pageItems != null) {
            listItems = voicesPageItem.pageItems
        }

        notifyDataSetChanged()
    }

    fun refreshItemStatus(page: Int, index: Int) {
        val voicesPageItem: VoicesPageItem? = voicesViewModel.voicesPagesList[page] as VoicesPageItem?
        if (voicesPageItem != null) {
            if (voicesPageItem.pageItems != null && index >= 0 && index < voicesPageItem.pageItems.size && index < listItems.size) {
                // The status is refreshed in the view model first, so the copied entry carries the
                // new status.
                voicesViewModel.refreshItemStatus(page, index)
                listItems[index] = voicesPageItem.pageItems[index]
                notifyItemChanged(index)
            }
        }
    }

    fun refreshItemProgress(page: Int, index: Int, progress: Float) {
        val voicesPageItem: VoicesPageItem? = voicesViewModel.voicesPagesList[page] as VoicesPageItem?
        if (voicesPageItem != null) {
            if (voicesPageItem.pageItems != null && index >= 0 && index < voicesPageItem.pageItems.size && index < listItems.size) {
                voicesViewModel.refreshItemProgress(page, index, progress)
                listItems[index] = voicesPageItem.pageItems[index]
                notifyItemChanged(index)
            }
        }
    }

    fun didRemoveItem(page: Int, index: Int) {
        // The view model drops the item before the removed position is notified.
        voicesViewModel.didRemoveItem(page, index)
        notifyItemRemoved(index)
    }

    /**
     * Changing the selection flag rebinds every row through notifyDataSetChanged.
     */
    fun enableItemsSelection() {
        areItemsSelectable = true
        notifyDataSetChanged()
    }

    fun disableItemsSelection() {
        areItemsSelectable = false
        notifyDataSetChanged()
    }

    fun refreshItemsSelection(page: Int) {
        // The selection is reloaded before the page range check, so it runs for any page value.
        voicesViewModel.loadItemsSelection(page)

        if (page >= 0 && page < voicesViewModel.voicesPagesList.size) {
            val voicesPageItem: VoicesPageItem? = voicesViewModel.voicesPagesList[page] as VoicesPageItem?
            if (voicesPageItem != null && voicesPageItem.pageItems != null) {

                // pageItems[i] is read for each row of listItems, so the page's items must be at
                // least as long as listItems. For example, with three rows where only row 1
                // changed isSelected, only notifyItemChanged(1) is sent.
                for (i in 0 until listItems.size) {
                    // Null rows are skipped. Rows are updated in place, not replaced.
                    listItems[i]?.also {
                        val voicesSrcItem = voicesPageItem.pageItems[i]
                        if (voicesSrcItem != null) {
                            // A change in isSelected or isSelectable triggers an update; both
                            // are copied together.
                            if (it.isSelected != voicesSrcItem.isSelected || it.isSelectable != voicesSrcItem.isSelectable) {
                                it.isSelected = voicesSrcItem.isSelected
                                it.isSelectable = voicesSrcItem.isSelectable
                                notifyItemChanged(i)
                            }
                        }
                    }
                }
            }
        }
    }
}
