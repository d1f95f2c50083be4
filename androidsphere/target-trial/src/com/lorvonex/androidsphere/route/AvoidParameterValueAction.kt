package com.lorvonex.androidsphere.route

import com.lorvonex.androidsphere.route.model.AvoidParameterListItem

/**
 * Sends the user's new value for one avoid parameter to the range finder view shown by the
 * fragment.
 */
internal class AvoidParameterValueAction(private val fragment: RangeFinderFragment,
                                         private val item: AvoidParameterListItem,
                                         private val value: Double) : () -> Unit {
    override fun invoke() {
        // The enum ordinal is the field id, so reordering the type enum changes which field is
        // updated.
        GEMRangeFinderView.didChooseNewValue(fragment.viewId, item.type.ordinal, value)
    }
}
