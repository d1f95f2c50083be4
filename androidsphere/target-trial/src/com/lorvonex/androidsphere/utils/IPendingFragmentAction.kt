package com.lorvonex.androidsphere.utils

/**
 * Lets a fragment known by fragmentTag record pending open and close requests.
 */
interface IPendingFragmentAction {
    fun isPendingOpen(): Boolean
    fun setPendingOpen(value: Boolean)
    fun isPendingClose(): Boolean
    fun setPendingClose(value: Boolean)
    fun getFragmentTag(): String
}
