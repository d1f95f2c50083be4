/*
 * Turns one navigation instruction snapshot into Android Auto navigation models: a Trip with a
 * destination estimate, RoutingInfo with current and next steps, and TravelEstimate values. Both
 * getTrip and getRoutingInfo build the current Step through getCurrentStep, whose cue comes from
 * getCue and cueWithBadge, while getTravelEstimate chooses whole-route or next-waypoint figures.
 * Bitmaps become CarIcons through small caches that rebuild only when a different Bitmap instance
 * arrives, so the builder keeps state between calls and gains from being reused for successive
 * instructions. Every distance it creates uses the unit system given at construction.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import android.graphics.Bitmap
import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.car.app.CarContext
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.CarIconSpan
import androidx.car.app.model.CarText
import androidx.car.app.model.DateTimeWithZone
import androidx.car.app.navigation.model.Destination
import androidx.car.app.navigation.model.Lane
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import androidx.car.app.navigation.model.Trip
import androidx.core.graphics.drawable.IconCompat
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationInstructionModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.TurnBadge
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.routesandnavigation.ETurnEvent
import com.lorvonex.sdk.routesandnavigation.Route
import java.time.Duration
import java.util.Date
import java.util.TimeZone

/**
 * Converts [NavigationInstructionModel] values into Android Auto templates.
 */
internal class NavigationTemplateBuilder(
    private val carContext: CarContext,
    private val unitSystem: EUnitSystem,
) {
    /**
     * MAX_BADGE_VARIANTS limits how many badges getCue reads and sets how many badge caches exist,
     * so the badge index used there always has a matching cache.
     */
    private companion object {
        @Deprecated("Maximum number of badge variants per cue.")
        const val MAX_BADGE_VARIANTS = 2
    }

    /**
     * Each cache holds only the last bitmap it saw, so lane and maneuver images each keep their
     * own cache and do not evict each other.
     */
    private val laneIconCache = BitmapIconCache()
    private val maneuverIconCache = BitmapIconCache()
    /** One cache per badge slot. */
    private val badgeIconCaches = List(MAX_BADGE_VARIANTS) { BitmapIconCache() }

    /**
     * Returns null whenever the destination estimate cannot be built, even if a step was already
     * added.
     */
    fun getTrip(
        instruction: NavigationInstructionModel,
        isLoading: Boolean,
        route: Route,
    ): Trip? {
        val tripBuilder = Trip.Builder().setLoading(isLoading)
        if (!isLoading) {
            // The cluster-screen estimate measures distance to the next turn rather than to the
            // destination, and the step is added only when that estimate exists.
            val travelEstimate = getTravelEstimate(instruction, route, forClusterScreen = true)
            val step = getCurrentStep(instruction)
            travelEstimate?.let { tripBuilder.addStep(step, it) }
            step.road?.let { tripBuilder.setCurrentRoad(it.toString()) }
        }
        val destination = Destination.Builder().setName(instruction.nextWaypointName).build()
        // This second estimate uses destination or next-waypoint distance. If it is null, the
        // whole trip is dropped.
        val travelEstimate = getTravelEstimate(instruction, route) ?: return null
        tripBuilder.addDestination(destination, travelEstimate)
        return tripBuilder.build()
    }

    fun getRoutingInfo(
        instruction: NavigationInstructionModel,
        isLoading: Boolean,
    ): RoutingInfo {
        // While loading, no steps are set, so only the loading flag reaches the template.
        val info = RoutingInfo.Builder().setLoading(isLoading)
        if (!isLoading) {
            info.setCurrentStep(
                getCurrentStep(instruction),
                AppUtils.createDistance(instruction.turnDistanceInMeters.toInt(), unitSystem),
            )
            getNextStep(instruction)?.let { info.setNextStep(it) }
        }
        return info.build()
    }

    fun getTravelEstimate(
        instruction: NavigationInstructionModel,
        route: Route,
        forClusterScreen: Boolean = false,
    ): TravelEstimate? {
        // Only whole-route figures are checked here. The next-waypoint values chosen below are
        // used without this check.
        if (instruction.remainingTimeInSeconds <= 0 ||
            instruction.remainingDistanceInMeters <= 0 ||
            instruction.etaTimeMillis <= 0
        ) {
            return null
        }

        val waypointCount = instruction.waypointCount
        // With two or more waypoints, all three figures come from the next waypoint. With fewer,
        // they cover the whole route, and the time is the traffic-inclusive value rather than
        // remainingTimeInSeconds.
        val useNextWaypoint = waypointCount >= 2
        val remainingDistanceInMeters =
            if (useNextWaypoint) {
                instruction.remainingDistanceToNextWaypointInMeters
            } else {
                instruction.remainingDistanceInMeters
            }
        val remainingTime =
            if (useNextWaypoint) {
                instruction.remainingTimeToNextWaypointInSeconds
            } else {
                instruction.remainingTimeIncludingTraffic
            }
        val etaTime =
            if (useNextWaypoint) {
                instruction.nextWaypointEtaTimeMillis
            } else {
                instruction.etaTimeMillis
            }

        val timeZone = TimeZone.getDefault()
        val isDaylightTime = timeZone.inDaylightTime(Date(etaTime))
        val rawOffset = timeZone.rawOffset
        // The offset is the zone's raw offset plus DST savings at the ETA instant. For example,
        // UTC+1 in summer gives 3600000 + 3600000 = 7200000 ms, which is subtracted from etaTime
        // below.
        val timeToUTCBaseOffset = (rawOffset + (if (isDaylightTime) timeZone.dstSavings else 0)).toLong()

        val eta = DateTimeWithZone.create(etaTime - timeToUTCBaseOffset, timeZone)
        val distance = AppUtils.createDistance(
            if (forClusterScreen) instruction.turnDistanceInMeters.toInt() else remainingDistanceInMeters, unitSystem)

        val travelEstimate = TravelEstimate.Builder(distance, eta)
            .setRemainingTimeColor(getRemainingTimeTextColor(instruction.remainingTrafficTime)).apply {
                setRemainingTime(Duration.ofSeconds(remainingTime.toLong()))
            }.build()

        return travelEstimate
    }

    private fun getCurrentStep(instruction: NavigationInstructionModel): Step {
        // The instruction text serves both as the cue fallback and as the road name.
        val step = Step.Builder(getCue(instruction.turnInstructionText, instruction.turnBadges)).apply {
            setRoad(instruction.turnInstructionText)
            instruction.laneImage?.let { bitmap ->
                laneIconCache.iconFor(bitmap)?.let { carIcon ->
                    setLanesImage(carIcon)
                    // The library requires lane data when a lanes image is set, so a single empty
                    // Lane accompanies the image. It is added only when the icon could be built.
                    addLane(Lane.Builder().build())
                }
            }
            val exitAngle =
                AppUtils.convertClockHourToExitAngle(instruction.turnInstructionAngle, instruction.driverSide)
            val maneuverType = AppUtils.getManeuverType(
                instruction.turnEvent, instruction.driverSide,
                instruction.nextWaypointDriveSide, exitAngle != null
            )
            setManeuver(Maneuver.Builder(maneuverType).apply {
                exitAngle?.let {
                    if (AppUtils.isValidTypeWithExitAngle(maneuverType)) {
                        setRoundaboutExitAngle(it)//Set the angle to the builder only if we have the correct maneuver type
                    }
                }
                instruction.turnInstructionImage?.let { bitmap ->
                    maneuverIconCache.iconFor(bitmap)?.let { carIcon ->
                        setIcon(carIcon)
                    }
                }
                // Exit numbers of zero or below are treated as absent and never set.
                if (AppUtils.isValidTypeWithExitNumber(maneuverType) && instruction.roundaboutExitNumber > 0) {
                    setRoundaboutExitNumber(instruction.roundaboutExitNumber)
                }
            }.build())
        }.build()
        return step
    }

    /** Builds the step cue, with badge variants ahead of the plain instruction text. */
    private fun getCue(instructionText: String, badges: List<TurnBadge>): CarText {
        // One variant per badge that has an icon; the plain text is the last fallback.
        val variants = badges.take(MAX_BADGE_VARIANTS).mapIndexedNotNull { i, badge ->
            var carIcon = badgeIconCaches[i].iconFor(badge.image)
            carIcon?.let { cueWithBadge(badge, it, instructionText) }
        }.toMutableList()
        if (variants.isEmpty()) return CarText.create(instructionText)
        // Car hosts pick the first variant that fits. For example, two usable badges give the
        // order [badge1 cue, badge2 cue, plain text].
        val builder = CarText.Builder(variants.first())
        variants.drop(1).forEach(builder::addVariant)
        return builder.addVariant(instructionText).build()
    }

    /** Prefixes the instruction text with the badge label carrying the badge icon. */
    private fun cueWithBadge(badge: TurnBadge, icon: CarIcon, rest: String): CharSequence {
        // A blank label still needs a character to carry the icon span.
        val label = badge.label.ifBlank { " " }
        // The icon span covers the label plus the trailing space. For label "A1", "A1 " spans
        // 0..3, and the remaining text is appended outside the span.
        return SpannableStringBuilder(label).append(' ')
            .apply {
                setSpan(
                    CarIconSpan.create(icon, CarIconSpan.ALIGN_CENTER),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
            .append(TurnBadges.textAfterBadges(rest, badge.labels))
    }

    private fun getNextStep(instruction: NavigationInstructionModel): Step? {
        val stepBuilder = Step.Builder()
        val list = listOf(
            ETurnEvent.RoundaboutExitLeft, ETurnEvent.RoundaboutExitRight,
            ETurnEvent.IntoRoundabout
        )
        // Without a traffic event, a next step is shown only when the turn is 0 to 50 m away and
        // is not a roundabout event. For example, 120 m or IntoRoundabout yields null. A traffic
        // event always produces a step.
        if (instruction.nextTrafficEvent == null) {
            val distanceToTurn = instruction.turnDistanceInMeters.toInt()
            if (distanceToTurn !in 0..<51 || list.contains(instruction.turnEvent)) {
                return null
            }
        }
        val maneuverType = AppUtils.getManeuverType(
            instruction.nextTurnEvent,
            instruction.nextTurnDriverSide,
            instruction.nextWaypointDriveSide
        )
        val manuever = Maneuver.Builder(maneuverType)
        // The traffic event supplies the cue as "distance • delay". Without one, the step has no
        // cue.
        instruction.nextTrafficEvent?.let {
            "${it.eventDistance} • ${it.eventDelay}"
        }?.let(stepBuilder::setCue)

        // Image priority is traffic event, then next turn, then road code. Unlike the current
        // step, this icon is not cached or compressed.
        val nextBitmap = instruction.nextTrafficEvent?.eventImage
            ?: instruction.nextTurnImage
            ?: instruction.nextRoadCodeImage
        //Set the image to the builder only if we have a image
        nextBitmap?.let { bitmap ->
            CarIcon.Builder(IconCompat.createWithBitmap(bitmap)).build().let(manuever::setIcon)
        }

        if (AppUtils.isValidTypeWithExitNumber(maneuverType) && instruction.nextRoundaboutExitNumber > 0) {
            manuever.setRoundaboutExitNumber(instruction.nextRoundaboutExitNumber)
        }

        stepBuilder.setManeuver(manuever.build())
        return stepBuilder.build()
    }

    private fun getRemainingTimeTextColor(remainingTrafficTimeInSeconds: Int): CarColor {
        // Integer division floors toward zero. For example, 59 s gives 0 (green), 540 s gives 9
        // (yellow), 600 s gives 10 (red), and -30 s gives 0 (green).
        val remainingTrafficTimeInMinutes = remainingTrafficTimeInSeconds / 60
        val colorRemainingTimeText: CarColor = when (remainingTrafficTimeInMinutes) {
            0 -> CarColor.GREEN
            in 1..<10 -> CarColor.YELLOW
            else -> CarColor.RED
        }
        return colorRemainingTimeText
    }

    private class BitmapIconCache {
        private var source: android.graphics.Bitmap? = null
        private var icon: CarIcon? = null

        fun iconFor(bitmap: android.graphics.Bitmap): CarIcon? {
            // The comparison is by reference, so a changed pixel buffer in the same Bitmap object
            // keeps the old icon. A bitmap that fails validation caches null until a different
            // instance arrives.
            if (bitmap !== source) {
                source = bitmap
                icon = AppUtils.validateAndCompressBitmap(bitmap)?.let {
                    CarIcon.Builder(IconCompat.createWithBitmap(it)).build()
                }
            }
            return icon
        }
    }
}
