/*
 * Turns LocationManager proximity-alert broadcasts into native enter or exit calls for the region
 * named by the regionIdentifier extra, and does nothing until DAMNative reports that it is
 * initialized.
 */
package com.cyvelio.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class ProximityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (!DAMNative.isDAMInitialized()) {
        return;
      }
      
      if (intent.getData() != null) { //in case of error
        Log.v("Error", intent.getData().toString());
      }

      Bundle extras = intent.getExtras(); //in case of proximity alert

      if (extras != null) {

        try {

          // A missing KEY_PROXIMITY_ENTERING extra reads as false, so such an intent is reported
          // as an exit; any exception thrown by the native calls is dropped.
          if (extras.getBoolean(LocationManager.KEY_PROXIMITY_ENTERING))
            GPSSensor.JNIOnEnterAlertArea(extras.getString("regionIdentifier"));
          else
            GPSSensor.JNIOnExitAlertArea(extras.getString("regionIdentifier"));

        } catch (Exception e) {
        }

      }
    }
}
