/*
 * Callback that receives a boolean whenever a GPS valid state changes.
 */
package com.cyvelio.magicearth.gps;

public interface IGPSValidObserver {
	public abstract void gpsValidStateChanged(boolean bValid);
}
