package com.R66.android.network;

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
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.R66.android.app.R66Application;
import com.R66.android.logging.R66Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This the central class for accessing and reporting on connectivity and network state.
 */
public final class NetworkingManager
{
//TYPES

    /**
     * Interface by which entities that care about network state changes can be notified.
     */
    public static interface INetworkListener
    {
    	/**
    	 * Invoked when networking connectivity has changed.
    	 * 
    	 * @param networkType
    	 * 			The network type: TYPE_WIFI = 1, TYPE_MOBILE = 0, etc.
    	 * @param connected
    	 * 			Whether or not networking is currently connected.
    	 */
    	public void onConnectivityChange(int networkType, boolean connected);
    	
    	/**
    	 * Invoked when the state of the device's WiFi hardware has changed.
    	 * <p>
    	 *   Possible values are:<br>
    	 *   <ul>
    	 *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:5px;">WifiManager.WIFI_STATE_DISABLING = 0</span></li>
    	 *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:5px;">WifiManager.WIFI_STATE_DISABLED = 1</span></li>
    	 *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:5px;">WifiManager.WIFI_STATE_ENABLING = 2</span></li>
    	 *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:5px;">WifiManager.WIFI_STATE_ENABLED = 3</span></li>
    	 *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:5px;">WifiManager.WIFI_STATE_UNKNOWN = 4</span></li>
    	 *   </ul>
    	 * </p>
    	 * @param wifiState
    	 * 			The current state of the WiFi connection.
    	 * @param previousWifiState
    	 * 			The previous state of the WiFi connection.
    	 */
    	public void onWiFiStateChange(int wifiState, int previousWifiState);
    	
    	/**
    	 * Invoked when the state of the WiFi network connection has changed.
    	 * 
    	 * @param wifiState
    	 * 		The ordinal of the NetworkInfo.State of the WiFi network connection.
    	 */
    	public void onWiFiNetworkStateChange(int wifiState);
    	
    	/**
    	 * Invoked when scan results for available networks are available.
    	 */
    	public void onWiFiScanResults();
    	
    	/**
    	 * Invoked when the state of the network service has changed.
    	 * 
    	 * @param isInService
    	 * 			Whether or not the network service is now in service or not.
    	 */
    	public void onNetworkServiceStateChange(boolean isInService);
    }
    
    /**
     * Convenience partial implementation of INetworkListener with empty bodies.
     */
    public static abstract class NetworkEventsAdapter implements INetworkListener
    {
		/**
		 * Empty bodies let subclasses override only the events they care about.
		 */
		@Override
		public void onConnectivityChange(int networkType, boolean connected)
		{}
		
		@Override
		public void onWiFiStateChange(int wifiState, int previousWifiState)
		{}
		
		@Override
		public void onWiFiNetworkStateChange(int wifiState)
		{}
		
		@Override
		public void onWiFiScanResults()
		{}

		public void onNetworkServiceStateChange()
		{}

		@Override
		public void onNetworkServiceStateChange(boolean isInService)
		{}
    }

    /**
     * Forwards telephony service-state changes to the singleton.
     */
    private static final class NetworkServiceStateListener extends PhoneStateListener
    {
		@Override
		public void onServiceStateChanged(final ServiceState state)
		{
			NetworkingManager.getInstance().onNetworkServiceStateChanged(state);
		}
    }
    /**
     * Inner class to receive and forward android networking notifications.
     */
    private static final class NetworkingBroadcastReceiver extends BroadcastReceiver
    {
    	public NetworkingBroadcastReceiver()
    	{}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// Broadcasts without an action are ignored.
			if (action == null)
			{
				return;
			}

			// Each action is forwarded to the singleton, which then fans it out to the registered
			// listeners.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
		        R66Log.info(NetworkingBroadcastReceiver.class, "[NETWORK][UI] onReceive(CONNECTIVITY_ACTION)");
		        final NetworkingManager networkingManager = NetworkingManager.getInstance();
				networkingManager.onConnectivityEvent(intent);
			}
			else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
			{
		        R66Log.info(NetworkingBroadcastReceiver.class, "[NETWORK][UI] onReceive(WIFI_STATE_CHANGED_ACTION)");
		        final NetworkingManager networkingManager = NetworkingManager.getInstance();
				networkingManager.onWiFiStateEvent(intent);
			}
			else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
			{
		        R66Log.info(NetworkingBroadcastReceiver.class, "[NETWORK][UI] onReceive(NETWORK_STATE_CHANGED_ACTION)");
		        final NetworkingManager networkingManager = NetworkingManager.getInstance();
				networkingManager.onWiFiNetworkStateEvent(intent);
			}
			else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
			{
		        R66Log.info(NetworkingBroadcastReceiver.class, "[NETWORK][UI] onReceive(SCAN_RESULTS_AVAILABLE_ACTION)");
		        final NetworkingManager networkingManager = NetworkingManager.getInstance();
				networkingManager.onWiFiScanResultsEvent(intent);
			}
		}
    }
	
//CONSTANTS
	
	/**
	 * Name representing a USBNET connection.
	 */
	public final static String CONNECTION_TYPE_NAME_USBNET = "USBNET";
	
	/**
	 * Indicates an invalid/non existent connection type.
	 */
	public final static int CONNECTION_TYPE_NONE = Integer.MIN_VALUE;
	
	/**
	 * Constant indicating an invalid or non-existent WiFi network id.
	 */
	public final static int WIFI_NETWORK_ID_INVALID = Integer.MIN_VALUE;
	
	/**
	 * Integer.MIN_VALUE marks an invalid value, like the other sentinels above.
	 */
	public final static int MCC_INVALID = Integer.MIN_VALUE;
	
//ATTRIBUTES
	
    /**
     * An lock to protect the network listeners.
     */
    private final Object LISTENERS_SYNC = new Object();
    
    /**
     * The one and only instance.
     */
	private static NetworkingManager INSTANCE;
	
	//Local Cache
	
	private final R66Application application;
	
	//GSM Telephony APIs
	
	private final TelephonyManager telephonyManager;
	
	/**
	 * The required systems connectivity manager.
	 */
	private final ConnectivityManager connectivityManager;
	
	//Wifi services

	/**
	 * The WiFi manager, if WiFi is supported on the device.
	 */
	private final WifiManager wifiManager;
	
	/**
	 * One receiver instance is registered for every filter, so the single unregisterReceiver call
	 * in release() removes all of them.
	 */
	private final NetworkingBroadcastReceiver networkingBroadcastReceiver;
	
	/**
	 * Registered for service-state changes in initialize() and set to LISTEN_NONE in release().
	 */
	private final NetworkServiceStateListener networkStateListener;
	
	//Connectivity Specific
	
    // listeners to notify
    private List<INetworkListener> networkListeners;
	
    /**
     * The current state of networking connectivity.
     */
    private NetworkInfo.State activeNetworkState;
    
    /**
     * The current active type of network connection or NetworkingManager.CONNECTION_TYPE_NONE if
     * disconnected. 
     */
    private int activeNetworkType;
    
    // network connectivity information
    
    /**
     * The current WiFi network SSID if not null and connected to a WiFi network.
     */
	private String activeWiFiNetworkSSID;
	
	/**
	 * The current WiFi networkId or WIFI_NETWORK_ID_INVALID if one does not exist, the service is down, etc.
	 */
	private int activeWiFiNetworkId;
	
//CONSTRUCTORS
	
	/**
	 * Constructor.
	 */
    private NetworkingManager()
    {
    	this.application = R66Application.getInstance();

    	this.telephonyManager = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
    	this.connectivityManager = (ConnectivityManager)application.getSystemService(Context.CONNECTIVITY_SERVICE);
    	this.wifiManager = (WifiManager)application.getSystemService(Context.WIFI_SERVICE);
    	this.networkingBroadcastReceiver = new NetworkingBroadcastReceiver();
    	this.networkStateListener = new NetworkServiceStateListener();
    	
    	// Seeds the cached state from the system so isConnected() is correct before the first
    	// broadcast arrives. With no active network, the state is DISCONNECTED and the type is
    	// CONNECTION_TYPE_NONE.
    	NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
		this.activeNetworkState = activeNetworkInfo == null ? NetworkInfo.State.DISCONNECTED : activeNetworkInfo.getState();
		this.activeNetworkType = activeNetworkInfo == null ? CONNECTION_TYPE_NONE : activeNetworkInfo.getType();
    	
        // The WiFi SSID and id stay unset until a connected-WiFi broadcast is processed, even if
        // WiFi is already connected at creation.
        this.activeWiFiNetworkSSID = null;
        this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
        // A null list means no listeners. Every notify method checks for null before iterating.
        this.networkListeners = null;
    }
    
    /**
     * Initialize this instance for first time use. Clients of this class are required
     * to call NetworkingManager.getInstance(), which calls this method.
     */
    private final void initialize()
    {
    	// register for provider & network changes
    	
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application so the receiver is not tied to any single activity.
        this.application.registerReceiver(this.networkingBroadcastReceiver, filter);
        
        filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.application.registerReceiver(this.networkingBroadcastReceiver, filter);

        filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.application.registerReceiver(this.networkingBroadcastReceiver, filter);

        filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.application.registerReceiver(this.networkingBroadcastReceiver, filter);
        
        // Service-state changes arrive through PhoneStateListener rather than through the
        // broadcast receiver.
        this.telephonyManager.listen(networkStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }
    
    /**
     * Release all resources tied to this instance. It is up to the client to null a local
     * reference to the destroyed instance once this method is called.
     */
    private final void release()
    {
        // stop listening to device network events
    	
        if (this.networkingBroadcastReceiver != null)
        {
        	// A failure here is only logged, so the telephony listener and the listener list are
        	// still released.
        	try
        	{
        		this.application.unregisterReceiver(this.networkingBroadcastReceiver);
        	}
        	catch (Throwable error)
        	{
        		R66Log.error(NetworkingManager.class, "NetworkingManager::release() - Error while unregistering broadcast receiver!");
        	}
        }
        
        this.telephonyManager.listen(networkStateListener, PhoneStateListener.LISTEN_NONE);
        
        // release all network listeners
        {
    		// listeners might still be on a different thread so aquire a lock first
            synchronized (LISTENERS_SYNC)
            {
		        if (this.networkListeners != null)
		        {
		        	this.networkListeners.clear();
		        	this.networkListeners = null;
		        }
            }
        }
    }

//MANAGEMENT
    
    /**
     * Gets the singleton instance of this class.
     * 
     * @return	The instance.
     */
    public final static synchronized NetworkingManager getInstance()
    {
		// Construction and initialize() both run under the class lock, so receivers are registered
		// once per instance.
		if (INSTANCE == null)
		{
			INSTANCE = new NetworkingManager();
			INSTANCE.initialize();
		}
	    return INSTANCE;
    }
    
    /**
     * Releases the instance of this class and any resources that were allocated tied to it.
     * Any references that are held on to will be invalid.
     */
    public final static synchronized void releaseInstance()
    {
    	if (INSTANCE == null)
    	{
    		return;
    	}
    	// The next getInstance() builds and registers a fresh instance. Listeners added to the old
    	// one are not carried over.
    	INSTANCE.release();
    	INSTANCE = null;
    }
    
//ACCESSORS

    /**
     * Returns the connection type from the underlying android connectivity manager.
     * The value returned will be CONNECTION_TYPE_NONE if no connection type is active.
     * 
     * @return
     * 		The current connection type.
     */
    public final int getConnectionType()
    {
    	// Returns the cached value last set by the constructor or onConnectivityEvent, not a live
    	// query.
    	return this.activeNetworkType;
    }
    
    /**
     * Returns the current networking connection state.
     * 
     * @return	The state of networking connection.
     */
    public final NetworkInfo.State getConnectionState()
    {
    	return this.activeNetworkState;
    }
    
    /**
     * Gets whether or not networking is currently in the process of connecting.
     * 
     * @return	True if there is a current connection attempt, false if not.
     */
    public final boolean isConnecting()
    {
    	// After construction, onConnectivityEvent stores only CONNECTED or DISCONNECTED. So
    	// isConnecting() and isDisconnecting() can be true only from the state captured in the
    	// constructor.
    	return this.getConnectionState() == NetworkInfo.State.CONNECTING;
    }
    
    /**
     * Gets whether or not networking is currently connected.
     * 
     * @return	True if networking is connected, false if not.
     */
    public final boolean isConnected()
    {
    	return this.getConnectionState() == NetworkInfo.State.CONNECTED;
    }
    
    /**
     * Gets whether or not the current connection is in the process of disconnecting.
     * 
     * @return True if it is in disconnecting mode, false if not.
     */
    public final boolean isDisconnecting()
    {
    	return this.getConnectionState() == NetworkInfo.State.DISCONNECTING;
    }
    
    /**
     * Gets whether or not networking is currently disconnected.
     * 
     * @return	True if networking is disconnected, false if not.
     */
    public final boolean isDisconnected()
    {
    	return this.getConnectionState() == NetworkInfo.State.DISCONNECTED;
    }
    
    /**
     * Gets whether or not the current connection uses a mobile provider
     * (i.e. 3G, etc).
     * 
     * @return True if the current connection uses a mobile provider, false if not.
     */
    public final boolean isUsingMobileConnection()
    {
    	return this.activeNetworkType == ConnectivityManager.TYPE_MOBILE;
    }
    
    /**
     * Gets whether or not the current connection uses WiFi.
     * 
     * @return True if the current connection uses WiFi, false if not.
     */
    public final boolean isUsingWiFiConnection()
    {
    	return this.activeNetworkType == ConnectivityManager.TYPE_WIFI;
    }
    
    /**
     * Returns the current state of the device's WiFi hardware.
     * <p>
     *   Possible return values are:<br>
     *   <ul>
     *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:3px;">WifiManager.WIFI_STATE_DISABLING = 0</span></li>
     *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:3px;">WifiManager.WIFI_STATE_DISABLED = 1</span></li>
     *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:3px;">WifiManager.WIFI_STATE_ENABLING = 2</span></li>
     *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:3px;">WifiManager.WIFI_STATE_ENABLED = 3</span></li>
     *     <li><span style="border-top:solid 1px #ECECEC;display:block;margin-top:2px;padding-top:3px;">WifiManager.WIFI_STATE_UNKNOWN = 4</span></li>
     *   </ul>
     * </p>
     * @return	The current state of WiFi hardware.
     */
    public final int getWiFiState()
    {
		// Unlike the connection accessors, the WiFi state methods query WifiManager live.
		return this.wifiManager.getWifiState();
    }
    
    /**
     * Gets whether or not the device's WiFi is enabled.
     * 
     * @return True if it is enabled, false if not.
     */
    public final boolean isWiFiEnabled()
    {
    	return this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }
    
    /**
     * Gets whether or not the device's WiFi is currently enabling.
     * 
     * @return	True if it is enabling, false if not.
     */
    public final boolean isWiFiEnabling()
    {
    	return this.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }
    
    /**
     * Returns whether or not there are any currently configured WiFi connections.
     * 
     * @return
     * 		True if there are any configured WiFi connections, false otherwise.
     */
    public final boolean areWiFiNetworksConfigured()
    {
    	List<WifiConfiguration> configuredWiFiNetworks = this.wifiManager.getConfiguredNetworks();
        // A null list and an empty list both count as no configured networks.
        return configuredWiFiNetworks != null && configuredWiFiNetworks.size() != 0;
    }
    
    /**
     * Returns whether or not there are any currently available WiFi networks.
     * 
     * @return
     * 		True if there are any available WiFi networks, false otherwise.
     */
    public final boolean areWiFiNetworksAvailable()
    {
    	List<ScanResult> scanResults = this.wifiManager.getScanResults();
        return scanResults != null && scanResults.size() != 0;
    }
    
//METHODS
    
    /**
     * Gets an android-compatible intent that can be used to launch the system's WiFi settings.
     * 
     * @return
     * 		The intent that is compatible with Android OS apis.
     */
    public final static Intent getSystemWifiSettingsIntent()
    {
    	return new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
    }
    
    /**
     * Gets an android-compatible intent that can be used to launch the system's wireless settings.
     * 
     * @return
     * 		The intent that is compatible with Android OS apis.
     */
    public final static Intent getSystemWirelessSettingsIntent()
    {
    	return new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
    }
    
//LISTENERS

    /**
     * Adds a new network listener to be notified about networking events.
     * 
     * @param	listener
     * 			The listener to receive notifications.
     */
    public final void addNetworkListener(final INetworkListener listener)
    {
    	// Null listeners are ignored.
    	if (listener == null)
    	{
    		return;
    	}
    	
		// listeners might still be on a different thread so aquire a lock first
        synchronized (LISTENERS_SYNC)
        {
			// add it if it doesn't exist currently
			if (this.networkListeners == null)
			{
				// Created lazily; the capacity of 2 is only an initial size.
				this.networkListeners = new ArrayList<INetworkListener>(2);
			}
			// Duplicates are ignored, so a listener is notified once per event however many times
			// it is added.
			if (!this.networkListeners.contains(listener))
			{
				this.networkListeners.add(listener);
			}
        }
    }
    
    /**
     * Removes the specified listener from the set of receivers.
     * 
     * @param	listener
     * 			The listener that should not longer receive notifications.
     */
    public final synchronized void removeNetworkListener(final INetworkListener listener)
    {
    	// Locks the manager instance first, then LISTENERS_SYNC.
    	if (listener == null)
    	{
    		return;
    	}
    	
		// listeners might still be on a different thread so aquire a lock first
        synchronized (LISTENERS_SYNC)
        {
	        if (this.networkListeners == null)
	        {
	        	return;
	        }
	        else
	        {
	        	this.networkListeners.remove(listener);
	        	// An emptied list is reset to null, matching the no-listeners state the notify
	        	// methods check for.
	        	if (this.networkListeners.size() == 0)
	        	{
	        		this.networkListeners = null;
	        	}
	        }
        }
    }
    
    /**
     * Called by the broadcast receiver when a connectivity event occurs.
     *
     * @param intent
     *          Intent to aquire relevant intel onto a connectivity event.
     */
    private final void onConnectivityEvent(final Intent intent)
    {
        R66Log.info(NetworkingManager.class, "[NETWORK][UI] onConnectivityEvent");
    	
		// get the current active network
    	final NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
   
    	// if its null or disconnected, notify listeners
    	if (activeNetworkInfo == null || activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED)
    	{
    		// Repeated disconnect broadcasts while already disconnected are dropped, so listeners
    		// get one disconnect per connection.
    		if (this.activeNetworkState == NetworkInfo.State.DISCONNECTED)
        	{
            	R66Log.debug(NetworkingManager.class, "Ignoring network disconnected event while in disconnected state.");
        		return;
        	}
    		
    		// remember the old state
    		int activeNetworkType = this.activeNetworkType;
    		
    		// set our current member levels.
    		this.activeNetworkState = NetworkInfo.State.DISCONNECTED;
    		this.activeNetworkType = CONNECTION_TYPE_NONE;
    		this.activeWiFiNetworkSSID = null;
    		this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
    		// Listeners receive the type that was lost, not CONNECTION_TYPE_NONE. For example,
    		// dropping WiFi reports TYPE_WIFI with connected false.
    		this.notifyConnectivityEvent(activeNetworkType, false);
    	}
    	else
    	{
    		// Intermediate states such as CONNECTING are ignored, so the cached state stays at the
    		// last CONNECTED or DISCONNECTED value.
    		if (activeNetworkInfo.getState() != NetworkInfo.State.CONNECTED)
    		{
    			final String status = activeNetworkInfo.getState().name();
    			R66Log.debug(NetworkingManager.class, "Ignoring network state event: " + status);
        		return;
    		}
    		int activeNetworkType = activeNetworkInfo.getType();
    		// WiFi details are read for every connected type but kept only when the active network
    		// is WiFi.
    		final WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
    		String activeWiFiSSID = wifiInfo.getSSID();
    		int activeWiFiNetworkID = wifiInfo.getNetworkId();
    		
    		// save the current network
    		if (activeNetworkType == ConnectivityManager.TYPE_WIFI)
    		{
    			this.activeWiFiNetworkSSID = activeWiFiSSID;
    			this.activeWiFiNetworkId = activeWiFiNetworkID;
    		}
    		else if (activeNetworkType == ConnectivityManager.TYPE_MOBILE)
    		{
    			this.activeWiFiNetworkSSID = null;
    			this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
    		}
    		else
    		{
    			this.activeWiFiNetworkSSID = null;
    			this.activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;
    			
    			R66Log.warn(NetworkingManager.class, "WARNING! Connected using unknown connection type!");
    		}

    		// notify listeners if anything of significance changed
    		if (this.activeNetworkState != NetworkInfo.State.CONNECTED ||
    			this.activeNetworkType != activeNetworkType)
    		{
    			// the connection state of the connected network has changed, notify listeners
                this.activeNetworkState = NetworkInfo.State.CONNECTED;
                // Listeners hear only of a change in state or type. Moving from one WiFi network
                // to another updates the SSID and id above but sends no event.
                this.activeNetworkType = activeNetworkType;
                this.notifyConnectivityEvent(this.activeNetworkType, true);
    		}
    	}
    }
    
    /**
     * Notifies all registered network listeners of a connectivity event.
     * 
     * @param	networkType
     * 			The network type: TYPE_WIFI = 1, TYPE_MOBILE = 0, etc.
     * @param	connected
     * 			If true, state is connected.  If false, state is disconnected.
     */
	private final void notifyConnectivityEvent(final int networkType, final boolean connected)
	{
        R66Log.info(NetworkingManager.class, "[NETWORK][UI] notifyConnectivityEvent");
		// need a lock while notifying listeners
        synchronized (LISTENERS_SYNC)
        {
			if (this.networkListeners != null)
			{
				// Callbacks run while LISTENERS_SYNC is held, over a copy of the list, so a listener
				// may remove itself. A listener that throws is logged, and the rest are still notified.
				for (INetworkListener networkListener : new ArrayList<INetworkListener>(this.networkListeners))
				{
					try
					{
						networkListener.onConnectivityChange(networkType, connected);
					}
					catch (Throwable error)
					{
						R66Log.error(NetworkingManager.class, "NetworkingManager::notifyConnectivityEvent() - Error while notifying listener!", error);
					}
				}
			}
        }
	}
    
    /**
     * Called by the broadcast receiver when a WiFi state event occurs.
     * 
     * @param	intent
     * 			Intent to aquire relevant intel onto a WiFi state event.
     */
    private final void onWiFiStateEvent(final Intent intent)
    {
    	R66Log.info(NetworkingManager.class, "NetworkingManager::onWiFiStateEvent() - Received WiFi state event.");

    	// notify interested listeners of the WiFi state
    	final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
    	// Missing extras default to WIFI_STATE_UNKNOWN.
    	final int previousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
    	this.notifyWiFiStateEvent(wifiState, previousWifiState);
    }
    
    /**
     * Notifies all registered network listeners of a WiFi state event.
     * 
     * @param	wifiState
     * 			The WiFi state that caused the event.
     * @param	previousWifiState
     * 			The previous WiFi state.
     */
	private final void notifyWiFiStateEvent(final int wifiState, final int previousWifiState)
	{
		// DEBUG/Logging
		
		R66Log.info(NetworkingManager.class, "NetworkingManager.notifyWiFiStateEvent( currentState = "+wifiState+", previousState = "+
				previousWifiState+" )");
		
		// need a lock while notifying listeners
        synchronized (LISTENERS_SYNC)
        {		
			if (this.networkListeners != null)
			{
				for (INetworkListener networkListener : this.networkListeners)
				{
					try
					{
						networkListener.onWiFiStateChange(wifiState, previousWifiState);
					}
					catch (Throwable error)
					{
						R66Log.error(NetworkingManager.class, "NetworkingManager::notifyWiFiStateEvent() - Error while notifying listener!", error);
					}
				}
			}
        }
	}
    
    /**
     * Called by the broadcast receiver when a WiFi network state event occurs.
     * 
     * @param	intent
     * 			Intent to aquire relevant intel onto a WiFi network state event.
     */
    private final void onWiFiNetworkStateEvent(final Intent intent)
    {
    	R66Log.info(NetworkingManager.class, "NetworkingManager::onWiFiNetworkStateEvent() - Received WiFi network state event.");

    	// notify interested listeners of the WiFi state change
		NetworkInfo networkInfo = null;
		try
		{
			// If reading the extra throws, the WiFi NetworkInfo is queried from
			// ConnectivityManager instead.
			networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		}
		catch (Exception error)
		{
			// fall back to querying the connectivity manager for the WiFi network info
			if (this.connectivityManager != null)
			{
				networkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			}
			else
			{
				final ConnectivityManager cm = (ConnectivityManager) R66Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			}
		}
		
    	if (networkInfo == null)
    	{
    		// no network info available, so there is nothing to notify
    		return;
    	}
    	
    	// DEBUG/Logging
	    final String state = String.valueOf(networkInfo.getState());
    	R66Log.info(NetworkingManager.class, "NetworkingManager::onWiFiNetworkStateEvent() - WiFi state: "+state);
    	
    	// The state is passed as its enum ordinal. Listeners map it back through
    	// NetworkInfo.State.values().
    	this.notifyWiFiNetworkStateEvent(networkInfo.getState().ordinal());
    }
    
    /**
     * Notifies all registered network listeners of a WiFi network state event.
     * 
     * @param	wifiState
     * 			The state of the WiFi network connection, if any.
     */
	private final void notifyWiFiNetworkStateEvent(final int wifiState)
	{
		R66Log.info(NetworkingManager.class, "NetworkingManager.notifyWiFiNetworkStateEvent()");
		
		// need a lock while notifying listeners
        synchronized (LISTENERS_SYNC)
        {		
			if (this.networkListeners != null)
			{
				for (INetworkListener networkListener : this.networkListeners)
				{
					try
					{
						networkListener.onWiFiNetworkStateChange(wifiState);
					}
					catch (Throwable error)
					{
						R66Log.error(NetworkingManager.class, "NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!", error);
					}
				}
			}
        }
	}
	
	/**
	 * Process WiFi scan result events from the android WiFiManager and notifies registered listeners.
	 * 
     * @param intent
     * 			Intent to aquire relevant intel onto a scan result event.
	 */
	private final void onWiFiScanResultsEvent(final Intent intent)
	{
    	R66Log.info(NetworkingManager.class, "NetworkingManager::onWiFiScanResultsEvent() - Received WiFi scan result event.");
    	
    	// The intent is not read; scan results are available through areWiFiNetworksAvailable().
    	this.notifyWiFiScanResultsEvent();
	}
    
    /**
     * Notifies all registered network listeners of a WiFi scan result event.
     */
	private final void notifyWiFiScanResultsEvent()
	{
		R66Log.info(NetworkingManager.class, "NetworkingManager.notifyWiFiScanResultsEvent()");
		
		// need a lock while notifying listeners
        synchronized (LISTENERS_SYNC)
        {
			if (this.networkListeners != null)
			{
				for (INetworkListener networkListener : this.networkListeners)
				{
					try
					{
						networkListener.onWiFiScanResults();
					}
					catch (Throwable error)
					{
						R66Log.error(NetworkingManager.class, "NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!", error);
					}
				}
			}
        }
	}
	
	private final void onNetworkServiceStateChanged(ServiceState serviceState)
	{
    	R66Log.info(NetworkingManager.class, "NetworkingManager::onNetworkServiceStateChanged() - Received network service state change event.");
    	
    	boolean isInService = false;
        // Emergency-only counts as in service. Out of service, powered off and any unrecognised
        // state count as not in service.
        switch (serviceState.getState())
        {
            case ServiceState.STATE_EMERGENCY_ONLY:
            	isInService = true;
            	break;
            case ServiceState.STATE_OUT_OF_SERVICE:
            	isInService = false;
            	break;
            case ServiceState.STATE_POWER_OFF:
            	isInService = false;
            	break;
            case ServiceState.STATE_IN_SERVICE:
            	isInService = true;
            	break;
            default:
            	break;
        }
        
        this.notifyNetworkServiceStateChanged(isInService);
	}
	
	private final void notifyNetworkServiceStateChanged(final boolean isInService)
	{
        synchronized (LISTENERS_SYNC)
        {
			if (this.networkListeners != null)
			{
				for (INetworkListener networkListener : this.networkListeners)
				{
					try
					{
						networkListener.onNetworkServiceStateChange(isInService);
					}
					catch (Throwable error)
					{
						R66Log.error(NetworkingManager.class, "NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!", error);
					}
				}
			}
        }
	}
}
