/*
 * Forwards compass headings from the orientation sensor to the native engine, but only after the
 * application reports the engine is initialized and only while forwarding is switched on. The
 * heading is turned to match the map's orientation before it is sent. setSendOrientationToEngine
 * can switch forwarding on or off at any time. Switching it off also tells the engine that compass
 * data is unavailable.
 */
package com.R66.android.sensors;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;

public class CompassRotateListener implements SensorEventListener
{
	public int perspective					= 0;

	private int currentAccuracy				= -1;
	/**
	 * Marked volatile so that a change made by setSendOrientationToEngine on another thread is
	 * seen by the sensor callback.
	 */
	private volatile boolean sendOrientationToEngine;

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (!R66Application.getInstance().isEngineInitialized())
			return;

		switch (event.sensor.getType())
		{
			case Sensor.TYPE_ORIENTATION:
				if (sendOrientationToEngine)
				{
					double x = event.values[0];

					//Take into account current orientation
					MainMapActivity mma = Native.getMapActivity();
					if (mma != null) {
						// Shifts the heading by the map orientation code and then wraps it once
						// into range. For example, code 1 with a heading of 300 gives 390, which
						// wraps to 30. Code 2 with a heading of 100 gives -80, which wraps to 280.
						switch (mma.getMapOrientation()) {
						case 1:
							x += 90;
							break;
						case 2:
							x -= 180;
							break;
						case 3:
							x -= 90;
							break;
						default:
							break;
						}
						//Keep heading positive
						if (x < 0) {
							x += 360;
						}
						else if (x > 360) {
							x -= 360;
						}
					}

					// Pitch and roll (values[1] and values[2]) are passed on unchanged. The
					// heading is unwrapped only when no map activity exists.
					Native.setCompassData(x, event.values[1], event.values[2]);
				}
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		if (currentAccuracy == accuracy)
			return;

		currentAccuracy = accuracy;
	}

	private String getStringRes(int id)
	{
		Context context = R66Application.getInstance().getApplicationContext();
		if (context == null)
		{
			R66Log.error(this, "TSettingsItem: the context is null");
			return null;
		}

		Resources res = context.getResources();
		String strAnswer = res.getString(id);

		return strAnswer;
	}

	public void resetPerspective()
	{
		perspective = 0;
	}

	public void setSendOrientationToEngine(boolean send)
	{
		sendOrientationToEngine = send;
		if (!send)
			Native.setCompassDataUnavailable();
	}
}
