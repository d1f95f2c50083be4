/*
 * Login callbacks for success or a refused permission type, plus inherited progress and error
 * callbacks.
 */
package com.cyvelio.magicearth.fb.listeners;

import com.cyvelio.magicearth.fb.Permission;

public interface OnLoginListener extends OnThinkingListetener {

	public void onLogin();

	public void onNotAcceptingPermissions(Permission.Type type);
}
