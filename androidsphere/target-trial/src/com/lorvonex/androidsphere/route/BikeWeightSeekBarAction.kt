package com.lorvonex.androidsphere.route

internal class BikeWeightSeekBarAction(private val fragment: RangeFinderFragment,
                                       private val progressValue: Double) : () -> Unit {
    override fun invoke() {
        // The ordinal selects the bike weight field; progressValue is forwarded unchanged.
        GEMRangeFinderView.didChooseNewValue(fragment.viewId, GEMRangeFinderView.TRangeFinderText.EBikeWeight.ordinal, progressValue)
    }
}
