package com.lorvonex.sdk

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * The engine's answers, given by a test or the example (through libGEM's script hook, stubs/native/script.c):
 * once a GEM*View class is played, every native of it answers from that class's answer table below (a value, or a
 * function of the call's arguments; a native without one answers the stand-in's defaults: 0, false, "", null), and
 * every call is recorded, so a test can see the user's action (didTap*, didSelect*, didCloseView) reach the engine.
 * Play only after the app has loaded the engine (EnginePlayer.startToMap).
 */
object EngineScript {
    private val classes = Collections.synchronizedSet(LinkedHashSet<String>())
    private val tables = ConcurrentHashMap<String, Map<String, Any?>>()

    /** The calls made, as (simple class name, method, arguments). */
    val calls: MutableList<Triple<String, String, List<Any?>>> = Collections.synchronizedList(mutableListOf())

    @JvmStatic
    external fun install()

    /** The natives of owner (its own and those it inherits, e.g. from ListView) answer from table (by method name). */
    fun play(owner: Class<*>, table: Map<String, Any?> = emptyMap()) {
        tables[owner.simpleName] = table
        var added = false
        var type: Class<*>? = owner
        while (type != null && type.name.startsWith("com.lorvonex.")) {
            added = classes.add(type.name) or added
            type = type.superclass
        }
        if (added) install()
    }

    /** The arguments of each call of owner.method that the program made, in order. */
    fun callsOf(owner: Class<*>, method: String): List<List<Any?>> =
        synchronized(calls) { calls.filter { it.first == owner.simpleName && it.second == method }.map { it.third } }

    @JvmStatic
    fun scriptedClasses(): Array<String> = synchronized(classes) { classes.toTypedArray() }

    /** The engine stand-in's call of className.method (className in internal form) on self (its class if static). */
    @JvmStatic
    fun answer(className: String, method: String, self: Any?, arguments: Array<Any?>): Any? {
        val owner = if (self == null || self is Class<*>) className.substringAfterLast('/') else self.javaClass.simpleName
        calls.add(Triple(owner, method, arguments.toList()))
        @Suppress("UNCHECKED_CAST")
        return when (val answer = tables[owner]?.get(method)) {
            is Function1<*, *> -> (answer as (Array<Any?>) -> Any?)(arguments)
            else -> answer
        }
    }

    // ---- Answer tables, one per GEM*View class (group 8a: map, find a place, routes, place screens) ----

    /** GEMDirectionsView: a directions view with three transport modes, the second one chosen, two waypoints. */
    val directions: Map<String, Any?> = mapOf(
        "getViewType" to 0, // EDirectionsView
        "getTransportModesCount" to 3,
        "getTransportModeName" to { a: Array<Any?> -> listOf("Car", "Walk", "Bike")[a[1] as Int] },
        "getSelectedTransportModeIndex" to 1,
        "getWaypointsCount" to 2,
        "getWaypointText" to { a: Array<Any?> -> listOf("My position", "Central Station")[a[1] as Int] },
        "isWaypointEnabled" to true,
        "isRouteButtonEnabled" to true,
        "getText" to "Route",
    )

    /** GEMWaypointsView: a titled route of two waypoints, the second the destination, with a pen button; rows deletable. */
    val waypoints: Map<String, Any?> = mapOf(
        "getTitle" to "Waypoints",
        "getItemsCount" to 2,
        "getItemText" to { a: Array<Any?> -> listOf("Home", "Work")[a[1] as Int] },
        "isDestination" to { a: Array<Any?> -> a[1] == 1 },
        "getEditButtonsCount" to 1,
        "getEditButtonType" to 0, // EPen
        "itemHasAction" to true,
    )

    /** GEMRouteDescriptionView: two turn instructions. */
    val routeDescription: Map<String, Any?> = mapOf(
        "getItemsCount" to 2,
        "getItemText" to { a: Array<Any?> -> listOf("Turn left", "Arrive")[a[1] as Int] },
        "getItemStatusText" to "200",
    )

    /** GEMPublicTransportRoutesView: two public-transport routes. */
    val publicTransportRoutes: Map<String, Any?> = mapOf(
        "getTitle" to "Public transport",
        "getItemsCount" to 2,
        "getTripDuration" to { a: Array<Any?> -> listOf("25 min", "40 min")[a[1] as Int] },
    )

    /** GEMRoadblocksView: one roadblock. */
    val roadblocks: Map<String, Any?> = mapOf(
        "getTitle" to "Roadblocks",
        "getItemsCount" to 1,
        "getItemText" to { a: Array<Any?> -> if (a[2] == 0) "A1 closure" else "" },
    )

    /** GEMNavInfoView, navigating: a turn ahead, the speed, and a navigation menu of two items. */
    val navigation: Map<String, Any?> = mapOf(
        "getTurnInstruction" to "Turn right onto Main Street",
        "getDistanceToNextTurn" to "300",
        "getDistanceToNextTurnUnit" to "m",
        "getCurrentSpeed" to "48",
        "getMenuItemsCount" to 2,
        "getMenuItemText" to { a: Array<Any?> -> listOf("Search along route", "Report")[a[1] as Int] },
    )

    /** GEMNavInfoView, head-up display: hudType is the layout the engine asks for (THUDType ordinal, 1 to 4). */
    @Volatile
    var hudType = 1
    val headUpDisplay: Map<String, Any?> = mapOf(
        "getHeadUpDisplayType" to { _: Array<Any?> -> hudType },
        "getCurrentSpeed" to "88",
        "getETA" to "12:30",
        "getDistanceToNextTurn" to "1.2",
        "getDistanceToNextTurnUnit" to "km",
    )

    /** GEMSafetyCameraView: a fixed camera with its speed limit (getText by TSpeedCameraViewField ordinal). */
    val safetyCamera: Map<String, Any?> = mapOf(
        "getText" to { a: Array<Any?> -> mapOf(0 to "Fixed camera", 1 to "50", 2 to "km/h")[a[1]] ?: "" },
    )

    /** GEMTrafficEventView: a roadwork that the user may delete (getText by TTrafficEventField ordinal). */
    val trafficEvent: Map<String, Any?> = mapOf(
        "getText" to { a: Array<Any?> -> if (a[1] == 0) "Roadworks" else "" },
        "hasDeleteAction" to true,
    )

    /** GEMAndroidAutoStatusView: the phone's screen while the car shows the app (getText by TAndroidAutoStatusViewField). */
    val androidAutoStatus: Map<String, Any?> = mapOf(
        "getText" to { a: Array<Any?> -> listOf("Android Sphere", "Connected to the car", "Disconnect", "I am not driving", "")[a[1] as Int] },
    )

    /** GEMSearchView: a free-text search (no title: the search bar) listing two places in one chapter. */
    val search: Map<String, Any?> = mapOf(
        "getViewType" to 1, // EFreeTextSearch
        "getListType" to 0, // EOneChapterList
        "getFilterHint" to "Search places",
        "getItemsCount" to 2,
        "getItemText" to { a: Array<Any?> -> listOf("Central Cafe", "Cafe Europa")[a[1] as Int] },
        "getItemDescription" to "Main Street",
    )

    /** GEMHistoryView: two pages of two places each (items by page). */
    val history: Map<String, Any?> = mapOf(
        "getPagesCount" to 2,
        "getItemsCount" to 2,
        "getItemText" to { a: Array<Any?> -> listOf(listOf("Home", "Airport"), listOf("Route to work", "Route home"))[a[1] as Int][a[2] as Int] },
    )

    /** GEMWeatherView: a day-time forecast with now / hourly / daily tabs and two days. */
    val weather: Map<String, Any?> = mapOf(
        "getTitle" to "Weather in Lyon",
        "getText" to { a: Array<Any?> -> listOf("Now", "Hourly", "Daily")[a[1] as Int] },
        "getCurrentConditionsInfo" to { a: Array<Any?> -> mapOf(1 to "21", 2 to "°C", 8 to "1")[a[1]] ?: "" }, // 8: EDayLight
        "getDailyItemsCount" to 2,
        "getDailyItemDay" to { a: Array<Any?> -> listOf("Monday", "Tuesday")[a[1] as Int] },
    )

    /** GEMRouteProfileView: the route profile's title. */
    val routeProfile: Map<String, Any?> = mapOf(
        "getTitle" to "Elevation profile",
    )

    /** GEMRouteDescriptionPagerView: one route's page of two turns. */
    val routeDescriptionPager: Map<String, Any?> = mapOf(
        "getPagesCount" to 1,
        "getTitle" to "Fastest",
        "getItemsCount" to 2,
        "getItemText" to { a: Array<Any?> -> listOf("Turn left", "Arrive")[a[2] as Int] },
    )

    /** GEMToolbarView: the map's top toolbar, its search bar with the engine's hint. */
    val mapTopToolbar: Map<String, Any?> = mapOf(
        "getType" to 5, // EMapTop
        "getSearchBarHint" to "Search here",
    )
}
