/*
 * Logout callback that also inherits the progress and error callbacks.
 */
package com.cyvelio.magicearth.fb.listeners;

public interface OnLogoutListener extends OnThinkingListetener {

	public void onLogout();
}
