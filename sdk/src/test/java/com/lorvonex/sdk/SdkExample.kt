package com.lorvonex.sdk

import android.os.Looper
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.GemTextureWorker
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.SearchService
import com.lorvonex.sdk.routesandnavigation.RoutingService
import com.lorvonex.sdk.util.GemCall
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * README example: a host app's part on the GEM engine stand-in. It starts the SDK, makes a map view, asks for a
 * search and a route on input it gives, and prints what comes back. The stand-in accepts the requests but finds
 * nothing itself, so no results arrive unless an engine delivers them.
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

        var completions = 0
        val search = SearchService()
        val searchStatus = GemCall.execute {
            search.searchByFilter("cafe", Coordinates(48.8566, 2.3522), onCompleted = { results, error, _ ->
                completions++
                println("search results: ${results.size}, error $error")
            })
        }
        println("search for \"cafe\" near 48.8566,2.3522: request status $searchStatus")

        val routing = RoutingService()
        val routeStatus = GemCall.execute {
            routing.calculateRoute(arrayListOf(Landmark("Start", 48.8566, 2.3522), Landmark("End", 48.8606, 2.3376)),
                onCompleted = { routes, error, _ -> completions++; println("routes: ${routes.size}, error $error") })
        }
        println("route 48.8566,2.3522 -> 48.8606,2.3376: request status $routeStatus")

        shadowOf(Looper.getMainLooper()).idle()
        println("requests completed by the engine: $completions")

        surface.onDispose()
        GemSdk.release()
        println("released, initialized: ${GemSdk.isInitialized()}")
    }
}
