/*
 * Position callback object backed by native code. onNewPosition and releaseNative are both
 * external.
 */
package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.util.GemNativeObj

open class IPositionListener : GemNativeObj {
    constructor() : super()

    private constructor(address: Long) : super(address)

    open external fun onNewPosition(value: PositionData)
    override external fun releaseNative(address: Long)
}
