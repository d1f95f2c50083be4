package com.cyvelio.magicearth.car_connectivity_plugin.model

/**
 * Speed and limit are plain integers; the unit exists only as display text.
 */
data class SpeedometerData(
    val speed: Int, // Current speed
    val speedUnitText: String, // Speed unit text
    val limit: Int, // Speed limit
): BasicShapeDrawerModel()
