/*
 * Loads location history and route history in two independent background coroutines started at
 * construction. Each list is turned into UI models, capped at 40, and published through its own
 * StateFlow, which begins at Loading. Locations are converted using the reference coordinates, the
 * image size and the current unit system. For routes, the full trip list is also kept, so
 * getTripPreferences can return the preferences behind a tapped row by index. Each coroutine ends
 * with a single Empty or Results emission.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.HistoryRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toLandmarkModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.HistoryRouteModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.TripModel
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class HistoryViewModel(
    private val imageSize: Int,
    private val reference: Coordinates,
) : ViewModel() {

    companion object {
        /**
         * Caps both lists: with 55 stored trips, only rows 0 to 39 are shown, while historyTrips
         * still holds all 55.
         */
        private const val MAX_LIST_ITEMS_NUMBER = 40
    }

    private val _historyLocationsUiState =
        MutableStateFlow<HistoryLocationsUiState>(HistoryLocationsUiState.Loading)
    val historyLocationsUiState: StateFlow<HistoryLocationsUiState> = _historyLocationsUiState

    private val _historyRoutesUiState =
        MutableStateFlow<HistoryRoutesUiState>(HistoryRoutesUiState.Loading)
    val historyRoutesUiState: StateFlow<HistoryRoutesUiState> = _historyRoutesUiState

    /**
     * Full, uncapped route history; it stays empty until the routes coroutine assigns it, so
     * earlier lookups return null.
     */
    private var historyTrips: List<TripModel> = emptyList()

    /**
     * Returns null for a negative or out-of-range index; with 3 trips, index 3 gives null.
     */
    fun getTripPreferences(index: Int): RoutePreferences? =
        if (index in 0..<historyTrips.size) {
            historyTrips[index].preferences
        } else {
            null
        }


    init {
        viewModelScope.launch(Dispatchers.Default) {
            val historyLandmarks = HistoryRepository.getHistoryLandmarks()
            if (historyLandmarks.isEmpty()) {
                _historyLocationsUiState.emit(HistoryLocationsUiState.Empty)
                return@launch
            }

            // Read once so that every row is converted with the same unit setting.
            val unitSystem = SettingsRepository.unitSystem
            val historyModels =
                historyLandmarks.take(MAX_LIST_ITEMS_NUMBER).map { historyLandmark ->
                    historyLandmark.toLandmarkModel(
                        reference,
                        imageSize, unitSystem
                    )
                }.toList()


            _historyLocationsUiState.emit(HistoryLocationsUiState.Results(historyModels))
        }

        viewModelScope.launch(Dispatchers.Default) {
            val historyRoutes = HistoryRepository.getHistoryRoutes()
            // Stored before any emission, so each row shown in the UI has a matching trip at the
            // same index.
            this@HistoryViewModel.historyTrips = historyRoutes

            if (historyRoutes.isEmpty()) {
                _historyRoutesUiState.emit(HistoryRoutesUiState.Empty)
                return@launch
            }

            val historyRouteModels = arrayListOf<HistoryRouteModel>()

            historyRoutes.take(MAX_LIST_ITEMS_NUMBER).forEach { tripModel ->
                val historyRouteModel = GemCall.execute {
                    val transportMode = tripModel.preferences?.transportMode
                        ?: ERouteTransportMode.Car
                    val icon =
                        if (transportMode == ERouteTransportMode.Car) R.drawable.ic_car_24 else R.drawable.ic_truck_24

                    HistoryRouteModel(
                        imageResourceId = icon,
                        routeName = HistoryRepository.getTripName(tripModel),
                        waypoints = tripModel.waypoints ?: emptyList()
                    )
                } ?: run {
                    // Show the trips built so far; stopping here keeps row i mapped to historyTrips[i].
                    _historyRoutesUiState.emit(HistoryRoutesUiState.Results(historyRouteModels))
                    return@launch
                }

                historyRouteModels.add(historyRouteModel)
            }

            // Reached only when every capped trip produced a model.
            _historyRoutesUiState.emit(HistoryRoutesUiState.Results(historyRouteModels))
        }
    }
}
