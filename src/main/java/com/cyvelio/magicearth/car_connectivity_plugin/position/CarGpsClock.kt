package com.cyvelio.magicearth.car_connectivity_plugin.position

/** Clock (ms) used for watchdog timing and log rate limiting. */
internal fun interface CarGpsClock {
    /**
     * Readings are subtracted from fix and SDK timestamps, all milliseconds.
     */
    fun nowMs(): Long
}
