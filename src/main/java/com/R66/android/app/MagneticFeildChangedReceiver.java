/*
 * Reacts to two custom magnetic-field broadcasts. An increase registers for one accelerometer
 * orientation reading, records whether the screen is on and routes the mounted URL. A decrease
 * resets the one-time state flag and routes the removed URL, but only when the engine is
 * initialized. executeAction stores the URL as the pending received action in AppUtils. With the
 * engine running, it handles the URL at once or marks it for later, depending on foreground and
 * application state. Otherwise it takes a full wake lock and launches an activity in a new task to
 * process it.
 */
package com.R66.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;
import com.R66.android.map.MapActivity;
import com.R66.android.sensors.OrientationSensorListener;
import com.R66.android.util.AppUtils;

public class MagneticFeildChangedReceiver extends BroadcastReceiver implements OrientationSensorListener.OrientationListener
{
	private static final String ACTION_MAGNETIC_FIELD_INCREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_INCREASE";
	private static final String ACTION_MAGNETIC_FIELD_DECREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_DECREASE";
	private static final String URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT = "magicearth://?magnetic_field_increase_detected";
	private static final String URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT = "magicearth://?magnetic_field_decrease_detected";

	private OrientationSensorListener orientationSensorListener;
	/**
	 * Static, so its value is shared across receiver instances. The default application state is
	 * set once per mount and rearmed by each decrease.
	 */
	private static boolean setApplicationState = true;
	
	/**
	 * Kept so onOrientationUpdated can reach the sensor service after onReceive returns.
	 */
	private Context context;
	
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			return;
		}
		
		this.context = context;
		
		//Obtain the action from the intent
		final String action = intent.getAction();

		// Logged at error level on every broadcast, whatever the action.
		R66Log.error(this,"MagneticFieldChangedReceiver.onReceive - action: " + action);

		if (action != null && action.equals(ACTION_MAGNETIC_FIELD_INCREASE))
		{			
			getDeviceOrientation(context);
			
			// Captured before executeAction, which passes this stored state on to Native.
			R66Application.setDefaultScreenStateON(((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn());
			executeAction(context, URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT, true);
		}
		else if (action != null && action.equals(ACTION_MAGNETIC_FIELD_DECREASE))
		{
			setApplicationState = true;
			if (R66Application.getInstance() != null && R66Application.getInstance().isEngineInitialized())
			{
				// When the engine is not initialized, a decrease does nothing: no URL is stored
				// and no activity is launched.
				executeAction(context, URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT, false);
			}			
		}
	}
	
	private void executeAction(Context context, String url, boolean deviceMounted)
	{
		//If not URL just return
		if (url == null)
		{
			return;
		}
	
		AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
	
		AppUtils.setActionUrl(url);
	
		if (R66Application.getInstance().isEngineInitialized())
		{
			Native.setDefaultScreenState(R66Application.isDefaultScreenStateON());
			
			// For example, the first increase after a decrease sets the default state and clears
			// the flag; a second increase with no decrease between them skips this.
			if (setApplicationState == true && deviceMounted)
			{
				Native.setDefaultApplicationState(true);
				setApplicationState = false;
			}
			
			// In the foreground, the action is handled immediately only when the top activity is
			// in the normal state; in any other state the URL stays stored but is not handled
			// here.
			if (R66Application.getInstance().isAppInForeground())
			{
				if (Native.getTopActivity() != null)
				{
					// The top activity is cast to R66ActionBarActivity, so it must be one.
					R66ActionBarActivity.EApplicationState appState = ((R66ActionBarActivity)Native.getTopActivity()).getApplicationState();
					
					if (appState == R66ActionBarActivity.EApplicationState.EASNormal)
					{
						AppUtils.foreground = true;
						AppUtils.handleReceivedAction();
					}
				}
			}
			else
			{
				// In the background, the action is flagged as pending. A mount opens map
				// navigation only when a map activity exists, while a removal is handled at once.
				AppUtils.executeAction = true;
				AppUtils.foreground = false;

				if (deviceMounted)
				{
					if (Native.getMapActivity() != null)
					{
						MainMapActivity.showMapNavigation(context, true);
					}
				}
				else
				{
					AppUtils.handleReceivedAction();
				}				
			}
		}
		else
		{
			// The engine is not running, so the device is kept awake and an activity is started to
			// process the pending action.
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			R66Application.acquireFullLock(powerManager);

			Intent launch_activity_task = null;
			AppUtils.executeAction = true;
			SharedPreferences prefs = context.getSharedPreferences("r66.preferences", Context.MODE_PRIVATE);

			// With no saved GPU probe result, MapActivity is launched instead of MainMapActivity.
			if (prefs == null || !prefs.contains("r66.egl.attribute"))
			{
				launch_activity_task = new Intent(context, MapActivity.class);
			}
			else
			{
				launch_activity_task = new Intent(context, MainMapActivity.class);
			}

			// NEW_TASK is required because a receiver's context is not an activity.
			launch_activity_task.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			launch_activity_task.addFlags(Intent.FLAG_FROM_BACKGROUND);
			launch_activity_task.putExtra("magicearth.application.state.car.mode", true);

			context.startActivity(launch_activity_task);
		}
	}

	/**
	 * The listener is created once per receiver instance and registered at the fastest rate, only
	 * when an accelerometer exists.
	 */
	private void getDeviceOrientation(Context context)
	{
		if (orientationSensorListener == null)
		{
			orientationSensorListener = new OrientationSensorListener(context, this);
		}
		
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null && sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ) != null)
		{
			sensorManager.registerListener(
					orientationSensorListener,
					sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ),
					SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	/**
	 * Unregisters on the first update, so each increase yields a single orientation reading.
	 */
	@Override
	public void onOrientationUpdated()
	{
		if (orientationSensorListener != null && context != null)
		{
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager != null)
			{
				sensorManager.unregisterListener(orientationSensorListener);
			}
		}
	}
	
}
