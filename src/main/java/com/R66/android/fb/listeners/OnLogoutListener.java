/*
 * Logout callback: adds a logout-finished notification to the inherited error callbacks.
 */
package com.R66.android.fb.listeners;

public interface OnLogoutListener extends OnErrorListener {

    void onLogout();
}
