/*
 * Sends a newly chosen value for one avoid parameter to the range finder view. The slot is looked
 * up from the item's type through the fragment's view model.
 */
package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.route.viewmodel.AvoidParameterListItem

internal class AvoidParameterValueAction(private val fragment: RangeFinderFragment,
                                         private val item: AvoidParameterListItem,
                                         private val value: Double) : () -> Unit {
    override fun invoke() {
        // The view keys the value by the avoid type's TRangeFinderText entry.
        GEMRangeFinderView.didChooseNewValue(fragment.viewId, fragment.rangeFinderViewModel.getAvoidParameterOrdinal(item.type), value)
    }
}
