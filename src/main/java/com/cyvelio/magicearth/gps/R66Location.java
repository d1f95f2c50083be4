/*
 * Location subclass adding a validity flag and a satellite count. Copy construction and set mark
 * it valid, while the provider-only constructor leaves it invalid with latitude and longitude at
 * Double.MAX_VALUE.
 */
package com.cyvelio.magicearth.gps;

import android.location.Location;

public class R66Location extends Location {

	private boolean valid = false;
	private int numberOfSattelites;

	public R66Location(Location l) {
		super(l);
		setValid(true);
	}

	public R66Location(String provider) {
		super(provider);
		setLatitude(Double.MAX_VALUE);
		setLongitude(Double.MAX_VALUE);
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getNumberOfSatellites() {
		return numberOfSattelites;
	}

	public void setNumberOfSattelites(int numberOfSattelites) {
		this.numberOfSattelites = numberOfSattelites;
	}

	@Override
	public void set(Location l) {
		super.set(l);
		setValid(true);
	}

}
