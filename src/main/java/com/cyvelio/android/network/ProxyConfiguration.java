/*
 * Holds an immutable proxy host, port and type, and converts them into a java.net.Proxy.
 */
package com.cyvelio.android.network;

import com.cyvelio.android.logging.GEMLog;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class ProxyConfiguration {
	private final String proxyHost;
	private final int    proxyPort;
	private final Proxy.Type proxyType;
	
	public ProxyConfiguration(String proxyHost, int proxyPort, Proxy.Type proxyType) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyType = proxyType;
	}
	
	/**
	 * A null or empty host yields Proxy.NO_PROXY; otherwise an unresolved address is built, so no
	 * DNS lookup happens here. createUnresolved rejects ports outside 0 to 65535, so a port of -1
	 * or 70000 is logged and also yields NO_PROXY.
	 */
	public Proxy getProxy() {
    if (proxyHost == null || proxyHost.isEmpty())
      return Proxy.NO_PROXY;
      
    InetSocketAddress sockAddress = null;

    try {
      sockAddress = InetSocketAddress.createUnresolved(this.proxyHost, proxyPort);
    } catch (IllegalArgumentException e) {
      GEMLog.error(ProxyConfiguration.class, "Failed creating unresolved");
    }
      
    if(sockAddress == null)
      return Proxy.NO_PROXY;
    
		return new Proxy(proxyType, sockAddress);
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
