package com.cyvelio.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.MapActivity;
import com.cyvelio.android.sensors.OrientationSensorListener;
import com.cyvelio.android.util.AppUtils;

/**
 * The Class MagneticFeildChangedReceiver. It is the receiver that listens to the
 * magnetic field increase/decrease actions and maps them to URI actions.
 */
public class MagneticFeildChangedReceiver extends BroadcastReceiver implements OrientationSensorListener.OrientationListener {

    /** The Constant ACTION_MAGNETIC_FIELD_INCREASE. */
    private static final String ACTION_MAGNETIC_FIELD_INCREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_INCREASE";
    
    /** The Constant ACTION_MAGNETIC_FIELD_DECREASE. */
    private static final String ACTION_MAGNETIC_FIELD_DECREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_DECREASE";

    /** The Constant URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT. */
    private static final String URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT = "magicearth://?magnetic_field_increase_detected";

    /** The Constant URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT. */
    private static final String URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT = "magicearth://?magnetic_field_decrease_detected";

    /** The set application state. */
    private static boolean setApplicationState = true;
    
    /** The context. */
    private Context context;
    
    /** The orientation sensor listener. */
    private OrientationSensorListener orientationSensorListener;

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        // Kept so onOrientationUpdated can reach the sensor service after this call returns.
        this.context = context;
        String action = intent.getAction();

        GEMLog.error(this, "MagneticFieldChangedReceiver.onReceive - action: " + action);

        // convert the action to URI action
        if (action != null && action.equals(ACTION_MAGNETIC_FIELD_INCREASE)) {
            // Starts accelerometer updates; the listener is removed again on the first orientation
            // update.
            getDeviceOrientation(context);

            //get the power manager to initialize the default screen state on or off
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            
            // remember whether the screen is currently on
            GEMApplication.setDefaultScreenStateON(powerManager.isScreenOn());

                // Mounting is handled whether or not the engine is up; executeAction launches the
                // map activity when it isn't.
                executeAction(context, URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT, true);
        } else if (action != null && action.equals(ACTION_MAGNETIC_FIELD_DECREASE)) {

            // the application state is set again on the next mount
            setApplicationState = true;
            
            // Removal is ignored while the engine isn't running, so no activity is launched only
            // to handle it.
            if (GEMApplication.getInstance() != null && GEMApplication.getInstance().isEngineInitialized()) {
                executeAction(context, URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT, false);
            }
        }
    }

    /**
     * Execute the action given by the url, starting the map activity if the engine isn't initialized.
     * 
     * @param context
     *            the context
     * @param url
     *            the url, if it is null then nothing is done
     * @param navigate
     *            the navigate
     */
    private void executeAction(Context context, String url, boolean navigate) {
        if (url == null)
            return;

        // set action type and url
        AppUtils.setReceivedActionType(AppUtils.EReceivedActionType.ERATUrl);
        // The URL is stored before any branch, so whichever path runs later reads it from
        // AppUtils.
        AppUtils.setActionUrl(url);

        // This dereferences getInstance() unchecked, so callers need the application instance to
        // exist.
        if (GEMApplication.getInstance().isEngineInitialized()) {
        	
        	// pass the default screen state to the initialized engine
        	Native.setDefaultScreenState(GEMApplication.isDefaultScreenStateON());
        	
        	// on mounting, set the default application state once
        	if(setApplicationState && navigate == true)
        	{
        		// Static flag, so it is shared by every receiver instance; it is set only on the
        		// first mount after a removal, and removal re-arms it.
        		Native.setDefaultApplicationState(true);
        		setApplicationState = false;
        	}
            // The top activity is cast to GEMActionBarActivity; when it isn't in normal state the
            // stored action is left unhandled.
            if (GEMApplication.getInstance().isAppInForeground()) {
            	// handle the action only if the top activity is in normal state
            	if(Native.getTopActivity() != null && 
            			((GEMActionBarActivity)Native.getTopActivity()).getApplicationState() == GEMActionBarActivity.EApplicationState.EASNormal)
            	{
            		// app in foreground, handle received action directly
	                AppUtils.foreground = true;
	                AppUtils.handleReceivedAction();
            	}
            } 
            else { // if engine is initialize and app in background 
                // Record the stored action as pending and the app as not in the foreground.
                AppUtils.executeAction = true;
                AppUtils.foreground = false;
                
                // on mounting, show the map navigation if the map activity exists
                if(navigate == true && Native.getMapActivity() != null)
                {
                	// A mount with no map activity shows nothing here; the action stays flagged as
                	// pending.
                	MainMapActivity.showMapNavigation(context, true);
                }
                // on removing, handle the received action directly
                else if(navigate == false)
                {
                	// Removal does not wait for the app to come to the foreground.
                	AppUtils.handleReceivedAction();
                }
            }
        } 
        else {
            // if engine isn't initialized, start the map activity so the action is executed after initialization
        	
        	PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            
            //acquire the full lock
            GEMApplication.acquireFullLock(powerManager);
        	
            // Set before startActivity so the flag is already in place when the started activity
            // runs.
            AppUtils.executeAction = true;

            Intent intent = null;
            
            SharedPreferences sh = context.getSharedPreferences("gem.preferences", 0);
            // Only the presence of the key decides the target activity; its value is never read.
            if(sh != null && sh.contains("gem.egl.attribute"))
            {
            	intent = new Intent(context, MainMapActivity.class);
            }
            else
            {
            	intent = new Intent(context, MapActivity.class);
            }
            // flags needed to start the activity from a receiver
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_FROM_BACKGROUND);

            // pass this extra value to determine if in driving mode or in normal one
            intent.putExtra("magicearth.application.state.car.mode", true);
            // The car mode extra is always true here, because removals never reach this branch.
            context.startActivity(intent);
        }
    }

    /**
     * Obtain device orientation.
     * 
     * @param context
     *            the context
     */
    private void getDeviceOrientation(Context context) {
        // One listener per receiver instance, reused across mounts.
        if (orientationSensorListener == null) {
            orientationSensorListener = new OrientationSensorListener(context, this);
        }
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer nothing is registered, and onOrientationUpdated is never
        // triggered by this receiver.
        if (sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorManager.registerListener(orientationSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.cyvelio.android.sensors.OrientationSensorListener.OrientationListener
     * #onOrientationUpdated()
     */
    @Override
    public void onOrientationUpdated() {
        // Needs the context saved in onReceive; unregistering stops the fastest-rate updates after
        // one reading.
        if (orientationSensorListener != null && context != null) {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null)
                sensorManager.unregisterListener(orientationSensorListener);
        }
    }
}
