/*
 * Reads gyroscope events through GenericSensor and forwards x, y, z rotation rates to native code.
 * Events closer together than frequency milliseconds of wall-clock time are dropped.
 */
package com.zenrelor.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class RotationRateSensor extends GenericSensor {
	
	float valueGyroX;
	float valueGyroY;
	float valueGyroZ;

	long timestampGyro;
	long timestampGyroSys;

	/**
	 * 0 means no sample has been accepted yet. Otherwise it holds the wall-clock ms of the last
	 * sample sent.
	 */
	long previousTimestamp;

	public RotationRateSensor(Context ctx) {
		super(ctx, android.hardware.Sensor.TYPE_GYROSCOPE);

		previousTimestamp = 0;


	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if( event.sensor.getType() == android.hardware.Sensor.TYPE_GYROSCOPE ) {

			timestampGyroSys = System.currentTimeMillis();

			// Skip events arriving faster than the configured frequency
			if( previousTimestamp == 0 ) {
				previousTimestamp = timestampGyroSys;
			}else{
				// Example with frequency 20: the last sample was accepted at 1000, so an event at
				// 1015 is dropped and one at 1020 is sent.
				if( (previousTimestamp + frequency) > timestampGyroSys ) {
					return;
				} else {
					previousTimestamp = timestampGyroSys;
				}
			}

			// The sensor's own timestamp is kept here, but the native call below receives the
			// wall-clock ms instead.
			timestampGyro = event.timestamp;
			valueGyroX = event.values[0];
			valueGyroY = event.values[1];
			valueGyroZ = event.values[2];
			PutRotationRateData( timestampGyroSys, valueGyroX, valueGyroY, valueGyroZ );
		}
		
	}

	//JNI Interface
	native void PutRotationRateData( long timestamp, float x, float y, float z );
	
}
