/*
 * Callback with a single argument-free notification for a network connection.
 */
package com.R66.android.app;

public interface INetworkListener {
	void onNetworkConnected();
}
