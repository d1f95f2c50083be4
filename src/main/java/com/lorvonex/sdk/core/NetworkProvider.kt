/*
 * Supplies open defaults that do nothing. connect and disconnect return 0, and the three
 * connection queries return false. setListener, uninitialize and connectionError are empty.
 * publicIp returns a fixed literal instead of a looked-up address.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

open class NetworkProvider : GemNativeObj {
    /*
     * FUNCTIONS
     */
    open fun setListener(listener : INetworkListener?) {

    }

    open fun uninitialize() {

    }

    open fun connect(): Int {
        return 0
    }

    open fun disconnect(): Int {
        return 0
    }

    /**
     * NetworkListener.isConnected returns this result when SdkSettings.networkProvider is set, so
     * an unoverridden provider reports no connection.
     */
    open fun isConnected(): Boolean {
        return false
    }

    open fun isWifiConnected(): Boolean {
        return false
    }

    open fun isMobileDataConnected(): Boolean {
        return false
    }

    open fun connectionError(host: String) {}

    open val publicIp: String
        get() = "xx.xx.xx.xx"




    /*
    *  NATIVE FUNCTIONS AND INNER USE METHODS
    */

    /**
     * Constructor
     */
    constructor()

    /**
     * No public constructor.
     */
    private constructor(address: Long) : super(address)

    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)
}
