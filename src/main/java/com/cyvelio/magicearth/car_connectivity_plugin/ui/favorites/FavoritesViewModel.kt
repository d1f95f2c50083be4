package com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.FavoritesRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.mappers.toLandmarkModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.FavoriteItemModel
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.FavoritesSorter
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemCall

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Favorites screen.
 *
 * Reads pinned (HOME/WORK), folder, and general favorites from [FavoritesRepository],
 * applies user-selected sort from [SettingsRepository], filters with a local search query,
 * and exposes a [favoritesScreenState] that the UI can bind to directly.
 */
class FavoritesViewModel(
    val imageSize: Int,
    val reference: Coordinates
) : ViewModel() {

    // ── Local search query ──────────────────────────────────────────────────────
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery

    // ── Raw data loaded from the repository ─────────────────────────────────────
    private var pinnedItems: List<FavoriteItemModel> = emptyList()
    private var folderItems: List<FavoriteItemModel.FavoriteFolderItem> = emptyList()
    private var generalItems: List<FavoriteItemModel.FavoriteLandmarkItem> = emptyList()
    // The last sort mode sent while loading; the load applies it instead of the stored one.
    private var latestSorting: Int? = null

    // ── Single source of truth for all favorites (null = still loading) ──────────
    private val _favorites = MutableStateFlow<List<FavoriteItemModel>?>(null)

    // ── Public screen state: the only thing the UI needs to bind to ──────────────
    val favoritesScreenState: StateFlow<FavoritesUiState> =
        combine(_searchQuery, _favorites) { query, favorites ->
            // favorites == null means the data loading coroutine hasn't emitted yet.
            if (favorites == null) return@combine FavoritesUiState.Loading
            // Empty covers both having no favorites at all and, below, a query that matches
            // nothing.
            if (favorites.isEmpty()) return@combine FavoritesUiState.Empty

            // A blank query, including whitespace only, shows everything; otherwise names are
            // matched case-insensitively anywhere in the text.
            val filtered = if (query.isBlank()) {
                favorites
            } else {
                favorites.filter {
                    when (it) {
                        is FavoriteItemModel.FavoriteFolderItem -> it.name.contains(query, true)
                        is FavoriteItemModel.FavoriteLandmarkItem -> it.landmarkModel.name.contains(query, true)
                    }
                }
            }

            if (filtered.isEmpty()) FavoritesUiState.Empty
            else FavoritesUiState.Results(filtered)
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = FavoritesUiState.Loading
        )

    /**
     * Both coroutines start here; the screen state itself only subscribes once the UI first
     * collects it.
     */
    init {
        loadFavorites()
        observeSortChanges()
    }

    // ── Public API ──────────────────────────────────────────────────────────────

    fun didChangeFilterValue(filter: String) {
        // A MutableStateFlow drops a value equal to the current one, so repeating the same filter
        // does not re-filter.
        viewModelScope.launch {
            _searchQuery.emit(filter)
        }
    }

    // ── Internal helpers ────────────────────────────────────────────────────────

    /**
     * Reload settings, then rebuild the favorites list using the current sort mode.
     */
    private fun loadFavorites() {
        viewModelScope.launch {
            SettingsRepository.reload()

            // Read after the reload so the first build uses the stored sort mode, not an older
            // cached one.
            val sorting = SettingsRepository.favoritesSorting

            val pinned = mutableListOf<FavoriteItemModel>()
            val folders = mutableListOf<FavoriteItemModel.FavoriteFolderItem>()
            val general = mutableListOf<FavoriteItemModel.FavoriteLandmarkItem>()

            val selectedUnit = SettingsRepository.unitSystem

            // -- Home & Work (pinned) --
            FavoritesRepository.getHomeLandmark()?.let { homeLm ->
                val model = homeLm.toLandmarkModel(reference, imageSize, selectedUnit)
                // Only Home and Work that the repository returns are added, so pinned may hold
                // zero, one or two items.
                pinned += FavoriteItemModel.FavoriteLandmarkItem(model, AppStrings.home)
            }

            FavoritesRepository.getWorkLandmark()?.let { workLm ->
                val model = workLm.toLandmarkModel(reference, imageSize, selectedUnit)
                pinned += FavoriteItemModel.FavoriteLandmarkItem(model, AppStrings.work)
            }

            // -- Folders --
            FavoritesRepository.getFolders().forEach { folderObj ->
                val name = GemCall.execute { folderObj.name } ?: return@forEach
                val id = GemCall.execute { folderObj.id } ?: return@forEach
                folders.add(FavoriteItemModel.FavoriteFolderItem(name, id))
            }

            // -- General favorites --
            FavoritesRepository.getGeneralFavorites().forEach { lm ->
                val model = lm.toLandmarkModel(reference, imageSize, selectedUnit, true)
                general.add(FavoriteItemModel.FavoriteLandmarkItem(model))
            }

            // The three lists are assigned together only after all of them are built, so a later
            // re-sort reads a complete set.
            pinnedItems = pinned
            folderItems = folders
            generalItems = general

            // The first non-null emission moves the screen out of Loading; an empty list yields
            // Empty.
            _favorites.emit(buildFavorites(latestSorting ?: sorting))
        }
    }

    /**
     * Compose the final list: [pinnedItems] first (always at the top),
     * then sorted folders, then sorted general landmarks.
     */
    private fun buildFavorites(sorting: Int): List<FavoriteItemModel> = buildList {
        // Pinned items are never passed to the sorter, so Home stays ahead of Work and both stay
        // on top in every sort mode.
        addAll(pinnedItems)
        addAll(FavoritesSorter.sortFolders(folderItems, sorting))
        addAll(FavoritesSorter.sort(generalItems, sorting, reference))
    }

    /** Re-compose the list (with the current [pinnedItems]) whenever the sort setting changes. */
    private fun observeSortChanges() {
        viewModelScope.launch {
            FlutterMessageBus.onFavoritesSortChanged.collect { mode ->
                latestSorting = mode
                if (_favorites.value == null) return@collect
                _favorites.emit(buildFavorites(mode))
            }
        }
    }
}
