/*
 * Java side of a sensor layer driven by native code: it keeps one lazily created object per sensor
 * kind and maps the integer flag constants onto them in startSensor, stopSensor and
 * getAvailabilityForSensor, next to queries for memory, battery, network country and API level.
 * InitDAM must run first, as it stores the context and activity that sensor constructors,
 * receivers, battery queries and the timer use. The camera starts asynchronously on its own
 * background handler and is cleared under the object's lock if startup fails. StartTimer posts
 * periodic native ticks onto the UI thread through a timer shared by all instances.
 */
package com.cyvelio.dam;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class IDataAbstractionModule
{
	/**
	 * Set by InitDAM and passed to most sensor constructors, to registerReceiver and
	 * unregisterReceiver, and to the telephony lookup.
	 */
	private Context context;
	
	/**
	 * Each flag is a distinct single bit. The switches below match one flag exactly, so a combined
	 * mask matches no case: startSensor and stopSensor then do nothing, and
	 * getAvailabilityForSensor returns -1.
	 */
	public static final int eDT_Raw_Acceleration         = 0x00000001;
	public static final int eDT_Raw_MagneticField        = 0x00000002;
	public static final int eDT_Raw_RotationRate         = 0x00000004;
	public static final int eDT_Raw_Attitude             = 0x00000008;
	public static final int eDT_Raw_Position             = 0x00000010;
	public static final int eDT_Raw_Gravity              = 0x00000040;
	public static final int eDT_Raw_Pressure             = 0x00000080;
	public static final int eDT_Raw_SunPosition          = 0x00000020;
	public static final int eDT_Raw_Proximity            = 0x00000400;
	public static final int eDT_Raw_DeviceOrientation    = 0x00010000;
	public static final int eDT_Raw_UserAcceleration     = 0x00000200;
	
	public static final int eDT_Smoothed_Heading         = 0x00002000;

	public static final int eDT_Raw_VideoFrame           = 0x00000100;
	public static final int eDT_Raw_CountryCode          = 0x00004000;
	public static final int eDT_Raw_ActivityTracker 	 = 0x00000800;
	public static final int eDT_Raw_CameraInformation 	 = 0x00008000;
	public static final int eDT_Raw_WifiInformation    	 = 0x00001000;
	public static final int eDT_Raw_Battery              = 0x00800000;


	public static final int  eDT_Raw_ExternalPosition    = 0x01000000;
	public static final int  eDT_Raw_OBD                 = 0x04000000;
	public static final int  eDT_Raw_Crash               = 0x00040000;
	public static final int  eDT_Raw_SimulationStatus    = 0x02000000;
	public static final int  eDT_CarKit_DeviceInMountChange = 0x00020000;
	public static final int  eDT_MapMatchingData		 = 0x00200000;
	public static final int  eDT_SensorFusionHistory	 = 0x00100000;
	public static final int  eDT_SensorFusionData	   	 = 0x00080000;
	public static final int  eDT_Best_Position           = 0x00400000;

	/**
	 * Set by InitDAM. The GPS sensor constructor, GetTotalMemory, the battery queries, the GPS
	 * start in startSensor and the timer's UI-thread hop all use it.
	 */
	private Activity m_activity;
	private AccelerationSensor accS = null;
	private UserAccelerationSensor userAccS = null;
	private RotationRateSensor gyroS = null;
	private MagneticFieldSensor magnetoS = null;
	private AttitudeSensor attS = null;
	private PressureSensor presS = null;
	private GPSSensor gpsS = null;
	private GravitySensor gravityS = null;
	/**
	 * Volatile because the tasks posted to the camera's background handler read it while other
	 * threads replace it. Writes in createCameraSensor and clearCameraSensor both hold the
	 * object's lock.
	 */
	private volatile CameraSensorNew cameraS = null;
	private SurfaceView m_surfaceView = null;
	private Surface m_surface = null;
	private LoggedVideoAndroid m_loggedVideo = null;
	private ProximitySensor proximityS = null;
	private DeviceOrientationSensor deviceOrientationS = null;
	private BatterySensor	batteryS	= null;
	private CompassSensor compassS = null;
	private WifiInfoSensor wifisensor = null;
	private OBDSensor  obdSensor = null;
	
	public IDataAbstractionModule(){
		System.out.println(">IN Constructor DAM");
	}

	/**
	 * totalMem is in bytes, and dividing by 1048576 gives whole mebibytes, truncated: 3221225472
	 * bytes gives 3072. Returns 0 when no activity is set and when any exception is thrown.
	 */
	public int GetTotalMemory(){
        if(m_activity != null) {
	        try {
		        ActivityManager actManager = (ActivityManager) m_activity.getSystemService(Context.ACTIVITY_SERVICE);
		        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		        actManager.getMemoryInfo(memInfo);

		        return (int) (memInfo.totalMem / 1048576);
	        } catch(Exception e) {
		        return 0;
	        }
        }
        else return 0;
    }

	/**
	 * Stores context and activity before anything else, because the sensor create methods and the
	 * battery and timer methods read these fields. Call this before starting any sensor.
	 */
	public void InitDAM(Context con, Activity activity){
		System.out.println(">IN INIT DAM");
		context = con;
		m_activity = activity;
        String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		System.out.println(">INIT DAM");

		// The native Init receives the absolute path of the shared external storage root.
		Init(extDir);

		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		int version = android.os.Build.VERSION.SDK_INT;
		String versionRelease = android.os.Build.VERSION.RELEASE;
		System.out.println("### Manufacturer: " + manufacturer + " | Model: " + model + " | Version: " + version + " | versionRelease: " + versionRelease);

		// Creates the decoder texture that getSurfaceTexture later hands out.
		DAMNative.CreateDecoderSurfaceTexture();
	}

    public void SetSurfaceView(SurfaceView view){
        m_surfaceView = view;
    }

    public void ResetGLTextures(){
	}
    
    /**
     * Returns null until a camera exists, which happens after createCameraSensor or startSensor
     * with eDT_Raw_VideoFrame, so callers must handle null.
     */
    public java.util.List<Size> GetAvailableResolutions() {
    	if(cameraS != null)
    	{
    		return cameraS.GetAllResolutions();
    	}
    	return null;
    }
    
    /**
     * Does nothing if no camera exists yet, so the requested size is not kept for a camera created
     * later.
     */
    public void SetCameraResolution(int width, int height)
    {
    	if(cameraS != null)
    	{
    		cameraS.SetVideoResolution(width, height);
    	}
    }
    
    public void StartDAM(){
    	InitDAMEnv();
    }
    
    /**
     * Only tears down the camera's thread. Other sensors, registered receivers and the timer keep
     * running.
     */
    public void StopDAM(){
    	if(cameraS != null)
		{
    		cameraS.destroyThread();
		}
    }
    
    public void RemoveListenerDAM()
    {
    	RemoveListener();
    }
    
    /**
     * This and the create methods that follow it, down to createDeviceOrientationSensor, replace
     * any existing instance without stopping it. startSensor calls them only when the field is
     * null.
     */
    public void createAccelerationSensor(){
		accS = new AccelerationSensor(context);
	}

    public void createUserAccelerationSensor(){
    	userAccS = new UserAccelerationSensor(context);
	}
    
	public void createRotationRateSensor(){
		gyroS = new RotationRateSensor(context);
	}
	
	public void createMagneticFieldSensor(){
		magnetoS = new MagneticFieldSensor(context);
	}
	
	public void createAttitudeSensor(){
		attS = new AttitudeSensor(context);
	}
	
	public void createPressureSensor(){
		presS = new PressureSensor(context);
	}
	
	public void createGPSSensor(){
		gpsS = new GPSSensor(context, m_activity);
	}
	
	public void createGravitySensor(){
		gravityS = new GravitySensor(context);
	}
	
	public void createProximitySensor() {
		proximityS = new ProximitySensor(context);
	}
	
	public void createDeviceOrientationSensor(){
		System.out.println("create device orientation sensor");
		deviceOrientationS = new DeviceOrientationSensor(context);
	
	}
	
	/**
	 * Unlike the plain create methods, this keeps an existing instance, so repeated wifi starts
	 * reuse one receiver object.
	 */
	public void createWifiSensor(){
		if(wifisensor == null) {
			wifisensor = new WifiInfoSensor(context);
		}
	}
	
	public boolean isCameraSensorAvailable() {
		return cameraS != null;
	}

	/**
	 * Publishes the singleton under the lock first, so isCameraSensorAvailable and availability
	 * queries see it right away. Initialization and Start then run on the camera's own background
	 * handler, which means this returns before the camera is running. If getInstance gives null,
	 * cameraS becomes null.
	 */
	public void createCameraSensor(){
		System.out.println("create camera sensor called");
		final CameraSensorNew camera = CameraSensorNew.getInstance();
		synchronized (this)
		{
			cameraS = camera;
		}
		if(camera != null)
		{
			// The task works on a captured copy and clears the field only while it still holds
			// that copy.
			camera.getBackgroundHandler().post(()->{
				try
				{
					if(!camera.IsInitialized())
					{
						ICameraSensor.ECameraSensorResponse result = camera.Initialize(m_activity, context, null);
						if(result != ICameraSensor.ECameraSensorResponse.eCameraSuccess &&
							result != ICameraSensor.ECameraSensorResponse.eCameraAlreadyStarted)
						{
							System.out.println("Camera could not be started, reason: " + result.getCode());
							clearCameraSensor(camera);
						}
					}
					// After a failed Initialize, clearCameraSensor has nulled the field, so this
					// check skips Start. It also skips Start when a newer camera has replaced the
					// field in the meantime.
					if(cameraS == camera)
					{
						camera.Start();
					}
				}
				catch (Exception e)
				{
					System.out.println("Camera could not be started, reason: ");
					e.printStackTrace();
					clearCameraSensor(camera);
				}
			});
		}
	}

	/**
	 * Compare-and-clear under the same lock that guards the write in createCameraSensor, so a late
	 * task for an old camera cannot null out a newer one.
	 */
	private synchronized void clearCameraSensor(CameraSensorNew camera)
	{
		if(cameraS == camera)
		{
			cameraS = null;
		}
	}

	public void MoveRecordingToGallery(String recordingPath)
	{
		CameraHelper.moveRecordingToGallery(recordingPath);
	}

	/**
	 * The return type is Object because the result is either an IVideoEncoder or the camera
	 * sensor. An encoder set through setMediaCodecEncoder takes precedence, and the result is null
	 * when neither exists.
	 */
	public Object getVideoEncoderInstance()
	{
		return mediaCodecEncoder != null ? mediaCodecEncoder : cameraS;
	}

	// an encoder handed in by the engine in place of the camera sensor's own
	private IVideoEncoder mediaCodecEncoder = null;

	public void setMediaCodecEncoder(IVideoEncoder encoder)
	{
		mediaCodecEncoder = encoder;
	}

	public void createBatterySensor() {
		if(batteryS == null) {
			batteryS = new BatterySensor();
		}
	}

	public void createCompassSensor() {
		if(compassS == null) {
			compassS = new CompassSensor(context);
		}
	}

	public void createOBDSensor(){
		if(obdSensor == null){
			obdSensor = new OBDSensor();
		}

	}
	
	/**
	 * Returns the sensor's own availability value once that sensor exists. OBD reports 1 even
	 * before any OBD sensor is created. A sensor that is not yet created, or a flag without a case
	 * here such as eDT_Raw_Battery or eDT_Raw_WifiInformation, gives -1. For example, querying
	 * eDT_Raw_Gravity before startSensor returns -1.
	 */
	public int getAvailabilityForSensor(int sensorTypeFlag){

		switch (sensorTypeFlag) {
		case IDataAbstractionModule.eDT_Raw_Acceleration:
			if(accS!=null){
				return accS.GetAvailability();
			}
			break;
		case IDataAbstractionModule.eDT_Raw_MagneticField:
			if(magnetoS!=null){
				return magnetoS.GetAvailability();
			}
			break;
		case IDataAbstractionModule.eDT_Raw_RotationRate:
			if(gyroS!=null){
				return gyroS.GetAvailability();
			}
			break;
		case IDataAbstractionModule.eDT_Raw_Attitude:
			if(attS!=null){
				return attS.GetAvailability();
			}
			break;
		case IDataAbstractionModule.eDT_Raw_Pressure:
			if(presS!=null){
				return presS.GetAvailability();
			}
			break;
		case IDataAbstractionModule.eDT_Raw_Position:
			if(gpsS!=null){
				return gpsS.GetAvailability();
			}
			break;
		case IDataAbstractionModule.eDT_Raw_Gravity:
			if(gravityS!=null){
				return gravityS.GetAvailability();
			}
			break;	
		case IDataAbstractionModule.eDT_Raw_VideoFrame:
			if(cameraS!=null){
				return cameraS.GetAvailability();
			}
			break;
		case IDataAbstractionModule.eDT_Raw_UserAcceleration:
			if(userAccS!=null){
				return userAccS.GetAvailability();
			}
			break;
    	case IDataAbstractionModule.eDT_Raw_Proximity:
    		if(proximityS!=null){
    			return proximityS.GetAvailability();
    		}
			break;	
		case eDT_Smoothed_Heading:
			if(compassS != null)
				return compassS.GetAvailability();
    		break;
		case IDataAbstractionModule.eDT_Raw_DeviceOrientation:
			if(deviceOrientationS!=null){
				return deviceOrientationS.GetAvailability();
			}
			break;
    	case IDataAbstractionModule.eDT_Raw_OBD:
    		return 1;

		}
		return -1;
	}
	
	/**
	 * These are JNI methods; calling one before the native library that provides it is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private native int Init(String path); 
	public native void TestNativeSensors();
	private native void InitDAMEnv();
	private native void AddListener();
	private native void RemoveListener();
	private native void Start();
	private native void Stop();

	/**
	 * If the GPS sensor has not been created, the alert is dropped without notice and is not kept
	 * for later.
	 */
	public void addalertGPSSensor(double latitude, double longitude, int radius, String id)
	{
		if (gpsS != null)
		{
			gpsS.AddAlert(latitude, longitude, radius, id);
		}

	}

	public void removealertGPSSensor(String id)
	{
		if (gpsS != null)
		{
			gpsS.DeleteAlert(id);
		}

	}

	/**
	 * Registers gpsS as the listener for the GPS provider with a minimum time and distance of 0,
	 * so it gets every fix. Callbacks arrive on the calling thread's Looper. A SecurityException
	 * for missing location permission is swallowed, so no updates arrive and nothing reports it.
	 */
	public void updateSensors(final Activity parentActivity)
	{
		if(gpsS != null)
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			 
			try 
			{
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsS);
			}
			catch (SecurityException se) 
			{

			}
		}
	}

	/**
	 * Both exposure getters return 0 when no camera exists, which looks the same as a real value
	 * of 0.
	 */
	public int getCameraMaximumExposureValue() {
		if (cameraS != null) {
			return cameraS.getMaximumExposureValue();
		}
		return 0;
	}

	public int getCameraMinimumExposureValue() {
		if (cameraS != null) {
		    return cameraS.getMinimumExposureValue();
		}
		return 0;
	}

	public boolean setFocusOnPoint(float x, float y) {
		if (cameraS != null) {
			return cameraS.focusOnPoint(x, y);
		}

		return false;
	}
	
	/**
	 * Created once, with whatever m_surface holds at that moment. Call setSurface first, because a
	 * later setSurface does not recreate this instance.
	 */
	public Object GetLoggedVideoInstance() {
		System.out.println("Printing object");
		if (m_loggedVideo == null) {
			m_loggedVideo = new LoggedVideoAndroid(m_surface);
		}

		return m_loggedVideo;
	}



	public void setSurface(Surface surface) {
		m_surface = surface;
	}
	
	/**
	 * Returns null only when InitDAM has not supplied a context. Otherwise it returns the code
	 * that TelephonyManager reports for the registered network.
	 */
	public String getCountryCodfromGSM() {
		if(context != null) {
			String ISOcode = null;
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			ISOcode = telephonyManager.getNetworkCountryIso();
			System.out.println("The Country Iso is:" + ISOcode);	
			return ISOcode;
		}
		else {
			return null;
		}
	}

    public int GetAPILevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

	public static String GetAvailableLogs()
	{
		return CameraHelper.getAvailableLogs();
	}

	public static boolean HasAvailableLogs()
	{
		return CameraHelper.hasAvailableLogs();
	}

	/**
	 * registerReceiver with a null receiver registers nothing and just returns the sticky
	 * ACTION_BATTERY_CHANGED intent. Returns the status extra, -1 when that extra is absent, and 1
	 * when there is no sticky intent. m_activity is dereferenced without a check, so InitDAM must
	 * have run.
	 */
	public int GetBatteryStatus() {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryIntent = m_activity.registerReceiver(null, ifilter);
		if(batteryIntent != null) {
			return batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		} else {
			return 1;
		}
	}

	public int GetBatteryLevel() {
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent battery = m_activity.registerReceiver(null, iFilter);
		if(battery != null) {
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			if(level != -1 && scale != -1) {
				// The level is scaled to a percentage and rounded: level 37 with scale 50 gives
				// 0.74 × 100 = 74. When the intent or either extra is missing, this returns 50.
				return Math.round(((float) level / (float) scale) * 100.0f);
			} else {
				return 50;
			}
		} else {
			return 50;
		}
	}

	/**
	 * Static, so it is shared by every instance: StartTimer on one instance cancels a timer
	 * started by another.
	 */
	private static Timer m_timer;
	public void StartTimer(final int ms)
	{
		if(m_activity == null)
			return;

		// Cancels any earlier timer so only one timer thread fires ticks. Without this call, the
		// old Timer would keep running with no reference left to stop it.
		StopTimer();
		m_timer = new Timer();
		// Fixed-delay schedule that runs first with no delay and then every ms milliseconds. Timer
		// throws IllegalArgumentException when ms is 0 or negative. Each run only posts to the UI
		// thread and does not wait for the tick to finish.
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DAMNative.OnTimerTick();
					}
				});
			}
		}, 0, ms);
	}

	/**
	 * cancel does not interrupt a run already in progress, and a tick already posted to the UI
	 * thread still executes.
	 */
	public void StopTimer() {
		if(m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}

	public SurfaceTexture getSurfaceTexture(){
		return DAMNative.getDecoderSurfaceTexture();
	}

	/**
	 * Creates the sensor on demand, then starts it. Any exception is printed and not rethrown, so
	 * one failing sensor does not reach the caller. Flags without a case are ignored.
	 */
	public void startSensor(int property)
	{
		try 
		{
			System.out.println("Received start sensor " + property);
			switch(property)
			{
				case eDT_Raw_Position:
					if(gpsS == null)
					{
						createGPSSensor();
					}
					System.out.println("Received start sensor GPS");
					// GPS starts on the UI thread. gpsS is read when the runnable runs, not when
					// it is posted.
					m_activity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							gpsS.Start();
						}
					});
					
					break;
				case eDT_Raw_VideoFrame:
					System.out.println("Received start sensor Camera");
					// Always goes through createCameraSensor, which fetches the singleton again
					// and starts it asynchronously.
					createCameraSensor();
					break;
				case eDT_Raw_Gravity:
					if(gravityS == null)
					{
						createGravitySensor();
					}
					gravityS.Start();
					break;
					
				case eDT_Raw_Acceleration:
					if(accS == null)
					{
						createAccelerationSensor();
					}
					accS.Start();
					break;
					
				case eDT_Raw_Pressure:
					if(presS == null)
					{
						createPressureSensor();
					}
					presS.Start();
					break;
					
				case eDT_Raw_RotationRate:
					if(gyroS == null)
					{
						createRotationRateSensor();
					}
					gyroS.Start();
					break;
					
				case eDT_Raw_Attitude:
					if(attS == null)
					{
						createAttitudeSensor();
					}
					attS.Start();
					break;
					
				case eDT_Raw_MagneticField:
					if(magnetoS == null)
					{
						createMagneticFieldSensor();
					}
					magnetoS.Start();
					break;
	
				case eDT_Raw_UserAcceleration:
					if(userAccS == null) {
						createUserAccelerationSensor();
					}
					userAccS.Start();
					break;
	
				case eDT_Raw_Proximity:
					if(proximityS == null) {
						createProximitySensor();
					}
					proximityS.Start();
					break;
					
				case eDT_Raw_DeviceOrientation:
					if(deviceOrientationS == null) {
						createDeviceOrientationSensor();
					}
					deviceOrientationS.Start();
					break;
					
				case eDT_Raw_WifiInformation:

					createWifiSensor();

					IntentFilter wifiintentFilter = new IntentFilter();
					wifiintentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
					// Each call registers the receiver for network state changes, then calls
					// Update on the sensor once.
					context.registerReceiver(wifisensor, wifiintentFilter);
					
					wifisensor.Update();

					break;
					
				case eDT_Smoothed_Heading:
					createCompassSensor();
					compassS.Start();
					break;
					
				case eDT_Raw_Battery:
					createBatterySensor();
					IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
					// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery
					// intent as soon as it is registered.
					context.registerReceiver(batteryS, batteryFilter);
					System.out.println("Baterry Started!!!");
					break;
					
				case eDT_Raw_OBD:
					createOBDSensor();
					obdSensor.StartSensor();
					break;
					
			}
		} 
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Every exception is swallowed silently, including unregisterReceiver failing for a receiver
	 * that is not registered. Battery is the only sensor whose field is cleared here, so the next
	 * start creates a new one; the other objects are kept for a restart.
	 */
	public void stopSensor(int property)
	{
		try 
		{
			System.out.println("Received stop sensor " + property);
			switch (property)
			{
			case eDT_Raw_Position:
				System.out.println("GPS Stop Called");
				if(gpsS != null)
				{
					gpsS.Stop();
				}
				break;
				
			case eDT_Raw_VideoFrame:
				if(cameraS != null)
				{
					// Posted to the same background handler that runs the start task, so a stop
					// issued after a start runs after it. cameraS is read again at run time, so
					// nothing is stopped if the field was cleared in between.
					cameraS.getBackgroundHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								if (cameraS != null)
									cameraS.Stop();
							} catch (Exception ex) {
							}
						}
					});

				}
				break;
				
			case eDT_Raw_Gravity:
				if(gravityS != null)
				{
					gravityS.Stop();
				}
				break;
	
			case eDT_Raw_Acceleration:
				if(accS != null)
				{
					accS.Stop();
				}
				break;
	
			case eDT_Raw_Pressure:
				if(presS != null)
				{
					presS.Stop();
				}
				break;
	
			case eDT_Raw_RotationRate:
				if(gyroS != null)
				{
					gyroS.Stop();	
				}
				break;
	
			case eDT_Raw_Attitude:
				if(attS != null)
				{
					attS.Stop();
				}
				break;
	
			case eDT_Raw_MagneticField:
				if(magnetoS != null)
				{
					magnetoS.Stop();
				}
				break;
	
			case eDT_Raw_UserAcceleration:
				if(userAccS != null)
				{
					userAccS.Stop();	
				}
				break;
			case eDT_Raw_Proximity:
				if(proximityS != null)
				{
					proximityS.Stop();
				}
				break;
					
			case eDT_Raw_DeviceOrientation:
				if(deviceOrientationS != null)
				{
					deviceOrientationS.Stop();
				}
				break;
					
				
			case eDT_Raw_Battery:
				if(batteryS != null)
				{
					context.unregisterReceiver(batteryS);
					batteryS = null;
				}
				break;
					
			case eDT_Smoothed_Heading:
				if(compassS != null)
				{
					compassS.Stop();
				}
				
				break;
				
			case eDT_Raw_WifiInformation:
				if(wifisensor != null)
				{
					context.unregisterReceiver(wifisensor);
				}
				break;
				
			case eDT_Raw_OBD:
				if(obdSensor != null)
				{
					obdSensor.StopSensor();
				}
				break;
			}
		} 
		catch (Exception e) 
		{
			
		}

	}


}
