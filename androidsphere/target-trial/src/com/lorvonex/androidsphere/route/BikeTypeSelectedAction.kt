package com.lorvonex.androidsphere.route

internal class BikeTypeSelectedAction(private val fragment: RangeFinderFragment,
                                       private val position: Int) : () -> Unit {
    override fun invoke() {
        // The list position is sent as a Double and serves as the bike type's value.
        GEMRangeFinderView.didChooseNewValue(fragment.viewId, GEMRangeFinderView.TRangeFinderText.EBikeType.ordinal, position.toDouble())
    }
}
