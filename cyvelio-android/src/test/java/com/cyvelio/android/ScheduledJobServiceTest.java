/*
 * Runs the job service directly and checks that it starts the map activity. It then asks the
 * engine to schedule the night update with a negative delay and compares the alarm's trigger time
 * with the next local midnight. Finally it delivers that alarm's intent to AlarmReceiver while the
 * device is on mobile data and charging over USB, and expects no activity to start.
 */
package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.taskscheduler.AlarmReceiver;
import com.cyvelio.android.taskscheduler.JobServiceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The scheduled job: when the system runs the program's job service, the program starts; the engine's update asked
 * for with a negative delay is set for the next midnight, and an alarm that finds no Wi-Fi starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobServiceTest {
    @Test
    public void theJobStartsTheProgramAndANegativeDelayMeansMidnight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        // Clears what the map's startup launched, so the next started activity can only come from
        // the job.
        shadowOf(app).clearNextStartedActivities();
        // A false result from onStartJob means no work for the job is left running.
        assertFalse(Robolectric.setupService(JobServiceReceiver.class).onStartJob(null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());

        EnginePlayer.call(Native.class, "ScheduleUpdateDuringNight", -1, 3600);
        EnginePlayer.idle();
        Calendar midnight = Calendar.getInstance();
        // The expected trigger is tomorrow at 00:00:00.000 in the device's zone; for a run at
        // 14:20, that is the coming midnight.
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(midnight.getTimeInMillis(), alarm.getTriggerAtMs());

        // When the alarm comes on mobile data (charging), the job waits for Wi-Fi.
        NetworkTest.connect(app, ConnectivityManager.TYPE_MOBILE);
        // A sticky broadcast stays readable after it is sent, so the charging state is still there
        // when the alarm is handled.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // The alarm's intent is taken from its PendingIntent and delivered by hand.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
