/*
 * Suspends while collecting the shared navigation-event flow from the NavigationRepository
 * singleton, passing every event to a NavigationEventCollector bound to this session.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository

/**
 * Collects the engine-shared navigation events with a [NavigationEventCollector].
 */
class NavigationEventsWatcher(private val session: AndroidAutoSession) {
    suspend fun run() {
        NavigationRepository.getInstance()
            .navigationEvents
            .let {
                it.collect(NavigationEventCollector(session))
            }
    }
}
