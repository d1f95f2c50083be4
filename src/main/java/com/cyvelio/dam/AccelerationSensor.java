/*
 * Takes accelerometer events, drops those that arrive too soon after the last kept one, and sends
 * each kept sample to the native PutAccelerationData. Before sending, each value has its sign
 * flipped and is scaled to units of gravity. While the encoder from DAMNative reports recording,
 * the sample also goes to that encoder as TAccelerationData. The only state carried between events
 * is previousTimestamp.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.concurrent.TimeUnit;

public class AccelerationSensor extends GenericSensor{

    long previousTimestamp = 0;
    float valueAccX;
    float valueAccY;
    float valueAccZ;
    long timestampAccSys;
    long timestampAcc;

    public AccelerationSensor(Context context) {
        super(context, Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER) {

            timestampAccSys = System.currentTimeMillis();
            // Zero means no sample has been kept yet, so the first event always passes. Later,
            // with frequency 100 and previousTimestamp 1000, an event at 1050 is dropped and one
            // at 1100 is kept.
            if ( previousTimestamp == 0 ) {
                previousTimestamp = timestampAccSys;
            }

            else if ((previousTimestamp+frequency)>timestampAccSys)
                return;

            else
                previousTimestamp = timestampAccSys;


            timestampAcc = event.timestamp;
            valueAccX = event.values[0];
            valueAccY = event.values[1];
            valueAccZ = event.values[2];

            // A resting z reading of about 9.81 becomes -1.0 here.
            this.PutAccelerationData(timestampAccSys, valueAccX/-9.81f, valueAccY/-9.81f, valueAccZ/-9.81f);

            IVideoEncoder inst = DAMNative.getVideoEncoder();
            if (inst != null && inst.isRecording()){
                double time = System.currentTimeMillis() / 1000.;
                // event.timestamp is in nanoseconds and is cut to whole milliseconds before
                // becoming seconds, so 1,234,567,890 ns gives 1.234.
                double timeInternal = TimeUnit.NANOSECONDS.toMillis(event.timestamp) /1000.;
                // Value is divided by -9.81 to express the acceleration in units of gravity
                inst.captureAcceleration(new TAccelerationData(true, time, timeInternal, valueAccX/-9.81f, valueAccY/-9.81f, valueAccZ/-9.81f));
            }

        }
    }


    native void PutAccelerationData(long timestamp, float x, float y, float z);

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
