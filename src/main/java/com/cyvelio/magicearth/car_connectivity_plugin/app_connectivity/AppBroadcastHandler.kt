/*
 * Relays messages between code in this module and other parts of the same app as broadcasts that
 * all share one intent action, telling message kinds apart by an "action_type" string extra. The
 * notify methods build an intent, attach a type ending in "_headunit" plus any payload, log, and
 * send it limited to this app's package. The register methods wrap a callback in a receiver that
 * checks the action and one type value, reads its extras and calls the callback. Every receiver
 * created here is kept in one shared list until unregisterAllReceivers unregisters and forgets
 * them all, so that call is what stops callbacks.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.Serializable
import java.util.HashMap

object AppBroadcastHandler {
    /**
     * Every receiver registered here uses this filter, so each one is woken by every broadcast on
     * this action, including the ones this object sends, and must pick out its own messages by
     * action_type.
     */
    private val INTENT_FILTER = IntentFilter("com.cyvelio.magicearth.ACTION_FROM_AUTO")
    /**
     * Guarded by its own monitor so registration and unregistration can be called from different
     * threads; registering the same kind of listener twice adds two entries and both callbacks
     * fire.
     */
    private val receivers = mutableListOf<BroadcastReceiver>()

    /**
     * Registers with the not-exported flag so broadcasts from other apps do not reach the
     * receiver, then records it so unregisterAllReceivers can find it later.
     */
    private fun registerReceiver(context: Context, receiver: BroadcastReceiver) {
        ContextCompat.registerReceiver(
            context,
            receiver,
            INTENT_FILTER,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        synchronized(receivers) {
            receivers.add(receiver)
        }
    }

    /**
     * Shared send path for every notify method.
     */
    private fun sendRestrictedBroadcast(context: Context, broadcast: Intent) {
        // Setting the package confines delivery to components of this app; the passed intent is
        // changed in place.
        broadcast.`package` = context.packageName
        context.sendBroadcast(broadcast)
    }

    /**
     * Unregisters through the given context and empties the list while holding the lock, so a
     * registration running at the same time adds its receiver either before the loop or after the
     * clear, and it is not lost from the list.
     */
    fun unregisterAllReceivers(context: Context) {
        synchronized(receivers) {
            for (receiver in receivers) {
                context.unregisterReceiver(receiver)
            }
            receivers.clear()
        }
    }

    /**
     * Sends the boolean under "isActive" with the type; the other notify methods follow the same
     * build, log and send steps with their own type and extras.
     */
    fun notifyServiceStatusUpdated(context: Context, isActive: Boolean) {
        val broadcast = Intent("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        broadcast.putExtra("action_type", "service_status_updated_headunit")
        broadcast.putExtra("isActive", isActive)
        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][SEND]: Service status updated")
        sendRestrictedBroadcast(context, broadcast)
    }

    fun notifyAaTookOver(context: Context) {
        val broadcast = Intent("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        broadcast.putExtra("action_type", "aa_took_over_headunit")
        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][SEND]: AA took over driving")
        sendRestrictedBroadcast(context, broadcast)
    }

    fun notifySettingsUpdated(context: Context, settings: Map<String, Any?>) {
        // Only serializable values can be carried as intent extras
        val serializableSettings = HashMap(settings.filterValues { it is Serializable })
        val broadcast = Intent("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        broadcast.putExtra("action_type", "settings_updated_headunit")
        broadcast.putExtra("settings", serializableSettings)
        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][SEND]: Settings updated")
        sendRestrictedBroadcast(context, broadcast)
    }

    /**
     * clearResumeData defaults to false, so callers that omit it still send the extra, set to
     * false, rather than leaving it out.
     */
    fun notifyNavigationEnded(context: Context, clearResumeData: Boolean = false) {
        val broadcast = Intent("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        broadcast.putExtra("action_type", "navigation_ended_headunit")
        broadcast.putExtra("clearResumeData", clearResumeData)
        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][SEND]: Navigation ended (clearResumeData=$clearResumeData)")
        sendRestrictedBroadcast(context, broadcast)
    }

    fun notifyShowDisclaimer(context: Context) {
        val broadcast = Intent("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        broadcast.putExtra("action_type", "show_disclaimer_headunit")
        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][SEND]: Show disclaimer")
        sendRestrictedBroadcast(context, broadcast)
    }

    fun notifyCarGpsSourceFallback(context: Context) {
        val broadcast = Intent("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        broadcast.putExtra("action_type", "car_gps_fallback_headunit")
        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][SEND]: Car GPS source fallback")
        sendRestrictedBroadcast(context, broadcast)
    }

    /**
     * Calls onChange with the "suppressed" flag; a missing extra reads as false.
     */
    fun registerCarGpsSuppressListener(context: Context, onChange: (Boolean) -> Unit) {
        val carGpsSuppressReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    // Most receivers here match a type ending in "_app", which none of the notify
                    // methods send, so this object's own outgoing broadcasts pass through them
                    // without effect.
                    if (intent.getStringExtra("action_type") == "car_gps_suppress_app") {
                        val suppressed = intent.getBooleanExtra("suppressed", false)
                        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Car GPS suppression = $suppressed")
                        onChange(suppressed)
                    }
                }
            }
        }
        registerReceiver(context, carGpsSuppressReceiver)
    }

    fun notifyRequestLocationPermission(context: Context) {
        val broadcast = Intent("com.cyvelio.magicearth.ACTION_FROM_AUTO")
        broadcast.putExtra("action_type", "request_location_permission_headunit")
        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][HEAD UNIT][BROADCAST][SEND]: Request location permission")
        sendRestrictedBroadcast(context, broadcast)
    }

    fun registerSubscriptionUpdatedListener(context: Context, onUpdate: () -> Unit) {
        val subscriptionUpdatedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "subscription_status_updated_app") {
                        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Subscription status updated")
                        onUpdate()
                    }
                }
            }
        }
        registerReceiver(context, subscriptionUpdatedReceiver)
    }

    /**
     * Delivers the "settings" map after rebuilding it with String keys only.
     */
    fun registerSettingsUpdateListener(context: Context, onUpdate: (Map<String, Any?>) -> Unit) {
        val settingsUpdateListener = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "settings_updated_app") {
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            intent.getSerializableExtra("settings", HashMap::class.java)
                        else
                            intent.getSerializableExtra("settings") as? HashMap<*, *>)?.let { serializableMap ->
                                val regularMap: Map<String, Any?> = serializableMap.mapNotNull { (key, value) ->
                                    if (key is String) key to value else null
                                }.toMap()
                                // Entries whose key is not a String are dropped while null values
                                // are kept, e.g. {"a": 1, 7: "x", "b": null} gives {"a": 1, "b":
                                // null}. On API 33 and above the typed getSerializableExtra is
                                // used, below it the untyped one with a safe cast; either way a
                                // missing or non-HashMap extra yields null and onUpdate is
                                // skipped.
                                onUpdate(regularMap)
                            }
                        // Logged whether or not the map could be read.
                        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Settings updated")
                    }
                }
            }
        }
        registerReceiver(context, settingsUpdateListener)
    }
    fun registerNavigationStarted(context: Context, onUpdate: (String) -> Unit) {
        val navigationStartedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "navigation_started_app") {
                        // A broadcast without routePath ends the handler here, with neither a log
                        // line nor a callback.
                        val routePath = intent.getStringExtra("routePath") ?: return
                        Log.d(
                            "[ANDROID AUTO]",
                            "[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Navigation started for path: $routePath"
                        )
                        onUpdate(routePath)
                    }
                }
            }
        }
        registerReceiver(context, navigationStartedReceiver)
    }

    /**
     * Matches "navigation_ended_app", a different type from the "navigation_ended_headunit" that
     * notifyNavigationEnded sends, so the two do not feed back into each other.
     */
    fun registerNavigationEnded(context: Context, onUpdate: () -> Unit) {
        val navigationEndedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "navigation_ended_app") {
                        Log.d("[ANDROID AUTO]", "[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Navigation ended")
                        onUpdate()
                    }
                }
            }
        }
        registerReceiver(context, navigationEndedReceiver)
    }

    /**
     * onRequest takes no data; the intent's other extras are not read.
     */
    fun registerServiceCloseRequest(context: Context, onRequest: () -> Unit) {
        val serviceClosedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "service_close_request_app") {
                        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Close service")
                        onRequest()
                    }
                }
            }
        }
        registerReceiver(context, serviceClosedReceiver)
    }

    fun registerMapLayersChangedListener(context: Context, onChange: () -> Unit) {
        val mapLayersChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "map_layers_changed_app") {
                        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Map layers changed")
                        onChange()
                    }
                }
            }
        }
        registerReceiver(context, mapLayersChangedReceiver)
    }

    fun registerFavoritesSortChangedListener(context: Context, onChange: (Int) -> Unit) {
        val favoritesSortChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "favorites_sort_changed_app") {
                        // When the extra is absent the callback receives 2.
                        val sorting = intent.getIntExtra("sorting", 2)
                        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Favorites sort changed ($sorting)")
                        onChange(sorting)
                    }
                }
            }
        }
        registerReceiver(context, favoritesSortChangedReceiver)
    }

    fun registerAddWaypoint(
        context: Context,
        onUpdate: (Map<String, Any>) -> Unit
    ) {
        val addWaypointReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "add_waypoint_app") {
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            intent.getSerializableExtra("waypoint", HashMap::class.java)
                        else
                            intent.getSerializableExtra("waypoint") as? HashMap<*, *>)?.let { serializableMap ->
                                if (serializableMap.all { it.key is String && it.value != null })
                                    // The map is passed on only if every key is a String and every
                                    // value is non-null, so one bad entry drops the whole
                                    // waypoint. An empty map passes the check and is delivered.
                                    // The cast is unchecked and rests on that check.
                                    onUpdate(serializableMap as Map<String, Any>)
                            }
                        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Add waypoint received")
                    }
                }
            }
        }
        registerReceiver(context, addWaypointReceiver)
    }

    fun registerAppStarted(
        context: Context,
        onAppStarted: () -> Unit,
    ) {
        val appStartedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    if (intent.getStringExtra("action_type") == "app_started_app") {
                        // Unlike most handlers here, the callback runs before the log line, so the
                        // log is skipped if the callback throws.
                        onAppStarted()
                        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: App started")
                    }
                }
            }
        }
        registerReceiver(context, appStartedReceiver)
    }

    fun registerLocationPermissionStatusUpdated(
        context: Context,
        onLocationPermissionStatusUpdated: (Boolean) -> Unit
    ) {
        val locationPermissionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.action == "com.cyvelio.magicearth.ACTION_FROM_AUTO") {
                    // This type has no "_app" suffix, unlike the other incoming types; it still
                    // differs from every type the notify methods send.
                    if (intent.getStringExtra("action_type") == "location_permission_status_updated") {
                        // A missing "has_location_permission" extra reads as false.
                        val hasLocationPermission = intent.getBooleanExtra("has_location_permission", false)
                        onLocationPermissionStatusUpdated(hasLocationPermission)
                        Log.d("[ANDROID AUTO]","[ANDROID AUTO][HEAD UNIT][BROADCAST][RECEIVE]: Location Permission status updated to $hasLocationPermission")
                    }
                }
            }
        }
        registerReceiver(context, locationPermissionReceiver)
    }
}
