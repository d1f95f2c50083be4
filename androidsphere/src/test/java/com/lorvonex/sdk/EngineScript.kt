package com.lorvonex.sdk

import android.os.Looper
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** A class's answers by method name, each a function of the call's (boxed) arguments. */
typealias Answers = Map<String, (Array<Any?>) -> Any?>

/**
 * The GEM engine's part in the androidsphere tests, through the engine stand-in's script hook
 * (stubs/native/script.c): once a class is played ([play]), each native it declares or inherits answers from the
 * answers of the called object's class (by simple name, e.g. GEMMapsView for a native it inherits from ListView), else
 * from those of the declaring class, else the stand-in's defaults (0, false, "", empty, null); every call is noted in
 * [calls] as "Owner.method(arguments)" ([callsOf], [await]). Play classes after the engine library is loaded
 * (EnginePlayer.startToMap). Below, the answers of the screens that the tests open.
 */
object EngineScript {
    private val classes = LinkedHashSet<String>()
    private val tables = ConcurrentHashMap<String, Answers>()

    /** The calls made so far, each as "Owner.method(arg, arg)" (Owner: the called object's simple class name). */
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Rebinds the natives of [scriptedClasses] to [answer] (the engine stand-in serves it). */
    @JvmStatic
    external fun install()

    @JvmStatic
    fun scriptedClasses(): Array<String> = synchronized(classes) { classes.toTypedArray() }

    /** The natives of owner (its own and those it inherits, e.g. from ListView) answer from this script; owner's [answers]. */
    fun play(owner: Class<*>, answers: Answers = emptyMap()) {
        tables[owner.simpleName] = answers
        synchronized(classes) {
            var type: Class<*>? = owner
            while (type != null && type.name.startsWith("com.lorvonex.")) {
                classes.add(type.name)
                type = type.superclass
            }
        }
        System.loadLibrary("GEM")
        install()
    }

    /** Waits (running the main looper) until the engine was called as [call], e.g. "didTapItem(7, 0)". */
    fun await(call: String) {
        fun called() = synchronized(calls) { calls.any { it.substringAfter('.') == call } }
        val deadline = System.currentTimeMillis() + 5_000
        while (!called() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("engine not called as $call; calls: $calls", called())
    }

    /** The calls of owner.method made so far, each as its arguments, e.g. "(31, 0, 1)". */
    fun callsOf(owner: String, method: String): List<String> =
        synchronized(calls) { calls.filter { it.startsWith("$owner.$method(") }.map { it.removePrefix("$owner.$method") } }

    @JvmStatic
    fun answer(className: String, method: String, self: Any?, args: Array<Any?>): Any? {
        val declaring = className.substringAfterLast('/')
        val owner = if (self is Class<*>) self.simpleName else self?.javaClass?.simpleName ?: declaring
        calls.add("$owner.$method" + args.joinToString(", ", "(", ")"))
        return (tables[owner]?.get(method) ?: tables[declaring]?.get(method))?.invoke(args)
    }

    /** A ListView's answers: a title, one chapter, and these items (each with a description "<item> info"). */
    private fun list(title: String, vararg items: String): Answers = mapOf(
        "getTitle" to { title },
        "getItemsCount" to { items.size },
        "getItemText" to { a -> items[a[1] as Int] },
        "getItemDescription" to { a -> items[a[1] as Int] + " info" },
        "getChaptersCount" to { 1 },
        "getChapterItemsCount" to { items.size },
        "getChapterItemText" to { a -> items[a[2] as Int] },
        "getChapterItemDescription" to { a -> items[a[2] as Int] + " info" })

    /** A PagerView's answers: two pages, "<title> 1" and "<title> 2", each with one chapter of these items. */
    private fun pager(title: String, vararg items: String): Answers = mapOf(
        "getPagesCount" to { 2 },
        "getTitle" to { a -> "$title ${(a[1] as Int) + 1}" },
        "getItemsCount" to { items.size },
        "getItemText" to { a -> items[a[2] as Int] },
        "getItemDescription" to { a -> items[a[2] as Int] + " info" },
        "getChaptersCount" to { 1 },
        "getChapterItemsCount" to { items.size },
        "getChapterItemText" to { a -> items[a[3] as Int] },
        "getChapterItemDescription" to { a -> items[a[3] as Int] + " info" })

    /** Every PagerView's tabs (asked on one object for another's view): online content, then local content. */
    val PAGER_TABS: Answers = mapOf("getTabImageType" to { a -> (a[1] as Int) + 1 })

    /** GEMMapsView (a ListView): one chapter of two maps and the "Update all" header button. */
    val MAPS: Answers = list("Maps", "Austria", "Belgium") + mapOf(
        "getHeaderButtonsCount" to { 1 },
        "getHeaderButtonText" to { "Update all" },
        "isHeaderButtonEnabled" to { true },
        "getFilterHint" to { "Search maps" })
    val MAPS_PAGER: Answers = pager("Maps", "Austria", "Belgium")
    val UPDATE_MAPS: Answers = list("Update maps", "Austria", "Belgium") + mapOf(
        "getHeaderButtonsCount" to { 1 },
        "getHeaderButtonText" to { "Cancel update" })
    val VOICES: Answers = list("Voices", "English", "German")
    val VOICES_PAGER: Answers = pager("Voices", "English", "German")
    val MAP_STYLES: Answers = list("Map styles", "Basic", "Terrain")
    val MAP_STYLES_PAGER: Answers = pager("Map styles", "Basic", "Terrain")

    /** GEMVideoLogsView: two recordings, the second of the old format (played here from its file). */
    val VIDEO_LOGS: Answers = list("Recordings", "Trip 1", "Trip 2") + mapOf(
        "getSummary" to { "2 recordings" },
        "getPath" to { a -> "/sdcard/recordings/trip${(a[1] as Int) + 1}.mp4" },
        "isOldFormat" to { a -> a[1] == 1 },
        "getDeparture" to { "Home" },
        "getDestination" to { "Work" },
        "getDuration" to { "12 min" })
    val SCREENSHOTS: Answers = list("Screenshots", "Shot 1", "Shot 2") + mapOf(
        "getPath" to { a -> "/sdcard/screenshots/shot${(a[1] as Int) + 1}.png" },
        "itemHasAction" to { true })
    /** GEMSetFileNameView's fields: title, label, the proposed name, the done button. */
    val SET_FILE_NAME: Answers = mapOf("getFieldText" to { a -> listOf("Name the file", "File name", "trip", "Save").getOrElse(a[1] as Int) { "" } })
    val UPLOAD: Answers = mapOf(
        "getTitle" to { "Send a log" },
        "getUploadString" to { "Send" },
        "getNameString" to { "Name" },
        "getEmailString" to { "E-mail" },
        "getEmail" to { "me@example.org" },
        "getIssueDescriptionString" to { "What happened" })
    /** GEMChartView (driver behaviour): two measures and a score. */
    val CHART: Answers = mapOf(
        "getTitle" to { "Driving score" },
        "getChartInfoName" to { a -> "Info ${a[1]}" },
        "getItemsCount" to { 2 },
        "getItemName" to { a -> if (a[1] == 0) "Speeding" else "Braking" },
        "getItemValue" to { a -> 60 + (a[1] as Int) * 10 },
        "getAggregateScore" to { 75 })

    /** The names of SETTINGS' items, one a TSettingItemType (item i has type i). */
    val SETTING_NAMES = listOf("Sound", "Volume", "Zoom", "Version", "Units", "Traffic", "Speed warning", "Departure",
        "Offline maps", "Route colour", "Display")

    /** GEMSettingsView: one chapter with an item of every TSettingItemType, in the types' order. */
    val SETTINGS: Answers = mapOf(
        "getTitle" to { "Settings" },
        "getChaptersCount" to { 1 },
        "getChapterText" to { "General" },
        "getItemsCount" to { SETTING_NAMES.size },
        "getItemType" to { a -> a[2] },
        "getItemText" to { a -> SETTING_NAMES[a[2] as Int] },
        "isItemEnabled" to { true },
        "getItemTextValue" to { "7.1" },
        "getBoolValue" to { true },
        "getItemBoolText" to { "Show traffic" },
        "getIntValue" to { 5 }, "getIntMinValue" to { 0 }, "getIntMaxValue" to { 10 },
        "getIntTextValue" to { "5" }, "getIntMinTextValue" to { "0" }, "getIntMaxTextValue" to { "10" },
        "getDoubleValue" to { 1.5 }, "getDoubleMinValue" to { 1.0 }, "getDoubleMaxValue" to { 2.0 },
        "getDoubleTextValue" to { "1.5x" }, "getDoubleMinTextValue" to { "1x" }, "getDoubleMaxTextValue" to { "2x" },
        "getOptionsListCount" to { 2 },
        "getOptionsListText" to { a -> if (a[3] == 0) "Metric" else "Imperial" },
        "getOptionsListSelectedItemIndex" to { 1 },
        "getItemStatusProgress" to { 0.5f },
        "getItemStatusBadge" to { "3" },
        "getPTReferenceTimeYear" to { 2026 }, "getPTReferenceTimeMonth" to { 11 }, "getPTReferenceTimeDay" to { 16 },
        "getPTReferenceTimeHour" to { 9 }, "getPTReferenceTimeMinute" to { 30 })

    val SOCIAL_REPORTS: Answers = list("Report", "Police", "Accident")
    /** GEMSocialEventView: the event the map's card shows. */
    val SOCIAL_EVENT: Answers = mapOf(
        "getText" to { "Accident" },
        "getDescription" to { "Left lane closed" },
        "getScore" to { "12" },
        "getTime" to { "5 min ago" })
    val REQUEST_PERMISSION: Answers = mapOf(
        "getTitle" to { "Location" },
        "getMessage" to { "Allow the location to navigate" })
    /** Native's UI strings (What's New titles, its button). */
    val UI_STRINGS: Answers = mapOf("getUIString" to { a -> "UI string ${a[0]}" })

    /** GEMOptionsListView (a ListView): the options list the engine opens over any screen. */
    val OPTIONS_LIST: Answers = list("Route type", "Fastest", "Shortest")

    /** GEMAboutView's fields, each "About <field>", the support address an e-mail. */
    val ABOUT: Answers = mapOf("getText" to { a -> if (a[1] == 7) "support@example.org" else "About ${a[1]}" })
    /** GEMDonateView's texts: the form is shown (no "no data" text); the minimum's message takes the amount. */
    val DONATE: Answers = mapOf("getText" to { a -> if (a[1] == 8) "At least %s" else "Donate ${a[1]}" })

    /** GEMDirectionsView: a directions view with three transport modes, the second one chosen, two waypoints. */
    val directions: Answers = mapOf(
        "getViewType" to { 0 }, // EDirectionsView
        "getTransportModesCount" to { 3 },
        "getTransportModeName" to { a -> listOf("Car", "Walk", "Bike")[a[1] as Int] },
        "getSelectedTransportModeIndex" to { 1 },
        "getWaypointsCount" to { 2 },
        "getWaypointText" to { a -> listOf("My position", "Central Station")[a[1] as Int] },
        "isWaypointEnabled" to { true },
        "isRouteButtonEnabled" to { true },
        "getText" to { "Route" },
    )

    /** GEMWaypointsView: a titled route of two waypoints, the second the destination, with a pen button; rows deletable. */
    val waypoints: Answers = mapOf(
        "getTitle" to { "Waypoints" },
        "getItemsCount" to { 2 },
        "getItemText" to { a -> listOf("Home", "Work")[a[1] as Int] },
        "isDestination" to { a -> a[1] == 1 },
        "getEditButtonsCount" to { 1 },
        "getEditButtonType" to { 0 }, // EPen
        "itemHasAction" to { true },
    )

    /** GEMRouteDescriptionView: two turn instructions. */
    val routeDescription: Answers = mapOf(
        "getItemsCount" to { 2 },
        "getItemText" to { a -> listOf("Turn left", "Arrive")[a[1] as Int] },
        "getItemStatusText" to { "200" },
    )

    /** GEMPublicTransportRoutesView: two public-transport routes. */
    val publicTransportRoutes: Answers = mapOf(
        "getTitle" to { "Public transport" },
        "getItemsCount" to { 2 },
        "getTripDuration" to { a -> listOf("25 min", "40 min")[a[1] as Int] },
    )

    /** GEMRoadblocksView: one roadblock. */
    val roadblocks: Answers = mapOf(
        "getTitle" to { "Roadblocks" },
        "getItemsCount" to { 1 },
        "getItemText" to { a -> if (a[2] == 0) "A1 closure" else "" },
    )

    /** GEMGpxTracksView: two tracks of one chapter, the first with a description. */
    val gpxTracks: Answers = mapOf(
        "getFilterHint" to { "Search tracks" },
        "getItemsCount" to { 2 },
        "getItemText" to { a -> listOf("Morning run", "Alps tour")[a[1] as Int] },
        "getItemDescription" to { a -> if (a[1] == 0) "5 km" else "" },
    )

    /** GEMSetRoadblockView's fields by TSetRoadblockField ordinal: title, name label, proposed name, done, from, to, modes. */
    val setRoadblock: Answers = mapOf(
        "getFieldText" to { a -> listOf("Set roadblock", "Name", "A1 closure", "Done", "From", "To", "Car", "Truck", "Bike")[a[1] as Int] },
    )

    /** GEMNavInfoView, navigating: a turn ahead, the speed, and a navigation menu of two items. */
    val navigation: Answers = mapOf(
        "getTurnInstruction" to { "Turn right onto Main Street" },
        "getDistanceToNextTurn" to { "300" },
        "getDistanceToNextTurnUnit" to { "m" },
        "getCurrentSpeed" to { "48" },
        "getMenuItemsCount" to { 2 },
        "getMenuItemText" to { a -> listOf("Search along route", "Report")[a[1] as Int] },
    )

    /** GEMNavInfoView, head-up display: hudType is the layout the engine asks for (THUDType ordinal, 1 to 4). */
    @Volatile
    var hudType = 1
    val headUpDisplay: Answers = mapOf(
        "getHeadUpDisplayType" to { hudType },
        "getCurrentSpeed" to { "88" },
        "getETA" to { "12:30" },
        "getDistanceToNextTurn" to { "1.2" },
        "getDistanceToNextTurnUnit" to { "km" },
    )

    /** GEMSafetyCameraView: a fixed camera with its speed limit (getText by TSpeedCameraViewField ordinal). */
    val safetyCamera: Answers = mapOf(
        "getText" to { a -> mapOf(0 to "Fixed camera", 1 to "50", 2 to "km/h")[a[1]] ?: "" },
    )

    /** GEMTrafficEventView: a roadwork that the user may delete (getText by TTrafficEventField ordinal). */
    val trafficEvent: Answers = mapOf(
        "getText" to { a -> if (a[1] == 0) "Roadworks" else "" },
        "hasDeleteAction" to { true },
    )

    /** GEMAndroidAutoStatusView: the phone's screen while the car shows the app (getText by TAndroidAutoStatusViewField). */
    val androidAutoStatus: Answers = mapOf(
        "getText" to { a -> listOf("Android Sphere", "Connected to the car", "Disconnect", "I am not driving", "")[a[1] as Int] },
    )

    /** GEMSearchView: a free-text search (no title: the search bar) listing two places in one chapter. */
    val search: Answers = mapOf(
        "getViewType" to { 1 }, // EFreeTextSearch
        "getListType" to { 0 }, // EOneChapterList
        "getFilterHint" to { "Search places" },
        "getItemsCount" to { 2 },
        "getItemText" to { a -> listOf("Central Cafe", "Cafe Europa")[a[1] as Int] },
        "getItemDescription" to { "Main Street" },
    )

    /** GEMHistoryView: two pages of two places each (items by page). */
    val history: Answers = mapOf(
        "getPagesCount" to { 2 },
        "getItemsCount" to { 2 },
        "getItemText" to { a -> listOf(listOf("Home", "Airport"), listOf("Route to work", "Route home"))[a[1] as Int][a[2] as Int] },
    )

    /** GEMWeatherView: a day-time forecast with now / hourly / daily tabs and two days. */
    val weather: Answers = mapOf(
        "getTitle" to { "Weather in Lyon" },
        "getText" to { a -> listOf("Now", "Hourly", "Daily")[a[1] as Int] },
        "getCurrentConditionsInfo" to { a -> mapOf(1 to "21", 2 to "°C", 8 to "1")[a[1]] ?: "" }, // 8: EDayLight
        "getDailyItemsCount" to { 2 },
        "getDailyItemDay" to { a -> listOf("Monday", "Tuesday")[a[1] as Int] },
    )

    /** GEMRouteProfileView: the route profile's title. */
    val routeProfile: Answers = mapOf(
        "getTitle" to { "Elevation profile" },
    )

    /** GEMRouteDescriptionPagerView: one route's page of two turns. */
    val routeDescriptionPager: Answers = mapOf(
        "getPagesCount" to { 1 },
        "getTitle" to { "Fastest" },
        "getItemsCount" to { 2 },
        "getItemText" to { a -> listOf("Turn left", "Arrive")[a[2] as Int] },
    )

    /** GEMToolbarView: the map's top toolbar, its search bar with the engine's hint. */
    val mapTopToolbar: Answers = mapOf(
        "getType" to { 5 }, // EMapTop
        "getSearchBarHint" to { "Search here" },
    )
}
