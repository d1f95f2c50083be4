package com.cyvelio.magicearth.network;

import android.content.Context;
import android.os.Handler;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.EngineCall;
import com.cyvelio.magicearth.engine.EngineManager;
import com.cyvelio.magicearth.engine.EngineManager.EngineInitializationAdapter;
import com.cyvelio.magicearth.engine.EngineManager.IEngineInitializationListener;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.network.NetworkingManager.NetworkEventsAdapter;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.CommonUIConstants.TConnectionMethod;
import com.cyvelio.magicearth.util.R66Error;

import java.net.Proxy;
import java.util.ArrayList;

/**
 * Performs online mode related operations - such as handling engine requests,
 * notifying online mode status listeners and so on.
 */
public final class OnlineModeHandler {
	/**
	 * Possible online mode actions
	 */
	public static enum TOnlineModeAction {
		EOnlineModeUpdateOldData(0),
		EOnlineModeUpdateUnsupportedOldData(1),
		EOnlineModeDeleteUnsupportedOldData(2),

		;
		public final int VALUE;

		/**
		 * Constructs the object with a given value.
		 * 
		 * @param VALUE
		 *            the given value
		 */
		private TOnlineModeAction(int VALUE) {
			this.VALUE = VALUE;
		}

		/**
		 * Converts an integer to the corresponding enumeration type.
		 * 
		 * @param value
		 *            a value
		 * @return the corresponding enumeration type, if exists
		 */
		public static final TOnlineModeAction fromValue(int value) {
			// Returns null for any value without a matching constant, so callers must check for
			// null before using the result.
			for (TOnlineModeAction mode : values()) {
				if (mode.VALUE == value) {
					return mode;
				}
			}
			return null;
		}
	}

	/**
	 * Maps the engine connection type to the UI code: 3G becomes 0, WiFi becomes 1, and everything
	 * else becomes Integer.MIN_VALUE. A null argument throws NullPointerException in the switch.
	 */
	public static final int connectionTypeEngineToUi(TConnectionMethod eConnectionType) {
		final int uiConnectionType;
		switch (eConnectionType) {
		case E3GConnection: {
			uiConnectionType = 0;
			break;
		}
		case EWifiConnection: {
			uiConnectionType = 1;
			break;
		}
		case EUnknownConnection:
		/* same as default */
		case ENone:
		/* same as default */
		default: {
			// EUnknownConnection also maps here, so a round trip through connectionTypeUiToEngine
			// turns it into ENone.
			uiConnectionType = Integer.MIN_VALUE;
			break;
		}

		}
		return uiConnectionType;
	}

	/**
	 * Inverse of connectionTypeEngineToUi. Integer.MIN_VALUE gives ENone, and any code other than
	 * 0, 1 or Integer.MIN_VALUE gives EUnknownConnection.
	 */
	public static final TConnectionMethod connectionTypeUiToEngine(int uiConnectionType) {
		final TConnectionMethod eConnectionType;
		switch (uiConnectionType) {
		case Integer.MIN_VALUE: {
			eConnectionType = TConnectionMethod.ENone;
			break;
		}
		case 1: {
			eConnectionType = TConnectionMethod.EWifiConnection;
			break;
		}
		case 0: {
			eConnectionType = TConnectionMethod.E3GConnection;
			break;
		}
		default: {
			eConnectionType = TConnectionMethod.EUnknownConnection;
			break;
		}

		}
		return eConnectionType;
	}

	/**
	 * Listens to online mode related events and notifies the corresponding
	 * status change
	 */
	public interface IOnlineListener {
		/**
		 * Notifies when online status has changed
		 * 
		 * @param isOnline
		 *            the current online status
		 */
		public void onlineStatusChanged(boolean isOnline);
	}

	private final NetworkingManager networkingManager;
	private boolean listeningToNetworkEvents;
	private NetworkEventsAdapter networkEventsAdapter;

	private final Handler uiHandler;

	private ArrayList<IOnlineListener> onlineListeners;
	private final Object SYNC_LISTENERS = new Object();

	private boolean isOnline;

	// Used to postpone and cancel showing online notification toast when
	// multiple online events occur in a relative short period of time.
	private Runnable pendingOnlineStatusToastNotificationTask;

	/**
	 * Creates and initializes the manager
	 */

	public OnlineModeHandler() {
		R66Application app = R66Application.getInstance();
		this.isOnline = false;

		this.networkingManager = app.getNetworkingManager();
		this.listeningToNetworkEvents = false;
		this.uiHandler = app.getUIHandler();

		initialize();
	}

	/**
	 * Initializes the manager: listens to network and engine events
	 */
	private final void initialize() {

		// register an listener for network events
		networkEventsAdapter = new NetworkEventsAdapter() {
			@Override
			public void onConnectivityChange(int connectionType, boolean established) {
				R66Log.info(OnlineModeHandler.class, "[NETWORK][UI] onConnectivityChange", new Object[0]);
				// When the connection is not established, the reported type is ignored and ENone
				// is sent.
				final TConnectionMethod eConnectionType = (established) ? connectionTypeUiToEngine(connectionType)
						: TConnectionMethod.ENone;
				notifyConnectionStatusChanged(eConnectionType);
			}

			@Override
			public void onNetworkServiceStateChange(final boolean registeredOnNetwork) {
				R66Application app = R66Application.getInstance();
				// Nothing is pushed before the engine is ready. The engine initialization callback
				// below sends the full operator state once it is.
				if (!app.getEngineManager().isEngineInitialized()) {
					return;
				}

				EngineCall<Void> networkServiceChangedCall = new EngineCall<Void>() {
					@Override
					protected Void callEngine() {
						if (registeredOnNetwork) {
							Native.setMobileCountryCode(networkingManager.getMobileCountryCode());
							Native.setNetworkOperator(networkingManager.getNetworkOperator());
							Native.setNetworkImsi(networkingManager.getNetworkImsi());
						} else {
							// Integer.MIN_VALUE and null clear the values while the device is not
							// registered on a network.
							Native.setMobileCountryCode(Integer.MIN_VALUE);
							Native.setNetworkOperator(null);
							Native.setNetworkImsi(null);
						}
						return null;
					}
				};
				networkServiceChangedCall.execute();
			}
		};

		IEngineInitializationListener engineInitListener = new EngineInitializationAdapter() {
			@Override
			public void onEngineInitializationFinished(final int result) {
				if (result == R66Error.KNoError.intValue) {
					// register an listener for network events
					networkingManager.addNetworkListener(networkEventsAdapter);

					EngineCall<Void> networkProviderInitCall = new EngineCall<Void>() {
						@Override
						protected Void callEngine() {
							NetworkingManager netManager = NetworkingManager.getInstance();
							// The current state is pushed once here, because no connectivity event
							// may follow to report it.
							TConnectionMethod eConnectionType = (!netManager.isConnected()) ? TConnectionMethod.ENone
									: connectionTypeUiToEngine(netManager.getConnectionType());
							notifyConnectionStatusChanged(eConnectionType);
							Native.setSimMobileCountryCode(networkingManager.getSimMobileCountryCode());
							Native.setMobileCountryCode(networkingManager.getMobileCountryCode());
							Native.setSimOperator(networkingManager.getSimOperator());
							Native.setNetworkOperator(networkingManager.getNetworkOperator());
							Native.setNetworkImsi(networkingManager.getNetworkImsi());
							return null;
						}
					};
					networkProviderInitCall.execute();
					// force is true so listeners and the toast still fire even though isOnline
					// already starts as false.
					if (networkingManager.isDisconnected()) {
						onOnlineModeConnectionStatusUpdate(false, true);
					}
				}
			}
		};
		R66Application app = R66Application.getInstance();
		EngineManager engineManager = app.getEngineManager();
		engineManager.add(engineInitListener);
	}

	private void notifyConnectionStatusChanged(TConnectionMethod eConnectionType) {
		ProxyConfiguration proxyConfig = null;
		// A proxy is looked up only for 3G. WiFi, other types, or a null configuration report
		// DIRECT with a null host and port -1.
		if (eConnectionType == TConnectionMethod.E3GConnection) {
			proxyConfig = AppUtils.getProxyConfiguration();
		}
		if (proxyConfig != null) {
			Native.connectionStatusChanged(eConnectionType.VALUE, proxyConfig.getProxyType(),
					proxyConfig.getProxyHost(), proxyConfig.getProxyPort());
		} else {
			Native.connectionStatusChanged(eConnectionType.VALUE, Proxy.Type.DIRECT, null, -1);
		}
	}

	/**
	 * Gets the current online status
	 * 
	 * @return true if current status is online
	 */
	public final boolean isOnline() {
		return isOnline;
	}

	/**
	 * Adds online mode status listener
	 * 
	 * @param onlineListener
	 *            the listener
	 */
	public final void addOnlineStatusListener(IOnlineListener onlineListener) {
		// The new listener is called at once with the current status, outside the lock and on the
		// caller's thread, so it never misses the initial state.
		boolean isOnlineCurr;
		if (onlineListener != null) {
			synchronized (SYNC_LISTENERS) {
				if (onlineListeners == null) {
					onlineListeners = new ArrayList<IOnlineListener>();
				}
				onlineListeners.add(onlineListener);
				isOnlineCurr = isOnline;
			}
			onlineListener.onlineStatusChanged(isOnlineCurr);
		}
	}

	/**
	 * Removes online mode status listener
	 * 
	 * @param onlineListener
	 *            the listener
	 */
	public final void removeOnlineStatusListener(IOnlineListener onlineListener) {
		if (onlineListener != null) {
			synchronized (SYNC_LISTENERS) {
				if (onlineListeners != null) {
					onlineListeners.remove(onlineListener);
					if (onlineListeners.size() == 0) {
						// The list is dropped when empty and recreated on the next add.
						onlineListeners = null;
					}
				}
			}
		}
	}

	/**
	 * Notifies online mode status listeners about current status change
	 * (online/offline)
	 * 
	 * @param isOnline
	 *            the current online status
	 */
	private final void notifyOnlineStatusListeners(boolean isOnline) {
		ArrayList<IOnlineListener> onlineListenersCopy;
		synchronized (SYNC_LISTENERS) {
			if (onlineListeners == null || onlineListeners.size() == 0) {
				return;
			}
			// Listeners are notified from a copy, outside the lock, so a listener can add or
			// remove listeners without a ConcurrentModificationException. A throwing listener is
			// logged and does not stop the others.
			onlineListenersCopy = new ArrayList<IOnlineListener>(onlineListeners);
		}
		for (IOnlineListener listener : onlineListenersCopy) {
			try {
				listener.onlineStatusChanged(isOnline);
			} catch (Throwable tr) {
				R66Log.error(OnlineModeHandler.class, "ERROR while notifying online listeners!");
			}
		}
	}

	/**
	 * Processes network connection request which is mandatory for startup
	 * (onboarding)
	 */
	public final synchronized void onStartupNetworkConnectionRequest(final int listenerID) {
		R66Log.debug(OnlineModeHandler.class, "onStartupNetworkConnectionRequest( listenerID: {0} )",
				new Object[] { listenerID });
		// Posted to the UI thread because the request shows a dialog. This method returns before
		// the request is handled.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				StartupNetworkConnectionRequest request = new StartupNetworkConnectionRequest(listenerID, null);
				R66Application app = R66Application.getInstance();
				app.getCommonUiRequestHandler().handleCommonUIRequest(request);
			}
		});
	}

	/**
	 * Processes network connection request from the engine
	 * 
	 * @param listenerID
	 *            the listener ID
	 */
	public final synchronized void onNetworkConnectionRequest(final int listenerID) {
		R66Log.debug(OnlineModeHandler.class, "onNetworkConnectionRequest; listenerID: {0}",
				new Object[] { listenerID });
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				NetworkConnectionRequest request = new NetworkConnectionRequest(networkingManager, listenerID, null);
				R66Application app = R66Application.getInstance();
				app.getCommonUiRequestHandler().handleCommonUIRequest(request);
			}
		});
	}

	/**
	 * Processes the status (online/offline) and notifies online mode listeners
	 * about that status change. Also handles extra processing needed to be
	 * performed when status changes.
	 * 
	 * @param isOnline
	 *            the current status
	 */
	public final void onOnlineModeConnectionStatusUpdate(final boolean isOnline) {
		onOnlineModeConnectionStatusUpdate(isOnline, false);
	}

	private final void onOnlineModeConnectionStatusUpdate(final boolean isOnline, boolean force) {

		// force bypasses the unchanged-status check so the current status is reported anyway.
		if (this.isOnline != isOnline || force) {
			this.isOnline = isOnline;

			R66Log.info(OnlineModeHandler.class, "ONLINE Status change notification [" + isOnline + "]!",
					new Object[0]);
			final Runnable listenerNotificationTask = new Runnable() {
				@Override
				public void run() {
					notifyOnlineStatusListeners(isOnline);
				}
			};
			// Listeners run later on the UI thread, not on the caller's thread.
			uiHandler.post(listenerNotificationTask);

			// Show an "Online"/"Offline" Toast.
			synchronized (this) {
				// Debounce: a second change within 2 seconds cancels the pending toast and
				// schedules none. For example, going offline at 0 s and back online at 1 s shows
				// no toast, and a third change schedules a new one.
				if (pendingOnlineStatusToastNotificationTask != null) {
					R66Log.warn(OnlineModeHandler.class, "Cancelling previous online state change toast!");
					uiHandler.removeCallbacks(pendingOnlineStatusToastNotificationTask);
					pendingOnlineStatusToastNotificationTask = null;
				} else {
					R66Log.info(OnlineModeHandler.class, "SCHEDULING online state change toast [" + isOnline + "] !",
							new Object[0]);

					// Schedule toast display in 2 seconds
					pendingOnlineStatusToastNotificationTask = new Runnable() {
						@Override
						public void run() {
							synchronized (OnlineModeHandler.this) {
								// A run that is no longer the current pending task shows nothing.
								if (this != pendingOnlineStatusToastNotificationTask) {
									R66Log.error(OnlineModeHandler.class, "Zombie online state change toast [" + isOnline
											+ "] - !");
								} else {
									R66Log.info(OnlineModeHandler.class, "SHOWING online state change toast ["
											+ isOnline + "] !", new Object[0]);
									Context context = R66Application.getInstance();
									// In the background, the status is stored with a flag instead
									// of showing the toast.
									if (!R66Application.getInstance().isAppInForeground()) {
										R66Application.getInstance().setHasNonDisplayedToast(true);
										R66Application.getInstance().setLastNonDisplayedToastStatus(isOnline);
									} else {
										// dismiss non displayed toast
										R66Application.getInstance().setHasNonDisplayedToast(false);
										AppUtils.showToastShort(context,
												context.getString(isOnline ? R.string.eStrOnline : R.string.eStrOffline));
									}
									// Cleared so the next change schedules a new toast instead of
									// cancelling.
									pendingOnlineStatusToastNotificationTask = null;
								}
							}
						}
					};

					uiHandler.postDelayed(pendingOnlineStatusToastNotificationTask, 2000);
				}
			}
		} else {
			R66Log.warn(OnlineModeHandler.class, "ONLINE Status change notification [" + isOnline + "] - IGNORED!");
		}
	}

	/**
	 * Processes ONLINE_MODE_CONFIRMATION_NEEDED Common UI notification
	 * 
	 * @param onlineModeActionConfirmation
	 *            the online mode action to be confirmed
	 * @param message
	 *            the message to be displayed
	 */
	public final void onOnlineModeConfirmationNeeded(final TOnlineModeAction onlineModeActionConfirmation,
			final String message) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				OnlineModeRequest onlineModeRequest = new OnlineModeRequest(Integer.MIN_VALUE,
						onlineModeActionConfirmation, message);
				R66Application app = R66Application.getInstance();
				app.getCommonUiRequestHandler().handleCommonUIRequest(onlineModeRequest);
			}
		});
	}
}
