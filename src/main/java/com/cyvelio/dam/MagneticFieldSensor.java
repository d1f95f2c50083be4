package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.concurrent.TimeUnit;

/**
 * Forwards magnetometer readings to native code, keeping at most one event per frequency
 * milliseconds, and to the video encoder while it records.
 */
public class MagneticFieldSensor extends GenericSensor
{
    //the magnetic field timestamp obtained from the sensor
    long timestampMag;
    //the magnetic field system timestamp used to normalize the timestamp
    long timestampMagSys;
    //the timestamp of the previous sensor event
    long previousTimestamp = 0;
    //magnetic field values: valueMagX, valueMagY, valueMagZ
    float valueMagX, valueMagY, valueMagZ;
    
    public MagneticFieldSensor(Context context)
    {
        super(context, Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
        {
            //use the system time to normalize the timestamp
            timestampMagSys = System.currentTimeMillis();
            // The first event is always accepted.
            if ( previousTimestamp == 0)
                previousTimestamp = timestampMagSys;
            else
            {
            	// The timestamp advances only on accepted events. With frequency 100, events at 0,
            	// 50 and 120 ms keep 0 and 120.
            	if ( previousTimestamp + frequency > timestampMagSys ) return;
            	previousTimestamp = timestampMagSys;
            }

            timestampMag = event.timestamp;
            valueMagX = event.values[0];
            valueMagY = event.values[1];
            valueMagZ = event.values[2];
            // Native code receives wall-clock milliseconds, not the sensor time.
            PutMagneticFieldData(timestampMagSys, valueMagX, valueMagY, valueMagZ);
            IVideoEncoder enc = DAMNative.getVideoEncoder();
            if(enc != null && enc.isRecording())
            {
                long currentSystemTime = System.currentTimeMillis();
                // Nanoseconds truncated to milliseconds, then seconds: 1234567890 ns gives 1234
                // ms, 1.234 s.
                double timestamp = TimeUnit.NANOSECONDS.toMillis(event.timestamp);
                enc.captureMagneticField(new TMagneticFieldData(true, currentSystemTime/1000.0, timestamp/1000.0, valueMagX, valueMagY, valueMagZ));
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    native void PutMagneticFieldData(long pTimestamp, float x, float y, float z);
}
