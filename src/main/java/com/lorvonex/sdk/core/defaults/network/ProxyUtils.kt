package com.lorvonex.sdk.core.defaults.network

import java.net.Proxy

/**
 * Reads the proxy that Android set for the process (the system properties it fills from the
 * default network's proxy settings).
 */
internal object ProxyUtils {
    class ProxyConfiguration(val proxyType: Proxy.Type, val proxyHost: String, val proxyPort: Int)

    /**
     * The proxy for secure ([https] true) or plain HTTP connections; a SOCKS proxy when only that
     * is set; null when none is set.
     */
    fun getProxyConfiguration(https: Boolean): ProxyConfiguration? {
        val prefix = if (https) "https" else "http"
        val host = System.getProperty("$prefix.proxyHost") ?: System.getProperty("http.proxyHost")
        if (!host.isNullOrEmpty()) {
            val port = (System.getProperty("$prefix.proxyPort") ?: System.getProperty("http.proxyPort"))?.toIntOrNull() ?: -1
            return ProxyConfiguration(Proxy.Type.HTTP, host, port)
        }
        val socksHost = System.getProperty("socksProxyHost")
        if (!socksHost.isNullOrEmpty()) {
            val port = System.getProperty("socksProxyPort")?.toIntOrNull() ?: -1
            return ProxyConfiguration(Proxy.Type.SOCKS, socksHost, port)
        }
        return null
    }
}
