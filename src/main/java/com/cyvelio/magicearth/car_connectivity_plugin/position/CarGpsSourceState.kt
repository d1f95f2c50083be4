package com.cyvelio.magicearth.car_connectivity_plugin.position

/**
 * Process-scoped flag for whether the car GPS source is currently active (selected and started)
 * as the navigation position source.
 */
internal object CarGpsSourceState {
    /**
     * Volatile so reads from other threads see the latest write.
     */
    @Volatile private var active = false

    fun isActive(): Boolean = active
    fun setActive(value: Boolean) { active = value }
}
