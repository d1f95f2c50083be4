/*
 * After a 100 ms pause, restores the map view's follow-position camera with a 900 ms linear
 * animation and, for a navigation start, reapplies north-up mode from settings.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.lorvonex.sdk.d3scene.Animation
import com.lorvonex.sdk.d3scene.EAnimation
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.delay

internal class MapViewModelFollowPositionRestore(
    private val mapView: MapView,
    private val isNavigationStart: Boolean,
    private val viewModel: MapViewModel
) {
    suspend operator fun invoke() {
        delay(100)
        // Map calls run on the SDK thread.
        GemCall.execute {
            mapView.restoreFollowingPosition(Animation(EAnimation.Linear, 900))
            // The flag is fixed at construction, so a given instance either always or never
            // reapplies north-up mode.
            if (isNavigationStart) {
                viewModel.applyNorthUpModeFromSettings(true)
            }
        }
    }
}
