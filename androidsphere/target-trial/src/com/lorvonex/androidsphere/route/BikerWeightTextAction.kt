package com.lorvonex.androidsphere.route

internal class BikerWeightTextAction(private val fragment: RangeFinderFragment) : () -> Unit {
    override fun invoke() {
        // Reads the view's formatted biker weight text into the view model.
        fragment.rangeFinderViewModel.setBikerWeightCurrentValueText(GEMRangeFinderView.getValueText(
                    fragment.viewId,
                    GEMRangeFinderView.TRangeFinderText.EBikerWeight.ordinal
        ))
    }
}
