/*
 * Builds RouteOverviewViewModel with the given waypoints and optional preferences, which its
 * constructor uses to start the route calculation.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.RoutePreferences

class RouteOverviewViewModelFactory(private val waypoints: List<Landmark>, private val preferences: RoutePreferences? = null) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked, so a RouteOverviewViewModel is returned whatever modelClass is
        // requested.
        return RouteOverviewViewModel(waypoints, preferences) as T
    }
}
