/*
 * A favorites entry is either a landmark with an optional display label or a folder with a name
 * and category id.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

sealed class FavoriteItemModel {
    data class FavoriteLandmarkItem(val landmarkModel: LandmarkModel, val displayLabel: String? = null) : FavoriteItemModel()
    data class FavoriteFolderItem(val name: String, val categoryId: Int) : FavoriteItemModel()
}
