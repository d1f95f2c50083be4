/*
 * Looks up the proxy the device would use for a URI and wraps it in a ProxyConfiguration. On
 * Android 3.1 (HONEYCOMB_MR1) and later it asks the default ProxySelector. On older releases it
 * reads the global HTTP proxy setting as "host:port". getCurrentProxyConfiguration stores its
 * Context in a static field that getGlobalProxy reads, so it must be called first.
 */
package com.cyvelio.android.network;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.cyvelio.android.logging.GEMLog;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

public class ProxyUtils {
	private static Context _context;
	private static int sdkInt = Build.VERSION.SDK_INT;

	public static ProxyConfiguration getCurrentProxyConfiguration(Context context, URI uri)
			throws Exception {
		_context = context;
		ProxyConfiguration proxyConfig;
		if (sdkInt >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			proxyConfig = getProxySelectorConfiguration(uri);
		} else {
			proxyConfig = getGlobalProxy();
		}
		return proxyConfig;
	}

	public static ProxyConfiguration getProxySelectorConfiguration(URI uri) throws Exception {
		ProxyConfiguration proxyConfig = null;
		List<Proxy> lst = ProxySelector.getDefault().select(uri);
		// Only the first proxy in the list is used. An empty list throws instead of returning
		// null.
		if (lst.size() > 0) {
			Proxy proxy = lst.get(0);
			GEMLog.debug(ProxyUtils.class, "Current Proxy Configuration: " + proxy.toString(), new Object[0]);
			// A direct connection becomes a null host with port -1. A proxy without an address
			// leaves the result null.
			if (proxy == Proxy.NO_PROXY) {
				proxyConfig = new ProxyConfiguration(null, -1, proxy.type());
			} else if (proxy.address() != null) {
				InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
				proxyConfig = new ProxyConfiguration(proxyAddress.getHostName(), proxyAddress.getPort(), proxy.type());
			}
		} else {
			throw new Exception("Not found valid proxy configuration!");
		}
		return proxyConfig;
	}

	@Deprecated
	public static ProxyConfiguration getGlobalProxy() {
		String proxyString = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.HTTP_PROXY);
		ProxyConfiguration proxyConfig = null;
		if (proxyString != null && !proxyString.isEmpty() && proxyString.contains(":")) {
			GEMLog.debug(ProxyUtils.class, "Current Proxy Configuration: " + proxyString, new Object[0]);
			String[] parts = proxyString.split(":");
			// "host:8080" splits into two parts and yields an HTTP proxy. More colons, such as in
			// an IPv6 literal, give more parts and return null.
			if (parts.length == 2) {
				String proxyAddress = parts[0];
				try {
					int proxyPort = Integer.parseInt(parts[1]);
					proxyConfig = new ProxyConfiguration(proxyAddress, proxyPort, Proxy.Type.HTTP);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return proxyConfig;
	}
}
