package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

/**
 * Sum of non-roadblock traffic delays (in seconds) lying ahead of the user.
 *
 * An event counts only while the distance still to drive reaches the front of it
 * (`distanceToDestination - length`).
 */
internal fun trafficDelayAhead(
    events: List<RouteCache.TrafficEventData>,
    remainingDistance: Int,
): Int = events
    .filter { !it.isRoadblock }
    .filter { it.delay > 0 }
    .filter { remainingDistance >= it.distanceToDestination - it.length }
    .sumOf { it.delay }
