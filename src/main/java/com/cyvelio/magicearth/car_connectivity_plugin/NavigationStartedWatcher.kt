/*
 * Suspends while collecting navigation-started events from the Flutter message bus, handing each
 * to a NavigationStartedCollector.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus

class NavigationStartedWatcher(private val session: AndroidAutoSession) {
    suspend fun run() {
        FlutterMessageBus.onNavigationStartedEvent
            .collect(NavigationStartedCollector(session))
    }
}
