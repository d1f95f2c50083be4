package com.R66.android.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.R66.android.R;
import com.R66.android.app.ILifeCycleObserver;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.app.R66DialogIds;
import com.R66.android.engine.CommonUIDialogRequest;
import com.R66.android.logging.R66Log;
import com.R66.android.util.CommonUIConstants;

import java.util.ArrayList;

/**
 * A request to ask the user to connect to a network. When executed, it responds right away
 * with a positive response if the network is connected and a negative one if not. Its dialog
 * offers the option to go into the system WiFi settings, after which the request is posted again.
 */
public class NetworkConnectionRequest extends CommonUIDialogRequest implements ILifeCycleObserver, NetworkingManager.INetworkListener
{
//TYPES

	// other inner classes
    private static final class WiFiSettingsEnablerDialogListener implements DialogInterface.OnClickListener
    {
    	/**
    	 * The request whose response and network listener registration this dialog controls.
    	 */
    	private final NetworkConnectionRequest request;

		/**
		 * Constructor.
		 */
		public WiFiSettingsEnablerDialogListener(NetworkConnectionRequest request)
		{
			this.request = request;
		}

    	@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// "Settings" registers the request as both life-cycle observer and network listener
			// before leaving for the system settings. That way either the return to the foreground
			// or a WiFi connection posts the request again.
			if (which == DialogInterface.BUTTON_POSITIVE)
			{
				R66Application.getInstance().addLifeCycleObserver(this.request);
				this.request.networkingManager.addNetworkListener(this.request);
				// Set so sendUIResponse knows to unregister the network listener once a response
				// goes out.
				this.request.isListeningToNetwork = true;

				// launch the system WiFi settings
				final Intent intent = NetworkingManager.getSystemWifiSettingsIntent();
				this.request.getActivity().startActivity(intent);
			}
			else if (which == DialogInterface.BUTTON_NEGATIVE)
			{
				// Cancelling still counts as positive when a mobile connection is active. Any
				// other button sends no response here.
				if (NetworkingManager.getInstance().isUsingMobileConnection())
				{
					this.request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
				}
				else
				{
					this.request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
				}
			}

			// need to always dismiss the dialog
			dialog.dismiss();

			// release the dialog
			this.request.getActivity().removeDialog(R66DialogIds.DLG_ENABLE_WIFI);
		}
    }

//CONSTANTS

    // time-out in milliseconds to wait for a network connection to be established since
    //  it may take a while and Android will notify of all changes along the way.
    private static final int WIFI_NETWORK_CONNECTION_WAIT_TIMOUT = 10000;

//ATTRIBUTES

    /**
     * The required networking manager.
     */
    private final NetworkingManager networkingManager;

    /**
     * Internal flag to indicate if a response was already sent for the request.
     * Once true, it stays true thereafter.
     */
    private boolean consumed;

    /**
     * Whether or not the request is listening to network events.
     */
    private boolean isListeningToNetwork;

    private static boolean hasShownWiFiSettingsDialog = false;

    /**
     * Requests waiting behind executingRequest, guarded by the class lock. Each is answered with
     * the same response as the executing request, then the list is reset to null.
     */
    private static ArrayList<NetworkConnectionRequest> queuedRequests = null;
    private static NetworkConnectionRequest executingRequest = null;
    
//CONSTRUCTORS

	/**
	 * Constructor.
	 *
	 * @param	networkingManager
	 *			The required networking manager.
	 *
	 * @param	listenerID
	 *			The origin UI dialog request key.
	 */
	public NetworkConnectionRequest(final NetworkingManager networkingManager, final int listenerID, final CommonUIDialogRequest.IUiRequestListener listener)
	{
		// 140 is the dialog id. getDialog builds the WiFi settings dialog only for this id, and
		// the click listener releases the dialog by the same id.
		super(listenerID, 140, listener);

		this.networkingManager = networkingManager;
		this.isListeningToNetwork = false;
		this.consumed = false;
	}

//MANAGEMENT

	/**
	 * Sends the response to this request and to any queued requests, then stops
	 * listening to network events.
	 */
	@Override
	public void sendUIResponse(final CommonUIConstants.TConfirmationType response)
	{
        // executingRequest and queuedRequests are static, so every instance shares them under the
        // class lock.
        synchronized (NetworkConnectionRequest.class)
        {
            executingRequest = null;
	        sendUIResponseInternal(response);
	        if (queuedRequests != null)
	        {
	        	final int numQueuedRequests = queuedRequests.size();
	        	R66Log.warn(NetworkConnectionRequest.class, "WARNING! Sending network connection response to "+numQueuedRequests+" queued request(s) !");
	        	for (NetworkConnectionRequest queuedRequest : queuedRequests)
        		{
        			final int requestID = queuedRequest.getListenerID();
                	R66Log.warn(NetworkConnectionRequest.class, "Notifying queued network connection request (request id: "+requestID+" )");
        			queuedRequest.sendUIResponseInternal(response);
        		}
	        	// Clearing and nulling under the lock means each queued request is answered at
	        	// most once per call.
	        	queuedRequests.clear();
	        	queuedRequests = null;
	        }
        }
		
		// stop listening to network events, if we were listening
		//  This must happen outside the lock for the networking manager to not cause a deadlock.
		if (this.isListeningToNetwork)
		{
			this.networkingManager.removeNetworkListener(this);
			this.isListeningToNetwork = false;
		}
	}
	/**
	 * Every response path goes through here, so consumed is set only after the base class has sent
	 * the response. It never goes back to false.
	 */
	private final void sendUIResponseInternal(final CommonUIConstants.TConfirmationType response)
	{
        R66Log.info(NetworkConnectionRequest.class, "NetworkConnectionRequest::sendUIResponseInternal( "+response.name()+" )");
		if (this.consumed)
		{
			return;
		}
		super.sendUIResponse(response, R66Application.getInstance().getEngineManager().isEngineInitialized());
		this.consumed = true;
	}
	
	/**
	 * Runs on the application's UI handler, so the request is handled again on that thread. A
	 * delay of 0 posts without waiting.
	 */
	private final void repostRequest(final int delay)
	{
		R66Log.info(NetworkConnectionRequest.class, "NetworkConnectionRequest::repostRequest( "+delay+" )");
		final Handler handler = R66Application.getInstance().getUIHandler();
		final Runnable postRequestRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(NetworkConnectionRequest.this);
			}
		};
		if (delay != 0)
		{
			handler.postDelayed(postRequestRunnable, delay);
		}
		else
		{
			handler.post(postRequestRunnable);
		}
	}
	
//IUiRequest Interface Implementation

	/**
	 * Checks whether or not there is an available network connection and
	 * immediately responds with a positive response if there is, or a
	 * negative one if not.
	 */
	@Override
	public final synchronized boolean preExecute(final R66Activity activity)
	{
        // Both outcomes answer at once, so preExecute never leaves the request pending and returns
        // false either way.
        if (this.networkingManager.isConnected())
        {
        	CommonUIConstants.TConfirmationType response = CommonUIConstants.TConfirmationType.ECTPositive;
            R66Log.info(NetworkConnectionRequest.class, "preExecute() -> sendUIResponse( "+response.toString()+" )");
            sendUIResponse(response);
        }
        else
        {
        	CommonUIConstants.TConfirmationType response = CommonUIConstants.TConfirmationType.ECTNegative;
            R66Log.info(NetworkConnectionRequest.class, "preExecute() -> sendUIResponse( "+response.toString()+" )");
            sendUIResponse(response);
        }
        return false;
	}

//CommonUIDialogRequest Inherited Method Implementation

	@Override
	protected Dialog getDialog(final Activity activity)
	{
		// Any other dialog id yields null.
		if (getDialogID() == R66DialogIds.DLG_ENABLE_WIFI)
		{
			final WiFiSettingsEnablerDialogListener dialogListener = new WiFiSettingsEnablerDialogListener(this);
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.eStrErrMsgKNoConnection);
            dialogBuilder.setPositiveButton(R.string.eStrSettings, dialogListener);
            dialogBuilder.setNegativeButton(R.string.eStrCancel, dialogListener);
            dialogBuilder.setCancelable(false); // force the user to use the buttons to dismiss the dialog
            final AlertDialog dialog = dialogBuilder.create();
			return dialog;
		}
		return null;
	}

//ILifecycleObserver Interface Implementation

	/**
	 * Once the activity is back in the foreground, removes itself as a life-cycle
	 * observer and posts the request again.
	 */
	@Override
	public void activityOn(final boolean isOn)
	{
		// ignore until the activity is back in the foreground
		if (isOn)
		{
			// stop listening until we see the network request again
			R66Application.getInstance().removeLifeCycleObserver(this);

			// wait for a potential WiFi connection to appear if WiFi is on but not yet used
			final boolean waitForWiFi = ((this.networkingManager.isWiFiEnabling() || this.networkingManager.isWiFiEnabled()) && !this.networkingManager.isUsingWiFiConnection());
			// The life-cycle observer was dropped above, so only the first return to the
			// foreground reposts. The network listener stays until a response is sent. Example:
			// WiFi enabled or enabling while the active connection is mobile or none waits 10000
			// ms (10 s); WiFi off or already in use reposts at once.
			R66Log.info(NetworkConnectionRequest.class, "NetworkConnectionRequest::activityOn() - repostRequest()");
			this.repostRequest(waitForWiFi ? WIFI_NETWORK_CONNECTION_WAIT_TIMOUT : 0);
		}
	}

//INetworkEvents Interface Implementation

	@Override
	public synchronized void onConnectivityChange(final int networkType, final boolean connected)
	{
        R66Log.info(NetworkConnectionRequest.class, "[NETWORK][UI] onConnectivityChange");
		// once connected over WiFi, post the request again
		if (connected && networkType == ConnectivityManager.TYPE_WIFI)
		{
			// Only a WiFi connection triggers a repost. Mobile connections and disconnects are
			// ignored while waiting.
			this.repostRequest(0x0);
		}
	}

	/**
	 * The remaining network events are of no interest to this request.
	 */
	@Override
	public void onWiFiNetworkStateChange(int wifiState)
	{}

	@Override
	public void onWiFiStateChange(int wifiState, int previousWifiState)
	{}

	@Override
	public void onWiFiScanResults()
	{}

	@Override
	public void onNetworkServiceStateChange(boolean available)
	{}
}
