/*
 * Landmark display data; distance and its unit are separate strings, and coordinates default to
 * 0.0, 0.0.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class LandmarkModel(
    val image: Bitmap? = null,
    val name: String = "",
    val description: String = "",
    val distance: String = "",
    val distanceUnit: String = "",
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
)
