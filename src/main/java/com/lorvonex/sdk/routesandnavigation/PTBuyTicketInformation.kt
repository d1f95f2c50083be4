/*
 * Read-only wrapper around a native ticket-purchase record: a URL string and a list of integer
 * indexes, each fetched from native code again on every property read.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

class PTBuyTicketInformation private constructor(address: Long, is_reference: Boolean)
    : GemNativeObj(address, is_reference) {
    //#region native methods
    private external fun buyTicketURL(): String
    private external fun solutionPartIndexes(): ArrayList<Int>
    external override fun releaseNative(address: Long)
    //#endregion

    val buyTicketURL: String
        get() = buyTicketURL()

    val solutionPartIndexes: ArrayList<Int>
        get() = solutionPartIndexes()
}
