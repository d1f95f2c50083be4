package com.lorvonex.androidsphere.permissions

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import java.util.HashMap

/**
 * Kotlin counterpart of native object GEMRequestPermissionView
 *
 */
object GEMRequestPermissionView {
    private val requestPermissionActivitiesMap = HashMap<Long, RequestPermissionActivity>()

    fun registerActivity(viewId: Long, requestPermissionActivity: RequestPermissionActivity) {
        // The native side is told only on the first registration of an id. A re-created activity
        // with the same id replaces the stored instance without a second didCreateView.
        if (!requestPermissionActivitiesMap.containsKey(viewId)) GEMSdk.post { didCreateView(viewId) }
        requestPermissionActivitiesMap[viewId] = requestPermissionActivity
    }

    private fun unregisterActivity(viewId: Long) {
        requestPermissionActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            // If there is no top activity, nothing is started and the request view is not shown.
            GEMApplication.topActivity?.let { topActivity: AppCompatActivity ->
                topActivity.startActivity(Intent(topActivity, RequestPermissionActivity::class.java).apply { putExtra("viewId", viewId) })
            }
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // If no activity is registered for this id, nothing is finished.
            requestPermissionActivitiesMap[viewId]?.finish()
        }
    }

    fun onViewClosed(viewId: Long) {
        // The map entry is removed before the native side is told the view closed.
        unregisterActivity(viewId)
        GEMSdkCall.execute { didCloseView(viewId) }
    }

    external fun didCreateView(viewId: Long)

    external fun didCloseView(viewId: Long)

    external fun getTitle(viewId: Long): String

    external fun getMessage(viewId: Long): String
}
