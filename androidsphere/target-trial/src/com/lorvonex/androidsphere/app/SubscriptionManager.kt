package com.lorvonex.androidsphere.app

import android.app.Activity

import kotlinx.coroutines.flow.StateFlow

interface SubscriptionManager {
    fun showSubscriptionOptions(activity: Activity)
    fun endConnection()
    /**
     * Current subscription state; as a StateFlow it always holds a value for new collectors.
     */
    val hasSubscription: StateFlow<Boolean>
}
