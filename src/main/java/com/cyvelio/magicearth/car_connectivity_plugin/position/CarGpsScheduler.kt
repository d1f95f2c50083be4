package com.cyvelio.magicearth.car_connectivity_plugin.position

/**
 * Schedules a one-shot action after [delayMs], returning a function that cancels it.
 */
internal fun interface CarGpsScheduler {
    /**
     * The returned canceller is also invoked after the action has fired.
     */
    fun schedule(delayMs: Long, action: () -> Unit): () -> Unit
}
