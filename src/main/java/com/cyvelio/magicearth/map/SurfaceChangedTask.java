package com.cyvelio.magicearth.map;

import android.app.Activity;

import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;

import java.util.TimerTask;

/**
 * Timer task that starts native rendering only when the top activity is the main map activity;
 * unlike the camera tasks it calls the engine directly on the timer thread.
 */
public class SurfaceChangedTask extends TimerTask {

	@Override
	public void run() {
		Activity topActivity = Native.getTopActivity();
		if (topActivity != null && topActivity instanceof MainMapActivity) {
			R66Log.debug(this, "SurfaceChangedTask.run(): Native.startRendering()!");
			Native.startRendering();
		}
	}

}
