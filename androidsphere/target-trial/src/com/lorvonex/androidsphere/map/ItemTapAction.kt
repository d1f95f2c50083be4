package com.lorvonex.androidsphere.map

internal class ItemTapAction(
    private val fragment: LocationDetailsFragment,
    private val position: Int
) : () -> Unit {
    /**
     * The fragment's viewId is read when this runs, not when it is created.
     */
    override fun invoke() {
        GEMLocationDetailsView.didTapItem(fragment.viewId, position)
    }
}
