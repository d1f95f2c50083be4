/*
 * Reacts to screen-off, screen-on and user-present broadcasts. A static screen state makes the
 * native engine receive onScreenOff and onScreenOn only on a real transition, and only once the
 * engine is initialized. Screen-off also removes the show-when-locked flags from the map activity
 * when forced showing is on. Screen-on or unlock refreshes the requested orientation every time.
 */
package com.cyvelio.android.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;

public class ScreenReceiver extends
        BroadcastReceiver {

    public static boolean flagActionUserPresent = false;
    private static boolean isScreenOn = true;

    public ScreenReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        GEMLog.debug(this, "ScreenReceiver event!");
        MainMapActivity mapActivity = Native.getMapActivity();
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // This ignores repeated screen-off broadcasts. The state flips even when the engine is
            // not yet initialized, so that transition is not replayed later.
            if (isScreenOn) {
                isScreenOn = false;
                if (GEMApplication.getInstance().isEngineInitialized()) {
                    Native.onScreenOff();
                }
            }

            if (mapActivity != null && GEMActionBarActivity.getForceShowWhenLocked()) {
                mapActivity.removeShowWhenLockedFlags();
            }
        }
        else
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) ||
                intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

            GEMApplication.getInstance().updateRequestedOrientation();

            if (!isScreenOn) {
                isScreenOn = true;
                if (GEMApplication.getInstance().isEngineInitialized()) {
                    Native.onScreenOn();
                }
            }
        }
    }

    public static boolean isScreenOn() {
        return isScreenOn;
    }
}
