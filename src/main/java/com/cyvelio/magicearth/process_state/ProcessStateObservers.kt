/*
 * Turns Android signals into ProcessState fields by calling ProcessStateRecorder, with no state of
 * its own beyond the callback objects. Boolean signals go through the private set helper as 1 or
 * 0, and numeric ones such as the trim level, thermal status and font-scale bucket are passed on
 * as they are. Screen, power-save, thermal and network callbacks run on the writer handler, while
 * activity, component and car callbacks run wherever Android or CarSessionEvents call them. Both
 * the first created activity and a car session offer a START_REASON, and both go through setOnce.
 */
package com.cyvelio.magicearth.process_state

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.cyvelio.magicearth.MainActivity
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.CarSessionEvents

/**
 * Records what the native side learns first-hand — system signals, the car session, activities and
 * the configuration — into ProcessStateRecorder.
 *
 * [registerOnMain] registers the activity, component and car callbacks; [registerOnWriter] reads the
 * initial system values and registers the receiver, thermal and network callbacks so that they
 * deliver on [writer].
 */
class ProcessStateObservers(
    private val app: Application,
    private val writer: Handler,
) {
    private val power = app.getSystemService(PowerManager::class.java)
    private val connectivity = app.getSystemService(ConnectivityManager::class.java)

    /**
     *   Register
     *
     */

    private val receiver =
        object : BroadcastReceiver() {
            // Runs on the writer handler, because registerOnWriter passes writer as the receiver's
            // scheduler. Actions outside the three in the filter are ignored.
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                when (intent.action) {
                    Intent.ACTION_SCREEN_ON -> set(ProcessStateField.SCREEN_ON, true)

                    Intent.ACTION_SCREEN_OFF -> set(ProcessStateField.SCREEN_ON, false)

                    // The broadcast carries no mode, so the current state is read back from
                    // PowerManager.
                    PowerManager.ACTION_POWER_SAVE_MODE_CHANGED ->
                        set(ProcessStateField.BATTERY_SAVER, power.isPowerSaveMode)
                }
            }
        }

    private val network =
        object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                set(ProcessStateField.ONLINE, true)
            }

            // Writes 1 when another network is still active, so losing one of two networks leaves
            // ONLINE on.
            override fun onLost(network: Network) {
                set(ProcessStateField.ONLINE, connectivity.activeNetwork != null)
            }
        }

    private val car =
        object : CarSessionEvents.Listener {
            override fun onSessionCreated(intentAction: String?) {
                set(ProcessStateField.ANDROID_AUTO, true)
                // NAVIGATE or DIRECTIONS gives START_ANDROID_AUTO_NAVIGATE (7); any other action,
                // null included, gives START_ANDROID_AUTO (6).
                ProcessStateRecorder.setOnce(ProcessStateField.START_REASON, ProcessState.carStartReason(intentAction))
            }

            override fun onServiceDestroyed() {
                set(ProcessStateField.ANDROID_AUTO, false)
            }
        }

    private val components =
        object : ComponentCallbacks2 {
            override fun onTrimMemory(level: Int) {
                // The raw trim level goes into the one-byte MEMORY_TRIM field.
                ProcessStateRecorder.set(ProcessStateField.MEMORY_TRIM, level)
            }

            override fun onConfigurationChanged(newConfig: Configuration) {
                applyConfiguration(newConfig)
            }

            @Deprecated("Deprecated in Android; the levels come through onTrimMemory.")
            override fun onLowMemory() {}
        }

    private val activities =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?,
            ) {
                val intent = activity.intent
                // For example, MainActivity with no saved state opened by ACTION_VIEW on a
                // content: URI gives START_FILE (3). Any other activity gives START_OTHER.
                ProcessStateRecorder.setOnce(
                    ProcessStateField.START_REASON,
                    ProcessState.startReason(
                        isMainActivity = activity is MainActivity,
                        restored = savedInstanceState != null,
                        intent?.action,
                        intent?.scheme,
                    ),
                )
                set(ProcessStateField.MULTI_WINDOW, activity.isInMultiWindowMode)
                (activity as? ComponentActivity)?.addOnMultiWindowModeChangedListener { info ->
                    set(ProcessStateField.MULTI_WINDOW, info.isInMultiWindowMode)
                }
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(
                activity: Activity,
                outState: Bundle,
            ) {}

            override fun onActivityDestroyed(activity: Activity) {}
        }

    fun registerOnMain() {
        app.registerActivityLifecycleCallbacks(activities)
        app.registerComponentCallbacks(components)
        // Assigning the listener replaces any listener set before.
        CarSessionEvents.listener = car
    }

    fun registerOnWriter() {
        // Initial truth: the values as they stand now, then the changes after them.
        set(ProcessStateField.SCREEN_ON, power.isInteractive)
        set(ProcessStateField.BATTERY_SAVER, power.isPowerSaveMode)
        // The current status is written before the listener is added, so later changes arrive on
        // top of it.
        ProcessStateRecorder.set(ProcessStateField.THERMAL_STATUS, power.currentThermalStatus)
        // The executor posts to writer, so thermal updates run on the same thread as the receiver
        // and network callbacks.
        power.addThermalStatusListener({ runnable -> writer.post(runnable) }) { status ->
            ProcessStateRecorder.set(ProcessStateField.THERMAL_STATUS, status)
        }
        // RECEIVER_NOT_EXPORTED: these are system-only actions, so the receiver need not be exported.
        val filter =
            IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
            }
        ContextCompat.registerReceiver(app, receiver, filter, null, writer, ContextCompat.RECEIVER_NOT_EXPORTED)
        // The default-network callback also delivers on writer.
        connectivity.registerDefaultNetworkCallback(network, writer)
        // Seeds the configuration fields; onConfigurationChanged keeps them current after this.
        applyConfiguration(app.resources.configuration)
    }

    /**
     *   Helpers
     *
     */

    private fun set(field: ProcessStateField, on: Boolean) = ProcessStateRecorder.set(field, if (on) 1 else 0)

    /**
     * Tablet means a smallest width of at least 600dp. For example, a font scale of 1.2 passes 1.0
     * and 1.15 but fits under 1.3, so it is bucket 2. Any scale above 2.0 gives bucket 6, which
     * still fits FONT_SCALE's three bits.
     */
    private fun applyConfiguration(config: Configuration) {
        set(ProcessStateField.LANDSCAPE, config.orientation == Configuration.ORIENTATION_LANDSCAPE)
        set(ProcessStateField.TABLET, config.smallestScreenWidthDp >= 600)
        ProcessStateRecorder.set(ProcessStateField.FONT_SCALE, ProcessState.fontScaleBucket(config.fontScale))
    }
}
