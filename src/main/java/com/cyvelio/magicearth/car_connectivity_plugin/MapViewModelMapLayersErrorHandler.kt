package com.cyvelio.magicearth.car_connectivity_plugin

import kotlinx.coroutines.flow.FlowCollector

internal class MapViewModelMapLayersErrorHandler {
    /**
     * Emits nothing and drops the Throwable, so no value replaces it.
     */
    suspend operator fun invoke(collector: FlowCollector<Unit>, e: Throwable) {
        // Errors from the upstream flow are swallowed.
    }
}
