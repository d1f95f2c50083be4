package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The constructor is private and there is no nativeAlloc override. Instances come only from
 * produce, which returns null on error.
 */
class RouteBookmarks private constructor(nativeAdress: Long) :
    GemNativeObj(nativeAdress) {
    /**
     * get the number of route bookmarks
     * @return the number of route bookmarks
     */
    val size get() = size()

    /**
     * Backs size and is read natively on every access, so it reflects any add, remove or clear
     * made earlier.
     */
    private external fun size(): Int

    /**
     * get the name of the route bookmark found at the specified index
     * @return the name or null on error
     */
    external fun getName(index: Int): String?

    /**
     * get the filepath
     * @return the path
     */
    val filepath get() = filePath()

    private external fun filePath(): String?

    /**
     * get the waypoints of the route found at the specified index
     * @return the waypoints or null on error
     */
    external fun getWaypoints(index: Int): ArrayList<Landmark>?

    /**
     * get the route preferences of the route found at the specified index
     * @return the route preferences or null on error
     */
    external fun getPreferences(index: Int): RoutePreferences?

    /**
     * get the timestamp of when the route was created
     * @return the timestamp
     */
    external fun getTimestamp(index: Int): Time?

    /**
     * removes the route bookmark found at the specified index
     */
    external fun remove(index: Int)

    /**
     * add a route
     * @return possible error
     */
    external fun add(
        name: String,
        waypoints: ArrayList<Landmark>?,
        preferences: RoutePreferences? = null,
        overwrite: Boolean = false
    ): Int

    /**
     * exports a file at the specified path with the content of the bookmarks file found at index
     * @return possible error
     */
    external fun exportToFile(index: Int, path: String?): Int

    /**
     * add more trips
     * @return possible error
     */
    external fun addTrips(filename: String): Int

    /**
     * set the sort order for the route bookmarks list
     */
    fun setSortOrder(order: ERouteBookmarksSortOrder) {
        // Passes the enum's raw value. There is no getter, so the current order cannot be read
        // back here.
        nSetSortOrder(order.value)
    }

    private external fun nSetSortOrder(order: Int)

    /**
     * update the name and/or waypoints and/or preferences of a route bookmark
     * @return error code
     */
    external fun update(
        index: Int,
        name: String? = null,
        waypoints: ArrayList<Landmark>? = null,
        preferences: RoutePreferences? = null
    ): Int

    /**
     * remove all bookmarks
     */
    external fun clear()

    /**
     * Only release is overridden. Allocation happens natively inside produce.
     */
    protected external override fun releaseNative(nativeAdress: Long)

    /**
     * These functions act on a Landmark passed in, not on a bookmarks instance, so they need no
     * produced file. Int results are error codes.
     */
    companion object {
        /**
         * Creates a bookmarks file
         *
         * @param name The bookmark filename
         * @param dir Optional directory of the file.
         *
         * @return A new RouteBookmarks object or null in case of error.
         */
        external fun produce(name: String, dir: String? = null): RouteBookmarks?

        // Waypoint track data

        /**
         * determine if a landmark has track data attached
         *
         * @return true if the landmark has track data, false otherwise
         */
        external fun waypointHasTrackData(lmk: Landmark): Boolean

        /**
         * set track data attached to a landmark
         *
         * @param lmk the waypoint
         * @param track the track data to set
         * @return error. Possible error is : InvalidField
         */
        external fun setWaypointTrackData(lmk: Landmark, track: Path): Int

        /**
         * get track data attached to a landmark
         *
         * @param lmk the waypoint
         * @return the waypoint associated track data, or null
         */
        external fun getWaypointTrackData(lmk: Landmark): Path?

        /**
         * reverse the track data attached to a landmark
         *
         * @param lmk the waypoint
         * @return error. Possible error is : InvalidField
         */
        external fun reverseWaypointTrackData(lmk: Landmark): Int

        /**
         * set the departure and destination coordinates to a track data
         *
         * @param lmk the waypoint
         * @param dep the departure
         * @param dst the destination
         * @return error. Possible error is : InvalidField
         */
        external fun setWaypointTrackDepartureAndDestination(
            lmk: Landmark,
            dep: Coordinates?,
            dst: Coordinates?
        ): Int
    }
}
