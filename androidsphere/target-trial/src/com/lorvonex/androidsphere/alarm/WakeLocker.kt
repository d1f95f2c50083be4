package com.lorvonex.androidsphere.alarm

import android.content.Context
import android.os.PowerManager

object WakeLocker {

    private var wakeLock: PowerManager.WakeLock? = null

    fun acquire(ctx: Context) {
        wakeLock?.release()
        wakeLock = (ctx.getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK or
            PowerManager.ACQUIRE_CAUSES_WAKEUP or
            PowerManager.ON_AFTER_RELEASE,
            "MagicEarth:wakeLock"
        )
        // Timed at 5000 ms, so the lock releases itself without a matching release call.
        wakeLock?.acquire(5000)
    }
}
