package com.cyvelio.magicearth.car_connectivity_plugin

/**
 * The proactive-notification source: collects the navigation instruction from the
 * [NavigationViewModel] owned by [AndroidAutoSession] so the notification handler can render
 * the maneuver/distance fields.
 */
class NavigationInstructionWatcher(private val session: AndroidAutoSession) {
    /**
     * Suspends until the instruction flow completes or the calling coroutine is cancelled.
     */
    suspend fun run() {
        session.navigationViewModel.getInstruction()
            .collect(NavigationInstructionCollector(session))
    }
}
