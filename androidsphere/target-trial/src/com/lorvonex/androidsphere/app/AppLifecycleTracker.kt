package com.lorvonex.androidsphere.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Monitors if the application became in foreground or background
 *
 */

@Suppress("KDocUnresolvedReference")
class AppLifecycleTracker : Application.ActivityLifecycleCallbacks{
    /**
     * Counts started activities. When switching activities the next one starts before the previous
     * one stops, so the count stays above zero in between.
     */
    private var numStarted = 0
    var appIsInForeground = true
    private external fun didChangeAppState(@Suppress("UNUSED_PARAMETER") appIsInForeground: Boolean)
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
    override fun onActivityDestroyed(activity: Activity) { }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivityResumed(activity: Activity) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    override fun onActivityStarted(activity: Activity) {
        // Only the 0 to 1 transition reports foreground, so several started activities notify
        // once.
        if (numStarted == 0) {
            appIsInForeground = true
            GEMSdkCall.execute { didChangeAppState(true) }
        }
        numStarted++
    }
    override fun onActivityStopped(activity: Activity) {
        numStarted--
        if (numStarted == 0) {
            appIsInForeground = false
            GEMSdkCall.execute { didChangeAppState(false) }
        } }
}
