package com.cyvelio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.taskscheduler.JobServiceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The scheduled job: when the system runs the program's job service, the program starts; and the engine's update
 * asked for with a negative delay is set for the next midnight.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledJobServiceTest {
    @Test
    public void theJobStartsTheProgramAndANegativeDelayMeansMidnight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnginePlayer.startToMap();
        shadowOf(app).clearNextStartedActivities();
        assertTrue(Robolectric.setupService(JobServiceReceiver.class).onStartJob(null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());

        EnginePlayer.call(Native.class, "ScheduleUpdateDuringNight", -1, 3600);
        EnginePlayer.idle();
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(midnight.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
    }
}
