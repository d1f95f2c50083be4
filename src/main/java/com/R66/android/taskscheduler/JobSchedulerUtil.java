/*
 * Schedules a repeating wakeup broadcast to AlarmReceiver. scheduleJob picks the first trigger
 * time, either the next local midnight or now plus a delay in seconds, and
 * scheduleJobViaAlarmManager registers that time with AlarmManager.
 */
package com.R66.android.taskscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class JobSchedulerUtil 
{
	static public void scheduleJob(Context context, int startHour, int connType)
	{
		Calendar now = Calendar.getInstance();
		int secDelay = 0;
		// A negative startHour selects the next midnight with no extra delay. Any other value is
		// used as seconds after now, so 90 first fires about 90 seconds from now.
		if(startHour < 0)
		{
			now.add(Calendar.DAY_OF_MONTH, 1);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
	    	now.set(Calendar.SECOND, 0);
	    	now.set(Calendar.MILLISECOND, 0);
		}
		else
		{
			secDelay = startHour;
		}

    	scheduleJobViaAlarmManager(context, now, secDelay, connType);
	}
	
	static public void scheduleJobViaAlarmManager(Context context, Calendar calendar, int secDelay, int connType)
	{
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// each new setRepeating replaces the earlier alarm instead of adding another.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Wakes up the device at the given wall clock time and repeats every 5 minutes (300000 ms).
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + (secDelay * 1000), 300000L, alarmIntent);
	}
}
