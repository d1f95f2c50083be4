/*
 * Keeps visited places and saved trips in two SDK stores, opened by name on first use and shared
 * by all methods here. Before a landmark is added, its coordinates are matched against stored
 * ones; a match only renames the stored entry. A trip is matched to a bookmark by a key prefix
 * built from its waypoints and preferences, or failing that by comparing loaded trips, and is then
 * updated in place or added. Reads rebuild TripModel objects per bookmark index through loadTrip,
 * filter them, sort them newest first and cap them at 40, while the trip store is trimmed to 100
 * entries.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.cyvelio.magicearth.car_connectivity_plugin.data.model.RouteBookmarkNameKey
import com.cyvelio.magicearth.car_connectivity_plugin.model.TripModel
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.places.LandmarkStore
import com.lorvonex.sdk.places.LandmarkStoreService
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.RouteBookmarks
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.util.GemCall
import kotlin.math.abs

object HistoryRepository {

    /**
     * Bookmark count kept after saveTrip adds a new entry; indices at or above this are removed.
     */
    private const val MAX_STORE_ITEMS_NUMBER = 100
    /**
     * Cap on entries returned by the list getters, applied after sorting.
     */
    private const val MAX_LIST_ITEMS_NUMBER = 40

    /**
     * If the lookup yields null, lazy caches that null and never retries, so every use goes
     * through ?.
     */
    private val historyLandmarkStore by lazy {
        GemCall.execute {
            LandmarkStoreService().getLandmarkStoreByName("History")
        }
    }

    private val routeBookmarks by lazy {
        GemCall.execute {
            RouteBookmarks.produce("Trips")
        }
    }

    fun getHistoryLandmarks(): List<Landmark> {
        val historicLandmarks = GemCall.execute {
            historyLandmarkStore?.getLandmarks()?.toMutableList()?.apply {
                // Newest first; sortByDescending puts landmarks without a timestamp last.
                if (size > 1) sortByDescending { it.timestamp?.longValue }
            }?.take(MAX_LIST_ITEMS_NUMBER)
        }

        return historicLandmarks ?: emptyList()
    }

    /**
     * Returns whatever the store's add or update call yields, or null when the store or the stored
     * landmark is missing.
     */
    fun addLandmarkToHistory(landmark: Landmark): Int? {
        return GemCall.execute {
            // -1 means no stored landmark sits within 0.00001 degrees on both axes, or the
            // landmark has no coordinates.
            val currentLandmarkId = getLandmarkId(landmark)
            if (currentLandmarkId == -1) {
                // Landmark does not exist in history.
                historyLandmarkStore?.addLandmark(landmark)
            } else {
                // Landmark already exists in history. Only a landmark obtained from the store can
                // be updated, so the stored entry takes the new name.
                historyLandmarkStore?.getLandmark(currentLandmarkId)?.let { stored ->
                    stored.name = landmark.name
                    historyLandmarkStore?.updateLandmark(stored)
                }
            }
        }
    }

    fun getHistoryRoutes(): List<TripModel> {
        return GemCall.execute {
            // With no trip store the block yields null, which becomes an empty list below.
            val trips = routeBookmarks ?: return@execute null
            val routes = mutableListOf<TripModel>()
            val validTransportModes = listOf(ERouteTransportMode.Car, ERouteTransportMode.Lorry)
            
            // Bookmarks that fail to load, or whose preferences or transport mode are null, are
            // skipped.
            for (i in 0 until trips.size) {
                val tripModel = loadTrip(i)
                if (tripModel != null) {
                    // Filter by transport mode
                    tripModel.preferences?.transportMode?.let { mode ->
                        if (validTransportModes.contains(mode)) {
                            // Filter by ignoreDeparture == false
                            if (!tripModel.ignoreDeparture) {
                                routes.add(tripModel)
                            }
                        }
                    }
                }
            }
            // Timestamps are the milliseconds read in loadTrip, where a missing one counts as 0
            // and sorts last.
            if (routes.size > 1) routes.sortByDescending { it.timestamp }
            routes.take(MAX_LIST_ITEMS_NUMBER)
        } ?: emptyList()
    }

    /**
     * Prefers the custom part of the stored key; otherwise builds a name from the waypoints, and
     * returns an empty string when there are none.
     */
    fun getTripName(trip: TripModel): String {
        val customName = RouteBookmarkNameKey.extractCustomName(trip.name).removeSuffix("\n")
        if (customName.isNotEmpty()) return customName

        val wps = trip.waypoints
        if (!wps.isNullOrEmpty()) {
            return getDefaultTripName(wps)
        }

        return ""
    }

    fun saveTrip(trip: TripModel): Unit? {
        return GemCall.execute {
            // Without the trip store, or with no waypoints, nothing is saved.
            val bookmarks = routeBookmarks ?: return@execute Unit
            val wps = trip.waypoints?.toCollection(ArrayList()) ?: arrayListOf()
            if (wps.isEmpty()) return@execute Unit

            val waypoints = wps.toList()
            val keyPrefix =
                RouteBookmarkNameKey.defaultKey(waypoints, trip.preferences, trip.ignoreDeparture)

            // A missing name becomes an empty string, which never matches a non-empty prefix.
            val names = (0 until bookmarks.size).map { index ->
                bookmarks.getName(index) ?: ""
            }

            val indexByKey = names
                .indexOfFirst { it.startsWith(keyPrefix) }

            // Only names not in key format are compared by loading the whole trip and checking
            // equality with ==, so keyed entries are matched by prefix alone.
            val indexBySignature = if (indexByKey == -1) {
                names.withIndex().firstOrNull { (index, name) ->
                    !RouteBookmarkNameKey.isKeyFormat(name) && loadTrip(index) == trip
                }?.index ?: -1
            } else indexByKey

            // An unnamed trip keeps the custom name of the bookmark it matches. The else branch
            // runs only when both searches found nothing, so getOrNull(-1) gives an empty name.
            val nameForStorage = if (trip.name.isEmpty()) {
                if (indexBySignature != -1) {
                    RouteBookmarkNameKey.extractCustomName(names[indexBySignature])
                } else {
                    names.getOrNull(indexByKey) ?: ""
                }
            } else trip.name

            val bookmarkName = RouteBookmarkNameKey.create(
                waypoints,
                trip.preferences,
                trip.ignoreDeparture,
                nameForStorage
            )

            // A match is overwritten at its index; otherwise the trip is added and the store is
            // trimmed.
            if (indexBySignature != -1) {
                bookmarks.update(indexBySignature, bookmarkName, wps, trip.preferences)
            } else {
                bookmarks.add(bookmarkName, wps, trip.preferences, true)
                // For example, 101 bookmarks after the add removes index 100 only; at 100 or fewer
                // the range is empty. Removing from the top down keeps lower indices valid.
                for (i in bookmarks.size - 1 downTo MAX_STORE_ITEMS_NUMBER) {
                    bookmarks.remove(i)
                }
            }
            Unit
        }
    }

    private fun getLandmarkId(landmark: Landmark): Int {
        return GemCall.execute {
            val coords = landmark.coordinates ?: return@execute -1
            // A 5.0 by 5.0 area around the point narrows the search before the exact coordinate
            // check below.
            val searchArea = RectangleGeographicArea(coords, 5.0, 5.0)
            val existingLandmarks = historyLandmarkStore?.getLandmarksByArea(searchArea)

            for (existingLandmark in existingLandmarks.orEmpty()) {
                val lmCoords = existingLandmark.coordinates
                val landmarkCoords = landmark.coordinates
                if (lmCoords != null && landmarkCoords != null) {
                    if (abs(lmCoords.getLatitude() - landmarkCoords.getLatitude()) < 0.00001 &&
                        abs(lmCoords.getLongitude() - landmarkCoords.getLongitude()) < 0.00001
                    ) {
                        return@execute existingLandmark.id
                    }
                } else {
                    // A stored landmark without coordinates ends the search with -1, even if a
                    // later one would match.
                    return@execute -1
                }
            }
            -1
        } ?: -1
    }

    private fun loadTrip(index: Int): TripModel? {
        return GemCall.execute {
            // Waypoints and preferences are required; a missing name becomes an empty string and a
            // missing timestamp becomes 0.
            val waypoints = routeBookmarks?.getWaypoints(index) ?: return@execute null
            val preferences = routeBookmarks?.getPreferences(index) ?: return@execute null
            val storageName = routeBookmarks?.getName(index) ?: ""
            val preferencesClone = clonePreferences(preferences)
            val timestampMs = routeBookmarks?.getTimestamp(index)?.asLong() ?: 0L
            // Whether the trip is A-to-B is read from the stored name together with the waypoint
            // count.
            val isAtoB = RouteBookmarkNameKey.extractIsAtoB(storageName, waypoints.size)

            TripModel(storageName, preferencesClone, waypoints, timestampMs, isAtoB)
        }
    }

    /**
     * Builds a new RoutePreferences and copies only the properties listed here; any other property
     * keeps its default value.
     */
    private fun clonePreferences(original: RoutePreferences): RoutePreferences {
        return RoutePreferences().apply {
            accurateTrackMatch = original.accurateTrackMatch
            algorithmType = original.algorithmType
            alternativeRoutesBalancedSorting = original.alternativeRoutesBalancedSorting
            alternativesSchema = original.alternativesSchema
            avoidBikingHillFactor = original.avoidBikingHillFactor
            avoidCarpoolLanes = original.avoidCarpoolLanes
            avoidFerries = original.avoidFerries
            avoidMotorways = original.avoidMotorways
            avoidTollRoads = original.avoidTollRoads
            avoidTraffic = original.avoidTraffic
            avoidTurnAroundInstruction = original.avoidTurnAroundInstruction
            avoidUnpavedRoads = original.avoidUnpavedRoads
            buildTerrainProfile = original.buildTerrainProfile
            carProfile = original.carProfile
            departureHeading = original.departureHeading
            evProfile = original.evProfile
            ignoreRestrictionsOverTrack = original.ignoreRestrictionsOverTrack
            maximumDistanceConstraint = original.maximumDistanceConstraint
            maximumTransferTimeInMinutes = original.maximumTransferTimeInMinutes
            maximumWalkDistance = original.maximumWalkDistance
            minimumTransferTimeInMinutes = original.minimumTransferTimeInMinutes
            pathAlgorithm = original.pathAlgorithm
            pedestrianProfile = original.pedestrianProfile
            resultDetails = original.resultDetails
            routeGroupIdsEarlierLater = original.routeGroupIdsEarlierLater
            routeType = original.routeType
            routeTypePreferences = original.routeTypePreferences
            sortingStrategy = original.sortingStrategy
            timestamp = original.timestamp
            transportMode = original.transportMode
            truckProfile = original.truckProfile
            useBikes = original.useBikes
            useWheelchair = original.useWheelchair
        }
    }

    /**
     * The last waypoint is the destination. With more than one waypoint, AppStrings.toVia is
     * formatted with the destination and the names before it; for example, waypoints A, B, C give
     * C with "A, B".
     */
    private fun getDefaultTripName(wps: List<Landmark>): String {
        if (wps.isEmpty()) return ""
        val size = wps.size

        var name = wps[size - 1].name ?: ""
        val via = getIntermediateWaypointsName(wps)

        name = if (size > 1) {
            String.format(AppStrings.toVia, name, via)
        } else {
            String.format(AppStrings.to, name)
        }
        return name
    }

    private fun getIntermediateWaypointsName(wps: List<Landmark>): String {
        var name = ""
        // Covers all waypoints but the last, skipping null or empty names, so "A", "", "B"
        // followed by a destination give "A, B".
        wps.subList(0, wps.size - 1).forEach { wp ->
            wp.name?.let {
                if (it.isNotEmpty()) {
                    if (name.isNotEmpty()) name += ", "
                    name += it
                }
            }
        }
        return name
    }
}
