/*
 * Wraps one screen-bright wake lock that keeps the backlight on, and lets the controller take
 * priority: while a controller call has the backlight on, calls from elsewhere are ignored until
 * the controller turns it off.
 */
package com.cyvelio.android.util;

import android.content.Context;
import android.os.PowerManager;

import com.cyvelio.android.app.R66Application;
import com.cyvelio.android.logging.R66Log;

public class R66WakeLock {
	private PowerManager.WakeLock wakeLock;
	private boolean lockedFromController = false;

	public R66WakeLock(R66Application app) {
		PowerManager pm = (PowerManager) app
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "a Tag");
		R66Log.info("Null wakeLock", " (re)Created wakeLock");
	}

	public void setBacklightOn(boolean on, boolean fromController) {
		if (lockedFromController && !fromController)
			return;

		// Only controller calls change the flag; other calls leave it untouched.
		lockedFromController = fromController ? on : lockedFromController;

		if (on && !wakeLock.isHeld()) {
			wakeLock.acquire();
		} else if (!on && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public boolean isBacklightOn() {
		return wakeLock.isHeld();
	}
}
