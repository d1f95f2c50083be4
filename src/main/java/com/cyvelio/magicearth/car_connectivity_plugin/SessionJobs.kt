package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class SessionJobs(
    private val session: AndroidAutoSession,
    private val speedWarningToleranceInBuiltUpAreas: Double,
    private val speedWarningToleranceOutsideBuiltUpAreas: Double,
) {
    /**
     * Each job gets its own coroutine, so one suspended monitor does not hold up the others. All
     * of them are cancelled together with the scope.
     */
    fun launchAll(scope: CoroutineScope) {
        scope.launch { speedWarningMonitor(session, speedWarningToleranceInBuiltUpAreas, speedWarningToleranceOutsideBuiltUpAreas) }
        scope.launch { monitorSessionA(session) }
        scope.launch { monitorSessionB(session) }
        scope.launch {
            SettingsRepository.styleSettingsChanged.collect(
                StyleSettingsChangeCollector(session),
            )
        }
    }
}

/**
 * Follows the subscription status from the phone; each valid status registers the navigation
 * services, the speed warning with the given tolerances among them.
 */
internal suspend fun speedWarningMonitor(
    session: AndroidAutoSession,
    speedWarningToleranceInBuiltUpAreas: Double,
    speedWarningToleranceOutsideBuiltUpAreas: Double,
) {
    SubscriptionStatusWatcher(session, speedWarningToleranceInBuiltUpAreas, speedWarningToleranceOutsideBuiltUpAreas).run()
}

/**
 * Follows what the phone reports: navigation started there and the location permission.
 */
internal suspend fun monitorSessionA(session: AndroidAutoSession) = coroutineScope {
    launch { NavigationStartedWatcher(session).run() }
    launch { LocationPermissionWatcher(session).run() }
}

/**
 * Follows the navigation itself: its events and the instruction shown in the car notification.
 */
internal suspend fun monitorSessionB(session: AndroidAutoSession) = coroutineScope {
    launch { NavigationEventsWatcher(session).run() }
    launch { NavigationInstructionWatcher(session).run() }
}
