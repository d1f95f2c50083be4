/*
 * Extension functions on AndroidAutoSession that start navigation flows on the car screen. The
 * session can react to auto-drive, calculate a route behind a loading screen, open a route
 * overview, or show a route that is already running. Each launcher runs in the session's
 * lifecycleScope and first waits for the main screen's readiness signal. It then resets the screen
 * stack to the root before pushing its screen. The auto-drive callback and its installer share the
 * ignoreAutoDriveReplay flag, and the demo route feeds fixed waypoints into the
 * calculated-navigation flow.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import androidx.car.app.CarToast
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.Config
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.data.model.RouteCalculationResult
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.RouteOverviewRepository
import com.cyvelio.magicearth.car_connectivity_plugin.ui.LoadingScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * With the 30-second timeout below, map readiness is checked roughly 120 times before giving up.
 */
private const val MAP_DATA_READY_POLL_MS = 250L
private const val MAP_DATA_READY_TIMEOUT_MS = 30_000L
/**
 * Bounds the wait for the first routesCalculation emission; on expiry the calculation is cancelled
 * and the user is sent back to root.
 */
private const val ROUTE_CALCULATION_TIMEOUT_MS = 60_000L

fun AndroidAutoSession.installDefaultNavigationManagerCallback() {
    // Auto-drive events arriving while the callback is being installed are treated as replays;
    // the flag is cleared on the next main-thread turn.
    ignoreAutoDriveReplay = true
    navigationManager.setNavigationManagerCallback(object : NavigationManagerCallback {
        override fun onAutoDriveEnabled() {
            if (ignoreAutoDriveReplay) {
                GEMLog.info("AndroidAutoSession", "[AA][NAV] - auto-drive replay ignored")
                return
            }
            val requestStartSimulationSubscribers = FlutterMessageBus.getRequestStartSimulationSubscribers()
            GEMLog.info(
                "AndroidAutoSession",
                "[AA][NAV] - auto-drive enabled: isInRouting=${Config.isInRouting}, " +
                    "simulationRequestSubscribers=$requestStartSimulationSubscribers"
            )
            // While routing is active, auto-drive is forwarded to Flutter as a simulation request;
            // otherwise a fixed demo route is calculated and navigated.
            if (Config.isInRouting) {
                // With no subscribers the drop is only logged, and the request is still sent
                // below.
                if (requestStartSimulationSubscribers == 0) {
                    GEMLog.error(
                        "AndroidAutoSession",
                        "[AA][NAV] - auto-drive request dropped: isInRouting but no screen subscribed"
                    )
                }
                lifecycleScope.launch {
                    FlutterMessageBus.sendRequestStartSimulation()
                }
            } else {
                navigateOnDemoRoute()
            }
        }
    })
    ContextCompat.getMainExecutor(carContext).execute {
        ignoreAutoDriveReplay = false
    }
}

/**
 * Polls the SDK off the main thread; a null result from GemCall.execute counts as not ready. On
 * timeout it only logs and returns normally, so the caller always continues.
 */
private suspend fun awaitMapDataReady() {
    val ready = withTimeoutOrNull(MAP_DATA_READY_TIMEOUT_MS) {
        while (withContext(Dispatchers.Default) { GemCall.execute { SdkSettings.isMapDataReady() } } != true) {
            delay(MAP_DATA_READY_POLL_MS)
        }
        true
    }
    if (ready != true) GEMLog.error("AndroidAutoSession", "[AA][NAV] - map data never reported ready; routing anyway")
}

/**
 * Pushes a loading placeholder, waits for map data, runs [calculate] and presents the navigation
 * screen for the first calculated route. Errors and timeouts are shown as a toast and return to
 * the root screen.
 */
fun AndroidAutoSession.startCalculatedNavigation(calculate: () -> Unit) {
    lifecycleScope.launch {
        // The coroutine's own Job is captured so the loading screen's cancel action can stop this
        // whole flow.
        val calculationJob = coroutineContext[Job]
        // If there is no main screen, the wait is skipped.
        mainScreen?.isReady()?.await()
        screenManager.push(
            LoadingScreen(
                carContext, AppStrings.preparingRoute
            ) {
                // The job is cancelled before popping so that result handling cannot push a
                // navigation screen after the user has backed out.
                calculationJob?.cancel()
                RouteOverviewRepository.cancelRouteCalculation()
                AppBroadcastHandler.notifyNavigationEnded(carContext)
                screenManager.popToRoot()
            }
        )
        awaitMapDataReady()
        // The result is null only when the timeout expires, which selects the null branch below.
        val result = withTimeoutOrNull(ROUTE_CALCULATION_TIMEOUT_MS) {
            // onSubscription guarantees the collector is attached before the SDK's first emission.
            RouteOverviewRepository.routesCalculation
                .onSubscription { withContext(Dispatchers.Default) { calculate() } }
                .first()
        }
        // Every branch ends with the stack at root. Only Success then pushes a navigation screen.
        when (result) {
            is RouteCalculationResult.Success -> {
                screenManager.popToRoot()
                screenManager.push(screenFactory.createNavigationScreen(result.routes.first(), screenFactory))
            }
            is RouteCalculationResult.Error -> {
                appManager.showToast(result.message, CarToast.LENGTH_LONG)
                screenManager.popToRoot()
            }
            null -> {
                GEMLog.error("AndroidAutoSession", "[AA][NAV] - route calculation timed out")
                // The pending SDK calculation is cancelled so a late result is not left running
                // after the timeout.
                RouteOverviewRepository.cancelRouteCalculation()
                appManager.showToast(GemError.getMessage(-37), CarToast.LENGTH_LONG)
                screenManager.popToRoot()
            }
        }
    }
}

/**
 * Waits for the main screen, clears the stack to root, then hands the waypoints to AppUtils to
 * decide and push the overview.
 */
fun AndroidAutoSession.startRouteOverview(waypoints: List<Landmark>) {
    lifecycleScope.launch {
        mainScreen?.isReady()?.await()
        screenManager.popToRoot()
        AppUtils.pushRouteOverviewScreenIfPossible(
            carContext,
            screenManager,
            screenFactory,
            waypoints
        )
    }
}

/**
 * Presents navigation for a route that is already running; no calculation is needed, the
 * [Route] is supplied directly.
 */
fun AndroidAutoSession.presentActiveNavigation(route: Route) {
    // A route is supplied and no calculation runs, so the navigation screen is pushed directly.
    lifecycleScope.launch {
        mainScreen?.isReady()?.await()
        screenManager.popToRoot()
        screenManager.push(screenFactory.createNavigationScreen(route, screenFactory, true))
    }
}

fun AndroidAutoSession.navigateOnDemoRoute() {
    // There are two landmarks: departure first and destination second, each named from AppStrings.
    val waypoints = listOf(
        AppStrings.departure to Coordinates(38.912685, -77.032334),
        AppStrings.destination to Coordinates(38.915638, -77.003001)
    ).map { (name, coords) -> Landmark().apply { this.name = name; this.coordinates = coords } }
    // Reuses the calculated-navigation flow, so the demo also gets the loading screen, timeout and
    // error handling.
    startCalculatedNavigation { RouteOverviewRepository.calculateRouteBetween(waypoints) }
}
