/*
 * Suspends while collecting subscription-status signals from the Flutter message bus, passing each
 * to a SubscriptionStatusCollector.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus

/**
 * The two speed-warning tolerances are only stored and passed through to the collector, which uses
 * them for service registration on each valid signal.
 */
class SubscriptionStatusWatcher(
    private val session: AndroidAutoSession,
    private val speedWarningToleranceInBuiltUpAreas: Double,
    private val speedWarningToleranceOutsideBuiltUpAreas: Double,
) {
    suspend fun run() {
        FlutterMessageBus.subscriptionStatus
            .collect(
                SubscriptionStatusCollector(
                    session = session,
                    speedWarningToleranceInBuiltUpAreas = speedWarningToleranceInBuiltUpAreas,
                    speedWarningToleranceOutsideBuiltUpAreas = speedWarningToleranceOutsideBuiltUpAreas,
                )
            )
    }
}
