/*
 * Tracks screen power from system broadcasts and passes each transition to the native engine when
 * the engine is initialized. The static isScreenOn flag is shared by all receiver instances and
 * guards each direction. Repeated screen-off broadcasts therefore call Native.onScreenOff once,
 * and screen-on or user-present broadcasts call Native.onScreenOn once. Screen off also removes
 * the map activity's show-when-locked flags when forcing is enabled. Screen on and user present
 * always refresh the requested orientation.
 */
package com.R66.android.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Starts true, so a screen-on broadcast before any screen-off sends nothing to the engine.
     */
    @SuppressWarnings("deprecation")
    private static boolean isScreenOn = true;
    public static boolean flagActionUserPresent;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        R66Log.debug(this, "ScreenReceiver event!");

        MainMapActivity mapActivity = Native.getMapActivity();
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (isScreenOn) {
                isScreenOn = false;
                if (R66Application.getInstance().isEngineInitialized()) {
                    Native.onScreenOff();
                }
            }

            if (mapActivity != null && R66ActionBarActivity.getForceShowWhenLocked()) {
                mapActivity.removeShowWhenLockedFlags();
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            R66Application.getInstance().updateRequestedOrientation();
            if (!isScreenOn) {
                isScreenOn = true;
                if (R66Application.getInstance().isEngineInitialized()) {
                    Native.onScreenOn();
                }

            }
        }
    }

    public static boolean isScreenOn() {
        return isScreenOn;
    }
}
