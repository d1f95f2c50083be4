/*
 * Reapplies the session's current map style on each emission; the Unit value carries nothing.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import kotlinx.coroutines.flow.FlowCollector

internal class StyleSettingsChangeCollector(
    private val session: AndroidAutoSession,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        session.applyCurrentMapStyle()
    }
}
