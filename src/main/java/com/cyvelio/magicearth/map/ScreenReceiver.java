/*
 * Broadcast receiver that keeps screen state in a static flag and tells the native engine about
 * changes. On screen off it notifies the engine once per real change, stops the app for the top
 * activity and clears forced show-when-locked flags. On screen on or unlock it reapplies
 * orientation and, after an off state, resumes the engine.
 */
package com.cyvelio.magicearth.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;

public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Set by FakeActivity.onCreate.
	 */
	public static FakeActivity fakeActivity = null;
	private static boolean isScreenOn = true;
	public static boolean flagActionUserPresent = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		R66Log.debug(this, "ScreenReceiver event!");
		MainMapActivity mapActivity = Native.getMapActivity();
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// The flag filters repeated broadcasts so the native calls run only on a real change;
			// the engine is told only once it is initialized, yet the flag still flips.
			if (isScreenOn) {
				isScreenOn  = false;
				if (R66Application.getInstance().isEngineInitialized()) {
					Native.onScreenOff();
				}
			}
			// Unlike the native call, this runs on every screen-off broadcast.
			R66Application.onStopApp(Native.getTopActivity());
			if (mapActivity != null && R66ActionBarActivity.getForceShowWhenLocked()) {
				mapActivity.removeShowWhenLockedFlags();
			}
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			R66Application.getInstance().updateRequestedOrientation();
			if (!isScreenOn) {
				isScreenOn = true;
				if (R66Application.getInstance().isEngineInitialized()) {
					Native.onScreenOn();
					Native.onEnterForeground();
				}
			}
		}

	}

	public static boolean isScreenOn() {
		return isScreenOn;
	}
	
}
