package com.cyvelio.dam.location;

import android.content.Context;

/**
 * API used to check location settings
 */
public interface SettingsApi {

    /**
     * The result is not returned directly. Read it through await or through a result callback.
     */
    PendingResult<LocationSettingsResult> checkLocationSettings(Context context, LocationSettingsRequest locationSettingsRequest);

}
