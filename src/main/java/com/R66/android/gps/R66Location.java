/*
 * Location that carries a validity flag and a satellite count. The provider-only constructor
 * leaves it invalid, with both coordinates at Double.MAX_VALUE, until set() or setValid(true).
 */
package com.R66.android.gps;

import android.location.Location;

public class R66Location extends Location {
    /**
     * Stays false for the provider-only constructor until set() or setValid(true).
     */
    private boolean valid = false;
    private int numberOfSattelites;

    /**
     * A copied location is valid, as set() makes it.
     */
    public R66Location(Location location) {
        super(location);
        setValid(true);
    }

    public R66Location(String provider) {
        super(provider);
        // Double.MAX_VALUE is outside any real coordinate range, so it marks no position yet.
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
    public void set(Location location) {
        super.set(location);
        setValid(true);
    }
}
