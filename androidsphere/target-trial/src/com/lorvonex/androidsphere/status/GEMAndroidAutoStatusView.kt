package com.lorvonex.androidsphere.status

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

object GEMAndroidAutoStatusView {
    /**
     * Entries are sent by ordinal, so their order must stay fixed.
     */
    enum class TAndroidAutoStatusViewField {
        EApplicationName,
        EConnectedToAndroidAuto,
        EDisconnect,
        EIAmNotDriving,
        EIAmNotDrivingDescription,
    }

    /**
     * One activity per viewId. A second registration replaces the first, and unregistering removes
     * whichever is stored.
     */
    private val androidAutoStatusActivitiesMap = HashMap<Long, AndroidAutoStatusActivity>()

    fun registerActivity(viewId: Long, aboutActivity: AndroidAutoStatusActivity) {
        androidAutoStatusActivitiesMap[viewId] = aboutActivity
    }

    fun unregisterActivity(viewId: Long) {
        androidAutoStatusActivitiesMap.remove(viewId)
    }

    /**
     * Open the status view.
     *
     * @param viewId The view id.
     */
    private fun open(viewId: Long) {
        // Callers only queue the work on the UI handler.
        GEMApplication.uiHandler.post {
            // Nothing opens when there is no top activity.
            val launchActivity = {
                val activityIntent: Intent =
                    Intent(GEMApplication.applicationContext, AndroidAutoStatusActivity::class.java)
                activityIntent.putExtra("viewId", viewId)
                GEMApplication.topActivity?.startActivity(activityIntent)
            }

            if (GEMApplication.isAppInForeground) {
                launchActivity()
            } else {
                (GEMApplication.topActivity as? GEMActivity)?.addActivityReadyTask {
                    launchActivity()
                }
            }
        }
    }

    /**
     * Close the status view.
     *
     * @param viewId The view id.
     */
    private fun close(viewId: Long) {
        GEMApplication.uiHandler.post {
            val activity = androidAutoStatusActivitiesMap[viewId]
            // Does nothing when no activity is registered for this id.
            activity?.finish()
        }
    }

    /**
     * Pop to AndroidAutoStatusActivity with a specific view id.
     *
     * @param viewId The view id.
     */
    private fun popToView(viewId: Long) {
        GEMApplication.uiHandler.post {
            val activity = androidAutoStatusActivitiesMap[viewId]
            if (activity != null) {
                // Retrieve the top activity if existing
                val topActivity = GEMApplication.topActivity
                if (topActivity == null) {
                    return@post
                }

                // The intent carries no viewId extra. It relies on CLEAR_TOP with SINGLE_TOP to
                // reuse the existing instance instead of creating a new one.
                val intent = Intent(topActivity, AndroidAutoStatusActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                topActivity.startActivity(intent)
            }
        }
    }

    /**
     * Notifies the native side that the view is closed.
     *
     * @param viewId The view id.
     */
    fun onViewClosed(viewId: Long) {
        // Notify only if no activity was registered again for this view in the meantime.
        if (!androidAutoStatusActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute {
                GEMAndroidAutoStatusView.didCloseView(viewId)
            }
        }
    }

    /**
     * JNI method notifying that the view was closed.
     *
     * @param viewId The view id.
     */
    external fun didCloseView(viewId: Long)

    /**
     * JNI method notifying that the view was created.
     *
     * @param viewId The view id.
     */
    external fun didCreateView(viewId: Long)

    /**
     * JNI method notifying that a view field was tapped.
     *
     * @param viewId The View Id.
     * @param field The view field that was tapped by the user.
     */
    external fun didTapField(viewId: Long, field: Int)

    /**
     * JNI method returning the text of a view field.
     *
     * @param viewId The view id.
     * @param field The view field whose text is requested.
     * @return String
     */
    external fun getText(viewId: Long, field: Int): String?
}
