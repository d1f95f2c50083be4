/*
 * Handles the repeating alarm. When the device is on WiFi and charging, it cancels the alarm and
 * runs the scheduled job in native code. Otherwise it keeps firing until the local hour passes
 * MAXIMUM_HOURS_PASSED, then cancels without running the job. getNetworkType and isCharging read
 * these conditions from system services.
 */
package com.cyvelio.android.taskscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver
{
	static int MAXIMUM_HOURS_PASSED = 7;

	/**
	 * No active or connecting network maps to NETTYPE_ANY, and WiFi maps to NETTYPE_UNMETERED. Any
	 * other network is split on whether it is roaming.
	 */
	public static NetworkType getNetworkType(Context context) 
	{
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		
		if((networkInfo == null) ||
		   !networkInfo.isConnectedOrConnecting())
		{
			return NetworkType.NETTYPE_ANY;
		}
		else
		{
			boolean isWiFi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			if(isWiFi)
			{
				return NetworkType.NETTYPE_UNMETERED;
			}
			else
			{
				if(networkInfo.isRoaming())
				{
					return NetworkType.NETTYPE_ROAMING;
				}
				else
				{
					return NetworkType.NETWORK_NOTROAMING;
				}
			}
		}
	}
	
	public static boolean isCharging(Context context) 
	{
		Intent intent = null;
		try
		{
			// Registering a null receiver for the sticky battery broadcast returns its last value
			// without keeping a registration.
			intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		catch(Exception e)
		{
			GEMLog.error(AlarmReceiver.class, "AlarmReceiver.isCharging(): error = " + (e != null ? e.getMessage() : ""));
		}
		
		if(intent == null)
		{
			return false;
		}
		
		// A missing extra defaults to 0, which matches no plug type. Wireless charging counts only
		// on API 17 and later.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		return  plugged == BatteryManager.BATTERY_PLUGGED_AC  ||
				plugged == BatteryManager.BATTERY_PLUGGED_USB || 
				(plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		NetworkType networkType = getNetworkType(context);
		
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    if(networkType == NetworkType.NETTYPE_UNMETERED && isCharging(context)) 
	    {
	    	alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
	    	Native.ExecuteScheduledJob(context);
	    }
	    else
	    {
	    	// At 09:00, H is 9, which is above 7, so the alarm stops without the job running. From
	    	// midnight through 07:59 it keeps retrying at each interval.
	    	int H = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	    	if(H > MAXIMUM_HOURS_PASSED)
	    	{
	    		alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
	    	}
	    }
	}
}
