package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.NavigationEvent
import com.cyvelio.magicearth.car_connectivity_plugin.utils.LastNavigationStore

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a [NavigationEvent] from the navigation event flow and performs the corresponding Car-App
 * side work (clearing the last-route store, resetting the Flutter-replay flag, and cleaning up the
 * proactive notification).
 */
internal class NavigationEventCollector(private val session: AndroidAutoSession) :
    FlowCollector<NavigationEvent> {

    override suspend fun emit(value: NavigationEvent) {
        // Any other event kind falls into the empty branch and does nothing.
        when (value) {
            is NavigationEvent.Stopped -> {
                // The active SDK route was stopped.
                session.carAppNotificationHandler.eraseNotification()
            }

            is NavigationEvent.DestinationReached -> {
                // Trip-complete cleanup: drop the re-start record and the navigation notification, and
                // reset the replay flag for the next navigation.
                LastNavigationStore(session.carContext).clear()
                session.carAppNotificationHandler.eraseNotification()
                // Stopped leaves the store and this flag untouched; only reaching the destination
                // resets them.
                FlutterMessageBus.resetNavigationStartedReplay()
            }

            is NavigationEvent.WaypointReached -> {
                // Removes only the stop at the reached coordinates; the rest of the stored record
                // stays.
                LastNavigationStore(session.carContext)
                    .removeReached(value.latitude, value.longitude)
            }

            else -> {}
        }
    }
}
