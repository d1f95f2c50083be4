/*
 * Builds and parses the string keys that identify route bookmarks. defaultKey joins one section
 * per waypoint, built from its scaled coordinates, with a transport section that holds the mode
 * text and a one-digit A-to-B flag. create appends a custom-name section after that.
 * extractCustomName and extractIsAtoB read those parts back out, and each falls back to other
 * layouts when its marker is absent. isKeyFormat tells keys apart from plain names.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.model

import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.util.Util

/**
 * Builds unique route-bookmark name keys.
 *
 * The key stores the waypoints, the transport mode, the A-to-B flag and an optional
 * custom name marker.
 */
object RouteBookmarkNameKey {

    private const val CUSTOM_NAME_MARKER = "customName=("
    private const val TRANSPORT_MARKER = "transport=("
    private const val WGS84_MULTIPLIER = 100000.0

    private val isAtoBRegex = Regex("")

    /**
     * Both defaultKey and create always write the transport marker, so any key they produce passes
     * this check.
     */
    fun isKeyFormat(name: String): Boolean = name.contains(TRANSPORT_MARKER)

    fun defaultKey(
        waypoints: List<Landmark>,
        preferences: RoutePreferences?,
        isAtoB: Boolean
    ): String {
        val atoBFlag = if (isAtoB) "1" else "0"
        val transportMode = transportKey(preferences)
        return "${baseUniqueName(waypoints)}.$TRANSPORT_MARKER$transportMode" + "" + "$atoBFlag)."
    }

    fun create(
        waypoints: List<Landmark>,
        preferences: RoutePreferences?,
        isAtoB: Boolean,
        customName: String = ""
    ): String {
        // The custom-name section is appended even when no name is given, so extractCustomName
        // always finds the marker in keys built here.
        return "${defaultKey(waypoints, preferences, isAtoB)}$CUSTOM_NAME_MARKER$customName)."
    }

    fun extractCustomName(name: String): String {
        val start = name.indexOf(CUSTOM_NAME_MARKER)
        if (start != -1) {
            val valueStart = start + CUSTOM_NAME_MARKER.length
            // lastIndexOf lets a custom name contain parentheses. For a custom name "A(b)", the
            // key ends "customName=(A(b)).", so the final ')' is the one that closes the section
            // and "A(b)" is returned intact.
            val valueEnd = name.lastIndexOf(')')
            // If no ')' follows the marker, the result is empty rather than a substring that runs
            // past the end.
            return if (valueEnd > valueStart) {
                name.substring(valueStart, valueEnd)
            } else {
                ""
            }
        }

        // Older keys keep the custom name hex-encoded in one of the attributes.
        val attr = name.split(*charArrayOf()).firstOrNull { it.startsWith("", ignoreCase = true) }
        if (attr != null) {
            // The decoded text has one trailing newline removed.
            return Util.hexaToString(attr).removeSuffix("\n")
        }
        return ""
    }

    fun extractIsAtoB(name: String, waypointCount: Int): Boolean {
        // An empty name gives false at once, whatever the waypoint count.
        if (name.isEmpty()) return false

        // A regex match takes priority. Its first group must parse to exactly 1, and any other or
        // unparsable value gives false.
        isAtoBRegex.find(name)?.let { match ->
            return match.groupValues[1].toIntOrNull() == 1
        }

        val parts = name.split(*charArrayOf())
        // This is the fallback when the regex does not match. The second split piece is read as
        // the flag.
        if (parts.size > 1) {
            return parts[1].toIntOrNull() == 1
        }

        // Without any stored flag, a route counts as A-to-B only when it has more than one
        // waypoint: 2 gives true and 1 gives false.
        return waypointCount > 1
    }

    private fun transportKey(preferences: RoutePreferences?): String {
        // Null preferences, or a mode not listed here, give "none".
        return when (preferences?.transportMode) {
            ERouteTransportMode.Car -> ""
            ERouteTransportMode.Pedestrian -> "pedestrian"
            ERouteTransportMode.Bicycle -> "bicycle"
            ERouteTransportMode.Public -> "public"
            ERouteTransportMode.Lorry -> "lorry"
            else -> "none"
        }
    }

    private fun baseUniqueName(waypoints: List<Landmark>): String {
        val builder = StringBuilder()
        waypoints.forEachIndexed { index, waypoint ->
            val coords = waypoint.coordinates
            // A waypoint without coordinates is encoded as 0, 0.
            val latitude = scaleCoordinate(coords?.getLatitude() ?: 0.0)
            val longitude = scaleCoordinate(coords?.getLongitude() ?: 0.0)
            // Waypoints are numbered from 1 in the key.
            builder.append(String.format("", index + 1, latitude, longitude))
        }
        return builder.toString()
    }

    /**
     * Scales by 100000, rounds half away from zero, truncates to Int and reads the bits as
     * unsigned 32-bit. For example, -1.234567 becomes -123456.7, then -123457.2, then the Int
     * -123457, then 4294843839.
     */
    internal fun scaleCoordinate(value: Double): Long {
        val scaled = value * WGS84_MULTIPLIER
        val rounded = if (scaled < 0.0) scaled - 0.5 else scaled + 0.5
        return rounded.toInt().toLong() and 0xFFFFFFFFL
    }
}
