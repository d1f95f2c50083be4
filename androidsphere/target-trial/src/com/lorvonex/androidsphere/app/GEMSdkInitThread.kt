package com.lorvonex.androidsphere.app

import android.os.Handler
import android.os.HandlerThread

class GEMSdkInitThread : HandlerThread("GEMSdkInitThread") {

    private val handler: Handler

    init {
        // The thread must be started before looper is read for the Handler.
        start()
        handler = Handler(looper)
        GEMSdk.setInitHandler(handler)
    }
}
