package com.lorvonex.androidsphere.map

internal class LineDeselectAction(
    private val fragment: LocationDetailsFragment,
    private val position: Int
) : () -> Unit {
    /**
     * The position is captured at creation and reported as the deselected line.
     */
    override fun invoke() {
        GEMLocationDetailsView.didDeselectPublicTransportLine(fragment.viewId, position)
    }
}
