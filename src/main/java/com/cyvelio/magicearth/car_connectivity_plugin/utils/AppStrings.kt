/*
 * Supplies the display and spoken text for the Android Auto screens, taking each entry from the
 * SDK's localization and falling back to an English constant in the nested Defaults object. Screen
 * labels live in properties that start as those English constants and are overwritten in one pass
 * by setupUIStrings, so they read as English until that call has run and reflect only its latest
 * run. Spoken announcements and roundabout exit text are looked up again on every read or call,
 * each time through a new localization object, and are never cached. All three paths wrap the SDK
 * calls in runCatching and return the English default instead of throwing.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.util.Log
import com.lorvonex.sdk.core.LocalizationManager
import com.lorvonex.sdk.core.TTSLocalization
import com.lorvonex.sdk.util.EStringIds
import com.lorvonex.sdk.util.GemCall

/**
 * Strings used by the Android Auto UI, resolved from the current SDK localization with English
 * fallbacks baked in.
 */
object AppStrings {
    /**
     * English fallbacks, used whenever the SDK has no string for an entry.
     */
    private object Defaults {
        // Alert dialogs
        const val WELCOME_TO = "Welcome to %s Navigation"
        const val DISCLAIMER_NOT_AGREED =
            "Accept application disclaimer on your phone when it's safe to do so."
        const val LOCATION_PERMISSION =
            "Please make sure you grant location permission access on your phone when it's safe to do so."
        const val NO_SUBSCRIPTION =
            "Please make sure you have an active subscription on your phone when it's safe to do so."
        // Distance remaining templates
        const val OUT_IN = "out in %s"
        /**
         * OUT_IN and IN, like DRIVE_TO, TO and TO_VIA below, keep their %s markers; nothing in
         * this object fills them, so a reader of the matching property gets the raw template.
         */
        const val IN = "in %s"
        // Near current location
        const val NODE_NEARBY = "Near %s"
        const val CLOSE = "Close"
        // Search
        const val NO_RESULTS = "No results."
        // Main menu
        const val SETTINGS = "Settings"
        const val POINTS_OF_INTEREST = "Points of Interest"
        const val SEARCH = "Search"
        const val ROUTES = "Routes"
        const val PLACES = "Places"
        // Welcome screen
        const val WAITING_FOR_INTERNET = "Waiting for internet…"
        // Start navigation confirmation
        const val OK = "OK"
        const val BACK = "Back"
        const val DRIVE_TO = "Drive to %s?"
        const val ARE_YOU_STILL_HEADING_TO = "Are you still heading to %s?"
        const val ADD_AS_WAYPOINT = "Add as waypoint"
        const val NEW_ROUTE = "New route"
        // Route setup
        const val PREPARING_ROUTE = "Preparing route…"
        const val DEPARTURE = "Departure"
        const val DESTINATION = "Destination"
        // Event reporting
        const val REPORT_EVENT = "Report event"
        const val ROADBLOCK = "Roadblock"
        const val STILL_THERE = "Still there"
        const val NOT_THERE = "Not there"
        const val DISMISS = "Dismiss"
        // Speed range / camera
        const val DELETE = "Delete"
        const val SPEED_CHECK_AREA = "Speed check area"
        // During navigation
        const val TO = "To %s"
        const val TO_VIA = "To %s, via %s"
        const val RECALCULATING_ROUTE = "Recalculating route…"
        const val WAITING_FOR_GPS = "Waiting for GPS…"
        // Route changed dialog
        const val CONTINUE = "Continue"
        const val CURRENT_ROUTE = "Current route"
        const val BETTER_ROUTE = "Better route"
        const val FASTER_BY = "faster by %s "
        /**
         * Unlike its neighbours, this entry backs a spoken string: alternativeRoute hands it to
         * ttsString, and setupUIStrings never reads it.
         */
        const val ALTERNATIVE_ROUTE = "An alternative route is available which can save you %s."
        // Toasts
        const val GENERAL_ERROR =
            "The application encountered a problem. Please wait a few moments and retry. If the problem persists please send us feedback (Settings > Support > Get in Touch > Send Feedback)."
        // Stop navigation dialog
        const val STOP_CURRENT_NAVIGATION = "Stop current navigation?"
        const val YES = "Yes"
        const val NO = "No"
        // Routes menu
        const val MAP = "Map"
        const val HISTORY = "History"
        const val FAVORITES = "Favourites"
        const val HOME = "Home"
        const val WORK = "Work"
        const val PREFERRED_VEHICLE = "Preferred Vehicle"
        const val TRAVEL_MODE = "Travel mode"
        const val AVOID_TRAFFIC = "Avoid Traffic"
        const val AVOID_MOTORWAYS = "Avoid motorways"
        const val AVOID_TOLL_ROADS = "Avoid toll roads"
        const val AVOID_FERRIES = "Avoid ferries"
        const val AVOID_UNPAVED_ROADS = "Avoid unpaved roads"
        // Preferences
        const val NORTH_UP = "North Up"
        const val CAR = "Car"
        const val TRUCK = "Truck"
        const val FASTEST = "Fastest"
        const val SHORTEST = "Shortest"
        const val SCENIC = "Scenic"
        const val PREFER_FASTER_ROUTE = "Prefer faster route"
        const val PREFER_CURRENT_ROUTE = "Prefer current route"
        // Settings menu
        const val OFF = "Off"
        const val STYLE = "Style"
        const val MAP_STYLE = "Map style"
        const val ELEVATION = "Elevation"
        const val SATELLITE = "Satellite"
        const val SATELLITE_DAY_ONLY_DESCRIPTION = "Applied only in day mode"

        // Roundabout exits: the ordinal words for exits 1..8…
        val ROUNDABOUT_ORDINALS = listOf("1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th")
        // …and the number-only template for any other exit.
        const val ROUNDABOUT_ORDINAL_N = "%d."

        // Template wrapping the ordinal ("%s Exit").
        const val ROUNDABOUT_EXIT_ORDINAL = "%s Exit"
    }

    /**
     * TTS announcements, read via TTSLocalization. Fall back to the English default, with an
     * Android log entry, if the string is unavailable.
     */
    val gpsAccuracyNotGoodEnough
        get() = ttsString(
            EStringIds.eStrGPSAccuracyIsNotGoodEnough,
            "GPS accuracy is not good enough. Make sure you are outdoors."
        )
    /**
     * Nothing is cached by these getters; each read builds a new TTSLocalization and returns
     * whatever it gives at that moment, so setupUIStrings has no effect on them. The caution text
     * keeps its %s marker for the caller to fill.
     */
    val caution get() = ttsString(EStringIds.eStrCaution, "Caution, %s ahead")
    val warning get() = ttsString(EStringIds.eStrWarning, "Warning")
    val speedCamera get() = ttsString(EStringIds.eStrSpeedCamera, "Speed camera")
    val speedCheckAreaAhead get() = ttsString(EStringIds.eStrSpeedCheckAreaAheadWarning, "Caution, speed check area ahead!")
    val enteringSpeedCheckArea get() = ttsString(EStringIds.eStrEnteringSpeedCheckArea, "Entering speed check area.")
    val exitingSpeedCheckArea get() = ttsString(EStringIds.eStrExitingSpeedCheckArea, "Exiting speed check area.")
    val mindYourSpeed get() = ttsString(EStringIds.eStrMindYourSpeed, "Mind your speed")

    /**
     * runCatching covers both constructing TTSLocalization and the lookup, so an exception from
     * either is logged under TAG with the id's value and becomes the default. On success
     * getOrDefault returns the looked-up text. An empty string from the TTS side is returned as
     * is, unlike the UI lookups.
     */
    private fun ttsString(id: EStringIds, default: String): String =
        runCatching { TTSLocalization().getStringOrDefault(id, default) }
            .onFailure { Log.e(TAG, "TTS string ${id.value} unavailable, speaking the default", it) }
            .getOrDefault(default)

    /**
     * "2nd Exit". The ordinal word is the SDK's localization of eStrRoundaboutExit1..8; other
     * exit numbers use the number-only template. Each lookup falls back to its default on failure.
     */
    fun roundaboutExit(number: Int): String {
        // Picks the id and its English default as a pair. For 1..8, getOrNull(number - 1) finds an
        // id and the same index picks the matching ordinal; 3 gives eStringRoundaboutExit3 with
        // "3rd". Any other number, including 0 and negatives, makes getOrNull return null and
        // falls to eStringRoundaboutExitN with "%d.". The id list and ROUNDABOUT_ORDINALS must
        // keep the same length, or the index into the ordinals can go out of bounds.
        val (ordinalId, ordinalDefault) = listOf(
            EStringIds.eStringRoundaboutExit1, EStringIds.eStringRoundaboutExit2,
            EStringIds.eStringRoundaboutExit3, EStringIds.eStringRoundaboutExit4,
            EStringIds.eStringRoundaboutExit5, EStringIds.eStringRoundaboutExit6,
            EStringIds.eStringRoundaboutExit7, EStringIds.eStringRoundaboutExit8
        )
            .getOrNull(number - 1)
            ?.let { it to Defaults.ROUNDABOUT_ORDINALS[number - 1] }
            ?: (EStringIds.eStringRoundaboutExitN to Defaults.ROUNDABOUT_ORDINAL_N)

        // One manager serves both lookups below. Unlike setupUIStrings, these calls run directly
        // on the caller's thread rather than through GemCall.execute.
        val manager = LocalizationManager()

        // Any exception from the lookup turns silently into the default, with no log entry; a
        // missing or empty SDK string also yields the default through the LocalizationManager
        // extension.
        fun localized(id: EStringIds, default: String): String =
            runCatching { manager.getStringOrDefault(id, default) }.getOrDefault(default)

        // With the defaults, the %d replacement matters only for the number-only template: 12
        // turns "%d." into "12.", while ordinal words such as "2nd" contain no %d and pass through
        // unchanged.
        val ordinal = localized(ordinalId, ordinalDefault)
            .replace("%d", number.toString())
        // Every %s in the wrapper is replaced by the ordinal, so with the defaults 2 gives "2nd
        // Exit" and 12 gives "12. Exit". A localized wrapper without %s comes back without the
        // ordinal.
        return localized(
            EStringIds.eStrRoundaboutExitOrdinal,
            Defaults.ROUNDABOUT_EXIT_ORDINAL
        ).replace("%s", ordinal)
    }

    // Alert dialogs
    var welcomeTo: String = Defaults.WELCOME_TO
        /**
         * private set leaves each label below read-only outside this object. setupUIStrings is the
         * only writer, and until it runs every label holds its English default.
         */
        private set
    var disclaimerNotAgreedDialogMessage: String = Defaults.DISCLAIMER_NOT_AGREED
        private set
    var locationPermissionDialogMessage: String = Defaults.LOCATION_PERMISSION
        private set
    var noSubscriptionAvailableDialogMessage: String = Defaults.NO_SUBSCRIPTION
        private set

    // Main screen
    var outInStr: String = Defaults.OUT_IN
        private set
    var inStr: String = Defaults.IN
        private set
    var nodeNearby: String = Defaults.NODE_NEARBY
        private set
    var close: String = Defaults.CLOSE
        private set
    var noResults: String = Defaults.NO_RESULTS
        private set
    var settings: String = Defaults.SETTINGS
        private set
    var pointsOfInterest: String = Defaults.POINTS_OF_INTEREST
        private set
    var search: String = Defaults.SEARCH
        private set
    var routes: String = Defaults.ROUTES
        private set
    var places: String = Defaults.PLACES
        private set

    // Welcome, start navigation and route setup screens
    var waitingForInternet: String = Defaults.WAITING_FOR_INTERNET
        private set
    var ok: String = Defaults.OK
        private set
    var back: String = Defaults.BACK
        private set
    var driveTo: String = Defaults.DRIVE_TO
        private set
    var areYouStillHeadingTo: String = Defaults.ARE_YOU_STILL_HEADING_TO
        private set
    var addAsWaypoint: String = Defaults.ADD_AS_WAYPOINT
        private set
    var newRoute: String = Defaults.NEW_ROUTE
        private set
    var preparingRoute: String = Defaults.PREPARING_ROUTE
        private set
    var departure: String = Defaults.DEPARTURE
        private set
    var destination: String = Defaults.DESTINATION
        private set

    // Event reporting, speed range/camera
    var reportEvent: String = Defaults.REPORT_EVENT
        private set
    var roadBlock: String = Defaults.ROADBLOCK
        private set
    var stillThere: String = Defaults.STILL_THERE
        private set
    var notThere: String = Defaults.NOT_THERE
        private set
    var dismiss: String = Defaults.DISMISS
        private set
    var delete: String = Defaults.DELETE
        private set
    var speedCheckArea: String = Defaults.SPEED_CHECK_AREA
        private set

    // During navigation, route changed, toasts, stop navigation
    var to: String = Defaults.TO
        private set
    var toVia: String = Defaults.TO_VIA
        private set
    var recalculatingRoute: String = Defaults.RECALCULATING_ROUTE
        private set
    var waitingForGps: String = Defaults.WAITING_FOR_GPS
        private set
    var continueStr: String = Defaults.CONTINUE
        private set
    var currentRoute: String = Defaults.CURRENT_ROUTE
        private set
    var betterRoute: String = Defaults.BETTER_ROUTE
        private set
    var fasterBy: String = Defaults.FASTER_BY
        private set
    var generalError: String = Defaults.GENERAL_ERROR
        private set
    var stopCurrentNavigation: String = Defaults.STOP_CURRENT_NAVIGATION
        private set
    var yes: String = Defaults.YES
        private set
    var no: String = Defaults.NO
        private set

    // Routes menu, preferences, settings menu
    var map: String = Defaults.MAP
        private set
    var history: String = Defaults.HISTORY
        private set
    var favorites: String = Defaults.FAVORITES
        private set
    var home: String = Defaults.HOME
        private set
    var work: String = Defaults.WORK
        private set
    var preferredVehicle: String = Defaults.PREFERRED_VEHICLE
        private set
    var travelMode: String = Defaults.TRAVEL_MODE
        private set
    var avoidTraffic: String = Defaults.AVOID_TRAFFIC
        private set
    var avoidMotorways: String = Defaults.AVOID_MOTORWAYS
        private set
    var avoidTollRoads: String = Defaults.AVOID_TOLL_ROADS
        private set
    var avoidFerries: String = Defaults.AVOID_FERRIES
        private set
    var avoidUnpavedRoads: String = Defaults.AVOID_UNPAVED_ROADS
        private set
    var northUp: String = Defaults.NORTH_UP
        private set
    var car: String = Defaults.CAR
        private set
    var truck: String = Defaults.TRUCK
        private set
    var fastest: String = Defaults.FASTEST
        private set
    var shortest: String = Defaults.SHORTEST
        private set
    var scenic: String = Defaults.SCENIC
        private set
    var preferFasterRoute: String = Defaults.PREFER_FASTER_ROUTE
        private set
    var preferCurrentRoute: String = Defaults.PREFER_CURRENT_ROUTE
        private set
    var off: String = Defaults.OFF
        private set
    var style: String = Defaults.STYLE
        private set
    var mapStyle: String = Defaults.MAP_STYLE
        private set
    var elevation: String = Defaults.ELEVATION
        private set
    var satellite: String = Defaults.SATELLITE
        private set
    var satelliteDayOnlyDescription: String = Defaults.SATELLITE_DAY_ONLY_DESCRIPTION
        private set

    // Spoken when an alternative route is available.
    val alternativeRoute get() = ttsString(EStringIds.eStringAlternativeRoute, Defaults.ALTERNATIVE_ROUTE)

    /**
     * Reads the UI strings from the SDK localization. On failure the error is logged and the
     * current values are kept.
     */
    fun setupUIStrings() {
        // The whole batch sits inside one runCatching. If a lookup throws partway, the properties
        // already assigned keep their new values and the remaining ones keep what they held
        // before, so a failed run can leave some labels updated and others not. The failure is
        // logged under TAG and not rethrown.
        runCatching {
            // Every lookup goes through GemCall.execute; only exceptions that escape it reach the
            // surrounding runCatching.
            GemCall.execute {
                // A single manager is created per run and reused for every assignment in this
                // block. Calling setupUIStrings again repeats all lookups and overwrites the
                // earlier values.
                val manager = LocalizationManager()

                // Dialog bodies
                welcomeTo = manager.getStringOrDefault(
                    EStringIds.eStrNavigationDisclaimerTitle,
                    Defaults.WELCOME_TO
                )
                disclaimerNotAgreedDialogMessage = manager.getStringOrDefault(
                    EStringIds.eStrAcceptAppDisclaimer,
                    Defaults.DISCLAIMER_NOT_AGREED
                )
                locationPermissionDialogMessage = manager.getStringOrDefault(
                    EStringIds.eStrLocationPermissionRequiredOnPhone,
                    Defaults.LOCATION_PERMISSION
                )
                noSubscriptionAvailableDialogMessage = manager.getStringOrDefault(
                    EStringIds.eStrSubscriptionAndroidAutoMessage,
                    Defaults.NO_SUBSCRIPTION
                )

                // Main screen
                outInStr = manager.getStringOrDefault(EStringIds.eStrOutIn, Defaults.OUT_IN)
                // outInStr and inStr store the SDK template with its placeholder. The lookup
                // rejects only null or empty text, so a localized template without %s is stored as
                // is.
                inStr = manager.getStringOrDefault(EStringIds.eStrIn, Defaults.IN)
                nodeNearby = manager.getStringOrDefault(
                    EStringIds.eStringNodeNearby,
                    Defaults.NODE_NEARBY
                )
                close = manager.getStringOrDefault(EStringIds.eStrClose, Defaults.CLOSE)
                noResults = manager.getStringOrDefault(EStringIds.eStrNoItems, Defaults.NO_RESULTS)
                settings = manager.getStringOrDefault(EStringIds.eStrSettings, Defaults.SETTINGS)
                pointsOfInterest = manager.getStringOrDefault(
                    EStringIds.eStrPOI,
                    Defaults.POINTS_OF_INTEREST
                )
                search = manager.getStringOrDefault(EStringIds.eStrSearch, Defaults.SEARCH)
                routes = manager.getStringOrDefault(EStringIds.eStrRoutes, Defaults.ROUTES)
                places = manager.getStringOrDefault(EStringIds.eStrPlaces, Defaults.PLACES)

                // Welcome, start navigation and route setup screens
                waitingForInternet = manager.getStringOrDefault(
                    EStringIds.eStrWaitingForInternetConnection,
                    Defaults.WAITING_FOR_INTERNET
                )
                ok = manager.getStringOrDefault(EStringIds.eStrOk, Defaults.OK)
                back = manager.getStringOrDefault(EStringIds.eStrBack, Defaults.BACK)
                driveTo = manager.getStringOrDefault(EStringIds.eStrDriveToWaypoint, Defaults.DRIVE_TO)
                areYouStillHeadingTo = manager.getStringOrDefault(
                    EStringIds.eStrStillHeadingTo,
                    Defaults.ARE_YOU_STILL_HEADING_TO
                )
                addAsWaypoint = manager.getStringOrDefault(EStringIds.eStrAddWpt, Defaults.ADD_AS_WAYPOINT)
                newRoute = manager.getStringOrDefault(EStringIds.eStrNewRoute, Defaults.NEW_ROUTE)
                preparingRoute = manager.getStringOrDefault(
                    EStringIds.eStrCalculating,
                    Defaults.PREPARING_ROUTE
                )
                departure = manager.getStringOrDefault(EStringIds.eStrDeparture, Defaults.DEPARTURE)
                destination = manager.getStringOrDefault(EStringIds.eStrDestination, Defaults.DESTINATION)

                // Event reporting, speed range/camera
                reportEvent = manager.getStringOrDefault(EStringIds.eStrReportEvent, Defaults.REPORT_EVENT)
                roadBlock = manager.getStringOrDefault(EStringIds.eStrRoadBlock, Defaults.ROADBLOCK)
                stillThere = manager.getStringOrDefault(EStringIds.eStrStillHere, Defaults.STILL_THERE)
                notThere = manager.getStringOrDefault(EStringIds.eStrNotThere, Defaults.NOT_THERE)
                dismiss = manager.getStringOrDefault(EStringIds.eStrDismiss, Defaults.DISMISS)
                delete = manager.getStringOrDefault(EStringIds.eStrDel, Defaults.DELETE)
                speedCheckArea = manager.getStringOrDefault(
                    EStringIds.eStrSpeedCheckArea,
                    Defaults.SPEED_CHECK_AREA
                )

                // During navigation, route changed, toasts, stop navigation
                to = manager.getStringOrDefault(EStringIds.eStrToB, Defaults.TO)
                toVia = manager.getStringOrDefault(EStringIds.eStrToBViaC, Defaults.TO_VIA)
                recalculatingRoute = manager.getStringOrDefault(
                    EStringIds.eStrRecalculatingRoute,
                    Defaults.RECALCULATING_ROUTE
                )
                waitingForGps = manager.getStringOrDefault(EStringIds.eStrWaitingforGPS, Defaults.WAITING_FOR_GPS)
                continueStr = manager.getStringOrDefault(EStringIds.eStrContinue, Defaults.CONTINUE)
                currentRoute = manager.getStringOrDefault(EStringIds.eStrCurrentRoute, Defaults.CURRENT_ROUTE)
                betterRoute = manager.getStringOrDefault(EStringIds.eStrBetterRoute, Defaults.BETTER_ROUTE)
                fasterBy = manager.getStringOrDefault(EStringIds.eStrFasterBy, Defaults.FASTER_BY)
                generalError = manager.getStringOrDefault(EStringIds.eStrErrMsgKGeneral, Defaults.GENERAL_ERROR)
                stopCurrentNavigation = manager.getStringOrDefault(
                    EStringIds.eStrStopCrtNav,
                    Defaults.STOP_CURRENT_NAVIGATION
                )
                yes = manager.getStringOrDefault(EStringIds.eStrYes, Defaults.YES)
                no = manager.getStringOrDefault(EStringIds.eStrNo, Defaults.NO)

                // Routes menu, preferences, settings menu
                map = manager.getStringOrDefault(EStringIds.eStrMap, Defaults.MAP)
                history = manager.getStringOrDefault(EStringIds.eStrHistory, Defaults.HISTORY)
                favorites = manager.getStringOrDefault(EStringIds.eNStrFavorites, Defaults.FAVORITES)
                home = manager.getStringOrDefault(EStringIds.eStrHome, Defaults.HOME)
                work = manager.getStringOrDefault(EStringIds.eStrWork, Defaults.WORK)
                preferredVehicle = manager.getStringOrDefault(
                    EStringIds.eStrPreferredVehicle,
                    Defaults.PREFERRED_VEHICLE
                )
                travelMode = manager.getStringOrDefault(EStringIds.eStrTravelMode, Defaults.TRAVEL_MODE)
                avoidTraffic = manager.getStringOrDefault(EStringIds.eStrAvoidTraffic, Defaults.AVOID_TRAFFIC)
                avoidMotorways = manager.getStringOrDefault(
                    EStringIds.eStrAvoidMotorways,
                    Defaults.AVOID_MOTORWAYS
                )
                avoidTollRoads = manager.getStringOrDefault(EStringIds.eStrVCAvoidTolls, Defaults.AVOID_TOLL_ROADS)
                avoidFerries = manager.getStringOrDefault(EStringIds.eStrVCAvoidFerries, Defaults.AVOID_FERRIES)
                avoidUnpavedRoads = manager.getStringOrDefault(
                    EStringIds.eStrAvoidUnpavedRoads,
                    Defaults.AVOID_UNPAVED_ROADS
                )
                northUp = manager.getStringOrDefault(EStringIds.eStrNorthUp, Defaults.NORTH_UP)
                car = manager.getStringOrDefault(EStringIds.eStrCar, Defaults.CAR)
                truck = manager.getStringOrDefault(EStringIds.eStrTruck, Defaults.TRUCK)
                fastest = manager.getStringOrDefault(EStringIds.eStrFastest, Defaults.FASTEST)
                shortest = manager.getStringOrDefault(EStringIds.eStrShortest, Defaults.SHORTEST)
                scenic = manager.getStringOrDefault(EStringIds.eStrScenicMenuItem, Defaults.SCENIC)
                preferFasterRoute = manager.getStringOrDefault(
                    EStringIds.eStrPreferFasterRoute,
                    Defaults.PREFER_FASTER_ROUTE
                )
                preferCurrentRoute = manager.getStringOrDefault(
                    EStringIds.eStrPreferCurrentRoute,
                    Defaults.PREFER_CURRENT_ROUTE
                )
                off = manager.getStringOrDefault(EStringIds.eStrOff, Defaults.OFF)
                // The map-style lookup is assigned to style and, through also, to mapStyle, so
                // after a run reaches this line both labels hold the same text. The STYLE default
                // lasts only until that point.
                style = manager.getStringOrDefault(EStringIds.eStrMapStyle, Defaults.MAP_STYLE).also { mapStyle = it }
                elevation = manager.getStringOrDefault(EStringIds.eStrElevation, Defaults.ELEVATION)
                satellite = manager.getStringOrDefault(EStringIds.eStrSatellite, Defaults.SATELLITE)
            }
        }.onFailure { e ->
            Log.e(TAG, "Failed to setup UI strings", e)
        }
    }

    // SDK string, or the default when it is missing or empty.
    private fun LocalizationManager.getStringOrDefault(id: EStringIds, default: String): String =
        getString(id.value)?.takeIf { it.isNotEmpty() } ?: default

    // TTS string, or the default only when it is missing.
    private fun TTSLocalization.getStringOrDefault(id: EStringIds, default: String): String =
        getString(id.value) ?: default

}

/**
 * File-level tag shared by the Log.e calls in ttsString and setupUIStrings; roundaboutExit writes
 * no log entry.
 */
private const val TAG = "AppStrings"
