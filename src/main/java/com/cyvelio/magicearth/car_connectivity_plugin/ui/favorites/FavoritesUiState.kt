/*
 * Three states the favorites screen renders: a loading spinner, an empty message, or a list of
 * favorite items.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.favorites

import com.cyvelio.magicearth.car_connectivity_plugin.model.FavoriteItemModel

sealed class FavoritesUiState {
    object Loading : FavoritesUiState()
    object Empty : FavoritesUiState()
    data class Results(val favoritesList: List<FavoriteItemModel>) : FavoritesUiState()
}
