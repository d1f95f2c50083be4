package com.R66.android.engine;

import android.app.Activity;
import android.app.Dialog;

import com.R66.android.app.IR66Activity;
import com.R66.android.app.R66Activity;
import com.R66.android.util.CommonUIConstants.TConfirmationType;

/**
 * <p>
 * Abstract class for handling dialog show and creation. A request can be
 * subscribed as a listener for receiving callback response from UI.<br/>
 *
 * Must be extended.
 * </p>
 *
 */
public abstract class CommonUIDialogRequest {

    /**
     * This constant signals that no engine listener is waiting for the
     * response.
     **/
    public static final int NO_LISTENER_ID = Integer.MIN_VALUE;

    /**
     * Response is stored as a {@link TConfirmationType}.
     */
    private TConfirmationType response;

    /**
     * Set once by the constructor.
     */
    private int dialogID;

    /**
     * It is set by activity on which the dialog belongs.<br/>
     * IR66Activity.removeCommonUIRequest(...) will be called on that activity
     * after a response is sent to the engine.
     */
    private IR66Activity activity;

    /**
     * Optional listener that is notified of the response; passed through the
     * constructor.
     */
    private IUiRequestListener uiRequestListener;

    /**
     * Keep engine request identifier for sending the response when the user is
     * done with the UI. Set it to {@link #NO_LISTENER_ID} for no listener.
     */
    private int listenerID;

    /**
     * Used for ui response. Created a listner interface
     * and passed the reference to constructor.
     * See {@link #sendUIResponse(TConfirmationType)}
     */
    public interface IUiRequestListener {
        public void onResponse(CommonUIDialogRequest request, TConfirmationType confirmationType);
    }

    /**
     * Create request without listener for the UI response.Passes
     * {@code NO_LISTENER_ID} and the {@code dialogID} to the 3 args constructor
     * .
     *
     * @param dialogID Dialog identifier.
     */
    public CommonUIDialogRequest(final int dialogID) {
        this(NO_LISTENER_ID, dialogID, null);
    }

    /**
     * Create request without listener.Passes {@code listenerID} and the
     * {@code dialogID} to the 3 args constructor .
     */
    public CommonUIDialogRequest(final int listenerID, final int dialogID) {
        this(listenerID, dialogID, null);
    }

    /**
     * Create request with listener ID.
     *
     * @param listenerID engine listener identifier.
     * @param dialogID dialog identifier.
     * @param uiRequestListener ui request listner.
     */
    public CommonUIDialogRequest(final int listenerID, final int dialogID, final IUiRequestListener uiRequestListener) {
        this.listenerID = listenerID;
        this.dialogID = dialogID;
        response = null;
        this.uiRequestListener = uiRequestListener;
    }

    /**
     * Attaches the activity and constructs the dialog.
     *
     * @return The dialog. It is responsibility of caller to display it. May be
     *         {@code null}.
     */
    public Dialog createDialog(final Activity origin) {
        // The cast requires origin to implement IR66Activity; any other Activity throws
        // ClassCastException.
        setActivity((IR66Activity)origin);
        return getDialog(origin);
    }

    protected int getListenerID() {
        return listenerID;
    }

    public int getDialogID() {
        return dialogID;
    }

    /**
     * Set the activity that is sending the request.This is set so we
     * inmediatally remove the dialog request when the response is set.
     *
     * @param activity Activity that is sending the request.
     */
    public void setActivity(final IR66Activity activity) {
        this.activity = activity;
    }

    /**
     * Null while no activity is attached. The cast throws if the attached activity is not an
     * R66Activity.
     */
    protected R66Activity getActivity() {
        return (R66Activity)activity;
    }

    /**
     * Response given by the user, set by {@link #sendUIResponse}.
     * {@code null} while no response was sent.
     *
     * @return User response.
     */
    public TConfirmationType getResponse() {
        return response;
    }

    /**
     * Stores the response, sends it to the engine listener (if any), removes
     * the request from {@code activity} (if any) and notifies
     * {@link #uiRequestListener} (if any).
     *
     * @param response value of response.
     */
    public void sendUIResponse(final TConfirmationType response) {
        sendUIResponse(response, true);
    }

    /**
     * Stores the response, sends it to the engine listener (if any), removes
     * the request from {@code activity} (if any) and notifies
     * {@link #uiRequestListener} (if any).
     *
     * @param response value of response.
     * @param safe true to use Native.sendUIResponse, false to use Native.sendUIResponseUnsafe.
     */
    public void sendUIResponse(final TConfirmationType response, final boolean safe) {
        // Stored first so that getResponse already returns it inside the listener callbacks.
        this.response = response;
          // Only requests with an engine listener send the response to native code, and only those
          // are removed from the activity.
          if (listenerID != NO_LISTENER_ID) {
              if (safe) {
            // The engine receives the enum ordinal, so reordering TConfirmationType constants
            // changes the values sent. A null response throws here.
            Native.sendUIResponse(listenerID, response.ordinal());
              } else {
            	  Native.sendUIResponseUnsafe(listenerID, response.ordinal());
              }
              if (activity != null) {
                  activity.removeCommonUIRequest(this);
              }

          }

        // Notified even when there is no engine listener, and always after the native call and the
        // removal.
        if (uiRequestListener != null) {
            uiRequestListener.onResponse(this, response);
        }
    }

    /**
     * Some actions may be required before execution. In this place you can
     * perform all you need before the execution. Be aware of attaching the
     * activity before performing any action.
     *
     * @param activity activity the request is executed on.
     * @return true if the request can be executed.
     */
    public boolean preExecute(final R66Activity activity) {
        // Attaching here is what lets sendUIResponse remove the request from this activity later.
        setActivity(activity);
        return true;
    }

    /**
     * Abstract method ment to be the core of this class.Will construct the
     * dialog
     *
     * @param context Context used for dialog building.
     * @return Constructed dialog, or {@code null}.
     */
    protected abstract Dialog getDialog(final Activity context);
}
