/*
 * Callback interface that receives the new state whenever a GPS validity flag changes.
 */
package com.cyvelio.android.gps;

public interface IGPSValidObserver {
	public void gpsValidStateChanged(boolean valid);
}
