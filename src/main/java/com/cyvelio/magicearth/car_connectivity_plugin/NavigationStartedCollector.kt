package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.lorvonex.sdk.util.GEMLog

import kotlinx.coroutines.flow.FlowCollector

internal class NavigationStartedCollector(val session: AndroidAutoSession) : FlowCollector<String> {

    /**
     * The event string is never read; everything comes from the repository.
     */
    override suspend fun emit(value: String) {
        val repo = NavigationRepository.getInstance()
        // Only present navigation if the trip isn't already active.
        if (repo.isTripActive()) return
        // The route to present is read from the shared SDK session.
        val route = repo.getActiveNavigationRoute() ?: run {
            // The start event can arrive after the trip already ended, so a missing route is only
            // logged.
            GEMLog.info("AndroidAutoSession", "Navigation started event with no active route in the shared SDK session — already ended; ignoring")
            return
        }
        session.presentActiveNavigation(route)
    }
}
