/*
 * Turns orientation events into a compass heading. Events are throttled by wall-clock time, and
 * the azimuth is shifted to match the display rotation and wrapped back into range. It is then
 * passed, with the latest accuracy from onAccuracyChanged, to the static native PutCompassData.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class CompassSensor extends GenericSensor{
    long previousTimestamp = 0;
    /**
     * Holds the last accuracy reported for the orientation sensor; the initial value is sent until
     * the first report arrives.
     */
    private int m_accuracy = 23;

    public CompassSensor(Context context) {
        super(context, Sensor.TYPE_ORIENTATION);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType()== Sensor.TYPE_ORIENTATION)
            m_accuracy = accuracy;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType()== Sensor.TYPE_ORIENTATION) {
            long timeInMillis = System.currentTimeMillis();

            if ( previousTimestamp == 0 )
                previousTimestamp = timeInMillis;

            else if ((previousTimestamp+frequency) > timeInMillis)
                return;
            else
                previousTimestamp = timeInMillis;

            float l_azimuth = event.values[0];
            int displayRotation = 0;
            WindowManager wm;
           // If the window manager or the display is unavailable, rotation stays 0 and the azimuth
           // is left unshifted.
           if((wm = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE)) != null) {
               Display display;
               if ((display = wm.getDefaultDisplay()) != null) {
                   displayRotation = display.getRotation();
               }
           }
            // compensate the azimuth for the display rotation
            switch (displayRotation) {
            case Surface.ROTATION_90:
                l_azimuth-=90;
                break;
            case Surface.ROTATION_180:
                l_azimuth-=180;
                break;
            case Surface.ROTATION_270:
                l_azimuth+=90;
                break;
            default:
            }

            // One step is enough because the shift is at most 180 degrees. With ROTATION_90, 30
            // becomes -60 and then 300; with ROTATION_270, 300 becomes 390 and then 30. Exactly
            // 360 is kept as it is.
            if (l_azimuth < 0.0)
                l_azimuth += 360.0;
            else if (l_azimuth > 360.0)
                l_azimuth -= 360.0;

            PutCompassData(timeInMillis, l_azimuth, m_accuracy);
        }
    }

    static native public void PutCompassData(double timestamp, float azimuth, int accuracy);
}
