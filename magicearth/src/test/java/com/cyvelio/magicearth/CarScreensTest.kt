/*
 * Robolectric tests of the car screens as the host uses them: opening each one from the main
 * screen, the navigate intent with and without a subscription, parsing of geo intents, and the
 * settings screens with what they send to the phone. Each test builds its own CarHost through car,
 * which writes the subscription preference when asked, grants fine location, starts the host with
 * the intent and then shows its surface. After every test the engine script is reset and GemSdk
 * released, so no scripted answer and no engine state reach the next test.
 */
package com.cyvelio.magicearth

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.car.app.CarContext
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.RouteOverviewRepository
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites.FavoritesScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.history.HistoryScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.MainScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.pick_destination.SelectFromMapScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview.RouteOverviewScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.search.SearchScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.settings.GeneralSettingsScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.social.SocialReportScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.IntentHandler
import com.lorvonex.sdk.EngineScript
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.SocialOverlay
import com.lorvonex.sdk.routesandnavigation.RoutingService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The car screens as the host drives them, on the GEM stand-in. */
@RunWith(RobolectricTestRunner::class)
class CarScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val navigateToGeoPoint = Intent(CarContext.ACTION_NAVIGATE, Uri.parse("geo:48.85,2.35?z=15"))

    @After
    fun release() {
        // Scripted answers from one test would otherwise still apply in the next.
        EngineScript.reset()
        GemSdk.release()
    }

    /**
     * An Intent with no action opens the main screen.
     */
    private fun car(subscribed: Boolean, intent: Intent = Intent()): CarHost {
        // only a test's own call sets the subscribed state, as the phone app would
        if (subscribed) {
            // The phone app's preference key and value that the car app reads as an active
            // subscription.
            app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.K3mW8rP5nQ7xF2jL", "H9gT4nR7wK2pY5xB").commit()
        }
        // Fine location is granted in every case, so a dialog here can only come from the
        // subscription.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return CarHost(app).apply { start(intent); showSurface() }
    }

    @Test
    fun mainScreenOpensEachScreenWithWhatItShows() {
        val host = car(subscribed = true)
        // the engine prepares the report that the report screen opens (a failed one ends in its error dialog)
        EngineScript.on(SocialOverlay::class.java, "prepareReporting") { _, _ -> 7 }
        assertTrue(host.top is MainScreen)
        // Each opener is clicked on the main screen; its screen class and texts are recorded, then
        // it is popped and idled so the next opener starts from the main screen again.
        val opened = listOf("Map", "History", "Favourites", "icon:ic_search_24", "icon:ic_settings_24", "icon:ic_report_24")
            .associateWith { opener ->
                host.click(opener)
                val screen = host.top.javaClass to host.texts()
                host.screenManager.pop()
                host.idle()
                screen
            }
        assertEquals(SelectFromMapScreen::class.java, opened.getValue("Map").first)
        assertTrue("icon:ic_check_24" in opened.getValue("Map").second) // picks the point under the pin
        assertEquals(HistoryScreen::class.java, opened.getValue("History").first)
        assertEquals(FavoritesScreen::class.java, opened.getValue("Favourites").first)
        assertEquals(SearchScreen::class.java, opened.getValue("icon:ic_search_24").first)
        assertEquals(SocialReportScreen::class.java, opened.getValue("icon:ic_report_24").first)
        assertTrue("Report event" in opened.getValue("icon:ic_report_24").second)
        assertEquals(GeneralSettingsScreen::class.java, opened.getValue("icon:ic_settings_24").first)
        assertTrue(opened.getValue("icon:ic_settings_24").second.containsAll(listOf("Avoid motorways", "Map style")))

        // a settings toggle reaches the phone
        host.click("icon:ic_settings_24")
        // A toggle on the car sends the whole settings map to the phone in a
        // settings_updated_headunit broadcast.
        host.toggle("Avoid motorways")
        val sent = shadowOf(app).broadcastIntents.last { it.getStringExtra("action_type") == "settings_updated_headunit" }
        assertEquals(true, (sent.getSerializableExtra("settings") as Map<*, *>)["avoidMotorways"])
    }

    @Test
    fun navigateIntentOpensTheRouteOverviewOverTheMainScreen() {
        val host = car(subscribed = true, intent = navigateToGeoPoint)
        host.idle { host.top is RouteOverviewScreen }
        assertTrue(host.top is RouteOverviewScreen)
        // The stack lists the top first, so its last entry is the bottom, where the main screen
        // stays.
        assertTrue(host.screenManager.screenStack.last() is MainScreen)

        // the engine finds no route: the overview stops loading and says so
        val routing = RouteOverviewRepository::class.java.getDeclaredField("routingService")
            .apply { isAccessible = true }.get(RouteOverviewRepository) as RoutingService
        // Completing with an empty result list is how the engine reports that no route was found.
        routing.onCompleted!!(ArrayList(), 0, "")
        host.idle { "No results." in host.texts() }
        assertTrue(host.texts().toString(), "No results." in host.texts())
    }

    @Test
    fun withoutSubscriptionTheNavigateIntentIsRefused() {
        val host = car(subscribed = false, intent = navigateToGeoPoint)
        host.idle { host.top is DialogScreen }
        // Top first: the refusal dialog over the main screen, and no route overview in between.
        assertEquals(listOf(DialogScreen::class.java, MainScreen::class.java), host.screenManager.screenStack.map { it.javaClass })
    }

    @Test
    fun geoIntentsGiveAPointOnlyWhenBothCoordinatesParse() = runBlocking {
        val handler = IntentHandler(car(subscribed = true).session)
        // the zoom after the point belongs to neither coordinate
        for (uri in listOf("geo:48.85,2.35?z=15", "geo:48.85,2.35")) assertNotNull(uri, handler.getIntentLandmark(Uri.parse(uri)))
        // A single number, or a word where a number should be, gives no landmark.
        for (uri in listOf("geo:48.85", "geo:north,2.35")) assertNull(uri, handler.getIntentLandmark(Uri.parse(uri)))
    }

    @Test
    fun settingsScreensKeepEachChoicePerVehicleAndTellThePhone() {
        val host = car(subscribed = true)
        host.click("icon:ic_settings_24")
        // Opens a sub-screen, picks an option, and returns the settings map from the last
        // broadcast to the phone.
        fun choose(screen: String, option: String): Map<*, *> {
            host.click(screen)
            host.click(option) // the sub-screen closes on a choice
            return shadowOf(app).broadcastIntents.last { it.getStringExtra("action_type") == "settings_updated_headunit" }
                .getSerializableExtra("settings") as Map<*, *>
        }
        choose("Preferred Vehicle", "Car")
        // The codes are 1 for Shortest, 3 for Scenic, 0 for Off, 1 for Truck and 0 for Car.
        assertEquals(1, choose("Travel mode", "Shortest")["travelMode"])
        assertEquals(1, choose("Preferred Vehicle", "Truck")["preferredVehicle"])
        assertEquals(3, choose("Travel mode", "Scenic")["travelMode"])
        assertEquals(0, choose("Avoid Traffic", "Off")["avoidTraffic"])
        // back in a car, the car's own travel mode applies again
        val car = choose("Preferred Vehicle", "Car")
        // The car's Shortest (1) comes back instead of the truck's Scenic (3), so travel mode is
        // kept per vehicle.
        assertEquals(listOf(0, 1), listOf(car["preferredVehicle"], car["travelMode"]))
        assertTrue(host.top is GeneralSettingsScreen)

        // a map style switch is kept: the style screen shows it on when opened again
        host.click("Map style")
        host.toggle("Satellite")
        // Leaving and reopening the style screen shows that the toggle was stored, not just drawn.
        host.screenManager.pop()
        host.idle()
        host.click("Map style")
        val satellite = (host.top.onGetTemplate() as ListTemplate).singleList!!.items.filterIsInstance<Row>()
            .first { it.title.toString() == "Satellite" }
        assertTrue(satellite.toggle!!.isChecked)
    }
}
