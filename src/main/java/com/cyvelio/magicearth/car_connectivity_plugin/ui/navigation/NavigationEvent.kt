/*
 * These events report changes in the navigation session, including starting, stopping, rerouting,
 * traffic updates, waypoints and errors. The data-class events carry route, timing or position
 * values, and the object events carry no data. The companion maps an SDK navigation status to one
 * of these events.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import com.lorvonex.sdk.routesandnavigation.ENavigationStatus
import com.lorvonex.sdk.routesandnavigation.Route

sealed class NavigationEvent {
    object Started : NavigationEvent()

    object Stopped : NavigationEvent()

    object Resumed : NavigationEvent()

    object RouteRecalculatingStarted : NavigationEvent()

    object RouteRecalculatingFinished : NavigationEvent()

    object TrafficEventsUpdated : NavigationEvent()

    data class BetterRouteDetected(
        val route: Route,
        val travelTime: Int,
        val delay: Int,
        val timeGain: Int
    ) : NavigationEvent()

    data class WaypointReached(
        val latitude: Double,
        val longitude: Double
    ) : NavigationEvent()

    object DestinationReached : NavigationEvent()

    data class Error(val message: String) : NavigationEvent()

    object WaitingForGPS : NavigationEvent()

    companion object {
        /**
         * WaitingRoute counts as the start of a route recalculation. Running and
         * WaitingReturnToRoute both map to Resumed, so callers cannot tell the two apart. Because
         * the when is exhaustive, any new status value needs a branch here.
         */
        fun forStatus(status: ENavigationStatus): NavigationEvent =
            when (status) {
                ENavigationStatus.WaitingRoute -> RouteRecalculatingStarted
                ENavigationStatus.WaitingGPS -> WaitingForGPS
                ENavigationStatus.Running,
                ENavigationStatus.WaitingReturnToRoute -> Resumed
            }
    }

}
