package com.lorvonex.sdk.core.defaults

import com.lorvonex.sdk.core.ITimerListener
import com.lorvonex.sdk.core.TimerService
import com.lorvonex.sdk.util.SdkHandler

class DefaultTimerService(private val sdkHandler: SdkHandler) : TimerService() {

    private var mListener: ITimerListener? = null
    private var isTimerStarted = false

    override fun onRegisterListener(listener: ITimerListener): Int {
        mListener = listener
        return 0;
    }

    override fun onUnregisterListener() {
        sdkHandler.clearTimerListener()
        mListener = null
        isTimerStarted = false
    }

    override fun onStartTimer(intervalMs: Int): Int {
        // isTimerStarted is reset on unregister, so only the first start after that hands the listener to sdkHandler;
        // intervalMs is ignored, and a listener registered afterwards is not passed on.
        if (!isTimerStarted) {
            isTimerStarted = true
            mListener?.let { sdkHandler.setTimerListener(it) }
        }
        return 0;
    }

    override fun onStopTimer(): Int {
        return 0;
    }

    fun postDelayed(r: Runnable, delayMillis: Long): Boolean = sdkHandler.postDelayed(r, delayMillis)
}
