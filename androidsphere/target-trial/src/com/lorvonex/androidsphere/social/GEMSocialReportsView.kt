package com.lorvonex.androidsphere.social

import android.content.Intent

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.list.ListView

import java.util.HashMap

object GEMSocialReportsView : ListView() {

    private val socialReportsActivityMap = HashMap<Long, SocialReportsActivity>()

    fun registerActivity(viewId: Long, socialReportsActivity: SocialReportsActivity) {
        // didCreateView is posted only on the first registration of an id; registering again only
        // replaces the stored activity.
        if(!socialReportsActivityMap.containsKey(viewId)) {
            GEMSdk.post {
                didCreateView(viewId)
            }
        }
        socialReportsActivityMap[viewId] = socialReportsActivity
    }

    fun unregisterActivity(viewId: Long) {
        socialReportsActivityMap.remove(viewId)
    }

    private fun open(viewId: Long, presentationMode: Int) {
        GEMApplication.uiHandler.post {
            // The mode is compared against TViewPresentationMode ordinals; any other value opens
            // nothing.
            if (presentationMode == TViewPresentationMode.EFullScreenView.ordinal) {
                val intent = Intent(GEMApplication.applicationContext, SocialReportsActivity::class.java)
                intent.putExtra("viewId", viewId)
                GEMApplication.topActivity?.startActivity(intent)
            } else if (presentationMode == TViewPresentationMode.EAndroidAutoListView.ordinal) {
                GEMApplication.androidAutoBridge.openReportEventView(viewId)
            }
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Finishing leads to the activity's onDestroy, which unregisters it and then calls
            // onViewClosed.
            socialReportsActivityMap[viewId]?.finish()
        }
    }

    fun onViewClosed(viewId: Long) {
        // didCloseView is sent only when no activity is registered for the id. If a new activity
        // registers the same id before this runs, the close is not reported.
        if(!socialReportsActivityMap.containsKey(viewId)) {
            GEMSdkCall.execute{
                didCloseView(viewId)
            }
        }
    }
}
