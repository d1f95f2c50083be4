package com.cyvelio.magicearth.network;

import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.engine.YesNoCommonUIDialogRequest;
import com.cyvelio.magicearth.util.CommonUIConstants;

/**
 * Represents online mode request to be used for displaying the corresponding
 * confirmation dialog and waiting user response
 */
public final class OnlineModeRequest extends YesNoCommonUIDialogRequest {
	private final OnlineModeHandler.TOnlineModeAction onlineModeAction;

	/**
	 * Initializes the request
	 * 
	 * @param onlineModeAction
	 *            the online mode action
	 */
	public OnlineModeRequest(int listenerID, OnlineModeHandler.TOnlineModeAction onlineModeAction, String message) {
		super(listenerID, 141, message);
		this.onlineModeAction = onlineModeAction;
	}

	/**
	 * Handles the online mode actions, allowing them to proceed or not
	 */
	@Override
	public final boolean preExecute(R66Activity activity) {
		boolean allow = super.preExecute(activity);

		if (allow) {
			// onlineModeAction must not be null here, because switching on null throws
			// NullPointerException, and TOnlineModeAction.fromValue can return null.
			switch (onlineModeAction) {
			case EOnlineModeUpdateOldData: {
				NetworkingManager networkingManager = NetworkingManager.getInstance();
				// Updating old data is allowed only over WiFi. Otherwise a negative answer is sent
				// at once and no dialog is shown.
				if (!networkingManager.isUsingWiFiConnection()) {
					// if WiFi is not used, then respond with negative answer
					// immediately
					sendUIResponse(CommonUIConstants.TConfirmationType.ECTNegative);
					allow = false;
				}
				break;
			}
			case EOnlineModeDeleteUnsupportedOldData:
			case EOnlineModeUpdateUnsupportedOldData:
			default:
				// ignore
			}
		}

		return allow;
	}
}
