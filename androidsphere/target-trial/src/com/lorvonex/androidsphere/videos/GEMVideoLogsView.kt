package com.lorvonex.androidsphere.videos

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

/**
 * Links native list views to VideoLogsActivity instances by viewId; each UI call posts to the UI
 * handler and is dropped if no activity is registered for that viewId.
 */
object GEMVideoLogsView : ListView() {
    private val videoLogsActivityMap = hashMapOf<Long, VideoLogsActivity>()

    fun registerActivity(viewId: Long, videoLogsActivity: VideoLogsActivity) {
        // didCreateView is sent only on the first registration of a viewId; registering again just
        // replaces the stored activity.
        if (!videoLogsActivityMap.containsKey(viewId)) {
            GEMSdk.post {
                didCreateView(viewId)
            }
        }

        videoLogsActivityMap[viewId] = videoLogsActivity
    }

    fun unregisterActivity(viewId: Long) {
        // Must run before onViewClosed, which reports the close only when no activity remains
        // registered.
        videoLogsActivityMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        // The viewId extra links the new activity to this view; nothing starts when there is no
        // top activity.
        GEMApplication.uiHandler.post {

            val intent = Intent(GEMApplication.applicationContext, VideoLogsActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.close()
        }
    }

    private fun showBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.showBusyIndicator()
        }
    }

    private fun hideBusyIndicator(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.hideBusyIndicator()
        }
    }

    fun refreshItem(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItem(index)
        }
    }

    private fun refreshItems(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItems()
        }
    }

    private fun refreshItemsAction(viewId: Long, action: Int) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItemsAction(action)
        }
    }

    private fun refreshItemStatus(viewId: Long, index: Int) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItemStatus(index)
        }
    }

    private fun refreshItemStatusText(viewId: Long, index: Int, statusText: String) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItemStatusText(index, statusText)
        }
    }

    private fun refreshItemsStatusText(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItemsStatusText()
        }
    }

    private fun refreshItemProgress(viewId: Long, index: Int, progress: Float) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItemProgress(index, progress)
        }
    }

    private fun refreshEditButtons(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshEditButtons()
        }
    }

    private fun refreshItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.refreshItemsSelection()
        }
    }

    private fun enableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.enabledItemsSelection()
        }
    }

    private fun disableItemsSelection(viewId: Long) {
        GEMApplication.uiHandler.post {
            videoLogsActivityMap[viewId]?.disableItemsSelection()
        }
    }

    fun onViewClosed(viewId: Long) {
        // Skipped while an activity is still registered for this viewId.
        if (!videoLogsActivityMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                didCloseView(viewId)
            }
        }
    }

    /**
     * Implemented in native code, which must be loaded before any of these are called.
     */
    external fun getDeparture(viewId: Long, index: Int): String
    external fun getDestination(viewId: Long, index: Int): String
    external fun getDuration(viewId: Long, index: Int): String
    external fun getSummary(viewId: Long): String
    external fun isExportingToAlbum(viewId: Long, index: Int): Boolean
    external fun isExportedToAlbum(viewId: Long, index: Int): Boolean
    external fun isUploaded(viewId: Long, index: Int): Boolean
    external fun isOldFormat(viewId: Long, index: Int): Boolean
}
