/*
 * Immutable holder of a proxy host, port and type, which getProxy turns into a java.net.Proxy.
 */
package com.cyvelio.magicearth.network;

import com.cyvelio.magicearth.logging.R66Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

public class ProxyConfiguration {
	private final String proxyHost;
	private final int proxyPort;
	private final Proxy.Type proxyType;

	public ProxyConfiguration(String proxyHost, int proxyPort, Proxy.Type type) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyType = type;
	}

	public Proxy getProxy() {
		Proxy proxy = Proxy.NO_PROXY;
		// A null or empty host means a direct connection.
		if (proxyHost != null && !proxyHost.isEmpty()) {
			SocketAddress sa = null;
			try {
				// The address is left unresolved, so no DNS lookup happens here. A port outside
				// 0–65535 throws IllegalArgumentException, which falls back to NO_PROXY.
				sa = InetSocketAddress.createUnresolved(proxyHost, proxyPort);
			} catch (IllegalArgumentException e) {
				R66Log.error(ProxyConfiguration.class, "Failed creating unresolved");
			}
			proxy = (sa != null) ? new Proxy(proxyType, sa) : Proxy.NO_PROXY;
		}
		return proxy;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public Proxy.Type getProxyType() {
		return proxyType;
	}
}
