package com.lorvonex.androidsphere.favourites

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

@Suppress("KotlinJniMissingFunction")
object GEMRenameFolderView {
    /**
     * Entries have no explicit values, so their ordinals are their only numeric identity.
     * Reordering them changes every ordinal.
     */
    enum class TRenameFolderField {
        ERenameFolder,
        EFolderName,
        ECurrentFolderName,
        EDone
    }

    private val renameFolderActivitiesMap = HashMap<Long, RenameFolderActivity>()

    fun registerActivity(viewId: Long, renameFolderActivity: RenameFolderActivity) {
        renameFolderActivitiesMap[viewId] = renameFolderActivity
    }

    private fun unregisterActivity(viewId: Long) {
        renameFolderActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val intent =
                Intent(GEMApplication.applicationContext, RenameFolderActivity::class.java)
            intent.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    /**
     * The lookup happens inside the post, so a register or unregister that runs before the post
     * decides which activity, if any, is finished.
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (renameFolderActivitiesMap.containsKey(viewId)) {
                val activity = renameFolderActivitiesMap[viewId]
                activity?.finish()
            }
        }
    }

    /**
     * The mapping is removed before native code is notified, so a close posted afterwards finds no
     * activity to finish.
     */
    fun onViewClosed(viewId: Long) {
        unregisterActivity(viewId)
        GEMSdkCall.execute { GEMRenameFolderView.didCloseView(viewId) }
    }

    external fun getFieldText(viewId: Long, type: Int): String
    external fun didTapDoneButton(viewId: Long, folderName: String)
    external fun didCloseView(viewId: Long)
}
