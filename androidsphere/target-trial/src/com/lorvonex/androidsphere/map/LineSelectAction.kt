package com.lorvonex.androidsphere.map

internal class LineSelectAction(
    private val fragment: LocationDetailsFragment,
    private val position: Int
) : () -> Unit {
    /**
     * The position is fixed at construction; viewId is read at run time.
     */
    override fun invoke() {
        GEMLocationDetailsView.didSelectPublicTransportLine(fragment.viewId, position)
    }
}
