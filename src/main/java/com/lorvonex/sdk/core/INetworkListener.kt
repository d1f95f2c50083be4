/*
 * Bridges network connection events between Kotlin and native code. A connect result reported with
 * an integer network type is converted to ENetworkType and passed to the open overload. The base
 * version of that overload forwards the result to native nOnConnectFinished as integers.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The network interface.
 */
open class INetworkListener : GemNativeObj {

    private external fun nOnConnectFinished(connectResult: Int, networkType: Int, https: ProxyDetails, http: ProxyDetails, dnsServers: String?)

    constructor(): super()
    private constructor(address: Long): super(address)
    private constructor(address: Long, isRef: Boolean): super(address, isRef)

    open external fun isConnected(): Boolean
    open external fun onMobileCountryCodeChanged(mcc: Int)
    open external fun onNetworkFailed(errorCode: Int)
    /**
     * An override replaces the native forwarding unless it calls super. The networkType parameter
     * defaults to Free.
     */
    open fun onConnectFinished(connectResult: Int, networkType: ENetworkType = ENetworkType.Free, https: ProxyDetails = ProxyDetails(), http: ProxyDetails = ProxyDetails(), dnsServers: String? = null) {
        nOnConnectFinished(connectResult, networkType.value, https, http, dnsServers)
    }

    fun onConnectFinished(connectResult: Int, networkType: Int, https: ProxyDetails, http: ProxyDetails, dnsServers: String? = null) {
        onConnectFinished(connectResult, EnumHelp.fromInt<ENetworkType>(networkType), https, http, dnsServers)
    }

    override external fun releaseNative(address: Long)
}
