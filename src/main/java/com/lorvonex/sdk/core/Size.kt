package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Size representation with integer width and height
 */
class Size : GemNativeObj {
    /**
     * Kotlin resolves Size() to this overload rather than the defaulted one, so the native width
     * and height setters are not called.
     */
    constructor() : super()

    /**
     * Create a size object with the specified width and height
     * @param width desired width
     * @param height desired height
     */
    constructor(width: Number = 0, height: Number = 0) : super() {
        // toInt truncates, so 2.9 becomes 2, and a Long outside Int range keeps only its low 32
        // bits.
        this.width = width.toInt()
        this.height = height.toInt()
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
    var width: Int
        get() = width()
        set(value) {
            // Written straight to native storage with no range check, so negative values pass
            // through.
            nSetWidth(value)
        }

    /**
     * Height component of the size
     */
    var height: Int
        get() = height()
        set(value) {
            nSetHeight(value)
        }

    /**
     * Check if the size is empty
     */
    external fun isEmpty(): Boolean

    private external fun height(): Int
    private external fun nSetHeight(value: Int)
    private external fun nSetWidth(value: Int)
    private external fun width(): Int
}
