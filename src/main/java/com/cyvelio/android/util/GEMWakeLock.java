package com.cyvelio.android.util;

import android.content.Context;
import android.os.PowerManager;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;

/**
 * Wraps one screen-bright wake lock that is created once and reused for every call.
 */
public class GEMWakeLock {

    private PowerManager.WakeLock wakeLock = null;
    private boolean lockedFromController = false;

    public GEMWakeLock (GEMApplication app){
        PowerManager pm =
                (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        // ON_AFTER_RELEASE keeps the screen lit a little longer after release instead of dimming
        // at once.
        wakeLock = pm.newWakeLock (PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "a Tag");
        GEMLog.info ("Null wakeLock", " (re)Created wakeLock");
    }

    /**
     * methods to control screen on states
     * @param fromController if the caller is active controller the lock will not be removed unless
     *                       the releasing call comes from the same controller.
     */
    public void setBacklightOn (boolean isOn, boolean fromController){
        // Once a controller call has turned the light on, non-controller calls are ignored until a
        // controller call turns it off.
        if (lockedFromController && !fromController){
            // if the last guy didn't have authority through fromController
            // he has no authority here.
            return;
        }

        if (fromController) {
            // if fromController is true the current lock must coincide with isOn
            lockedFromController = isOn;
        } else {
            // allow anyone to lock but only authorized personnel to unlock!
            lockedFromController = false;
        }

        if (isOn) {
            // The isHeld checks keep repeated calls from stacking acquisitions on the
            // reference-counted lock, so one release always frees it.
            if (!wakeLock.isHeld()){
                wakeLock.acquire();
            }
        } else {

            if (wakeLock.isHeld()){
                wakeLock.release();
            }
        }
    }

    public boolean isBacklightOn() {
        return wakeLock.isHeld();
    }
}
