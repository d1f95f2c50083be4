/*
 * Stores an integer x,y pair in a native object, reading and writing each component through
 * private external accessors.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

class Xy : GemNativeObj {

    /**
     * The x parameter
     */
    var x: Int
        get() = x()
        set(value) {
            nSetX(value)
        }

    private external fun x(): Int

    private external fun nSetX(value: Int)

    /**
     * The y parameter
     */
    var y: Int
        get() = y()
        set(value) {
            nSetY(value)
        }

    private external fun y(): Int

    private external fun nSetY(value: Int)

    constructor() : super()

    private constructor(refAddress: Long) : super(refAddress)

    /**
     * Converts any Number with toInt, which truncates toward zero, so Xy(2.9, -1.5) stores 2 and
     * -1. Xy() resolves to the parameterless constructor.
     */
    constructor(x: Number = 0, y: Number = 0) {
        this.x = x.toInt()
        this.y = y.toInt()
    }

    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long
}
