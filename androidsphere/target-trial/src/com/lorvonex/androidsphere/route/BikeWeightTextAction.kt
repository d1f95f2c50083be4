package com.lorvonex.androidsphere.route

internal class BikeWeightTextAction(private val fragment: RangeFinderFragment) : () -> Unit {
    override fun invoke() {
        // Reads the view's formatted bike weight text into the view model.
        fragment.rangeFinderViewModel.setBikeWeightCurrentValueText(GEMRangeFinderView.getValueText(
                fragment.viewId,
                GEMRangeFinderView.TRangeFinderText.EBikeWeight.ordinal
            ))
    }
}
