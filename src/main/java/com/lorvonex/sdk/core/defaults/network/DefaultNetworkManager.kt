/*
 * Follows the system's default network through a ConnectivityManager callback and reports each
 * change of connection type, proxy settings and DNS servers to onConnectionTypeChangedCallback.
 * The init block registers the callback built by getConnectivityManagerCallback. Its onAvailable,
 * onLost and onLinkPropertiesChanged handlers work out a connection type and DNS list and pass
 * them to updateConnection. updateConnection compares them with mConnectionType and mDnsServers on
 * a GemCall.postAsync task and fires the callback only when something changed. uninitialize, also
 * run from finalize, swaps the callback for a no-op and unregisters the network callback at most
 * once.
 */
package com.lorvonex.sdk.core.defaults.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import com.lorvonex.sdk.core.EProxyType
import com.lorvonex.sdk.core.ProxyDetails
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.Util

import java.lang.ref.WeakReference
import java.net.Proxy

class DefaultNetworkManager(context: Context) {
    /**
     * Ethernet never reaches onConnectionTypeChangedCallback, because updateConnection maps it to
     * Wifi before reporting.
     */
    enum class EConnectionType(val value: Int) {
        NotConnected(-1), Wifi(0), Mobile(1), Ethernet(2)
    }

    /**
     * Called from the posted task in updateConnection with the reported type, the proxy read by
     * getProxyConfiguration(true), the one read with false, and a comma-separated DNS list or
     * null.
     */
    var onConnectionTypeChangedCallback: (
        actualConnectionType: EConnectionType,
        defaultProxyDetails: ProxyDetails,
        httpProxyDetails: ProxyDetails,
        actualDnsServers: String?
    ) -> Unit = { _, _, _, _ ->

    }

    /**
     * The last reported type and DNS list; updateConnection compares new values against these to
     * drop repeats, and writes them only inside its posted task.
     */
    internal var mConnectionType = EConnectionType.NotConnected
    internal var mDnsServers: String? = null
    /**
     * The network the callbacks last accepted as current; onLost and onLinkPropertiesChanged
     * ignore events for any other network.
     */
    private var mCurrentNetwork: Network? = null


    internal val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback

    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateConnection(getConnectionType())
        }
    }
    private var uninitialized = false
    /**
     * Its body runs at most once, guarded by uninitialized, so a call from finalize after an
     * explicit call does nothing. Unregistering happens only when registration succeeded, since
     * ConnectivityManager throws when asked to unregister a callback it never registered.
     */
    val uninitialize = {
        if (!uninitialized) {
            uninitialized = true
            // Pending updateConnection tasks read this property when they run, so updates already
            // posted before this point report nothing.
            onConnectionTypeChangedCallback = { _, _, _, _ -> }
            if (registered) {
                registered = false
                cm.unregisterNetworkCallback(connectivityManagerCallback)
            }
        }
    }

    fun finalize() {
        uninitialize()
    }

    // True once a NetworkCallback is registered.
    private var registered = false

    private fun logRegistrationError(e: Exception) {
        GEMLog.error(this, "The network state cannot be followed, the SDK stays offline: {0}", e)
    }

    init {
        // Follow the system's default network.
        try {
            // The callback is built and stored in connectivityManagerCallback before registering,
            // so the lateinit field is set even if registration throws; in that case registered
            // stays false and no updates ever arrive.
            cm.registerDefaultNetworkCallback(getConnectivityManagerCallback())
            registered = true
        } catch (e: Exception) {
            logRegistrationError(e)
        }
    }

    /**
     * The checks run in a fixed order, so a network with both Wi-Fi and cellular transports counts
     * as Wifi, and null capabilities mean NotConnected.
     */
    private fun connectionTypeOf(caps: NetworkCapabilities?): EConnectionType = when {
        caps == null -> EConnectionType.NotConnected
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> EConnectionType.Wifi
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> EConnectionType.Mobile
        // Reported as Wifi to the callback, see updateConnection.
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> EConnectionType.Ethernet
        // Any other internet-capable transport counts as mobile.
        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> EConnectionType.Mobile
        else -> EConnectionType.NotConnected
    }

    /**
     * Any exception from the capability lookup is printed and treated as NotConnected, so callers
     * cannot tell a failed lookup from no network.
     */
    private fun connectionTypeOf(network: Network): EConnectionType = try {
        connectionTypeOf(cm.getNetworkCapabilities(network))
    } catch (e: Exception) {
        e.printStackTrace()
        EConnectionType.NotConnected
    }

    /**
     * Looks first at the active network, then at every network the system lists, and returns the
     * first one that is not the lost network and still has a usable type. Returns null when
     * nothing matches or on any exception.
     */
    private fun replacementFor(lost: Network): Network? {
        try {
            for (n in listOfNotNull(cm.activeNetwork) + cm.allNetworks.toList()) {
                if (n != lost && connectionTypeOf(n) != EConnectionType.NotConnected)
                    return n
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }


    /**
     * Returns the connection type of the active network.
     * @return NotConnected if there is no usable active network
     */
    private fun getConnectionType(): EConnectionType {
        try {
            // Exceptions from the lookup are printed and fall back to NotConnected below.
            return connectionTypeOf(cm.getNetworkCapabilities(cm.activeNetwork))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return EConnectionType.NotConnected
    }


    /**
     * Registers the same kind of callback for any network with one of the listed transports, VPN
     * included, rather than only the default network. On success registered is set, so
     * uninitialize unregisters it.
     */
    private fun lollipopNetworkAvailableRequest() {
        val builder = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            // Include VPN networks.
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            .addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)

        try {
            cm.registerNetworkCallback(builder.build(), getConnectivityManagerCallback())
            registered = true
        } catch (e: Exception) {
            logRegistrationError(e)
        }
    }

    /**
     * Network Connectivity Callback.
     *
     * @return ConnectivityManager.NetworkCallback
     */
    private fun getConnectivityManagerCallback(): ConnectivityManager.NetworkCallback {
        // Each call builds a new callback and overwrites connectivityManagerCallback, so
        // uninitialize can only unregister the most recent one.
        connectivityManagerCallback =
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // Any newly available network becomes current, replacing whichever network was
                    // current before.
                    mCurrentNetwork = network

                    var connectionType = connectionTypeOf(network)
                    if (connectionType == EConnectionType.NotConnected) {
                        // Assume mobile for now and recheck for Wifi after a delay.
                        connectionType = EConnectionType.Mobile
                        // A weak reference keeps the delayed task from holding the manager alive;
                        // if the manager has been collected within the 1000 ms, the recheck is
                        // skipped. The recheck looks at the active network, not this one, and can
                        // only upgrade the report to Wifi.
                        val weakThis = WeakReference(this@DefaultNetworkManager)
                        Util.postOnMainDelayed(
                            {
                                fun onAvailableDelayed(weakThis: WeakReference<DefaultNetworkManager>) {
                                    weakThis.get()?.let {
                                        if (it.getConnectionType() == EConnectionType.Wifi) {
                                            it.updateConnection(EConnectionType.Wifi)
                                        }
                                    }
                                }
                                onAvailableDelayed(weakThis)
                            },
                            1000
                        )
                    }

                    // DNS servers come from this network's link properties; when those give null,
                    // updateConnection falls back to the active network's servers.
                    updateConnection(
                        connectionType,
                        dnsServersOf(cm.getLinkProperties(network))
                    )
                }

                override fun onLost(network: Network) {
                    // Only the loss of the current network matters; fall back
                    // to any other network that still works.
                    if (network != mCurrentNetwork) return

                    val replacement = replacementFor(network)
                    if (replacement != null) {
                        mCurrentNetwork = replacement
                        updateConnection(
                            connectionTypeOf(replacement),
                            dnsServersOf(cm.getLinkProperties(replacement))
                        )
                        return
                    }
                    // mCurrentNetwork still holds the lost network in this branch, so later events
                    // for that network still pass the check at the top.
                    val activeConnectionType = getConnectionType()
                    if (activeConnectionType != EConnectionType.NotConnected) {
                        // The system still reports a working active network.
                        updateConnection(activeConnectionType)
                    } else {
                        mCurrentNetwork = null
                        updateConnection(EConnectionType.NotConnected)
                    }
                }

                override fun onLinkPropertiesChanged(
                    network: Network,
                    linkProperties: LinkProperties
                ) {
                    // DNS changes count only for the current network, and a network with no usable
                    // type is not reported, so link changes never cause a disconnect.
                    if (network != mCurrentNetwork) return
                    val connectionType = connectionTypeOf(network)
                    if (connectionType == EConnectionType.NotConnected) return
                    updateConnection(connectionType, dnsServersOf(linkProperties))
                }
            }
        return connectivityManagerCallback
    }

    /**
     * Joins the host addresses of the DNS servers with commas, so two servers give their two
     * addresses separated by one comma. Null link properties or an empty server list give null,
     * not an empty string.
     */
    internal fun dnsServersOf(linkProperties: LinkProperties?): String? =
        linkProperties?.dnsServers
            ?.mapNotNull { it.hostAddress }
            ?.takeIf { it.isNotEmpty() }
            ?.joinToString(",")


    private fun updateConnection(
        actualConnectionType: EConnectionType,
        actualDnsServers: String? = null
    ) {

        // All state reads and writes happen inside the posted task, so each update is compared
        // against mConnectionType and mDnsServers as they stand when the task runs.
        GemCall.postAsync {
            // A null DNS list, the default, is filled from the active network's link properties,
            // which may belong to a different network than the one that triggered the update.
            val dnsServers = actualDnsServers ?: dnsServersOf(cm.getLinkProperties(cm.activeNetwork))

            val connectionTypeChanged = actualConnectionType != mConnectionType
            // Skips the update when the type is unchanged and is either still NotConnected or has
            // the same DNS list. For example, Wifi to Wifi with the same servers reports nothing,
            // while Wifi to Wifi with new servers reports again.
            if (!connectionTypeChanged
                && (actualConnectionType == EConnectionType.NotConnected || dnsServers == mDnsServers)
            ) return@postAsync

            // True only for a change between two connected types, such as Wifi to Mobile; Mobile
            // to NotConnected and NotConnected to Wifi both give false.
            val wasConnected = connectionTypeChanged
                    && actualConnectionType != EConnectionType.NotConnected
                    && mConnectionType != EConnectionType.NotConnected

            mConnectionType = actualConnectionType
            mDnsServers = dnsServers


            // Proxies are read only while connected; otherwise both details fall back to Direct
            // with an empty host and port -1.
            val wifiProxy = if (mConnectionType != EConnectionType.NotConnected) {
                ProxyUtils.getProxyConfiguration(true)
            } else {
                null
            }

            val cellularProxy = if (mConnectionType != EConnectionType.NotConnected) {
                ProxyUtils.getProxyConfiguration(false)
            } else {
                null
            }

            val connectionType =
                if (mConnectionType == EConnectionType.Ethernet) EConnectionType.Wifi
                else mConnectionType

            val wifiProxyDetails = ProxyDetails()
            wifiProxyDetails.type =
                when ((wifiProxy?.proxyType ?: Proxy.Type.DIRECT)) {
                    Proxy.Type.DIRECT -> EProxyType.Direct
                    Proxy.Type.HTTP -> EProxyType.Http
                    Proxy.Type.SOCKS -> EProxyType.Socks
                }
            wifiProxyDetails.name = wifiProxy?.proxyHost ?: ""
            wifiProxyDetails.port = wifiProxy?.proxyPort ?: -1

            val cellularProxyDetails = ProxyDetails()
            cellularProxyDetails.type =
                when ((cellularProxy?.proxyType ?: Proxy.Type.DIRECT)) {
                    Proxy.Type.DIRECT -> EProxyType.Direct
                    Proxy.Type.HTTP -> EProxyType.Http
                    Proxy.Type.SOCKS -> EProxyType.Socks
                }
            cellularProxyDetails.name = cellularProxy?.proxyHost ?: ""
            cellularProxyDetails.port = cellularProxy?.proxyPort ?: -1

            // On a direct switch between two connected transports, report a
            // disconnect first, then the new connection.
            if (wasConnected) {
                // The same object is passed for both proxy arguments, and the DNS list is null.
                val disconnectedWifiProxy = ProxyDetails()
                disconnectedWifiProxy.type = EProxyType.Direct
                disconnectedWifiProxy.name = ""
                disconnectedWifiProxy.port = -1
                onConnectionTypeChangedCallback(
                    EConnectionType.NotConnected,
                    disconnectedWifiProxy,
                    disconnectedWifiProxy,
                    null
                )
            }
            // Runs for every update that passed the skip check, after the disconnect report when
            // there was one.
            onConnectionTypeChangedCallback(
                connectionType,
                wifiProxyDetails,
                cellularProxyDetails,
                dnsServers
            )
        }
    }
}
