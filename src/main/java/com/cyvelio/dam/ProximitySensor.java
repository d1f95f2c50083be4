/*
 * Samples the proximity sensor at most once per frequency milliseconds, using the same
 * first-event-then-interval gate as the other sensors, and passes the reading to native code as 0
 * or 1.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class ProximitySensor extends GenericSensor {

    long timestamp;
    long previousTimestamp = 0;

    public ProximitySensor(Context context) {
        super(context, Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if ( event.sensor.getType() == Sensor.TYPE_PROXIMITY ) {

            timestamp = System.currentTimeMillis();

            if(previousTimestamp == 0 ){
                previousTimestamp = timestamp;
            }else if((previousTimestamp + frequency) <= timestamp){
                previousTimestamp = timestamp;
            }
            else
            {
                return;
            }

            // Any nonzero distance becomes 1 and exactly 0 stays 0, so 5.0 gives 1. The gate above
            // uses wall-clock time, but the native call receives event.timestamp.
            int value = event.values[0] != 0 ? 1 : 0;
            PutProximityData(event.timestamp, value);
        }
    }

    public static native void PutProximityData(long timestamp, int state );
};
