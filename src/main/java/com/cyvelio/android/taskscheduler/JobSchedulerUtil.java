/*
 * Schedules a single wake-up broadcast to AlarmReceiver through AlarmManager. scheduleJob turns a
 * start offset into an absolute wall-clock time and hands it to scheduleJobViaAlarmManager, which
 * sets the alarm. A non-negative offset counts in seconds from now, and a negative one selects the
 * next local midnight.
 */
package com.cyvelio.android.taskscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class JobSchedulerUtil {
    public static void scheduleJob(Context context, int startSeconds, int taskId) {
        Calendar currentTime = Calendar.getInstance();
        // Example: startSeconds 90 called at 10:00:00 gives an alarm at 10:01:30.
        int delayPeriod = startSeconds;
        if (startSeconds < 0) {
            // negative start: run at the next midnight
            delayPeriod = 0;
            // Adding a day and then zeroing the time fields gives the start of tomorrow, so a call
            // at 23:59 on the 31st fires at 00:00 on the 1st of the next month.
            currentTime.add(Calendar.DAY_OF_MONTH, 1);

            currentTime.set(Calendar.HOUR_OF_DAY, 0);
            currentTime.set(Calendar.MINUTE, 0);
            currentTime.set(Calendar.SECOND, 0);
            currentTime.set(Calendar.MILLISECOND, 0);
        }

        scheduleJobViaAlarmManager(context, currentTime, delayPeriod, taskId);
    }

    public static void scheduleJobViaAlarmManager(Context context, Calendar currentTime, int delayPeriod, int taskId) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        // Request code 0 and an equal explicit intent give the same PendingIntent on every call,
        // so setting it cancels any alarm set earlier for it.
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP compares against wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis() + (delayPeriod * 1000), pendingAlarmIntent);
    }
}
