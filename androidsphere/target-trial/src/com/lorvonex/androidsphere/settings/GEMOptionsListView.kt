package com.lorvonex.androidsphere.settings

import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

/***
 * Keeps track of the options list views and forwards their lifecycle to the SDK.
 */
internal object GEMOptionsListView: ListView() {

    // ----------------------------------------------------------- Members ---------------------------------------------------------------------

    private val optionsListViewMap = hashMapOf<Long, OptionsListView>()

    // ---------------------------------------------------- Public Functionality --------------------------------------------------------------

    fun registerView(viewId: Long, optionsListView: OptionsListView) {
        // The SDK is told of creation only for a new id. Re-registering replaces the stored view
        // without another notification.
        if (optionsListViewMap.containsKey(viewId).not()) {
            GEMSdk.post { this@GEMOptionsListView.didCreateView(viewId) }
        }

        optionsListViewMap[viewId] = optionsListView
    }

    private fun unregisterView(viewId: Long) {
        optionsListViewMap.remove(viewId)
    }

    // ---------------------------------------------------- Private Functionality --------------------------------------------------------------

    private fun open(viewId: Long) {
        // View work is posted to the UI handler, whatever thread the caller is on.
        GEMApplication.uiHandler.post {
            // A fresh view is built on the top activity. If there is none, the open request is
            // silently dropped.
            val openedOptionsListView = GEMApplication.topActivity?.run { OptionsListView(this as GEMActivity) } ?: return@post
            openedOptionsListView.open(viewId)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Ids that are unknown or already closed are ignored.
            val optionsListView = optionsListViewMap[viewId] ?: return@post
            optionsListView.close()
        }
    }

    // ---------------------------------------------------- Callbacks Functionality -------------------------------------------------------------

    fun onViewClosed(viewId: Long) {
        // The id is removed before the SDK is notified, so any later close for it does nothing.
        unregisterView(viewId)

        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }
}
