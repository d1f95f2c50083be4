package com.R66.android.app;

import com.R66.android.util.AppUtils;

public interface ISocialNetworkListener {
	/**
	 * listener called when the post status is done.
	 * @param status
	 * 	 true if succeed, otherwise false.
	 * @param message
	 *   The message of the result.
	 */
	void onSocialNetworkConfirmation(boolean status, String message);
	/**
	 * Identifies which social network this listener receives confirmations for.
	 */
	AppUtils.SocialNetworkType getType();
}
