/*
 * Runs the data module as the engine would. Before InitDAM it loads the native library, grants
 * location permissions, adds an accelerometer, sends a charging battery broadcast and sets
 * high-accuracy location. It then starts three sensors, feeds one acceleration event, fires and
 * removes an area alert, runs the timer briefly and stops everything. It prints values rather than
 * asserting them, so it serves as a runnable walk-through.
 */
package com.cyvelio.dam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The engine's part, played on Robolectric's device: loads the engine stand-in (libMagicEarthNative, which answers
 * the dam's natives), makes the calls the engine makes and prints what comes back.
 * Run: mvn -B -q install -f dam/pom.xml -Dtest=DamExample
 */
@RunWith(RobolectricTestRunner.class)
public class DamExample {
    @Test
    public void engineDrivesTheDam() throws Exception {
        System.loadLibrary("MagicEarthNative");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The platform keeps a sticky broadcast, so the module reads level 37 of scale 50, which
        // the jobs test expects as 74 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        IDataAbstractionModule dam = DAMNative.InitDAM(app, activity);
        System.out.println("DAM initialized: " + DAMNative.isDAMInitialized() + ", API level " + dam.GetAPILevel()
                + ", battery " + dam.GetBatteryLevel() + "% status " + dam.GetBatteryStatus());
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Acceleration);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Battery);
        dam.startSensor(IDataAbstractionModule.eDT_Raw_Position);
        // Idling runs whatever the starts posted to the main looper before an event is sent.
        ShadowLooper.idleMainLooper();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1_000_000_000L).setValues(new float[] {0f, 0f, 9.81f}).build());
        System.out.println("availability: acceleration " + dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_Acceleration)
                + ", position " + dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_Position)
                + ", pressure " + dam.getAvailabilityForSensor(IDataAbstractionModule.eDT_Raw_Pressure));

        dam.addalertGPSSensor(44.43, 26.1, 200, "home");
        // FLAG_NO_CREATE only finds the PendingIntent the module registered for this alert,
        // matched by request code "home".hashCode() and the action; if there is none, getBroadcast
        // returns null and send throws.
        PendingIntent.getBroadcast(app, "home".hashCode(), new Intent("com.cyvelio.dam.PROXIMITY_ALERT"), PendingIntent.FLAG_NO_CREATE)
                .send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
        ShadowLooper.idleMainLooper();
        System.out.println("area alert 'home' entered and handed to the engine");
        dam.removealertGPSSensor("home");

        // The sleep and the idle after it give the timer's ticks time to be delivered before
        // StopTimer.
        dam.StartTimer(10);
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        dam.StopTimer();
        System.out.println("timer ticked; resolutions " + dam.GetAvailableResolutions() + ", logs '" + IDataAbstractionModule.GetAvailableLogs() + "'");
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Acceleration);
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Battery);
        dam.stopSensor(IDataAbstractionModule.eDT_Raw_Position);
        DAMNative.stopDAM();
    }
}
