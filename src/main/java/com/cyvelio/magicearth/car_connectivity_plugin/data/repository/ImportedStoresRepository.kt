/*
 * Splits the SDK's landmark stores into the app's own stores, named in a fixed set, and other
 * stores. A store counts as imported only when its name is not in that set, does not start with
 * "__" and it holds at least one landmark.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.lorvonex.sdk.places.LandmarkStore
import com.lorvonex.sdk.places.LandmarkStoreService

object ImportedStoresRepository {

    private const val INTERNAL_STORE_PREFIX = "__"
    private val APP_STORE_NAMES =
        setOf("Favourites", "History", "Alerts", "MapPoi")

    internal fun isAppStore(name: String?): Boolean = name in APP_STORE_NAMES

    internal fun isImportedStore(name: String?, landmarkCount: Int): Boolean {
        val s = name ?: return false
        return !isAppStore(s) && !s.startsWith(INTERNAL_STORE_PREFIX) && landmarkCount > 0
    }

    /** Not wrapped in GemCall.execute. */
    fun getStoresUnchecked(): List<LandmarkStore> {
        val service = LandmarkStoreService()
        // A null result from the service gives an empty list.
        val all = service.getLandmarkStores() ?: return emptyList()
        return all.filter { store ->
            !isAppStore(store.getName())
        }
    }

    fun getImportedUnchecked(): List<LandmarkStore> {
        return getStoresUnchecked().filter { store ->
            isImportedStore(store.getName(), store.getLandmarkCount())
        }
    }

}
