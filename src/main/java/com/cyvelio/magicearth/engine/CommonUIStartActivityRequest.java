/*
 * Holds an intent to start plus an optional native listener ID. sendUIResponse records the answer;
 * when a listener ID was given, it passes the answer's ordinal to Native through the safe or
 * unsafe call chosen by the flag. The one-argument constructor uses NO_LISTENER_ID, so answers
 * then stay on the Java side.
 */
package com.cyvelio.magicearth.engine;

import android.content.Intent;

import com.cyvelio.magicearth.util.CommonUIConstants.TConfirmationType;

public class CommonUIStartActivityRequest {
	public static final int NO_LISTENER_ID = Integer.MIN_VALUE;
	
	private int listenerID;
	/**
	 * Null until sendUIResponse is called.
	 */
	private TConfirmationType response;
	private Intent intentStartActivity;
	
	public CommonUIStartActivityRequest(Intent intentStartActivity) {
		this(NO_LISTENER_ID, intentStartActivity);
	}

	
	public CommonUIStartActivityRequest(int listenerId, Intent intent) {
		this.listenerID = listenerId;
		this.intentStartActivity = intent;
	}
	
	protected int getListenerId() {
		return this.listenerID;
	}
	
	protected Intent getIntentStartAcivity() {
		return this.intentStartActivity;
	}

	public TConfirmationType getResponse() {
		return response;
	}
	
	public void sendUIResponse(TConfirmationType response) {
		sendUIResponse(response, true);
	}
	
	public void sendUIResponse(TConfirmationType response, boolean safe) {
		this.response = response;
		// response must be non-null in this branch, because its ordinal is sent.
		if (this.listenerID != NO_LISTENER_ID) {
			if (safe)
				Native.sendUIResponse(this.listenerID, response.ordinal());
			else
				Native.sendUIResponseUnsafe(this.listenerID, response.ordinal());
		}
	}
}
