/*
 * Callbacks for a permission request: success delivers a token string, and otherwise the
 * permission type that was not accepted is reported.
 */
package com.cyvelio.magicearth.fb.listeners;

import com.cyvelio.magicearth.fb.Permission;

public interface OnNewPermissionsListener extends OnThinkingListetener {

	public void onSuccess(String token);

	public void onNotAcceptingPermissions(Permission.Type type);
}
