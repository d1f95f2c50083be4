/*
 * Covers the four states the search screen renders: loading, no results, landmark results, or the
 * category list.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.search

import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkModel

sealed class SearchUiState {
    object Loading : SearchUiState()
    object Empty : SearchUiState()
    data class Results(val results: List<LandmarkModel>) : SearchUiState()
    object POICategoriesList : SearchUiState()
}
