/*
 * Extends the platform Location with a validity flag and a satellite count. Copying from another
 * Location marks the result valid. A provider-only instance starts invalid, with both coordinates
 * set to Double.MAX_VALUE.
 */
package com.cyvelio.android.gps;

import android.location.Location;

public class R66Location extends Location {
	public R66Location(Location l) {
		super(l);
		this.setValid(true);
	}
	
	public R66Location(String provider) {
		super(provider);
		this.setLatitude(Double.MAX_VALUE);
		this.setLongitude(Double.MAX_VALUE);
	}

	private boolean fValid = false;
	public boolean isValid() {
		return fValid;
	}
	public void setValid(boolean value) {
		fValid = value;
	}
	
	private int fNripNumberOfSatellites;
	public int getNumberOfSatellites() {
		return fNripNumberOfSatellites;
	}
	public void setNumberOfSattelites(int value){
		fNripNumberOfSatellites = value;
	}
	
	/**
	 * Mirrors the copy constructor, so overwriting this location from another one also marks it
	 * valid.
	 */
	@Override
	public void set(Location l) {
		super.set(l);
		this.setValid(true);
	}
}
