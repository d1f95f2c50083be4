package com.lorvonex.androidsphere.map

internal class PublicTransportExitAction(
    private val fragment: LocationDetailsFragment
) : () -> Unit {
    override fun invoke() {
        // viewId is read at invoke time, not at construction.
        GEMLocationDetailsView.didExitPublicTransportLinesSelectionMode(fragment.viewId)
    }
}
