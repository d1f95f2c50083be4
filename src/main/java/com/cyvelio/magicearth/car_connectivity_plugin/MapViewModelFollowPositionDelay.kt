/*
 * Waits 300 ms, then clears the view model's isRestartingFollowPosition flag; if the coroutine is
 * cancelled during the wait, the flag stays set.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import kotlinx.coroutines.delay

internal class MapViewModelFollowPositionDelay(
    private val viewModel: MapViewModel
) {
    suspend operator fun invoke() {
        delay(300)
        viewModel.isRestartingFollowPosition = false
    }
}
