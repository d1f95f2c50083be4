package com.lorvonex.androidsphere.login

import android.content.Intent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall

/**
 * Registered activities keyed by view id; callbacks for an id that is not in the map are ignored.
 */
object GEMLoginView {
    private val loginActivitiesMap: HashMap<Long, LoginActivity> = hashMapOf()

    fun registerActivity(viewId: Long, loginActivity: LoginActivity) {
        loginActivitiesMap[viewId] = loginActivity
    }

    private fun unregisterActivity(viewId: Long) {
        loginActivitiesMap.remove(viewId)
    }

    external fun getActivationKeyText(viewId: Long): String
    external fun getActivationKeyHint(viewId: Long): String

    /**
     * Runs on the UI handler. If there is no top activity when it runs, the login screen is not
     * started.
     */
    private fun open(viewId: Long) {
        GEMApplication.uiHandler.post {
            val loginActivity = Intent(GEMApplication.applicationContext, LoginActivity::class.java)
            loginActivity.putExtra("viewId", viewId)
            GEMApplication.topActivity?.startActivity(loginActivity)
        }
    }


    /**
     * The lookup happens when the post runs, so an activity unregistered before then receives
     * nothing.
     */
    private fun onRegistrationSuccess(viewId: Long) {
        GEMApplication.uiHandler.post {
            loginActivitiesMap[viewId]?.onRegistrationSuccess()
        }
    }

    private fun onRegistrationFail(viewId: Long) {
        GEMApplication.uiHandler.post {
            loginActivitiesMap[viewId]?.onRegistrationFail()
        }
    }


    external fun didTapActivationButton(viewId: Long, key: String)
    external fun getActivationButtonText(viewId: Long): String


    external fun getActivationKeyURL(viewId: Long): String



    external fun didCloseView(viewId: Long)
    /**
     * Unregisters first so later success or fail callbacks for this id are dropped; the native
     * close goes through GEMSdkCall.
     */
    fun onViewClosed(viewId: Long) {
        unregisterActivity(viewId)
        GEMSdkCall.execute {
            didCloseView(viewId)
        }
    }

}
