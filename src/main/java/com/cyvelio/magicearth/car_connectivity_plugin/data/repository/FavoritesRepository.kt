/*
 * Reads favorites from a landmark store that is looked up by name once and cached. Every store
 * access runs inside GemCall.execute. A missing store or a null result becomes an empty list or
 * null instead of an error. Home, Work, the parked car and the general favorites are found by
 * category name. Folders are the categories with ids from 2000 up, minus those special names.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkCategory
import com.lorvonex.sdk.places.LandmarkStore
import com.lorvonex.sdk.places.LandmarkStoreService
import com.lorvonex.sdk.util.GemCall

/**
 * Reads favorites from the "Favourites" landmark store.
 *
 * General favorites are kept in the general category; Home, Work and parked car
 * are kept in special categories.
 */
object FavoritesRepository {

    private const val GENERAL_CATEGORY_NAME = " "
    private const val HOME_CATEGORY_NAME = "_#_home_@_"
    private const val WORK_CATEGORY_NAME = "_#_work_@_"
    private const val PARKED_CAR_CATEGORY_NAME = "_#_parked_car_@_"

    /**
     * Lazy evaluation resolves the store on first use and reuses the result, including a null one,
     * for every later call.
     */
    private val favoritesLandmarkStore: LandmarkStore? by lazy {
        GemCall.execute {
            LandmarkStoreService().let { service ->
                service.getLandmarkStoreByName("Favourites")
            }
        }
    }

    fun getHomeLandmark(): Landmark? {
        return getLandmarkFromCustomCategory(HOME_CATEGORY_NAME)
    }

    fun getWorkLandmark(): Landmark? {
        return getLandmarkFromCustomCategory(WORK_CATEGORY_NAME)
    }

    fun getParkedCarLandmark(): Landmark? {
        return getLandmarkFromCustomCategory(PARKED_CAR_CATEGORY_NAME)
    }

    fun getFolders(): List<LandmarkCategory> {
        // Suppose the categories have ids 5, 2000 and 2001, and 2001 carries the home name. Then
        // only 2000 is returned.
        return GemCall.execute {
            val specialCategoryNames = listOf(
                GENERAL_CATEGORY_NAME,
                HOME_CATEGORY_NAME,
                WORK_CATEGORY_NAME,
                PARKED_CAR_CATEGORY_NAME
            )
            // Special categories are matched by name and then excluded by id, because folders are
            // filtered by id.
            val specialCategoryIds = favoritesLandmarkStore?.getCategories()
                ?.filter { specialCategoryNames.contains(it.name) }
                ?.map { it.id }
                ?: emptyList()

            // Keep categories with ids from 2000 up, except the special ones.
            favoritesLandmarkStore?.getCategories()
                ?.filter { it.id >= 2000 && !specialCategoryIds.contains(it.id) }
                ?: emptyList()
        } ?: emptyList()
    }

    fun getLandmarksInCategory(categoryId: Int): List<Landmark> {
        return GemCall.execute {
            // A missing store or an unknown id gives an empty list.
            favoritesLandmarkStore?.getLandmarks(categoryId)
        } ?: emptyList()
    }

    fun getFavoritesStoreId(): Int? {
        return GemCall.execute {
            // Returns null when the store could not be found.
            favoritesLandmarkStore?.getId()
        }
    }

    fun getGeneralFavorites(): List<Landmark> {
        return GemCall.execute {
            val generalCategoryId = favoritesLandmarkStore
                ?.getCategories()
                ?.firstOrNull { it.name == GENERAL_CATEGORY_NAME }
                ?.id
                ?: -1

            // -1 marks a missing general category, and an empty list is returned without querying
            // the store.
            if (generalCategoryId == -1) {
                emptyList()
            } else {
                favoritesLandmarkStore?.getLandmarks(generalCategoryId)
            }
        } ?: emptyList()
    }

    private fun getLandmarkFromCustomCategory(categoryName: String): Landmark? {
        return GemCall.execute {
            val category = favoritesLandmarkStore?.getCategories()?.firstOrNull { it.name == categoryName }
            val landmarks = category?.let { favoritesLandmarkStore?.getLandmarks(it.id) }
            // Only the first landmark of the category is used. A missing category or an empty one
            // gives null.
            if (!landmarks.isNullOrEmpty()) {
                landmarks.first()
            } else {
                null
            }
        }
    }
}
