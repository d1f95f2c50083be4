package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Proxy type, address and port kept in a native object; each property reads or writes it directly,
 * with no Kotlin-side copy.
 */
class ProxyDetails : GemNativeObj {
    /**
     * Default Proxy Details constructor
     *
     */
    constructor() : super()

    // Used by native code
    private constructor(address: Long) : super(address)

    /**
     * Proxy details constructor with parameters
     *
     * @param type Proxy server type
     * @param name Proxy address
     * @param port Proxy port
     */
    constructor(type: EProxyType, name: String, port: Int) : this() {
        // this() allocates first; these assignments then go through the native setters in the
        // order type, name, port.
        this.type = type
        this.name = name
        this.port = port
    }


    /**
     * Set Proxy details type
     *
     * @param value type
     */
    var type: EProxyType
        get() = EnumHelp.fromInt(nType())
        set(value) = nSetType(value.value)

    /**
     * Set Proxy details address
     *
     * @param value Proxy address
     */
    var name: String
        get() = name()
        set(value) = nSetName(value)

    /**
     * Set Proxy details port
     *
     * @param value Proxy port
     */
    var port: Int
        get() = port()
        set(value) = nSetPort(value)

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)

    private external fun nSetType(value: Int)
    /**
     * The type getter decodes this Int with EnumHelp.fromInt; the setter stores value.value.
     */
    private external fun nType(): Int

    private external fun nSetName(value: String)
    private external fun name(): String

    private external fun nSetPort(value: Int)
    private external fun port(): Int
}
