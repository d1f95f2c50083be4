package com.cyvelio.magicearth

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import com.lorvonex.sdk.EngineScript
import com.lorvonex.sdk.EngineScript.given
import com.lorvonex.sdk.core.EGenericCategoriesIDs
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.GenericCategories
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkCategory
import com.lorvonex.sdk.places.LandmarkStore
import com.lorvonex.sdk.places.LandmarkStoreService
import com.lorvonex.sdk.places.SearchService
import com.lorvonex.sdk.routesandnavigation.AbstractGeometry
import com.lorvonex.sdk.routesandnavigation.AlarmListener
import com.lorvonex.sdk.routesandnavigation.AlarmService
import com.lorvonex.sdk.routesandnavigation.NavigationInstruction
import com.lorvonex.sdk.routesandnavigation.NavigationService
import com.lorvonex.sdk.routesandnavigation.OverlayItemAlarmsList
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RouteInstruction
import com.lorvonex.sdk.routesandnavigation.RouteSegment
import com.lorvonex.sdk.routesandnavigation.RoutingService
import com.lorvonex.sdk.routesandnavigation.TurnDetails
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.GemList
import org.robolectric.Shadows.shadowOf

/** An engine object of a class that only the engine makes (over an address). */
inline fun <reified T : Any> made(): T = T::class.java.declaredConstructors.first { it.parameterTypes.firstOrNull() == Long::class.java }
    .apply { isAccessible = true }.let { if (it.parameterCount == 1) it.newInstance(1L) else it.newInstance(1L, false) } as T

/**
 * The engine's part for the car tests, played through EngineScript: the car stands in Paris, every route it is asked
 * for takes 20 min over 12 km, the map knows fuel stations, the driver's favourites hold the folders "Friends" and
 * "Aunts", and the places driven to hold the Louvre. It starts the car app on the car-app test host and ends it with
 * the test.
 */
class CarEngine(private val app: Application) {
    /** The engine's result lists, by the list it filled. */
    private val found = mutableMapOf<Any, ArrayList<out Any>>()

    /** The car app started: it ends with the test, its screens and all. */
    private var started: CarHost? = null

    init {
        EngineScript.play(Coordinates::class.java, Landmark::class.java, TimeDistance::class.java, Route::class.java,
            RouteSegment::class.java, RouteInstruction::class.java, NavigationInstruction::class.java, TurnDetails::class.java,
            AbstractGeometry::class.java, PositionData::class.java)
        val here = made<PositionData>().given("isValid" to true, "latitude" to 48.86, "longitude" to 2.33)
        EngineScript.on(PositionService::class.java, "nGetPosition") { _, _ -> here }
        EngineScript.on(Coordinates::class.java, "assignValues") { self, args ->
            self!!.given("latitude" to args[0], "longitude" to args[1]); null
        }
        EngineScript.on(GemList::class.java, "nAsArrayList") { self, _ -> found[self!!] }
        EngineScript.on(RoutingService::class.java, "nCalculateRoute") { _, args ->
            val time = TimeDistance().given("totalTime" to 1200, "totalDistance" to 12_000)
            val step = RouteInstruction().given("remainingTravelTimeDistance" to time)
            found[args[0]!!] = arrayListOf(Route().given("waypoints" to args[1], "timeDistance" to time,
                "segments" to arrayListOf(RouteSegment().given("instructions" to arrayListOf(step)))))
            (args[3] as ProgressListener).notifyComplete(0, "")
            0
        }
        EngineScript.play(LandmarkCategory::class.java, LandmarkStore::class.java)
        EngineScript.on(GenericCategories::class.java, "categories") { _, _ ->
            arrayListOf(LandmarkCategory().given("id" to EGenericCategoriesIDs.GasStation.value, "name" to "Fuel"))
        }
        fun searched(args: Array<Any?>, name: Any?): Int {
            found[args[0]!!] = arrayListOf(Landmark().given("name" to name, "coordinates" to Coordinates(48.861, 2.335)))
            (args[1] as ProgressListener).notifyComplete(0, "")
            return 0
        }
        EngineScript.on(SearchService::class.java, "nSearchAroundPosition") { _, args -> searched(args, "Station Rivoli") }
        // a place searched by name is found under that name
        EngineScript.on(SearchService::class.java, "nSearchByFilter") { _, args -> searched(args, args[2]) }
        EngineScript.on(LandmarkStoreService::class.java, "getLandmarkStoreByName") { _, args -> stores[args[0]] }
        EngineScript.on(LandmarkStore::class.java, "categories") { self, _ ->
            arrayListOf(LandmarkCategory().given("id" to 2001, "name" to "Friends"), LandmarkCategory().given("id" to 2002, "name" to "Aunts"))
                .takeIf { self === stores["Favourites"] }
        }
        EngineScript.on(LandmarkStore::class.java, "getLandmarks") { self, args ->
            when {
                self === stores["Favourites"] && args[0] == 2001 -> arrayListOf(Landmark().given("name" to "Anna", "coordinates" to Coordinates(48.87, 2.3)))
                self === stores["History"] -> arrayListOf(Landmark().given("name" to "Louvre", "coordinates" to Coordinates(48.861, 2.336)))
                else -> null
            }
        }
        EngineScript.play(NavigationService::class.java, SoundPlayingService::class.java, AlarmService::class.java,
            OverlayItem::class.java, OverlayItemAlarmsList::class.java)
        EngineScript.on(AlarmService.Companion::class.java, "produce") { _, args ->
            made<AlarmService>().also { alarmServices[args[0] as AlarmListener] = it }
        }
    }

    /**
     * Starts the car app as its host does; [subscribed]: the phone app has recorded a subscription and the driver's
     * agreement to the disclaimer. [beforeStart] sets up the host first.
     */
    fun car(intent: Intent = Intent(), subscribed: Boolean = true, beforeStart: (CarHost) -> Unit = {}): CarHost {
        if (subscribed) {
            app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.K3mW8rP5nQ7xF2jL", "H9gT4nR7wK2pY5xB").putBoolean("flutter.firstTimeNavigating", false).commit()
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        return CarHost(app).also { started = it; beforeStart(it) }.apply { start(intent); showSurface() }
    }

    /** The name of the last waypoint the engine was asked to route to. */
    fun routedTo() = ((EngineScript.lastCall("RoutingService.nCalculateRoute")!![1] as List<*>).last() as Landmark).name

    /** Ends the car app and the engine, forgetting this test's answers. */
    fun stop() {
        started?.stop()
        EngineScript.reset()
        GemSdk.release()
    }

    companion object {
        /** The alarm services the engine made, by their listeners (the app's alarm repository keeps its own for the process). */
        val alarmServices = mutableMapOf<AlarmListener, AlarmService>()

        /** The engine's landmark stores by name (the app's repositories keep theirs for the process). */
        private val stores by lazy { listOf("Favourites", "History").associateWith { made<LandmarkStore>() } }
    }
}
