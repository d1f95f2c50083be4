package com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity

/**
 * Event hub for car session lifecycle events.
 *
 * A registered [Listener] is told when a car session is created (with the
 * intent action that started it) and when the service is destroyed.
 */
object CarSessionEvents {
    interface Listener {
        fun onSessionCreated(intentAction: String?)
        fun onServiceDestroyed()
    }

    /**
     * Volatile so a listener assigned on one thread is visible to the thread that reads it.
     */
    @Volatile
    var listener: Listener? = null
}
