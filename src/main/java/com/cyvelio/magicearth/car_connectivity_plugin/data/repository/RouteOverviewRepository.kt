/*
 * Wraps a single RoutingService and republishes its callback results as RouteCalculationResult
 * values on routesCalculation. The callbacks are registered once in init, so every calculation
 * started through calculateRoute or calculateRouteBetween reports back through that one flow
 * rather than through a return value. calculateRoute puts the device's current position in front
 * of the given stops, while calculateRouteBetween uses the stops exactly as given. When no
 * preferences are passed, both methods first overwrite the service's preferences from stored car
 * or truck settings.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import android.util.Log
import com.cyvelio.magicearth.car_connectivity_plugin.data.model.RouteCalculationResult
import com.cyvelio.magicearth.car_connectivity_plugin.model.AvoidTrafficSetting
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.ERouteStatus
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.ETrafficAvoidance
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.routesandnavigation.RoutingService
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

object RouteOverviewRepository {
    private val routingService = RoutingService()

    /**
     * Created with default arguments (no replay, no extra buffer), so emit suspends until every
     * current collector takes the value, and a result emitted while nobody is collecting is lost.
     */
    private val _routesCalculation: MutableSharedFlow<RouteCalculationResult> =
        MutableSharedFlow()
    val routesCalculation: SharedFlow<RouteCalculationResult> = _routesCalculation

    init {
        routingService.onStatusChanged = {
            CoroutineScope(Dispatchers.Default).launch {
                // Only the waiting-for-internet status is reported; every other status change
                // produces no emission.
                if (it == ERouteStatus.WaitingInternetConnection.value) {
                    _routesCalculation.emit(
                        RouteCalculationResult.Error(
                            message = AppStrings.waitingForInternet
                        )
                    )
                }
            }
        }

        routingService.onCompleted = { routes, errorCode, _ ->
            Log.d(
                "AndroidAutoSession",
                "[Repository] Route calculation completed with status: $errorCode: ${GemError.getMessage(errorCode)}"
            )
            CoroutineScope(Dispatchers.Default).launch {
                // A non-zero error code is treated as failure and its text is sent instead of
                // routes, so an empty route list is only checked after a zero code.
                if (errorCode != 0) {
                    _routesCalculation.emit(RouteCalculationResult.Error(GemError.getMessage(errorCode)))
                    return@launch
                }
                Log.d("AndroidAutoSession", "[Repository] Calculated routes: ${routes.size}")
                if (routes.isEmpty()) {
                    _routesCalculation.emit(RouteCalculationResult.Error(AppStrings.noResults))
                    return@launch
                }
                _routesCalculation.emit(RouteCalculationResult.Success(routes))
            }
        }
    }

    fun calculateRoute(
        waypoints: List<Landmark>,
        preferences: RoutePreferences? = null
    ): Unit? = GemCall.execute {
        // The improved position is tried first and the raw position only as a fallback; if neither
        // is valid, no calculation starts and no result is ever emitted.
        if (PositionService.improvedPosition?.isValid() == true) {
            // A valid position with null coordinates also exits without calculating.
            val startWpCoords = PositionService.improvedPosition?.coordinates ?: return@execute
            val newWp = Landmark().apply {
                name = AppStrings.departure
                coordinates = startWpCoords
            }
            // The departure landmark goes first so the route starts at the current location; for
            // example, two given stops become three waypoints, and the log reports 3.
            val newWayPoints = arrayListOf<Landmark>()
            newWayPoints.add(newWp)
            newWayPoints.addAll(waypoints)

            // Passed preferences replace the service's preferences object, while null means the
            // current object is edited in place from stored settings.
            if (preferences != null) {
                routingService.preferences = preferences
            } else {
                applySettingsRoutePreferences()
            }

            Log.d("AndroidAutoSession", "[Repository] Calculating route with ${newWayPoints.size} waypoints")
            routingService.calculateRoute(newWayPoints)

        } else if (PositionService.position?.isValid() == true) {
            val startWpCoords = PositionService.position?.coordinates ?: return@execute
            val newWp = Landmark().apply {
                name = AppStrings.departure
                coordinates = startWpCoords
            }
            val newWayPoints = arrayListOf<Landmark>()
            newWayPoints.add(newWp)
            newWayPoints.addAll(waypoints)

            if (preferences != null) {
                routingService.preferences = preferences
            } else {
                applySettingsRoutePreferences()
            }

            Log.d("AndroidAutoSession", "[Repository] Calculating route with ${newWayPoints.size} waypoints")
            routingService.calculateRoute(newWayPoints)
        }
    }

    /**
     * No departure is added here, so the first element of waypoints acts as the start, and the
     * value returned by routingService.calculateRoute is passed back to the caller.
     */
    fun calculateRouteBetween(
        waypoints: List<Landmark>,
        preferences: RoutePreferences? = null
    ): Int? = GemCall.execute {
        if (preferences != null) {
            routingService.preferences = preferences
        } else {
            applySettingsRoutePreferences()
        }

        val newWayPoints = ArrayList(waypoints)
        Log.d("AndroidAutoSession", "[Repository] Calculating route between ${newWayPoints.size} waypoints")
        routingService.calculateRoute(newWayPoints)
    }

    /**
     * A cancelled calculation can still reach onCompleted, and anything it reports is emitted like
     * any other result.
     */
    fun cancelRouteCalculation(): Unit? = GemCall.execute {
        routingService.cancelRoute()
    }

    /**
     * The transport mode is set first because every later setting key depends on it: Lorry selects
     * the truck keys (for example TravelModeTruck and AvoidTollRoadsTruck), and any other mode
     * selects the car keys.
     */
    private fun applySettingsRoutePreferences() = GemCall.execute {
        val routePrefs = routingService.preferences

        routePrefs.transportMode = EnumHelp.fromInt(
            SettingsRepository.getIntValue(Settings.AndroidAutoPreferredVehicle)
        )

        val travelModeSetting = if (routePrefs.transportMode == ERouteTransportMode.Lorry)
            Settings.TravelModeTruck else Settings.TravelModeCar
        routePrefs.routeType = EnumHelp.fromInt(SettingsRepository.getIntValue(travelModeSetting))

        val avoidTrafficSetting = if (routePrefs.transportMode == ERouteTransportMode.Lorry)
            Settings.AvoidTrafficTruck else Settings.AvoidTrafficCar
        // The stored traffic value is reduced to two outcomes: Roadblocks when
        // avoidsOnlyRoadblocks accepts it, and All for every other value.
        routePrefs.avoidTraffic =
            if (AvoidTrafficSetting.avoidsOnlyRoadblocks(SettingsRepository.getIntValue(avoidTrafficSetting))) ETrafficAvoidance.Roadblocks else ETrafficAvoidance.All

        val avoidMotorwaysSetting = if (routePrefs.transportMode == ERouteTransportMode.Lorry)
            Settings.AvoidMotorwaysTruck else Settings.AvoidMotorwaysCar
        routePrefs.avoidMotorways = SettingsRepository.getBooleanValue(avoidMotorwaysSetting)

        val avoidTollSetting = if (routePrefs.transportMode == ERouteTransportMode.Lorry)
            Settings.AvoidTollRoadsTruck else Settings.AvoidTollRoadsCar
        routePrefs.avoidTollRoads = SettingsRepository.getBooleanValue(avoidTollSetting)

        val avoidFerriesSetting = if (routePrefs.transportMode == ERouteTransportMode.Lorry)
            Settings.AvoidFerriesTruck else Settings.AvoidFerriesCar
        routePrefs.avoidFerries = SettingsRepository.getBooleanValue(avoidFerriesSetting)

        val avoidUnpavedSetting = if (routePrefs.transportMode == ERouteTransportMode.Lorry)
            Settings.AvoidUnpavedRoadsTruck else Settings.AvoidUnpavedRoadsCar
        routePrefs.avoidUnpavedRoads = SettingsRepository.getBooleanValue(avoidUnpavedSetting)

        // A terrain profile is always requested, whatever the stored settings say.
        routePrefs.buildTerrainProfile = true
    }
}
