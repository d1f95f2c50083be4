/*
 * Holds an optional image plus distance and delay text for one traffic event.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class TrafficEventModel(
    val eventImage: Bitmap? = null,
    val eventDistance: String = "",
    val eventDelay: String = ""
)
