/*
 * Tracks the device's active network connection and fans Android connectivity, WiFi and telephony
 * service-state events out to registered listeners. A lazily created singleton registers one
 * broadcast receiver for four system actions and a phone-state listener for service state; each
 * callback routes back through getInstance() into a private handler, which for connectivity first
 * updates cached state and then notifies each listener under LISTENERS_SYNC. releaseInstance()
 * unregisters the receiver, stops telephony listening and drops all listeners, so the next
 * getInstance() builds and registers a fresh manager. Connection getters read the cached fields,
 * while WiFi and telephony getters query the system services on every call.
 */
package com.cyvelio.magicearth.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.logging.R66Log;

import java.util.ArrayList;
import java.util.List;

public final class NetworkingManager {
	/**
	 * Stored in activeNetworkType whenever there is no active network, both at construction and
	 * after a disconnect, so isUsingMobileConnection() and isUsingWiFiConnection() both return
	 * false then.
	 */
	public static final int CONNECTION_TYPE_NONE = Integer.MIN_VALUE;
	public static final String CONNECTION_TYPE_NAME_USBNET = "USBNET";

	/**
	 * Lock for networkListeners; every add, remove, clear and notify loop takes it.
	 */
	private final Object							LISTENERS_SYNC					= new Object();

	private final R66Application					application;
	private final TelephonyManager					telephonyManager;
	private final ConnectivityManager				connectivityManager;
	private final WifiManager						wifiManager;
	private final NetworkingBroadcastReceiver 		networkingBroadcastReceiver;
	private final NetworkServiceStateListener		networkStateListener;
	
	/**
	 * Cached connection snapshot, written only by the constructor and onConnectivityEvent, so the
	 * state getters change only when a connectivity broadcast has been handled.
	 */
	private NetworkInfo.State						activeNetworkState;
	private int										activeNetworkType;
	private String									activeWiFiNetworkSSID;
	private int										activeWiFiNetworkId;
	private String									activeMobileNetworkSimSerial;
	private String									activeMobileNetworkSubscriberId;

	/**
	 * Created on the first add and reset to null when the last listener is removed or on release,
	 * which is why every notify loop checks for null first.
	 */
	private List<INetworkListener> 					networkListeners;


	public static interface INetworkListener {
		void onConnectivityChange(int connectionType, boolean isConnected);

		void onWiFiStateChange(int currentState, int previousState);

		void onWiFiNetworkStateChange(int state); // int ordinal of NetworkInfo.State enum

		void onWiFiScanResults();

		void onNetworkServiceStateChange(boolean registeredOnNetwork);
	}

	/**
	 * No-op implementation of every callback, so a listener subclass overrides only the events it
	 * cares about.
	 */
	public static abstract class NetworkEventsAdapter implements INetworkListener {

		public void onConnectivityChange(int connectionType, boolean isConnected) {
		}

		public void onWiFiStateChange(int currentState, int previousState) {
		}

		public void onWiFiNetworkStateChange(int state) {
		}

		public void onWiFiScanResults() {
		}

		public void onNetworkServiceStateChange() {
		}

		public void onNetworkServiceStateChange(boolean registeredOnNetwork) {
		}
	}
	
	/**
	 * Holds no state: it matches the action string and forwards the intent to the current
	 * singleton through getInstance().
	 */
	private static final class NetworkingBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// An intent with a null action, or with any action other than the four matched below,
			// is dropped without logging.
			if (action != null) {

				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
							"[NETWORK][UI] onReceive(CONNECTIVITY_ACTION)");
					NetworkingManager.getInstance().onConnectivityEvent(intent);

				} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
							"[NETWORK][UI] onReceive(WIFI_STATE_CHANGED_ACTION)");
					NetworkingManager.getInstance().onWiFiStateEvent(intent);

				} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
							"[NETWORK][UI] onReceive(NETWORK_STATE_CHANGED_ACTION)");
					NetworkingManager.getInstance().onWiFiNetworkStateEvent(intent);

				} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
					R66Log.info(NetworkingBroadcastReceiver.class,
							"[NETWORK][UI] onReceive(SCAN_RESULTS_AVAILABLE_ACTION)");
					NetworkingManager.getInstance().onWiFiScanResultsEvent(intent);
				}
			}
		}

	} // class NetworkingBroadcastReceiver

	/**
	 * Forwards every telephony service-state change to the singleton's handler.
	 */
	private static final class NetworkServiceStateListener extends PhoneStateListener {

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			NetworkingManager.getInstance().onNetworkServiceStateChanged(serviceState);

		} // onServiceStateChanged

	} // class NetworkServiceStateListener
	
	/**
	 * Private so that only getInstance() builds it; state is seeded from the currently active
	 * network, so a device already online starts CONNECTED with that type, but the SSID, network
	 * id and SIM fields stay unset until the first connectivity event.
	 */
	private NetworkingManager() {
		application = R66Application.getInstance();
		telephonyManager = (TelephonyManager) application.getSystemService(
				Context.TELEPHONY_SERVICE);
		connectivityManager = (ConnectivityManager) application.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) application.getSystemService(
				Context.WIFI_SERVICE);

		networkingBroadcastReceiver = new NetworkingBroadcastReceiver();
		networkStateListener = new NetworkServiceStateListener();

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		activeNetworkState = info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
		activeNetworkType = info == null ? CONNECTION_TYPE_NONE : info.getType();
		activeWiFiNetworkSSID = null;
		activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
		activeMobileNetworkSimSerial = null;
		activeMobileNetworkSubscriberId = null;

		networkListeners = null;
	} // NetworkingManager

	/**
	 * Called by getInstance() after INSTANCE is assigned, so a callback that calls getInstance()
	 * finds this instance rather than building another.
	 */
	private final void initialize() {
		IntentFilter intentFilter;

		// Register broadcast receiver
		intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// The same receiver object is registered under four filters, one per action, and onReceive
		// tells them apart by action.
		application.registerReceiver(networkingBroadcastReceiver, intentFilter);
		intentFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		application.registerReceiver(networkingBroadcastReceiver, intentFilter);
		intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		application.registerReceiver(networkingBroadcastReceiver, intentFilter);
		intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		application.registerReceiver(networkingBroadcastReceiver, intentFilter);
		// LISTEN_SERVICE_STATE makes the platform call onServiceStateChanged on
		// networkStateListener.
		telephonyManager.listen(networkStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

	}

	private final void release() {
		if(networkingBroadcastReceiver != null) {
			try {
				// A failure here is logged and swallowed so that telephony listening is still
				// stopped and the listener list still cleared.
				application.unregisterReceiver(networkingBroadcastReceiver);

			} catch (Throwable t) {
				R66Log.error(NetworkingManager.class,
						"NetworkingManager::release() - Error while unregistering broadcast receiver!");
			}
		}

		// LISTEN_NONE stops all callbacks to networkStateListener.
		telephonyManager.listen(networkStateListener, PhoneStateListener.LISTEN_NONE);

		synchronized (LISTENERS_SYNC) {
			if (networkListeners != null) {
				networkListeners.clear();
				networkListeners = null;
			}

		} // sync(LISTENERS_SYNC)

	}

	/**
	 * Read and written only inside the class-level synchronized getInstance() and
	 * releaseInstance().
	 */
	private static NetworkingManager INSTANCE = null;

	/**
	 * Creates and registers the manager on the first call; later calls return the same object
	 * until releaseInstance() runs.
	 */
	public static final synchronized NetworkingManager getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new NetworkingManager();
			INSTANCE.initialize();
		}

		return INSTANCE;
	}

	/**
	 * After this, a later getInstance() creates a new manager with an empty listener list;
	 * listeners added to the old one are not carried over.
	 */
	public static final synchronized void releaseInstance() {
		if(INSTANCE != null) {
			INSTANCE.release();
			INSTANCE = null;
		}

	}

	/**
	 * Returned by the MCC getters when the operator string is null, shorter than three characters
	 * or not numeric.
	 */
	public static final int MCC_INVALID = Integer.MIN_VALUE;
	/**
	 * Stored in activeWiFiNetworkId whenever the active connection is not WiFi.
	 */
	public static final int WIFI_NETWORK_ID_INVALID = Integer.MIN_VALUE;

	public final int getConnectionType()
	{
		return activeNetworkType;
	}

	public final NetworkInfo.State getConnectionState()
	{
		return activeNetworkState;
	}

	/**
	 * These compare the cached state, not a live query, so they stay unchanged between
	 * connectivity broadcasts.
	 */
	public final boolean isConnecting()
	{
		return getConnectionState() == NetworkInfo.State.CONNECTING;
	}

	public final boolean isConnected()
	{
		return getConnectionState() == NetworkInfo.State.CONNECTED;
	}

	public final boolean isDisconnecting()
	{
		return getConnectionState() == NetworkInfo.State.DISCONNECTING;
	}

	public final boolean isDisconnected()
	{
		return getConnectionState() == NetworkInfo.State.DISCONNECTED;
	}

	public final boolean isUsingMobileConnection()
	{
		return activeNetworkType == ConnectivityManager.TYPE_MOBILE;
	}

	public final boolean isUsingWiFiConnection()
	{
		return activeNetworkType == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Unlike the connection getters, the WiFi queries ask WifiManager directly on each call.
	 */
	public final int getWiFiState()
	{
		return wifiManager.getWifiState();
	}

	public final boolean isWiFiEnabled()
	{
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	public final boolean isWiFiEnabling()
	{
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
	}

	public final boolean areWiFiNetworksConfigured() {
		final List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();

		// A null list and an empty list both give false.
		return configs != null && configs.size() != 0;
}

	public final boolean areWiFiNetworksAvailable() {
		final List<ScanResult> results = wifiManager.getScanResults();

		// Reads the results of the last scan WifiManager holds; a null or empty list both give
		// false.
		return results != null && results.size() != 0;
	}

	/**
	 * The SIM operator string is the MCC followed by the MNC, so the first three characters are
	 * the MCC; for example "310260" gives substring "310" and returns 310.
	 */
	public final int getSimMobileCountryCode()
	{
		int result = MCC_INVALID;
		String simMccMncStr = telephonyManager.getSimOperator();

		if (simMccMncStr != null && simMccMncStr.length() >= 3) {
			try {
				result = Integer.parseInt(simMccMncStr.substring(0, 3));

			} catch (NumberFormatException e) {
				R66Log.error(NetworkingManager.class,
						"ERROR! Unable to retrieve SIM MCC!");
			}
		}

		return result;
	}

	/**
	 * Same parsing as getSimMobileCountryCode but on the operator of the network the device is
	 * registered on, which can differ from the SIM's while roaming.
	 */
	public final int getMobileCountryCode()
	{
		int result = MCC_INVALID;
		String networkMccMncStr = telephonyManager.getNetworkOperator();

		if (networkMccMncStr != null && networkMccMncStr.length() >= 3) {
			try {
				result = Integer.parseInt(networkMccMncStr.substring(0, 3));
			} catch (NumberFormatException e) {
				R66Log.error(NetworkingManager.class, "ERROR! Unable to retrieve network MCC!");
			}
		}

		return result;
	}

	public final String getSimOperator() {
		return telephonyManager.getSimOperatorName();
	}

	public final String getNetworkOperator() {
		return telephonyManager.getNetworkOperatorName();
	}

	public final String getNetworkImsi() {
		return telephonyManager.getSubscriberId();
	}

	/**
	 * Static builders for system settings screens; the caller starts the returned intent.
	 */
	public static final Intent getSystemWifiSettingsIntent()
	{
		return new Intent(Settings.ACTION_WIFI_SETTINGS);
	}

	public static final Intent getSystemWirelessSettingsIntent()
	{
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	/**
	 * Null is ignored and a listener already present by equals() is not added again, so each
	 * listener gets one call per event.
	 */
	public final void addNetworkListener(INetworkListener listener)
	{
		if(listener != null) {

			synchronized (LISTENERS_SYNC) {
				if(networkListeners == null)
					networkListeners = new ArrayList<>(2);

				if(!networkListeners.contains(listener))
					networkListeners.add(listener);

			} // sync(LISTENERS_SYNC)
		}

	} // addNetworkListener

	public final synchronized void removeNetworkListener(INetworkListener listener)
	{
		if(listener != null) {

			synchronized (LISTENERS_SYNC) {
				if(networkListeners != null) {
					networkListeners.remove(listener);
					// An emptied list is reset to null so notify loops skip iteration and the next
					// add allocates a fresh list.
					if(networkListeners.size() == 0)
						networkListeners = null;
				}

			} // sync(LISTENERS_SYNC)
		}

	} // removeNetworkListener

	// Network Event Handlers

	private final void onConnectivityEvent(Intent intent) {
		// Reads the current active network from ConnectivityManager instead of the intent extras,
		// then updates the cache and notifies only on a real change.
		R66Log.info(NetworkingManager.class, "[NETWORK][UI] onConnectivityEvent");

		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		// No active network, or it is disconnected?
		if (activeNetwork == null
				|| activeNetwork.getState() == NetworkInfo.State.DISCONNECTED) {

			// Repeated disconnect broadcasts while already disconnected are dropped, so listeners
			// get a single false per loss of connection.
			if (activeNetworkState == NetworkInfo.State.DISCONNECTED) {
				R66Log.debug(NetworkingManager.class,
						"Ignoring network disconnected event while in disconnected state.");

			} else {
				// Saved before the reset so listeners learn which type was lost, e.g. TYPE_WIFI,
				// rather than CONNECTION_TYPE_NONE.
				int previousActiveNetworkType = activeNetworkType;

				activeNetworkState = NetworkInfo.State.DISCONNECTED;
				activeNetworkType = CONNECTION_TYPE_NONE;

				activeWiFiNetworkSSID = null;
				activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;

				activeMobileNetworkSimSerial = null;
				activeMobileNetworkSubscriberId = null;

				notifyConnectivityEvent(previousActiveNetworkType, false);
			}

		} else if(activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
			int activeNewNetworkType = activeNetwork.getType();
			// WiFi and SIM details are read for every connected type; the branches below keep only
			// those that match the new type and clear the rest.
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String newWiFiNetworkSSID = wifiInfo.getSSID();
			int newWiFiNetworkId = wifiInfo.getNetworkId();
			String newMobileNetworkSimSerial = telephonyManager.getSimSerialNumber();
			String newMobileNetworkSubscriberId = telephonyManager.getSubscriberId();

			if (activeNetworkState != NetworkInfo.State.DISCONNECTED) {
			}

			if (activeNewNetworkType == ConnectivityManager.TYPE_WIFI) {
				activeMobileNetworkSimSerial = null;
				activeMobileNetworkSubscriberId = null;
				activeWiFiNetworkSSID = newWiFiNetworkSSID;
				activeWiFiNetworkId = newWiFiNetworkId;

			} else {
				activeWiFiNetworkSSID = null;
				activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;

				if (activeNewNetworkType == ConnectivityManager.TYPE_MOBILE) {
					activeMobileNetworkSimSerial = newMobileNetworkSimSerial;
					activeMobileNetworkSubscriberId = newMobileNetworkSubscriberId;

				} else {
					activeWiFiNetworkSSID = null;
					activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
					activeMobileNetworkSimSerial = null;
					activeMobileNetworkSubscriberId = null;

					R66Log.warn(NetworkingManager.class,
							"WARNING! Connected using unknown connection type!");
				}
			}

			// Notifies only when state or type changes: a WiFi to mobile handover while connected
			// fires again with the new type, but a second CONNECTED event on WiFi, even for a
			// different SSID, only updates the cached fields silently.
			if (activeNetworkState != NetworkInfo.State.CONNECTED
					|| activeNetworkType != activeNewNetworkType) {

				activeNetworkState = NetworkInfo.State.CONNECTED;
				activeNetworkType = activeNewNetworkType;

				notifyConnectivityEvent(activeNetworkType, true);
			}

		} else {
			// States such as CONNECTING or SUSPENDED leave the cached state untouched and notify
			// no one.
			R66Log.debug(NetworkingManager.class, "Ignoring network state event: "
					+ activeNetwork.getState().name());
		}

	} // onConnectivityEvent

	/**
	 * Iterates over a copy, so a listener may add or remove listeners from within its callback;
	 * each listener's exception is logged and the remaining listeners are still called.
	 */
	private final void notifyConnectivityEvent(final int connectionType, final boolean isConnected) {
		R66Log.info(NetworkingManager.class, "[NETWORK][UI] notifyConnectivityEvent");

		synchronized (LISTENERS_SYNC) {
			if (networkListeners != null) {
				for (INetworkListener listener : new ArrayList<INetworkListener>(networkListeners)) {
					try {
						listener.onConnectivityChange(connectionType, isConnected);

					} catch (Throwable t) {
						R66Log.error(NetworkingManager.class,
								"NetworkingManager::notifyConnectivityEvent() - Error while notifying listener!",
								t);
					}
				}
			}

		} // sync(LISTENERS_SYNC)

	} // notifyConnectivityEvent

	private final void onWiFiStateEvent(Intent intent) {
		R66Log.info(NetworkingManager.class,
				"NetworkingManager::onWiFiStateEvent() - Received WiFi state event.");

		// Missing extras fall back to WIFI_STATE_UNKNOWN for both current and previous state.
		int currentWiFiState = intent.getIntExtra(
				WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		int previousWiFiState = intent.getIntExtra(
				WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

		notifyWiFiStateEvent(currentWiFiState, previousWiFiState);

	} // onWiFiStateEvent

	/**
	 * Iterates the live list directly, with the same per-listener exception handling as
	 * notifyConnectivityEvent.
	 */
	private final void notifyWiFiStateEvent(final int currentState, final int previousState) {
		R66Log.info(NetworkingManager.class,
				"NetworkingManager.notifyWiFiStateEvent( currentState = " + currentState
				+ ", previousState = " + previousState + " )" );

		synchronized (LISTENERS_SYNC) {
			if (networkListeners != null) {
				for (INetworkListener listener : networkListeners) {
					try {
						listener.onWiFiStateChange(currentState, previousState);

					} catch (Throwable t) {
						R66Log.error(NetworkingManager.class,
								"NetworkingManager::notifyWiFiStateEvent() - Error while notifying listener!",
								t);
					}
				}
			}

		} // sync(LISTENERS_SYNC)

	}

	private final void onWiFiNetworkStateEvent(Intent intent) {
		R66Log.info(NetworkingManager.class,
				"NetworkingManager::onWiFiNetworkStateEvent() - Received WiFi network state event.");

		NetworkInfo networkInfo;

		try {
			// Reading the extra may fail while unparceling; fall back to querying the WiFi network info
			networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		} catch (Exception e) {
			// Fallback asks for the WiFi network's info directly, so listeners still receive a
			// state when the intent's extra cannot be read.
			if (connectivityManager != null) {
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			} else {
				networkInfo = ((ConnectivityManager) R66Application.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
						ConnectivityManager.TYPE_WIFI);
			}
		}

		// With no info from either source, no listener is notified for this event.
		if(networkInfo != null) {
			R66Log.info(NetworkingManager.class,
					"NetworkingManager::onWiFiNetworkStateEvent() - WiFi state: "
					+ networkInfo.getState());

			// The ordinal is passed, as INetworkListener declares; a listener maps it back with
			// NetworkInfo.State.values()[state].
			notifyWiFiNetworkStateEvent(networkInfo.getState().ordinal());
		}

	} // onWiFiNetworkStateEvent

	private final void notifyWiFiNetworkStateEvent(final int state) {
		R66Log.info(NetworkingManager.class,
				"NetworkingManager.notifyWiFiNetworkStateEvent()");

		synchronized (LISTENERS_SYNC) {
			if (networkListeners != null) {
				for (INetworkListener listener : networkListeners) {
					try {
						listener.onWiFiNetworkStateChange(state);

					} catch (Throwable t) {
						R66Log.error(NetworkingManager.class,
								"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!",
								t);
					}
				}
			}

		} // sync(LISTENERS_SYNC)

	}

	/**
	 * The intent carries nothing that is used; listeners fetch the results themselves, for example
	 * through areWiFiNetworksAvailable().
	 */
	private final void onWiFiScanResultsEvent(Intent intent) {
		R66Log.info(NetworkingManager.class,
				"NetworkingManager::onWiFiScanResultsEvent() - Received WiFi scan result event.");

		notifyWiFiScanResultsEvent();

	} // onWiFiScanResultsEvent

	private final void notifyWiFiScanResultsEvent() {
		R66Log.info(NetworkingManager.class,
				"NetworkingManager.notifyWiFiScanResultsEvent()" );

		synchronized (LISTENERS_SYNC) {
			if (networkListeners != null) {
				for (INetworkListener listener : networkListeners) {
					try {
						listener.onWiFiScanResults();

					} catch (Throwable t) {
						R66Log.error(NetworkingManager.class,
								"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!",
								t);
					}
				}
			}

		} // sync(LISTENERS_SYNC)

	}

	private final void onNetworkServiceStateChanged(ServiceState serviceState) {
		R66Log.info(NetworkingManager.class,
				"NetworkingManager::onNetworkServiceStateChanged() - Received network service state change event.");

		boolean registered = false;

		// IN_SERVICE and EMERGENCY_ONLY count as registered; OUT_OF_SERVICE, POWER_OFF and any
		// other value leave registered false.
		switch (serviceState.getState()) {
			case ServiceState.STATE_IN_SERVICE:
			case ServiceState.STATE_EMERGENCY_ONLY: {
				registered = true;
			}
			break;

			case ServiceState.STATE_OUT_OF_SERVICE:
			case ServiceState.STATE_POWER_OFF: {
			}
			break;
		}

		// Listeners are notified on every service-state callback, even when the registered flag is
		// the same as last time.
		notifyNetworkServiceStateChanged(registered);

	} // onNetworkServiceStateChanged

	/**
	 * Same notify pattern as the WiFi notifiers, over the live list with per-listener exception
	 * logging.
	 */
	private final void notifyNetworkServiceStateChanged(final boolean registeredOnNetwork) {

		synchronized (LISTENERS_SYNC) {
			if (networkListeners != null) {
				for (INetworkListener listener : networkListeners) {
					try {
						listener.onNetworkServiceStateChange(registeredOnNetwork);

					} catch (Throwable t) {
						R66Log.error(NetworkingManager.class,
								"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!",
								t);
					}
				}
			}

		} // sync(LISTENERS_SYNC)

	} // notifyNetworkServiceStateChanged

}
