/*
 * States a route overview can be in: loading, an error with a message, or a finished calculation
 * carrying optional route models and the unit system to show them in.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview

import com.cyvelio.magicearth.car_connectivity_plugin.model.RouteModel
import com.lorvonex.sdk.core.EUnitSystem

sealed class RouteOverviewUiState {
    data class RouteCalculationDone(
        val routes: List<RouteModel>? = null,
        val unitSystem: EUnitSystem
    ) : RouteOverviewUiState()

    data class Error(val message: String) : RouteOverviewUiState()

    object Loading : RouteOverviewUiState()
}
