/*
 * Display state for one alarm, with distance and speed held as text; every field has a default, so
 * AlarmModel() gives an empty entry with id 0.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

import android.graphics.Bitmap

data class AlarmModel(
    val alertId: Long = 0,
    val image: Bitmap? = null,
    val name: String = "",
    val distance: String = "",
    val averageSpeed: String? = null,
    val isOverSpeedLimit: Boolean = false,
    val hasThumbsUpAction: Boolean = false,
    val isOwn: Boolean = false
)
