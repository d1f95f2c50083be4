/*
 * Callback for a permission request: success with the permission, refusal, or the inherited
 * errors.
 */
package com.R66.android.fb.listeners;

import com.R66.android.fb.Permission;

public interface OnNewPermissionsListener extends OnErrorListener {
    void onSuccess(String newPermission);

    void onNotAcceptingPermissions(Permission.Type type);
}
