package com.lorvonex.androidsphere.maps

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

/**
 * Routes view-level calls to the UpdateMapsActivity registered under the same view id. Unknown ids
 * are ignored.
 */
@Suppress("unused")
object GEMUpdateMapsView : ListView() {

    /** Contains all the activities created. */
    private val activitiesMap = HashMap<Long, UpdateMapsActivity>()

    /**
     * Needed for opening the view
     */
    fun registerActivity(viewId: Long, updateMapsActivity: UpdateMapsActivity) {

        // Only the first registration of an id notifies the SDK. This posts through GEMSdkCall
        // with no delay.
        if (!activitiesMap.containsKey(viewId)) {
            GEMSdkCall.post {
                didCreateView(viewId)
            }
        }
        // Always stored, so a newer activity with the same id replaces the earlier one without
        // notifying the SDK again.
        activitiesMap.put(viewId, updateMapsActivity)
    }

    /**
     * Needed for closing the view
     */
    private fun unregisterActivity(viewId: Long) {
        activitiesMap.remove(viewId)
    }

    /**
     * The id is passed in the "viewId" extra. Nothing starts if there is no top activity when the
     * post runs.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, UpdateMapsActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {

        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.finish()
        }

    }

    fun onViewClosed(viewId: Long) {

        // Removed before the SDK is notified, so refreshes posted afterwards find no activity and
        // do nothing.
        unregisterActivity(viewId)

        GEMSdkCall.execute { didCloseView(viewId) }
    }

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshItems()
        }
    }

    private fun refreshItemProgress(viewId: Long, item: Int, progress: Float) {

        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshItemProgress(item, progress)
        }
    }

    private fun refreshItemStatus(viewId: Long, item: Int) {

        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshItemStatus(item)
        }
    }

    private fun refreshNoDataSection(viewId: Long, text: String, description: String) {

        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshNoDataSection(text, description)
        }
    }

    private fun showBusyIndicator(viewId: Long) {

        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.showBusyIndicator()
        }
    }

    private fun hideBusyIndicator(viewId: Long) {

        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.hideBusyIndicator()
        }
    }
}
