package com.lorvonex.androidsphere.map

/**
 * Notifies the activity that it has been created.
 */
internal class MapActivityCreatedNotifier(private val activity: MapActivity) : () -> Unit {
    /**
     * Always reports true, and the activity is held until this runs.
     */
    override fun invoke() {
        activity.onMapActivityCreated(true)
    }
}
