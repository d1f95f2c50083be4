package com.lorvonex.androidsphere.file

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMSetFileNameView {
    /**
     * Keyed by viewId. An entry lives from the activity's onCreate until onViewClosed, and every
     * access shown runs on the UI thread.
     */
    private val setFileNameActivitiesMap: HashMap<Long, SetFileNameActivity> = HashMap()

    enum class TSetFileNameField {
        EViewTitle,
        EFileNameString,
        EFileName,
        EDone
    }

    /** calls **/
    external fun getFieldText(viewId: Long, type: Int): String?
    external fun didTapDoneButton(viewId: Long, fileName: String)
    external fun didCloseView(viewId: Long)

    /** our own **/

    /** link the setFileNameActivity to a viewId **/
    fun registerActivity(viewId: Long, setFileNameActivity: SetFileNameActivity) {
        setFileNameActivitiesMap[viewId] = setFileNameActivity
    }

    /** unlink the setFileNameActivity from a viewId **/
    private fun unregisterActivity(viewId: Long) {
        setFileNameActivitiesMap.remove(viewId)
    }

    /**
     * Open the SetFileNameActivity
     * Called by native code
     * @param viewId long
     */
    private fun open(viewId: Long) {
        // Posted to the UI handler so the activity is started there. If there is no top activity,
        // nothing opens.
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext, SetFileNameActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     * Close the setFileName dialog
     * Called by native code
     * @param viewId Long
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // An id whose activity has not reached onCreate yet, or was already unregistered, is
            // ignored.
            if (setFileNameActivitiesMap.containsKey(viewId)) {
                setFileNameActivitiesMap[viewId]?.finish()
            }
        }
    }

    /**
     * GEMSetFileNameView specific onViewClosed method.
     * @param viewId Long
     */
    fun onViewClosed(viewId: Long) {
        // Removed before native is told, so a later close for this id does nothing.
        unregisterActivity(viewId)
        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }
}
