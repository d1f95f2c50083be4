/*
 * Wraps a native public-transport route segment, exposing schedule, agency, line and delay data as
 * read-only properties that call a private external method on every read. Transit type and
 * realtime status arrive as integer codes. Each is turned into an enum constant by scanning that
 * enum's constants and comparing their toString() parsed as Int; a failed lookup is logged and
 * then throws. Alerts are fetched one by one through getAlert, which returns a PTAlert whose
 * translations are read by index in the same way.
 */
package com.lorvonex.sdk.routesandnavigation

import android.util.Log
import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemNativeObj

class PTRouteSegment : GemNativeObj {
    private constructor(address: Long) : super(address)
    private constructor(address: Long, is_reference: Boolean) : super(address, is_reference)

    //#region native methods
    private external fun waypoints(): ArrayList<Landmark>
    private external fun timeDistance(): TimeDistance
    private external fun geographicArea(): RectangleGeographicArea
    private external fun summary(): String
    private external fun instructions(): ArrayList<RouteInstruction>
    private external fun name(): String
    private external fun platformCode(): String
    private external fun arrivalTime(): Time
    private external fun departureTime(): Time
    private external fun shortName(): String
    private external fun routeUrl(): String
    private external fun agencyName(): String
    private external fun agencyPhone(): String
    private external fun agencyUrl(): String
    private external fun agencyFareUrl(): String
    private external fun lineFrom(): String
    private external fun lineTowards(): String
    /**
     * Delays are plain Int seconds taken from native code; their sign and the meaning of zero are
     * not interpreted here.
     */
    private external fun arrivalDelayInSeconds(): Int
    private external fun departureDelayInSeconds(): Int
    private external fun nTransitType(): Int
    private external fun nRealtimeStatus(): Int
    private external fun lineBlockID(): Int
    private external fun lineColor(): Rgba
    private external fun lineTextColor(): Rgba
    private external fun countAlerts(): Int

    /**
     * The index goes to native code unchanged, with no range check on the Kotlin side.
     */
    external fun getAlert(index: Int): PTAlert
    external fun isStationWalk(): Boolean
    external fun isCommon(): Boolean
    external fun isSignificant(): Boolean
    external fun hasWheelchairSupport(): Boolean
    external fun hasBicycleSupport(): Boolean
    external fun hasIncursCosts(): Boolean
    external fun stayOnSameTransit(): Boolean
    //#endregion
    external override fun releaseNative(address: Long)

    //#region properties
    val waypoints: ArrayList<Landmark>
        get() = waypoints()

    val timeDistance: TimeDistance
        get() = timeDistance()

    val geographicArea: RectangleGeographicArea
        get() = geographicArea()

    val summary: String
        get() = summary()

    val instructions: ArrayList<RouteInstruction>
        get() = instructions()

    val name: String
        get() = name()

    val platformCode: String
        get() = platformCode()

    val arrivalTime: Time
        get() = arrivalTime()

    val departureTime: Time
        get() = departureTime()

    val shortName: String
        get() = shortName()

    val routeUrl: String
        get() = routeUrl()

    val agencyName: String
        get() = agencyName()

    val agencyPhone: String
        get() = agencyPhone()

    val agencyUrl: String
        get() = agencyUrl()

    val agencyFareUrl: String
        get() = agencyFareUrl()

    val lineFrom: String
        get() = lineFrom()

    val lineTowards: String
        get() = lineTowards()

    val arrivalDelayInSeconds: Int
        get() = arrivalDelayInSeconds()

    val departureDelayInSeconds: Int
        get() = departureDelayInSeconds()

    // The native value is matched against each constant's string form
    val transitType: ETransitType
        get() {
            // The value is read once from native code, so the log line reports the same number
            // that was matched.
            val value = nTransitType()
            val result: ETransitType? = try {
                // Throws NumberFormatException if a constant's toString() is not numeric and
                // NoSuchElementException if none matches; both are caught below and turned into
                // null.
                ETransitType.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ETransitType::class}, value: $value  !!")
                null
            }
            // A null result makes !! throw NullPointerException after the log line, so callers
            // never see a null transitType.
            return result!!
        }

    val realtimeStatus: ERealtimeStatus
        get() {
            val value = nRealtimeStatus()
            val result: ERealtimeStatus? = try {
                // Same lookup as transitType: a native value of 2 returns the first constant whose
                // toString() is "2"; otherwise it logs and throws at the !! below.
                ERealtimeStatus.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ERealtimeStatus::class}, value: $value  !!")
                null
            }
            return result!!
        }

    val lineBlockID: Int
        get() = lineBlockID()

    /**
     * lineColor and lineTextColor are separate native reads and return Rgba objects unchanged.
     */
    val lineColor: Rgba
        get() = lineColor()

    val lineTextColor: Rgba
        get() = lineTextColor()

    val countAlerts: Int
        get() = countAlerts()
    //#endregion
}
