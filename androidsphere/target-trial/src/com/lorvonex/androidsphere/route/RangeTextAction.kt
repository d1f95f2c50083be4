package com.lorvonex.androidsphere.route

internal class RangeTextAction(private val fragment: RangeFinderFragment) : () -> Unit {
    override fun invoke() {
        // Reads the view's formatted range text into the view model.
        fragment.rangeFinderViewModel.setRangeCurrentValueText(GEMRangeFinderView.getValueText(
                fragment.viewId,
                GEMRangeFinderView.TRangeFinderText.ERangeValue.ordinal
            ))
    }
}
