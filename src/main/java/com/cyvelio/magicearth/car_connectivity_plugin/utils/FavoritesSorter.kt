package com.cyvelio.magicearth.car_connectivity_plugin.utils

import com.cyvelio.magicearth.car_connectivity_plugin.model.FavoriteItemModel
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemCall

import kotlin.math.abs

object FavoritesSorter {
  private const val SORT_NAME = 1
  private const val SORT_TIME = 2
  private const val SORT_DISTANCE = 3

  /**
   * The magnitude of [sorting] selects the criterion ([SORT_NAME] name, [SORT_DISTANCE] distance).
   * The sign selects direction: a non-negative value sorts ascending, a negative value descending.
   */
  fun sort(
    items: List<FavoriteItemModel.FavoriteLandmarkItem>,
    sorting: Int,
    reference: Coordinates
  ): List<FavoriteItemModel.FavoriteLandmarkItem> {
    if (items.size < 2) return items // Sorting a collection of 0 or 1 elements is an unneeded waste
    val asc = sorting >= 0 // Ascending if current sorting value is >=0 else descending
    val criterion = abs(sorting)
    // Criteria without a branch, such as SORT_TIME or zero, keep input order, reversed when
    // negative.
    var sorted = when (criterion) {
      // Case-sensitive, unlike sortFolders, which lowercases names first.
      SORT_NAME -> items.sortedBy { it.landmarkModel.name }

      // Compute all distances first; an item without a computed distance
      // sorts as infinitely far away.
      SORT_DISTANCE -> {
        // If GemCall.execute returns null, every distance is missing and the stable sort keeps
        // input order.
        val distances = GemCall.execute {
          items.associateWith { item ->
            Coordinates(item.landmarkModel.latitude, item.landmarkModel.longitude)
              .getDistance(reference)
          }
        } ?: emptyMap()
        items.sortedBy { distances[it] ?: Double.MAX_VALUE }
      }

      else -> items
    }
    if (!asc) sorted = sorted.reversed()
    return sorted
  }

  /** Sorts folders alphabetically by name; a negative name sorting reverses the order. */
  fun sortFolders(
    folders: List<FavoriteItemModel.FavoriteFolderItem>,
    sorting: Int
  ): List<FavoriteItemModel.FavoriteFolderItem> {
    if (folders.size < 2) return folders
    // Case-insensitive; only a negative name sorting reverses, so other criteria always give
    // ascending names.
    val sorted = folders.sortedBy { it.name.lowercase() }
    return if (abs(sorting) == SORT_NAME && sorting < 0) sorted.reversed() else sorted
  }
}
