package com.lorvonex.androidsphere.gpx

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

object GEMGpxTracksView : ListView() {
    private val gpxTracksActivityMap: HashMap<Long, GpxTracksActivity> = HashMap()

    /**
     * didCreateView is sent only the first time a viewId is registered. Registering again with the
     * same id just replaces the stored activity.
     */
    fun registerActivity(viewId: Long, gpxTracksActivity: GpxTracksActivity) {
        if (!gpxTracksActivityMap.containsKey(viewId)) {
            GEMSdk.post {
                didCreateView(viewId)
            }
        }
        gpxTracksActivityMap[viewId] = gpxTracksActivity
    }

    fun unregisterActivity(viewId: Long) {
        gpxTracksActivityMap.remove(viewId)
    }


    /**
     * The id travels as the "viewId" extra. If there is no top activity, the intent is silently
     * dropped.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent = Intent(
                GEMApplication.applicationContext,
                GpxTracksActivity::class.java
            )
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The map lookup happens when the posted task runs, not when it is queued. An id with
            // no registered activity makes this a no-op, as in the other helpers below.
            gpxTracksActivityMap[viewId]?.finish()
        }
    }

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.refreshItems()
        }
    }

    private fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.refreshItem(index)
        }
    }

    private fun refreshEditButtons(viewId: Long) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.refreshEditButtons()
        }
    }

    private fun refreshItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.refreshItemsSelection()
        }
    }

    private fun enableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.enableItemsSelection()
        }
    }

    private fun disableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.disableItemsSelection()
        }
    }

    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.showBusyIndicator()
        }
    }

    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            gpxTracksActivityMap[viewId]?.hideBusyIndicator()
        }
    }

    fun onViewClosed(viewId: Long) {
        // didCloseView is sent only when no activity is registered for this id, so
        // unregisterActivity must run first.
        if (!gpxTracksActivityMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }

}
