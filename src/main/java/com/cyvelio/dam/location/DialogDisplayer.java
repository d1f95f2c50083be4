package com.cyvelio.dam.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Parcelable;

/**
 * Callback used to display a resolution dialog
 */
public interface DialogDisplayer extends Parcelable {
    /**
     * Must display Dialog with user selectable option
     */
    boolean displayDialog(Activity activity, int requestCode, PendingIntent resolution);
}
