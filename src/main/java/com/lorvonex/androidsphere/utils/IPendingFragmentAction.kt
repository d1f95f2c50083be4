package com.lorvonex.androidsphere.utils

/**
 * Lets a fragment known by fragmentTag record pending open and close requests.
 */
interface IPendingFragmentAction {
    var isPendingOpen: Boolean
    var isPendingClose: Boolean
    val fragmentTag: String
}
