package com.lorvonex.androidsphere.map

/**
 * Called when an application update is available.
 */
internal class ApplicationUpdateCallback(private val activity: MapActivity) : () -> Unit {
    /**
     * Goes straight to the activity, with no checks or thread switch.
     */
    override fun invoke() {
        activity.onApplicationUpdateAvailable()
    }
}
