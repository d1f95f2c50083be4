package com.lorvonex.sensors

import android.os.HandlerThread
import android.util.Log

/**
 * A HandlerThread whose loop survives nothing but also takes nobody down with it: an exception
 * thrown by a posted task is logged and ends this thread instead of the process.
 */
class SafeHandlerThread(name: String) : HandlerThread(name) {
    override fun run() {
        try {
            super.run()
        } catch (e: Exception) {
            Log.e("GEMSDK", "$name stopped by an uncaught exception", e)
        }
    }
}
