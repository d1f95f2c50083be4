package com.cyvelio.magicearth.car_connectivity_plugin.model

/** Data class for routing info */
data class RouteModel(val etaText: String = "", val totalDistance: Int = 0, val totalTime: Long = 0)
