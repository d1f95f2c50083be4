/*
 * Dialog request asking the user to connect to a network during startup. preExecute answers
 * positive at once when connected, answers negative once the dialog has already been shown, and
 * otherwise lets the dialog appear. Its Settings button opens the system wireless settings and
 * waits, through a lifecycle observer, for the activity to become active again; it then answers
 * positive if connected or shows the dialog again. Cancel answers negative.
 */
package com.cyvelio.android.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.cyvelio.android.R;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.ILifeCycleObserver;
import com.cyvelio.android.engine.CommonUIDialogRequest;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.CommonUIConstants;

public final class StartupNetworkConnectionRequest extends CommonUIDialogRequest {
  private static final int NETWORK_CONNECTION_WAIT_TIMOUT = 5000;

  /**
   * Handles both buttons, the dismissal of the dialog and the activity lifecycle, all on behalf of
   * one request.
   */
  private static final class RequestHandler 
    implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, ILifeCycleObserver {

    /**
     * Must match the dialog ID passed to the base constructor, or getDialog returns null.
     */
    static final int REQUEST_DIALOG_ID = 115;
    
    private final StartupNetworkConnectionRequest request;
    
    public RequestHandler(final StartupNetworkConnectionRequest request) {
      this.request = request;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        // show settings
        final Intent systemWirelessSettingsIntent = NetworkingManager.getSystemWirelessSettingsIntent();
        // Registered before opening settings so that the return to the activity is seen; the
        // observer removes itself on its next active notification.
        GEMApplication.getInstance().addLifeCycleObserver(this);
        
        dialog.dismiss();
        this.request.getActivity().startActivity(systemWirelessSettingsIntent);
      } else if (which == DialogInterface.BUTTON_NEGATIVE) {
        this.request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
        dialog.dismiss();
      }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      // Drops the activity's stored dialog for this ID, so it is not kept or reused.
      this.request.getActivity().removeDialog(REQUEST_DIALOG_ID);
    }
        
    @Override
    public void activityOn(boolean active) {
      if (active) {
        GEMApplication.getInstance().removeLifeCycleObserver(this);
        
        // If the device is still disconnected after returning from settings, the dialog is shown
        // again directly; this path does not go through preExecute, so hasShownDialog does not
        // block it.
        if (this.request.networkingManager.isConnected()) {
          this.request.sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
        } else {
          this.request.getDialog(this.request.getActivity()).show();
        }        
      }
    }
  }
  
  private final RequestHandler requestHandler;
  private final NetworkingManager networkingManager;
    
  /**
   * Set when the dialog is built; it makes a later preExecute answer negative instead of showing
   * the dialog a second time.
   */
  private boolean hasShownDialog;
  
  public StartupNetworkConnectionRequest(int listenerID, CommonUIDialogRequest.IUiRequestListener listener) {
    super(listenerID, 115, listener);
    
    this.requestHandler = new RequestHandler(this);
    this.networkingManager = NetworkingManager.getInstance();
    this.hasShownDialog = false;
  }

  @Override
  public final boolean preExecute(final GEMActivity activity) {
    if (this.networkingManager.isConnected()) {
      sendUIResponse(CommonUIConstants.TConfirmationType.ECTPositive);
      return false;
    }
    
    if (this.hasShownDialog) {
      sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
      return false;
    }
    
    return true;
  }

  @Override
  public final void sendUIResponse(CommonUIConstants.TConfirmationType response) {
    /*
     * Provide false if this is called after the engine is shutdown.
     */
    GEMLog.info(this.getClass(), "StartupNetworkConnectionRequest::sendUIResponse( " + response.name() + " )");
    // The second argument is whether the engine is still initialized at reply time.
    super.sendUIResponse(response, GEMApplication.getInstance().getEngineManager().isEngineInitialized());
  }
  
  @Override
  protected Dialog getDialog(final Activity context) {
    if (getDialogID() != RequestHandler.REQUEST_DIALOG_ID) {
      return null;
    }
    
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Set on every build, including the rebuild after returning from settings.
    this.hasShownDialog = true;
    
    builder.setTitle(R.string.eStrErrMsgKResourceMissingTitle);
    builder.setMessage(R.string.eStrErrMsgKResourceMissing);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    
    builder.setPositiveButton(R.string.eStrSettings, this.requestHandler);
    builder.setNegativeButton(R.string.eStrCancel, this.requestHandler);
    
    // Not cancelable, so the dialog closes only through one of its two buttons.
    builder.setCancelable(false);
    
    final AlertDialog dialog = builder.create();
    dialog.setOnDismissListener(this.requestHandler);

    return dialog;
  }
 
  /**
   * Hands this same request back to the common UI request handler on the UI handler, after
   * delayMillis, or at once when delayMillis is 0.
   */
  private final void repostRequest(int delayMillis) {
    // - repost
    final Runnable postTask = new Runnable() {
      public void run() {
        GEMApplication.getInstance()
                      .getCommonUiRequestHandler()
                      .handleCommonUIRequest(StartupNetworkConnectionRequest.this);
      }
    };
    
    if (delayMillis != 0) {
      GEMApplication.getInstance()
                    .getUIHandler()
                    .postDelayed(postTask, delayMillis);      
    } else {
      GEMApplication.getInstance()
                    .getUIHandler()
                    .post(postTask);            
    }
  }
}
