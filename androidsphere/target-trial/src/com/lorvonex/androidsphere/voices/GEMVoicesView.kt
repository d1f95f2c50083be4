package com.lorvonex.androidsphere.voices

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

object GEMVoicesView : ListView() {
    /**
     * Same id-to-activity bridge as the pager view. Lookups run on the UI thread, so they find
     * nothing after onViewClosed.
     */
    private val voicesActivitiesMap = hashMapOf<Long, VoicesActivity>()

    fun registerActivity(viewId: Long, voicesActivity: VoicesActivity) {
        // didCreateView is sent once per id; later calls only replace the activity.
        if (!voicesActivitiesMap.containsKey(viewId))
            GEMSdk.post { GEMVoicesView.didCreateView(viewId) }

        voicesActivitiesMap[viewId] = voicesActivity
    }

    private fun unregisterActivity(viewId: Long) {
        voicesActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, VoicesActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            voicesActivitiesMap[viewId]?.close()
        }
    }

    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            voicesActivitiesMap[viewId]?.showBusyIndicator()
        }
    }

    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            voicesActivitiesMap[viewId]?.hideBusyIndicator()
        }
    }

    fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            voicesActivitiesMap[viewId]?.refreshItem(index)
        }
    }

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            voicesActivitiesMap[viewId]?.refreshItems()
        }
    }

    private fun refreshItemStatus(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            voicesActivitiesMap[viewId]?.refreshItemStatus(index)
        }
    }

    private fun refreshItemProgress(viewId: Long, index: Int, progress: Float){
        GEMApplication.uiHandler.post {
            voicesActivitiesMap[viewId]?.refreshItemProgress(index, progress)
        }
    }

    fun onViewClosed(viewId: Long) {
        // Removing the entry first means UI runnables that run afterwards find no activity and
        // skip their work.
        unregisterActivity(viewId)
        GEMSdkCall.execute { GEMVoicesView.didCloseView(viewId) }
    }
}
