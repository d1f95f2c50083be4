package com.lorvonex.androidsphere.web

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMWebView {
    /**
     * Keyed by the view id from the "viewId" extra; registering the same id again keeps only the
     * latest activity.
     */
    private val webActivitiesMap = HashMap<Long, WebActivity>()

    fun registerActivity(viewId: Long, webActivity: WebActivity) {
        webActivitiesMap[viewId] = webActivity
    }

    private fun unregisterActivity(viewId: Long) {
        webActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long, title: String, url: String, showCodeURL: String) {
        // Runs on the UI handler; if there is no top activity, nothing is started.
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, WebActivity::class.java)
            intent.putExtra("viewId", viewId)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("showCodeURL", showCodeURL)

            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // The lookup runs inside the posted block; an id with no registered activity does
            // nothing.
            val webActivity = webActivitiesMap[viewId]
            webActivity?.finish()
        }
    }

    fun onViewClosed(viewId: Long) {
        // The entry is removed before the native side is told, so a later close for this id finds
        // nothing.
        unregisterActivity(viewId)
        GEMSdkCall.execute { didCloseView(viewId) }
    }

    external fun didCloseView(viewId: Long)
}
