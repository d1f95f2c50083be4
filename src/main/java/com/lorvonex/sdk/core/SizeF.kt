package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Size representation with floating-point width and height
 */
class SizeF : GemNativeObj {
    /**
     * Create a size object with the specified width and height
     * @param width desired width
     * @param height desired height
     */
    constructor(width: Number = 0f, height: Number = 0f) : super() {
        // toFloat may round: a Double like 0.1 or an Int such as 16777217 becomes the nearest
        // Float, here 16777216.
        this.width = width.toFloat()
        this.height = height.toFloat()
    }

    /**
     * Wraps an existing native address instead of allocating a new object.
     */
    private constructor(address: Long) : super(address)

    protected external override fun nativeAlloc(): Long
    protected external override fun releaseNative(address: Long)

    /**
     * Width component of the size
     */
    var width: Float
        get() = width()
        set(value) {
            // Written straight to native storage with no range check.
            nSetWidth(value)
        }

    /**
     * Height component of the size
     */
    var height: Float
        get() = height()
        set(value) {
            nSetHeight(value)
        }

    /**
     * Check if the size is empty
     */
    external fun isEmpty(): Boolean

    private external fun height(): Float
    private external fun nSetHeight(value: Float)
    private external fun nSetWidth(value: Float)
    private external fun width(): Float
}
