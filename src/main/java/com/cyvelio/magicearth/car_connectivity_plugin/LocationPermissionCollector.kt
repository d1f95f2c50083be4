/*
 * Turns each location-permission update into UI: a false value opens the no-permission dialog on
 * the session's screen stack.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.utils.LocationUtils

import kotlinx.coroutines.flow.FlowCollector

internal class LocationPermissionCollector(val session: AndroidAutoSession) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Granted permission needs no screen.
        if (value == true) return
        LocationUtils.showNoLocationPermissionDialogScreen(session.carContext, session.screenManager)
    }
}
