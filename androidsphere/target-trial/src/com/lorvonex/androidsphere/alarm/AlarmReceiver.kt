package com.lorvonex.androidsphere.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Gets the wake-up alarm that the engine asks for (Native.wakeUpApp) and keeps the CPU awake a few seconds, so the
 * engine's timer runs its scheduled work.
 */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        WakeLocker.acquire(context)
    }
}
