package com.lorvonex.androidsphere.alert

import android.content.Context
import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Links native alert views to their AlertActivity instances by viewId.
 */
object GEMAlertView {

    private val alertActivitiesMap = HashMap<Long, AlertActivity>()

    fun registerActivity(viewId: Long, alertActivity: AlertActivity) {
        alertActivitiesMap[viewId] = alertActivity
    }

    fun unregisterActivity(viewId: Long) {
        alertActivitiesMap.remove(viewId)
    }

    private fun open(viewId: Long) {
        // Posted to the UI handler; the new activity gets its id from the "viewId" extra.
        GEMApplication.uiHandler.post {
            val intent = Intent(GEMApplication.applicationContext as Context, AlertActivity::class.java)
            intent.putExtra("viewId", viewId)
            // With no top activity, nothing is started.
            GEMApplication.topActivity?.startActivity(intent)
        }
    }

    private fun close(viewId: Long) {
        // An unregistered viewId is ignored.
        GEMApplication.uiHandler.post { alertActivitiesMap[viewId]?.finish() }
    }

    external fun didCloseView(viewId: Long)

    external fun didTapSaveButton(viewId: Long,
                                  setAlert: Boolean,
                                  name: String,
                                  radius: Int,
                                  sendEmail: Boolean,
                                  email: String,
                                  messageOnArrival: String,
                                  messageOnDeparture: String)

    external fun getText(viewId: Long, field: Int) : String

    external fun getStringValue(viewId: Long, field: Int) : String

    external fun getIntValue(viewId: Long, field: Int) : Int

    /**
     * Native is told only once the activity has unregistered; while it is registered, this call
     * does nothing.
     */
    fun onViewClosed(viewId: Long) {
        if (!alertActivitiesMap.containsKey(viewId)) {
            GEMSdkCall.execute() { didCloseView(viewId) }
        }
    }

    /**
     * Sent as ordinals, so the order of these entries is significant.
     */
    enum class TAlertViewField {
        ESetAlert,
        ESave,
        EName,
        ERadius,
        ERadiusCurrentValue,
        ERadiusMinValue,
        ERadiusMaxValue,
        EEmail,
        ETo,
        EMessageOnArrival,
        EMessageOnDeparture
    }

}
