package com.lorvonex.sdk.places

import com.lorvonex.sdk.core.EGenericCategoriesIDs
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/**
 * Provides the search functionality through the `Landmark TdbAsset`, `Address`, `Text` or `Position` parameter.
 */
class SearchService(

    /** Preferences object that allows the user to filter the search results. */
    var preferences: SearchPreferences = SearchPreferences(),

    /** An optional callback that is invoked when a search operation starts. */
    var onStarted: ((progressBarVisible: Boolean) -> Unit)? = null,

    /** A callback invoked when a search operation is completed. */
    var onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,

) : GemNativeObj() {
    /**
     * Searches for the given [addressInfo] around the center of the [mapView] viewport.
     * Returns -15 when the viewport center can't be resolved to valid coordinates.
     */
    fun search(
        mapView: MapView,
        addressInfo: AddressInfo,
        onCompleted: ((arrayList: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((showsProgress: Boolean) -> Unit)? = null,
        locationHint: RectangleGeographicArea? = null,
    ): Int {
        // When no coordinates are available, -15 is returned before any listener exists, so
        // neither onStarted nor onCompleted will be called.
        val coordinates = mapViewCenter(mapView) ?: return GemError.InvalidInput
        return search(addressInfo, coordinates, onCompleted, onStarted, locationHint)
    }

    /** Searches for the given [addressInfo] around the [reference] position. */
    fun search(
        addressInfo: AddressInfo,
        reference: Coordinates? = null,
        onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((showsProgress: Boolean) -> Unit)? = null,
        locationHint: RectangleGeographicArea? = null,
    ): Int {
        val coordinates = referenceOrFallback(reference)
        return search(onCompleted, onStarted) { nSearch(it.results, it, addressInfo, coordinates, preferences, locationHint) }
    }

    /**
     * Searches for the given [keyword][textFilter] around the center of the [mapView] viewport limited to the [category filters][categoryFilters]
     * specified via arguments. Returns -15 when the viewport center can't be resolved to valid coordinates.
     */
    fun searchByFilter(
        mapView: MapView,
        textFilter: String,
        categoryFilters: ArrayList<EGenericCategoriesIDs>? = null,
        onCompleted: ((arrayList: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((showsProgress: Boolean) -> Unit)? = null,
        locationHint: RectangleGeographicArea? = null,
    ): Int {
        // When no coordinates are available, -15 is returned before any listener exists, so
        // neither onStarted nor onCompleted will be called.
        val coordinates = mapViewCenter(mapView) ?: return GemError.InvalidInput
        return searchByFilter(textFilter, coordinates, categoryFilters, onCompleted, onStarted, locationHint)
    }

    /**
     * Searches for the given [keyword][textFilter] around the [reference] position limited to the [category filters][categoryFilters]
     * specified via arguments. A single category filter can be provided instead.
     */
    fun searchByFilter(
        textFilter: String,
        reference: Coordinates? = null,
        categoryFilters: ArrayList<EGenericCategoriesIDs>? = null,
        onCompleted: ((arrayList: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((showsProgress: Boolean) -> Unit)? = null,
        locationHint: RectangleGeographicArea? = null,
    ): Int {

        val coordinates = referenceOrFallback(reference)

        // The filters are written into the shared preferences, so they persist for later searches.
        // A null list leaves any earlier filters in place. An empty list clears them and still
        // enables map POI search.
        if (categoryFilters != null) {
            preferences.searchMapPOIsEnabled = true
            preferences.removeAllCategoryFilters()
            categoryFilters.forEach(preferences::addCategoryFilter)
        }

        return search(onCompleted, onStarted) { nSearchByFilter(it.results, it, textFilter, coordinates, preferences, locationHint) }
    }

    /**
     * Searches for the given text [keyword][textFilter] in the area around the [route] limited to the [category filters][categoryFilters]
     * specified via arguments. A single category filter can be provided instead.
     */
    fun searchAlongRoute(
        route: Route,
        textFilter: String = "",
        categoryFilters: ArrayList<EGenericCategoriesIDs>? = null,
        onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((progressBarVisible: Boolean) -> Unit)? = null,
    ): Int {

        // This mutates the shared preferences in the same way as searchByFilter, so the filters
        // persist for later searches.
        if (categoryFilters != null) {
            preferences.searchMapPOIsEnabled = true
            preferences.removeAllCategoryFilters()
            categoryFilters.forEach(preferences::addCategoryFilter)
        }

        // Route searches take neither a reference position nor a location hint.
        return search(onCompleted, onStarted) { nSearchAlongRoute(it.results, it, route, textFilter, preferences) }
    }

    /** Searches for the given texts [keyword][textFilter] around a [reference] filtered by [the specified category][categoryFilters]. */
    fun searchAroundPosition(
        reference: Coordinates? = null,
        textFilter: String = "",
        categoryFilters: ArrayList<EGenericCategoriesIDs>? = null,
        onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((progressBarVisible: Boolean) -> Unit)? = null,
    ): Int {

        val coordinates = referenceOrFallback(reference)

        // This mutates the shared preferences in the same way as searchByFilter, so the filters
        // persist for later searches.
        if (categoryFilters != null) {
            preferences.searchMapPOIsEnabled = true
            preferences.removeAllCategoryFilters()
            categoryFilters.forEach(preferences::addCategoryFilter)
        }

        return search(onCompleted, onStarted) { nSearchAroundPosition(it.results, it, coordinates, textFilter, preferences) }
    }

    /** Searches for the given text [keyword][textFilter] around the [reference] position limited to the [category][categoryFilter] specified via arguments. */
    fun searchByFilter(
        textFilter: String,
        categoryFilter: EGenericCategoriesIDs,
        reference: Coordinates? = null,
        onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((progressBarVisible: Boolean) -> Unit)? = null,
        locationHint: RectangleGeographicArea? = null,
    ): Int =
        searchByFilter(textFilter, reference, arrayListOf(categoryFilter), onCompleted, onStarted, locationHint)

    /**
     * Searches for the given text [keyword][textFilter] in the area around the [route] limited to the [category][categoryFilter]
     * specified via arguments.
     */
    fun searchAlongRoute(
        route: Route,
        categoryFilter: EGenericCategoriesIDs,
        textFilter: String = "",
        onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((progressBarVisible: Boolean) -> Unit)? = null,
    ): Int = searchAlongRoute(route, textFilter, arrayListOf(categoryFilter), onCompleted, onStarted)

    /** Searches for the given texts [keyword][textFilter] around a [coords] filtered by [the specified category][categoryFilter]. */
    fun searchAroundPosition(
        categoryFilter: EGenericCategoriesIDs,
        coords: Coordinates? = null,
        textFilter: String = "",
        onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((progressBarVisible: Boolean) -> Unit)? = null,
    ): Int = searchAroundPosition(coords, textFilter, arrayListOf(categoryFilter), onCompleted, onStarted)

    /**
     * Searches for the given texts [keyword][textFilter] around the center of the [mapView] viewport filtered by [the specified categories][categoryFilters].
     * Returns -15 when the viewport center can't be resolved to valid coordinates.
     */
    fun searchAroundPosition(
        mapView: MapView,
        textFilter: String = "",
        categoryFilters: ArrayList<EGenericCategoriesIDs>? = null,
        onCompleted: ((results: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)? = null,
        onStarted: ((progressBarVisible: Boolean) -> Unit)? = null,
    ): Int {

        // When no coordinates are available, -15 is returned before any listener exists, so
        // neither onStarted nor onCompleted will be called.
        val coordinates = mapViewCenter(mapView) ?: return GemError.InvalidInput

        return searchAroundPosition(coordinates, textFilter, categoryFilters, onCompleted, onStarted)
    }

    /** Cancels an ongoing search operation. */
    fun cancelSearch() {
        // This iterates over a snapshot because notifyComplete removes listeners from searches. If
        // a cancel completes immediately, iterating the live list would throw a
        // ConcurrentModificationException.
        searches.toList().forEach {
            nCancelSearch(it)
        }
    }

    /**
     * These are the listeners of searches that have started and not yet completed.
     */
    private val searches = ArrayList<SearchListener>()

    /** Returns data transfer statistics. This is useful for optimizing the usage of the SDK data on limited data connections. */
    val transferStatistics: TransferStatistics
        get() = transferStatistics()

    private fun mapViewCenter(mapView: MapView): Coordinates? {
        // The screen point is the middle of the viewport. For example, x=0, y=0, width=1080 and
        // height=1920 give (540, 960). A missing viewport yields null.
        val mapCenter = mapView.viewport?.run {
            Xy(x + width / 2, y + height / 2)
        } ?: return null
        // A point that cannot be transformed, or that transforms to invalid coordinates, yields
        // null.
        return mapView.transformScreenToWgs(mapCenter)?.run { if (valid()) this else null }
    }

    // Without a reference, the current valid position is used, otherwise (0, 0).
    private fun referenceOrFallback(reference: Coordinates?): Coordinates {
        // An explicit reference is passed through without any validity check. Only the current
        // position is checked.
        return reference ?: PositionService.currentPosition?.let { if (it.valid()) it else null }
        ?: Coordinates(0.0, 0.0)
    }

    private fun search(
        onCompleted: ((arrayList: ArrayList<Landmark>, errorCode: Int, errorMessage: String) -> Unit)?,
        onStarted: ((showsProgress: Boolean) -> Unit)?,
        nSearch: (SearchListener) -> Int,
    ): Int {

        // Callbacks passed to this call take precedence. A null one falls back to the callback set
        // on the service.
        val searchListener = SearchListener(onStarted ?: this.onStarted, onCompleted ?: this.onCompleted)

        // The listener is registered before the native call so that completion callbacks, which
        // remove it from this list, can find it. It also keeps the listener referenced for as long
        // as the search is in flight.
        searches.add(searchListener)
        val requestId = nSearch(searchListener)
        // A nonzero result means the search did not start, so nothing will complete it. It is
        // unregistered and released here, and the same code goes back to the caller.
        if (requestId != 0) {
            searches.remove(searchListener)
            searchListener.release()
        }
        return requestId
    }

    private inner class SearchListener(
        val onStarted: ((Boolean) -> Unit)?,
        val onCompleted: ((ArrayList<Landmark>, Int, String) -> Unit)?,
    ) : ProgressListener() {

        /**
         * The native search fills this list. It is read once, when the search completes.
         */
        val results = GemList(Landmark::class)

        override fun notifyStart(hasProgress: Boolean) {

            // Callbacks always run on the main thread, not on the thread that delivers the
            // notification.
            onStarted?.let { onStarted -> Util.postOnMain { onStarted(hasProgress) } }
        }

        override fun notifyComplete(errorCode: Int, hint: String) {
            // The results are read into a local now, before release() is queued below, because the
            // posted onCompleted runs later on the main thread.
            val results = results.asArrayList()

            onCompleted?.let { onCompleted -> Util.postOnMain { onCompleted(results, errorCode, hint) } }

            // Once this listener leaves the list, cancelSearch no longer reaches this finished
            // search.
            searches.remove(this)

            // Release is queued through GemCall.postAsync rather than called inside this native
            // callback.
            GemCall.postAsync { release() }
        }
    }

    //Function mapped with C bindings
    private external fun nCancelSearch(listener: ProgressListener)

    private external fun nSearch(
        results: GemList<Landmark>,
        listener: ProgressListener,
        addressInfo: AddressInfo,
        reference: Coordinates,
        preferences: SearchPreferences,
        locationHint: RectangleGeographicArea?,
    ): Int

    private external fun nSearchByFilter(
        results: GemList<Landmark>,
        listener: ProgressListener,
        textFilter: String,
        reference: Coordinates,
        preferences: SearchPreferences,
        locationHint: RectangleGeographicArea?,
    ): Int

    private external fun nSearchAlongRoute(
        results: GemList<Landmark>,
        listener: ProgressListener,
        route: Route,
        textFilter: String,
        preferences: SearchPreferences,
    ): Int

    private external fun nSearchAroundPosition(
        results: GemList<Landmark>,
        listener: ProgressListener,
        coordinates: Coordinates,
        textFilter: String,
        preferences: SearchPreferences,
    ): Int

    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)
    private external fun transferStatistics(): TransferStatistics
}
