/*
 * Base class for a dialog request. A subclass builds the dialog in getDialog, and createDialog
 * stores the hosting activity first, so getActivity already works inside getDialog. An answer
 * arrives through sendUIResponse, which does three things in order: it records the answer, passes
 * its ordinal to Native when a listener ID was given, and removes this request from the stored
 * activity. It then calls the optional Java listener.
 */
package com.cyvelio.magicearth.engine;

import android.app.Activity;
import android.app.Dialog;

import com.cyvelio.magicearth.app.IR66Activity;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.util.CommonUIConstants;
import com.cyvelio.magicearth.util.CommonUIConstants.TConfirmationType;

public abstract class CommonUIDialogRequest {
	/**
	 * Sentinel listener ID meaning no native side waits for the answer; sendUIResponse then skips
	 * both the Native call and the removal from the activity.
	 */
	public static final int NO_LISTENER_ID = Integer.MIN_VALUE;
	
	public interface IUiRequestListener {
		public void onResponse(CommonUIDialogRequest uiRequest, CommonUIConstants.TConfirmationType response);
	}

	private IR66Activity activity;

	private int listenerID;
	private int dialogID;
	private IUiRequestListener uiRequestListener;
	private TConfirmationType response;
	
	public CommonUIDialogRequest(int dialogID) {
		this(NO_LISTENER_ID, dialogID, null);
	}

	public CommonUIDialogRequest(int listenerID, int dialogID) {
		this(listenerID, dialogID, null);
	}

	
	public CommonUIDialogRequest(int listenerID, int dialogID, IUiRequestListener uiRequestListener) {
		this.listenerID = listenerID;
		this.dialogID = dialogID;
		this.response = null;
		this.uiRequestListener = uiRequestListener;
	}
	
	public Dialog createDialog(Activity activity) {
		// The cast throws ClassCastException if the activity does not implement IR66Activity; the
		// activity is stored before getDialog so subclasses can reach it through getActivity.
		setActivity((IR66Activity) activity);
		return getDialog(activity);
	}

	protected abstract Dialog getDialog(Activity activity);
	
	protected int getListenerID() {
		return listenerID;
	}

	public int getDialogID() {
		return dialogID;
	}

	public void setActivity(IR66Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns null until createDialog, setActivity or preExecute has stored an activity; the cast
	 * assumes the stored IR66Activity is an R66Activity.
	 */
	protected R66Activity getActivity() {
		return (R66Activity) activity;
	}
	
	public TConfirmationType getResponse() {
		return response;
	}
	
	public void sendUIResponse(TConfirmationType response) {
		sendUIResponse(response, true);
	}
	
	/**
	 * The safe flag chooses between Native.sendUIResponse and sendUIResponseUnsafe. When a
	 * listener ID is set, response must be non-null, because its ordinal is sent.
	 */
	public void sendUIResponse(TConfirmationType response, boolean safe) {
		this.response = response;
		if (listenerID != NO_LISTENER_ID) {
			if (safe)
				Native.sendUIResponse(listenerID, response.ordinal());
			else
				Native.sendUIResponseUnsafe(listenerID, response.ordinal());
			if (activity != null) {
				activity.removeCommonUIRequest(this);
			}
		}
		// The Java listener is called whether or not a listener ID was set, and after any native
		// reply.
		if (uiRequestListener != null) {
			uiRequestListener.onResponse(this, response);
		}
	}
	
	/**
	 * Stores the activity and reports that the request may proceed.
	 */
	public boolean preExecute(R66Activity activity) {
		setActivity(activity);
		return true;
	}
}
