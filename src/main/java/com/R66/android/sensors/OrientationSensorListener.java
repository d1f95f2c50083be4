/*
 * Classifies how the device is held from the first usable accelerometer reading. It stores the
 * result as an int in the default shared preferences and then notifies the listener. After that
 * one reading, every later sensor event is ignored.
 */
package com.R66.android.sensors;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;

public class OrientationSensorListener implements SensorEventListener {

	public interface OrientationListener {
		public void onOrientationUpdated();
	}

	private Context context;
	private OrientationListener listener;
	private boolean interpretSensorData = true;

	public OrientationSensorListener(Context context, OrientationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent e) {
		synchronized (this) {
			if (!interpretSensorData || e == null || e.sensor == null) {
				return;
			}

			// Uses only x and y. If y is between -4.7 and 4.7, x >= 0 gives 0 and x < 0 gives 8.
			// If y <= -4.7 the result is 9, and if y >= 4.7 it stays 1. For example, x=9.6 and
			// y=0.3 gives 0.
			if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER && e.values != null && e.values.length > 2) {
				float x = e.values[0];
				float y = e.values[1];

				double valueY = y;
				int mobileOrient = 1;

				if (valueY < 4.7 && valueY > -4.7) {
					mobileOrient = x >= 0 ? 0 : 8;
				}
				else if (y < 0) {
					mobileOrient = 9;
				}

				//Save local orientation
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// commit() writes synchronously, so the value is already stored when the listener
				// reads it.
				prefs.edit().putInt("com.magicearth.device.real.orientation", mobileOrient).commit();

				if (this.listener != null) {
					this.listener.onOrientationUpdated();
				}
				// This is a one-shot flag. Nothing here sets it back to true, so a fresh instance
				// is needed for another reading.
				interpretSensorData = false;
			}
		}
	}
}
