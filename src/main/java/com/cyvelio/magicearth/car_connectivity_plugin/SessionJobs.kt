package com.cyvelio.magicearth.car_connectivity_plugin

import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import kotlinx.coroutines.CoroutineScope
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
