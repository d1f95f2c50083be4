package com.cyvelio.magicearth

import android.app.ActivityManager
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.os.storage.StorageManager
import androidx.core.content.ContextCompat
import com.baseflow.geolocator.GeolocatorPlugin
import com.baseflow.permissionhandler.PermissionHandlerPlugin
import com.cyvelio.magicearth.car_connectivity_plugin.CarConnectivityPlugin
import com.cyvelio.magicearth.foreground_service.MagicEarthForegroundServicePlugin
import com.cyvelio.magicearth.process_state.ProcessStateRecorder
import com.mr.flutter.plugin.filepicker.FilePickerPlugin
import com.tekartik.sqflite.SqflitePlugin
import dev.fluttercommunity.plus.connectivity.ConnectivityPlugin
import dev.fluttercommunity.plus.share.SharePlusPlugin
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.imagepicker.ImagePickerPlugin
import io.flutter.plugins.sharedpreferences.SharedPreferencesPlugin
import io.flutter.plugins.urllauncher.UrlLauncherPlugin
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

/**
 * Main Flutter activity that also bridges the head unit's broadcasts and the Dart side in both
 * directions.
 */
class MainActivity: FlutterFragmentActivity() {
    private val LIFECYCLE_CHANNEL = "app.channel.lifecycle"
    private lateinit var receiver: HeadUnitBroadcastManager

    // Convenience class for Flutter messages (mobile-wide).
    internal lateinit var flutterMessageHandler: FlutterMessageHandler

    // Lets Dart request that the app exits.
    private var lifecycleChannel: MethodChannel? = null

    // Device-grade queries: total RAM etc.
    private val DEVICE_CHANNEL = "app.channel.device"
    private var deviceChannel: MethodChannel? = null

    // Process lifecycle round-trips (see [ProcessStateRecorder]).
    private val PROCESS_STATE_CHANNEL = "app.channel.process_state"
    /**
     * Session returned by the latest onFlutterAttached, handed back to onFlutterDetached on engine
     * cleanup.
     */
    private var processStateSession = 0

    /**
     * Creates a new [BroadcastReceiver] to listen for updates from other parts of the App (HeadUnit mainly), through
     * a common [Context] communication backbone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        receiver = HeadUnitBroadcastManager(
            AppMessageListenerImpl(this)
        )
        val intentFilter = IntentFilter("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Configures Flutter engine plugins and Platform Channel.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        with(flutterEngine) {
            // Register the app plugins for messaging.
            with(plugins) {
                add(SqflitePlugin())
                add(PermissionHandlerPlugin())
                add(GeolocatorPlugin())
                add(SharePlusPlugin())
                add(UrlLauncherPlugin())
                add(ImagePickerPlugin())
                add(FilePickerPlugin())
                add(ConnectivityPlugin())
                add(SharedPreferencesPlugin())
                add(MagicEarthForegroundServicePlugin())
                add(CarConnectivityPlugin())
            }

            // Initialize the message handler for mobile Flutter application.
            flutterMessageHandler = FlutterMessageHandler(flutterEngine, FlutterCallbacksImpl(this@MainActivity), applicationContext)

            // Register a Platform Channel for exiting the app.
            lifecycleChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, LIFECYCLE_CHANNEL).apply {
                // "exitApp" replies before tearing down, so the Dart caller's future completes
                // before the process dies.
                setMethodCallHandler { call, result ->
                    when (call.method) {
                        "exitApp" -> {
                            result.success(null)
                            // finishAndRemoveTask also drops the task from recents; the process is
                            // then killed rather than left cached.
                            finishAndRemoveTask()
                            Process.killProcess(Process.myPid())
                            exitProcess(0)
                        }
                        else -> result.notImplemented()
                    }
                }
            }

            // Register a Platform Channel for device queries.
            deviceChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, DEVICE_CHANNEL).apply {
                // "writeExitReasons" replies later from another thread; the other methods reply
                // right away.
                setMethodCallHandler { call, result ->
                    when (call.method) {
                        "getDeviceGrade" -> result.success(readDeviceGrade())
                        "hasSDCard" -> result.success(hasRemovableSDCard())
                        "writeExitReasons" -> writeExitReasons(call.argument("dir"), result)
                        else -> result.notImplemented()
                    }
                }
            }

            setUpProcessStateChannel(flutterEngine)
        }
    }

    // Forwards process state messages from Dart to the recorder on a background task queue.
    private fun setUpProcessStateChannel(flutterEngine: FlutterEngine) {
        // The handler captures this session, so every message from this engine is applied against
        // the attach it belongs to.
        val session = ProcessStateRecorder.onFlutterAttached().also { processStateSession = it }
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        messenger.setMessageHandler(
            PROCESS_STATE_CHANNEL,
            { message, reply ->
                // Empty messages are only acknowledged.
                if (message != null) {
                    ProcessStateRecorder.applyFromDart(session, message)
                }
                // A reply goes out for every message, including empty ones, so Dart-side sends
                // always complete.
                reply.reply(null)
            },
            messenger.makeBackgroundTaskQueue(),
        )
    }

    // Writes the exit reasons into the given directory on a background thread and replies on the UI thread.
    private fun writeExitReasons(dir: String?, result: MethodChannel.Result) {
        // A missing "dir" is rejected before any thread starts.
        if (dir == null) {
            result.error("bad_args", "dir is required", null)
            return
        }
        Thread {
            // runCatching catches any Throwable, so the caller always gets exactly one success or
            // error reply.
            val outcome = runCatching { ExitReasonsExporter.write(applicationContext, dir) }
            // MethodChannel.Result is answered on the UI thread, never from the worker.
            runOnUiThread {
                outcome.fold(
                    onSuccess = { result.success(it) },
                    onFailure = { result.error("exit_reasons_failed", it.toString(), null) },
                )
            }
        }.start()
    }

    // Memory and build metrics, plus the Android 12+ SoC model and Build.MODEL.
    private fun readDeviceGrade(): Map<String, Any?> {
        // totalMem is in bytes; dividing by 1024 * 1024 gives MiB, e.g. 8,589,934,592 becomes
        // 8192.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // Build.SOC_MODEL exists only from API 31 (S); older devices report null.
        val soc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else null
        return mapOf(
            "totalRamMb" to (memoryInfo.totalMem / (1024 * 1024)).toInt(),
            "apiLevel" to Build.VERSION.SDK_INT,
            "isVendorLowRam" to activityManager.isLowRamDevice,
            "socModel" to soc.unknownAsNull(),
            "board" to Build.BOARD.unknownAsNull(),
            "model" to Build.MODEL.unknownAsNull(),
            "device" to Build.DEVICE.unknownAsNull(),
        )
    }

    /**
     * Null, blank and the platform's "unknown" placeholder all become null, so Dart sees a single
     * "no value" case.
     */
    private fun String?.unknownAsNull(): String? =
        if (isNullOrBlank() || this == "unknown") null else this

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine)

        // Detach the channel handlers registered in configureFlutterEngine.
        lifecycleChannel?.setMethodCallHandler(null)
        deviceChannel?.setMethodCallHandler(null)
        flutterEngine.dartExecutor.binaryMessenger.setMessageHandler(PROCESS_STATE_CHANNEL, null)
        ProcessStateRecorder.onFlutterDetached(processStateSession)
    }

    /**
     * Cleanup function for [onCreate]. Asks the service to close and removes the BroadcastReceiver.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Disposes of the message handler.
        if (::flutterMessageHandler.isInitialized) flutterMessageHandler.dispose()

        // The close request goes out while the receiver is still registered; an activity only
        // recreated for a configuration change does not close the car app.
        if (!isChangingConfigurations) HeadUnitBroadcastManager.broadcastServiceCloseRequest(this)
        unregisterReceiver(receiver)
    }

    /**
     * The initial screen of the mobile App.
     */
    override fun getInitialRoute(): String = "/home_page"

    /**
     * Checks if the device has a removable storage volume that is mounted.
     */
    private fun hasRemovableSDCard(): Boolean {
        // Only removable volumes in state MEDIA_MOUNTED count; read-only or unmounted cards give
        // false.
        val storageVolumes = (getSystemService(STORAGE_SERVICE) as StorageManager).storageVolumes

        if (storageVolumes.isEmpty()) {
            return false
        }
        for (storageVolume in storageVolumes) {
            if ((storageVolume.isRemovable) && (storageVolume.state == Environment.MEDIA_MOUNTED)) {
                return true
            }
        }
        return false
    }

    /**
     * Listener that forwards HeadUnit messages to the Flutter side.
     */
    private class AppMessageListenerImpl(activity: MainActivity): HeadUnitBroadcastManager.AppMessageListener {
        // Cast origin activity as a weak reference for memory leak protection.
        private val activityRef = WeakReference(activity)

        override fun onSettingsUpdated(settings: Map<String, Any?>) {
            activityRef.get()?.flutterMessageHandler?.sendSettingsUpdated(settings)
        }

        override fun onNavigationEnded(clearResumeData: Boolean) {
            activityRef.get()?.flutterMessageHandler?.sendNavigationEnded(clearResumeData)
        }

        override fun onServiceStatusUpdated(isActive: Boolean) {
            activityRef.get()?.flutterMessageHandler?.sendServiceStatusUpdated(isActive)
        }

        override fun onAaDrivingStarted() {
            activityRef.get()?.flutterMessageHandler?.sendAaDrivingStarted()
        }

        override fun onShowDisclaimer() {
            activityRef.get()?.flutterMessageHandler?.sendShowDisclaimer()
        }

        override fun requestLocationPermission() {
            activityRef.get()?.flutterMessageHandler?.sendRequestLocationPermission()
        }

        override fun onCarGpsSourceFallback() {
            activityRef.get()?.flutterMessageHandler?.sendCarGpsSourceFallback()
        }
    }

    /**
     * Listener that notifies the HeadUnit when specific changes are made from the mobile side.
     */
    private class FlutterCallbacksImpl(context: Context): FlutterMessageHandler.Callbacks {
        /**
         * Holds only the application context, so broadcasts to the head unit never keep the
         * activity alive.
         */
        private val appContext = context.applicationContext

        override fun onSubscriptionStatusUpdated(status: Boolean) {
            HeadUnitBroadcastManager.broadcastSubscriptionStatusUpdated(appContext, status)
        }

        override fun onSettingsUpdated(settings: Map<*, *>) {
            HeadUnitBroadcastManager.broadcastSettingsUpdate(appContext, settings)
        }

        override fun onMapLayersChanged() {
            HeadUnitBroadcastManager.broadcastMapLayersChanged(appContext)
        }

        override fun onFavoritesSortChanged(sorting: Int) {
            HeadUnitBroadcastManager.broadcastFavoritesSortChanged(appContext, sorting)
        }

        override fun onNavigationStarted(routePath: String) {
            HeadUnitBroadcastManager.broadcastNavigationStarted(appContext, routePath)
        }

        override fun onNavigationEnded() {
            HeadUnitBroadcastManager.broadcastNavigationEnded(appContext)
        }

        override fun onCloseServiceRequest() {
            HeadUnitBroadcastManager.broadcastServiceCloseRequest(appContext)
        }

        override fun onWaypointAdded(waypoint: Map<*, *>) {
            HeadUnitBroadcastManager.broadcastAddWaypoint(appContext, waypoint)
        }

        override fun onAppStarted() {
            HeadUnitBroadcastManager.broadcastAppStarted(appContext)
        }

        override fun onLocationPermissionStatusUpdated(hasLocationPermission: Boolean) {
            HeadUnitBroadcastManager.broadcastLocationPermissionStatusUpdated(appContext, hasLocationPermission)
        }

        override fun onCarGpsSuppressed(suppressed: Boolean) {
            HeadUnitBroadcastManager.broadcastCarGpsSuppressed(appContext, suppressed)
        }
    }
}
