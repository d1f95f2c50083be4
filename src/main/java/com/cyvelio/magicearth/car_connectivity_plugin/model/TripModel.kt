package com.cyvelio.magicearth.car_connectivity_plugin.model

import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import kotlin.math.abs

data class TripModel(
    val name: String = "",
    val preferences: RoutePreferences? = null,
    val waypoints: List<Landmark>? = emptyList(),
    val timestamp: Long = 0,
    val ignoreDeparture: Boolean = false
) {
    /**
     * Equality looks only at transport mode and waypoint coordinates; name, timestamp and
     * ignoreDeparture play no part.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TripModel) return false

        val sameTransportMode = preferences?.transportMode == other.preferences?.transportMode

        // Both waypoint lists must be non-empty and of equal size
        if (waypoints.isNullOrEmpty() || other.waypoints.isNullOrEmpty())
            return false

        if (waypoints.size != other.waypoints.size) return false

        // Waypoints are compared pairwise in order, so the same stops reversed are unequal.
        waypoints.zip(other.waypoints).forEach { (thisWp, otherWp) ->
            val thisCoord = thisWp.coordinates
            val otherCoord = otherWp.coordinates
            // A waypoint without coordinates makes the trips unequal. Example: latitudes 45.12340
            // and 45.12349 differ by 0.00009, within epsilon.
            if (thisCoord == null || otherCoord == null || !thisCoord.getLatitude().equalsEpsilon(otherCoord.getLatitude()) || !thisCoord.getLongitude().equalsEpsilon(otherCoord.getLongitude())) {
                return false
            }
        }

        // Reached only when every waypoint pair matches. Two null preferences count as the same
        // mode.
        return sameTransportMode
    }

    // Extension function to check if two coordinate values are equal within a small epsilon
    private fun Double.equalsEpsilon(other: Double, epsilon: Double = 0.0001): Boolean {
        // The bound is inclusive.
        return abs(this - other) <= epsilon
    }

    override fun hashCode(): Int {
        // Coordinates are matched within an epsilon, so only the mode and waypoint count are hashed.
        var result = preferences?.transportMode?.hashCode() ?: 0
        result = 31 * result + (waypoints?.size ?: 0)
        return result
    }
}
