package com.lorvonex.androidsphere.route

internal class RangeSeekBarAction(private val fragment: RangeFinderFragment,
                                  private val progressValue: Double) : () -> Unit {
    override fun invoke() {
        // The ordinal selects the range value field; progressValue is forwarded unchanged.
        GEMRangeFinderView.didChooseNewValue(fragment.viewId, GEMRangeFinderView.TRangeFinderText.ERangeValue.ordinal, progressValue)
    }
}
