package com.lorvonex.androidsphere.screenshots

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

object GEMScreenshotsView : ListView() {
    /**
     * Keyed by view id. A view with no registered activity turns every refresh and close call
     * below into a no-op.
     */
    private val screenshotsActivityMap = HashMap<Long, ScreenshotsActivity>()

    fun registerActivity(viewId: Long, screenshotsActivity: ScreenshotsActivity) {
        screenshotsActivityMap[viewId] = screenshotsActivity
    }

    fun unregisterActivity(viewId: Long) {
        screenshotsActivityMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        // Runs on the UI handler. If there is no top activity when the post runs, nothing is
        // started.
        GEMApplication.uiHandler.post {
            GEMApplication.topActivity?.startActivity(
                Intent(
                    GEMApplication.applicationContext,
                    ScreenshotsActivity::class.java
                ).apply {
                    // ScreenshotsActivity needs this id to find the native view it shows.
                    putExtra("viewId", viewId)
                }
            )
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Posted rather than called directly, so the activity is touched only on the UI
            // thread, after any earlier posted refreshes.
            screenshotsActivityMap[viewId]?.close()
        }
    }

    fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            screenshotsActivityMap[viewId]?.refreshItem(index)
        }
    }

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            screenshotsActivityMap[viewId]?.refreshItems()
        }
    }

    private fun refreshEditButtons(viewId: Long) {
        GEMApplication.uiHandler.post {
            screenshotsActivityMap[viewId]?.refreshEditButtons()
        }
    }

    private fun refreshItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            screenshotsActivityMap[viewId]?.refreshItemsSelection()
        }
    }

    private fun enableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            screenshotsActivityMap[viewId]?.enabledItemsSelection()
        }
    }

    private fun disableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            screenshotsActivityMap[viewId]?.disableItemsSelection()
        }
    }

    fun onViewClosed(viewId: Long) {
        // The SDK is told only when no activity is still registered for this id. While one is
        // registered, the call does nothing.
        if (!screenshotsActivityMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }
}
