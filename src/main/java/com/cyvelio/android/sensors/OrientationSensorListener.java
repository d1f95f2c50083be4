/*
 * Turns accelerometer readings into one of four screen orientation constants, saves the result in
 * the app's default shared preferences and then calls an optional callback. All the work happens
 * in onSensorChanged, under a lock on the listener. After the first usable accelerometer event it
 * clears interpretSensorData, and since nothing in the class sets it back, later events are
 * ignored.
 */
package com.cyvelio.android.sensors;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;

//
// This class is responsible for processing sensor data
// and storing the current device orientation in the default preferences.
// It uses the accelerometer to detect this.
//

public class OrientationSensorListener implements SensorEventListener 
{    
    /**
     * Used only to reach the default shared preferences when the orientation is stored.
     */
    private Context mContext;    
    private OrientationListener listener;
    
    /**
     * Called after the orientation has been committed, so an implementation can read the stored
     * value right away.
     */
    public interface OrientationListener {
        public void onOrientationUpdated();
    }

    public OrientationSensorListener(Context context, OrientationListener listener)
    {
        this.mContext = context;
        this.listener = listener;
    }

    // cleared after we've updated the orientation with the current one.
    private boolean interpretSensorData = true; 

    @Override
    public void onSensorChanged(SensorEvent event) 
    {
         synchronized (this)
         {
            // Drops events that arrive after an orientation has been stored, and events without a
            // sensor, before anything is written.
            if (!interpretSensorData || event == null || event.sensor == null) return;

            switch (event.sensor.getType()) 
            {
                case Sensor.TYPE_ACCELEROMETER: 
                {
                    // All three axis values must be present, but only x and y are read; z is
                    // ignored.
                    if (event.values == null || event.values.length <= 2) return;
                    float x = event.values[0];
                    float y = event.values[1];

                    int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    // Classifies by gravity along y, which is about 9.8 m/s² when the device is
                    // upright. y = 9.8 stays portrait, y = -9.8 gives reverse portrait, and y = 1
                    // gives reverse landscape with x = -9 or landscape with x = 9. The bounds are
                    // exclusive, so y = 4.7 counts as portrait.
                    if ((double)y < 4.7 && (double)y > -4.7) // device is not upright
                    {             
                        if (x < 0) // it is tilted to the right (inverted landscape)
                        {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        }
                        else
                        {
                            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                    }
                    else if (y < 0) // it is upside-down (upside-down portrait) 
                    {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    }

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("com.magicearth.device.real.orientation", orientation);
                    // commit writes synchronously, so the stored value is already readable when
                    // the listener is called.
                    editor.commit();

                    if (listener != null) {
                        listener.onOrientationUpdated();
                    }

                    // Cleared only after a successful store, so an event with too few values
                    // leaves the next accelerometer event eligible.
                    interpretSensorData = false;

                } break;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) 
    {
            
    }
}
