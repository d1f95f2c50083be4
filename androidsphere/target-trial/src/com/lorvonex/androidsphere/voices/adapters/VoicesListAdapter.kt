package com.lorvonex.androidsphere.voices.adapters

import android.content.Context
import com.lorvonex.androidsphere.voices.GEMVoicesView
import com.lorvonex.androidsphere.voices.viewmodel.VoicesActivityViewModel

class VoicesListAdapter(
    context: Context,
    viewId: Long,
    override val voicesViewModel: VoicesActivityViewModel
) : BaseVoicesListAdapter(context, viewId, voicesViewModel) {

    override fun onItemClick(viewId: Long, position: Int) {
        GEMVoicesView.onItemClick(viewId, position)
    }

    override fun onStatusImageClick(viewId: Long, position: Int) {
        GEMVoicesView.onStatusImageClick(viewId, position)
    }

    override fun onActionClick(viewId: Long, position: Int, action: Int) {
        GEMVoicesView.onActionClick(viewId, position, action)
    }

    override fun addImageLoaderRequest(position: Int) {
        voicesViewModel.listImageLoader.addRequest(position)
    }

    fun refresh() {
        // Reload first so getVoicesList returns the fresh data before it replaces listItems.
        voicesViewModel.load()
        listItems = voicesViewModel.voicesList
        notifyDataSetChanged()
    }

    fun refreshItem(index: Int) {
        // Ignores any index that is out of range for either the view model list or listItems, so a
        // stale index after a reload does nothing.
        if (index >= 0 && index < voicesViewModel.voicesList.size && index < listItems.size) {
            listItems[index] = voicesViewModel.voicesList[index]
            notifyItemChanged(index)
        }
    }

    fun refreshItemStatus(index: Int) {
        if (index >= 0 && index < voicesViewModel.voicesList.size && index < listItems.size) {
            // The view model entry is updated first, then copied into listItems before the row is
            // rebound.
            voicesViewModel.refreshItemStatus(index)
            listItems[index] = voicesViewModel.voicesList[index]
            notifyItemChanged(index)
        }
    }

    fun refreshItemProgress(index: Int, progress: Float) {
        if (index >= 0 && index < voicesViewModel.voicesList.size && index < listItems.size) {
            voicesViewModel.refreshItemProgress(index, progress)
            listItems[index] = voicesViewModel.voicesList[index]
            notifyItemChanged(index)
        }
    }

}
