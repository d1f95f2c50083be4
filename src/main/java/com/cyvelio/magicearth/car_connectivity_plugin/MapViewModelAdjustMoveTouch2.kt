/*
 * Emits true on the view model's map-touched flow each time it is invoked.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

internal class MapViewModelAdjustMoveTouch2(
    private val viewModel: MapViewModel
) {
    suspend operator fun invoke() {
        viewModel._isMapTouched.emit(true)
    }
}
