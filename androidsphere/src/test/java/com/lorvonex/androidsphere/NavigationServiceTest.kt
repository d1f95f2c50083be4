/*
 * Runs the engine's start and stop of the navigation service by hand. Robolectric only records a
 * started service, so the test takes the recorded intent and builds the service from it. It then
 * checks the service's foreground state, its notification and its GPS requests. The stop is
 * likewise only recorded, so destroy is called on the controller before isServiceStarted can be
 * seen to turn false.
 */
package com.lorvonex.androidsphere

import android.Manifest
import android.content.Intent
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.map.NavigationService
import com.lorvonex.androidsphere.native_.Native
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The engine starts the navigation service while navigating: it runs in the foreground with its notification (which
 * brings back the map) and listens to the GPS; the engine's stop stops it.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationServiceTest {

    @Test
    fun engineStartsAndStopsTheForegroundService() {
        EnginePlayer.startToMap()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Fine location is granted before the engine's start, ahead of the GPS request check
        // below.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        EnginePlayer.call(Native, "startNavigationService")
        val start = app.nextStartedService
        assertEquals(NavigationService::class.java.name, start.component?.className)

        // startCommand(0, 1) passes no flags and start id 1.
        val controller = Robolectric.buildService(NavigationService::class.java, start).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        assertTrue(NavigationService.isServiceStarted)
        assertEquals(10000, service.lastForegroundNotificationId)
        // The notification's content intent is unwrapped to the intent it sends, so its target and
        // category can be checked.
        val opens = shadowOf(service.lastForegroundNotification.contentIntent).savedIntent
        assertEquals(MapActivity::class.java.name, opens.component?.className)
        assertTrue(opens.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertTrue(shadowOf(controller.get().getSystemService(android.location.LocationManager::class.java))
            .getLocationRequests(android.location.LocationManager.GPS_PROVIDER).isNotEmpty())

        EnginePlayer.call(Native, "stopNavigationService")
        // nextStoppedService only shows that a stop was asked for; the service object lives on
        // until the destroy below.
        assertEquals(NavigationService::class.java.name, app.nextStoppedService.component?.className)
        controller.destroy()
        assertFalse(NavigationService.isServiceStarted)
    }
}
