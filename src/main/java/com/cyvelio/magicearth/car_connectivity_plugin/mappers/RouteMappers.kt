/*
 * Turns an SDK Route into display models. toRouteModel builds an "HH:mm" arrival time plus total
 * distance and time, and toTripModel collects the route's waypoints. Both run inside
 * GemCall.execute and return a default model when it yields null. Arrival time starts from the
 * destination's local time, adds travel time including traffic delay, and is then offset-corrected
 * for formatting.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.mappers

import com.cyvelio.magicearth.car_connectivity_plugin.model.RouteModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.TripModel
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.core.TimezoneResult
import com.lorvonex.sdk.core.TimezoneService
import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Route.toRouteModel(): RouteModel {
    return GemCall.execute {
        if (this.getInstructions().isEmpty()) {
            // Returning early here guards the [0] index on the instructions below.
            return@execute RouteModel()
        }

        // Retrieve the remaining travel time from the first instruction's time-distance object.
        val totalTime = this.getInstructions()[0].remainingTravelTimeDistance?.totalTime ?: 0

        // Include any time delay caused by traffic events affecting this route.
        val totalTimeWithTraffic = totalTime + GemUtil.getTrafficEventsDelay(this, true)

        val tzRes = TimezoneResult()
        // The destination is the last waypoint, or a default Coordinates when there are none. If
        // tzRes.localTime stays null, the current local time is used instead.
        TimezoneService.getTimezoneInfoWithCoordinates(
            tzRes,
            this.waypoints?.lastOrNull()?.coordinates ?: Coordinates(),
            Time.universalTime ?: Time(),
            ProgressListener()
        )

        val timeAtDest = tzRes.localTime ?: Time().apply { setLocalTime() }
        val currTimeMillis = timeAtDest.longValue
        // totalTimeWithTraffic is treated as seconds, so 1800 adds 1,800,000 ms.
        val arrivalTimeMillis = currTimeMillis + totalTimeWithTraffic * 1000

        // Logic for UI Display (Time Conversion)
        val defaultTimeZone = TimeZone.getDefault()
        val cal = Calendar.getInstance(defaultTimeZone)
        val isDaylightSavingsTime = defaultTimeZone.inDaylightTime(Date(arrivalTimeMillis))
        // SimpleDateFormat adds the device zone's raw offset and DST saving back when it prints.
        // Subtracting them first makes the HH:mm show arrivalTimeMillis as it is. For example, at
        // UTC+1 during DST, 7,200,000 ms is removed.
        cal.timeInMillis =
            arrivalTimeMillis - (defaultTimeZone.rawOffset + if (isDaylightSavingsTime) defaultTimeZone.dstSavings else 0)
        val formattedTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.time)

        // Extract total distance and total time of the route.
        val totalDistance = this.timeDistance?.totalDistance ?: 0
        val trackingTime = this.timeDistance?.totalTime?.toLong() ?: 0L

        RouteModel(formattedTime, totalDistance, trackingTime)
    } ?: RouteModel()
}


fun Route.toTripModel(ignoreDeparture: Boolean = false): TripModel {
    return GemCall.execute {
        val allWaypoints = ArrayList<Landmark>()

        this.waypoints?.let { waypoints ->
            allWaypoints.addAll(waypoints)

            // The departure waypoint is dropped only when there are at least two waypoints, so a
            // route with 3 waypoints keeps 2.
            if (!ignoreDeparture && waypoints.size > 1) {
                allWaypoints.removeAt(0)
            }
        }

        TripModel("", this.preferences, allWaypoints, ignoreDeparture = ignoreDeparture)
    } ?: TripModel()
}
