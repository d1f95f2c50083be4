package com.lorvonex.androidsphere.maps

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

/**
 * Routes view-level calls to the MapsActivity registered under the same view id. Unknown ids are
 * ignored.
 */
@Suppress("unused")
object GEMMapsView : ListView() {

    /** Contains all the activities created. */
    private val activitiesMap = HashMap<Long, MapsActivity>()

    /**
     * Needed for opening the view
     */
    fun registerActivity(viewId: Long, mapsActivity: MapsActivity) {

        // Only the first registration of an id notifies the SDK, and that call is delayed by 500
        // ms on the SDK side.
        if (!activitiesMap.containsKey(viewId)) {
            GEMSdk.postDelayed({
                didCreateView(viewId)
            }, 500)
        }

        // Always stored, so a newer activity with the same id replaces the earlier one without
        // notifying the SDK again.
        activitiesMap[viewId] = mapsActivity
    }

    /**
     * Needed for closing the view
     */
    private fun unregisterActivity(viewId: Long) {
        activitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, MapsActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     * Only finishes the activity. The entry is removed later by onViewClosed.
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.finish()
        }
    }

    fun onViewClosed(viewId: Long) {
        // The activity is removed before the SDK is told, so calls posted after this point no
        // longer reach it.
        unregisterActivity(viewId)
        GEMSdkCall.execute { didCloseView(viewId) }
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

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshItems()
        }
    }

    private fun refreshItemProgress(viewId: Long, chapter: Int, item: Int, progress: Float) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshItemProgress(chapter, item, progress)
        }
    }

    private fun refreshItemStatus(viewId: Long, chapter: Int, item: Int) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshItemStatus(chapter, item)
        }
    }

    fun refreshItem(viewId: Long, chapter: Int, item: Int) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshItem(chapter, item)
        }
    }

    private fun refreshHeaderButtonState(viewId: Long, buttonIndex: Int, enabled: Boolean) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshHeaderButtonState(buttonIndex, enabled)
        }
    }

    private fun refreshNoDataSection(viewId: Long, text: String, description: String) {
        GEMApplication.uiHandler.post {
            activitiesMap[viewId]?.refreshNoDataSection(text, description)
        }
    }
}
