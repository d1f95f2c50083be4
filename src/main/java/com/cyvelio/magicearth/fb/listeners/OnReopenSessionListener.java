/*
 * Callbacks for reopening a session: success, or the permission type that was not accepted.
 */
package com.cyvelio.magicearth.fb.listeners;

import com.cyvelio.magicearth.fb.Permission;

public interface OnReopenSessionListener {

	public void onSuccess();

	public void onNotAcceptingPermissions(Permission.Type type);
}
