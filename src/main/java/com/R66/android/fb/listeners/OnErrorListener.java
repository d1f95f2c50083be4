package com.R66.android.fb.listeners;

/**
 * Shared error callbacks, extended by the login, logout and permission listeners.
 */
public interface OnErrorListener {
    /**
     * Called when an exception occurs during the request execution
     */
    void onException(Throwable throwable);

    /**
     * Called when the request could not be processed
     */
    void onFail(String reason);
}
