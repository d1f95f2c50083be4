package com.lorvonex.sdk.core

open class NetworkListener : INetworkListener() {
    /*
    *  OVERRIDE FUNCTIONS AND INNER USE METHODS
    */

    override fun isConnected(): Boolean {
        // Reports disconnected when SdkSettings has no networkProvider.
        return SdkSettings.networkProvider?.isConnected() ?: false
    }

    /**
     * These callbacks do nothing by default. The class is open so subclasses override the ones
     * they need.
     */
    override fun onNetworkFailed(errorCode: Int) {
    }

    override fun onConnectFinished(connectResult: Int, networkType: ENetworkType, https: ProxyDetails, http: ProxyDetails, dnsServers: String?) {
    }

    override fun onMobileCountryCodeChanged(mcc: Int) {
    }


    /*
    *  NATIVE FUNCTIONS AND INNER USE METHODS
    */

    /* NATIVE */

    external override fun nativeAlloc(): Long
}
