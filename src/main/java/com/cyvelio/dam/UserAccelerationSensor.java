/*
 * Forwards linear acceleration, gravity already removed, to the native engine and, while
 * recording, to the video encoder. Each value is divided by -9.81, so m/s² become g with the sign
 * flipped. Events come at most once per frequency interval.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.concurrent.TimeUnit;

/**
 * Acceleration without gravity (TYPE_LINEAR_ACCELERATION), in g with the sign flipped like
 * AccelerationSensor.
 */
public class UserAccelerationSensor extends GenericSensor {

    /**
     * Zero marks that no event has passed yet; after that it holds the wall-clock ms of the last
     * event that passed.
     */
    long previousTimestamp = 0;

    public UserAccelerationSensor(Context context) {
        super(context, Sensor.TYPE_LINEAR_ACCELERATION);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LINEAR_ACCELERATION) {
            return;
        }
        long timestampSys = System.currentTimeMillis();
        // Same throttle as the other sensors: the first event passes, later ones after frequency ms.
        if (previousTimestamp == 0) {
            previousTimestamp = timestampSys;
        } else if (previousTimestamp + frequency > timestampSys) {
            return;
        } else {
            previousTimestamp = timestampSys;
        }

        // Example: 9.81 m/s² on x becomes -1.0.
        float x = event.values[0] / -9.81f;
        float y = event.values[1] / -9.81f;
        float z = event.values[2] / -9.81f;
        PutUserAccelerationData(timestampSys, x, y, z);

        IVideoEncoder inst = DAMNative.getVideoEncoder();
        if (inst != null && inst.isRecording()) {
            // Both times are in seconds: wall-clock ms / 1000 and the sensor's nanosecond clock
            // truncated to ms, e.g. 2,500,000,000 ns → 2500 ms → 2.5 s.
            inst.captureUserAcceleration(new TUserAccelerationData(true, timestampSys / 1000.,
                    TimeUnit.NANOSECONDS.toMillis(event.timestamp) / 1000., x, y, z));
        }
    }

    native void PutUserAccelerationData(long timestamp, float x, float y, float z);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
