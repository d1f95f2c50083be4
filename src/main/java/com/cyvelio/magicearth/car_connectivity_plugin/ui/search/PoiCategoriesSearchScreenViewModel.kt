/*
 * Holds the state of a screen that searches landmarks by POI category or imported store, either
 * around a reference point or along a route. Each search method sets the state to Loading and asks
 * SearchRepository to start the search. Results come back only through the repository's
 * poiCategorySearchResults flow, which init collects for the life of viewModelScope. Each response
 * is kept raw for getLandmark and is either mapped to display models for Results or turns the
 * state into Empty. The state starts at POICategoriesList.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.HistoryRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SearchRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toLandmarkModel
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PoiCategoriesSearchScreenViewModel(
    private val imageSize: Int,
    private val reference: Coordinates,
    val route: Route? = null,
) : ViewModel() {
    private val _searchUiState =
        MutableStateFlow<SearchUiState>(SearchUiState.POICategoriesList)
    val searchUiState: StateFlow<SearchUiState>
        get() = _searchUiState
    /**
     * Raw landmarks of the latest response, in the same order as the mapped Results, so a list
     * position picked on screen indexes straight into it.
     */
    private var searchResults = emptyList<Landmark>()

    init {
        viewModelScope.launch {
            SearchRepository.poiCategorySearchResults.collect { response ->
                searchResults = response
                if (response.isEmpty()) {
                    _searchUiState.emit(SearchUiState.Empty)
                } else {
                    // The unit system is read once per response, so a settings change shows only
                    // in the next result set.
                    val currentUnit = SettingsRepository.unitSystem
                    val adaptedResult = searchResults.map {
                        it.toLandmarkModel(
                            reference = reference,
                            imageSize = imageSize,
                            unitSystem = currentUnit,
                        )
                    }

                    _searchUiState.emit(SearchUiState.Results(adaptedResult))
                }
            }
        }
    }

    fun searchAroundByPoiCategory(categoryId: Int) {
        viewModelScope.launch {
            _searchUiState.emit(SearchUiState.Loading)
        }
        SearchRepository.searchByCategory(categoryId = categoryId, reference = reference)
    }

    fun browseImportedStore(storeId: Int) {
        viewModelScope.launch {
            _searchUiState.emit(SearchUiState.Loading)
        }
        SearchRepository.browseImportedStoreLandmarks(storeId = storeId, reference = reference)
    }

    fun searchAlongRouteByPoiCategory(categoryId: Int) {
        // Without a route the call does nothing, not even set the Loading state.
        route?.let { route ->
            viewModelScope.launch {
                _searchUiState.emit(SearchUiState.Loading)
            }
            SearchRepository.searchAlongRouteByCategory(
                route = route,
                categoryId = categoryId
            )
        }
    }

    fun searchAlongRouteByStore(storeId: Int) {
        route?.let { route ->
            viewModelScope.launch {
                _searchUiState.emit(SearchUiState.Loading)
            }
            SearchRepository.searchAlongRouteByStore(
                route = route,
                storeId = storeId,
            )
        }
    }

    fun getLandmark(index: Int): Landmark? {
        // Returns null only when there are no results; a non-empty list is indexed directly with
        // the given position.
        return if (searchResults.isEmpty()) null
        else searchResults[index]
    }

    fun addLandmarkToHistory(landmark: Landmark) = HistoryRepository.addLandmarkToHistory(landmark)
}
