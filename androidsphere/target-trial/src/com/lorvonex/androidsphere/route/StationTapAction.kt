package com.lorvonex.androidsphere.route

/**
 * Handle item click action
 * @param itemIndex The item index for which this action is created
 */
internal class StationTapAction(private val itemIndex: Int) : () -> Unit {
    override fun invoke() {
        // The index is fixed at construction, so rebinding does not change it.
        GEMPublicTransportRouteDescriptionView.didTapItem(itemIndex)
    }
}
