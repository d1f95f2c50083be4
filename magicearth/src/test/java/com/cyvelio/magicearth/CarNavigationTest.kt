/*
 * Robolectric tests that drive the car app's screens and navigation the way the car host would,
 * checking what the engine is asked to do and what the phone is told. Each test gets a CarHost
 * from the shared CarEngine, waits with host.idle until a condition holds, and acts with clicks or
 * by calling the listeners the app handed to the engine. EngineScript.on sets the engine's
 * answers, and EngineScript.calls and lastCall read back the calls the app made, with their
 * arguments in order. Messages from the phone arrive through HeadUnitBroadcastManager, and
 * messages to the phone are read back as broadcast intents by their action_type extra.
 */
package com.cyvelio.magicearth

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.car.app.CarContext
import androidx.car.app.hardware.CarHardwareManager
import androidx.car.app.hardware.common.CarValue
import androidx.car.app.hardware.common.OnCarDataAvailableListener
import androidx.car.app.hardware.info.CarHardwareLocation
import androidx.car.app.hardware.info.CarInfo
import androidx.car.app.hardware.info.CarSensors
import androidx.car.app.model.Alert
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.testing.navigation.TestNavigationManager
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.AlarmRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.RouteOverviewRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.AvoidTrafficSetting
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.position.CarGpsSourceState
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.FreeNavigationScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.MainScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.NavigationScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.RoadblockLengthScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview.BetterRouteScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview.RouteOverviewScreen
import com.lorvonex.sdk.EngineScript
import com.lorvonex.sdk.EngineScript.given
import com.lorvonex.sdk.core.EOffboardListenerStatus
import com.lorvonex.sdk.core.MapDetails
import com.lorvonex.sdk.core.OffboardListener
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.SocialOverlay
import com.lorvonex.sdk.core.SocialReportsOverlayCategory
import com.lorvonex.sdk.core.SocialReportsOverlayInfo
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.core.TTSLocalization
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.d3scene.ECommonOverlayId
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.MapViewPreferences
import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkStoresCollection
import com.lorvonex.sdk.routesandnavigation.AbstractGeometry
import com.lorvonex.sdk.routesandnavigation.AlarmService
import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ENavigationStatus
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.ERouteType
import com.lorvonex.sdk.routesandnavigation.ETrafficAvoidance
import com.lorvonex.sdk.routesandnavigation.ETurnEvent
import com.lorvonex.sdk.routesandnavigation.NavigationInstruction
import com.lorvonex.sdk.routesandnavigation.NavigationListener
import com.lorvonex.sdk.routesandnavigation.NavigationService
import com.lorvonex.sdk.routesandnavigation.OverlayItemAlarmsList
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.routesandnavigation.RoutingService
import com.lorvonex.sdk.routesandnavigation.TurnDetails
import com.lorvonex.sdk.sensordatasource.DataSourceFactory
import com.lorvonex.sdk.sensordatasource.ExternalDataSource
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.sensordatasource.PositionListener
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.EStringIds
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo

/**
 * Routes, turn-by-turn navigation, warnings, the car's GPS and the phone's messages on the car screens, on the played
 * engine (CarEngine).
 */
@RunWith(RobolectricTestRunner::class)
class CarNavigationTest {
    /**
     * Every test builds its car through this one engine, so state on it carries across a test's
     * steps until release.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val engine = CarEngine(app)

    /**
     * Runs after every test so that the next test's car is not built on this test's engine.
     */
    @After
    fun release() = engine.stop()

    /** From the navigate intent, through the route overview's GO!, to navigation that the engine has started. */
    private fun navigate(): Pair<CarHost, NavigationListener> {
        // A navigate intent to the geo point 48.85,2.35 at zoom 15, the same point the route
        // overview is then computed for.
        val host = engine.car(Intent(CarContext.ACTION_NAVIGATE, Uri.parse("geo:48.85,2.35?z=15")))
        // The overview shows GO! only once a route is there, so waiting on the screen type alone
        // would click too early.
        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        // Only the first text is checked against two digits, a colon and two digits, as in
        // "14:05".
        assertTrue(host.texts().toString(), host.texts().first().matches(Regex("\\d\\d:\\d\\d"))) // the arrival time
        host.click("GO!")
        assertTrue(host.top is NavigationScreen)
        // Argument 1 of startNavigationWithRoute is the app's listener and argument 0 is the
        // route; later steps drive navigation through this listener.
        val listener = EngineScript.lastCall("NavigationService.startNavigationWithRoute")!![1] as NavigationListener
        // The start is reported by the test through the captured listener, and the screens under
        // test react only to that report.
        listener.onNavigationStarted()
        return host to listener
    }

    @Test
    fun aRouteIsFoundAndNavigatedTurnByTurnToTheDestination() {
        val (host, listener) = navigate()
        // Fields are set by name: 300 m to a right turn on a right-hand-drive geometry, with 1100
        // s and 11000 m left to go.
        val instruction = NavigationInstruction().given(
            "nNavigationStatus" to ENavigationStatus.Running.value, "currentStreetName" to "Rue de Rivoli",
            "nextStreetName" to "Avenue de l'Opera", "hasNextTurnInfo" to true,
            "nextTurnDetails" to made<TurnDetails>().given("event" to ETurnEvent.Right.value,
                "abstractGeometry" to AbstractGeometry().given("driveSide" to EDriveSide.Right.value)),
            "timeDistanceToNextTurn" to TimeDistance().given("totalDistance" to 300),
            "remainingTravelTimeDistance" to TimeDistance().given("totalTime" to 1100, "totalDistance" to 11_000),
        )
        listener.onNavigationInstructionUpdated(instruction)
        val nav = host.carContext.getCarService(TestNavigationManager::class.java)
        // A trip sent to the test navigation manager shows that the instruction has reached the
        // host.
        host.idle { nav.tripsSent.isNotEmpty() }

        // the host is told navigation started, the car screen shows the next turn, and so does the car notification
        assertEquals(1, nav.navigationStartedCount)
        // The cue holds the next street's name, not the current one.
        val step = ((host.top.onGetTemplate() as NavigationTemplate).navigationInfo as RoutingInfo).currentStep!!
        assertEquals("Avenue de l'Opera", step.cue.toString())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = notifications.allNotifications.single()
        // The title comes from timeDistanceToNextTurn, so 300 here reads "300 m".
        assertEquals("300 m", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())

        // An empty Landmark is enough for arrival, which pops back to the main screen and ends the
        // host's navigation.
        listener.onDestinationReached(Landmark())
        host.idle { host.top is MainScreen }
        assertTrue(host.top is MainScreen)
        assertEquals(1, nav.navigationEndedCount)
        host.idle { notifications.allNotifications.isEmpty() }
        assertEquals(0, notifications.allNotifications.size) // the navigation notification goes on arrival
        // The last broadcast with this action type is the one checked, since earlier broadcasts of
        // other types are also recorded.
        val ended = shadowOf(app).broadcastIntents.last { it.getStringExtra("action_type") == "navigation_ended_headunit" }
        assertTrue(ended.getBooleanExtra("clearResumeData", false))
    }

    @Test
    fun aTurnWithoutItsGeometryStillShowsItsDistance() {
        val (host, listener) = navigate()
        // The same instruction as in the full run, but nextTurnDetails has no abstractGeometry, so
        // the notification must be built without it.
        val instruction = NavigationInstruction().given(
            "nNavigationStatus" to ENavigationStatus.Running.value, "nextStreetName" to "Avenue de l'Opera",
            "hasNextTurnInfo" to true, "nextTurnDetails" to made<TurnDetails>().given("event" to ETurnEvent.Right.value),
            "timeDistanceToNextTurn" to TimeDistance().given("totalDistance" to 300),
            "remainingTravelTimeDistance" to TimeDistance().given("totalTime" to 1100, "totalDistance" to 11_000),
        )
        listener.onNavigationInstructionUpdated(instruction)
        val nav = host.carContext.getCarService(TestNavigationManager::class.java)
        host.idle { nav.tripsSent.isNotEmpty() }

        // single() also checks that no second notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("300 m", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun aNavigationCutOffIsOfferedAgainAtTheNextStart() {
        val (first, _) = navigate()
        // Stopping the host leaves the engine running, as a lost car link would.
        first.stop() // the car disconnects on the way
        // Clearing the record makes routedTo below read only what the new session routed.
        EngineScript.calls.clear()

        // No intent this time, so the offer to resume must come from what the first session left
        // behind.
        val host = engine.car()
        host.idle { "Yes" in host.texts() }
        assertTrue(host.texts().toString(), host.texts().any { "Destination" in it }) // are you still heading there?
        host.click("Yes")
        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        assertEquals("Destination", engine.routedTo())
    }

    @Test
    fun aBetterRouteFoundOnTheWayIsTakenWhenChosen() {
        val (host, listener) = navigate()
        // 900 s and 10000 m, compared with the 1100 s and 11000 m route already in progress.
        val better = Route().given("timeDistance" to TimeDistance().given("totalTime" to 900, "totalDistance" to 10_000))
        listener.onBetterRouteDetected(better, 900, 0, 300)
        host.idle { host.top is BetterRouteScreen }
        // The screen lists both routes and then its two actions, in this order.
        assertEquals(listOf("Current route", "Better route", "Continue", "Routes"), host.texts())

        // The better route has to be selected before Continue takes it.
        host.click("Better route")
        host.click("Continue")
        assertTrue(host.top is NavigationScreen)
        // The same route object that onBetterRouteDetected received is started, not a copy or a
        // new calculation.
        assertSame(better, EngineScript.lastCall("NavigationService.startNavigationWithRoute")!![0])
    }

    @Test
    fun eventsAndRoadblocksReportedWhileNavigatingReachTheEngine() {
        val (host, _) = navigate()
        // the engine's reports overlay offers "Police" in France, where the car stands
        EngineScript.play(SocialReportsOverlayCategory::class.java)
        // The car stands in "FRA", and the categories below are given only for that code.
        EngineScript.on(MapDetails::class.java, "getCountryCode") { _, _ -> "FRA" }
        EngineScript.on(SocialOverlay::class.java, "reportsOverlayInfo") { _, _ -> made<SocialReportsOverlayInfo>() }
        // Any other country code gets null, so "Police" shows only if the app asks for the car's
        // country.
        EngineScript.on(SocialReportsOverlayInfo::class.java, "getCategories") { _, args ->
            arrayListOf(SocialReportsOverlayCategory().given("uid" to 10, "name" to "Police")).takeIf { args[0] == "FRA" }
        }
        // 7 is returned by prepareReporting and is expected back as the first argument of report.
        EngineScript.on(SocialOverlay::class.java, "prepareReporting") { _, _ -> 7 }
        EngineScript.on(NavigationService::class.java, "isNavigationActive") { _, _ -> true }
        // the engine's map follows the car: the report action takes the search action's place
        host.session.mapViewModel.getGemMapSurfaceAdapter()!!.mapView!!.getOnEnterFollowingPosition()!!.invoke()
        // Icons show up in host.texts() as "icon:" followed by their resource name.
        host.idle { "icon:ic_report_24" in host.texts() }

        host.click("icon:ic_report_24")
        host.click("Police")
        host.idle { host.top is NavigationScreen }
        // The report carries the id from prepareReporting followed by the category's uid, giving 7
        // and 10.
        assertEquals(listOf(7, 10), EngineScript.lastCall("SocialOverlay.report")!!.take(2))

        host.click("icon:ic_report_24")
        host.click("Roadblock")
        assertTrue(host.top is RoadblockLengthScreen)
        // Index 1 is the second length offered, and 1 km is expected to reach the engine as 1000.
        host.click(host.texts()[1]) // the second length: 1 km
        assertEquals(1000, EngineScript.lastCall("NavigationService.setNavigationRoadBlock")!![0])
        assertTrue(host.top is NavigationScreen)
    }

    @Test
    fun speedAndSafetyCameraWarningsAreShownAndSounded() {
        val (host, _) = navigate()
        // Collects argument 0 of every playText call, which is the text spoken.
        fun spoken() = EngineScript.calls.filter { it.first == "SoundPlayingService.playText" }.map { it.second[0] }
        // Picks the last registered alarm listener declared inside owner; the entry's value is the
        // AlarmService it was registered with.
        fun alarmsOf(owner: Class<*>) = CarEngine.alarmServices.entries.last { it.key.javaClass.enclosingClass == owner }

        // too fast: the voice says so once, and not again within five minutes
        EngineScript.on(TTSLocalization::class.java, "getString") { _, args ->
            "Mind your speed".takeIf { (args[0] as Number).toLong() == EStringIds.eStrMindYourSpeed.value }
        }
        // The speed listener is the one declared inside AndroidAutoSession.
        val speed = alarmsOf(AndroidAutoSession::class.java).key
        // Two reports of 13.9 in a row give a single spoken warning, because the second falls
        // inside the five minutes.
        speed.onHighSpeed(13.9, true)
        speed.onHighSpeed(13.9, true)
        assertEquals(listOf("Mind your speed"), spoken())

        // a speed camera 300 m ahead, with beeps chosen for warnings: its card shows, its tone plays
        SettingsRepository.setIntValue(Settings.WarningType.settingId, 1)
        val tones = mutableListOf<Any>()
        // Each media source opened on the platform player is recorded as a tone.
        ShadowMediaPlayer.setMediaInfoProvider { source -> MediaInfo().also { tones += source } }
        // The uid 7 with the Safety overlay marks the item as a safety camera, and its name
        // becomes the card's title.
        val camera = made<OverlayItem>().given("uid" to 7L, "overlayUid" to ECommonOverlayId.Safety.value, "name" to "Fixed camera")
        // A list of size 1 whose getItem always returns the camera and whose getDistance always
        // returns 300.
        val ahead = made<OverlayItemAlarmsList>().given("size" to 1)
        EngineScript.on(OverlayItemAlarmsList::class.java, "getItem") { _, _ -> camera }
        EngineScript.on(OverlayItemAlarmsList::class.java, "getDistance") { _, _ -> 300f }
        val (cameras, service) = alarmsOf(AlarmRepository::class.java)
        // The same list serves as both the alarms ahead and the alarms passed, so only the
        // callback that is fired decides which case the app handles.
        service.given("overlayItemAlarms" to ahead, "overlayItemAlarmsPassedOver" to ahead)
        cameras.onOverlayItemAlarmsUpdated()
        // currentAlarm is a private field of NavigationScreen holding the shown Alert, so it is
        // read by reflection.
        val card = NavigationScreen::class.java.getDeclaredField("currentAlarm").apply { isAccessible = true }
        host.idle { card.get(host.top) != null }
        assertEquals("Fixed camera", (card.get(host.top) as Alert).title.toString())
        assertEquals(1, tones.size) // the tone file, on the platform player
        // Still only the earlier speed warning, which shows the beep took the voice's place.
        assertEquals(listOf("Mind your speed"), spoken()) // and no voice

        // passed: the card goes
        cameras.onOverlayItemAlarmsPassedOver()
        host.idle { card.get(host.top) == null }
        assertEquals(null, card.get(host.top))
    }

    @Test
    fun theCarsGpsFeedsThePositionServiceOnceThePhoneTurnsItOn() {
        // Lets the engine hand out ExternalDataSource objects built by the test.
        EngineScript.play(ExternalDataSource::class.java)
        // The factory returns an ExternalDataSource for every request, so pushData calls on it can
        // be read back.
        EngineScript.on(DataSourceFactory::class.java, "nProduceExternal") { _, _ -> made<ExternalDataSource>() }
        // Arguments 1 and 2 of produce are taken as latitude and longitude.
        EngineScript.on(PositionData.Companion::class.java, "produce") { _, args ->
            made<PositionData>().given("latitude" to args[1], "longitude" to args[2])
        }
        // the car's location sensor, as the car host hands it out
        var feed: OnCarDataAvailableListener<CarHardwareLocation>? = null
        // The car host's sensors keep the listener that addCarHardwareLocationListener passes as
        // its third argument and drop it on remove; every method returns null.
        val sensors = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CarSensors::class.java)) { _, method, args ->
            @Suppress("UNCHECKED_CAST")
            if (method.name == "addCarHardwareLocationListener") feed = args[2] as OnCarDataAvailableListener<CarHardwareLocation>
            if (method.name == "removeCarHardwareLocationListener") feed = null
            null
        }
        // CarInfo answers null to every call.
        val info = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CarInfo::class.java)) { _, _, _ -> null }
        // The hardware manager returns the sensors proxy for getCarSensors and the info proxy for
        // anything else.
        val hardware = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CarHardwareManager::class.java)) { _, method, _ ->
            if (method.name == "getCarSensors") sensors else info
        }
        // The hardware service is put in place on the car context inside engine.car's setup block.
        val host = engine.car { it.carContext.overrideCarService(CarHardwareManager::class.java, hardware) }

        // the driver turns the car's GPS on in the phone app
        SettingsRepository.setBooleanValue("use car gps on android auto", true)
        // Only settings named in "changed" are read again, so "carGps" must be listed there.
        HeadUnitBroadcastManager.broadcastSettingsUpdate(app, mapOf("changed" to listOf("carGps")))
        // The app subscribes to the car's location only after the broadcast, so feed stays null
        // until then.
        host.idle { feed != null }
        val fix = Location("car").apply { latitude = 48.9; longitude = 2.4 }
        // Two fixes with STATUS_SUCCESS are the two good fixes needed before the source switches.
        repeat(2) { feed!!.onCarDataAvailable(CarHardwareLocation(CarValue(fix, 0, CarValue.STATUS_SUCCESS))) }
        host.idle { EngineScript.lastCall("ExternalDataSource.pushData") != null }

        // after two good fixes the car's source is the engine's position source, and the car's fixes go into it
        assertTrue(PositionService.dataSource is ExternalDataSource)
        // A delta of 0.0 requires the pushed latitude to equal the fix's 48.9 exactly.
        assertEquals(48.9, (EngineScript.lastCall("ExternalDataSource.pushData")!![0] as PositionData).latitude, 0.0)
        assertTrue(CarGpsSourceState.isActive())

        // the phone plays a recorded drive: the car's GPS steps aside
        HeadUnitBroadcastManager.broadcastCarGpsSuppressed(app, true)
        host.idle { feed == null }
        assertEquals(null, feed)
        assertFalse(CarGpsSourceState.isActive())
    }

    @Test
    fun aSubscriptionTakenOnThePhoneOpensTheCarApp() {
        // Without a subscription the app opens on a dialog and not on the main screen.
        val host = engine.car(subscribed = false)
        host.idle { host.top is DialogScreen }
        assertTrue(host.top is DialogScreen)
        // Counts the speed listeners declared in AndroidAutoSession that are registered with alarm
        // services.
        val speedWarnings = { CarEngine.alarmServices.keys.count { it.javaClass.enclosingClass == AndroidAutoSession::class.java } }
        val before = speedWarnings()

        // the phone app keeps the subscription it took and tells the car
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.K3mW8rP5nQ7xF2jL", "H9gT4nR7wK2pY5xB").commit()
        HeadUnitBroadcastManager.broadcastSubscriptionStatusUpdated(app, true)
        host.idle { host.top is MainScreen }
        assertTrue(host.top is MainScreen)
        // Opening the main screen registers exactly one more speed listener.
        assertEquals(before + 1, speedWarnings()) // the speed warnings are on now
    }

    @Test
    fun mapLayersChangedOnThePhoneShowOnTheCarMap() {
        // Lets the engine hand out MapViewPreferences built by the test.
        EngineScript.play(MapViewPreferences::class.java)
        // The preferences need a landmark store collection to be usable by the map.
        val preferences = made<MapViewPreferences>().given("landmarkStores" to made<LandmarkStoresCollection>())
        EngineScript.on(MapView::class.java, "preferences") { _, _ -> preferences }
        val host = engine.car()
        // Turning traffic on and then off shows that each broadcast is applied, and not just the
        // value set at start.
        for (traffic in listOf(true, false)) {
            SettingsRepository.setBooleanValue("show traffic", traffic)
            HeadUnitBroadcastManager.broadcastMapLayersChanged(app)
            host.idle { preferences.trafficVisibility == traffic }
            assertEquals(traffic, preferences.trafficVisibility)
        }
    }

    @Test
    fun routePreferencesFollowTheVehicleChosenForTheCar() {
        EngineScript.play(RoutePreferences::class.java)
        // A car session must exist for the route calculation below.
        engine.car()
        with(SettingsRepository) {
            // Car and truck get different route types and traffic settings, and only the truck
            // avoids motorways, so any mix-up between them shows in the assertions.
            setIntValue(Settings.TravelModeCar.settingId, ERouteType.Fastest.value)
            setIntValue(Settings.TravelModeTruck.settingId, ERouteType.Shortest.value)
            setIntValue(Settings.AvoidTrafficCar.settingId, AvoidTrafficSetting.PREFER_FASTER_ROUTE)
            setIntValue(Settings.AvoidTrafficTruck.settingId, AvoidTrafficSetting.OFF)
            setBooleanValue(Settings.AvoidMotorwaysTruck.settingId, true)
        }
        // Sets the preferred vehicle, routes to one landmark, and returns argument 2 of
        // nCalculateRoute, which is the RoutePreferences used.
        fun routed(vehicle: ERouteTransportMode): RoutePreferences {
            SettingsRepository.setIntValue(Settings.AndroidAutoPreferredVehicle.settingId, vehicle.value)
            RouteOverviewRepository.calculateRoute(listOf(Landmark().given("name" to "Anna")))
            return EngineScript.lastCall("RoutingService.nCalculateRoute")!![2] as RoutePreferences
        }
        // a truck takes the truck's settings, a car the car's
        with(routed(ERouteTransportMode.Lorry)) {
            // For the truck, OFF becomes Roadblocks, and avoidMotorways is true from the truck's
            // own setting.
            assertEquals(listOf(ERouteTransportMode.Lorry, ERouteType.Shortest, ETrafficAvoidance.Roadblocks, true),
                listOf(transportMode, routeType, avoidTraffic, avoidMotorways))
        }
        with(routed(ERouteTransportMode.Car)) {
            // For the car, PREFER_FASTER_ROUTE becomes All, and avoidMotorways stays false because
            // only the truck's flag was set.
            assertEquals(listOf(ERouteTransportMode.Car, ERouteType.Fastest, ETrafficAvoidance.All, false),
                listOf(transportMode, routeType, avoidTraffic, avoidMotorways))
        }
    }

    @Test
    fun speedWarningTolerancesFromThePhoneReachTheEngine() {
        val host = engine.car()
        // Each entry is the argument list of one setOverSpeedThreshold call.
        fun thresholds() = EngineScript.calls.filter { it.first == "AlarmService.setOverSpeedThreshold" }.map { it.second.toList() }
        fun send(vararg settings: Pair<String, Any>) {
            HeadUnitBroadcastManager.broadcastSettingsUpdate(app, mapOf(*settings))
            host.idle()
        }
        // Counting the calls made at start lets the checks look only at calls caused by the
        // broadcasts below.
        val atStart = thresholds().size
        send("changed" to listOf("warnings"), "speedWarningToleranceInBuildUpAreas" to 5.0, "speedWarningToleranceOutsideBuildUpAreas" to 10.0)
        // One call per area: 5.0 with true for built-up areas, then 10.0 with false for outside
        // them.
        assertEquals(listOf(listOf(5.0, true), listOf(10.0, false)), thresholds().drop(atStart))

        // only both values together change them, and only when the warnings changed
        send("changed" to listOf("warnings"), "speedWarningToleranceInBuildUpAreas" to 7.0)
        send("changed" to listOf("sound"), "speedWarningToleranceInBuildUpAreas" to 7.0, "speedWarningToleranceOutsideBuildUpAreas" to 12.0)
        // Neither broadcast added a call: the first lacks the outside value and the second names
        // "sound" and not "warnings".
        assertEquals(atStart + 2, thresholds().size)
    }

    @Test
    fun thePhonesNavigationMessagesReachTheCar() {
        val (host, _) = navigate()
        // the phone ends the navigation: so does the car
        EngineScript.calls.clear()
        HeadUnitBroadcastManager.broadcastNavigationEnded(app)
        host.idle { host.top is MainScreen }
        assertTrue(host.top is MainScreen)
        assertTrue(EngineScript.calls.any { it.first == "NavigationService.cancelNavigation" })

        // the phone starts navigating on the engine they share: the car shows that navigation
        val phoneRoute = Route().given("waypoints" to arrayListOf(Landmark().given("name" to "Departure"), Landmark().given("name" to "Gare de Lyon")))
        EngineScript.on(NavigationService::class.java, "getNavigationRoute") { _, _ -> phoneRoute }
        EngineScript.on(Route::class.java, "getTimeDistance") { _, _ -> TimeDistance().given("totalDistance" to 5_000) }
        // The car finds the phone's route through getNavigationRoute and takes that same object.
        HeadUnitBroadcastManager.broadcastNavigationStarted(app, "/routes/2")
        host.idle { host.top is NavigationScreen }
        assertSame(phoneRoute, EngineScript.lastCall("NavigationService.startNavigationWithRoute")!![0])

        // the phone app starts again: the car tells it that the car app runs and leads the navigation
        val sent = shadowOf(app).broadcastIntents.size
        HeadUnitBroadcastManager.broadcastAppStarted(app)
        host.idle()
        // Both replies must be sent, and no other message ending in "_headunit".
        assertEquals(setOf("service_status_updated_headunit", "aa_took_over_headunit"),
            shadowOf(app).broadcastIntents.drop(sent).mapNotNull { it.getStringExtra("action_type") }.filter { it.endsWith("_headunit") }.toSet())

        // the phone adds a stop: the car routes from here through it to the destination
        HeadUnitBroadcastManager.broadcastAddWaypoint(app, hashMapOf("name" to "Cafe", "coordinates" to hashMapOf("latitude" to 48.87, "longitude" to 2.34)))
        host.idle { host.top is RouteOverviewScreen && "GO!" in host.texts() }
        // Argument 1 of nCalculateRoute lists the waypoints, with the new stop placed before the
        // destination.
        assertEquals(listOf("Departure", "Cafe", "Gare de Lyon"),
            (EngineScript.lastCall("RoutingService.nCalculateRoute")!![1] as List<*>).map { (it as Landmark).name })

        // the phone loses its location permission: the car says it needs it
        HeadUnitBroadcastManager.broadcastLocationPermissionStatusUpdated(app, false)
        host.idle { host.top is DialogScreen }
        assertTrue(host.top is DialogScreen)

        // the phone app closes: the car app too
        HeadUnitBroadcastManager.broadcastServiceCloseRequest(app)
        // finishCarApp is the car context's call that closes the car app.
        host.idle { host.carContext.hasCalledFinishCarApp() }
        assertTrue(host.carContext.hasCalledFinishCarApp())
    }

    @Test
    fun autoDriveDrivesTheDemoRouteOrSimulatesTheRouteNavigated() {
        val host = engine.car()
        // the engine reports its road map up to date, as it does once online
        val offboard = SdkSettings::class.java.getDeclaredField("lambdaOffboardListener").apply { isAccessible = true }
        (offboard.get(null) as OffboardListener).onWorldwideRoadMapSupportStatus(EOffboardListenerStatus.UpToDate, false)
        val nav = host.carContext.getCarService(TestNavigationManager::class.java)

        // off a route, the host's auto-drive drives the demo route
        nav.navigationManagerCallback!!.onAutoDriveEnabled()
        host.idle { host.top is NavigationScreen }
        val demo = (EngineScript.lastCall("RoutingService.nCalculateRoute")!![1] as List<*>).map { (it as Landmark).coordinates!!.getLatitude() }
        // The demo route's two waypoint latitudes, in order.
        assertEquals(listOf(38.912685, 38.915638), demo)

        // while navigating, it simulates the route navigated
        val route = EngineScript.lastCall("NavigationService.startNavigationWithRoute")!![0]
        // A second auto-drive request while navigating starts a simulation on the route already
        // navigated instead of routing again.
        nav.navigationManagerCallback!!.onAutoDriveEnabled()
        assertSame(route, EngineScript.lastCall("NavigationService.startSimulationWithRoute")!![0])
    }

    @Test
    fun autoDriveAskedWhileTheRoutesAreStillCalculatedLeavesTheOverviewOpen() {
        // the engine has not finished the routes yet
        EngineScript.on(RoutingService::class.java, "nCalculateRoute") { _, _ -> 0 }
        val host = engine.car(Intent(CarContext.ACTION_NAVIGATE, Uri.parse("geo:48.85,2.35?z=15")))
        host.idle { host.top is RouteOverviewScreen }
        val nav = host.carContext.getCarService(TestNavigationManager::class.java)
        // on a phone, what the main thread throws ends the app
        val thrown = mutableListOf<Throwable>()
        // Robolectric runs the looper on the test thread, so a throw from a posted task reaches
        // this thread's handler.
        val main = Thread.currentThread()
        val handler = main.uncaughtExceptionHandler
        // Throwables are collected instead of failing at once, so the assertion below can show
        // them all.
        main.setUncaughtExceptionHandler { _, e -> thrown += e }
        try {
            nav.navigationManagerCallback!!.onAutoDriveEnabled()
            host.idle()
        } finally {
            // The original handler is restored even when idle throws, so tests that run later keep
            // the usual behaviour.
            main.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), thrown)
        assertTrue(host.top is RouteOverviewScreen)
    }

    @Test
    fun theMenuMakesWayForTheMapOnceTheCarMovesAndComesBackOnRequest() {
        val host = engine.car()
        // The session's position listener is the last one added to PositionService whose class is
        // declared inside AndroidAutoSession.
        val positions = EngineScript.calls.filter { it.first == "PositionService.nAddListener" }
            .map { it.second[0] as PositionListener }.last { it.javaClass.enclosingClass == AndroidAutoSession::class.java }
        // A valid fix at speed 15.0 counts as driving.
        val driving = made<PositionData>().given("isValid" to true, "speed" to 15.0)
        positions.onNewPosition(driving)
        host.idle { host.top is FreeNavigationScreen }
        assertTrue(host.top is FreeNavigationScreen)

        // the driver asks for the menu
        host.click("icon:ic_menu_24")
        assertTrue(host.top is MainScreen)
    }
}
