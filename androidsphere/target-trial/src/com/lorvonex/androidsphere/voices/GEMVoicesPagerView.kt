package com.lorvonex.androidsphere.voices

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.pager.PagerView

/**
 * Maps SDK view ids to their activities; every UI call is posted to uiHandler and looks the
 * activity up when it runs, so it does nothing if none is registered.
 */
object GEMVoicesPagerView : PagerView() {
    private val voicesPagerActivitiesMap = hashMapOf<Long, VoicesPagerActivity>()

    fun registerActivity(viewId: Long, activity: VoicesPagerActivity) {
        // didCreateView is sent only the first time an id registers; a re-registration, such as a
        // recreated activity, just replaces the entry.
        if (!voicesPagerActivitiesMap.containsKey(viewId))
            GEMSdk.post { GEMVoicesPagerView.didCreateView(viewId) }

        voicesPagerActivitiesMap[viewId] = activity
    }

    fun unregisterActivity(viewId: Long) {
        voicesPagerActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(
                GEMApplication.applicationContext,
                VoicesPagerActivity::class.java
            )
            intent.putExtra("viewId", viewId)
            // If there is no top activity, the intent is dropped.
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Finishing does not remove the entry; that only happens through unregisterActivity.
            voicesPagerActivitiesMap[viewId]?.finish()
        }
    }

    fun onViewClosed(viewId: Long) {
        // The SDK is told only once no activity is registered for the id; while one is still
        // mapped, this call does nothing.
        if (!voicesPagerActivitiesMap.containsKey(viewId))
            GEMSdkCall.execute { GEMVoicesPagerView.didCloseView(viewId) }
    }

    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.showBusyIndicator()
        }
    }

    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.hideBusyIndicator()
        }
    }

    private fun refreshItemsInAllPages(viewId: Long) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshItemsInAllPages()
        }
    }

    private fun refreshItems(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshItems(page)
        }
    }

    fun refreshItem(viewId: Long, page: Int, index: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshItem(page, index)
        }
    }

    private fun refreshItemProgress(viewId: Long, page: Int, index: Int, progress: Float){
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshItemProgress(page, index, progress)
        }
    }

    private fun refreshItemStatus(viewId: Long, page: Int, index: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshItemStatus(page, index)
        }
    }

    private fun refreshNoDataSection(viewId: Long, page: Int, text: String, description: String){
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshNoDataSection(page, text, description)
        }
    }

    private fun refreshItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshItemsSelection(page)
        }
    }

    private fun refreshEditButtons(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.refreshEditButtons(page)
        }
    }

    private fun enableItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.enableItemsSelection(page)
        }
    }

    private fun disableItemsSelection(viewId: Long, page: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.disableItemsSelection(page)
        }
    }

    private fun didRemoveItem(viewId: Long, page: Int, index: Int) {
        GEMApplication.uiHandler.post {
            voicesPagerActivitiesMap[viewId]?.didRemoveItem(page, index)
        }
    }
}
