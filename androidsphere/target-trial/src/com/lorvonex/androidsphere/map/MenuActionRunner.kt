package com.lorvonex.androidsphere.map

/**
 * Execute menu action identified by [actionId].
 */
internal class MenuActionRunner(
    private val activity: MapActivity,
    private val actionId: Int,
) : () -> Unit {
    /**
     * actionId is forwarded unchecked, and onMenuAction decides its meaning.
     */
    override fun invoke() {
        activity.onMenuAction(actionId)
    }
}
