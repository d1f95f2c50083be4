package com.R66.android.fb;

import android.os.Bundle;

/**
 * Common interface for all publishable objects. 
 *
 */
public interface Publishable {

	/**
	 * @return the bundle parameters
	 */
	public Bundle getBundle();
	
	/**
	 * @return the path where it's published
	 */
	public String getPath();
	
	/**
	 * Returns the {@link Permission} to published
	 * @return the permission {@link Permission}
	 */
	public Permission getPermission();
}
