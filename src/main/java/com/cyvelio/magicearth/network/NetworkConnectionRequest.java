/*
 * Asks the user for a network connection through a dialog offering Wi-Fi settings or cancel, and
 * turns the outcome into a positive or negative confirmation sent back through the common UI
 * dialog request mechanism. Choosing settings registers the request as an app life-cycle observer
 * and network listener, then opens the system Wi-Fi settings. Returning to the foreground, or a
 * Wi-Fi connection coming up, reposts the request on the UI handler, after a ten second delay when
 * Wi-Fi is on but not yet carrying the connection. Answering unregisters those listeners and marks
 * the request consumed, so any pending repost does nothing.
 */
package com.cyvelio.magicearth.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.app.ILifeCycleObserver;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.CommonUIDialogRequest;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.FakeActivity;
import com.cyvelio.magicearth.util.CommonUIConstants;

import java.util.ArrayList;

/**
 * Presents common UI dialog to the user if there is no internet connection.
 * Stays as current request until the internet is there or until dismissed by the user
 */
public class NetworkConnectionRequest extends CommonUIDialogRequest implements ILifeCycleObserver,
                                                                      NetworkingManager.INetworkListener
{

  /**
   * Delay in milliseconds used by activityOn when Wi-Fi is enabled or enabling but the connection
   * does not yet go over it.
   */
  private static final int WIFI_NETWORK_CONNECTION_WAIT_TIMOUT = 10000;

  private static NetworkConnectionRequest executingRequest = null;
  /**
   * Requests waiting behind the executing one; sendUIResponse passes its answer to each of them
   * and then drops the list, all under the class lock.
   */
  private static ArrayList<NetworkConnectionRequest> queuedRequests = null;

  private static boolean hasShownWiFiSettingsDialog = false;

  private final NetworkingManager networkingManager;
  /**
   * isListeningToNetwork is set when the user opens Wi-Fi settings and tells sendUIResponse to
   * unregister; consumed is set once a response is sent and stops later reposts.
   */
  private boolean isListeningToNetwork, consumed;

  public NetworkConnectionRequest(NetworkingManager networkingManager,
                                  int listenerID,
                                  CommonUIDialogRequest.IUiRequestListener uiRequestListener)
  {
    super(listenerID, R.id.KDialogNetworkNoConnection, uiRequestListener);
    this.networkingManager = networkingManager;
    isListeningToNetwork = false;
    consumed = false;
  }

  @Override
  public void sendUIResponse(CommonUIConstants.TConfirmationType response)
  {
    // The class lock guards the static executing and queued state shared by all instances.
    synchronized (NetworkConnectionRequest.class) {
      executingRequest = null;
      // try to send repsonse for current request
      sendUIResponseInternal(response);
      // notify queued requests
      if (queuedRequests != null) {
        R66Log.warn(NetworkConnectionRequest.class, "WARNING! Sending network connection response to " + queuedRequests.size() + " queued request(s) !");

        for (NetworkConnectionRequest request : queuedRequests) {
          R66Log.warn(NetworkConnectionRequest.class, "Notifying queued network connection request (request id: " + request.getListenerID() + " )");
          request.sendUIResponseInternal(response);
        }

        queuedRequests.clear();
        queuedRequests = null;
      }
    }

    // Runs outside the lock and only if the settings button registered this request; both the
    // life-cycle observer and the network listener are removed.
    if (isListeningToNetwork) {
      R66Application.getInstance().removeLifeCycleObserver(this);
      networkingManager.removeNetworkListener(this);
      isListeningToNetwork = false;
    }
  }

  private final void sendUIResponseInternal(CommonUIConstants.TConfirmationType response)
  {
    R66Log.info(NetworkConnectionRequest.class, "NetworkConnectionRequest::sendUIResponseInternal( " + response.name() + " )");
    boolean bEngineInitialized = R66Application.getInstance().getEngineManager().isEngineInitialized();
    super.sendUIResponse(response, bEngineInitialized);
    // Set after delivery so that any runnable already posted by repostRequest returns without
    // handing the request back to the handler.
    consumed = true;
  }

  /**
   * Schedules this request to be handed back to the common UI request handler on the UI thread; a
   * delay of 0 posts it to run next, otherwise it runs after delay milliseconds.
   */
  private final void repostRequest(int delay) {
    R66Log.info(NetworkConnectionRequest.class, "NetworkConnectionRequest::repostRequest( " + delay + " )");
    final R66Application application = R66Application.getInstance();
    final Handler handler = application.getUIHandler();
    final Runnable requestRepostRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        // A request that has already been answered is not posted again.
        if (consumed) {
          return;
        }
        R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(NetworkConnectionRequest.this);
      }
    };

    if(delay != 0) { handler.postDelayed(requestRepostRunnable, delay); }
    else { handler.post(requestRepostRunnable); }
  }

  @Override
  public final synchronized boolean preExecute(R66Activity activity)
  {
    CommonUIConstants.TConfirmationType type;

    if (networkingManager.isConnected()) {
      type = CommonUIConstants.TConfirmationType.ECTPositive;
    } else {
      type = CommonUIConstants.TConfirmationType.ECTNegative;
    }

    R66Log.info(NetworkConnectionRequest.class, "preExecute()" + " -> " + "sendUIResponse( " + type.toString() + " )");
    // Answers straight away: connected gives ECTPositive and not connected gives ECTNegative; this
    // also clears executingRequest and notifies any queued requests.
    sendUIResponse(type);
    // return false also in case of no connection; the request is reposted once the app is brought to foreground
    return false;
  }

  @Override
  protected Dialog getDialog(Activity activity)
  {
    AlertDialog dialog = null;
    // Only the no-connection dialog ID gets a dialog; any other ID returns null.
    if (getDialogID() == R.id.KDialogNetworkNoConnection) {
      WiFiSettingsEnablerDialogListener listener = new WiFiSettingsEnablerDialogListener(this);
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

      dialogBuilder.setMessage(R.string.eStrErrMsgKNoConnection);
      dialogBuilder.setPositiveButton(R.string.eStrSettings, listener);
      dialogBuilder.setNegativeButton(R.string.eStrCancel, listener);
      // Not cancelable, so the back key cannot close it; only the two buttons do.
      dialogBuilder.setCancelable(false);

      dialog = dialogBuilder.create();
    }

    return dialog;
  }

  @Override
  public void activityOn(boolean on)
  {
    // Reacts only when the app comes to the foreground and the top activity is not a FakeActivity.
    if(!(Native.getTopActivity() instanceof FakeActivity) && on) {
      // Stop observing app life-cycle
      R66Application.getInstance().removeLifeCycleObserver(this);

      // Wi-Fi is enabled (or being enabled) but not yet used for the connection
      boolean shouldWaitForWiFi = networkingManager.isWiFiEnabling() || networkingManager.isWiFiEnabled();
      // Example: with Wi-Fi enabled but the connection still on mobile data this is true, so the
      // repost waits 10000 ms; with Wi-Fi off, or already in use, the repost happens at once.
      shouldWaitForWiFi = shouldWaitForWiFi && !networkingManager.isUsingWiFiConnection();
      R66Log.info(NetworkConnectionRequest.class, "NetworkConnectionRequest::activityOn() - repostRequest()");
      repostRequest(shouldWaitForWiFi ? WIFI_NETWORK_CONNECTION_WAIT_TIMOUT : 0);
    }
  }

  // NetworkingManager.INetworkListener implementation
  @Override
  public void onNetworkServiceStateChange(boolean registeredOnNetwork) { }

  @Override
  public void onWiFiStateChange(int currentState, int previousState) { }

  @Override
  public void onWiFiNetworkStateChange(int state) { }

  @Override
  public synchronized void onConnectivityChange(int networkType, boolean isConnected)
  {
    R66Log.info(NetworkConnectionRequest.class, "[NETWORK][UI] onConnectivityChange");
    // Only a Wi-Fi connection coming up triggers a repost; mobile changes and disconnects are
    // ignored.
    if (isConnected && (networkType == ConnectivityManager.TYPE_WIFI)) {
      repostRequest(0);
    }
  }

  @Override
  public void onWiFiScanResults() { }

  /**
   * Handles the two dialog buttons; it holds the request to reach its fields and its activity.
   */
  private static final class WiFiSettingsEnablerDialogListener implements DialogInterface.OnClickListener
  {
    private final NetworkConnectionRequest request;

    public WiFiSettingsEnablerDialogListener(NetworkConnectionRequest request)
    {
      this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int button)
    {
      if (button == DialogInterface.BUTTON_POSITIVE) {
        // Start observing app life-cycle
        R66Application.getInstance().addLifeCycleObserver(request);
        // Registered before opening settings so that returning to the app (activityOn) or a Wi-Fi
        // connection (onConnectivityChange) reposts the request; the flag lets sendUIResponse undo
        // the registration.
        request.networkingManager.addNetworkListener(request);
        request.isListeningToNetwork = true;
        // Start Wi-Fi settings activity
        Intent i = NetworkingManager.getSystemWifiSettingsIntent();
        request.getActivity().startActivity(i);
      } else if (button == DialogInterface.BUTTON_NEGATIVE) {
        NetworkingManager networkingManager = NetworkingManager.getInstance();
        // Cancel still yields a positive response when mobile data is in use, because a connection
        // exists.
        if (networkingManager.isUsingMobileConnection()) {
          // positive response
          request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
        } else {
          // negative response
          request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
        }
      }
      // Runs for either button: the dialog is dismissed and removed from the activity, so the next
      // showing builds a new one through getDialog.
      dialogInterface.dismiss();
      request.getActivity().removeDialog(R.id.KDialogNetworkNoConnection);
    }
  }
}
