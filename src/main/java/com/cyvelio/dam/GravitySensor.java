/*
 * Handles gravity readings: throttles them to one per 25 ms of wall-clock time, converts them to
 * units of g with the sign reversed, and passes them to native code and, while recording, to the
 * video encoder.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.concurrent.TimeUnit;

public class GravitySensor extends GenericSensor {
	public GravitySensor(Context context) {
		super(context, Sensor.TYPE_GRAVITY);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	long previousTimestamp = 0;
	long timestampGravSys;
	long timestampGrav;
	float valueGravityX;
	float valueGravityY;
	float valueGravityZ;
	native void PutGravityData(long timestamp, float gravityX, float gravityY, float gravityZ);
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_GRAVITY) {
			return;
		}
			timestampGravSys = System.currentTimeMillis();
		// The first event sets the reference time and is kept. Later events are dropped until at
		// least frequency ms have passed, e.g. after one kept at 1000 ms, an event at 1020 is
		// dropped and one at 1025 is kept.
		if(previousTimestamp == 0)
			previousTimestamp = timestampGravSys;
		else
		if (previousTimestamp + frequency <= timestampGravSys)
			previousTimestamp = timestampGravSys;
		else
			return;

		timestampGrav = event.timestamp;
		valueGravityX = event.values[0];
		valueGravityY = event.values[1];
		valueGravityZ = event.values[2];

		// Dividing by -9.81 gives g with the sign reversed, e.g. 9.81 m/s² becomes -1.0.
		PutGravityData( timestampGravSys, valueGravityX/-9.81f, valueGravityY/-9.81f, valueGravityZ/-9.81f);

		IVideoEncoder ve = DAMNative.getVideoEncoder();
        if(ve != null) {
            // event.timestamp is in nanoseconds; it is converted to milliseconds and then divided
            // by 1000 into seconds.
            if(ve.isRecording())
				ve.captureGravity(new TGravityData(true,(double) System.currentTimeMillis() / 1000.0, (double) TimeUnit.NANOSECONDS.toMillis(event.timestamp) / 1000.0,valueGravityX/-9.81f, valueGravityY/-9.81f, valueGravityZ/-9.81f));
        }
	}


}
