package com.cyvelio.android.engine;

import android.content.Intent;

import com.cyvelio.android.util.CommonUIConstants;

/**
 * A request to start an activity. If a listener ID is set, the response is
 * sent back to the native side with sendUIResponse.
 */
public class CommonUIStartActivityRequest {
	/**
	 * Means the native side expects no reply, so sendUIResponse only stores the response.
	 */
	public static final int NO_LISTENER_ID = Integer.MIN_VALUE;
	private Intent intentStartActivity;
	private int listenerID;
	private CommonUIConstants.TConfirmationType response;

	/**
	 * A constructor for this object.
	 * 
	 * @param intent
	 *            for the activity to be launched
	 */
	public CommonUIStartActivityRequest(Intent intent) {
		this(NO_LISTENER_ID, intent);
	}

	/**
	 * A constructor for this object.
	 * 
	 * @param listenerID
	 *            the listener ID, or NO_LISTENER_ID
	 * 
	 * @param intent
	 *            for the activity to be launched
	 */
	public CommonUIStartActivityRequest(int listenerID, Intent intent) {
		this.listenerID = listenerID;
		this.intentStartActivity = intent;
	}

	/**
	 * A method used to get the listener ID.
	 * 
	 * @return the current ID
	 */
	protected int getListenerId() {
		return listenerID;
	}

	/**
	 * A method used to get the intent for the activity to be launched.
	 * 
	 * @return the intent
	 */
	protected Intent getIntentStartAcivity() {
		return intentStartActivity;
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
	 */
	public void sendUIResponse(CommonUIConstants.TConfirmationType response, boolean safe) {
		// The response is stored even without a listener ID, so getResponse returns the last
		// response sent.
		this.response = response;
		if (listenerID != CommonUIStartActivityRequest.NO_LISTENER_ID) {
			if (safe) {
				// The ordinal is what native receives, so reordering the TConfirmationType
				// constants changes the meaning of replies. A null response throws
				// NullPointerException here.
				Native.sendUIResponse(listenerID, response.ordinal());
			} else {
				Native.sendUIResponseUnsafe(listenerID, response.ordinal());
			}
		}
	}
}
