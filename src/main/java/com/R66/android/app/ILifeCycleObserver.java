/*
 * Callback told whether an activity is now active, with true, or inactive, with false.
 */
package com.R66.android.app;

public interface ILifeCycleObserver {
	public void activityOn(boolean isActive);
}
