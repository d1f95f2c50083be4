package com.lorvonex.androidsphere.map

internal class VehicleTapAction(
    private val fragment: LocationDetailsFragment,
    private val position: Int
) : () -> Unit {
    /**
     * The vehicle position is fixed when created; viewId is read at invoke.
     */
    override fun invoke() {
        GEMLocationDetailsView.didTapPublicTransportVehicle(fragment.viewId, position)
    }
}
