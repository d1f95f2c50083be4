/*
 * Holds a pair of float coordinates in a native object: x and y are not stored in Kotlin fields
 * but are read and written through external native calls.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

class XyF : GemNativeObj {

    var x: Float
        get() = x()
        set(value) {nSetX(value)}

    var y: Float
        get() = y()
        set(value) {nSetY(value)}

    constructor() : super()

    /**
     * Converts any Number argument to Float before the native setters store it.
     */
    constructor(x: Number = 0, y: Number = 0) : super() {
        this@XyF.x = x.toFloat()
        this@XyF.y = y.toFloat()
    }

    private external fun x(): Float
    private external fun y(): Float
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)
    private external fun nSetX(x: Float)
    private external fun nSetY(y: Float)


    private constructor(address: Long) : super(address)
}
