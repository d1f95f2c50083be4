package com.lorvonex.androidsphere.favourites

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.map.MapActivity

@Suppress("KotlinJniMissingFunction")
object GEMEditFavouriteView {
    /**
     * Keyed by view id. An entry lives from registerActivity until onViewClosed, and close only
     * finishes an activity still stored here.
     */
    private val editFavouriteActivitiesMap = HashMap<Long, EditFavouriteActivity>()

    fun registerActivity(viewId: Long, editFavouriteActivity: EditFavouriteActivity) {
        editFavouriteActivitiesMap[viewId] = editFavouriteActivity
    }

    private fun unregisterActivity(viewId: Long) {
        editFavouriteActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent =
                Intent(GEMApplication.applicationContext, EditFavouriteActivity::class.java)
            intent.putExtra("viewId", viewId)

            // The dialog-on-top flag is set only when the top activity is a MapActivity, and
            // before the new activity starts. close clears it under the same check.
            if (GEMApplication.topActivity is MapActivity) {
                (GEMApplication.topActivity as? GEMActivity)?.isDialogOnTop(true)
            }

            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (GEMApplication.topActivity is MapActivity) {
                (GEMApplication.topActivity as? GEMActivity)?.isDialogOnTop(false)
            }

            if (editFavouriteActivitiesMap.containsKey(viewId)) {
                editFavouriteActivitiesMap[viewId]?.finish()
            }
        }
    }

    /**
     * Unregisters first so that any UI post that runs later finds no activity, then reports the
     * close to native code through GEMSdkCall.
     */
    fun onViewClosed(viewId: Long) {
        unregisterActivity(viewId)
        GEMSdkCall.execute {
            GEMEditFavouriteView.didCloseView(viewId)
        }
    }

    external fun getFoldersCount(viewId: Long): Int
    external fun getFolderText(viewId: Long, index: Int): String
    external fun getFieldText(viewId: Long, type: Int): String
    external fun getFieldValue(viewId: Long, type: Int): String
    external fun didTapSaveButton(
        viewId: Long,
        name: String,
        folder: String,
        phone: String,
        url: String,
    )

    external fun didCloseView(viewId: Long)
}
