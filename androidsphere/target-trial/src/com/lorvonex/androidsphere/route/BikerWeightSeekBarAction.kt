package com.lorvonex.androidsphere.route

internal class BikerWeightSeekBarAction(private val fragment: RangeFinderFragment,
                                        private val progressValue: Double) : () -> Unit {
    override fun invoke() {
        // The ordinal selects the biker weight field; progressValue is forwarded unchanged.
        GEMRangeFinderView.didChooseNewValue(fragment.viewId, GEMRangeFinderView.TRangeFinderText.EBikerWeight.ordinal, progressValue)
    }
}
