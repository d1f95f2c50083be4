/*
 * Runs as a sticky background service that decides from the magnetometer, accelerometer and
 * proximity sensor whether the device sits in a magnetic car mount, and broadcasts a package-local
 * intent when that decision flips. The sensor listeners only copy the latest readings into fields.
 * A java.util.Timer task reads them under the service's monitor every 500 ms while a quick field
 * test agrees with the current state, and every 100 ms, with accelerometer and proximity also
 * registered, while it disagrees. The task shifts per-tick verdicts from deviceInMount into a
 * three-bit history and switches state only after three agreeing ticks, persisting the state so
 * onCreate can restore it. Two receivers also rewrite the system screen-off timeout.
 */
package com.cyvelio.android.sensors;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.logging.GEMLog;

import java.util.Timer;
import java.util.TimerTask;

public class MagneticSensorListener extends Service 
{
	// Is Sensor is magnetic or magnetic_uncalibrated
	@SuppressLint("InlinedApi")
	private static int MAGNETIC_SENSOR = (Build.VERSION.SDK_INT < 18 ? Sensor.TYPE_MAGNETIC_FIELD : Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
	
	// Magnetic field Preferences:
	private static final String MAGNETIC_FIELD_PREFERENCES = "com.magicearth.magnetic.field.preferences";
	
	private static final int TRIGGER_FREQUENCY_STATE_CHANGE = 1;

	/**
	 * Used as the broadcast action by notifyMagneticFieldChanged, which limits delivery to this
	 * package.
	 */
	private static final String INTENT_ACTION_MAGNETIC_FIELD_DECREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_DECREASE";
	private static final String INTENT_ACTION_MAGNETIC_FIELD_INCREASE = "com.magicearth.action.MAGNETIC_FIELD_CHANGED_INCREASE";

	/**
	 * These reach notifyMagneticFieldChanged as its first argument, which is only written to the
	 * log and never put into the intent.
	 */
	private static final String URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT = "magicearth://?magnetic_field_decrease_detected";
	private static final String URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT = "magicearth://?magnetic_field_increase_detected";

	// Frequency state (High/Low)
	private static final String FREQUENCY_STATE = "com.magicearth.frequency.state";
	/**
	 * Static, so the state can outlive one service instance within the process; onCreate still
	 * overwrites it from preferences before the first tick.
	 */
	private static EMagneticSensorReadValueState currentFrequencyState = EMagneticSensorReadValueState.EMSLowFrequency;

	// Car Kit State (Unmounted/Mounted)
	private static final String CAR_KIT_STATE = "com.magicearth.car_kit_state";
	private static ECarKitState currentCarKitState = ECarKitState.ECKSUnmounted;

	/**
	 * Sampling period passed to registerListener, in microseconds: 100000 µs is 100 ms for each of
	 * the three sensors.
	 */
	private static final int SENSOR_FREQUENCY = 100000;
	/**
	 * Timer periods in milliseconds: 100 ms while a change is suspected, 500 ms otherwise.
	 */
	private static final int VALUES_VERIFICATION_HIGH_FREQUENCY = 100;
	private static final int VALUES_VERIFICATION_LOW_FREQUENCY = 500;
	private static final float GRAVITY = 9.81f;
	/**
	 * About GRAVITY squared (9.81² ≈ 96.24), because deviceInMount compares it with the squared
	 * acceleration magnitude.
	 */
	private static final float GRAVITY2 = 96.24f;
	private static final int TRIGGER = 800;
	/**
	 * Screen-off timeout in milliseconds written on the app's own request, so the system turns the
	 * screen off almost at once.
	 */
	private static final int MINIMUM_SCREEN_OFF_TIMEOUT = 100;
	/**
	 * The uncalibrated magnetometer is only looked up above platform level 17, since that sensor
	 * type does not exist below 18.
	 */
	@SuppressLint("InlinedApi")
	private static boolean CHECK_UNCALIBRATED_SENSOR = (Build.VERSION.SDK_INT > 17);
	
	/**
	 * Selects the alternative thresholds in isMagneticFieldVeryLow and both signature checks when
	 * Build.MODEL contains the fixed string.
	 */
	private static final boolean USE_S5_THRESHOLD = 	Build.MODEL.contains("SM-G900");

	/**
	 * Restored when the screen actually turns off; onCreate raises it to the system setting when
	 * that is longer, so it is never below 60 s.
	 */
	private static int DEFAULT_SCREEN_OFF_TIMEOUT = 60 * 1000; // 60 seconds

	private DeviceInMountTask deviceInMountTask;
	private Timer deviceInMountTimer;
	/**
	 * Set under the service monitor in onDestroy, so a tick that is already queued returns without
	 * touching state.
	 */
	private boolean destroyed = false;
	/**
	 * Replaced by cloned arrays from the sensor callbacks under the service monitor; null until
	 * the first event arrives.
	 */
	float[] accelerationValues; // X, Y, Z
	float[] magneticValues; // X, Y, Z

	private AccelerometerSensorListener accelerometerSensorListener;
	private MagneticSensorsListener magneticSensorListener;
	private EnvironmentalSensorListener environmentSensorListener;

	/**
	 * Stays 0 until the first proximity event, and deviceInMount treats 0 as no proximity.
	 */
	private float proximityValue = 0;
	/**
	 * Last verdict from deviceInMount (0 or 1); it is handed back in as the value to keep when a
	 * reading is inconclusive.
	 */
	private int previousValue = 0;
	/**
	 * Three-bit history of verdicts with the newest in bit 0: 7 means three consecutive mounted
	 * verdicts, 0 three unmounted ones.
	 */
	private int vQueue = 0;
	
	/**
	 * The constructor takes trigger first, so Mounted has trigger 7 and value 0, Unmounted trigger
	 * 0 and value 1. value is the result isMagneticFieldVeryLow yields when the field agrees with
	 * the state, so an XOR of 1 in the timer task means disagreement; trigger is the vQueue
	 * pattern that confirms a switch into the state.
	 */
	enum ECarKitState {
		ECKSMounted(7, 0), ECKSUnmounted(0, 1);

		public final int value;
		public final int trigger;

		ECarKitState(int _trigger, int _value) {
			this.trigger = _trigger;
			this.value = _value;
		}
	}

	enum EMagneticSensorReadValueState {
		EMSLowFrequency(VALUES_VERIFICATION_LOW_FREQUENCY), EMSHighFrequency(VALUES_VERIFICATION_HIGH_FREQUENCY);

		public final int frequency;

		EMagneticSensorReadValueState(int _frequency) {
			this.frequency = _frequency;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind to this service.
		return null;
	}

	/**
	 * Restores the saved state first, because both the set of registered sensors and the timer
	 * period depend on currentFrequencyState; the first tick then runs 1800 ms later.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Get last data
		getLastValueFromPrefs();

		// Get the default screen timeout in case of any change that takes place
		// while listener is active
		try {
 			// Example: a system timeout of 30000 leaves 60000, while one of 120000 replaces it.
 			DEFAULT_SCREEN_OFF_TIMEOUT = Math.max( Settings.System.getInt(GEMApplication.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT), DEFAULT_SCREEN_OFF_TIMEOUT);		
		} catch (Settings.SettingNotFoundException e) {
			// When the setting is missing, the 60 s default is kept.
			e.printStackTrace();
		}

		// The magnetometer always runs; accelerometer and proximity run only in high-frequency
		// mode, matching what setCurrentFrequencyState maintains later.
		registerMagneticSensorListener();
		if (currentFrequencyState == EMagneticSensorReadValueState.EMSHighFrequency) {
			registerAcceleromoterSensorListener();
			registerEnvironmentalSensorListener();
		}
		registerScreenStateReceivers();
		
		// start timer for current frequency state
		startDeviceInMountTimer(currentFrequencyState.frequency, 1800);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, and onCreate
		// then reloads the state from preferences.
		return START_STICKY;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Holding the service monitor lets a tick already inside run() finish before the sensors
		// and timer go away; any later tick sees destroyed.
		synchronized (this) {
			destroyed = true;
			unregisterDataListeners();
			stopDeviceInMountTimer();
		}
		unregisterScreenStateReceivers();
	}

	// ========== Helpers ==========

	public SensorManager getSensorManager() {
		return (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	private void notifyMagneticFieldChanged(String action, String location) {
		GEMLog.error("MagneticFieldChanged", "MagneticFieldChanged.notifyMagneticFieldChanged - action: " + action);
		// The intent's action comes from location; the action argument is only logged.
		Intent sensorValuesChanged = new Intent(location);
		sensorValuesChanged.setPackage(getPackageName()); // to the program's own receiver (MagneticFeildChangedReceiver)
		sendBroadcast(sensorValuesChanged);
	}

	/**
	 * Each state is stored as a boolean that is true for the default (Unmounted, low frequency),
	 * matching the defaults getLastValueFromPrefs reads back. commit writes synchronously on the
	 * calling timer thread.
	 */
	private void saveStateInPrefs() {
		synchronized (this) {
			SharedPreferences mfPrefs = getApplicationContext().getSharedPreferences(MAGNETIC_FIELD_PREFERENCES, Context.MODE_PRIVATE);

			if (mfPrefs != null) {
				SharedPreferences.Editor edtPrefs = mfPrefs.edit();
				if (edtPrefs != null) {
					edtPrefs.putBoolean(CAR_KIT_STATE, currentCarKitState == ECarKitState.ECKSUnmounted);
					edtPrefs.putBoolean(FREQUENCY_STATE, currentFrequencyState == EMagneticSensorReadValueState.EMSLowFrequency);

					edtPrefs.commit();
				}
			}
		}
	}

	private void getLastValueFromPrefs() {
		Context appContext = getApplicationContext();

		synchronized (this) {
			SharedPreferences mfPrefs = appContext.getSharedPreferences(MAGNETIC_FIELD_PREFERENCES, Context.MODE_PRIVATE);

			if (mfPrefs == null) {
				currentCarKitState = ECarKitState.ECKSUnmounted;
				currentFrequencyState = EMagneticSensorReadValueState.EMSLowFrequency;
				vQueue = 0;
				previousValue = 0;
			} else {
				// Missing keys default to true, so a first run starts unmounted at low frequency.
				boolean freqState = mfPrefs.getBoolean(FREQUENCY_STATE, true);
				boolean carKitState = mfPrefs.getBoolean(CAR_KIT_STATE, true);

				currentFrequencyState = freqState ? EMagneticSensorReadValueState.EMSLowFrequency : EMagneticSensorReadValueState.EMSHighFrequency;
				currentCarKitState = carKitState ? ECarKitState.ECKSUnmounted : ECarKitState.ECKSMounted;
				// Seeding vQueue with the state's trigger makes a restored Mounted state need
				// three unmounted verdicts (7→6→4→0) before dismounting; starting from 0, the
				// first such tick would already match.
				vQueue = currentCarKitState.trigger;
				previousValue = carKitState ? 0 : 1;
			}
		}
	}

	/**
	 * Called from the timer task. It registers or drops accelerometer and proximity, then replaces
	 * the timer with one at the new period whose first run is 100 ms away; cancelling the timer
	 * that is running this task lets the current run finish.
	 */
	private void setCurrentFrequencyState(EMagneticSensorReadValueState frequencyState) {
		currentFrequencyState = frequencyState;

		if(currentFrequencyState == EMagneticSensorReadValueState.EMSHighFrequency) {
			registerAcceleromoterSensorListener();
			registerEnvironmentalSensorListener();
		}else {
			unregisterAcelerometerSensorListener();
			unregisterEnvironmentalSensorListener();
		}
		
		stopDeviceInMountTimer();
		startDeviceInMountTimer(currentFrequencyState.frequency, 100);
	}

	private void setCurrentCarKitState(ECarKitState carKitState) {
		currentCarKitState = carKitState;
	}

	/**
	 * true restores DEFAULT_SCREEN_OFF_TIMEOUT and false writes the 100 ms minimum; putInt's
	 * result is ignored.
	 */
	private void setScreenState(boolean userScreenState) {
		int screenTimeout = MINIMUM_SCREEN_OFF_TIMEOUT;
		if (userScreenState) {
			// set screen state to "on"
			screenTimeout = DEFAULT_SCREEN_OFF_TIMEOUT;
		} 
		
		Settings.System.putInt(GEMApplication.getInstance().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
	}

	private void registerScreenStateReceivers() {

		// Intent receiver for "SET_SCREEN_OFF" action. Not exported: only the app's own broadcast
		// (GEMApplication.setScreenState) reaches it, so no other app can shorten the screen timeout.
		IntentFilter screenStateFilter = new IntentFilter("magicearth.action.SET_SCREEN_OFF");
		ContextCompat.registerReceiver(this, screenStateReceiver, screenStateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Intent receiver for "SCREEN_OFF" action.
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// A screen-off broadcast only reaches receivers registered at runtime. Here it means the
		// 100 ms value lasts only until the screen actually turns off.
		registerReceiver(screenOFFReceiver, screenOffFilter);
	}

	private void unregisterScreenStateReceivers() {
		unregisterReceiver(screenStateReceiver);
		unregisterReceiver(screenOFFReceiver);
	}

	/**
	 * startTime is the delay before the first run and frequencyRate the fixed-delay period, both
	 * in ms; stopping first keeps only one tick loop alive.
	 */
	private void startDeviceInMountTimer(int frequencyRate, int startTime) {
		stopDeviceInMountTimer();
		deviceInMountTimer = new Timer();
		deviceInMountTask = new DeviceInMountTask();
		deviceInMountTimer.schedule(deviceInMountTask, startTime, frequencyRate);

	}

	/**
	 * The reference is dropped because a cancelled Timer cannot schedule again, so
	 * startDeviceInMountTimer always creates a fresh one.
	 */
	private void stopDeviceInMountTimer() {
		if (deviceInMountTask != null) {
			deviceInMountTask.cancel();
		}

		if (deviceInMountTimer != null) {
			deviceInMountTimer.cancel();
			deviceInMountTimer.purge();
			deviceInMountTimer = null;
		}
	}

	private boolean isMagneticFieldVeryLow(float[] magneticValues) {
		// Missing or short readings count as very low.
		if (magneticValues == null || magneticValues.length < 3) {
			return true;
		}

		return isMagneticFieldVeryLow(magneticValues[0], magneticValues[1], magneticValues[2]);
	}

	/**
	 * Only x and y are tested and z is ignored. Example with the default thresholds: (500, 400)
	 * has |x| ≤ 560 and |y| ≤ 480, giving true, while (600, 0) gives false.
	 */
	private boolean isMagneticFieldVeryLow(float x, float y, float z) {
		if(USE_S5_THRESHOLD) {
			return !(
				Math.abs(y) > 55 * 8.0  ||
				Math.abs(x) > 60 * 8.0  );
		} else {
			return 
			!(Math.abs(x) > 70 * 8.0) &&
			!(Math.abs(y) > 60 * 8.0);
		}
	}

	/**
	 * Returns a verdict for one tick: 0 for not mounted, 1 for mounted, or previousValue when the
	 * readings do not settle it. The checks run in order and the first that applies decides.
	 */
	private int deviceInMount(float x, float y, float z, int previousValue) {
				
		// Initially magnetic filed should be inside boundary 
		if( isMagneticFieldVeryLow(x, y, z)) {
			return 0;
		}

		// Sanity check
		if( Math.abs(x) > 300 * 8.0 ||
		    Math.abs(y) > 300 * 8.0 )
			return previousValue;
		
		// Before this, |x| or |y| above 2400 is taken as an outlier and keeps previousValue. Here
		// a missing accelerometer reading, or |z| acceleration above about 8.50 m/s² (9.81 ×
		// 0.866), gives 0.
		if(accelerationValues == null || accelerationValues.length < 3 ||
		   Math.abs(accelerationValues[2]) > GRAVITY * 0.866)
			return 0;
		
		// no proximity detected
		if( proximityValue == 0 )
			return previousValue;
		
		
		// Reaching here also requires proximityValue to be non-zero, because exactly 0 returns
		// previousValue.
		boolean bMAG_PortrSig = getMagneticPortretSignature(x, y, z);
		boolean bMAG_LandsSig = getMagneticLandscapeSignature(x, y, z);

		if (!bMAG_PortrSig && !bMAG_LandsSig)
			return 0;

		// Acceleration change should be minimal
		float accChange = Math.abs(accelerationValues[0]*accelerationValues[0] + accelerationValues[1]*accelerationValues[1] + accelerationValues[2]*accelerationValues[2] - GRAVITY2);
		
		// accChange is how far the squared acceleration magnitude lies from 96.24, and at rest
		// with (0, 9.81, 0) it is about 0. Above 86.6 the verdict is 0; between 38.5 and 86.6 the
		// last verdict is kept.
		if(accChange > GRAVITY2*0.9)
			return 0;
		
		if(accChange > GRAVITY2*0.4)
			return previousValue; // bit sensitive to small changes
		
		// Mounted needs gravity along the matching axis: |y| above about 5.66 (9.81 × 0.577) for
		// the portrait signature, |x| for landscape. Example: resting at (0, 9.81, 0) with a
		// portrait signature returns 1.
		if(bMAG_PortrSig && (Math.abs(accelerationValues[1]) > GRAVITY * 0.577))
			return 1;

		if(bMAG_LandsSig && (Math.abs(accelerationValues[0]) > GRAVITY * 0.577))
			return 1;
			
		return previousValue;
	}

	/**
	 * With the default thresholds, portrait needs x and y of opposite sign (or one of them zero),
	 * |x| ≥ 640, |y| ≤ 1.1|x| and |z| ≤ |x|. The USE_S5_THRESHOLD branch drops the sign test and
	 * uses 560, 1.2 and 1.1.
	 */
	private boolean getMagneticPortretSignature(float x, float y, float z) {
		
		if(USE_S5_THRESHOLD) {
			return !(         
		        Math.abs(x) < 70 * 8.0  ||
			    Math.abs(y) > Math.abs(x)*1.2  ||
				Math.abs(z) > Math.abs(x)*1.1 );
		}
		else {
			return getMagneticPortretSignature_S4_1(x, y, z);
		}
	}					   
	
	private boolean getMagneticPortretSignature_S4_1(float x, float y, float z) {
		return !(
			x*y > 0                        || 
		    Math.abs(x) < 80 * 8.0         || 
		    Math.abs(y) > Math.abs(x)*1.1  || 
			Math.abs(z) > Math.abs(x)*1.0 );
	}						

	private boolean getMagneticPortretSignature_S4_2(float x, float y, float z) {
		return !(
			y*z > 0                          || 
		    Math.abs(z) < 120 * 8.0          || 
		    Math.abs(x) > Math.abs(z)*0.9  || 
			Math.abs(y) > Math.abs(z)*0.85 );
	}
	
	/**
	 * The same test keyed on y. The default needs |y| ≥ 640, |x| ≤ 0.75|y| and |z| ≤ |y|; the
	 * model branch uses 560, 0.85 and 1.25. Example: (300, 700, 500) passes the default test.
	 */
	private boolean getMagneticLandscapeSignature(float x, float y, float z) {
		
		if(USE_S5_THRESHOLD) {
			return !(
				Math.abs(y) < 70 * 8.0 ||
		   	    Math.abs(x) > Math.abs(y)*0.85 ||
				Math.abs(z) > Math.abs(y)*1.25 );	
		} 
		else {						
			return !(
				Math.abs(y) < 80 * 8.0 ||
		   	    Math.abs(x) > Math.abs(y)*0.75 ||
				Math.abs(z) > Math.abs(y)*1.0 );
		}
	}										   

	// ================= Listeners =================
	private void registerDataListeners() {
		registerAcceleromoterSensorListener();
		registerEnvironmentalSensorListener();
		registerMagneticSensorListener();
	}

	private void unregisterDataListeners() {
		unregisterAcelerometerSensorListener();
		unregisterEnvironmentalSensorListener();
		unregisterMagneticSensorListener();
	}

	/**
	 * Prefers the uncalibrated magnetometer when allowed and present, otherwise the calibrated
	 * one; with neither, the service stops itself. The listener object is created once and reused.
	 */
	@SuppressLint("InlinedApi")
	private void registerMagneticSensorListener() {
		if (magneticSensorListener == null) {
			magneticSensorListener = new MagneticSensorsListener();
		}

		SensorManager sensorManager = getSensorManager();
		if (sensorManager != null) {

			if ((CHECK_UNCALIBRATED_SENSOR) && (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) != null)) { // can use MAGNETIC_FIELD_UNCALIBRATED
				sensorManager.registerListener(magneticSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED), SENSOR_FREQUENCY);
			} else {
				// use Legacy one
				if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
					sensorManager.registerListener(magneticSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SENSOR_FREQUENCY);
				} else {
					// no listener installed
					stopSelf();
				}
			}
		}
	}
	
	private void unregisterMagneticSensorListener() {
		SensorManager sensorManager = getSensorManager();
		if (sensorManager != null && magneticSensorListener != null) {
				sensorManager.unregisterListener(magneticSensorListener);
		}	
	}

	/**
	 * Without an accelerometer, accelerationValues stays null, and deviceInMount then answers 0
	 * for every non-outlier reading.
	 */
	private void registerAcceleromoterSensorListener() {
		if (accelerometerSensorListener == null) {
			accelerometerSensorListener = new AccelerometerSensorListener();
		}

		SensorManager sensorManager = getSensorManager();
		if (sensorManager != null) {
			if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
				sensorManager.registerListener(accelerometerSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SENSOR_FREQUENCY);
			}
		}
	}

	private void unregisterAcelerometerSensorListener() {
		SensorManager sensorManager = getSensorManager();
		if (sensorManager != null && accelerometerSensorListener != null) {
				sensorManager.unregisterListener(accelerometerSensorListener);
		}
	}
	

	/**
	 * Without a proximity sensor, proximityValue stays 0, so deviceInMount stops at its proximity
	 * check and keeps the previous verdict.
	 */
	private void registerEnvironmentalSensorListener() {
		if (environmentSensorListener == null) {
			environmentSensorListener = new EnvironmentalSensorListener();
		}

		SensorManager sensorManager = getSensorManager();
		if (sensorManager != null) {
			if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
				sensorManager.registerListener(environmentSensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SENSOR_FREQUENCY);
			}
		}
	}

	private void unregisterEnvironmentalSensorListener() {
		SensorManager sensorManager = getSensorManager();
		if (sensorManager != null && environmentSensorListener != null) {
				sensorManager.unregisterListener(environmentSensorListener);
		}
	}

	// ================= Timers =================
	class DeviceInMountTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer's thread under the same monitor as the sensor callbacks and
			// onDestroy, so the magnetic and acceleration arrays and destroyed cannot change
			// mid-tick.
			synchronized (MagneticSensorListener.this) {
				if(destroyed || magneticValues == null || magneticValues.length < 3)
					return;
				
				// 1 when the quick test finds a weak field, 0 otherwise, which is the same
				// encoding as currentCarKitState.value.
				int inMountNow = isMagneticFieldVeryLow( magneticValues ) ? 1 : 0;		

				if(( currentCarKitState.value ^ inMountNow) == 1) // Possible Change of State - increase sensitivity
				{
					// Example: Unmounted (value 1) with a strong field (0) gives 1, so the
					// detailed check runs every 100 ms; Unmounted with a weak field gives 0 and
					// falls back to 500 ms.
					if(currentFrequencyState != EMagneticSensorReadValueState.EMSHighFrequency)
						setCurrentFrequencyState(EMagneticSensorReadValueState.EMSHighFrequency);

					// deviceInMount needs accelerationValues, which only arrive once the
					// high-frequency switch has registered the accelerometer.
					int newPState = deviceInMount(magneticValues[0], magneticValues[1], magneticValues[2], previousValue);
					
					// Shifts the verdict into the three-bit history, which stays 0 when it and the
					// verdict are both 0. Example from 0: verdicts 1, 1, 1 give 1, 3, 7, which
					// mounts; from 7, verdicts 0, 0, 0 give 6, 4, 0, which dismounts.
					if(vQueue != 0 || newPState != 0) {
							vQueue = (vQueue << 1) & ECarKitState.ECKSMounted.trigger;
							vQueue |= newPState;
					}
					
					// trigger mount event if conditions apply
					if(vQueue == ECarKitState.ECKSMounted.trigger &&
					   currentCarKitState == ECarKitState.ECKSUnmounted) {
						
						setCurrentCarKitState(ECarKitState.ECKSMounted);
						// Persisting here lets a restarted service resume in Mounted with vQueue
						// 7.
						saveStateInPrefs();
						notifyMagneticFieldChanged(URI_DEVICE_MOUNTED_TO_SMART_CAR_KIT, INTENT_ACTION_MAGNETIC_FIELD_INCREASE);
					}
					else
					// trigger dismount event if conditions apply
					if(vQueue == ECarKitState.ECKSUnmounted.trigger &&
					   currentCarKitState == ECarKitState.ECKSMounted) {
						
						setCurrentCarKitState(ECarKitState.ECKSUnmounted);
					    saveStateInPrefs();
					    notifyMagneticFieldChanged(URI_DEVICE_REMOVED_FROM_SMART_CAR_KIT, INTENT_ACTION_MAGNETIC_FIELD_DECREASE);
					}
				
					previousValue = newPState;	
				}
				else // carKit in same state - decrease sensitivity
				{
					// Only while the quick test agrees with the state does the service release
					// accelerometer and proximity and return to 500 ms; vQueue is left unchanged.
					if (currentFrequencyState != EMagneticSensorReadValueState.EMSLowFrequency)
						setCurrentFrequencyState(EMagneticSensorReadValueState.EMSLowFrequency);
				}
			}
		}
	}

	// ================= Magnetic fields Listeners =================
	class MagneticSensorsListener implements SensorEventListener 
	{
		@Override
		public void onSensorChanged(SensorEvent event) {
			synchronized (this) {
				if(event == null || event.sensor == null)
					return;

				// Keeps a copy of the event's values.
				if (CHECK_UNCALIBRATED_SENSOR && event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED)
					synchronized (MagneticSensorListener.this) {
						// Stored as a copy, so the array the timer reads is not the event's own.
						magneticValues = event.values.clone();
					}
				else
					if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
						synchronized (MagneticSensorListener.this) {
							magneticValues = event.values.clone();
						}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
			
		}
	}

	class AccelerometerSensorListener implements SensorEventListener 
	{
		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			synchronized (this) {
				if(event == null || event.sensor == null)
					return;
				
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
					synchronized (MagneticSensorListener.this) {
						// Replaced under the service monitor, the lock that deviceInMount runs
						// under.
						accelerationValues = event.values.clone();
					}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	class EnvironmentalSensorListener implements SensorEventListener 
	{
		@Override
		public void onSensorChanged(SensorEvent event) {
			synchronized (this) {
				if(event == null || event.sensor == null)
					return;

				if (event.values != null)
					if(event.values.length >= 1 && event.sensor.getType() == Sensor.TYPE_PROXIMITY)
						proximityValue = event.values[0];
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	// ================= Broadcast Receivers =================

	BroadcastReceiver screenOFFReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Restores DEFAULT_SCREEN_OFF_TIMEOUT whenever the screen goes off, undoing the 100 ms
			// set by the other receiver.
			if (intent != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
				setScreenState(true);
		}
	};

	BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets the timeout to 100 ms so the screen turns off almost at once.
			if (intent != null && intent.getAction().equals("magicearth.action.SET_SCREEN_OFF"))
				setScreenState(false);
		}
	};
}
