/*
 * Handles uncalibrated gyroscope events. Each sample passes a throttle of one per frequency
 * milliseconds, then goes to native code with the wall-clock time. While DAMNative's video encoder
 * exists and is recording, the sample is also handed to the encoder as a TRotationRateData.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.concurrent.TimeUnit;

public class RotationRateSensor extends GenericSensor {

    long timestampGyro;
    long timestampGyroSys;
    long previousTimestamp = 0;

    float valueGyroX;
    float valueGyroY;
    float valueGyroZ;

    public RotationRateSensor(Context context) {
        super(context, Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {

        if ( event.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED ) {
            timestampGyroSys = System.currentTimeMillis();

            // The first event passes; after that, only events at least frequency milliseconds
            // after the last accepted one are kept.
            if(previousTimestamp == 0 ){
                previousTimestamp = timestampGyroSys;
            }else if((previousTimestamp + frequency) <= timestampGyroSys){
                previousTimestamp = timestampGyroSys;
            }
            else
            {
                return;
            }

            timestampGyro = event.timestamp;
            // Only the first three values are kept, the rates about x, y and z; the uncalibrated
            // sensor's drift estimates in values[3] to values[5] are not used.
            valueGyroX = event.values[0];
            valueGyroY = event.values[1];
            valueGyroZ = event.values[2];

            PutRotationRateData(timestampGyroSys, valueGyroX, valueGyroY, valueGyroZ);

            IVideoEncoder encoder = DAMNative.getVideoEncoder();
            if(encoder != null && encoder.isRecording()) {
                // Both times are given in seconds. The first comes from the wall clock, so 12345
                // ms becomes 12.345. The second is the event's nanosecond clock truncated to whole
                // milliseconds first, so 2500000999 ns gives 2.5.
                TRotationRateData rotationRate = new TRotationRateData(
                        true,
                        (double)System.currentTimeMillis() / 1000.0,
                        (double)TimeUnit.NANOSECONDS.toMillis(event.timestamp) / 1000.0,
                        valueGyroX,
                        valueGyroY,
                        valueGyroZ);
                encoder.captureRotationRate(rotationRate);
            }
        }
    }

    // JNI function to send the data to the native library (C++)
    native void PutRotationRateData(long timestamp, float x, float y, float z);
}
