/*
 * Classifies the first usable accelerometer reading into one of four screen orientations, saves it
 * to the default shared preferences and notifies the listener; every later reading is ignored.
 */
package com.cyvelio.magicearth.sensors;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;

public class OrientationSensorListener implements SensorEventListener {

	private Context context;

	/**
	 * Cleared after the first interpreted reading, so each instance stores only one orientation.
	 */
	private boolean interpretSensorData = true;

	private OrientationListener orientationListener;

	public OrientationSensorListener(final Context context, final OrientationListener listener) {
		this.context = context;
		this.orientationListener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The instance lock keeps a second reading from being interpreted before the flag is
		// cleared.
		synchronized (this) {
			if (!interpretSensorData
					|| (event == null || event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || event.values == null || event.values.length <= 2)) {
				return;
			}

			// Interpret data:

			float x = event.values[0];
			float y = event.values[1];

			final double UNKNOWN_DEG = 4.7;
			int eOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			// |y| below 4.7 m/s² means gravity lies mostly along x: x ≥ 0 gives landscape and
			// negative x reverse landscape. Otherwise negative y gives reverse portrait and
			// positive y portrait. Example: (9.5, 1.0) is landscape and (0.3, -9.6) reverse
			// portrait; y of exactly ±4.7 falls to the portrait cases.
			if ((y < UNKNOWN_DEG) && (y > -UNKNOWN_DEG)) {
				if (x >= 0)
					eOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				else
					eOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else if (y < 0) {
				eOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// commit writes synchronously, so the value is stored before the listener is called.
			prefs.edit().putInt("com.magicearth.device.real.orientation", eOrientation).commit();

			if (orientationListener != null) {
				orientationListener.onOrientationUpdated();
			}
			interpretSensorData = false; // only the first reading is interpreted
		}
	}

	public interface OrientationListener {
		public void onOrientationUpdated();
	}
}
