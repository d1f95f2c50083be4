package com.lorvonex.androidsphere.androidauto.model

import androidx.car.app.model.CarColor

/**
 * One route of the routes preview: arrival time text, length in metres, travel time in seconds and
 * the colour of its traffic.
 */
data class UIRouteModel(
    val eta: String,
    val distanceInMeters: Int,
    val timeInSeconds: Int,
    val trafficColor: CarColor
)
