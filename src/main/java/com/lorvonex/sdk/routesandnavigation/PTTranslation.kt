/*
 * Read-only wrapper for one native translation entry, exposing its text and language strings. Each
 * property read calls the matching private external method, and both constructors are private.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

class PTTranslation : GemNativeObj {
    private constructor(address: Long) : super(address)
    private constructor(address: Long, is_reference: Boolean) : super(address, is_reference)

    //#region native methods
    private external fun text(): String
    private external fun language(): String
    external override fun releaseNative(nativeInstance: Long)
    //#endregion

    //#region properties
    val text: String
        get() = text()

    val language: String
        get() = language()
    //#endregion
}
