/*
 * Wraps a native audio track. The MIME type is read from native code as an integer and mapped to
 * EMimeType.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Base class for an audio track with its data.
 */
open class ISound : GemNativeObj {
    constructor(): super()
    private constructor(address: Long, isRef: Boolean): super(address, isRef)

    open val mimeType: EMimeType
        get() { return EnumHelp.fromInt<EMimeType>(nGetMimeType()) }
    /**
     * Reads through mimeType, so a subclass override of mimeType also changes this value.
     */
    val mimeTypeAsInt: Int
        get() { return mimeType.value }
    external fun getAsString(): String
    private external fun nGetMimeType(): Int
    external fun isValid(): Boolean
    external fun clone_2(): ISound
    override external fun releaseNative(address: Long)
}
