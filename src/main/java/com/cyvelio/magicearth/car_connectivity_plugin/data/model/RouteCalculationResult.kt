/*
 * Models a route calculation outcome as either computed routes or an error message.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.model

import com.lorvonex.sdk.routesandnavigation.Route

/**
 * Outcome of a route calculation.
 */
sealed class RouteCalculationResult {
    data class Success(val routes: List<Route>) : RouteCalculationResult()
    data class Error(val message: String) : RouteCalculationResult()
}
