/*
 * Tracks whether the app is online and relays connectivity changes between the Android network
 * layer, the native engine and UI code. Once the engine reports successful initialization, a
 * registered network adapter forwards every connectivity change, plus proxy settings, to
 * Native.connectionStatusChanged. The engine reports online state back through
 * onOnlineModeConnectionStatusUpdate, which updates isOnline, posts listener callbacks to the UI
 * handler and schedules a deferred toast-state update. Engine-originated connection and
 * confirmation requests are also posted to the UI handler and passed to the common UI request
 * handler as dialog requests. SYNC_LISTENERS guards listener registration, while the instance
 * monitor guards the pending toast task.
 */
package com.cyvelio.android.network;

import android.os.Handler;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.EngineManager.EngineInitializationAdapter;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.network.NetworkingManager.NetworkEventsAdapter;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.CommonUIConstants.TConnectionMethod;
import com.cyvelio.android.util.GEMError;

import java.net.Proxy;
import java.util.ArrayList;

public final class OnlineModeHandler {
  public enum TOnlineModeAction {
    EOnlineModeUpdateOldData        (0),
    EOnlineModeUpdateUnsupportedOldData (1),
    EOnlineModeDeleteUnsupportedOldData (2);
    
    private TOnlineModeAction( int value) {
      VALUE = value;
    }
    
    /**
     * Scans the values linearly by their numeric code; a code with no matching constant, such as
     * 3, yields null.
     */
    public static final TOnlineModeAction fromValue(int value) {
      for ( TOnlineModeAction v : TOnlineModeAction.values() ) {
        if ( v.VALUE == value )
          return v;
      }
      return null;
    }
    
    public final int VALUE;
  }  
  
  public interface IOnlineListener {
    void onlineStatusChanged(final boolean online);
  }

  private boolean isOnline;
  private     final Handler               uiHandler;
  private     final NetworkingManager     networkingManager;
  private           NetworkEventsAdapter  networkEventsAdapter;
  private           boolean               listeningToNetworkEvents;
  /**
   * Lock object guarding onlineListeners, separate from the instance monitor used by the
   * synchronized request methods and the toast task.
   */
  private     final Object                SYNC_LISTENERS;
  /**
   * Created lazily on the first add and reset to null once the last listener is removed, so null
   * means there are no listeners.
   */
  private     ArrayList<IOnlineListener>  onlineListeners;
  /**
   * The toast-state task currently waiting on the UI handler, or null; it is read and written only
   * under the instance monitor.
   */
  private     Runnable                    pendingOnlineStatusToastNotificationTask;
  
  public OnlineModeHandler() {
    final GEMApplication application = GEMApplication.getInstance();
    this.networkingManager = application.getNetworkingManager();
    
    this.listeningToNetworkEvents = false;
    this.uiHandler = application.getUIHandler();
    this.SYNC_LISTENERS = new Object();
    
    this.isOnline = false;
    
    initialize();
  }
  
  /**
   * Defers all network wiring until the engine finishes initializing, so no connection status
   * reaches Native before then; on an initialization error nothing is registered.
   */
  private final void initialize() {
    networkEventsAdapter = new NetworkEventsAdapter() {
      @Override
      public void onConnectivityChange(int connectionType, boolean isConnected) {
        GEMLog.info(OnlineModeHandler.class, "[NETWORK][UI] onConnectivityChange");
        // A disconnected network is reported as ENone whatever connection type was passed in.
        final TConnectionMethod method = 
            isConnected? connectionTypeUiToEngine(connectionType) : TConnectionMethod.ENone;
        notifyConnectionStatusChanged(method);
      }
      
      @Override
      public void onNetworkServiceStateChange(boolean isStarted) {}
    };
    
    EngineInitializationAdapter initializationListener = new EngineInitializationAdapter() {
      @Override
      public void onEngineInitializationFinished(final int errorCode) {
        if (errorCode == GEMError.KNoError.intValue) {
          networkingManager.addNetworkListener(networkEventsAdapter);
          
          // Pushes the connection state as it is right now, since the adapter added above only
          // reports later changes.
          new EngineCall<Void>() {
            @Override
            protected Void callEngine() {
              final NetworkingManager networkManager = NetworkingManager.getInstance();
              final TConnectionMethod method = 
                  (!networkManager.isConnected()) ? TConnectionMethod.ENone :
                    connectionTypeUiToEngine(networkManager.getConnectionType());
              
              notifyConnectionStatusChanged(method);
              return null;
            };
          }.execute();

          // The notification is forced because isOnline already starts false; without forcing,
          // this offline report would be ignored and listeners would never hear it.
          if (networkingManager.isDisconnected()) {
            onOnlineModeConnectionStatusUpdate(false, true);
          }
        }
      }
    };
       
    GEMApplication.getInstance().getEngineManager().add( initializationListener );
  }
  
  /**
   * Sends both proxy configurations, fetched with true and with false, along with the connection
   * method; a missing configuration is passed as DIRECT with a null host and port -1.
   */
  private void notifyConnectionStatusChanged(TConnectionMethod method) {
    ProxyConfiguration  proxy = AppUtils.getProxyConfiguration(true);
    ProxyConfiguration  proxy2 = AppUtils.getProxyConfiguration(false);

    String proxyHost = null,
           proxyHost2= null;

    int proxyPort = -1,proxyPort2 = -1;

    Proxy.Type proxyType  = Proxy.Type.DIRECT;
    Proxy.Type proxyType2 = Proxy.Type.DIRECT;

    if (proxy != null) {
      proxyType = proxy.getProxyType();
      proxyHost = proxy.getProxyHost();
      proxyPort = proxy.getProxyPort();
    }
    if (proxy2 != null) {
      proxyType2 = proxy2.getProxyType();
      proxyHost2 = proxy2.getProxyHost();
      proxyPort2 = proxy2.getProxyPort();
    }

    Native.connectionStatusChanged( method.VALUE,
          proxyType,
          proxyHost,
          proxyPort,
          proxyType2,
          proxyHost2,
          proxyPort2 );
  }
  
  public final boolean isOnline() {
    return this.isOnline;
  }
  
  /**
   * Null is ignored. Adding the same listener twice is allowed, and it is then called twice per
   * change.
   */
  public final void addOnlineStatusListener(IOnlineListener listener) {
    if ( listener == null )
      return;

    synchronized(SYNC_LISTENERS) {
      if (onlineListeners == null) {
        onlineListeners = new ArrayList<IOnlineListener>();
      }
      
      onlineListeners.add(listener);
    }   
    
    // The new listener gets the current state immediately, on the caller's thread and outside the
    // lock, rather than waiting for the next change.
    listener.onlineStatusChanged(this.isOnline);  // - initial sync           
  }

  public final void removeOnlineStatusListener(IOnlineListener listener) {
    if ( listener == null )
      return;

    synchronized(SYNC_LISTENERS) {
      if ( this.onlineListeners == null )
        return;
	
      // Removes one occurrence only.
      this.onlineListeners.remove(listener);

      if (this.onlineListeners.size() == 0)
        onlineListeners = null;
    }
  }
  
  /**
   * Callbacks run on a copy taken under the lock, so listeners may add or remove themselves during
   * a callback and other threads are not blocked while callbacks run.
   */
  private final void notifyOnlineStatusListeners(boolean online) {
    ArrayList<IOnlineListener> listenersCopy;
    synchronized(SYNC_LISTENERS) {
      if (onlineListeners == null || onlineListeners.size() == 0)
        return;
      
      // - clone the set of listeners prior to callbacks
      listenersCopy = new ArrayList<IOnlineListener>(this.onlineListeners);
    }
    
    for (IOnlineListener listener : listenersCopy) {
      // Each callback is isolated so that one throwing listener does not stop the rest from being
      // notified.
      try {
        listener.onlineStatusChanged(online);        
      } catch (Throwable e) {
        GEMLog.error(getClass(), "ERROR while notifying online listeners!");
      }
    }
  }
  
  /**
   * Only posts work to the UI handler; the dialog request is built and dispatched there, carrying
   * the engine's listenerID and no Java listener.
   */
  public final synchronized void onStartupNetworkConnectionRequest(final int listenerID) {
    GEMLog.debug(getClass(), "onStartupNetworkConnectionRequest( listenerID: {0} )", 
        listenerID);
    
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        final StartupNetworkConnectionRequest request = 
            new StartupNetworkConnectionRequest(listenerID, null);
        GEMApplication.getInstance().getCommonUiRequestHandler()
                                    .handleCommonUIRequest(request);
      }
    });
  }
  
  public final synchronized void onNetworkConnectionRequest(final int listenerID) {
    GEMLog.debug(getClass(), "onNetworkConnectionRequest; listenerID: {0}", listenerID);
    
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        final NetworkConnectionRequest request = 
            new NetworkConnectionRequest(networkingManager, listenerID, null);
        GEMApplication.getInstance().getCommonUiRequestHandler()
                                    .handleCommonUIRequest(request);
      }
    });
  }
  
  public final void onOnlineModeConnectionStatusUpdate(boolean online) {
    onOnlineModeConnectionStatusUpdate(online, false);
  }  
  
  private final void onOnlineModeConnectionStatusUpdate(final boolean online, 
                                                        final boolean forceNotification) {
    // Repeated reports of the current state are dropped unless forced; for example, online
    // followed by online logs a warning and notifies only once.
    if (this.isOnline == online && forceNotification == false) {
      GEMLog.warn(getClass(), "ONLINE Status change notification [" + online 
          + "] - IGNORED!");
      return;
    }
    
    this.isOnline = online;
    GEMLog.info(getClass(), "ONLINE Status change notification [" + online + "]!");
    
    // notify listeners
    final Runnable notifyListenersTask = new Runnable() {
      @Override
      public void run() {
        notifyOnlineStatusListeners(online);
      }
    };
    uiHandler.post(notifyListenersTask);
    
    // - defer toast state update
    synchronized (OnlineModeHandler.this) {
      // A second state change within 2000 ms cancels the waiting task and schedules none, so
      // offline then online inside that window produces no toast-state update; a third change
      // schedules a fresh one.
      if (pendingOnlineStatusToastNotificationTask != null) {
        GEMLog.warn(getClass(), "Cancelling previous online state change toast!");
        
        // - cancel!
        uiHandler.removeCallbacks(pendingOnlineStatusToastNotificationTask);
        pendingOnlineStatusToastNotificationTask = null;
      } else {
        GEMLog.info(getClass(), "SCHEDULING online state change toast [" + online 
          + "] !");
        
        // - schedule
        Runnable toastTask = 
            pendingOnlineStatusToastNotificationTask = new Runnable() {
          @Override
          public void run() {
            synchronized (OnlineModeHandler.this) {
              // A task that was already running when it was removed still reaches this point;
              // comparing it against the current pending task makes such a stale run return
              // without effect.
              if (this != pendingOnlineStatusToastNotificationTask) {
                GEMLog.error(OnlineModeHandler.class, "Zombie online state change toast [" + online 
                    + "] - !");
                
                return;  // - a less recent toast run
              }
              
              GEMLog.info(OnlineModeHandler.class, "SHOWING online state change toast [" + online 
                  + "] !");
              // No toast is displayed here. In the background the app records that one is owed and
              // with which status; in the foreground the owed flag is cleared.
              if(!GEMApplication.getInstance().isAppInForeground()) {
                GEMApplication.getInstance().setHasNonDisplayedToast(true);
                GEMApplication.getInstance().setLastNonDisplayedToastStatus(online);
              } else {
                GEMApplication.getInstance().setHasNonDisplayedToast(false);
              }

              pendingOnlineStatusToastNotificationTask = null;
            }
            
          }
        };
        uiHandler.postDelayed(toastTask, 2000);
      }
    }
  }
  
  /**
   * The request is posted with listenerID Integer.MIN_VALUE and shown as a yes/no dialog through
   * the common UI request handler.
   */
  public final void onOnlineModeConfirmationNeeded(final TOnlineModeAction onlineModeAction, 
      final String message) {
    
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        final OnlineModeRequest request = 
            new OnlineModeRequest(Integer.MIN_VALUE, onlineModeAction, message);
        GEMApplication.getInstance().getCommonUiRequestHandler()
                                    .handleCommonUIRequest(request);
      }
      
    });    
  }  
  
  // helpers - conversions between Java and JNI values
  public final static int connectionTypeEngineToUi(TConnectionMethod connectionType) {
    // Maps 3G to 0 and Wi-Fi to 1; ENone, EUnknownConnection and any other method become
    // Integer.MIN_VALUE.
    switch (connectionType) {
      case E3GConnection:
        return 0;
        
      case EWifiConnection:
        return 1;
        
      case ENone:
      default:
        return Integer.MIN_VALUE;
    }
  }
  
  /**
   * Inverts connectionTypeEngineToUi for 0, 1 and Integer.MIN_VALUE, and turns any other code,
   * such as 7, into EUnknownConnection. EUnknownConnection therefore does not survive a round
   * trip: it maps to Integer.MIN_VALUE and comes back as ENone.
   */
  public final static TConnectionMethod connectionTypeUiToEngine(int connectionType) {
    switch( connectionType ) 
    {
      case 0:
        return TConnectionMethod.E3GConnection;

      case 1:
        return TConnectionMethod.EWifiConnection;

      case Integer.MIN_VALUE:
        return TConnectionMethod.ENone;

      default:
        return TConnectionMethod.EUnknownConnection;
    }
  }
}
