package com.lorvonex.androidsphere.route

import kotlin.jvm.internal.Ref

/**
 * Handle item click action
 * @param itemIndex The item index for which this action is created
 */
internal class ItemTapAction(private val itemIndex: Ref.IntRef) : () -> Unit {
    override fun invoke() {
        // Reads the shared reference at tap time, so later index updates apply.
        GEMPublicTransportRouteDescriptionView.didTapItem(itemIndex.element)
    }
}
