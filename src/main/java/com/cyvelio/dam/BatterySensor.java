/*
 * Receives battery broadcasts and passes a battery percentage, the charge status and a
 * whole-degree temperature to two native methods. Each broadcast makes one call to each, in that
 * order, unless reading the extras throws.
 */
package com.cyvelio.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class BatterySensor extends BroadcastReceiver {
    @Override
    public  void onReceive(Context context, Intent intent) {
        try {
            // Any extra absent from the intent reads as -1.
            int l = intent.getIntExtra (BatteryManager.EXTRA_LEVEL, -1);
            int s = intent.getIntExtra (BatteryManager.EXTRA_SCALE, -1);
            int c = intent.getIntExtra (BatteryManager.EXTRA_STATUS, -1);
            int t = intent.getIntExtra (BatteryManager.EXTRA_TEMPERATURE, -1);
            int h = intent.getIntExtra (BatteryManager.EXTRA_HEALTH, -1);

            // Level is rescaled to a percentage of the scale: level 45 on scale 50 gives 90. A
            // missing or zero level or scale reports 50 instead.
            int level = (l > 0 && s > 0) ? (int) Math.round((((float) l / (float) s) * 100.0f)) : 50;
            // The temperature extra is in tenths of a degree, so 315 becomes 31 by integer
            // division, whatever the health reports.
            int temp = (int) (t / 10);

            // The charge status extra is passed as the second argument.
            PutBatteryInfo(level, c);
            PutTemperatureInfo(temp);
        }
        catch (Exception ex) {
            // On any exception neither native method is called for this broadcast.
            return;
        }
    }

    public static native void PutBatteryInfo(int Level, int Reason);

    public static native void PutTemperatureInfo (int Temperature);
}
