/*
 * Observer given a boolean when a GPS validity state changes.
 */
package com.R66.android.gps;

public interface IGPSValidObserver {
    void gpsValidStateChanged(boolean isValid);
}
