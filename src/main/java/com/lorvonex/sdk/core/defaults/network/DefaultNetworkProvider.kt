package com.lorvonex.sdk.core.defaults.network

import com.lorvonex.sdk.core.ENetworkType
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.INetworkListener
import com.lorvonex.sdk.core.NetworkProvider
import com.lorvonex.sdk.core.ProxyDetails
import com.lorvonex.sdk.util.GemCall

/**
 * The network provider GemSdk installs by default: DefaultNetworkManager tells it each change of
 * the device's connection, and it passes that on to the engine's listener (onConnectFinished
 * when connected, onNetworkFailed when the connection is lost). A mobile connection counts as
 * extra charged.
 */
class DefaultNetworkProvider : NetworkProvider() {
    private var listener: INetworkListener? = null
    private var connectionType = DefaultNetworkManager.EConnectionType.NotConnected
    private var httpsProxy = ProxyDetails()
    private var httpProxy = ProxyDetails()
    private var dnsServers: String? = null

    override fun setListener(listener: INetworkListener?) {
        this.listener = listener
    }

    override fun uninitialize() {
        listener = null
    }

    /** Reports the current connection to the listener: 0 when connected, else GemError.NoConnection. */
    override fun connect(): Int {
        if (!isConnected()) return GemError.NoConnection
        notifyConnected()
        return 0
    }

    override fun isConnected(): Boolean = connectionType != DefaultNetworkManager.EConnectionType.NotConnected

    override fun isWifiConnected(): Boolean =
        connectionType == DefaultNetworkManager.EConnectionType.Wifi || connectionType == DefaultNetworkManager.EConnectionType.Ethernet

    override fun isMobileDataConnected(): Boolean = connectionType == DefaultNetworkManager.EConnectionType.Mobile

    fun onNetworkConnectionTypeChanged(
        type: DefaultNetworkManager.EConnectionType,
        https: ProxyDetails,
        http: ProxyDetails,
        extra: String?
    ) {
        connectionType = type
        httpsProxy = https
        httpProxy = http
        dnsServers = extra
        GemCall.execute {
            if (isConnected()) notifyConnected()
            else listener?.onNetworkFailed(GemError.NoConnection)
        }
    }

    private fun notifyConnected() {
        val networkType = if (isMobileDataConnected()) ENetworkType.ExtraCharged else ENetworkType.Free
        listener?.onConnectFinished(0, networkType, httpsProxy, httpProxy, dnsServers)
    }
}
