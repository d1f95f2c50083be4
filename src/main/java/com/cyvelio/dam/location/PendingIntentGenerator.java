package com.cyvelio.dam.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Creates a pending intent that opens the OS Settings activity which
 * allows configuring LOCATION settings
 */
class PendingIntentGenerator {

    private final Context context;

    PendingIntentGenerator(Context context) {
        this.context = context;
    }

    PendingIntent generatePendingIntent() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 with an equal intent means repeated calls match the same system pending
        // intent.
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

}
