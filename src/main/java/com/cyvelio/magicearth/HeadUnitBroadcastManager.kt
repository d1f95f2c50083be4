/*
 * Exchanges messages between the main app and the Android Auto side through package-limited
 * broadcasts. All of them use the single action from Config and carry an "action_type" extra that
 * names the event. As a receiver, an instance decodes the incoming event types ending in
 * "_headunit" and forwards each to its AppMessageListener. The companion's broadcast functions
 * build the outgoing intents, mostly with "_app" event types, and every one of them sends through
 * sendRestrictedBroadcast. The class never registers itself, so an instance receives broadcasts
 * only while some owner has registered it for that action.
 */
package com.cyvelio.magicearth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.HashMap

/**
 * Manages broadcasting and receiving messages between the main application
 * and the Android Auto service.
 *
 * Every send is restricted to this application's package (setPackage).
 */
class HeadUnitBroadcastManager(
    private val listener: AppMessageListener
) : BroadcastReceiver() {

    /**
     * Listener interface for receiving messages from the app.
     */
    interface AppMessageListener {
        /**
         * Each listener method corresponds to exactly one action_type string handled in onReceive.
         */
        fun onSettingsUpdated(settings: Map<String, Any?>)
        fun onNavigationEnded(clearResumeData: Boolean)
        fun onServiceStatusUpdated(isActive: Boolean)
        fun onAaDrivingStarted()
        fun onShowDisclaimer()
        fun requestLocationPermission()
        fun onCarGpsSourceFallback()
    }

    /**
     * Dispatches the received action to the listener.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Intents with another action or without action_type are ignored. An unknown action_type
        // falls through the when with no log.
        if (intent.action == Config.ANDROID_AUTO_ACTION_NAME) {
            val actionType = intent.getStringExtra("action_type")
            actionType?.let {
                when (it) {
                    "settings_updated_headunit" -> {
                        // Because of type erasure, the cast checks only that the value is a Map. A
                        // missing extra or a non-map value gives null, and then the listener is
                        // not called.
                        val settings = intent.getSerializableExtra("settings") as? Map<String, Any?>
                        settings?.let { data ->
                            Log.d("[ANDROID AUTO]", "[RECEIVE]: Settings updated")
                            listener.onSettingsUpdated(data)
                        }
                    }

                    "navigation_ended_headunit" -> {
                        // A missing extra defaults to false, so a sender that leaves it out keeps
                        // the resume data.
                        val clearResumeData = intent.getBooleanExtra("clearResumeData", false)
                        Log.d("[ANDROID AUTO]", "[RECEIVE]: Navigation ended (clearResumeData=$clearResumeData)")
                        listener.onNavigationEnded(clearResumeData)
                    }

                    "service_status_updated_headunit" -> {
                        // A boolean extra comes back boxed as a Boolean. If the extra is missing
                        // or has another type, the message is dropped, whereas clearResumeData
                        // falls back to a default.
                        val isActive = intent.getSerializableExtra("isActive") as? Boolean
                        isActive?.let { data ->
                            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][RECEIVE]: Service status updated = $data")
                            listener.onServiceStatusUpdated(data)
                        }
                    }

                    "aa_took_over_headunit" -> {
                        // This event and the three below carry no extras; receiving the
                        // action_type alone is enough to notify the listener.
                        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][RECEIVE]: AA took over driving")
                        listener.onAaDrivingStarted()
                    }

                    "show_disclaimer_headunit" -> {
                        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][RECEIVE]: Show disclaimer")
                        listener.onShowDisclaimer()
                    }

                    "request_location_permission_headunit" -> {
                        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][RECEIVE]: Request location permission")
                        listener.requestLocationPermission()
                    }

                    "car_gps_fallback_headunit" -> {
                        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][RECEIVE][CarGPS]: Car GPS source fallback received")
                        listener.onCarGpsSourceFallback()
                    }
                }
            }
        }
    }

    /**
     * These helpers need only a Context, so callers can broadcast without creating a receiver
     * instance.
     */
    companion object Companion {

        /**
         * Sends a broadcast limited to this application's package.
         */
        private fun sendRestrictedBroadcast(context: Context, intent: Intent) {
            // This changes the caller's intent so that only components inside this app's package
            // can receive it.
            intent.setPackage(context.packageName)
            context.sendBroadcast(intent)
        }

        /**
         * Broadcasts the complete settings map from the UI.
         */
        fun broadcastSettingsUpdate(context: Context, settings: Map<*, *>) {
            // putExtra with a Map<*, *> matches no Serializable overload, so the map is copied
            // into a java.util.HashMap. The values inside the map must also be Serializable for
            // the intent to be marshalled.
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "settings_updated_app")
                // The map must be Serializable; HashMap is the safe representation.
                putExtra("settings", HashMap(settings))
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Settings updated")
            sendRestrictedBroadcast(context, intent)
        }

        /**
         * Unlike the incoming counterpart, this message carries no clearResumeData extra.
         */
        fun broadcastNavigationEnded(context: Context) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "navigation_ended_app")
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Navigation ended")
            sendRestrictedBroadcast(context, intent)
        }

        /**
         * The route path string received from Flutter is forwarded unchanged.
         */
        fun broadcastNavigationStarted(context: Context, routePath: String) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "navigation_started_app")
                putExtra("routePath", routePath)
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Navigation started with waypoints: args")
            sendRestrictedBroadcast(context, intent)
        }

        /**
         * The subscription flag travels as a primitive boolean extra named "status".
         */
        fun broadcastSubscriptionStatusUpdated(context: Context, status: Boolean) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "subscription_status_updated_app")
                putExtra("status", status)
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Subscription status updated")
            sendRestrictedBroadcast(context, intent)
        }

        /**
         * No extras are sent; the event type alone signals that the app has started.
         */
        fun broadcastAppStarted(context: Context) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "app_started_app")
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: App started}")
            sendRestrictedBroadcast(context, intent)
        }

        /** Broadcasts whether the car GPS is suppressed. */
        fun broadcastCarGpsSuppressed(context: Context, suppressed: Boolean) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "car_gps_suppress_app")
                putExtra("suppressed", suppressed)
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Car GPS suppression = $suppressed")
            sendRestrictedBroadcast(context, intent)
        }

        fun broadcastLocationPermissionStatusUpdated(context: Context, hasLocationPermission: Boolean) {
            // This action_type has no "_app" suffix, so a receiver has to match this exact string.
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "location_permission_status_updated")
                putExtra("has_location_permission", hasLocationPermission)
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Location Permission status updated to $hasLocationPermission")
            sendRestrictedBroadcast(context, intent)
        }

        fun broadcastMapLayersChanged(context: Context) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "map_layers_changed_app")
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Map layers changed")
            sendRestrictedBroadcast(context, intent)
        }

        /**
         * The sort mode integer is passed through as an Int extra with no range check.
         */
        fun broadcastFavoritesSortChanged(context: Context, sorting: Int) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "favorites_sort_changed_app")
                putExtra("sorting", sorting)
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Favorites sort changed ($sorting)")
            sendRestrictedBroadcast(context, intent)
        }

        /**
         * The waypoint map is copied into a Serializable HashMap in the same way as the settings
         * map, and its full contents are logged.
         */
        fun broadcastAddWaypoint(context: Context, waypoint: Map<*, *>) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "add_waypoint_app")
                putExtra("waypoint", HashMap(waypoint))
            }

            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Added waypoint: $waypoint")
            sendRestrictedBroadcast(context, intent)
        }

        /**
         * No extras are sent; the event type alone asks the Android Auto side to close its
         * service.
         */
        fun broadcastServiceCloseRequest(context: Context) {
            val intent = Intent(Config.ANDROID_AUTO_ACTION_NAME).apply {
                putExtra("action_type", "service_close_request_app")
            }
            Log.d("[ANDROID AUTO]", "[ANDROID AUTO][APP][BROADCAST][SEND]: Close service")
            sendRestrictedBroadcast(context, intent)
        }
    }
}
