package com.lorvonex.sdk

import android.os.Looper
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * The GEM engine's part in the androidsphere tests, through the engine stand-in's script hook
 * (stubs/native/script.c): once a class is played, each of its natives answers what the test scripted for it
 * ([on]), else the stand-in's defaults (0, false, "", empty, null), and every call is noted ([called], [await]).
 * Play classes after the engine library is loaded (EnginePlayer.startToMap).
 *
 * Answers may also be given per called object, under its class's simple name (e.g. "GEMMapsView.getTitle" for a
 * native GEMMapsView inherits from ListView, else "ListView.getTitle"): [on] with an owner name, or whole answer
 * tables ([use]; below, one table a GEM*View class); such calls are noted as "Owner.method[arguments]" ([callsOf],
 * [actions]).
 */
object EngineScript {
    private val classes = LinkedHashSet<String>()
    private val answers = Collections.synchronizedMap(HashMap<String, (self: Any?, args: Array<Any?>) -> Any?>())
    private val callTexts = Collections.synchronizedList(mutableListOf<String>())
    private val ownerAnswers = Collections.synchronizedMap(HashMap<String, (Array<Any?>) -> Any?>())
    private val ownerCalls = Collections.synchronizedList(mutableListOf<String>())

    /** Rebinds the natives of [scriptedClasses] to [answer] (the engine stand-in serves it). */
    @JvmStatic
    external fun install()

    @JvmStatic
    fun scriptedClasses(): Array<String> = synchronized(classes) { classes.toTypedArray() }

    /** The natives of [owners] (the classes that declare them) answer from this script. */
    fun play(vararg owners: KClass<*>) {
        synchronized(classes) { owners.forEach { classes.add(it.java.name) } }
        install()
    }

    /** The natives that these classes declare answer from this script (and the answer tables). */
    fun play(vararg declaring: Class<*>) {
        synchronized(classes) { declaring.forEach { addWithSuperclasses(it) } }
        System.loadLibrary("GEM")
        install()
    }

    /** owner.method answers what [answer] gives for the (boxed) arguments. */
    fun on(owner: KClass<*>, method: String, answer: (args: Array<Any?>) -> Any?) {
        answers[owner.java.name + "." + method] = { _, args -> answer(args) }
        play(owner)
    }

    /** The object of class [owner] (a simple class name) answers method with what [answer] gives. */
    fun on(owner: String, method: String, answer: (Array<Any?>) -> Any?) {
        ownerAnswers["$owner.$method"] = answer
    }

    /** Every answer of these tables. */
    fun use(vararg tables: Map<String, (Array<Any?>) -> Any?>) = tables.forEach { ownerAnswers.putAll(it) }

    /** The natives called so far, each as "method(arg, arg)". */
    val called: List<String> get() = synchronized(callTexts) { callTexts.toList() }

    /** Waits (running the main looper) until the engine was called as [call], e.g. "didTapItem(7, 0)". */
    fun await(call: String) {
        val deadline = System.currentTimeMillis() + 5_000
        while (call !in called && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("engine not called as $call; calls: $called", call in called)
    }

    /** The calls of owner.method made so far, each as its arguments, e.g. "[31, 0, 1]". */
    fun callsOf(owner: String, method: String): List<String> {
        val prefix = "$owner.$method["
        synchronized(ownerCalls) { return ownerCalls.filter { it.startsWith(prefix) }.map { it.removePrefix("$owner.$method") } }
    }

    /** The user's actions that reached the engine (the did* calls), in order. */
    fun actions(): List<String> = synchronized(ownerCalls) { ownerCalls.filter { ".did" in it } }

    @JvmStatic
    fun answer(className: String, method: String, self: Any?, args: Array<Any?>): Any? {
        callTexts.add(method + args.joinToString(", ", "(", ")"))
        val declaring = className.substringAfterLast('/')
        val owner = if (self is Class<*>) self.simpleName else self?.javaClass?.simpleName ?: declaring
        ownerCalls.add("$owner.$method" + args.contentToString())
        calls.add(Triple(owner, method, args.toList()))
        answers[className.replace('/', '.') + "." + method]?.let { return it(self, args) }
        val answer = ownerAnswers["$owner.$method"] ?: ownerAnswers["$declaring.$method"]
            ?: return tableAnswer(owner, method, args)
        return answer(args)
    }

    private fun table(owner: String, vararg rows: Pair<String, (Array<Any?>) -> Any?>) =
        rows.associate { (method, answer) -> "$owner.$method" to answer }

    /** A ListView's answers: a title, one chapter, and these items (each with a description "<item> info"). */
    private fun list(owner: String, title: String, vararg items: String) = table(owner,
        "getTitle" to { title },
        "getItemsCount" to { items.size },
        "getItemText" to { a -> items[a[1] as Int] },
        "getItemDescription" to { a -> items[a[1] as Int] + " info" },
        "getChaptersCount" to { 1 },
        "getChapterItemsCount" to { items.size },
        "getChapterItemText" to { a -> items[a[2] as Int] },
        "getChapterItemDescription" to { a -> items[a[2] as Int] + " info" })

    /** A PagerView's answers: two pages, "<title> 1" and "<title> 2", each with one chapter of these items. */
    private fun pager(owner: String, title: String, vararg items: String) = table(owner,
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
    val PAGER_TABS = table("PagerView", "getTabImageType" to { a -> (a[1] as Int) + 1 })

    // ---- answer tables of issue 8b: content, record and review, settings, about, donate ----

    /** GEMMapsView (a ListView): one chapter of two maps and the "Update all" header button. */
    val MAPS = list("GEMMapsView", "Maps", "Austria", "Belgium") + table("GEMMapsView",
        "getHeaderButtonsCount" to { 1 },
        "getHeaderButtonText" to { "Update all" },
        "isHeaderButtonEnabled" to { true },
        "getFilterHint" to { "Search maps" })
    val MAPS_PAGER = pager("GEMMapsPagerView", "Maps", "Austria", "Belgium")
    val UPDATE_MAPS = list("GEMUpdateMapsView", "Update maps", "Austria", "Belgium") + table("GEMUpdateMapsView",
        "getHeaderButtonsCount" to { 1 },
        "getHeaderButtonText" to { "Cancel update" })
    val VOICES = list("GEMVoicesView", "Voices", "English", "German")
    val VOICES_PAGER = pager("GEMVoicesPagerView", "Voices", "English", "German")
    val MAP_STYLES = list("GEMMapStylesView", "Map styles", "Basic", "Terrain")
    val MAP_STYLES_PAGER = pager("GEMMapStylesPagerView", "Map styles", "Basic", "Terrain")

    /** GEMVideoLogsView: two recordings, the second of the old format (played here from its file). */
    val VIDEO_LOGS = list("GEMVideoLogsView", "Recordings", "Trip 1", "Trip 2") + table("GEMVideoLogsView",
        "getSummary" to { "2 recordings" },
        "getPath" to { a -> "/sdcard/recordings/trip${(a[1] as Int) + 1}.mp4" },
        "isOldFormat" to { a -> a[1] == 1 },
        "getDeparture" to { "Home" },
        "getDestination" to { "Work" },
        "getDuration" to { "12 min" })
    val SCREENSHOTS = list("GEMScreenshotsView", "Screenshots", "Shot 1", "Shot 2") + table("GEMScreenshotsView",
        "getPath" to { a -> "/sdcard/screenshots/shot${(a[1] as Int) + 1}.png" },
        "itemHasAction" to { true })
    /** GEMSetFileNameView's fields: title, label, the proposed name, the done button. */
    val SET_FILE_NAME = table("GEMSetFileNameView", "getFieldText" to { a -> listOf("Name the file", "File name", "trip", "Save").getOrElse(a[1] as Int) { "" } })
    val UPLOAD = table("GEMUploadView",
        "getTitle" to { "Send a log" },
        "getUploadString" to { "Send" },
        "getNameString" to { "Name" },
        "getEmailString" to { "E-mail" },
        "getEmail" to { "me@example.org" },
        "getIssueDescriptionString" to { "What happened" })
    /** GEMChartView (driver behaviour): two measures and a score. */
    val CHART = table("GEMChartView",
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
    val SETTINGS = table("GEMSettingsView",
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

    val SOCIAL_REPORTS = list("GEMSocialReportsView", "Report", "Police", "Accident")
    /** GEMSocialEventView: the event the map's card shows. */
    val SOCIAL_EVENT = table("GEMSocialEventView",
        "getText" to { "Accident" },
        "getDescription" to { "Left lane closed" },
        "getScore" to { "12" },
        "getTime" to { "5 min ago" })
    val REQUEST_PERMISSION = table("GEMRequestPermissionView",
        "getTitle" to { "Location" },
        "getMessage" to { "Allow the location to navigate" })
    /** Native's UI strings (What's New titles, its button). */
    val UI_STRINGS = table("Native", "getUIString" to { a -> "UI string ${a[0]}" })

    /** GEMOptionsListView (a ListView): the options list the engine opens over any screen. */
    val OPTIONS_LIST = list("GEMOptionsListView", "Route type", "Fastest", "Shortest")

    /** GEMAboutView's fields, each "About <field>", the support address an e-mail. */
    val ABOUT = table("GEMAboutView", "getText" to { a -> if (a[1] == 7) "support@example.org" else "About ${a[1]}" })
    /** GEMDonateView's texts: the form is shown (no "no data" text); the minimum's message takes the amount. */
    val DONATE = table("GEMDonateView", "getText" to { a -> if (a[1] == 8) "At least %s" else "Donate ${a[1]}" })

    // ---- per-class tables (group 8a): a value, or a function of the call's arguments, by method name ----
    private val tables = ConcurrentHashMap<String, Map<String, Any?>>()

    /** The calls made, as (simple class name, method, arguments). */
    val calls: MutableList<Triple<String, String, List<Any?>>> = Collections.synchronizedList(mutableListOf())

    private fun addWithSuperclasses(owner: Class<*>): Boolean {
        var added = false
        var type: Class<*>? = owner
        while (type != null && type.name.startsWith("com.lorvonex.")) {
            added = classes.add(type.name) or added
            type = type.superclass
        }
        return added
    }

    /** The natives of owner (its own and those it inherits, e.g. from ListView) answer from table (by method name). */
    fun play(owner: Class<*>, table: Map<String, Any?>) {
        tables[owner.simpleName] = table
        if (synchronized(classes) { addWithSuperclasses(owner) }) install()
    }

    /** The arguments of each call of owner.method that the program made, in order. */
    fun callsOf(owner: Class<*>, method: String): List<List<Any?>> =
        synchronized(calls) { calls.filter { it.first == owner.simpleName && it.second == method }.map { it.third } }

    private fun tableAnswer(owner: String, method: String, arguments: Array<Any?>): Any? {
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

    /** GEMGpxTracksView: two tracks of one chapter, the first with a description. */
    val gpxTracks: Map<String, Any?> = mapOf(
        "getFilterHint" to "Search tracks",
        "getItemsCount" to 2,
        "getItemText" to { a: Array<Any?> -> listOf("Morning run", "Alps tour")[a[1] as Int] },
        "getItemDescription" to { a: Array<Any?> -> if (a[1] == 0) "5 km" else "" },
    )

    /** GEMSetRoadblockView's fields by TSetRoadblockField ordinal: title, name label, proposed name, done, from, to, modes. */
    val setRoadblock: Map<String, Any?> = mapOf(
        "getFieldText" to { a: Array<Any?> -> listOf("Set roadblock", "Name", "A1 closure", "Done", "From", "To", "Car", "Truck", "Bike")[a[1] as Int] },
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
