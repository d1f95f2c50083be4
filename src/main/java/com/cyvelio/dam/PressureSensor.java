/*
 * Receives barometer events from Android's sensor framework and keeps at most one reading per
 * frequency milliseconds. Each kept reading goes to native code through PutPressureData, with the
 * wall-clock time and the first event value.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class PressureSensor extends GenericSensor {

    long timestampPressure;
    long timestampPressureSys;
    float valuePressure;
    long previousTimestamp = 0;

    public PressureSensor(Context context) {
        super(context, Sensor.TYPE_PRESSURE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {

        if ( event.sensor.getType() == Sensor.TYPE_PRESSURE ) {
            timestampPressureSys = System.currentTimeMillis();

            // The first event always passes. After that, an event passes only once frequency
            // milliseconds have gone by since the last accepted one. For example, with frequency
            // 100: accepted at 1000, dropped at 1050, accepted at 1100.
            if(previousTimestamp == 0 ){
                previousTimestamp = timestampPressureSys;
            }else if((previousTimestamp + frequency) <= timestampPressureSys){
                previousTimestamp = timestampPressureSys;
            }
            else
            {
                return;
            }

            timestampPressure = event.timestamp;
            valuePressure = event.values[0];

            PutPressureData(timestampPressureSys, valuePressure);
        }
    }

    // JNI function to send the data to the native library (C++)
    native void PutPressureData(long timestamp, float pressure);
};
