/*
 * Connects a Flutter engine to native code over one method channel, in both directions. The
 * handler installed in init answers two query methods with a value and sends every other method
 * through handleFlutterCall to the Callbacks owner, always replying with a null success. The send
 * methods push events back over the same channel under Flutter-side names that differ from the
 * Kotlin method names. After dispose, the channel stops routing incoming calls, but the send
 * methods still use it.
 */
package com.cyvelio.magicearth

import android.content.Context
import android.content.Intent
import android.util.Log
import com.cyvelio.magicearth.car_connectivity_plugin.position.CarGpsSourceState
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

/**
 * Dedicated class to handle all communication between the Flutter UI and the native Android code.
 * This includes sending messages to Flutter and receiving method calls from Flutter.
 */
class FlutterMessageHandler(
    flutterEngine: FlutterEngine,
    private val callbacks: Callbacks,
    context: Context
) {

    /**
     * Receives the events sent from Flutter.
     */
    interface Callbacks {
        /**
         * Each callback matches one Flutter method name in handleFlutterCall. Callbacks that take
         * an argument run only when the value has the expected runtime type.
         */
        fun onAppStarted()
        fun onFavoritesSortChanged(sorting: Int)
        fun onSubscriptionStatusUpdated(status: Boolean)
        fun onLocationPermissionStatusUpdated(hasLocationPermission: Boolean)
        fun onNavigationEnded()
        /**
         * Triggered by the Flutter method "addWaypoint", not by a method with this name.
         */
        fun onWaypointAdded(waypoint: Map<*, *>)
        fun onCloseServiceRequest()
        fun onNavigationStarted(routePath: String)
        fun onCarGpsSuppressed(suppressed: Boolean)
        fun onMapLayersChanged()
        fun onSettingsUpdated(settings: Map<*, *>)
    }

    private val methodChannel: MethodChannel
    private val ttsVoiceInfoProvider: TtsVoiceInfoProvider
    /**
     * The application context is kept so the handler holds no Activity. This is also why
     * openTtsSettings must add FLAG_ACTIVITY_NEW_TASK.
     */
    private val appContext = context.applicationContext

    init {
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        methodChannel = MethodChannel(messenger, Config.FLUTTER_CHANNEL_NAME)
        // The provider answers its channel result itself when query is called.
        ttsVoiceInfoProvider = TtsVoiceInfoProvider(appContext)

        // Set up the handler for incoming calls from Flutter
        methodChannel.setMethodCallHandler { call, result ->
            Log.d("FlutterMessageBridge", "Received method: ${call.method}, args: ${call.arguments}")
            // Both query branches reply with a value and never reach handleFlutterCall.
            if (call.method == "getDefaultVoiceNetworkRequired") {
                ttsVoiceInfoProvider.query(result)
            } else if (call.method == "isCarGpsSourceActive") {
                // Reports whether the car GPS source is currently active.
                result.success(CarGpsSourceState.isActive())
            } else {
                // The null success is sent only after the callback returns, and it is sent even
                // for unknown names or wrongly typed arguments, so Flutter never receives
                // notImplemented or an error. An exception thrown by a callback skips this reply.
                handleFlutterCall(call.method, call.arguments)
                result.success(null)
            }
        }
    }

    fun dispose() {
        // Clear the handler to prevent memory leaks
        methodChannel.setMethodCallHandler(null)
    }

    /**
     * Routes method calls received FROM Flutter to the appropriate callback.
     */
    private fun handleFlutterCall(method: String, arguments: Any?) {
        // For example, "onFavoritesSortChanged" with argument 2 calls the callback with 2. With a
        // String argument the call is dropped without a log, because only unknown method names
        // reach the warning branch.
        when (method) {
            "onAppStarted" -> callbacks.onAppStarted()
            "onFavoritesSortChanged" -> if (arguments is Int) callbacks.onFavoritesSortChanged(arguments)
            "onSubscriptionStatusUpdated" -> if (arguments is Boolean) callbacks.onSubscriptionStatusUpdated(arguments)
            "onLocationPermissionStatusUpdated" -> if (arguments is Boolean) callbacks.onLocationPermissionStatusUpdated(arguments)
            "onNavigationEnded" -> callbacks.onNavigationEnded()
            "addWaypoint" -> if (arguments is Map<*, *>) callbacks.onWaypointAdded(arguments)
            "onCloseServiceRequest" -> callbacks.onCloseServiceRequest()
            "onNavigationStarted" -> if (arguments is String) callbacks.onNavigationStarted(arguments)
            "onCarGpsSuppressed" -> if (arguments is Boolean) callbacks.onCarGpsSuppressed(arguments)
            "onMapLayersChanged" -> callbacks.onMapLayersChanged()
            "onSettingsUpdated" -> if (arguments is Map<*, *>) callbacks.onSettingsUpdated(arguments)
            "openTtsSettings" -> openTtsSettings()
            else -> Log.w("FlutterMessageBridge", "Unhandled method from Flutter: $method")
        }
    }

    /**
     * Tries a ladder of settings intents -- the first that starts wins.
     */
    private fun openTtsSettings() {
        // The candidates go from the dedicated TTS screen to accessibility settings to the general
        // settings page.
        val candidates = listOf(
            "com.android.settings.TTS_SETTINGS",
            android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
            android.provider.Settings.ACTION_SETTINGS,
        )
        for (action in candidates) {
            try {
                val intent = android.content.Intent(action)
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                // If no activity handles the action, startActivity throws and the loop tries the
                // next candidate. If all three fail, only warnings are logged and nothing is
                // opened.
                appContext.startActivity(intent)
                return
            } catch (e: Exception) {
                Log.w("FlutterMessageBridge", "Could not open $action", e)
            }
        }
    }

    // --- Methods to send messages TO Flutter ---

    fun sendSettingsUpdated(settings: Map<*, *>) {
        // Each send is fire-and-forget: no result callback is passed, so whatever Flutter replies
        // is ignored.
        methodChannel.invokeMethod("androidAutoSettingsUpdated", settings)
    }

    fun sendNavigationEnded(clearResumeData: Boolean) {
        methodChannel.invokeMethod("androidAutoNavigationEnded", clearResumeData)
    }

    fun sendServiceStatusUpdated(isActive: Boolean) {
        methodChannel.invokeMethod("androidAutoServiceStatusUpdated", isActive)
    }

    /**
     * Flutter receives this as "androidAutoDrivingStarted" with no argument.
     */
    fun sendAaDrivingStarted() {
        methodChannel.invokeMethod("androidAutoDrivingStarted", null)
    }

    fun sendShowDisclaimer() {
        methodChannel.invokeMethod("showDisclaimer", null)
    }

    fun sendRequestLocationPermission() {
        methodChannel.invokeMethod("requestLocationPermission", null)
    }

    /**
     * Forwards the car GPS fallback event to Flutter as "androidAutoCarGpsSourceFallback".
     */
    fun sendCarGpsSourceFallback() {
        methodChannel.invokeMethod("androidAutoCarGpsSourceFallback", null)
    }
}
