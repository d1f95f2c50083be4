/*
 * Holds one native overlay rendering flag: the externalRendering property reads and writes the
 * native value directly through private getter and setter calls, keeping no Kotlin copy.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.util.GemNativeObj

class OverlayRenderSettings : GemNativeObj
{
    constructor() : super()

    var externalRendering: Boolean
        get() = externalRendering()

        set(value) = nSetExternalRendering(value)

    private external fun externalRendering(): Boolean

    private external fun nSetExternalRendering(value: Boolean)

    //auto-generated
    private constructor(address: Long) : super(address)

    override external fun nativeAlloc(): Long

    external override fun releaseNative(releaseParams: Long)
}
