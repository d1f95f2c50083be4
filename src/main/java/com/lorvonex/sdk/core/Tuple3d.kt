/*
 * Stores a three-component double tuple in a native object, with x, y and z each read and written
 * through private external accessors.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

class Tuple3d : GemNativeObj {
    /**
     * The x parameter
     */
    var x: Double
        get() = x()
        set(value) {
            nSetX(value)
        }

    private external fun x(): Double

    private external fun nSetX(value: Double)

    /**
     * The y parameter
     */
    var y: Double
        get() = y()
        set(value) {
            nSetY(value)
        }

    private external fun y(): Double

    private external fun nSetY(value: Double)

    /**
     * The z parameter
     */
    var z: Double
        get() = z()
        set(value) {
            nSetZ(value)
        }

    private external fun z(): Double

    private external fun nSetZ(value: Double)

    constructor() : super()

    private constructor(refAddress: Long) : super(refAddress)

    constructor(x: Number = 0.0, y: Number = 0.0, z: Number = 0.0) {
        this.x = x.toDouble()
        this.y = y.toDouble()
        this.z = z.toDouble()
    }

    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long
}
