/*
 * Drives the route overview screen. On creation it subscribes to the shared route-calculation
 * results, requests a forecast for the final waypoint, and then asks the repository to calculate
 * routes. Each result becomes a RouteOverviewUiState on routeOverviewUiState. A success also keeps
 * the raw routes, saves the first one as a trip, and pairs the route models with the current unit
 * system. The forecast and the selected route index are separate StateFlows, and every emission
 * goes through viewModelScope.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.data.model.RouteCalculationResult
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.ForecastRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.HistoryRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.RouteOverviewRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toRouteModel
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toTripModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.ForecastItem
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RouteOverviewViewModel(waypoints: List<Landmark>, preferences: RoutePreferences? = null) :
    ViewModel() {
    /**
     * Read once, on first access, and only a stored value of 1 enables auto start, so later
     * changes to the setting are not seen by this instance.
     */
    val isNavigationAutoStartEnabled: Boolean by lazy {
        SettingsRepository.getIntValue(Settings.NavigationAutostart) == 1
    }
    /**
     * Replaced on every Success and left unchanged on Error, so after a failed recalculation it
     * still holds the previous routes.
     */
    private var _calculatedRoutes: List<Route> = emptyList()
    val calculatedRoutes: List<Route>
        get() = _calculatedRoutes
    private val _routeOverviewUiState =
        MutableStateFlow<RouteOverviewUiState>(RouteOverviewUiState.Loading)
    val routeOverviewUiState: StateFlow<RouteOverviewUiState> = _routeOverviewUiState

    private val _routeForecast = MutableStateFlow<ForecastItem?>(null)
    val routeForecast: StateFlow<ForecastItem?> = _routeForecast

    private val _selectedIndex = MutableStateFlow(0)
    val selectedIndex: StateFlow<Int> = _selectedIndex

    init {
        viewModelScope.launch {
            RouteOverviewRepository.routesCalculation.collect {
                // The collector is launched before calculateRoute runs at the end of init, so it
                // is already subscribed when the calculation is requested.
                val uiState = when (it) {
                    is RouteCalculationResult.Error -> RouteOverviewUiState.Error(it.message)
                    is RouteCalculationResult.Success -> {
                        val routes = it.routes
                        _calculatedRoutes = routes
                        // Only the first route is recorded in history, whichever index is later
                        // selected.
                        HistoryRepository.saveTrip(routes.first().toTripModel())
                        val unitSystem = SettingsRepository.unitSystem
                        RouteOverviewUiState.RouteCalculationDone(
                            routes.map { route -> route.toRouteModel() },
                            unitSystem
                        )
                    }
                }
                _routeOverviewUiState.emit(uiState)
            }
        }
        if (waypoints.isNotEmpty()) {
            // Forecast for the destination (last waypoint)
            viewModelScope.launch(Dispatchers.IO) {
                // If the coordinates come back null, no forecast is requested and routeForecast
                // stays null.
                getCoordinates(waypoints.last())?.let {
                    ForecastRepository.getForecast(it) { forecast ->
                        if (forecast != null) {
                            // The callback runs outside the IO coroutine's flow, so emission is
                            // relaunched in viewModelScope; a null forecast leaves the previous
                            // value in place.
                            viewModelScope.launch {
                                _routeForecast.emit(forecast)
                            }
                        }
                    }
                }
            }

        }
        calculateRoute(waypoints, preferences)
    }

    fun getCoordinates(landmark: Landmark): Coordinates? {
        return GemCall.execute { landmark.coordinates }
    }

    fun setSelectedIndex(index: Int) {
        viewModelScope.launch {
            _selectedIndex.emit(index)
        }
    }
    private fun calculateRoute(waypoints: List<Landmark>, preferences: RoutePreferences? = null) {
        // Loading is emitted in a coroutine, while the repository call below is made directly.
        viewModelScope.launch {
            _routeOverviewUiState.emit(RouteOverviewUiState.Loading)
        }
        RouteOverviewRepository.calculateRoute(waypoints, preferences)
    }

    fun getVerticalActionStrip(): List<ActionStripModel> {
        return listOf(ActionStripModel.RouteOverview, ActionStripModel.ZoomIn, ActionStripModel.ZoomOut)
    }

}
