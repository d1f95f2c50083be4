/*
 * Wraps a native rectangle stored as origin plus size. The Kotlin properties read and write the
 * native fields through the private external accessors. Left, top, right and bottom are derived
 * from those fields.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * A rectangle with Float edges, as the engine takes it for screen ratios (0..1 of the screen).
 */
class RectF : GemNativeObj {

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun x(): Float
    private external fun nSetX(value: Float)

    private external fun y(): Float
    private external fun nSetY(value: Float)

    private external fun width(): Float
    private external fun nSetWidth(value: Float)

    private external fun height(): Float
    private external fun nSetHeight(value: Float)

    constructor() : super()

    /**
     * Converts edges to origin and size: left 0.1 and right 0.6 give x 0.1 and width 0.5. A right
     * edge below the left edge yields a negative width.
     */
    constructor(left: Float, top: Float, right: Float, bottom: Float) : super() {
        x = left
        y = top
        width = right - left
        height = bottom - top
    }

    // Used by native code
    private constructor(address: Long) : super(address)

    var x: Float
        get() = x()
        set(value) = nSetX(value)

    var y: Float
        get() = y()
        set(value) = nSetY(value)

    var width: Float
        get() = width()
        set(value) = nSetWidth(value)

    var height: Float
        get() = height()
        set(value) = nSetHeight(value)

    val left: Float
        get() = x

    val top: Float
        get() = y

    /**
     * Computed on each read, so it follows later changes to x or width.
     */
    val right: Float
        get() = x + width

    val bottom: Float
        get() = y + height
}
