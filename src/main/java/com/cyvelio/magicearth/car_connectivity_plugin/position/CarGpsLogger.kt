package com.cyvelio.magicearth.car_connectivity_plugin.position

/** Logging seam so the engine can stay [android.util.Log]-free. */
internal interface CarGpsLogger {
    /**
     * Messages arrive already prefixed and formatted; no tag is passed.
     */
    fun info(message: String)
    fun warning(message: String)
    fun error(message: String)
}
