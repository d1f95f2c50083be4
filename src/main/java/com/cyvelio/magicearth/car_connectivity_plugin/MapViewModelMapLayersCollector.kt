/*
 * Flow collector that reapplies the view model's map-layer settings on every emitted value and
 * discards any exception the call throws.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class MapViewModelMapLayersCollector(
    private val scope: CoroutineScope,
    private val viewModel: MapViewModel
) : FlowCollector<Unit> {
    /**
     * The Unit value carries no data, so each emission only acts as a trigger.
     */
    override suspend fun emit(value: Unit) {
        runCatching { viewModel.applyMapLayersSettings() }
    }
}
