/*
 * Reacts to two custom broadcasts that signal the magnetic field rising or falling, handled as the
 * device being mounted in or removed from a car kit. A rise starts a one-shot accelerometer
 * reading, records whether the screen is on, and routes a magicearth URL through AppUtils with
 * goForeground true. A fall re-arms the static setApplicationState flag and routes the removal URL
 * only if the engine is already initialized. executeAction handles the URL now, leaves it flagged
 * for later, or launches the app in car mode when the engine is not running.
 */
package com.cyvelio.magicearth.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.map.MapActivity;
import com.cyvelio.magicearth.sensors.OrientationSensorListener;
import com.cyvelio.magicearth.util.AppUtils;

public class MagneticFeildChangedReceiver extends BroadcastReceiver implements OrientationSensorListener.OrientationListener
{
    private static final String ACTION_MAGNETIC_FIELD_INCREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_INCREASE";
    private static final String ACTION_MAGNETIC_FIELD_DECREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_DECREASE";
    
    private static final String URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT = "magicearth://?magnetic_field_increase_detected";
    private static final String URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT = "magicearth://?magnetic_field_decrease_detected";

    private OrientationSensorListener orientationSensorListener;
    /**
     * Static, so it survives across receiver instances: the native default application state is
     * set once per mount, and only a removal broadcast re-arms it.
     */
    private static boolean setApplicationState = true;
    /**
     * Kept from the last onReceive so onOrientationUpdated can reach the sensor service later.
     */
    private Context context; 

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent != null)
        {
            this.context = context;
            
            String action_Value = intent.getAction();

            R66Log.error(this, "MagneticFieldChangedReceiver.onReceive - action: " + action_Value);

            if (action_Value != null && action_Value.equals(ACTION_MAGNETIC_FIELD_INCREASE))
            {
        	// The context field is already set at this point, which the later unregister in
        	// onOrientationUpdated relies on.
        	getDeviceOrientation(context);
        	PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        	R66Application.setDefaultScreenStateON(powerManager.isScreenOn());
        	executeAction(context, URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT, true);
            }
            else if (action_Value != null && action_Value.equals(ACTION_MAGNETIC_FIELD_DECREASE))
            {
        	setApplicationState = true;
        	
        	// A removal with no running engine is dropped here, so executeAction's cold-start
        	// branch is only reached from a mount.
        	if (R66Application.getInstance() != null && R66Application.getInstance().isEngineInitialized())
        		executeAction(context, URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT, false);        		
            }
        }
    }
    
    private void executeAction(Context context, String intentData, boolean goForeground)
    {
	if (intentData != null)
	{
            AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
            AppUtils.setActionUrl(intentData);
            if(R66Application.getInstance().isEngineInitialized())
            {
		Native.setDefaultScreenState(R66Application.isDefaultScreenStateON());
		// Example: two mounts with no removal between them set the native state only on the first;
		// after a removal, the next mount sets it again.
		if(setApplicationState && goForeground)
		{
                    Native.setDefaultApplicationState(true);
		    setApplicationState = false;
		}
                
                if(R66Application.getInstance().isAppInForeground())
                {
                    // In the foreground, the action is handled now only while the top activity is
                    // in its normal state; otherwise the URL stays stored in AppUtils and nothing
                    // is flagged here.
                    if(Native.getTopActivity() != null &&((R66ActionBarActivity)Native.getTopActivity()).getApplicationState() == R66ActionBarActivity.EApplicationState.EASNormal)
                    {
                        AppUtils.foreground = true;
			AppUtils.handleReceivedAction();
                    }
                }
                else
                {
                    // In the background the action is flagged; a mount brings the map forward if a
                    // map activity exists, while a removal is handled right away.
                    AppUtils.executeAction = true;
                    AppUtils.foreground = false;
		    if(goForeground && Native.getMapActivity() != null)
		    {
                        MainMapActivity.showMapNavigation(context, true);
		    }
		    else if(!goForeground)
		        AppUtils.handleReceivedAction();
                }
            }
            else
            {
        	PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        	// Cold start: a full wake lock is taken before launching.
        	R66Application.acquireFullLock(powerManager);
        	AppUtils.executeAction = true;
        	// The file and key names below are written as literals and must match
        	// GpuConfigActivity's R66_PREFERENCES and R66_EGL_ATTRIBUTE.
        	Intent mapIntent;
        	SharedPreferences preferences = context.getSharedPreferences("r66.preferences", Context.MODE_PRIVATE);
		// The GPU configuration has already been stored, so the GPU check can be skipped
		if(preferences != null && preferences.contains("r66.egl.attribute"))
	    		mapIntent = new Intent(context, MainMapActivity.class);
		else
			mapIntent = new Intent(context, MapActivity.class);
        	
        	// NEW_TASK is needed to start an activity from a receiver's non-activity context.
        	mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mapIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		mapIntent.putExtra("magicearth.application.state.car.mode", true);
		context.startActivity(mapIntent);
		
            }
	}
	
    }
    
    private void getDeviceOrientation(Context context)
    {
	// Created lazily with this receiver as its callback, so repeated rises on one instance reuse
	// one listener.
	if (orientationSensorListener == null)
	    orientationSensorListener = new OrientationSensorListener(context, this);

	SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
	{
            // Registered at the fastest rate only if an accelerometer exists; with none, no update
            // arrives.
            sensorManager.registerListener(orientationSensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
	}
    }
    
    @Override
    public void onOrientationUpdated()
    {
	// Unregisters on the first update, so each rise yields a single reading.
	if (orientationSensorListener != null && context != null)
	{
	    SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
	    if (sensorManager != null)
	    {
		sensorManager.unregisterListener(orientationSensorListener);
	    }
	}
    }

}
