package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import android.graphics.Bitmap

import com.lorvonex.sdk.routesandnavigation.Route

/**
 * Memoizes values derived from the active [Route] so they are not re-read from the SDK on every
 * access.
 *
 * The first read after the route is set (or after an invalidation) populates the cache and the
 * following reads return the stored value.
 */
internal class RouteCache(private val imageFactory: NavigationImageFactory) {

    /** Traffic event data copied out of the SDK objects. */
    data class TrafficEventData(
        val delay: Int,
        val length: Int,
        val distanceToDestination: Int,
        val isRoadblock: Boolean,
        val imageUid: Long,
        val icon: Bitmap?,
    )

    private var route: Route? = null

    private var destinationName: String? = null
    private var destinationLatitude: Double? = null
    /**
     * Has no null state. A null destinationLatitude marks both coordinates as unread, so they must
     * always be written together.
     */
    private var destinationLongitude: Double = 0.0
    private var waypointCount: Int? = null

    private var trafficEvents: List<TrafficEventData>? = null
    /**
     * Only meaningful while trafficEvents is non-null.
     */
    private var trafficRefreshedAtMs: Long = 0

    /** Points the cache at a (possibly new) route, dropping everything derived from the old one. */
    fun setRoute(route: Route?) {
        this.route = route
        // Invalidates even when the same route is set again.
        invalidate()
    }

    /** Forgets destination/traffic data; the next read recomputes from the current route. */
    fun invalidate() {
        destinationName = null
        destinationLatitude = null
        destinationLongitude = 0.0
        waypointCount = null
        trafficEvents = null
        trafficRefreshedAtMs = 0
    }

    /** Forgets just the traffic snapshot; the next read re-fetches it from [route]. */
    fun invalidateTraffic() {
        trafficEvents = null
        trafficRefreshedAtMs = 0
    }

    /** Name of the last waypoint of the route, or "Destination" when there is none. */
    fun getDestinationName(): String {
        var result = destinationName
        if (result == null) {
            val waypoint = route?.waypoints?.lastOrNull()
            // The fallback name is cached as well, so it is not re-read until the cache is
            // invalidated.
            result = waypoint?.name ?: "Destination"
            destinationName = result
        }
        return result
    }

    /** Latitude of the last waypoint (the destination). 0.0 if route is null or has no waypoints. */
    fun getDestinationLatitude(): Double =
        destinationLatitude ?: readDestinationLatLon().first

    /** Longitude of the last waypoint (the destination). 0.0 if route is null or has no waypoints. */
    fun getDestinationLongitude(): Double {
        // Relies on the latitude sentinel; readDestinationLatLon fills both fields.
        if (destinationLatitude == null) readDestinationLatLon()
        return destinationLongitude
    }

    private fun readDestinationLatLon(): Pair<Double, Double> {
        // The coordinates come from the last waypoint, as does the name.
        val pos = route?.waypoints?.lastOrNull()?.coordinates
        val lat = pos?.getLatitude() ?: 0.0
        val lon = pos?.getLongitude() ?: 0.0
        destinationLatitude = lat
        destinationLongitude = lon
        return lat to lon
    }

    /** Number of waypoints of the route, 0 if there is no route. */
    fun getWaypointCount(): Int =
        waypointCount ?: (route?.waypoints?.size ?: 0).also { waypointCount = it }

    /**
     * Traffic events on the route, each with its delay, length, position along the route, type,
     * image uid and icon bitmap.
     *
     * Refreshed at most once every 300 seconds; within that interval the cached snapshot is reused.
     */
    fun trafficEvents(): List<TrafficEventData> {
        val now = System.currentTimeMillis()
        val cached = trafficEvents
        // The check is inclusive. A snapshot taken at t is reused through t + 300000 ms. If the
        // wall clock moves backwards, the difference is negative and the snapshot is still reused.
        return if (cached != null && now - trafficRefreshedAtMs <= TTL_MS) {
            cached
        } else {
            rebuildTrafficEvents(now)
        }
    }

    /** Sum of traffic delays (in seconds) lying ahead of the user. */
    fun trafficDelaySecondsAhead(remainingDistance: Int): Int =
        trafficDelayAhead(trafficEvents(), remainingDistance)

    private fun rebuildTrafficEvents(now: Long): List<TrafficEventData> {
        // With no route this yields an empty list, which is cached like any other snapshot.
        val snapshot = route?.trafficEvents.orEmpty().map { event ->
            TrafficEventData(
                delay = event.delay,
                length = event.length,
                distanceToDestination = event.distanceToDestination,
                isRoadblock = event.isRoadblock,
                imageUid = event.image?.uid ?: -1L,
                icon = imageFactory.trafficEventImage(event),
            )
        }
        trafficEvents = snapshot
        trafficRefreshedAtMs = now
        return snapshot
    }

    private companion object {
        /**
         * 300000 ms is 5 minutes.
         */
        const val TTL_MS = 300_000L
    }
}
