package com.cyvelio.magicearth.fb.listeners;

/**
 * Unlike most listeners here, carries no busy or error callbacks.
 */
public interface OnRefreshPermissionsListener {

	/**
	 * Called when the access token is refreshed
	 */
	public void onSuccess();

	/**
	 * Called when access token refresh is failed
	 */
	public void onFail();
}
