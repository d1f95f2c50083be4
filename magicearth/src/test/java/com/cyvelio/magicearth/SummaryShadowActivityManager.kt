package com.cyvelio.magicearth

import android.app.ActivityManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager

/**
 * Robolectric's ActivityManager shadow does not keep the process state summary that the app
 * (ProcessStateRecorder) hands to the system; this one keeps the latest, as the system would for
 * the next exit record.
 */
@Implements(ActivityManager::class)
class SummaryShadowActivityManager : ShadowActivityManager() {
    @Implementation
    protected fun setProcessStateSummary(state: ByteArray?) {
        summary = state?.copyOf()
    }

    companion object {
        @Volatile var summary: ByteArray? = null
    }
}
