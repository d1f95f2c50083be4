package com.lorvonex.androidsphere.app

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sound.SoundUtils

@Suppress("SameParameterValue")
class GEMSdkThread : HandlerThread("GEMSdkThread") {

    lateinit var handler: Handler

    /**
     * With runSDKOnUIThread set, this thread never starts and the main thread does the SDK work.
     */
    override fun start() {
        if (!AppUtils.runSDKOnUIThread) {
            super.start()
        }
    }

    fun initHandler() {
        handler =
            if (AppUtils.runSDKOnUIThread) GEMApplication.uiHandler
            else Handler(looper) {
                synchronized(AppUtils.lock) {
                    // Each message schedules the next one 25 ms later, so onTimer ticks repeatedly
                    // while holding the lock.
                    handler.sendMessageDelayed(handler.obtainMessage(1), 25)
                    onTimer()
                }
                true
            }

        SoundUtils.setHandler(handler, AppUtils.lock)
        SoundUtils.addTTSPlayerInitializationListener(GEMApplication.applicationContext as SoundUtils.ITTSPlayerInitializationListener)
    }

    private fun callOnTimer() {
        synchronized(AppUtils.lock) {
            onTimer()
            handler.postDelayed({ callOnTimer() }, 25)
        }
    }

    fun onGEMSdkInitialized() {
        if (!AppUtils.runSDKOnUIThread) {
            // The first message starts the tick loop.
            handler.sendMessage(handler.obtainMessage(1))
            GEMSdk.setHandler(handler, id)
        } else {
            handler.post {
                callOnTimer()
            }
            // The main thread's id is registered, so GEMSdkCall runs tasks inline when called from
            // the UI thread.
            GEMSdk.setHandler(handler, Looper.getMainLooper().thread.id)
        }
    }

    @Suppress("ExternalAnnotations")
    private external fun onTimer()
}
