package com.lorvonex.androidsphere.route

internal class HillsTextAction(private val fragment: RangeFinderFragment) : () -> Unit {
    override fun invoke() {
        // Reads the view's formatted hills text into the view model.
        fragment.rangeFinderViewModel.setHillsCurrentValueText(GEMRangeFinderView.getValueText(
                fragment.viewId,
                GEMRangeFinderView.TRangeFinderText.EHills.ordinal
        ))
    }
}
