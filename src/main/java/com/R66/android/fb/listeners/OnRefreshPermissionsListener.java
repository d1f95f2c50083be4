package com.R66.android.fb.listeners;

/**
 * Callback for refreshing permissions
 */
public interface OnRefreshPermissionsListener {
    /*
     * Permissions were refreshed
     */
    void onSuccess();

    /*
     * Permissions refresh has failed
     */
    void onFail();
}
