/*
 * Checks location settings by returning a LocationSettingsResultRequest. It is built from the
 * context, the settings request and a generator for a pending intent that opens the system
 * location settings screen.
 */
package com.cyvelio.dam.location;

import android.content.Context;

/**
 * Implementation for checking location settings from LocationSettingsApi
 * https://developers.google.com/android/reference/com/google/android/gms/location/SettingsApi
 */
public class SettingsApiImpl implements SettingsApi {

    @Override
    public PendingResult<LocationSettingsResult> checkLocationSettings(Context context,
                                                                       LocationSettingsRequest locationSettingsRequest) {
        PendingIntentGenerator pendingIntentGenerator = new PendingIntentGenerator(context);
        return new LocationSettingsResultRequest(context, pendingIntentGenerator, locationSettingsRequest);
    }

}
