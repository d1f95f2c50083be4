/*
 * Answers a request for a network connection with a positive or negative confirmation. preExecute
 * reads the cached connection state from NetworkingManager and responds at once without showing
 * any UI. For the enable-WiFi dialog, choosing Settings registers the request as a lifecycle
 * observer and a network listener, then opens the system WiFi screen. A later WiFi connection, or
 * the app returning to the foreground, reposts the request through the common UI request handler,
 * and a consumed flag stops reposts that arrive after an answer. Responses go through
 * sendUIResponse, which uses a class-level lock and a queue shared by every instance.
 */
package com.cyvelio.android.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.GEMDialogIds;
import com.cyvelio.android.app.ILifeCycleObserver;
import com.cyvelio.android.engine.CommonUIDialogRequest;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.CommonUIConstants.TConfirmationType;

import java.util.ArrayList;

public class NetworkConnectionRequest extends CommonUIDialogRequest implements ILifeCycleObserver
                                                                              ,NetworkingManager.INetworkListener {

//--- Private constants
  private static final int WIFI_NETWORK_CONNECTION_WAIT_TIMOUT = 10000;

//--- Private variables
  private final NetworkingManager networkingManager;
  /**
   * Set only after Settings is chosen and the request is added as a network listener;
   * sendUIResponse reads it so the listener is removed exactly once.
   */
  private boolean isListeningToNetwork;
  /**
   * Becomes true once a response has been delivered for this request; a repost runnable that runs
   * afterwards returns without handling the request again.
   */
  private boolean consumed;

  /**
   * Shared by every instance and reset to null under the class lock whenever any request sends its
   * response.
   */
  private static NetworkConnectionRequest executingRequest = null;
  private static boolean hasShownWiFiSettingsDialog = false;

  /**
   * Null when nothing is queued. Every entry receives the same response as the request answered in
   * sendUIResponse, after which the list is cleared and set back to null.
   */
  private static ArrayList<NetworkConnectionRequest> queuedRequests = null;

//--- Construction
  /**
   * Common network connection request
   */
  public NetworkConnectionRequest(
                                   NetworkingManager networkingManager
                                  ,int questionId
                                  ,IUiRequestListener iUiRequestListener) {
    super(questionId, 140, iUiRequestListener);

    this.networkingManager = networkingManager;

    isListeningToNetwork = false;

    consumed = false;
  }

//--- Private types
  private static final class WiFiSettingsEnablerDialogListener
                                    implements DialogInterface.OnClickListener {

    private final NetworkConnectionRequest request;

    public WiFiSettingsEnablerDialogListener(final NetworkConnectionRequest request) {
      this.request = request;
    }

    /**
     * Settings starts listening for the user's return and for network changes before opening the
     * system WiFi screen, so a connection made while that screen is open still reaches
     * onConnectivityChange; no response is sent on that branch. Cancel answers at once. Either way
     * the dialog is dismissed and removed from the activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE :
          GEMApplication.getInstance().addLifeCycleObserver(request);
          request.networkingManager.addNetworkListener(request);
          request.isListeningToNetwork = true;
          // Open system WiFi settings
          final Intent systemWifiSettingsIntent = NetworkingManager.getSystemWifiSettingsIntent();
          request.getActivity().startActivity(systemWifiSettingsIntent);
          break;
        case DialogInterface.BUTTON_NEGATIVE :
          // Declining WiFi still counts as success when the cached active connection is mobile:
          // type TYPE_MOBILE gives ECTPositive, while no connection gives ECTNegative.
          if (NetworkingManager.getInstance().isUsingMobileConnection()) {
            request.sendUIResponse(TConfirmationType.ECTPositive);
          }
          else {
            request.sendUIResponse(TConfirmationType.ECTNegative);
          }
          break;
        default :
          break;
      } // end switch (which)

      dialog.dismiss();
      // Removing the dialog drops the activity's managed instance, so a later showing creates a
      // new dialog instead of reusing this one.
      request.getActivity().removeDialog(GEMDialogIds.DLG_ENABLE_WIFI);
    }

  } // end private static final class WiFiSettingsEnablerDialogListener

//--- Public methods

  @Override
  public void sendUIResponse(final TConfirmationType response) {
    // The class lock guards the static executingRequest and queuedRequests, which every instance
    // shares; the instance lock taken by preExecute does not cover them.
    synchronized(NetworkConnectionRequest.class) {
      executingRequest = null;
      sendUIResponseInternal(response);

      if (queuedRequests != null) {
        GEMLog.warn(NetworkConnectionRequest.class
                    ,"WARNING! Sending network connection response to "
                      + queuedRequests.size() + " queued request(s) !");

        // Making sure this notification will reach the other queued network connection
        // requests as well.
        for (final NetworkConnectionRequest request : queuedRequests) {
          GEMLog.warn(NetworkConnectionRequest.class
                      ,"Notifying queued network connection request (request id: " +
                            request.getListenerID() +" )");
          // Each queued request marks itself consumed and forwards the same response through its
          // own listener.
          request.sendUIResponseInternal(response);
        }
        queuedRequests.clear();
        queuedRequests = null;
      }
    } // end sync

    // Runs outside the class lock and affects only this instance's registration; a request that
    // never reached the Settings branch skips it.
    if (isListeningToNetwork) {
      networkingManager.removeNetworkListener(this);
      isListeningToNetwork = false;
    }
  }

  private final void sendUIResponseInternal(final TConfirmationType response) {
    final String responseTypeStr = response.name();
    GEMLog.info(NetworkConnectionRequest.class
                ,"NetworkConnectionRequest::sendUIResponseInternal( "
                 +responseTypeStr+" )");

    // The engine's initialization state is read at the moment of answering and passed along with
    // the response.
    super.sendUIResponse(
        response, GEMApplication.getInstance().getEngineManager().isEngineInitialized());

    // Set after delivery, so any repost still waiting on the UI handler sees it and does nothing.
    consumed = true;
  }

  private final void repostRequest(final int delayMillis) {
    GEMLog.info(NetworkConnectionRequest.class
                ,"NetworkConnectionRequest::repostRequest( "+delayMillis+" )");
    // The repost runs later on the UI handler instead of handling the request again inside the
    // current call.
    final Handler uiHandler = GEMApplication.getInstance().getUIHandler();
    final Runnable uiRunnable = new Runnable() {
      @Override
      public void run() {
        // A request that has already been answered is not posted again.
        if (consumed) {
          // consumed is checked when the runnable runs, not when it is posted, so an answer that
          // arrives during a 10000 ms wait cancels the repost.
          return;
        }
        // Re-post the current request to UI handler
        GEMApplication.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(NetworkConnectionRequest.this);
      }
    };

    // Wait for the connection to be established
    if (delayMillis != 0) {
      // A non-zero delay gives a WiFi link that is still coming up time to connect before the
      // request is looked at again.
      uiHandler.postDelayed(uiRunnable, delayMillis);
    }
    else {
      uiHandler.post(uiRunnable);
    }
  }

  /**
   * @return true if display of UI is needed, false otherwise.
   */
  @Override
  public final synchronized boolean preExecute(GEMActivity associatedActivity) {
    TConfirmationType response;
    // Only CONNECTED counts; a network still CONNECTING, or the DISCONNECTED state, gives
    // ECTNegative.
    if (networkingManager.isConnected())
      response = TConfirmationType.ECTPositive;
    else
      response = TConfirmationType.ECTNegative;

    final String responseTypeStr = response.toString();
    GEMLog.info(NetworkConnectionRequest.class
                ,"preExecute() -> sendUIResponse( "+responseTypeStr+" )");
    sendUIResponse(response);

    // The answer has already been sent, so this path never asks for a dialog.
    return false;
  }

//--- Protected methods and overrides

  @Override
  protected Dialog getDialog(Activity activity) {

    switch (getDialogID()) {

      // Only the enable-WiFi dialog is built here; any other dialog ID falls through to null.
      case GEMDialogIds.DLG_ENABLE_WIFI :

        final WiFiSettingsEnablerDialogListener listener = new WiFiSettingsEnablerDialogListener(this);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.eStrErrMsgKNoConnection);
        builder.setPositiveButton(R.string.eStrSettings, listener);
        builder.setNegativeButton(R.string.eStrCancel, listener);
        // Not cancelable, so the back key cannot close the dialog and the user must press one of
        // the two buttons handled by WiFiSettingsEnablerDialogListener.
        builder.setCancelable(false);
        return builder.create();

    } // end switch (dialogId)

    return null;
  }

  @Override
  public void activityOn(boolean isActivityInForeground) {

    if (isActivityInForeground) {
      // Removed on the first foreground return, so later activity switches do not repost again.
      GEMApplication.getInstance().removeLifeCycleObserver(this);
      // Most likely the user has returned from the "System WiFi Settings" screen.
      boolean wifiSettingsUpdated =
           (networkingManager.isWiFiEnabling() || networkingManager.isWiFiEnabled())
                && !networkingManager.isUsingWiFiConnection();
      GEMLog.info(NetworkConnectionRequest.class
          ,"NetworkConnectionRequest::activityOn() - repostRequest()");
      // Example: back from settings with WiFi enabling while the active type is TYPE_MOBILE gives
      // a 10000 ms delay; WiFi off, or WiFi already the active connection, reposts at once.
      repostRequest(wifiSettingsUpdated ? WIFI_NETWORK_CONNECTION_WAIT_TIMOUT : 0);
    }
  }

//--- UI-level Connectivity Events Watcher methods

  @Override
  public void onWiFiStateChange(int currentState, int previousState) {
  }

  @Override
  public synchronized void onConnectivityChange(int connectionType, boolean isNetworkAvailable) {
    GEMLog.info(NetworkConnectionRequest.class
        ,"[NETWORK][UI] onConnectivityChange"
        );

    // Only a WiFi connection becoming available triggers a repost; mobile connections and losses
    // of connectivity are ignored here.
    if (isNetworkAvailable && connectionType == ConnectivityManager.TYPE_WIFI) {
      // Re-post the current request to UI handler
      repostRequest(0);
    }
  }

  /**
   * The remaining listener events are not used by this request.
   */
  @Override
  public void onNetworkServiceStateChange(boolean isNetworkServiceAvailable) {
  }

  @Override
  public void onWiFiNetworkStateChange(int networkState) {
  }

  @Override
  public void onWiFiScanResults() {
  }

} // end public class NetworkConnectionRequest
