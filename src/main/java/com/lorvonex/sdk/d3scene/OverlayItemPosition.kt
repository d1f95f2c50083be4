/*
 * Wraps a native object that pairs an overlay item with an integer distance; each property read
 * calls its private native getter, so no value is cached in Kotlin.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.util.GemNativeObj

class OverlayItemPosition : GemNativeObj
{
    constructor() : super()

    //auto-generated
    private constructor(address: Long) : super(address)

    override external fun nativeAlloc(): Long

    external fun assign(value: OverlayItemPosition)

    override external fun releaseNative(releaseParams: Long)

    val overlayItem: OverlayItem
        get() = overlayItem()

    val distance: Int
        get() = distance()

    private external fun overlayItem(): OverlayItem

    private external fun distance(): Int
}
