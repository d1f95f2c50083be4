package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.EPathFileFormat
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.core.PolygonGeographicArea
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.TilesCollectionGeographicArea
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.core.TimeDistanceCoordinate
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Wraps a native route. Every property getter in this class calls into native code on each read
 * and caches nothing, so keep the result in a local when it is used more than once.
 */
class Route : GemNativeObj {
    constructor() : super()

    /**
     * Private, so Kotlin callers can only build a Route with the no-argument constructor. This one
     * wraps an existing native address.
     */
    private constructor(nativeAddress: Long) : super(nativeAddress)

    /**
     * Same as above, but also passes isRef through to GemNativeObj.
     */
    private constructor(nativeAddress: Long, isRef: Boolean) : super(nativeAddress, isRef)

    /**
     * Waypoints from the route
     *
     * A list of the [Landmark]s that were used to calculate the route.
     * return the waypoints of this route
     */
    val waypoints get() = waypoints()
    /**
     * toPTRoute and toEVRoute return nullable results, so either check these flags first or handle
     * null after the downcast.
     */
    external fun isPTRoute(): Boolean
    external fun isEVRoute(): Boolean

    /**
     * Nullable result. The public waypoints property passes null through unchanged.
     */
    private external fun waypoints(): ArrayList<Landmark>?

    /**
     * Time and distance for this route
     * @return The time and distance of the route
     */
    val timeDistance get() = timeDistance()

    /**
     * Backs the timeDistance property, which takes no activePart argument. Use getTimeDistance for
     * the active-part variant.
     */
    private external fun timeDistance(): TimeDistance?

    /**
     * Geographical bounding box fitting this route
     * @return The geographic area covered by this route or null in case of error.
     */
    val geographicArea get() = geographicArea()

    private external fun geographicArea(): RectangleGeographicArea?

    /**
     * Tiles collection geographic area of this route
     */
    val tilesGeographicArea get() = tilesGeographicArea()

    private external fun tilesGeographicArea(): TilesCollectionGeographicArea?

    /**
     * Polygon geographic area of this route
     */
    val polygonGeographicArea get() = polygonGeographicArea()

    private external fun polygonGeographicArea(): PolygonGeographicArea?

    /**
     * getSummary
     * A bit of information about this route.
     * return summary text
     */
    val summary get() = summary()

    /**
     * Backs the summary property. The result is nullable and passed through unchanged.
     */
    private external fun summary(): String?

    /**
     * Listener attached to this route
     */
    var routeListener
        get() = routeListener()
        set(value) = nSetRouteListener(value)

    /**
     * The setter forwards null to native code as is, so assigning null to routeListener is
     * accepted.
     */
    private external fun routeListener(): IRouteListener?
    private external fun nSetRouteListener(routeListener: IRouteListener?)

    /**
     * Check if route requested ferry connections
     * @return True if ferry is set on route
     */
    external fun hasFerryConnections(): Boolean

    /**
     * Check if route requested toll roads
     * @return True if Toll Road is set on route
     */
    external fun hasTollRoads(): Boolean

    /**
     * Check if route requested a toll cost type
     * @return True if route has a toll cost type
     */
    external fun hasIncursCosts(): Boolean

    /**
     * Return the path between route's start and end point
     * @param start start distance of the path
     * @param end end distance of the path
     * @return The path of the route
     */
    external fun getPath(start: Int, end: Int): Path?

    external fun exportAs(format: Int): DataBuffer?

    fun exportAs(format: EPathFileFormat): DataBuffer? {
        // Passes the enum's raw value to the Int overload. The Int overload is public too, so it
        // can receive values outside EPathFileFormat.
        return exportAs(format.value)
    }

    /**
     * Get coordinate on route at a certain distance from the start point
     * @param distance distance on the route of the searched point
     * @return the coordinate on the route at the given distance
     */
    external fun getCoordinateOnRoute(distance: Int): Coordinates?

    /**
     * Get distance between start point and a certain coordinate on route
     * @param coordinates the coordinates up to which the distance is computed
     * @param activePart whether only the active part of the route is used
     * @return the distance between the start point and the given coordinate
     */
    external fun getDistanceOnRoute(coordinates: Coordinates, activePart: Boolean): Int

    /**
     * Get the route segment closest to a certain coordinate
     * @param coordinates the coordinates for which the closest segment is searched
     * return the index of the segment
     */
    external fun getClosestSegment(coordinates: Coordinates): Int

    /**
     * Gets route time-distance
     *
     * @param activePart whether only the active part of the route is used
     * @return simplified time-distance
     */
    external fun getTimeDistance(activePart: Boolean): TimeDistance?

    /**
     * Get estimated time to traverse and distance to span each interval in parts of the route
     *
     * @param start distance on route to start the analysis
     * @param end distance on route to stop the analysis
     * @param step interval to move from a point in the analysis to another
     * @param stepType true if step represents a time interval, distance interval otherwise
     * @return intervals [ timeDistanceElements ]
     */
    external fun getTimeDistanceCoordinates(
        start: Int,
        end: Int,
        step: Int,
        stepType: Boolean
    ): ArrayList<TimeDistanceCoordinate>?

    private external fun restrictionSections(): ArrayList<RestrictionSection>?
    private external fun tollSections(): ArrayList<TollSection>?

    /**
     * getInstructions
     * Get the list of all the instructions required to reach the destination
     * using this route.
     *
     * return list of instructions
     */
    fun getInstructions(): ArrayList<RouteInstruction> = segments()?.flatMapTo(ArrayList()) { it.getInstructions() ?: arrayListOf() } ?: arrayListOf()

    /**
     * Get Terrain profile object
     * return route terrain profile object
     */
    val terrainProfile get() = terrainProfile()

    private external fun terrainProfile(): RouteTerrainProfile?

    /**
     * Get the list of known roads that occur along the way of this route
     * return dominant roads
     */
    val dominantRoads get() = dominantRoads()

    private external fun dominantRoads(): ArrayList<String>?

    /**
     * Get the list of route segments. If public transport or EV to be applied, use RouteSegment.toXXXRouteSegment() to cast it to specialized object
     * @return route segments
     */
    val segments get() = segments()

    /**
     * Backs segments and getInstructions. getInstructions turns a null segment list, or a null
     * instruction list on any segment, into an empty list, so its result is never null.
     */
    private external fun segments(): ArrayList<RouteSegment>?

    /**
     * Get the list of traffic events on the route
     * @return list of the traffic events
     */
    val trafficEvents get() = trafficEvents()

    private external fun trafficEvents(): ArrayList<RouteTrafficEvent>?

    /**
     * Get the status of the route
     * @return route status
     */
    val status get() = EnumHelp.fromInt<ERouteStatus>(nStatus())

    /**
     * Raw status code. The status property converts it through EnumHelp.fromInt on every read.
     */
    private external fun nStatus(): Int

    /**
     * If route is a PT route, this function returns the downcasted object.
     * @return cast object
     */
    external fun toPTRoute(): PTRoute?

    /**
     * If route is a EV route, this function returns the downcasted object.
     * @return cast object
     */
    external fun toEVRoute(): EVRoute?

    /**
     * Method used to check if two objects are equal
     * @param value: the object to be checked if it is equal with the current object
     * @return true if the the 2 objects are equal
     */
    external fun equalsTo(value: Route): Boolean

    /**
     * The preferences of this route
     */
    val preferences get() = preferences()

    private external fun preferences(): RoutePreferences?

    /**
     * A way to associate generic data (such a label or tag) to this route
     */
    var extraInfo
        get() = extraInfo()
        set(value) = nSetExtraInfo(value)

    /**
     * Both accessors are nullable, so extraInfo can be cleared by assigning null.
     */
    private external fun extraInfo(): ArrayList<Parameter>?
    private external fun nSetExtraInfo(value: ArrayList<Parameter>?)

    /**
     * Private, unlike exportAs(Int). Traffic export is reachable only through the EPathFileFormat
     * overload.
     */
    private external fun exportTrafficAs(format: Int): DataBuffer?

    /**
     * Return the traffic export data of the route
     * @param format The format of data
     * @return The buffer of export data or NULL
     */
    fun exportTrafficAs(format: EPathFileFormat): DataBuffer? {
        // Forwards format.value. The enum determines the Int the native side receives.
        return exportTrafficAs(format.value)
    }

    /**
     * List of the restriction sections on the route.
     * @note see RestrictionSection.hasXXXRestriction for details
     * @return list of restrictions
     */
    val restrictionSections get() = restrictionSections()

    /**
     * List of the toll sections on the route.
     * @return list of toll sections
     */
    val tollSections get() = tollSections()

    /**
     * Native allocation hook for the no-argument constructor path of GemNativeObj.
     */
    protected external override fun nativeAlloc(): Long
    /**
     * Frees the native route. Implemented natively.
     */
    protected external override fun releaseNative(nativeAdress: Long)
}
