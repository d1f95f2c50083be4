/*
 * Drives the search screen from shared repository state. At creation it publishes the POI category
 * list once, then follows the repository's free-text results and turns each batch into an Empty or
 * Results state. didChangeSearchFilter either restarts a repository search or returns to the
 * category list, and the answers arrive through that same collector.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.HistoryRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SearchRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toLandmarkCategoryModel
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toLandmarkModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkCategoryModel
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SearchViewModel(
    val imageSize: Int,
    val reference: Coordinates,
    val route: Route? = null
) :
    ViewModel() {

    private val _poiCategoriesListItems = MutableStateFlow<List<LandmarkCategoryModel>?>(null)
    val poiCategoriesListItems: StateFlow<List<LandmarkCategoryModel>?> = _poiCategoriesListItems

    /**
     * Starts on the category list, so categories show before any query is typed.
     */
    private val _searchUiState: MutableStateFlow<SearchUiState> = MutableStateFlow <SearchUiState>(SearchUiState.POICategoriesList)
    val searchUiState: StateFlow<SearchUiState> = _searchUiState
    /**
     * Raw landmarks of the latest batch, in the same order as the Results list built from them.
     */
    private var searchResults: List<Landmark> = listOf()

    /**
     * A non-null route selects the along-route variant; the factory passes null by default.
     */
    fun getSearchViewType() =
        if (route != null) ESearchViewType.TSearchAlongRoute else ESearchViewType.TSearch

    init {
        viewModelScope.launch {
            // Generic categories come first, then one entry per imported KML store, all built with
            // the same imageSize.
            _poiCategoriesListItems.emit(SearchRepository.POIGenericCategories.map({
                it.toLandmarkCategoryModel(imageSize)
            }
            ) + SearchRepository.importedKmlStores.map(
                { it.toLandmarkCategoryModel(imageSize) })
            )
            // Each batch replaces searchResults before its state is emitted, so getLandmark
            // indexes the batch being shown.
            SearchRepository.freeTextSearchResults.collect { landmarks ->
                searchResults = landmarks
                if (landmarks.isEmpty()) {
                    _searchUiState.emit(SearchUiState.Empty)
                } else {
                    // Read per batch, so a changed unit system only affects later results.
                    val unitSystem = SettingsRepository.unitSystem
                    _searchUiState.emit(
                        SearchUiState.Results(landmarks.map { landmark ->
                            landmark.toLandmarkModel(
                                reference, imageSize,
                                unitSystem
                            )
                        })
                    )
                }
            }
        }
    }

    fun addLandmarkToHistory(landmark: Landmark): Int? = HistoryRepository.addLandmarkToHistory(landmark)
    fun getLandmark(index: Int): Landmark? {
        if (searchResults.isEmpty()) return null
        return (searchResults[index])
    }

    fun didChangeSearchFilter(filter: String) {
        // An empty query drops any running search and shows the categories again instead of an
        // empty result.
        if (filter.isEmpty()) {
            SearchRepository.cancelSearch()
            viewModelScope.launch {
                _searchUiState.emit(SearchUiState.POICategoriesList)
            }
            return
        }

        doSearchByFilter(filter)
    }

    private fun doSearchByFilter(filter: String) {
        // Cancels the previous search before starting the new one from the same reference point.
        SearchRepository.cancelSearch()
        SearchRepository.searchByFilter(filter, reference)
    }
}
