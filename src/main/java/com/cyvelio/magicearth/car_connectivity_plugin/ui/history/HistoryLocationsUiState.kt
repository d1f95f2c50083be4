/*
 * Models the history locations list as Loading, Empty or Results; HistoryViewModel starts at
 * Loading and then emits one of the others.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.history

import com.cyvelio.magicearth.car_connectivity_plugin.model.LandmarkModel

internal sealed class HistoryLocationsUiState {
    object Empty : HistoryLocationsUiState()
    object Loading : HistoryLocationsUiState()
    data class Results(val historyLocationsList: List<LandmarkModel>) : HistoryLocationsUiState()
}
