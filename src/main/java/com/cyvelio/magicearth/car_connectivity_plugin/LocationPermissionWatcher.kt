/*
 * Suspends while collecting permission updates from the Flutter message bus; consecutive duplicate
 * values are dropped, so a repeated false does not reopen the dialog.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus

import kotlinx.coroutines.flow.distinctUntilChanged

class LocationPermissionWatcher(private val session: AndroidAutoSession) {
    suspend fun run() {
        FlutterMessageBus.onLocationPermissionUpdatedEvent
            .distinctUntilChanged()
            .collect(LocationPermissionCollector(session))
    }
}
