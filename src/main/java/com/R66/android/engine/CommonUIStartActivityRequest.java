package com.R66.android.engine;

import android.content.Intent;

import com.R66.android.util.CommonUIConstants.TConfirmationType;

/**
 * <p>
 * Class for handling activities start, intentStartActivity field
 * response is stored as a {@link TConfirmationType}.
 * Modelled on {@link CommonUIDialogRequest}.
 * </p>
 */
public class CommonUIStartActivityRequest {

	/**
	 * Listener identifier meaning that no engine listener is waiting for the
	 * response.
	 */
	public static final int NO_LISTENER_ID = Integer.MIN_VALUE;
	/**
	 * Engine listener id, or NO_LISTENER_ID when no one waits for a response.
	 */
	private int listenerID;
	private Intent intentStartActivity;

	/**
	 * Response is stored as a {@link TConfirmationType}.
	 */
	private TConfirmationType response;

	/**
	 * Simple constructor.
	 *
	 * @param intentStartActivity  Request to start an activity (fragment) in the UI.
	 */
	public CommonUIStartActivityRequest(final Intent intentStartActivity) {
		this(NO_LISTENER_ID, intentStartActivity);
	}

	/**
	 * Constructor used to allow adding a listenerID to the request.
	 *
	 * @param listenerID           Listener id, {@link #NO_LISTENER_ID} if not needed.
	 * @param intentStartActivity  Request to start an activity (fragment) in the UI.
	 */
	public CommonUIStartActivityRequest(final int listenerID, final Intent intentStartActivity) {
		this.listenerID = listenerID;
		this.intentStartActivity = intentStartActivity;
	}

	protected int getListenerId() {
		return listenerID;
	}

	protected Intent getIntentStartAcivity() {
		return intentStartActivity;
	}

	/**
	 * Response user button filed.
	 */
	public TConfirmationType getResponse() {
		return response;
	}

	/**
	 * This function is called when a request wants to send a response to C++ layer.
	 *
	 * @param response The response given by the UI to a new Activity display.
	 */
	public void sendUIResponse(final TConfirmationType response) {
		sendUIResponse(response, true);
	}

	/**
	 * This function is called when a request wants to send a response to C++ layer.
	 *
	 * @param response      The response given by the UI to a new Activity display.
	 * @param safeResponse  true to use Native.sendUIResponse, false to use Native.sendUIResponseUnsafe.
	 */
	public void sendUIResponse(final TConfirmationType response, final boolean safeResponse) {
		this.response = response;
		// Without a listener the response is only stored and nothing is sent.
		if (listenerID != NO_LISTENER_ID) {
			if (safeResponse) {
				// The engine receives the enum ordinal, so reordering TConfirmationType constants
				// changes the values sent. With a listener set, a null response throws here.
				Native.sendUIResponse(listenerID, response.ordinal());
			} else {
				Native.sendUIResponseUnsafe(listenerID, response.ordinal());
			}
		}
	}
}
