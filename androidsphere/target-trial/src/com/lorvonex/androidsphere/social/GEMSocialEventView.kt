package com.lorvonex.androidsphere.social

import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

import java.util.HashMap

/**
 * Views are keyed by viewId; close and refresh act only on ids still present in viewsMap.
 */
object GEMSocialEventView
{

    private val viewsMap = HashMap<Long, SocialEventView>()

    fun registerView(viewId: Long, view: SocialEventView) {
        viewsMap[viewId] = view
    }

    private fun unregisterView(viewId: Long) {
        viewsMap.remove(viewId)
    }


    private fun open(viewId: Long)
    {
        // Open, close and refresh run on the UI handler so that views are touched only on the UI
        // thread.
        GEMApplication.uiHandler.post {
            GEMApplication.baseMapActivity?.socialEventView?.openSocialEventView(viewId)
        }
    }

    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            // An id that is no longer registered is skipped, so a repeated close for the same id
            // closes nothing and reports nothing.
            if (viewsMap.containsKey(viewId)) {
                viewsMap[viewId]?.close()
                onViewClosed(viewId)
            }
        }
    }

    private fun refresh(viewId: Long) {
        GEMApplication.uiHandler.post {
            if (viewsMap.containsKey(viewId)) {
                viewsMap[viewId]?.refresh()
            }
        }
    }

    fun onViewClosed(viewId: Long) {
        // The view is removed before didCloseView is queued, so later close or refresh posts for
        // this id find nothing.
        unregisterView(viewId)
        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }

    //Properties

    external fun getText(viewId: Long): String
    external fun getDescription(viewId: Long): String
    external fun getScore(viewId: Long): String
    external fun getThumbUpImage(viewId: Long , size: Int): ByteArray?
    external fun getRemoveImage(viewId: Long , size: Int): ByteArray?
    external fun getImage(viewId: Long, size: Int): ByteArray?
    external fun getTime(viewId: Long): String

    //Action Listeners

    external fun didTapThumbUpButton(viewId: Long)
    external fun didTapRemoveButton(viewId: Long)
    external fun didCloseView(viewId: Long)
}
