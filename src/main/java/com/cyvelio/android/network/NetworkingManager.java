/*
 * Keeps one process-wide record of the active network's state and type and of the current WiFi
 * network, and passes system network events on to registered listeners. getInstance creates the
 * single instance, snapshots the active network, and registers one broadcast receiver for four
 * actions plus a telephony service-state listener; releaseInstance undoes both and drops the
 * listeners. Connectivity broadcasts are filtered, so listeners hear only a switch between
 * connected and disconnected or a change of connection type. WiFi state, WiFi network state, scan
 * and service-state events are forwarded unfiltered. Connection queries return the cached state,
 * whereas WiFi queries ask WifiManager each time.
 */
package com.cyvelio.android.network;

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

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;

import java.util.ArrayList;
import java.util.List;

public final class NetworkingManager {

//--- Public constants
  public static final int CONNECTION_TYPE_NONE = Integer.MIN_VALUE;
  public static final String CONNECTION_TYPE_NAME_USBNET = "USBNET";
  /**
   * Stored as the WiFi network ID whenever the active connection is not WiFi or there is none.
   */
  public static final int WIFI_NETWORK_ID_INVALID = Integer.MIN_VALUE;
  public static final int MCC_INVALID = Integer.MIN_VALUE;

//--- Construction
  private NetworkingManager() {
    // Field initializers run before this body, so connectivityManager is already set here; with no
    // active network the state starts as DISCONNECTED and the type as CONNECTION_TYPE_NONE.
    final NetworkInfo initialActiveNetwork = connectivityManager.getActiveNetworkInfo();
    activeNetworkState = null==initialActiveNetwork ? NetworkInfo.State.DISCONNECTED : initialActiveNetwork.getState();
    activeNetworkType = null==initialActiveNetwork ? CONNECTION_TYPE_NONE : initialActiveNetwork.getType();
    // WiFi identity is not read here; it stays unset until the first connected WiFi broadcast.
    activeWiFiNetworkSSID = null;
    activeWiFiNetworkId = NetworkingManager.WIFI_NETWORK_ID_INVALID;

    networkListeners = null;
  }

//--- Private types
  private static final class NetworkingBroadcastReceiver extends BroadcastReceiver {

    /**
     * One receiver serves all four registered actions and dispatches by action string to the
     * singleton; an intent with no action is dropped.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

      final String action = intent.getAction();

      if (null == action) {
        return;
      }

      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        GEMLog.info(NetworkingBroadcastReceiver.class
            ,"[NETWORK][UI] onReceive(CONNECTIVITY_ACTION)" // fired for both connect AND disconnect
            );
        NetworkingManager.getInstance().onConnectivityEvent(intent);
      }
      else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
        GEMLog.info(NetworkingBroadcastReceiver.class
            ,"[NETWORK][UI] onReceive(WIFI_STATE_CHANGED_ACTION)"
            );
        NetworkingManager.getInstance().onWiFiStateEvent(intent);
      }
      else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
        GEMLog.info(NetworkingBroadcastReceiver.class
            ,"[NETWORK][UI] onReceive(NETWORK_STATE_CHANGED_ACTION)"
            );
        NetworkingManager.getInstance().onWiFiNetworkStateEvent(intent);
      }
      else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        GEMLog.info(NetworkingBroadcastReceiver.class
            ,"[NETWORK][UI] onReceive(SCAN_RESULTS_AVAILABLE_ACTION)"
            );
        NetworkingManager.getInstance().onWiFiScanResultsEvent(intent);
      }
    }

  }

  /**
   * Forwards telephony service-state changes to the current singleton.
   */
  private static final class NetworkServiceStateListener extends PhoneStateListener {
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
      NetworkingManager.getInstance().onNetworkServiceStateChanged(serviceState);
    }
  }

  /**
   * Callbacks are made while the manager holds its listener lock, so a slow listener delays the
   * ones after it.
   */
  public interface INetworkListener {
    void onWiFiStateChange(int currentState, int previousState);
    /**
     * networkState is the ordinal of a NetworkInfo.State value.
     */
    void onWiFiNetworkStateChange(int networkState);
    void onNetworkServiceStateChange(final boolean isNetworkServiceAvailable);
    /**
     * connectionType is a ConnectivityManager type; on a loss of connectivity it is the last type
     * seen, with isNetworkAvailable false.
     */
    void onConnectivityChange(int connectionType, boolean isNetworkAvailable);
    void onWiFiScanResults();
  }

  /**
   * Empty defaults for listeners that need only some events.
   */
  public static abstract class NetworkEventsAdapter implements INetworkListener {

    @Override
    public void onWiFiStateChange(int currentState, int previousState) {
    }

    @Override
    public void onWiFiNetworkStateChange(int networkState) {
    }

    @Override
    public void onWiFiScanResults() {
    }

    public void onNetworkServiceStateChange() {
    }

    @Override
    public void onNetworkServiceStateChange(final boolean isNetworkServiceAvailable) {
    }

    @Override
    public void onConnectivityChange(int connectionType, boolean isConnected) {
    }

  }

//--- Private variables

  private final Object LISTENERS_SYNC = new Object();

  /**
   * Guarded by the class lock through the static synchronized getInstance and releaseInstance.
   */
  private static NetworkingManager INSTANCE = null;

  // Api access
  private final GEMApplication application = GEMApplication.getInstance();
  /**
   * System services are looked up once, when the instance is constructed.
   */
  private final TelephonyManager telephonyManager =
      (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
  private final ConnectivityManager connectivityManager =
      (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
  private final WifiManager wifiManager =
      (WifiManager) application.getSystemService(Context.WIFI_SERVICE);

  // Broadcast receivers
  private final NetworkingBroadcastReceiver networkingBroadcastReceiver =
      new NetworkingBroadcastReceiver();
  private final NetworkServiceStateListener networkStateListener =
      new NetworkServiceStateListener();

  // State info
  private NetworkInfo.State activeNetworkState;
  /**
   * A ConnectivityManager type while connected, or CONNECTION_TYPE_NONE after a disconnect; it
   * changes only on connected or disconnected broadcasts.
   */
  private int activeNetworkType;
  /**
   * Set from WifiInfo only while the active connection is WiFi; otherwise null.
   */
  private String activeWiFiNetworkSSID;
  private int activeWiFiNetworkId;

  // Listeners
  private List<INetworkListener> networkListeners;

//--- Private methods
  private final void initialize() {

    // Register broadcast
    final IntentFilter connectivityChangeFilter =
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    // The same receiver is registered once per action; Context.unregisterReceiver later removes
    // all of these registrations in one call.
    application.registerReceiver(networkingBroadcastReceiver, connectivityChangeFilter);

    final IntentFilter wifiStateChangeFilter =
        new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
    application.registerReceiver(networkingBroadcastReceiver, wifiStateChangeFilter);

    final IntentFilter networkStateChangeFilter =
        new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    application.registerReceiver(networkingBroadcastReceiver, networkStateChangeFilter);

    final IntentFilter scanResultsFilter =
        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    application.registerReceiver(networkingBroadcastReceiver, scanResultsFilter);

    // Register phone state listener
    telephonyManager.listen(networkStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
  }

  private final void release() {
    if (null != networkingBroadcastReceiver) {
      try {
        // unregisterReceiver throws if the receiver is not registered; the error is logged so that
        // release still stops the telephony listener and clears the listeners.
        application.unregisterReceiver(networkingBroadcastReceiver);
      } catch (final Throwable t) {
        GEMLog.error(NetworkingManager.class
            ,"NetworkingManager::release() - Error while unregistering broadcast receiver!");
      }
    }

    // LISTEN_NONE stops service-state callbacks for this listener.
    telephonyManager.listen(networkStateListener, PhoneStateListener.LISTEN_NONE);

    synchronized(LISTENERS_SYNC) {
      if (null != networkListeners) {
        networkListeners.clear();
        networkListeners = null;
      }
    } // end sync
  }

//--- Public methods

  public final static synchronized NetworkingManager getInstance() {
    // Construction snapshots the active network before initialize registers for broadcasts, so the
    // first event is compared against that snapshot. The class lock keeps two threads from
    // building two instances.
    if (null == INSTANCE) {
      INSTANCE = new NetworkingManager();
      INSTANCE.initialize();
    }
    return INSTANCE;
  }

  public final static synchronized void releaseInstance() {
    if (null == INSTANCE) {
      return;
    }

    // After release, a later getInstance builds a new instance and registers everything again;
    // listeners added to the old instance are not carried over.
    INSTANCE.release();
    INSTANCE = null;
  }

  public final int getConnectionType() {
    // Cached value from the last connectivity broadcast, not a live query.
    return activeNetworkType;
  }

  public final NetworkInfo.State getConnectionState() {
    return activeNetworkState;
  }

  /**
   * onConnectivityEvent only ever stores CONNECTED or DISCONNECTED, so CONNECTING and
   * DISCONNECTING can be seen only from the snapshot taken at construction.
   */
  public final boolean isConnecting() {
    return getConnectionState() == NetworkInfo.State.CONNECTING;
  }

  public final boolean isConnected() {
    return getConnectionState() == NetworkInfo.State.CONNECTED;
  }

  public final boolean isDisconnecting() {
    return getConnectionState() == NetworkInfo.State.DISCONNECTING;
  }

  public final boolean isDisconnected() {
    return getConnectionState() == NetworkInfo.State.DISCONNECTED;
  }

  public final boolean isUsingMobileConnection() {
    return activeNetworkType == ConnectivityManager.TYPE_MOBILE;
  }

  public final boolean isUsingWiFiConnection() {
    return activeNetworkType == ConnectivityManager.TYPE_WIFI;
  }

  public final int getWiFiState() {
    // WiFi state is read live from WifiManager, unlike the cached connection state.
    return wifiManager.getWifiState();
  }

  public final boolean isWiFiEnabled() {
    return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
  }

  public final boolean isWiFiEnabling() {
    return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
  }

  public final boolean areWiFiNetworksConfigured() {
    final List<WifiConfiguration> wifiNetworksList = wifiManager.getConfiguredNetworks();
    // A null list and an empty list both mean no networks are configured.
    return null != wifiNetworksList && wifiNetworksList.size() != 0;
  }

  public final boolean areWiFiNetworksAvailable() {
    final List<ScanResult> wifiNetworksList = wifiManager.getScanResults();
    return null != wifiNetworksList && wifiNetworksList.size() != 0;
  }

  /**
   * @see android.provider.Settings
   */
  public static final Intent getSystemWifiSettingsIntent() {
    return new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
  }

  public static final Intent getSystemWirelessSettingsIntent() {
    return new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
  }

  public final void addNetworkListener(final INetworkListener listener) {
    // Null listeners are ignored. The list is created on the first add with room for two, and a
    // listener equal to one already present is not added twice.
    if (null == listener) {
      return;
    }

    synchronized(LISTENERS_SYNC) {
      if (null == networkListeners) {
        networkListeners = new ArrayList<INetworkListener>(2);
      }

      if (!networkListeners.contains(listener)) {
        networkListeners.add(listener);
      }
    }
  }

  public final synchronized void removeNetworkListener(final INetworkListener listener) {
    if (null == listener) {
      return;
    }

    synchronized(LISTENERS_SYNC) {
      if (null == networkListeners) {
        return;
      }

      networkListeners.remove(listener);

      // An emptied list is set back to null, so the notify methods return early when nobody is
      // listening.
      if (networkListeners.size() == 0) {
        networkListeners = null;
      }
    }
  }

//--- Private event processors

  /**
   * Handles a connectivity change broadcast and notifies the listeners when the
   * connection state or the connection type has changed.
   */
  private final void onConnectivityEvent(final Intent intent) {
    GEMLog.info(NetworkingManager.class
        ,"[NETWORK][UI] onConnectivityEvent"
        );
    // The broadcast's extras are not used; the current active network is queried instead.
    final NetworkInfo currentActiveNetwork = connectivityManager.getActiveNetworkInfo();

    // Network disconnected?
    if (null == currentActiveNetwork || currentActiveNetwork.getState() == NetworkInfo.State.DISCONNECTED) {
      // Repeated disconnect broadcasts are suppressed, so listeners hear of each loss only once.
      if (activeNetworkState == NetworkInfo.State.DISCONNECTED) {
        GEMLog.debug(NetworkingManager.class
                     ,"Ignoring network disconnected event while in disconnected state.");
        return;
      }

      // The type is saved before it is reset, so listeners learn which connection was lost: going
      // from WiFi to no network notifies (TYPE_WIFI, false).
      final int lastKnownNetworkType = activeNetworkType;

      activeNetworkState = NetworkInfo.State.DISCONNECTED;
      activeNetworkType = NetworkingManager.CONNECTION_TYPE_NONE;
      activeWiFiNetworkSSID = null;
      activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;

      notifyConnectivityEvent(lastKnownNetworkType, false);

      return;
    }

    // Connecting, Disconnecting, Unknown (at least for now)
    if (currentActiveNetwork.getState() != NetworkInfo.State.CONNECTED) {
      // Intermediate states leave the cache unchanged until a CONNECTED or DISCONNECTED broadcast
      // arrives.
      GEMLog.debug(NetworkingManager.class
          ,"Ignoring network state event: "+currentActiveNetwork.getState().name());
      return;
    }

    final int connectionType = currentActiveNetwork.getType();
    // Connection info is read for every connected event but kept only when the active type is
    // WiFi.
    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    final String ssid = wifiInfo.getSSID();
    final int networkID = wifiInfo.getNetworkId();

    if (connectionType == ConnectivityManager.TYPE_WIFI) {
      activeWiFiNetworkSSID = ssid;
      activeWiFiNetworkId = networkID;
    }
    else {
      activeWiFiNetworkSSID = null;
      activeWiFiNetworkId = WIFI_NETWORK_ID_INVALID;

      if (connectionType != ConnectivityManager.TYPE_MOBILE) {
        GEMLog.warn(NetworkingManager.class
                    ,"WARNING! Connected using unknown connection type!");
      }
    }

    // Are we now connected or just connection type changed?
    final boolean stateOrTypeChanged =
        activeNetworkState != NetworkInfo.State.CONNECTED ||
        activeNetworkType != connectionType;

    // Example: cached CONNECTED over TYPE_WIFI plus a broadcast for a connected TYPE_MOBILE
    // network notifies (TYPE_MOBILE, true). Moving from one WiFi network straight to another keeps
    // the same state and type, so only the stored SSID and ID change and no listener is told.
    if (stateOrTypeChanged) {
      activeNetworkState = NetworkInfo.State.CONNECTED;
      activeNetworkType = connectionType;

      notifyConnectivityEvent(connectionType, true);
    }
  }

  private final void notifyConnectivityEvent(
                                             final int connectionType
                                            ,final boolean isNetworkAvailable) {
    GEMLog.info(NetworkingManager.class
        ,"[NETWORK][UI] notifyConnectivityEvent"
        );
    // Listeners run while LISTENERS_SYNC is held, over a copy of the list, so a listener that
    // adds or removes listeners from inside its callback does not disturb the iteration.
    synchronized(LISTENERS_SYNC) {
      if (null == networkListeners) {
        return;
      }

      for (final INetworkListener listener : new ArrayList<INetworkListener>(networkListeners)) {
        // A Throwable from one listener is logged, and the remaining listeners are still called.
        try {
          listener.onConnectivityChange(connectionType, isNetworkAvailable);
        } catch (final Throwable t) {
          GEMLog.error(NetworkingManager.class
              ,"NetworkingManager::notifyConnectivityEvent() - Error while notifying listener!"
              ,t);
        }
      } // for each
    } // end sync
  }

  private final void onWiFiStateEvent(final Intent intent) {
    GEMLog.info(NetworkingManager.class
            ,"NetworkingManager::onWiFiStateEvent() - Received WiFi state event."
           );
    // Missing extras fall back to WIFI_STATE_UNKNOWN; the values are passed on without being
    // compared to any earlier state.
    final int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
    final int previousWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

    notifyWiFiStateEvent(wifiState, previousWifiState);
  }

  private final void notifyWiFiStateEvent(
                                            final int wifiState
                                           ,final int previousWifiState) {
    GEMLog.info(NetworkingManager.class
            , "NetworkingManager.notifyWiFiStateEvent( currentState = "+wifiState
              +", previousState = "+previousWifiState+" )"
             );
    synchronized(LISTENERS_SYNC) {
      if (null == networkListeners) {
        return;
      }

      // Walks the list under LISTENERS_SYNC; a failure in one listener is logged and the loop
      // continues.
      for (final INetworkListener listener : networkListeners) {
        try {
          listener.onWiFiStateChange(wifiState, previousWifiState);
        } catch (final Throwable t) {
          GEMLog.error(NetworkingManager.class
              ,"NetworkingManager::notifyWiFiStateEvent() - Error while notifying listener!"
              ,t);
        }
      } // for each
    } // end sync
  }

  private final void onWiFiNetworkStateEvent(final Intent intent) {
    GEMLog.info(NetworkingManager.class
            ,"NetworkingManager::onWiFiNetworkStateEvent() - Received WiFi network state event."
           );
    NetworkInfo networkInfo;

    // Be defensive in case reading the extra goes wrong.
    try {
      // If reading the extra throws, the current WiFi NetworkInfo is fetched from
      // ConnectivityManager instead.
      networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
    } catch (final Exception e) {
      // We may not be already initialized ...
      if (null != connectivityManager) {
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      } // We'll try to retrieve it directly from the app. This is not very nice though!
      else {
        networkInfo =
            ((ConnectivityManager)GEMApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                          .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      }
    }

    // If neither source gives a NetworkInfo, no listener is called.
    if (null != networkInfo) {
      final String state = String.valueOf(networkInfo.getState());
      GEMLog.info(NetworkingManager.class
                  ,"NetworkingManager::onWiFiNetworkStateEvent() - WiFi state: "+state);
      // Listeners receive the enum ordinal rather than the enum, so they have to compare against
      // NetworkInfo.State ordinals.
      notifyWiFiNetworkStateEvent(networkInfo.getState().ordinal());
    }
  }

  private final void notifyWiFiNetworkStateEvent(final int wifiNetworkState) {
    GEMLog.info(NetworkingManager.class
            , "NetworkingManager.notifyWiFiNetworkStateEvent()"
            );
    synchronized(LISTENERS_SYNC) {
      if (null == networkListeners) {
        return;
      }

      for (final INetworkListener listener : networkListeners) {
        try {
          listener.onWiFiNetworkStateChange(wifiNetworkState);
        } catch (final Throwable t) {
          GEMLog.error(NetworkingManager.class
              ,"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!"
              ,t);
        }
      } // for each
    } // end sync
  }

  private final void onWiFiScanResultsEvent(final Intent intent) {
    GEMLog.info(NetworkingManager.class
            ,"NetworkingManager::onWiFiScanResultsEvent() - Received WiFi scan result event."
           );

    // Scan results are not read here; listeners are only told that new ones exist and can call
    // areWiFiNetworksAvailable.
    notifyWiFiScanResultsEvent();
  }

  private final void notifyWiFiScanResultsEvent() {
    GEMLog.info(NetworkingManager.class
        , "NetworkingManager.notifyWiFiScanResultsEvent()"
        );
    synchronized(LISTENERS_SYNC) {
      if (null == networkListeners) {
        return;
      }

      for (final INetworkListener listener : networkListeners) {
        try {
          listener.onWiFiScanResults();
        } catch (final Throwable t) {
          GEMLog.error(NetworkingManager.class
              ,"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!"
              ,t);
        }
      } // for each
    } // end sync
  }

  private final void onNetworkServiceStateChanged(final ServiceState serviceState) {
    GEMLog.info(NetworkingManager.class
        ,"NetworkingManager::onNetworkServiceStateChanged() - " +
         "Received network service state change event."
       );
    final int state = serviceState.getState();
    // Emergency-only service counts as available; the out-of-service and powered-off states report
    // false.
    final boolean isNetworkServiceAvailable =
                     state == ServiceState.STATE_EMERGENCY_ONLY ||
                     state == ServiceState.STATE_IN_SERVICE;
    notifyNetworkServiceStateChanged(isNetworkServiceAvailable);
  }

  private final void notifyNetworkServiceStateChanged(final boolean isNetworkServiceAvailable) {
    synchronized(LISTENERS_SYNC) {
      if (null == networkListeners) {
        return;
      }

      for (final INetworkListener listener : networkListeners) {
        try {
          listener.onNetworkServiceStateChange(isNetworkServiceAvailable);
        } catch (final Throwable t) {
          GEMLog.error(NetworkingManager.class
              ,"NetworkingManager::notifyWiFiNetworkStateEvent() - Error while notifying listener!"
              ,t);
        }
      } // for each
    } // end sync
  }

} // end public final class NetworkingManager
