/*
 * Forwards orientation sensor readings to the native engine, but only after the application
 * reports the engine as initialized and while forwarding is switched on. Before the azimuth is
 * sent with the other two sensor values, it is shifted to match the current map screen orientation
 * and wrapped back into 0..360. Switching forwarding off tells the engine that compass data is
 * unavailable.
 */
package com.cyvelio.android.sensors;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;

public class CompassRotateListener implements SensorEventListener {

	public int perspective = 0;
	/**
	 * Written by setSendOrientationToEngine and read in onSensorChanged; volatile, so a write is
	 * visible to whichever thread delivers sensor events.
	 */
	private volatile boolean sendOrientationToEngine;

	private int currentAccuracy = -1;

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!GEMApplication.getInstance().isEngineInitialized()) {
			return;
		}

		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION
				&& sendOrientationToEngine) {
			double azimuth = (double) event.values[0];
			MainMapActivity mainMapActivity = Native.getMapActivity();
			if (mainMapActivity != null) {
				// compensate the azimuth for the orientation of the map screen
				switch (mainMapActivity.getMapOrientation()) {
				// Orientation 1 adds 90 degrees, 2 subtracts 180 and 3 subtracts 90; any other
				// value, including 0, leaves the azimuth as read.
				case 1:
					azimuth = azimuth + 90;
					break;

				case 2:
					azimuth = azimuth - 180;
					break;

				case 3:
					azimuth = azimuth - 90;
					break;
				}

				// A single wrap is enough because the shift moves a 0..360 reading by at most 180
				// either way; for example, 300 with orientation 1 becomes 390 and then 30.
				if (azimuth < 0)
					azimuth += 360;
				else if (azimuth > 360) {
					azimuth -= 360;
				}
			}

			// When no map activity is returned, the raw azimuth is sent without any shift.
			Native.setCompassData(azimuth, (double) event.values[1],
					(double) event.values[2]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Only keeps the latest accuracy, and returns early when the value repeats.
		if (currentAccuracy == accuracy) {
			return;
		}

		currentAccuracy = accuracy;
	}

	private String getStringRes(int resId) {
		Context c = GEMApplication.getInstance().getApplicationContext();
		if (c == null) {
			GEMLog.error(this, "TSettingsItem: the context is null");
			return null;
		} else {
			Resources res = c.getResources();
			return res.getString(resId);
		}
	}

	public void resetPerspective() {
		perspective = 0;
	}

	public void setSendOrientationToEngine(boolean sendOrientation) {
		this.sendOrientationToEngine = sendOrientation;
		if (!sendOrientation) {
			Native.setCompassDataUnavailable();
		}
	}
}
