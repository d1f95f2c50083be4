/*
 * Watches device orientation and reports the display rotation to native code whenever it changes.
 * The constructor builds an OrientationEventListener but leaves it disabled; Start enables it, and
 * Stop or finalize disables it. The callback compares the display's current rotation with the last
 * one sent and forwards only changes, together with a wall-clock timestamp in milliseconds.
 */
package com.cyvelio.dam;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceOrientationSensor {

    private OrientationEventListener mOrientationEventListener = null;
    boolean initialized = false;
    int currentRotation_ = Surface.ROTATION_0;
    int  availability;
    boolean started;
    long timestampAcc;
    long timestampDeviceOrientationSys;

    public DeviceOrientationSensor(Context context){
        System.out.println("[DEV] Construct");
        if(context==null){
            System.out.println("[DEV] Context is NULL");
        }
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // SENSOR_DELAY_NORMAL sets how often callbacks arrive. The angle passed in is ignored in
        // favour of the display's rotation constant.
        mOrientationEventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (wm == null || wm.getDefaultDisplay() == null) {
                    return; // the rotation can't be read without a display
                }
                try {
                    int rotation = wm.getDefaultDisplay().getRotation();
                    // currentRotation_ starts at ROTATION_0, so nothing is sent until the display
                    // leaves it: turning to ROTATION_90 sends 1 once, and later callbacks at the
                    // same rotation send nothing. If the send throws, currentRotation_ is not
                    // updated and the next callback tries again.
                    if (rotation != currentRotation_) {
                        // orientation has changed
                        System.out.println("[DEV] prepare to send data");
                        timestampDeviceOrientationSys = System.currentTimeMillis();
                        PutDeviceOrientationData(timestampDeviceOrientationSys,rotation);
                        System.out.println("[DEV] data sent");
                        currentRotation_ = rotation;
                    }
                } catch (Exception e) {
                }
            }
        };
        availability = 1;
        started = false;
        initialized = true;
    }

    public void finalize(){
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            started = false;
            mOrientationEventListener = null;
        }
    }

    public int Start() {
        if (mOrientationEventListener != null) {
            // On a device that cannot detect orientation the listener stays disabled, yet started
            // is set and 0 is returned.
            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
            started = true;
            return 0;
        }
        return -1;
    }

    public int Stop() {
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            started = false;
            return 0;
        }
        return -1;
    }

    public int GetAvailability() {
        if (!initialized) {
            return -1;
        }
        // Returns -1 only before the constructor has finished, since the constructor sets
        // availability to 1 and initialized to true.
        return availability;
    }




    // JNI calls
    native void PutDeviceOrientationData(long timestamp, int rotation);
}
