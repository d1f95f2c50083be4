package com.lorvonex.sdk.places

import com.lorvonex.sdk.core.EGenericCategoriesIDs
import com.lorvonex.sdk.core.GenericCategories
import com.lorvonex.sdk.util.GemNativeObj

/** A class holding preferences of a search. */
class SearchPreferences : GemNativeObj {
    constructor() : super()

    private constructor(address: Long) : super(address)

    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    private external fun maxMatches(): Int

    /** The maximum number of matches that will be returned in the search result. */
    var maxMatches: Int
        get () = maxMatches()
        set(to) {nSetMaxMatches(to)
        }

    private external fun nSetMaxMatches(maxMatches: Int)

    private external fun exactMatchEnabled(): Boolean

    /** Whether only exact matches are searched. */
    var exactMatchEnabled: Boolean
        get () = exactMatchEnabled()
        set(to) {nSetExactMatchEnabled(to)}

    private external fun nSetExactMatchEnabled(searchAddressesEnabled: Boolean)

    private external fun searchAddressesEnabled(): Boolean

    /** Whether addresses are searched. */
    var searchAddressesEnabled: Boolean
    get () = searchAddressesEnabled()
    set(to) {nSetSearchAddressesEnabled(to)}

    private external fun nSetSearchAddressesEnabled(searchAddressesEnabled: Boolean)

    private external fun searchMapPOIsEnabled(): Boolean

    /** Whether locations from map data (map POIs) are searched. */
    var searchMapPOIsEnabled: Boolean
    get () = searchMapPOIsEnabled()
    set(to) {nSetSearchMapPOIsEnabled(to)}

    private external fun nSetSearchMapPOIsEnabled(searchMapPOIsEnabled: Boolean)

    /** Returns landmarkStores
     * Stores that can potentially be found by the search engine
     * @return LandmarkStoreCollection
     */
    private external fun landmarkStores(): LandmarkStoresCollection?

    val landmarkStores get() = landmarkStores()
    private external fun nSetSearchOnlyOnboardEnabled(searchOnlyOnboardEnabled:
     Boolean)

    /** Whether only onboard data is searched. */
    var searchOnlyOnboard: Boolean
        get() = searchOnlyOnboardEnabled()
        set(to) {nSetSearchOnlyOnboardEnabled(to)}
    private external fun searchOnlyOnboardEnabled(): Boolean

    private external fun thresholdDistance(): Int


    private external fun nSetThresholdDistance(value: Int)

    /** The threshold distance. */
    var thresholdDistance: Int
        get () = thresholdDistance()
        set(to) {nSetThresholdDistance(to)
        }
    private external fun nSetAllowFuzzyResults(allowFuzzyResults: Boolean)


    private external fun allowFuzzyResults(): Boolean

    /** Whether fuzzy results are allowed. */
    var allowFuzzyResults: Boolean
        get () = allowFuzzyResults()
        set(to){nSetAllowFuzzyResults(to)}

    /**
     * Wraps the single category in a list so that add and remove share one code path.
     */
    fun addCategoryFilter(category: EGenericCategoriesIDs) = addCategoriesFilter(
      arrayListOf(category))

    /** Add categories to the filter collection. After they are added the results will contain only places having these categories.
     * @param categories array describing the searched places
     *
     */
    fun addCategoriesFilter(categories: ArrayList<EGenericCategoriesIDs>) {
        // One GenericCategories lookup serves every id. Nothing is added when landmarkStores() is
        // null, and an id with no matching category is skipped without an error.
        val genericCategories = GenericCategories()
        landmarkStores()?.let { stores ->
            for (id in categories) {
                val location = genericCategories.getCategory(id)
                location?.let {
                    stores.addStoreCategoryId(it.landmarkStoreId,
                        it.id)
                }
            }
        }
    }

    /** Removes all category filters of the generic categories store. */
    fun removeAllCategoryFilters() {
        // Clears the store of the first generic category, so every store category id in that store
        // is removed. A null or empty category list removes nothing.
        val geonamesCategories = GenericCategories().categories
        if (geonamesCategories != null) {
            if (!geonamesCategories.isEmpty()) {
                landmarkStores()?.removeAllStoreCategories(
                    geonamesCategories[0].landmarkStoreId)
            }
        }
    }

    /** Remove the category from the filter collection. After it is removed the results might contain places having this category.
     * @param category category describing the searched places
     *
     */
    fun removeCategoryFilter(category: EGenericCategoriesIDs) {
        // Wraps the single category in a list; removing a category that was never added changes
        // nothing here.
        removeCategoriesFilter(arrayListOf(category))
    }

    fun removeCategoriesFilter(categories: ArrayList<EGenericCategoriesIDs>) {
        // Each id is looked up and removed from its own store. An id with no category, or a null
        // store collection, removes nothing for that id.
        val genericCategories = GenericCategories()
        val stores = landmarkStores()
        for (id in categories) {
            val location = genericCategories.getCategory(id)
            stores?.let {
                location?.let { l -> it.removeStoreCategoryId(l.landmarkStoreId, l.id) }
            }
        }
    }

}
