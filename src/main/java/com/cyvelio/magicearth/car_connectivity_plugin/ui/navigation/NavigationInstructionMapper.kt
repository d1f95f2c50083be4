/*
 * Turns each SDK navigation instruction into the model the car screen shows. That model covers
 * remaining distances and times with the traffic delay ahead, arrival times in the destination's
 * local time, turn, lane and road-shield images, the next traffic event, and composited turn
 * badges. The route cache, fed by the currentRoute setter, supplies destination data and traffic
 * events, and per-card BadgeSlot fields keep rendered badges between calls. map always builds the
 * model. keyedModel first reduces the shown values to a NavVisualKey and builds only when that key
 * differs from the caller's previous one, so the caller must pass back the key it last received.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import android.graphics.Bitmap
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationInstructionModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.model.TrafficEventModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.TurnBadge
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.TimezoneOffsetCache
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.core.Time
import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ENavigationStatus
import com.lorvonex.sdk.routesandnavigation.ERoadShieldType
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.ESignpostItemType
import com.lorvonex.sdk.routesandnavigation.ETurnEvent
import com.lorvonex.sdk.routesandnavigation.NavigationInstruction
import com.lorvonex.sdk.routesandnavigation.RoadInfo
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.SignpostDetails
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil
import com.lorvonex.sdk.util.GemUtilImages
import kotlin.math.roundToInt

/**
 * Maps a raw [NavigationInstruction] from the SDK into a [NavigationInstructionModel].
 *
 * The public entry points run their work through [GemCall].
 */
class NavigationInstructionMapper(
    private val unitSystem: EUnitSystem,
    private val imageFactory: NavigationImageFactory,
) {
    /** Route currently being navigated; also handed to the route cache */
    var currentRoute: Route? = null
        set(value) {
            field = value
            // Hands every new route, including null, to the cache that later supplies this
            // mapper's destination name, waypoint count, destination coordinates and traffic
            // events.
            routeCache.setRoute(value)
        }

    /**
     * Declared after currentRoute without harm: the `= null` initializer writes the backing field
     * directly and does not run the custom setter, so routeCache is never used before it exists.
     */
    private val routeCache = RouteCache(imageFactory)

    fun invalidateRouteCache() {
        // Runs inside GemCall like the other entry points, so cache clearing goes through the same
        // execution path as model building.
        GemCall.execute { routeCache.invalidate() }
    }

    /** Invalidate only the traffic-event cache */
    fun invalidateTrafficCache() {
        GemCall.execute { routeCache.invalidateTraffic() }
    }

    /** Always builds the full model */
    fun map(instruction: NavigationInstruction): NavigationInstructionModel =
        GemCall.execute { buildModel(instruction, turnBadgeSources(instruction)) } ?: NavigationInstructionModel()

    /**
     * Computes the instruction's visible [NavVisualKey] and builds the full
     * [NavigationInstructionModel] only when the key differs from [previousKey].
     */
    fun keyedModel(instruction: NavigationInstruction, previousKey: NavVisualKey?): KeyedInstruction? =
        GemCall.execute {
            // Badge sources are computed once and shared by the key and the model, so
            // turnBadgesKey always describes the badges actually built in the same call.
            val sources = turnBadgeSources(instruction)
            val key = toVisualKey(instruction, sources)
            // The key is returned even when unchanged; the model is null in that case, and the
            // whole result is null if GemCall.execute yields null.
            KeyedInstruction(key, if (key == previousKey) null else buildModel(instruction, sources))
        }

    private fun buildModel(instr: NavigationInstruction, badgeSources: TurnBadgeSources): NavigationInstructionModel {
        // Distances come first because calculateTimes needs the remaining distance to find the
        // traffic delay still ahead of the vehicle.
        val distances = calculateDistances(instr)
        val times = calculateTimes(instr, distances.remainingDistanceInMeters)
        val images = generateImages(instr)
        val turnInfo = extractTurnInformation(instr)
        val nextTurnInfo = extractNextTurnInformation(instr)
        // A missing street name becomes an empty string, matching the currentStreetName field of
        // the visual key.
        val currentStreetName = instr.currentStreetName ?: ""

        return NavigationInstructionModel(
            nextWaypointName = routeCache.getDestinationName(),
            remainingTimeInSeconds = times.remainingTimeInSeconds,
            remainingTimeIncludingTraffic = times.remainingTimeIncludingTraffic,
            remainingTrafficTime = times.remainingTrafficTime,
            nextTrafficEvent = images.nextTrafficEvent,
            remainingDistanceInMeters = distances.remainingDistanceInMeters,
            etaTimeMillis = times.etaTimeMillis,
            remainingTimeToNextWaypointInSeconds = times.remainingTimeToNextWaypointInSeconds,
            remainingDistanceToNextWaypointInMeters = distances.remainingDistanceToNextWaypointInMeters,
            nextWaypointEtaTimeMillis = times.nextWaypointEtaTimeMillis,
            waypointCount = routeCache.getWaypointCount(),
            turnDistanceInMeters = turnInfo.turnDistanceInMeters,
            turnInstructionImage = images.turnInstructionImage,
            notificationTurnInstructionImage = images.notificationTurnInstructionImage,
            turnInstructionText = turnInfo.turnInstructionText,
            turnInstructionAngle = turnInfo.turnInstructionAngle,
            laneImage = images.laneImage,
            roadCodeImage = images.roadCodeImage,
            turnEvent = turnInfo.turnEvent,
            driverSide = turnInfo.driverSide,
            nextWaypointDriveSide = instr.nextWaypointDriveSide,
            roundaboutExitNumber = turnInfo.roundaboutExitNumber,
            hasNextTurnInfo = nextTurnInfo.hasNextTurnInfo,
            nextTurnImage = nextTurnInfo.nextTurnImage,
            nextTurnEvent = nextTurnInfo.nextTurnEvent,
            nextTurnDriverSide = nextTurnInfo.nextTurnDriverSide,
            nextRoundaboutExitNumber = nextTurnInfo.nextRoundaboutExitNumber,
            nextRoadCodeImage = nextTurnInfo.nextRoadCodeImage,
            currentStreetName = currentStreetName,
            turnBadges = generateTurnBadges(instr, badgeSources),
        )
    }

    /**
     * The inputs [buildModel] reads to produce the car-visible instruction,
     * reduced to their displayed values. Comparing two keys tells whether the
     * car would notice a change, without building a model.
     */
    data class NavVisualKey(
        val running: Boolean,
        val remainingDistDisplay: Double,
        val remainingDistUnit: Int,
        val remainingToWpDistDisplay: Double,
        val remainingToWpDistUnit: Int,
        val turnDistDisplay: Double,
        val turnDistUnit: Int,
        val remainingMinutes: Int,
        val remainingToWpMinutes: Int,
        val arrivalMinute: Long,
        val nextWpArrivalMinute: Long,
        val hasEstimate: Boolean,
        val trafficMinutes: Int,
        val turnEvent: ETurnEvent,
        val turnImageUid: Long,
        val turnText: String,
        val turnAngle: Int,
        val roundaboutExit: Int,
        val driverSide: EDriveSide?,
        val laneUid: Long,
        val roadCodeKey: String,
        val nextStepVisible: Boolean,
        val hasNextTurn: Boolean,
        val nextTurnEvent: ETurnEvent,
        val nextTurnImageUid: Long,
        val nextRoundaboutExit: Int,
        val nextTurnDriverSide: EDriveSide?,
        val nextWaypointDriveSide: EDriveSide?,
        val nextRoadCodeKey: String,
        val trafficDistance: String,
        val trafficDelayText: String,
        val trafficImageUid: Long,
        val currentStreetName: String,
        val destinationName: String,
        val turnBadgesKey: String,
        val turnBadgeHeight: Int,
    )

    /** [key] plus — only when that key is new — the full [model] built from the same instruction */
    data class KeyedInstruction(val key: NavVisualKey, val model: NavigationInstructionModel?)

    /** Reads the values shown on the car and reduces them to a comparable [NavVisualKey]. */
    private fun toVisualKey(instr: NavigationInstruction, badgeSources: TurnBadgeSources): NavVisualKey {
        // Every remaining distance and time is forced to 0 unless navigation is Running, the same
        // rule calculateDistances and calculateTimes apply, so the key and the model agree.
        val running = instr.navigationStatus == ENavigationStatus.Running
        val remainingDistance = if (running) (instr.remainingTravelTimeDistance?.totalDistance ?: 0) else 0
        val remainingDistanceToNextWaypoint =
            if (running) instr.remainingTravelTimeDistanceToNextWaypoint?.totalDistance ?: 0 else 0
        val remainingTime = if (running) (instr.remainingTravelTimeDistance?.totalTime ?: 0) else 0
        val remainingTimeToNextWaypoint =
            if (running) (instr.remainingTravelTimeDistanceToNextWaypoint?.totalTime ?: 0) else 0
        // Uses the same traffic-delay lookup as calculateTimes, so remainingMinutes and
        // arrivalMinute move whenever the shown ETA would.
        val trafficDelay = routeCache.trafficDelaySecondsAhead(remainingDistance)
        // Only the bucketed value and unit go into the key, so small movements that leave the
        // shown figure unchanged do not trigger a rebuild.
        val distance = AppUtils.distanceBucket(remainingDistance, unitSystem)
        val distanceToNextWaypoint = AppUtils.distanceBucket(remainingDistanceToNextWaypoint, unitSystem)
        // Truncated to whole meters before bucketing and before the 0..50 check below.
        val turnDistanceInMeters = getDistanceInMeters(instr).toInt()
        val turnDistance = AppUtils.distanceBucket(turnDistanceInMeters, unitSystem)
        val nextTurn = instr.nextTurnDetails
        val nextNextTurn = instr.nextNextTurnDetails
        val turnEvent = nextTurn?.event ?: ETurnEvent.NotAvailable
        // Same selection the model uses through getNextTrafficEvent, so the traffic text in the
        // key matches the text in the model.
        val trafficEventInfo = selectNextTrafficEvent(remainingDistance, AppStrings.outInStr, AppStrings.inStr)
        // For example, 30 m before a plain right turn this is true, while 30 m before
        // IntoRoundabout it is false unless a traffic event is selected.
        val nextStepVisible =
            trafficEventInfo != null || (turnDistanceInMeters in 0..50 && turnEvent !in ROUNDABOUT_EVENTS)
        // Read once so both arrival minutes come from the same instant; with 600 s remaining, 120
        // s traffic delay and now = 1_000_000_000 ms, arrivalMinute = 1_000_720_000 / 60_000 =
        // 16678, and it changes only when a minute boundary is crossed.
        val now = System.currentTimeMillis()
        return NavVisualKey(
            running = running,
            remainingDistDisplay = distance.value,
            remainingDistUnit = distance.unit,
            remainingToWpDistDisplay = distanceToNextWaypoint.value,
            remainingToWpDistUnit = distanceToNextWaypoint.unit,
            turnDistDisplay = turnDistance.value,
            turnDistUnit = turnDistance.unit,
            remainingMinutes = (remainingTime + trafficDelay) / 60,
            remainingToWpMinutes = remainingTimeToNextWaypoint / 60,
            arrivalMinute = if (running) ((remainingTime + trafficDelay) * 1000L + now) / 60_000L else 0L,
            nextWpArrivalMinute = if (running) (now + remainingTimeToNextWaypoint * 1000L) / 60_000L else 0L,
            hasEstimate = running && remainingTime > 0 && remainingDistance > 0,
            trafficMinutes = getRemainingTrafficTime(remainingDistance) / 60,
            turnEvent = turnEvent,
            turnImageUid = nextTurn?.abstractGeometryImage?.uid ?: -1L,
            turnText = getNextTurnInstruction(instr) ?: "",
            turnAngle = nextTurn?.abstractGeometry?.items?.lastOrNull()?.endSlot ?: -1,
            roundaboutExit = nextTurn?.roundaboutExitNumber ?: -1,
            driverSide = nextTurn?.abstractGeometry?.driveSide,
            laneUid = instr.laneImage?.takeIf { it.isValid() }?.uid ?: -1L,
            roadCodeKey = roadInfoKey(instr.currentRoadInformation),
            nextStepVisible = nextStepVisible,
            hasNextTurn = instr.hasNextNextTurnInfo(),
            nextTurnEvent = nextNextTurn?.event ?: ETurnEvent.NotAvailable,
            nextTurnImageUid = nextNextTurn?.abstractGeometryImage?.uid ?: -1L,
            nextRoundaboutExit = nextNextTurn?.roundaboutExitNumber ?: -1,
            nextTurnDriverSide = nextNextTurn?.abstractGeometry?.driveSide,
            nextWaypointDriveSide = instr.nextWaypointDriveSide,
            nextRoadCodeKey = roadInfoKey(instr.nextRoadInformation),
            trafficDistance = trafficEventInfo?.distanceStr ?: "",
            trafficDelayText = trafficEventInfo?.delayStr ?: "",
            trafficImageUid = trafficEventInfo?.imageUid ?: -1L,
            currentStreetName = instr.currentStreetName ?: "",
            destinationName = routeCache.getDestinationName(),
            turnBadgesKey = badgeSources.key,
            turnBadgeHeight = imageFactory.badgeHeight,
        )
    }

    /** Inputs of the turn badges; [key] stands for them in the [NavVisualKey] */
    private inner class TurnBadgeSources(
        val exitText: String,
        val exitArrowOnLeft: Boolean?,
        val roundaboutExit: Int,
        val nextRoad: RoadInfo?,
        val numberOnlySign: SignpostDetails?,
        val numberOnlySignText: String,
    ) {
        /**
         * Folds every badge input into one string; the next road is wrapped in a one-element list
         * to reuse roadInfoKey, and a null arrow side prints as "null", keeping it distinct from
         * true and false.
         */
        val key: String get() = "$exitText|$exitArrowOnLeft|$roundaboutExit|${roadInfoKey(nextRoad?.let { arrayListOf(it) })}|$numberOnlySignText"
    }

    /** Keeps the last badge built and rebuilds it only when the key changes */
    private class BadgeSlot {
        /**
         * A null result is cached like any other, so a failed build is not retried until the key
         * changes.
         */
        private var badge: TurnBadge? = null
        /**
         * Starts as null, and get only accepts non-null keys, so the first call always builds.
         */
        private var key: Any? = null

        fun get(key: Any, build: () -> TurnBadge?): TurnBadge? {
            // Keys are compared with equals; the list keys used by callers are therefore compared
            // element by element.
            if (key != this.key) {
                this.key = key
                badge = build()
            }
            return badge
        }
    }

    private fun turnBadgeSources(instr: NavigationInstruction): TurnBadgeSources {
        // Signpost details are ignored unless the instruction reports signpost info, so an empty
        // list of items is used in that case.
        val signposts = if (instr.hasSignpostInfo()) instr.signpostDetails else null
        val items = signposts?.items.orEmpty()
        val nextTurn = instr.nextTurnDetails
        val event = nextTurn?.event ?: ETurnEvent.NotAvailable
        val driveSide = instr.driveSide
        // A signpost made of exit numbers only is rendered as its own badge.
        val numberOnlySign = signposts?.takeIf { TurnBadges.isNumberOnlySign(items.map { it.type }) }
        // Only ExitNumber items are passed on; the result is joined with a spaced middle dot, so
        // ["12", "12A"] gives "12 · 12A".
        val exitNumbers = TurnBadges.exitNumbers(
            items.filter { it.type == ESignpostItemType.ExitNumber }.map { it.text },
        )
        // A roundabout exit of -1 marks that there is none; generateTurnBadges only draws a
        // roundabout badge for values above 0.
        return TurnBadgeSources(
            exitText = exitNumbers.joinToString(" \u00b7 "),
            exitArrowOnLeft = TurnBadges.exitArrowOnLeft(
                AppUtils.getManeuverType(event, driveSide, null),
                event == ETurnEvent.ExitNo,
                driveSide,
            ),
            roundaboutExit = nextTurn?.roundaboutExitNumber ?: -1,
            nextRoad = instr.nextRoadInformation?.firstOrNull { it.shieldType != ERoadShieldType.Invalid },
            numberOnlySign = numberOnlySign,
            numberOnlySignText = if (numberOnlySign == null) {
                ""
            } else {
                // Blank item texts are dropped and the rest are trimmed, so " 24 ", "" and "25"
                // give "24 25".
                items.mapNotNull { it.text?.trim()?.takeIf(String::isNotEmpty) }
                    .joinToString(" ")
            },
        )
    }

    /**
     * Builds at most two cue cards from the badge sources: the first card holds both chosen badges
     * side by side, the second holds only the first badge. Each intermediate badge and each card
     * is cached in its own BadgeSlot, keyed by its inputs plus height and density, so a change of
     * car display size or density forces a rebuild.
     */
    private fun generateTurnBadges(
        instr: NavigationInstruction,
        sources: TurnBadgeSources,
    ): List<TurnBadge> {
        val height = imageFactory.badgeHeight
        val density = imageFactory.badgeDensityDpi
        // No badges are produced while the factory has no positive badge height.
        if (height <= 0) return emptyList()
        // For a height of 100 px the shield and sign plates are drawn 80 px tall.
        val plateHeight = (NUMBER_BADGE_SCALE * height).roundToInt()

        val exitBadge = when {
            // Exit numbers take precedence; the roundabout badge is only considered when there is
            // no exit text.
            sources.exitText.isNotEmpty() -> exitBadgeSlot.get(
                listOf(sources.exitText, sources.exitArrowOnLeft, height, density),
            ) {
                TurnBadge(
                    TurnBadgeRenderer.exitPlate(sources.exitText, sources.exitArrowOnLeft, height),
                    listOf(sources.exitText),
                )
            }

            sources.roundaboutExit > 0 -> roundaboutBadgeSlot.get(
                listOf(sources.roundaboutExit, height, density),
            ) {
                val text = AppStrings.roundaboutExit(sources.roundaboutExit)
                TurnBadge(TurnBadgeRenderer.roundaboutPlate(text, height), listOf(text))
            }

            else -> null
        }
        // The road shield is rendered at the car's density; the key carries height and density.
        val roadBadge = sources.nextRoad?.let { road ->
            roadBadgeSlot.get(listOf(roadInfoKey(arrayListOf(road)), height, density)) {
                // The shield is capped at 2.5 times the badge height in width, e.g. 250 px for a
                // height of 100 px.
                val shield = atCarDpi(density) {
                    instr.getRoadInfoImage(arrayListOf(road))?.asBitmap((height * BADGE_MAX_ASPECT).toInt(), height)
                }
                // A shield that could not be rendered yields no road badge; the label falls back
                // to an empty string when the road has no name.
                shield?.let { TurnBadgeRenderer.engineBadge(it, plateHeight) }
                    ?.let { TurnBadge(it, listOf(road.roadName ?: "")) }
            }
        }
        // A number-only sign is used only when neither an exit nor a road badge is present.
        val signBadge = sources.numberOnlySign.takeIf { exitBadge == null && roadBadge == null }?.let { sign ->
            signBadgeSlot.get(listOf(sources.numberOnlySignText, height, density)) {
                // This slot is only consulted when the sign is actually used, so it keeps its
                // previous content while an exit or road badge is shown.
                atCarDpi(density) { numberOnlySignBitmap(sign, height) }
                    ?.let { TurnBadgeRenderer.engineBadge(it, plateHeight) }
                    ?.let { TurnBadge(it, listOf(sources.numberOnlySignText)) }
            }
        }

        // Exit or roundabout badge first, then the road shield or the number-only sign.
        val priority = listOfNotNull(exitBadge, roadBadge ?: signBadge)
        // When no badge could be built, no cue cards are rendered.
        if (priority.isEmpty()) return emptyList()
        // For a height of 100 px each cue card is 144 px.
        val cueSize = (height * CUE_LINE_PER_PLATE).roundToInt()
        // Renders one cue card through the slot, reusing it while the input images are unchanged.
        fun cueImage(slot: BadgeSlot, cue: List<TurnBadge>): TurnBadge? {
            // The key holds the badge images themselves; because the badge slots return the same
            // badge while their inputs hold, the card is reused in that case.
            val key = listOf(cue.map { it.image }, cueSize, density)
            return slot.get(key) {
                TurnBadge(
                    TurnBadgeRenderer.row(cue.map { it.image }, height, cueSize),
                    cue.flatMap { it.labels },
                ).also { it.image.setDensity(density) }
            }
        }
        // With one badge a single card is returned; with two, the combined card comes first and
        // then a card with the first badge alone.
        return if (priority.size < 2) {
            listOfNotNull(cueImage(firstCueSlot, priority))
        } else {
            listOfNotNull(
                cueImage(pairCueSlot, priority),
                cueImage(firstCueSlot, priority.take(1)),
            )
        }
    }

    /** Runs [render] with the SDK images set to [densityDpi], then restores the default. */
    private inline fun <T> atCarDpi(densityDpi: Int, render: () -> T): T {
        // The DPI is a global SDK setting, so it must be reset after every render or later SDK
        // images would use the car density too.
        GemUtilImages.setDpi(densityDpi)
        try {
            return render()
        } finally {
            // Runs in finally, so the default is restored even when rendering throws.
            GemUtilImages.setDpi(UNSET_DPI)
        }
    }

    /**
     * Per-card cache slots: each keeps the inputs of the last build and its
     * rendered badge.
     */
    private val exitBadgeSlot = BadgeSlot()
    /**
     * One slot per card kind, so switching between exit, roundabout, road and sign badges does not
     * evict another kind's cached result.
     */
    private val roundaboutBadgeSlot = BadgeSlot()
    private val roadBadgeSlot = BadgeSlot()
    private val signBadgeSlot = BadgeSlot()
    private val pairCueSlot = BadgeSlot()
    private val firstCueSlot = BadgeSlot()

    // === Distances and Times ===

    private data class DistanceInfo(
        val remainingDistanceInMeters: Int,
        val remainingDistanceToNextWaypointInMeters: Int,
    )

    /**
     * Both distances are 0 unless navigation is Running; missing travel data also yields 0.
     */
    private fun calculateDistances(instr: NavigationInstruction): DistanceInfo {
        val running = instr.navigationStatus == ENavigationStatus.Running
        return DistanceInfo(
            remainingDistanceInMeters =
            if (running) instr.remainingTravelTimeDistance?.totalDistance ?: 0 else 0,
            remainingDistanceToNextWaypointInMeters =
            if (instr.navigationStatus == ENavigationStatus.Running) {
                instr.remainingTravelTimeDistanceToNextWaypoint?.totalDistance ?: 0
            } else {
                0
            },
        )
    }

    private data class TimeInfo(
        val remainingTimeInSeconds: Int,
        val remainingTimeIncludingTraffic: Int,
        val remainingTrafficTime: Int,
        val etaTimeMillis: Long,
        val remainingTimeToNextWaypointInSeconds: Int,
        val nextWaypointEtaTimeMillis: Long,
    )

    private fun calculateTimes(instr: NavigationInstruction, remainingDistanceInMeters: Int): TimeInfo {
        val remainingTime =
            if (instr.navigationStatus == ENavigationStatus.Running) instr.remainingTravelTimeDistance?.totalTime ?: 0 else 0
        /**
         * The delay ahead is looked up for the current remaining distance in meters.
         */
        val trafficDelay = routeCache.trafficDelaySecondsAhead(remainingDistanceInMeters)
        /**
         * The traffic delay is added only while a route is set; otherwise the SDK time alone is
         * used.
         */
        val remainingWithTraffic = if (currentRoute != null) trafficDelay + remainingTime else remainingTime
        /**
         * This is the sum of delays over all traffic events still ahead, unlike the filtered
         * single event used for display.
         */
        val remainingTrafficTime = getRemainingTrafficTime(remainingDistanceInMeters)
        val remainingTimeToNextWaypoint = if (instr.navigationStatus == ENavigationStatus.Running) {
            instr.remainingTravelTimeDistanceToNextWaypoint?.totalTime ?: 0
        } else {
            0
        }

        // Arrival times are given in the destination's local time when its offset is known.
        val universalNow = Time.universalTime ?: Time()
        val destinationLatitude = routeCache.getDestinationLatitude()
        val destinationLongitude = routeCache.getDestinationLongitude()
        /**
         * The offset is looked up for the destination's coordinates; when that lookup yields null,
         * the device's own offset is used instead.
         */
        val offset = TimezoneOffsetCache.getOffsetMillis(destinationLatitude, destinationLongitude, universalNow)
            ?: deviceLocalOffsetMillis(universalNow)
        /**
         * With an offset of 7_200_000 ms and 900 s remaining, etaTimeMillis is the universal time
         * plus 7_200_000 plus 900_000 ms.
         */
        val localNow = universalNow.longValue + offset

        return TimeInfo(
            remainingTimeInSeconds = remainingTime,
            remainingTimeIncludingTraffic = remainingWithTraffic,
            remainingTrafficTime = remainingTrafficTime,
            etaTimeMillis = localNow + remainingWithTraffic * 1000,
            remainingTimeToNextWaypointInSeconds = remainingTimeToNextWaypoint,
            nextWaypointEtaTimeMillis = localNow + remainingTimeToNextWaypoint * 1000,
        )
    }

    private fun deviceLocalOffsetMillis(universalNow: Time): Long {
        val localNow = Time()
        localNow.setLocalTime()
        // The offset is the difference between a fresh local-time reading and the universal
        // reading passed in.
        return localNow.longValue - universalNow.longValue
    }

    /**
     * Sums the delays of traffic events that are not yet fully passed. Events wholly ahead count
     * in full, and the event containing the position counts only in proportion to the length still
     * ahead. Example: delay 300 s, length 1000 m, distanceToDestination 5000, remaining 4600 gives
     * offset -400, 600 m left in the event and 300*600/1000 = 180 s.
     */
    private fun getRemainingTrafficTime(remainingDistance: Int): Int {
        var totalDelay = 0
        for (trafficEvent in routeCache.trafficEvents()) {
            var d = trafficEvent.delay
            val l = trafficEvent.length
            // Events with no length are skipped, which also guards the division below.
            if (l <= 0) continue
            // A positive offset means the event lies wholly ahead; zero or negative means its
            // start has been reached or passed.
            val offset = remainingDistance - trafficEvent.distanceToDestination
            // Length of the event still ahead when the position lies inside it.
            val remainingInEvent =
                if (offset <= 0) l - (trafficEvent.distanceToDestination - remainingDistance) else -1
            val take = offset <= 0 && remainingInEvent >= 0
            // An event whose whole length lies behind the position adds nothing.
            if (offset < 0 && remainingInEvent < 0) continue
            if (take) {
                // Integer arithmetic, so the prorated delay is rounded down.
                d = d * remainingInEvent / l
            }
            totalDelay += d
        }
        return totalDelay
    }

    // === Images ===

    private data class ImageInfo(
        val nextTrafficEvent: TrafficEventModel?,
        val turnInstructionImage: Bitmap?,
        val notificationTurnInstructionImage: Bitmap?,
        val laneImage: Bitmap?,
        val roadCodeImage: Bitmap?,
    )

    private data class LaneColors(
        val background: Rgba,
        val active: Rgba,
        val inactive: Rgba,
    )

    private fun generateImages(instr: NavigationInstruction): ImageInfo {
        val remainingDistance =
            if (instr.navigationStatus == ENavigationStatus.Running) instr.remainingTravelTimeDistance?.totalDistance ?: 0 else 0
        /**
         * Uses the same Running rule for remaining distance as calculateDistances.
         */
        val nextTrafficEvent = getNextTrafficEvent(remainingDistance, AppStrings.outInStr, AppStrings.inStr)

        return ImageInfo(
            nextTrafficEvent = nextTrafficEvent,
            turnInstructionImage = imageFactory.turnImage(
                ENavigationImageType.TURN_INSTRUCTION,
                instr.nextTurnDetails,
            ),
            notificationTurnInstructionImage = imageFactory.turnImage(
                ENavigationImageType.TURN_INSTRUCTION_NOTIFICATION,
                instr.nextTurnDetails,
            ),
            // Keyed by the image's uid so an unchanged lane image is not converted again.
            laneImage = imageFactory.getCachedImage(
                ENavigationImageType.LANE_IMAGE,
                instr.laneImage,
                { it.uid },
                { image ->
                    val colors = LaneColors(
                        Rgba(0, 0, 0, 0),
                        Rgba(255, 255, 255, 255),
                        Rgba(24, 33, 21, 255),
                    )
                    image.asBitmap(
                        imageFactory.laneImageWidth,
                        imageFactory.laneImageHeight,
                        colors.background,
                        colors.active,
                        colors.inactive,
                    )
                },
            ),
            roadCodeImage = imageFactory.getCachedImage(
                ENavigationImageType.ROAD_CODE_IMAGE,
                instr.currentRoadInformation,
                { roadInfoKey(it) },
                { roadInfo ->
                    instr.getRoadInfoImage(roadInfo)?.asBitmap(
                        imageFactory.laneImageWidth,
                        imageFactory.laneImageHeight,
                    )
                },
            ),
        )
    }

    // === Turn Information ===

    private data class TurnInfo(
        val turnDistanceInMeters: Double,
        val turnInstructionText: String,
        val turnInstructionAngle: Int,
        val turnEvent: ETurnEvent,
        val driverSide: EDriveSide,
        val roundaboutExitNumber: Int,
    ) {
        companion object {
            /**
             * Used when there is no next turn: distance 0, empty text, angle and exit -1,
             * right-hand drive side.
             */
            val EMPTY = TurnInfo(0.0, "", -1, ETurnEvent.NotAvailable, EDriveSide.Right, -1)
        }
    }

    private fun extractTurnInformation(instr: NavigationInstruction): TurnInfo {
        val nextTurn = instr.nextTurnDetails ?: return TurnInfo.EMPTY

        val distance = getDistanceInMeters(instr)
        // One trailing period is removed and the first letter is capitalized, so "turn left onto
        // Main St." becomes "Turn left onto Main St".
        val text = getNextTurnInstruction(instr)
            ?.trim()
            ?.removeSuffix(".")
            ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
            ?: ""

        return TurnInfo(
            turnDistanceInMeters = distance,
            turnInstructionText = text,
            turnInstructionAngle = nextTurn.abstractGeometry?.items?.lastOrNull()?.endSlot ?: -1,
            turnEvent = nextTurn.event,
            driverSide = nextTurn.abstractGeometry?.driveSide ?: TurnInfo.EMPTY.driverSide,
            roundaboutExitNumber = nextTurn.roundaboutExitNumber,
        )
    }

    // === Next Turn Information ===

    private data class NextTurnInfo(
        val hasNextTurnInfo: Boolean,
        val nextTurnImage: Bitmap?,
        val nextTurnEvent: ETurnEvent,
        val nextTurnDriverSide: EDriveSide,
        val nextRoundaboutExitNumber: Int,
        val nextRoadCodeImage: Bitmap?,
    ) {
        companion object {
            val EMPTY = NextTurnInfo(false, null, ETurnEvent.NotAvailable, EDriveSide.Right, -1, null)
        }
    }

    private fun extractNextTurnInformation(instr: NavigationInstruction): NextTurnInfo {
        // Without a turn after the next one, no images are rendered and the empty record is
        // returned.
        if (!instr.hasNextNextTurnInfo()) return NextTurnInfo.EMPTY

        val nextTurnImage = imageFactory.turnImage(
            ENavigationImageType.NEXT_TURN_INSTRUCTION,
            instr.nextNextTurnDetails,
        )
        // Uses the same road-info key as the current road image, under its own image type.
        val nextRoadCodeImage = imageFactory.getCachedImage(
            ENavigationImageType.NEXT_ROAD_CODE_IMAGE,
            instr.nextRoadInformation,
            { roadInfoKey(it) },
            { roadInfo ->
                instr.getRoadInfoImage(roadInfo)?.asBitmap(
                    imageFactory.laneImageWidth,
                    imageFactory.laneImageHeight,
                )
            },
        )

        return NextTurnInfo(
            hasNextTurnInfo = true,
            nextTurnImage = nextTurnImage,
            nextTurnEvent = instr.nextNextTurnDetails?.event ?: ETurnEvent.NotAvailable,
            // Falls back to the next turn's drive side when the one after has none.
            nextTurnDriverSide = instr.nextNextTurnDetails?.abstractGeometry?.driveSide
                ?: instr.nextTurnDetails?.abstractGeometry?.driveSide
                ?: NextTurnInfo.EMPTY.nextTurnDriverSide,
            nextRoundaboutExitNumber = instr.nextNextTurnDetails?.roundaboutExitNumber ?: -1,
            nextRoadCodeImage = nextRoadCodeImage,
        )
    }

    // === Traffic Events ===
    // The event selection lives in selectNextTrafficEvent so keyedModel shares it with buildModel.
    private fun getNextTrafficEvent(remainingDistance: Int, outInPrefix: String, inPrefix: String): TrafficEventModel? =
        selectNextTrafficEvent(remainingDistance, outInPrefix, inPrefix)
            ?.let { TrafficEventModel(it.icon, it.distanceStr, it.delayStr) }

    private data class NextTrafficEventInfo(
        val distanceStr: String,
        val delayStr: String,
        val imageUid: Long,
        val icon: Bitmap?,
    )

    /**
     * Returns the first traffic event, in the cache's order, whose delay exceeds the configured
     * minimum and which is ahead of or contains the current position. The distance shown is to the
     * event's start when it is ahead, and the length left inside it otherwise. The delay is
     * likewise prorated inside the event. Example: delay 600 s, length 1000 m,
     * distanceToDestination 5000, remaining 4600 gives 600 m left and 600*600/1000 = 360 s.
     */
    private fun selectNextTrafficEvent(remainingDistance: Int, outInPrefix: String, inPrefix: String): NextTrafficEventInfo? {
        /**
         * Any vehicle other than a car uses the truck threshold.
         */
        val t: Settings.IntSetting = if (SettingsRepository.getPreferredVehicleUnchecked() == ERouteTransportMode.Car) {
            Settings.ShowTrafficDelaysLongerThanCar
        } else {
            Settings.ShowTrafficDelaysLongerThanTruck
        }
        /**
         * The setting is in minutes; a value of 5 means only delays longer than 300 s are shown.
         */
        val maxDelaySec = SettingsRepository.getIntValueUnchecked(t) * 60
        for (trafficEvent in routeCache.trafficEvents()) {
            val d = trafficEvent.delay
            val l = trafficEvent.length
            if (d <= maxDelaySec || l <= 0) continue
            val offset = remainingDistance - trafficEvent.distanceToDestination
            // An offset of 0 counts as inside the event; being exactly at the event's end does
            // not.
            val take = offset <= 0 && (trafficEvent.distanceToDestination - remainingDistance) < l
            if (offset >= 0 || take) {
                val distRaw = GemUtil.getDistText(
                    if (take) l - (trafficEvent.distanceToDestination - remainingDistance) else offset,
                    unitSystem,
                )
                // The prefix is a format string that receives the formatted distance, chosen by
                // whether the vehicle is inside or before the event.
                val prefix = if (take) outInPrefix else inPrefix
                val distanceStr = String.format(prefix, "${distRaw.first} ${distRaw.second}")

                val delaySec = if (take) {
                    // Integer arithmetic, so the prorated delay rounds down.
                    d * (l - (trafficEvent.distanceToDestination - remainingDistance)) / l
                } else {
                    d
                }
                val timeRaw = GemUtil.getTimeText(delaySec)
                val delayStr = "${timeRaw.first} ${timeRaw.second}"

                return NextTrafficEventInfo(
                    distanceStr,
                    delayStr,
                    trafficEvent.imageUid,
                    trafficEvent.icon,
                )
            }
        }
        /**
         * No event qualifies, so no traffic event is shown.
         */
        return null
    }

    /**
     * Each entry becomes "shieldType:roadName", joined with "|"; a null list gives an empty
     * string.
     */
    private fun roadInfoKey(roadInfo: ArrayList<RoadInfo>?): String =
        roadInfo?.joinToString("|") { "${it.shieldType}:${it.roadName ?: ""}" }.orEmpty()

    /**
     * Renders a number-only signpost at [height], at most [BADGE_MAX_ASPECT] times as wide.
     */
    private fun numberOnlySignBitmap(sign: SignpostDetails, height: Int): Bitmap? {
        val image = sign.image ?: return null
        // Returns null when the conversion fails; the bitmap uses the width this conversion
        // reports, which is capped at 2.5 times the height.
        val (width, buffer) = GemUtilImages.toByteBuffer(
            image,
            (height * BADGE_MAX_ASPECT).toInt(),
            height,
            0,
            true,
            1,
        ) ?: return null
        return GemUtilImages.asBitmap(buffer, width, height)
    }

    // === Helpers ===

    private fun getDistanceInMeters(instr: NavigationInstruction?): Double =
        instr?.timeDistanceToNextTurn?.totalDistance?.toDouble() ?: 0.0

    /**
     * Stop and intermediate events use the plain turn instruction. Otherwise a non-empty signpost
     * instruction wins, then a non-empty next street name, and finally the plain turn instruction.
     */
    private fun getNextTurnInstruction(instr: NavigationInstruction?): String? {
        if (instr == null) return null
        val details = instr.nextTurnDetails
        if (details?.event == ETurnEvent.Stop || details?.event == ETurnEvent.Intermediate) {
            return instr.nextTurnInstruction
        }
        if (instr.hasSignpostInfo() && !instr.signpostInstruction.isNullOrEmpty()) {
            return instr.signpostInstruction
        }
        return instr.nextStreetName?.takeIf { it.isNotEmpty() } ?: instr.nextTurnInstruction
    }

    private companion object {
        const val BADGE_MAX_ASPECT = 2.5
        const val CUE_LINE_PER_PLATE = 1.44f
        const val NUMBER_BADGE_SCALE = 0.8f
        /**
         * Passed to the SDK after each car-density render to restore its default DPI.
         */
        const val UNSET_DPI = -1
        /**
         * Turn events for which the 50 m next-step rule in toVisualKey does not apply.
         */
        val ROUNDABOUT_EVENTS = setOf(
            ETurnEvent.RoundaboutExitLeft,
            ETurnEvent.RoundaboutExitRight,
            ETurnEvent.IntoRoundabout,
        )
    }
}
