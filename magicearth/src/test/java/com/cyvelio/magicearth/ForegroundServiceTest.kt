/*
 * Drives the foreground-service channel from Dart's side and checks the service that Robolectric
 * then runs. A channel call (startOrUpdate or stop) comes first and makes the plugin start
 * MagicEarthForegroundService. runStartedService takes that started intent and creates the service
 * with a given startId, so it must follow the channel call that started it. Later calls act on the
 * running service. Every service built is kept so that the @After method can destroy it.
 */
package com.cyvelio.magicearth

import android.Manifest
import android.app.Application
import android.app.Notification
import android.content.pm.ServiceInfo
import com.cyvelio.magicearth.foreground_service.MagicEarthForegroundService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPowerManager

/** Dart keeps the app alive in the background through magicearth/foreground_service. */
@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity and engine, and
     * DartSide talks to that engine.
     */
    private val dart = DartSide(Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!)
    private val channel = "magicearth/foreground_service"
    private val services = mutableListOf<ServiceController<MagicEarthForegroundService>>()

    /**
     * The reasons become a list and the content a map. The answer is whatever the channel
     * returned, as DartSide encodes it.
     */
    private fun startOrUpdate(vararg reasons: String, content: Map<String, Any>) =
        dart.call(channel, "startOrUpdate", mapOf("reasons" to reasons.toList(), "content" to content))

    /** Runs the service as Android would for the start the plugin asked for. */
    private fun runStartedService(startId: Int): MagicEarthForegroundService =
        Robolectric.buildService(MagicEarthForegroundService::class.java, shadowOf(app).nextStartedService)
            .also { services += it }.create().startCommand(0, startId).get()

    /**
     * Tears down every service still in the list, so a running service does not carry into the
     * next test.
     */
    @After
    fun destroyServices() = services.forEach { it.destroy() }

    @Test
    fun startsUpdatesAndStopsTheForegroundService() {
        assertEquals(true, startOrUpdate("mapDownload", content = mapOf("type" to "progress", "title" to "Maps", "content" to "Europe", "progress" to 40)))
        val service = runStartedService(1)

        // This is the notification that the service last passed when it went into the foreground.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Maps", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(40, notification.extras.getInt(Notification.EXTRA_PROGRESS))
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.foregroundServiceType)
        // With the mapDownload reason, the service holds a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)

        // navigation asks for the location type, which is only taken with a location permission
        assertEquals(true, startOrUpdate("navigation", content = mapOf("type" to "navigation", "title" to "Navigating")))
        // Without the location permission, the service keeps the data sync type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.foregroundServiceType)
        // Once navigation is the only reason, the wake lock is no longer held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Two reasons in one call. With the permission granted, the type becomes location.
        assertEquals(true, startOrUpdate("navigation", "activityRecording", content = mapOf("type" to "navigation", "title" to "Navigating")))
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION, service.foregroundServiceType)
        assertEquals("Navigating", shadowOf(service).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))

        // An empty reasons list is refused. DartSide reports the error code as "error:BAD_ARGS".
        assertEquals("error:BAD_ARGS", dart.call(channel, "startOrUpdate", mapOf("reasons" to emptyList<String>(), "content" to emptyMap<String, Any>())))
        assertEquals(null, dart.call(channel, "stop"))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aStopDuringColdStartAndATimeoutBothStopTheService() {
        assertEquals(true, startOrUpdate("mapUpdate", content = mapOf("title" to "Update")))
        // The stop reaches the plugin before the service has run onStartCommand.
        dart.call(channel, "stop")
        val aborted = runStartedService(1)
        // Once it runs, the service stops itself at once and never posts a notification.
        assertTrue(shadowOf(aborted).isStoppedBySelf)
        assertNull(shadowOf(aborted).lastForegroundNotification)
        // Removed from the list before it is destroyed, so destroyServices does not destroy it
        // again.
        services.removeAt(0).destroy()

        startOrUpdate("mapUpdate", content = mapOf("title" to "Update"))
        val service = runStartedService(2)
        // A timeout for this startId and type also makes the service stop itself.
        service.onTimeout(2, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
