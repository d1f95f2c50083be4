package com.lorvonex.androidsphere.route

internal class RemoveRangeAction(private val fragment: RangeFinderFragment, private val index: Int) : () -> Unit {
    override fun invoke() {
        // index picks which range the view removes.
        GEMRangeFinderView.didRemoveRange(fragment.viewId, index)
    }
}
