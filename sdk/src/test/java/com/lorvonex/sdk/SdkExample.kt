package com.lorvonex.sdk

import android.os.Looper
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.GemTextureWorker
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.SearchService
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RoutingService
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * README example: a host app's part on the GEM engine stand-in. It starts the SDK, makes a map view, asks for a
 * search and a route on input it gives, and prints what comes back. The stand-in finds nothing itself, so the
 * engine's answers are played by [EngineScript]: one place for the searched text, one route through the waypoints.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {

    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        context.applicationInfo.nativeLibraryDir = File(context.filesDir, "lib").path

        val init = GemSdk.initSdkWithDefaults(context, token = "example-token", internalPath = File(context.filesDir, "gem").path)
        println("initSdkWithDefaults: $init (0 = ok), initialized: ${GemSdk.isInitialized()}")
        assertEquals(0, init)

        var mapView: MapView? = null
        val surface = GemTextureWorker(context).apply { onDefaultMapViewCreated = { mapView = it } }
        surface.onCreate()
        surface.onSurfaceChanged(1080, 1920)
        println("map view: ${mapView?.let { "made (engine address ${it.address})" } ?: "none"}")

        // The engine's part: it fills the result list it was handed and completes the request on the SDK thread.
        EngineScript.play(GemList::class, GemList.Companion::class, Landmark::class)
        EngineScript.on(SearchService::class, "nSearchByFilter") { _, args ->
            EngineScript.fill(args[0], listOf(Landmark("${args[2]} (the engine's find)", 48.8570, 2.3530)))
            EngineScript.complete(args[1])
            0
        }
        EngineScript.on(RoutingService::class, "nCalculateRoute") { _, args ->
            EngineScript.fill(args[0], listOf(EngineScript.make(Route::class)))
            EngineScript.complete(args[3])
            0
        }

        var completions = 0
        val search = SearchService()
        val searchStatus = GemCall.execute {
            search.searchByFilter("cafe", Coordinates(48.8566, 2.3522), onCompleted = { results, error, _ ->
                completions++
                println("search results: ${results.map { it.name }}, error $error")
            })
        }
        println("search for \"cafe\" near 48.8566,2.3522: request status $searchStatus")

        val routing = RoutingService()
        val routeStatus = GemCall.execute {
            routing.calculateRoute(arrayListOf(Landmark("Start", 48.8566, 2.3522), Landmark("End", 48.8606, 2.3376)),
                onCompleted = { routes, error, _ -> completions++; println("routes: ${routes.size}, error $error") })
        }
        println("route 48.8566,2.3522 -> 48.8606,2.3376: request status $routeStatus")

        GemCall.execute { }
        shadowOf(Looper.getMainLooper()).idle()
        println("requests completed by the engine: $completions")
        assertEquals(2, completions)

        surface.onDispose()
        GemSdk.release()
        println("released, initialized: ${GemSdk.isInitialized()}")
    }
}
