/*
 * Wraps a native string object whose text is read and written only through native calls, with null
 * mapped to an empty string in both directions.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

class GemString : GemNativeObj {
    constructor()

    private constructor(address: Long) : super(address)

    constructor(value: String) {
        this.value = value
    }

    /**
     * Assigning null stores an empty string, and reading never yields null because a null native
     * value becomes empty.
     */
    var value: String?
        get() {
            return value() ?: ""
        }
        set(value) {
            nSetValue(value ?: "")
        }

    // ########################################################################################

    override fun toString(): String {
        return value ?: "null on native."
    }

    // ########################################################################################

    //	Native functions
    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun value(): String?
    private external fun nSetValue(value: String)
}
