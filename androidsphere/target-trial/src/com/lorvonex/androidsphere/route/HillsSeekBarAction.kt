package com.lorvonex.androidsphere.route

internal class HillsSeekBarAction(private val fragment: RangeFinderFragment,
                                  private val progressValue: Double) : () -> Unit {
    override fun invoke() {
        // The ordinal selects the hills field; progressValue is forwarded unchanged.
        GEMRangeFinderView.didChooseNewValue(fragment.viewId, GEMRangeFinderView.TRangeFinderText.EHills.ordinal, progressValue)
    }
}
