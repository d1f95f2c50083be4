package com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.FavoritesRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toLandmarkModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.FavoriteItemModel
import com.cyvelio.magicearth.car_connectivity_plugin.utils.FavoritesSorter
import com.lorvonex.sdk.places.Coordinates
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class FavoritesFolderViewModel(
    private val imageSize: Int,
    private val reference: Coordinates,
    private val categoryId: Int
) : ViewModel() {

    // Search filter flow
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    // Favorites state
    private var rawFavorites: List<FavoriteItemModel.FavoriteLandmarkItem> = emptyList()
    // The last sorting sent while the folder loads; the load applies it instead of the stored one.
    private var latestSorting: Int? = null
    private val _favorites =
        MutableStateFlow<List<FavoriteItemModel.FavoriteLandmarkItem>?>(null)
    /**
     * Null means the folder has not loaded yet. Until combine first emits, collectors see the
     * null initial value.
     */
    val filteredFavorites: StateFlow<List<FavoriteItemModel.FavoriteLandmarkItem>?> =
        combine(_searchQuery, _favorites) { search, favorites ->

            if (search.isBlank()) {
                favorites
            } else {
                favorites?.filter {
                    // Matches on the landmark name only, ignoring case; "Home Office" passes for
                    // "office".
                    it.landmarkModel.name.contains(search, ignoreCase = true)
                }
            }

        }.stateIn(viewModelScope, SharingStarted.Lazily, null)

    init {
        viewModelScope.launch {
            // Reload before reading the sorting and unit system so both come from the same
            // refresh.
            SettingsRepository.reload()
            val sorting = SettingsRepository.favoritesSorting
            val unitSystem = SettingsRepository.unitSystem

            // rawFavorites keeps the repository order, and every sort starts from it, so
            // re-sorting never builds on an earlier order.
            rawFavorites = FavoritesRepository.getLandmarksInCategory(categoryId).map {
                FavoriteItemModel.FavoriteLandmarkItem(
                    it.toLandmarkModel(reference, imageSize, unitSystem, true)
                )
            }

            _favorites.emit(FavoritesSorter.sort(rawFavorites, latestSorting ?: sorting, reference))
        }

        observeSortChanges()

    }

    private fun observeSortChanges() {
        viewModelScope.launch {
            // Runs alongside the initial load. A sort change arriving before loading finishes is
            // kept for the load to apply, so the list stays null until then.
            FlutterMessageBus.onFavoritesSortChanged.collect { newSorting ->
                latestSorting = newSorting
                if (_favorites.value == null) return@collect
                val sorted = FavoritesSorter.sort(rawFavorites, newSorting, reference)
                _favorites.emit(sorted)
            }
        }
    }

    // Update search query
    fun didChangeFilterValue(filter: String) {
        viewModelScope.launch {
            _searchQuery.emit(filter)
        }
    }

}
