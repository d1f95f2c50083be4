/*
 * Callers fill the fields, then read the host models through getTrip, getRoutingInfo and
 * getDestinationEstimate. Each distance is narrowed to Int and formatted by
 * GEMAndroidAutoMapView.getDistance. Every estimate takes its arrival time from etaTimeMillis in
 * the default time zone, so the step estimate repeats the destination's arrival time.
 */
package com.lorvonex.androidsphere.androidauto.model

import androidx.car.app.CarContext
import androidx.car.app.model.CarIcon
import androidx.car.app.model.DateTimeWithZone
import androidx.car.app.navigation.model.Maneuver
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import androidx.car.app.navigation.model.Trip
import androidx.core.graphics.drawable.IconCompat
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.sdk.routesandnavigation.EDriveSide
import com.lorvonex.sdk.routesandnavigation.ETurnEvent
import java.util.TimeZone

/**
 * What the car shows while navigating: the trip totals and the next two steps; turned into the
 * host's routing info (the navigation screen) and trip (the cluster and notifications).
 */
class CarNavigationData {
    /**
     * These route totals are read only by getDestinationEstimate.
     */
    var remainingDistanceInMeters: Long = 0
    var remainingTimeInSeconds: Long = 0
    /**
     * Passed to DateTimeWithZone as milliseconds since the epoch.
     */
    var etaTimeMillis: Long = 0

    /**
     * While this is null, getTrip and getRoutingInfo return null. The step after it is used only
     * by getRoutingInfo.
     */
    var nextStepData: UIStepData? = null
    var nextNextStepData: UIStepData? = null

    /** The trip for the host's navigation manager; null while there is no next step. */
    fun getTrip(context: CarContext): Trip? {
        val step = nextStepData ?: return null
        return Trip.Builder()
            .addStep(getStep(step), getStepEstimate(step))
            .apply { step.streetName?.let { setCurrentRoad(it) } }
            .build()
    }

    /** The next step with its distance, then the one after it; null while there is no next step. */
    fun getRoutingInfo(): RoutingInfo? {
        val step = nextStepData ?: return null
        return RoutingInfo.Builder()
            .setCurrentStep(getStep(step), GEMAndroidAutoMapView.getDistance((step.distanceInMeters ?: 0L).toInt()))
            .apply { nextNextStepData?.let { setNextStep(getStep(it)) } }
            .build()
    }

    fun getDestinationEstimate(): TravelEstimate =
        TravelEstimate.Builder(
            GEMAndroidAutoMapView.getDistance(remainingDistanceInMeters.toInt()),
            DateTimeWithZone.create(etaTimeMillis, TimeZone.getDefault())
        ).setRemainingTimeSeconds(remainingTimeInSeconds).build()

    private fun getStepEstimate(step: UIStepData): TravelEstimate =
        TravelEstimate.Builder(
            GEMAndroidAutoMapView.getDistance((step.distanceInMeters ?: 0L).toInt()),
            DateTimeWithZone.create(etaTimeMillis, TimeZone.getDefault())
        ).setRemainingTimeSeconds(step.timeToGoMillis / 1000).build()

    private fun getStep(step: UIStepData): Step =
        Step.Builder(step.instructions ?: "").apply {
            step.nextManeuver?.let { setManeuver(getManeuver(it)) }
            step.streetName?.let { setRoad(it) }
            step.laneImage?.let { setLanesImage(CarIcon.Builder(IconCompat.createWithBitmap(it)).build()) }
        }.build()

    private fun getManeuver(data: UIManeuverData): Maneuver {
        // Roundabouts turn clockwise where cars drive on the left.
        val clockwise = data.driveSide == EDriveSide.Left
        val type = when (data.turnEvent) {
            ETurnEvent.Straight, ETurnEvent.StayOn -> Maneuver.TYPE_STRAIGHT
            ETurnEvent.Right, ETurnEvent.Right1, ETurnEvent.Right2 -> Maneuver.TYPE_TURN_NORMAL_RIGHT
            ETurnEvent.Left, ETurnEvent.Left1, ETurnEvent.Left2 -> Maneuver.TYPE_TURN_NORMAL_LEFT
            ETurnEvent.LightLeft, ETurnEvent.LightLeft1, ETurnEvent.LightLeft2 -> Maneuver.TYPE_TURN_SLIGHT_LEFT
            ETurnEvent.LightRight, ETurnEvent.LightRight1, ETurnEvent.LightRight2 -> Maneuver.TYPE_TURN_SLIGHT_RIGHT
            ETurnEvent.SharpRight, ETurnEvent.SharpRight1, ETurnEvent.SharpRight2 -> Maneuver.TYPE_TURN_SHARP_RIGHT
            ETurnEvent.SharpLeft, ETurnEvent.SharpLeft1, ETurnEvent.SharpLeft2 -> Maneuver.TYPE_TURN_SHARP_LEFT
            // Both exit directions map to the same pair of types, chosen only by the drive side.
            ETurnEvent.RoundaboutExitRight, ETurnEvent.RoundaboutExitLeft ->
                if (clockwise) Maneuver.TYPE_ROUNDABOUT_EXIT_CW else Maneuver.TYPE_ROUNDABOUT_EXIT_CCW
            ETurnEvent.RoundRight, ETurnEvent.RoundLeft, ETurnEvent.IntoRoundabout, ETurnEvent.Roundabout ->
                if (data.roundaboutExitNumber > 0)
                    (if (clockwise) Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CW else Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW)
                else
                    (if (clockwise) Maneuver.TYPE_ROUNDABOUT_ENTER_CW else Maneuver.TYPE_ROUNDABOUT_ENTER_CCW)
            ETurnEvent.BoatFerry -> Maneuver.TYPE_FERRY_BOAT
            ETurnEvent.RailFerry -> Maneuver.TYPE_FERRY_TRAIN
            // Intermediate waypoints and the final stop both show as a destination.
            ETurnEvent.Intermediate, ETurnEvent.Stop -> Maneuver.TYPE_DESTINATION
            ETurnEvent.ExitLeft, ETurnEvent.ExitLeft1, ETurnEvent.ExitLeft2 -> Maneuver.TYPE_OFF_RAMP_NORMAL_LEFT
            ETurnEvent.ExitRight, ETurnEvent.ExitRight1, ETurnEvent.ExitRight2 -> Maneuver.TYPE_OFF_RAMP_NORMAL_RIGHT
            ETurnEvent.KeepLeft -> Maneuver.TYPE_KEEP_LEFT
            ETurnEvent.KeepRight -> Maneuver.TYPE_KEEP_RIGHT
            ETurnEvent.Start -> Maneuver.TYPE_DEPART
            else -> Maneuver.TYPE_UNKNOWN
        }
        return Maneuver.Builder(type).apply {
            // The exit number is set only for the two enter-and-exit types, which are the types
            // that carry one.
            if (type == Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CW || type == Maneuver.TYPE_ROUNDABOUT_ENTER_AND_EXIT_CCW)
                setRoundaboutExitNumber(data.roundaboutExitNumber)
            // The engine's turn bitmap, when present, replaces the host's default icon for the
            // maneuver type.
            data.turnImage?.let { setIcon(CarIcon.Builder(IconCompat.createWithBitmap(it)).build()) }
        }.build()
    }
}
