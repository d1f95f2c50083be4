/*
 * Runs landmark searches through one shared SearchService and delivers each result list on one of
 * two shared flows, one for free-text searches and one for category-style searches. Each public
 * search runs its work inside GemCall.execute, builds SearchPreferences, and hands a lambda to
 * start. start installs those preferences on the shared service, launches the search, and passes
 * the completion status through completedSearchResults before publish emits. Browsing an imported
 * store skips the service and publishes directly. Because the service is shared, each new search
 * overwrites its preferences, and cancelSearch acts on that same service.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.lorvonex.sdk.core.EGenericCategoriesIDs
import com.lorvonex.sdk.core.GenericCategories
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.ELandmarkOrder
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkBrowseSessionSettings
import com.lorvonex.sdk.places.LandmarkCategory
import com.lorvonex.sdk.places.LandmarkStore
import com.lorvonex.sdk.places.LandmarkStoreService
import com.lorvonex.sdk.places.SearchPreferences
import com.lorvonex.sdk.places.SearchService
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemCall

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

object SearchRepository {
    /**
     * Caps both the landmarks read when browsing an imported store and the matches of a route
     * search by store.
     */
    private const val IMPORTED_STORE_RESULT_LIMIT = 20

    /**
     * With the default replay of zero, results emitted while nobody collects are dropped, and a
     * late collector sees only later searches.
     */
    private val _freeTextSearchResults = MutableSharedFlow<List<Landmark>>()
    val freeTextSearchResults: SharedFlow<List<Landmark>> = _freeTextSearchResults

    private val _poiCategorySearchResults = MutableSharedFlow<List<Landmark>>()
    val poiCategorySearchResults: SharedFlow<List<Landmark>> = _poiCategorySearchResults

    private val searchService = SearchService()

    /**
     * A null result from GemCall.execute becomes an empty list, so callers never handle null.
     */
    val POIGenericCategories: List<LandmarkCategory>
        get() = GemCall.execute {
            GenericCategories().categories
        } ?: emptyList()

    val importedKmlStores: List<LandmarkStore>
        get() = GemCall.execute {
            ImportedStoresRepository.getImportedUnchecked()
        } ?: emptyList()

    /**
     * Orders the store's landmarks by distance from reference and takes the nearest few, e.g. a
     * count of 35 reads indices 0 to 20 (min(20, 35)); a missing store, a missing session or a
     * count of 0 publishes an empty list on the category flow.
     */
    fun browseImportedStoreLandmarks(storeId: Int, reference: Coordinates) = GemCall.execute {
        val settings = LandmarkBrowseSessionSettings().apply {
            setCoordinates(reference)
            setOrderBy(ELandmarkOrder.Distance)
        }
        val store = LandmarkStoreService().getLandmarkStoreById(storeId)
        val session = store?.createLandmarkBrowseSession(settings)
        val count = session?.getLandmarksCount() ?: 0
        val landmarks = if (count > 0 && session != null) {
            session.getLandmarks(0, min(IMPORTED_STORE_RESULT_LIMIT, count)) ?: emptyList()
        } else {
            emptyList()
        }
        publish(SearchType.PoiCategorySearch, landmarks)
    }

    fun searchByCategory(categoryId: Int, reference: Coordinates) = GemCall.execute {
        // categoryId is mapped to a generic category enum before searching around the reference
        // point.
        val categoryType = EnumHelp.fromInt<EGenericCategoriesIDs>(categoryId)
        start(SearchType.PoiCategorySearch, SearchPreferences()) { service, listener ->
            service.searchAroundPosition(categoryType, reference, onCompleted = listener)
        }
    }

    fun searchAlongRouteByCategory(route: Route, categoryId: Int) = GemCall.execute {
        val categoryType = EnumHelp.fromInt<EGenericCategoriesIDs>(categoryId)
        start(SearchType.PoiCategorySearch, SearchPreferences()) { service, listener ->
            service.searchAlongRoute(route, categoryType, onCompleted = listener)
        }
    }

    fun searchAlongRouteByStore(route: Route, storeId: Int) = GemCall.execute {
        // An unknown store still publishes an empty list, so collectors always get an answer, then
        // leaves the execute lambda.
        val store = LandmarkStoreService().getLandmarkStoreById(storeId) ?: run {
            publish(SearchType.PoiCategorySearch, emptyList())
            return@execute
        }
        // Turning off addresses and map POIs leaves only the given store as a source; if
        // landmarkStores is null, the store is not added.
        val preferences = SearchPreferences().apply {
            searchAddressesEnabled = false
            searchMapPOIsEnabled = false
            maxMatches = IMPORTED_STORE_RESULT_LIMIT
            landmarkStores?.add(store)
        }
        start(SearchType.PoiCategorySearch, preferences) { service, listener ->
            service.searchAlongRoute(route, onCompleted = listener)
        }
    }

    fun searchByFilter(filter: String, reference: Coordinates) = GemCall.execute {
        start(SearchType.FreeTextSearch, textSearchPreferencesUnchecked()) { service, listener ->
            service.searchByFilter(filter, reference, onCompleted = listener)
        }
    }

    fun cancelSearch() = GemCall.execute {
        searchService.cancelSearch()
    }

    /**
     * Adds the favorites store's categories when a favorites store id exists and every imported
     * store; if landmarkStores is null, the defaults are returned unchanged.
     */
    private fun textSearchPreferencesUnchecked(): SearchPreferences {
        val preferences = SearchPreferences()
        val stores = preferences.landmarkStores
        if (stores != null) {
            FavoritesRepository.getFavoritesStoreId()?.let {
                stores.addAllStoreCategories(it)
            }
            ImportedStoresRepository.getImportedUnchecked().forEach { store ->
                stores.add(store)
            }
        }
        return preferences
    }

    /**
     * The search lambda gets the service and a completion listener and returns a code; any nonzero
     * code means the search did not start.
     */
    private fun start(
        type: SearchType,
        preferences: SearchPreferences,
        search: (SearchService, (ArrayList<Landmark>, Int, String) -> Unit) -> Int
    ) {
        searchService.preferences = preferences
        // The listener ignores its string argument; a null from completedSearchResults suppresses
        // publishing, while an empty list is still published.
        val errorCode = search(searchService) { landmarks, status, _ ->
            completedSearchResults(landmarks, status)?.let {
                publish(type, it)
            }
        }
        // A search that could not be started publishes an empty result.
        if (errorCode != 0) publish(type, emptyList())
    }

    private fun publish(type: SearchType, landmarks: List<Landmark>) {
        val flow = when (type) {
            SearchType.FreeTextSearch -> _freeTextSearchResults
            SearchType.PoiCategorySearch -> _poiCategorySearchResults
        }
        // Each publish launches its own coroutine on Dispatchers.Default, so the caller is not
        // blocked, but two quick publishes run with no ordering between them.
        CoroutineScope(Dispatchers.Default).launch { flow.emit(landmarks) }
    }
}
