package com.lorvonex.androidsphere.map

internal class ButtonTapAction(
    private val fragment: LocationDetailsFragment,
    private val holder: LocationDetailsFragment.ButtonsAdapter.ButtonsViewHolder
) : () -> Unit {
    /**
     * bindingAdapterPosition is read when this runs, so the position reflects any moves made since
     * creation.
     */
    override fun invoke() {
        GEMLocationDetailsView.didTapButton(fragment.viewId, holder.bindingAdapterPosition)
    }
}
