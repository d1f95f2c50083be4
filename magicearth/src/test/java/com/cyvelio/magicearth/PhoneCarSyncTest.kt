/*
 * Checks both directions of the phone-car link and two neighbouring duties of MainActivity. Dart
 * calls on Config.FLUTTER_CHANNEL_NAME are answered with null and show up as broadcasts carrying
 * Config.ANDROID_AUTO_ACTION_NAME, whose action_type extra names the call. Broadcasts sent the
 * other way, addressed to this package, are turned into channel calls that DartSide records. The
 * device channel writes exit records into a folder that Dart names, and the activity lifecycle
 * decides when the close request is sent. The activity controller is kept as a field so the
 * lifecycle test can drive it.
 */
package com.cyvelio.magicearth

import android.app.ActivityManager
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.util.Locale

/** The phone side of the phone-car link: Dart's calls become *_app broadcasts, *_headunit broadcasts reach Dart. */
@RunWith(RobolectricTestRunner::class)
class PhoneCarSyncTest {
    /**
     * Gives the exit-reasons test a folder that JUnit deletes afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()

    private val app: Application = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val dart = DartSide(controller.get().flutterEngine!!)

    /**
     * Only car-link broadcasts count, in the order they were sent. A broadcast without the extra
     * gives null.
     */
    private fun sentActionTypes() = shadowOf(app).broadcastIntents
        .filter { it.action == Config.ANDROID_AUTO_ACTION_NAME }
        .map { it.getStringExtra("action_type") }

    @Test
    fun dartCallsGoToTheCarAsBroadcastsOfThisApp() {
        val channel = Config.FLUTTER_CHANNEL_NAME
        val calls = listOf(
            "onAppStarted" to null,
            "onFavoritesSortChanged" to 2,
            "onSubscriptionStatusUpdated" to true,
            "onLocationPermissionStatusUpdated" to false,
            "onNavigationEnded" to null,
            "addWaypoint" to mapOf("lat" to 48.85, "lon" to 2.35),
            "onCloseServiceRequest" to null,
            "onNavigationStarted" to "/routes/1",
            "onCarGpsSuppressed" to true,
            "onMapLayersChanged" to null,
            "onSettingsUpdated" to mapOf("changed" to listOf("units")),
            // a wrong argument type is answered, but nothing is sent
            "onFavoritesSortChanged" to "byName",
        )
        // Every call is answered null, even the one whose argument has the wrong type.
        calls.forEach { (method, args) -> assertEquals(null, dart.call(channel, method, args)) }

        // Eleven types for twelve calls: the last, string-typed sort change sent nothing.
        assertEquals(
            listOf(
                "app_started_app", "favorites_sort_changed_app", "subscription_status_updated_app",
                "location_permission_status_updated", "navigation_ended_app", "add_waypoint_app",
                "service_close_request_app", "navigation_started_app", "car_gps_suppress_app",
                "map_layers_changed_app", "settings_updated_app",
            ),
            sentActionTypes(),
        )
        // The indexes follow the order of the calls: 1 is the sort change, 5 the waypoint and 7
        // the route.
        val sent = shadowOf(app).broadcastIntents
        assertTrue(sent.all { it.`package` == app.packageName })
        assertEquals(2, sent[1].getIntExtra("sorting", -1))
        assertEquals("/routes/1", sent[7].getStringExtra("routePath"))
        // The map arrives as a serializable extra and still compares equal to the map that was
        // sent.
        assertEquals(mapOf("lat" to 48.85, "lon" to 2.35), sent[5].getSerializableExtra("waypoint"))

        // the device's default voice needs the network: the TTS engine that the handler makes starts with such a voice
        val main = Handler(Looper.getMainLooper())
        // The outer post is queued before the call. Its inner post lands behind whatever the
        // handler has queued by then, so the TextToSpeech instance exists before the voice is set
        // and initialisation is reported.
        main.post {
            main.post { // after the handler
                val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
                // The fifth argument marks the voice as needing a network connection.
                tts.setVoice(Voice("network", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, true, emptySet()))
                // The handler can only answer once its engine reports a successful init.
                shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
            }
        }
        // True is the network flag of the voice that was set above.
        assertEquals(true, dart.call(channel, "getDefaultVoiceNetworkRequired"))
        assertEquals(null, dart.call(channel, "openTtsSettings"))
        // openTtsSettings answers null and starts an activity with this action.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun headUnitBroadcastsReachDart() {
        // Records every call that native code makes on the channel and answers each with null.
        dart.listen(Config.FLUTTER_CHANNEL_NAME)
        // Each broadcast goes to this app's package and carries its action_type, plus any extras
        // the caller adds.
        fun send(type: String, extras: Intent.() -> Unit = {}) = app.sendBroadcast(
            Intent(Config.ANDROID_AUTO_ACTION_NAME).setPackage(app.packageName).putExtra("action_type", type).apply(extras)
        )
        send("settings_updated_headunit") { putExtra("settings", hashMapOf("units" to 1)) }
        send("navigation_ended_headunit") { putExtra("clearResumeData", true) }
        send("service_status_updated_headunit") { putExtra("isActive", true) }
        send("service_status_updated_headunit") // no isActive: dropped
        send("aa_took_over_headunit")
        send("show_disclaimer_headunit")
        send("request_location_permission_headunit")
        send("car_gps_fallback_headunit")
        send("settings_updated_app") // the phone's own message: ignored here
        // Idles the main looper several times, so both the broadcasts and any work they post have
        // run before the check.
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

        // Seven calls for nine broadcasts. aa_took_over_headunit becomes
        // androidAutoDrivingStarted.
        assertEquals(
            listOf(
                "androidAutoSettingsUpdated" to mapOf("units" to 1),
                "androidAutoNavigationEnded" to true,
                "androidAutoServiceStatusUpdated" to true,
                "androidAutoDrivingStarted" to null,
                "showDisclaimer" to null,
                "requestLocationPermission" to null,
                "androidAutoCarGpsSourceFallback" to null,
            ),
            dart.received,
        )
    }

    @Test
    fun exitReasonsAreWrittenIntoTheGivenFolder() {
        // Puts one exit record in the shadow ActivityManager, with a pid and reason that are read
        // back below.
        shadowOf(app.getSystemService(ActivityManager::class.java)).addApplicationExitInfo(
            ApplicationExitInfoBuilder.newBuilder().setTimestamp(1_700_000_000_000).setPid(42)
                .setReason(6).setProcessName(app.packageName).build()
        )
        // The answer is the path of the file written inside the given folder.
        val path = dart.call("app.channel.device", "writeExitReasons", mapOf("dir" to tmp.root.path)) as String

        val records = JSONObject(File(path).readText()).getJSONArray("records")
        assertEquals(1, records.length())
        assertEquals(42, records.getJSONObject(0).getInt("pid"))
        assertEquals(6, records.getJSONObject(0).getInt("reason"))
    }

    @Test
    fun theCarAppIsClosedOnlyWhenTheActivityReallyEnds() {
        // A recreate tears down the activity and builds it again, but sends no close request.
        controller.recreate()
        assertEquals(emptyList<String>(), sentActionTypes())

        // Only a real finish sends service_close_request_app, and only once.
        controller.pause().stop().destroy()
        assertEquals(listOf("service_close_request_app"), sentActionTypes())
    }
}
