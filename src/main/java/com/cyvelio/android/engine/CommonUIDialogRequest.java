package com.cyvelio.android.engine;

import android.app.Activity;
import android.app.Dialog;

import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.IGEMActivity;
import com.cyvelio.android.util.CommonUIConstants;

/**
 * A CommonUIDialogRequest object is sent by the native side when it needs
 * information from the Java side (e.g. ask the user for something). The
 * native side request is valid until the sendUIResponse method is called.
 */
public abstract class CommonUIDialogRequest {
	/**
	 * Means the native side expects no reply. A request with this ID never calls into Native.
	 */
	public static final int NO_LISTENER_ID = Integer.MIN_VALUE;
	private int listenerID;
	private int dialogID;
	private CommonUIConstants.TConfirmationType response;
	private IGEMActivity activity;
	private IUiRequestListener uiRequestListener;

	/**
	 * A constructor for this object.
	 * 
	 * @param dialogID
	 *            the dialog ID
	 */
	public CommonUIDialogRequest(int dialogID) {
		this(NO_LISTENER_ID, dialogID, null);
	}

	/**
	 * A constructor for this object.
	 * 
	 * @param listenerID
	 *            the listener ID, or NO_LISTENER_ID
	 * @param dialogID
	 *            the dialog ID
	 */
	public CommonUIDialogRequest(int listenerID, int dialogID) {
		this(listenerID, dialogID, null);
	}

	/**
	 * A constructor for this object.
	 * 
	 * @param listenerID
	 *            the listener ID, or NO_LISTENER_ID
	 * @param dialogID
	 *            the dialog ID
	 * @param uiRequestListener
	 *            a listener to be called when response is provided.
	 */
	public CommonUIDialogRequest(int listenerID, int dialogID,
			IUiRequestListener uiRequestListener) {
		this.listenerID = listenerID;
		this.dialogID = dialogID;
		this.response = null;
		this.uiRequestListener = uiRequestListener;
	}

	/**
	 * A method used to create the dialog for this request object.
	 * @param activity - the current GEM acitvity
	 * @return the created dialog
	 */
	public Dialog createDialog(Activity activity) {
		// Throws ClassCastException unless the activity implements IGEMActivity.
		setActivity((IGEMActivity) activity);
		return getDialog(activity);
	}

	/**
	 * A method used to get the listener ID.
	 * 
	 * @return the current ID
	 */
	protected int getListenerID() {
		return listenerID;
	}

	/**
	 * A method used to get the dialog ID.
	 * 
	 * @return the current ID
	 */
	public int getDialogID() {
		return dialogID;
	}

	/**
	 * A method used to set the current activity that attempt to show dialog box
	 * for this request. This may not be the activity that finally shows the
	 * dialog.
	 * 
	 * @param activity
	 *            the activity attempting to show the dialog
	 */
	public void setActivity(IGEMActivity activity) {
		this.activity = activity;
	}

	/**
	 * A method used to get the current activity. Calling this method from the
	 * constructor does no good ...
	 * 
	 * @return the current activity
	 */
	protected GEMActivity getActivity() {
		// Returns null before setActivity or createDialog has run. It throws ClassCastException if
		// the stored IGEMActivity is not a GEMActivity.
		return (GEMActivity) activity;
	}

	/**
	 * A method used to get the current response to this request object.
	 * 
	 * @return the current response, or null if none was sent yet
	 */
	public CommonUIConstants.TConfirmationType getResponse() {
		return response;
	}

	/**
	 * A method used to send the response to the native side, using the safe
	 * call.
	 */
	public void sendUIResponse(CommonUIConstants.TConfirmationType response) {
		sendUIResponse(response, true);
	}

	/**
	 * A method used to send the response to the native side. If safe is true
	 * Native.sendUIResponse is used, otherwise Native.sendUIResponseUnsafe.
	 * The request listener, if any, is informed in both cases.
	 */
	public void sendUIResponse(CommonUIConstants.TConfirmationType response, boolean safe) {
		// The response is stored first, so getResponse and the listener see it even when there is
		// no native listener ID.
		this.response = response;
		if (listenerID != CommonUIDialogRequest.NO_LISTENER_ID) {
			if (safe) {
				// The ordinal is what native receives, so reordering the TConfirmationType
				// constants changes the meaning of replies. A null response throws
				// NullPointerException here.
				Native.sendUIResponse(listenerID, response.ordinal());
			} else {
				Native.sendUIResponseUnsafe(listenerID, response.ordinal());
			}

			if (activity != null) {
				// Only requests that have a native listener are removed from the activity.
				activity.removeCommonUIRequest(this);
			}
		}

		// The local listener is called whether or not a native reply was sent.
		if (uiRequestListener != null) {
			uiRequestListener.onResponse(this, response);
		}
	}

	/**
	 * A method executed just before attempting to open the dialog. It sets the
	 * current activity attribute.
	 * 
	 * @return true if the dialog is to be shown
	 */
	public boolean preExecute(GEMActivity activity) {
		// Subclasses can override this and return false to stop the dialog from being shown.
		setActivity(activity);
		return true;
	}

	/**
	 * The current implementation of creating a dialog
	 * 
	 * @param activity
	 *            current activity to which the dialog will be attached
	 */
	protected abstract Dialog getDialog(Activity activity);

	/**
	 * A listener used to get informed when a CommonUIDialogRequest object has a
	 * response.
	 */
	public interface IUiRequestListener {
		/**
		 * This method is called when the response of this object changed.
		 * 
		 * @param uiRequest
		 *            object that changed its response
		 * @param response
		 *            the current response of the object
		 */
		public void onResponse(CommonUIDialogRequest uiRequest,
				CommonUIConstants.TConfirmationType response);
	}
}
