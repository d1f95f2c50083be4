/*
 * Closed set of three singleton travel modes, so `when` checks over them can be exhaustive.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.model

sealed class TravelModeSettings {
    object Fastest : TravelModeSettings()
    object Shortest : TravelModeSettings()
    object Scenic : TravelModeSettings()
}
