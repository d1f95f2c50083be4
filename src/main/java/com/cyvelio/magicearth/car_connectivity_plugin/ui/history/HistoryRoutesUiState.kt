/*
 * Route-history counterpart of the locations state; HistoryViewModel may emit Results with an
 * empty list if the first trip's conversion returns null.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.history

import com.cyvelio.magicearth.car_connectivity_plugin.model.HistoryRouteModel

internal sealed class HistoryRoutesUiState {
    object Empty : HistoryRoutesUiState()
    object Loading : HistoryRoutesUiState()
    data class Results(val historyRoutesList: List<HistoryRouteModel>) : HistoryRoutesUiState()
}
