package com.lorvonex.androidsphere.route

internal class AddButtonTapAction(private val fragment: RangeFinderFragment) : () -> Unit {
    override fun invoke() {
        // Forwards the add-button tap to the view matching fragment.viewId.
        GEMRangeFinderView.didTapAddButton(fragment.viewId)
    }
}
