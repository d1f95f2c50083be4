/*
 * Native-backed record of a restriction span, given by integer start and end distances plus an Int
 * restrictions value. All three are read-only and are fetched from native code on each read.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

class RestrictionSection: GemNativeObj {
    constructor() : super()
    private constructor(address: Long) : super(address)

    private external fun startDistanceM(): Int
    private external fun endDistanceM(): Int
    private external fun restrictions(): Int
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    val startDistanceM: Int
        get() = startDistanceM()
    val endDistanceM: Int
        get() = endDistanceM()
    val restrictions: Int
        get() = restrictions()
}
