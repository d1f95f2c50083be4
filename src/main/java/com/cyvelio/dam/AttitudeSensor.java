/*
 * Takes orientation events and throttles them by wall-clock time in the same way as the
 * accelerometer path. It converts yaw, pitch and roll from degrees to radians and passes them to
 * the native PutAttitudeData. While DAMNative's encoder reports recording, it also sends them to
 * that encoder as TAttitudeData.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.concurrent.TimeUnit;

public class AttitudeSensor extends GenericSensor{

    long previousTimestamp = 0;
    boolean initialized = false;
    float valueYaw;
    float valuePitch;
    float valueRoll;
    long timestampAttSys;
    long timestampAtt;
    /**
     * Pi divided by 180, so 90 degrees becomes about 1.5708 radians.
     */
    final float degreesToRadians = 0.017453292f;

    public AttitudeSensor(Context context) {
        super(context, Sensor.TYPE_ORIENTATION);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType()== Sensor.TYPE_ORIENTATION) {
            timestampAttSys = System.currentTimeMillis();

            // The first event is always kept; after that, events are dropped until at least
            // frequency milliseconds have passed since the last kept one.
            if ( previousTimestamp == 0 ) {
                previousTimestamp = timestampAttSys;
            }

            else if ((previousTimestamp+frequency) > timestampAttSys) {
                return;
            }
            else {
                previousTimestamp = timestampAttSys;
            }

            timestampAtt = event.timestamp;
            valueYaw = event.values[0];   // yaw (Heading)
            valuePitch = event.values[1];   // pitch
            valueRoll = event.values[2];   // roll

            PutAttitudeData(timestampAttSys, valueYaw * degreesToRadians, valuePitch * degreesToRadians, valueRoll * degreesToRadians);

            IVideoEncoder inst = DAMNative.getVideoEncoder();
            if (inst != null && inst.isRecording()){
                double time = System.currentTimeMillis() / 1000.;
                double timeInternal = TimeUnit.NANOSECONDS.toMillis(event.timestamp)/1000.;
                // TAttitudeData takes roll, then yaw, then pitch, which differs from the yaw,
                // pitch, roll order of PutAttitudeData, so keep each call's own order when
                // editing.
                inst.captureAttitude(new TAttitudeData(true, time, timeInternal, valueRoll * degreesToRadians, valueYaw * degreesToRadians, valuePitch * degreesToRadians));
            }
        }
    }

    native void PutAttitudeData(long timestamp, float yaw, float pitch, float roll);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
