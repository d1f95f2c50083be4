/*
 * Login callback: adds login success and refused-permission notifications to the error callbacks.
 */
package com.R66.android.fb.listeners;

import com.R66.android.fb.Permission;

public interface OnLoginListener extends OnErrorListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);
}
