package com.lorvonex.androidsphere.upload

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMUploadView {
    /**
     * Keyed by viewId. An entry is replaced when the same viewId registers again and is removed
     * only by onViewClosed.
     */
    private val uploadActivitiesMap: HashMap<Long, UploadActivity> = hashMapOf()

    fun registerActivity(viewId: Long, uploadActivity: UploadActivity) {
        uploadActivitiesMap[viewId] = uploadActivity
    }

    private fun unregisterActivity(viewId: Long) {
        uploadActivitiesMap.remove(viewId)
    }

    @Suppress("unused")  // called from native code
    private fun open(viewId: Long) {
        // Posted to the UI thread because native code calls this. If there is no top activity,
        // nothing opens.
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, UploadActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    @Suppress("unused")  // called from native code
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // Does nothing if the activity is not registered. Finishing leads to onDestroy, which
            // reports the close back through onViewClosed.
            if (uploadActivitiesMap.containsKey(viewId)) {
                uploadActivitiesMap[viewId]?.finish()
            }
        }
    }

    fun onViewClosed(viewId: Long) {
        // The entry is dropped before native code is told, so a later close for this viewId does
        // nothing.
        unregisterActivity(viewId)
        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }

    external fun didCloseView(viewId: Long)

    external fun didTapUploadButton(
        viewId: Long, name: String, email: String, issueDescription: String
    )

    external fun getTitle(viewId: Long): String
    external fun getUploadInfo(viewId: Long): String
    external fun getUploadString(viewId: Long): String
    external fun getNameString(viewId: Long): String
    external fun getName(viewId: Long): String
    external fun getNameHint(viewId: Long): String
    external fun getEmailString(viewId: Long): String
    external fun getEmail(viewId: Long): String
    external fun getEmailHint(viewId: Long): String
    external fun getEmailExplanationString(viewId: Long): String
    external fun getIssueDescriptionString(viewId: Long): String
    external fun getIssueDescription(viewId: Long): String
    external fun getIssueDescriptionHint(viewId: Long): String
}
