/*
 * Asks the engine to schedule the night update with a 90 second delay. It checks that the alarm is
 * set at least that far ahead and targets AlarmReceiver. It then delivers the alarm's intent on a
 * connected Wi-Fi network while on AC power, where the receiver must start the map activity.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.taskscheduler.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The engine's night update: an alarm for AlarmReceiver, which on Wi-Fi while charging starts the program's job. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledUpdateTest {
    @Test
    public void theAlarmRunsTheJobOnWifiWhileCharging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        // Taken before the call, so the trigger time cannot come earlier than before plus the
        // delay.
        long before = System.currentTimeMillis();
        EnginePlayer.call(Native.class, "ScheduleUpdateDuringNight", 90, 3600);
        EnginePlayer.idle();

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The delay of 90 counts as seconds: 90 × 1000 gives 90_000 ms.
        assertTrue(alarm.getTriggerAtMs() >= before + 90_000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // The device: on Wi-Fi, plugged in.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments in order: the Wi-Fi type, subtype 0, available, and connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Clears what startup launched, so the check below sees only the receiver's start.
        shadowOf(app).clearNextStartedActivities();

        new AlarmReceiver().onReceive(app, fired);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
    }
}
