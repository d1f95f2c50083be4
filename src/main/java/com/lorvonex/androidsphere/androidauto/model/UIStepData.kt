package com.lorvonex.androidsphere.androidauto.model

import android.graphics.Bitmap

/**
 * One step of the trip: the distance text to it, its instruction, street and lane, sign-post and
 * road-code images, and its maneuver.
 */
data class UIStepData(
    val distance: String? = null,
    val distanceUnit: String? = null,
    val instructions: String? = null,
    val streetName: String? = null,
    val laneImage: Bitmap? = null,
    val signPostImage: Bitmap? = null,
    val roadCodeImage: Bitmap? = null,
    val distanceInMeters: Long? = 0L,
    val timeToGoMillis: Long = 0L,
    val nextManeuver: UIManeuverData? = null
)
