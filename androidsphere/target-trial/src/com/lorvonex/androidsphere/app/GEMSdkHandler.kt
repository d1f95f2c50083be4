package com.lorvonex.androidsphere.app

import android.os.Handler

import com.lorvonex.androidsphere.utils.AppUtils

class GEMSdkHandler(private val handler: Handler, val threadId: Long) {

    /**
     * Refuses the task and returns false until GEMSdk is initialized. Accepted tasks run holding
     * AppUtils.lock, the lock GEMSdkCall also uses.
     */
    fun post(r: Runnable): Boolean {
        if (GEMSdk.isInitialized()) {
            handler.post {
                synchronized(AppUtils.lock) {
                    r.run()
                }
            }
            return true
        }
        return false
    }

    fun postDelayed(r: Runnable, delayMillis: Long): Boolean {
        if (GEMSdk.isInitialized()) {
            handler.postDelayed({
                synchronized(AppUtils.lock) {
                    r.run()
                }
            }, delayMillis)
            return true
        }
        return false
    }
}
