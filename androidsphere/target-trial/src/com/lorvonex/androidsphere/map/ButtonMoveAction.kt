package com.lorvonex.androidsphere.map

internal class ButtonMoveAction(
    private val fragment: LocationDetailsFragment,
    private val oldPosition: Int,
    private val newPosition: Int
) : () -> Unit {
    /**
     * Both positions are fixed at construction and are not re-read here.
     */
    override fun invoke() {
        GEMLocationDetailsView.didMoveButton(fragment.viewId, oldPosition, newPosition)
    }
}
