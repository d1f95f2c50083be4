/*
 * Builds an alert dialog, without showing it, that asks the user to turn on a location source. Its
 * Settings button passes the click on to the caller's listener and then cancels the dialog, and
 * its Cancel button only cancels it.
 */
package com.cyvelio.dam.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog used to redirect user to settings dialog where he can configure the location
 */
public class SettingsDialog {

    public static AlertDialog CreateSettingsDialog(Activity activity ,final DialogInterface.OnClickListener mListener) {

        Context appContext = activity.getApplicationContext();
        Resources resources = appContext.getResources();

        /* Dialog texts */
        final String title = resources.getString(resources.getIdentifier("eStrNoGpsSourceEnableSettingsTitle", "string", appContext.getPackageName()));
        // These strings are looked up by name at runtime, so each named string resource must exist
        // in the app package. getIdentifier returns 0 for a missing name, and getString then
        // throws Resources.NotFoundException.
        final String message = resources.getString(resources.getIdentifier("eStrNoGpsSourceEnableSettings", "string", appContext.getPackageName()));
        final String positiveButtonText = resources.getString(resources.getIdentifier("eStrSettings", "string", appContext.getPackageName()));
        // The Cancel label comes from the platform's own resources, so it needs no app string.
        final String negativeButtonText = resources.getString(android.R.string.cancel);
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
               .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Forward the user's choice to the caller's listener
                        mListener.onClick(dialog, which);
                        // cancel() runs after the caller's listener, so the listener's code
                        // finishes before the dialog's cancel handling starts.
                        dialog.cancel();

                    }
                })
                .create();

        // create() does not display the dialog; the caller must call show().
        return alertDialog;
    }
}
