/*
 * Wraps a native public-transport route and exposes its data as Kotlin properties, each calling a
 * private external method on every read with nothing cached. Query methods take coordinates,
 * distances or index ranges and return paths, time-distance values or coordinates computed
 * natively. The status enum is converted from a native integer by matching constants. exportAs
 * turns an EPathFileFormat into its integer value before calling the native export. Buy-ticket
 * records are reached one at a time by index through getBuyTicketInformation.
 */
package com.lorvonex.sdk.routesandnavigation

import android.util.Log
import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.EPathFileFormat
import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.core.PolygonGeographicArea
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.TilesCollectionGeographicArea
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.core.TimeDistanceCoordinate
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemNativeObj

class PTRoute private constructor(address: Long) : GemNativeObj(address) {

    //#region native methods
    external fun getClosestSegment(coordinates: Coordinates): Int
    external fun getDistanceOnRoute(coordinates: Coordinates, activePart: Boolean): Int
    external fun getCoordinateOnRoute(distance: Int): Coordinates
    external fun getPath(start: Int, end: Int): Path
    external fun getTimeDistance(activePart: Boolean): TimeDistance
    external fun getTimeDistanceCoordinates(start: Int, end: Int, step: Int, stepType: Boolean): ArrayList<TimeDistanceCoordinate>
    private external fun waypoints(): ArrayList<Landmark>
    private external fun timeDistance(): TimeDistance
    private external fun geographicArea(): RectangleGeographicArea
    private external fun tilesGeographicArea(): TilesCollectionGeographicArea
    private external fun polygonGeographicArea(): PolygonGeographicArea
    private external fun summary(): String
    private external fun routeListener(): IRouteListener
    private external fun nSetRouteListener(routeListener: IRouteListener)
    private external fun trafficEvents(): ArrayList<RouteTrafficEvent>
    private external fun segments(): ArrayList<RouteSegment>
    private external fun nStatus(): Int
    external fun exportAs(format: Int): DataBuffer
    private external fun terrainProfile(): RouteTerrainProfile
    private external fun dominantRoads(): ArrayList<String>
    private external fun preferences(): RoutePreferences
    external fun hasTollRoads(): Boolean
    external fun hasFerryConnections(): Boolean
    external fun hasIncursCosts(): Boolean
    private external fun ptFare(): String
    private external fun ptFrequency(): Int
    private external fun countBuyTicketInformation(): Int
    /**
     * The index goes to native code unchanged; no range check happens on the Kotlin side.
     */
    external fun getBuyTicketInformation(index: Int): PTBuyTicketInformation
    external fun ptRespectsAllConditions(): Boolean
    external override fun releaseNative(address: Long)
    //#endregion

    //#region properties
    val waypoints: ArrayList<Landmark>
        get() = waypoints()

    val timeDistance: TimeDistance
        get() = timeDistance()

    val geographicArea: RectangleGeographicArea
        get() = geographicArea()

    val tilesGeographicArea: TilesCollectionGeographicArea
        get() = tilesGeographicArea()

    val polygonGeographicArea: PolygonGeographicArea
        get() = polygonGeographicArea()

    val summary: String
        get() = summary()

    /**
     * Getter and setter each cross into native code separately, and setting a listener stores
     * nothing in a Kotlin field, so reads return whatever native code hands back.
     */
    var routeListener: IRouteListener
        get() = routeListener()
        set(value) = nSetRouteListener(value)

    val trafficEvents: ArrayList<RouteTrafficEvent>
        get() = trafficEvents()

    val segments: ArrayList<RouteSegment>
        get() = segments()

    // The native value is matched against each constant's string form
    val status: ERouteStatus
        get() {
            val value = nStatus()
            val result: ERouteStatus? = try {
                // Scans every constant, parses its toString() as an Int and returns the first one
                // equal to value. A non-numeric string throws NumberFormatException and no match
                // throws NoSuchElementException; both are caught below.
                ERouteStatus.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERouteStatus::class}, value: $value  !!")
                null
            }
            // When the lookup failed, the error is logged first and this !! then throws
            // NullPointerException, so callers never receive a null status.
            return result!!
        }

    fun exportAs(format: EPathFileFormat): DataBuffer {
        // Delegates to the Int overload using the constant's value field; the external method is
        // chosen because the argument is an Int.
        return exportAs(format.value)
    }

    val terrainProfile: RouteTerrainProfile
        get() = terrainProfile()

    val dominantRoads: ArrayList<String>
        get() = dominantRoads()

    val preferences: RoutePreferences
        get() = preferences()

    val ptFare: String
        get() = ptFare()

    val ptFrequency: Int
        get() = ptFrequency()

    val countBuyTicketInformation: Int
        get() = countBuyTicketInformation()
    //#endregion
}
