package com.lorvonex.androidsphere.app

import android.app.Activity

import kotlinx.coroutines.flow.StateFlow

/**
 * Does nothing on calls; subscription state comes only from the flow passed in.
 */
class SubscriptionManagerEmptyImpl (
    override val hasSubscription: StateFlow<Boolean>
) : SubscriptionManager {
    override fun showSubscriptionOptions(activity: Activity) {}
    override fun endConnection() {}
}
