/*
 * Feeds orientation-sensor readings to the native engine while sending is enabled and the engine
 * is initialized, first rotating the heading to match the map's orientation.
 * setSendOrientationToEngine switches the feed on and off, and turning it off also tells the
 * engine compass data is unavailable.
 */
package com.cyvelio.magicearth.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;

public class CompassRotateListener implements SensorEventListener {

	private int currentAccuracy = -1;

	public int perspective = 0;

	// Whether the compass values are sent to the native module.
	private volatile boolean sendOrientationToEngine;

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (R66Application.getInstance().isEngineInitialized() && event.sensor.getType() == Sensor.TYPE_ORIENTATION
				&& sendOrientationToEngine) {
			// Adjust the heading to the current map orientation.
			double heading = event.values[SensorManager.DATA_X];
			MainMapActivity mainActivity = Native.getMapActivity();
			if (mainActivity != null) {
				int orientation = mainActivity.getMapOrientation();
				// Orientation 1 adds 90°, 2 subtracts 180° and 3 subtracts 90°; any other value
				// leaves the heading as it is. Without a map activity the raw heading is sent.
				switch (orientation) {
				case 1:
					heading += 90;
					break;

				case 2:
					heading -= 180;
					break;

				case 3:
					heading -= 90;
					break;

				default:
					break;
				}
				// A single wrap moves the result back into range. Example: 300 with orientation 1
				// becomes 390, then 30; 50 with orientation 2 becomes -130, then 230.
				if (heading < 0) {
					heading += 360;
				} else if (heading > 360) {
					heading -= 360;
				}
			}
			// Pitch and roll pass through unchanged.
			Native.setCompassData(heading, event.values[SensorManager.DATA_Y], event.values[SensorManager.DATA_Z]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (currentAccuracy != accuracy) {
			currentAccuracy = accuracy;
		}
	}

	private String getStringRes(int resId) {
		String strRet;
		Context appContext = R66Application.getInstance().getApplicationContext();
		if (appContext == null) {
			R66Log.error(this, "TSettingsItem: the context is null");
			strRet = null;
		} else {
			strRet = appContext.getResources().getString(resId);
		}
		return strRet;
	}

	public void resetPerspective() {
		perspective = 0;
	}

	public void setSendOrientationToEngine(boolean sendOrientationToEngine) {
		// The flag is volatile, so a change made on another thread is seen by the next sensor
		// callback.
		this.sendOrientationToEngine = sendOrientationToEngine;
		if (!sendOrientationToEngine) {
			Native.setCompassDataUnavailable();
		}
	}
}
