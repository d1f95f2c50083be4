package com.lorvonex.androidsphere.map

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

object GEMMapLayersView : ListView() {

    private val activitiesMap = HashMap<Long, MapLayersActivity>()

    fun registerActivity(viewId: Long, mapLayersActivity: MapLayersActivity) {
        activitiesMap[viewId] = mapLayersActivity
    }

    fun unregisterActivity(viewId: Long) {
        activitiesMap.remove(viewId)
    }

    /**
     * The view id goes in the "viewId" extra, and the activity is started from the top activity.
     * If there is no top activity when the post runs, nothing starts.
     */
    private fun open(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            val intent = Intent(
                GEMApplication.Companion.applicationContext,
                MapLayersActivity::class.java
            )
            intent.putExtra("viewId", viewId)
            GEMApplication.Companion.topActivity?.startActivity(intent)
        }
    }

    private fun refreshItemsSelection(viewId: Long, chapter: Int) {
        GEMApplication.Companion.uiHandler.post {
            activitiesMap[viewId]?.refreshItemsSelection(chapter)
        }
    }

    private fun refreshItemSelection(viewId: Long, chapter: Int, itemIndex: Int) {
        GEMApplication.Companion.uiHandler.post {
            activitiesMap[viewId]?.refreshItemSelection(chapter, itemIndex)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.Companion.uiHandler.post {
            activitiesMap[viewId]?.finish()
        }
    }

    /**
     * didCloseView is sent only when no activity is registered for viewId, meaning
     * unregisterActivity has already run. While one is registered, this call does nothing.
     */
    fun onViewClosed(viewId: Long) {
        if (!activitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }
}
