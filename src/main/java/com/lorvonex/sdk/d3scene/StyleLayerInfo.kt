/*
 * Wraps a native style-layer record whose id and name are read and written through native calls on
 * each access.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.util.GemNativeObj

class StyleLayerInfo : GemNativeObj {
    constructor() : super()

    private constructor(address: Long) : super(address)

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun id(): Int
    private external fun nSetId(value: Int)
    var id: Int
        get() = id()
        set(value) = nSetId(value)
    
    private external fun name(): String
    private external fun nSetName(value: String)
    /**
     * Setting null sends an empty string to native code.
     */
    var name: String?
        get() = name()
        set(value) = nSetName(value ?: "")
}
