/*
 * Collects location fixes from Android's LocationManager and forwards them on a background
 * HandlerThread to native code through PutPositionData, and also to the video encoder while it is
 * recording. Start checks permission, settings and providers, then registers this object for
 * updates on the passive, network and GPS providers, or on any other listed provider when those
 * three are disabled; a flag per provider keeps a repeated Start from registering the same
 * provider twice. A provider-change broadcast receiver and the provider callbacks call
 * CheckIfLocationRequestRequired, which reruns Start only while bShouldStart is set. Stop clears
 * that flag together with the provider flags and the stored fix. The class also adds and removes
 * proximity alerts keyed by a region identifier.
 */
package com.cyvelio.dam;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.List;

public class GPSSensor implements LocationListener,
        GpsStatus.Listener {
	private Context m_context;
	private Activity m_activity;
	private boolean bPassiveUpdatesStarted;
	private boolean bNetworkUpdatesStarted;
	private boolean bGPSUpdatesStarted;
	/**
	 * Start sets this and Stop clears it; it gates both the posting of fixes to the background
	 * handler and the automatic reruns of Start from provider-change callbacks.
	 */
	private boolean bShouldStart;
	private ProximityReceiver proximityReceiver;
	/**
	 * Context the proximity receiver was registered on, or null while it is unregistered; Stop
	 * unregisters from this context rather than m_context, which UpdateContextAndActivity may have
	 * replaced.
	 */
	private Context proximityContext;
	private boolean bProviderObserving;

	/**
	 * A minimum of 1000 ms and 0 m lets every provider report as often as once a second, whether
	 * or not the device moves.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
	/**
	 * Holds LOCATION_AVAILABLE or LOCATION_NOT_AVAILABLE; GetAvailability reports -1 instead while
	 * there is no location manager.
	 */
	int availability;
	private static final int LOCATION_AVAILABLE = 1;
	private static final int LOCATION_NOT_AVAILABLE = 0;

	// Declaring a Location Manager
	private LocationManager locationManager;

	public GPSSensor(Context context, Activity activity) {
		m_context = context;
		m_activity = activity;
		bPassiveUpdatesStarted = false;
		bNetworkUpdatesStarted = false;
		bGPSUpdatesStarted = false;
		bShouldStart = false;
		System.out.println("Creating gps");
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager == null) {
			availability = LOCATION_NOT_AVAILABLE;
		} else {
			availability = LOCATION_AVAILABLE;
		}
		proximityReceiver = new ProximityReceiver();
	}

	/**
	 * Only replaces the stored references; later permission checks, settings queries and
	 * registrations use the new ones.
	 */
	public void UpdateContextAndActivity (Context context, Activity activity) {
        m_context = context;
        m_activity = activity;
    }

	@Override
    public void onGpsStatusChanged(int event) {
		System.out.println("[GPS] Status changed: " + event);
	}
	private Handler mPositionHandler;
	private HandlerThread mPositionThread;
	/**
	 * The thread is created once; a second call keeps the existing handler, and
	 * stopBackgroundThread nulls both fields so the next call builds a new thread.
	 */
	public void startBackgroundThread() {
		if (mPositionThread == null) {
			mPositionThread = new HandlerThread("CameraFrameBackground");
			mPositionThread.start();
			mPositionHandler = new Handler(mPositionThread.getLooper());
		}
	}

	public void stopBackgroundThread() {
		try {
			if (mPositionThread != null) {
				// Quitting the looper discards pending messages, so position runnables queued
				// before Stop may never run.
				mPositionThread.getLooper().quit();
			}
			System.out.println("CAMSENSOR if (mFrameThread != null) mFrameThread.quit();");
			if (mPositionThread != null) {
				mPositionThread.quit();
			}
			System.out.println("CAMSENSOR if (mFrameThread != null) mFrameThread.join();");
		} catch (Exception er) {
			er.printStackTrace();
		} finally {
			mPositionThread = null;
			mPositionHandler = null;
		}
	}

	
	/**
	 * Last fix accepted by isBetter. Stop clears it, so the first non-null fix after a restart is
	 * always taken.
	 */
	private Location latestLocation;

	public boolean isBetter(Location loc) {
		// brief: determines whether the new location should replace the currently stored latest location
		if (loc == null)
			return false;

		// Once a fix is stored, a new fix without accuracy is rejected, and a new fix replacing a
		// stored fix without accuracy is taken. A newer timestamp wins whatever its accuracy, and
		// an older or equal one wins only if its radius is no larger. Example: with a stored fix
		// at time 1000 and 5 m, a fix at 900 with 10 m is rejected, while a fix at 900 with 4 m is
		// accepted.
		if (latestLocation == null)
			return true;
		else if (!loc.hasAccuracy())
			return false;
		else if (!latestLocation.hasAccuracy())
			return true;
		else if (loc.getTime() > latestLocation.getTime())
			return true;
		else if (loc.getAccuracy() <= latestLocation.getAccuracy())
			return true;
		else
			return false;
	}

	@Override
    public void onLocationChanged(Location loc) {
		if (isBetter(loc)) {
			// Compares the provider name with the literal "gps", so fixes from the network,
			// passive or other providers are marked as non-GPS.
			final boolean isGPSLocation = loc.getProvider().equals("gps");


			// Integer division turns the fix time from milliseconds into whole seconds, e.g.
			// 1234567 ms becomes 1234, while timestampGpsSys stays in wall-clock milliseconds.
			final long timestampGps = loc.getTime() / 1000;
			final long timestampGpsSys = System.currentTimeMillis();

			final double latitude = loc.getLatitude();
			final double longitude = loc.getLongitude();
			final float speed = loc.getSpeed();
			final float azimuth = loc.getBearing();
			final float accuracy = loc.getAccuracy();
			final double altitude = loc.getAltitude();

			// Fixes are forwarded only while started, through the handler that Start creates.
			// latestLocation below is still updated when nothing is posted.
			if(bShouldStart)
			mPositionHandler.post(new Runnable() {
				@Override
				public void run() {
					PutPositionData(timestampGpsSys,latitude,longitude,speed,azimuth,accuracy,altitude,timestampGps,isGPSLocation);
					// The encoder is looked up inside the runnable, so its recording state is read
					// when the background thread runs, not when the fix arrived. It receives
					// wall-clock time in seconds and the fix time in milliseconds, twice.
					IVideoEncoder ve = DAMNative.getVideoEncoder();
                    if(ve != null)
                        if(ve.isRecording())
							ve.capturePosition(new TPositionData(true,(double) System.currentTimeMillis() / 1000.0, (double) loc.getTime(),(double) loc.getTime(),latitude,longitude,altitude,accuracy,speed,azimuth,new String(""),isGPSLocation,0.0,0.0));
                }
			});

			latestLocation = loc;
		}
	}

	public static boolean isLocationEnabled(Context context) {
		// From KitKat on, the location mode setting decides, and a missing setting counts as
		// disabled. Older releases treat a non-empty allowed-providers list as enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
				return locationMode != Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
       }
	}

	private BroadcastReceiver locationStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			CheckIfLocationRequestRequired();
		}
	};

	public void startProviderChangeObserving() {
		// The flag keeps the receiver from being registered twice when Start runs repeatedly.
		if (bProviderObserving)
			return;
		m_context.registerReceiver(locationStatusChangeReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
		bProviderObserving = true;
	}

	public void stopProviderChangeObserving() {
		m_context.unregisterReceiver(locationStatusChangeReceiver);
		bProviderObserving = false;
	}

	public void CheckIfLocationRequestRequired() {
		if (locationManager == null) {
			System.out.println("[GPS] LOCATION_SERVICE not available");
			return;
		}

		boolean bPermissionGranted = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED;
		if (!bPermissionGranted) {
			System.out.println("[GPS] Permission denied");
			return;
		}
		boolean bGpsProviderEnabled  = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean bNetProviderEnabled  = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean bLocationEnabled = isLocationEnabled(m_activity);

		// Reruns Start only while bShouldStart is set, so provider changes before the first Start
		// or after Stop do nothing; on a rerun, Start's per-provider flags prevent duplicate
		// registrations.
		if (((bGpsProviderEnabled ) || (bNetProviderEnabled )) && bLocationEnabled && bShouldStart) {
			Start();
		}
	}

	/**
	 * Returns -1 without a location service, -2 without fine-location permission, -5 when no
	 * provider is usable or location settings are off, and -3 if any exception is thrown.
	 * Otherwise it returns -4, including after updates were requested. bShouldStart stays set in
	 * every case.
	 */
	public int Start() {
		bShouldStart = true;
		try {
			System.out.println("[GPS] Start requested:" );

			// Fetched again on each call, so a manager missing at construction can be picked up
			// here.
			locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				System.out.println("[GPS] LOCATION_SERVICE not available");
				return -1;
			}
			// Observing and the background thread start before the permission and settings checks,
			// so a later provider change can rerun Start after a -2 or -5 result.
			startProviderChangeObserving();
			startBackgroundThread();

			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			List<String> lProviders = locationManager.getProviders(true);
			System.out.println("[GPS] We found " + lProviders.size()+ " providers on this device:");
			boolean isExternalGpsAvailable = false;
			for (int i = 0; i < lProviders.size(); i++)
			{
				String name = lProviders.get(i);
				System.out.println("[GPS]   " + i + ") " + lProviders.get(i));
				// Any enabled provider other than gps, network and passive is counted as an
				// external GPS.
				if (!LocationManager.GPS_PROVIDER.equals(name) && !LocationManager.NETWORK_PROVIDER.equals(name) && !LocationManager.PASSIVE_PROVIDER.equals(name))
					isExternalGpsAvailable = true;
			}

			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
			boolean isLocationEnabled = isLocationEnabled(m_activity);
			boolean bPermissionGranted = ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_FINE_LOCATION)
					== PackageManager.PERMISSION_GRANTED;
			System.out.println("[GPS] Current Status: GPS:" + (isGPSEnabled?"Enabled":"Disabled") + ", Network:" + (isNetworkEnabled?"Enabled":"Disabled")  + ", Passive:" + (isPassiveEnabled?"Enabled":"Disabled")+ ", Settings:" + (isLocationEnabled?"Enabled":"Disabled") + ", Permission:" + (bPermissionGranted?"Granted":"Denied"));

			// After the permission check, && binds tighter than ||, so -5 is returned when
			// settings are off, or when gps, network and passive are all disabled and no external
			// provider exists.
			if (!bPermissionGranted)
			{
				System.out.println("[GPS] permission denied");
				return -2;
			}
			else if ((!isGPSEnabled) && (!isNetworkEnabled) && (!isPassiveEnabled) && !isExternalGpsAvailable || !isLocationEnabled)
				return -5;
			else {
				// While this is still null, each later provider's last-known fix is also tried;
				// isBetter ignores a null fix.
				Location location = null;

				registerProximityReceiver();

				if (!isGPSEnabled && !isNetworkEnabled && !isPassiveEnabled)
				{
					// Registers every external provider found. bGPSUpdatesStarted is set on the
					// first pass, so a later Start skips this branch until Stop clears the flag.
					if (isExternalGpsAvailable && !bGPSUpdatesStarted)
					{
						for (String item : lProviders)
						{
							if (!LocationManager.GPS_PROVIDER.equals(item) && !LocationManager.NETWORK_PROVIDER.equals(item) && !LocationManager.PASSIVE_PROVIDER.equals(item))
							{
								availability = LOCATION_AVAILABLE;
								locationManager.requestLocationUpdates(item, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
								System.out.println("[GPS] External GPS based position available and requested.");
								if (location == null) {
									location = locationManager.getLastKnownLocation(item);
									onLocationChanged(location);
								}
								bGPSUpdatesStarted = true;
								System.out.println("[GPS] External GPS started" );
							}
						}
					}
					else {
						System.out.println("[GPS] failed to start: no provider is enabled");
						// no provider is enabled
						availability = LOCATION_NOT_AVAILABLE;
					}
				} else {
					availability = LOCATION_AVAILABLE;
					// Passive is registered first and its last-known fix is always fed in; the
					// network and GPS fixes are fed only if the earlier ones were null.
					if (isPassiveEnabled && !bPassiveUpdatesStarted)
					{
						System.out.println("[GPS] Passive based position available and requested.");

						if (locationManager != null) {
							locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
							location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
							onLocationChanged(location);
						}

						System.out.println("[GPS] Passive only mode started for display purposes.");
						bPassiveUpdatesStarted = true;
					}

					// Get location from Network Provider
					if (isNetworkEnabled && !bNetworkUpdatesStarted)
					{
						System.out.println("[GPS] Network based position available and requested.");

						if (locationManager != null) {
							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
							if (location == null){
								location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								onLocationChanged(location);
							}
						}
						System.out.println("[GPS] Network only mode started for display purposes.");
						bNetworkUpdatesStarted = true;
					}

					// if GPS Enabled get lat/long using GPS Services
					if (isGPSEnabled && !bGPSUpdatesStarted)
					{
						if (locationManager != null) {
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
							System.out.println("[GPS] GPS based position available and requested.");
							if (location == null) {
								location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
								onLocationChanged(location);
							}

							bGPSUpdatesStarted = true;
						}
						System.out.println("[GPS] started" );
					}
				}
			}
		} catch (Exception e) {
			System.out.println("[GPS] error:");
			e.printStackTrace();
			return -3;

		}

		return -4;
	}

	/**
	 * Clears all start flags and the stored fix, so the next Start registers every provider again.
	 * The proximity receiver is unregistered regardless; without a location manager, Stop returns
	 * -1 and skips the provider receiver and the update removal.
	 */
	public int Stop()
	{
		bShouldStart = false;
		bGPSUpdatesStarted = false;
		bNetworkUpdatesStarted = false;
		bPassiveUpdatesStarted = false;
		latestLocation = null;
		stopBackgroundThread();
		if (proximityContext != null) {
			// Clearing the context lets registerProximityReceiver register again later.
			proximityContext.unregisterReceiver(proximityReceiver);
			proximityContext = null;
		}
		if (locationManager != null)
		{
			stopProviderChangeObserving();
			locationManager.removeUpdates(GPSSensor.this);
			return 0;
		}
		return -1;
	}

	public int GetAvailability()
	{
		if(locationManager == null)
			return (-1);
		return availability;
	}
	
	native void PutPositionData(long timestamp, double latitude, double longitude, float speed,float azimuth, float accuracy,double altitude, long timestampGps, boolean isGPSLocation);

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		System.out.println("[GPS] onStatusChanged: Provider = " + provider + ", Status = " +  status + "");
	}

	@Override
	public void onProviderEnabled(String provider) {
		System.out.println("[GPS] onProviderEnabled: " + provider);
		CheckIfLocationRequestRequired();
	}

	@Override
	public void onProviderDisabled(String provider) {
		System.out.println("[GPS] onProviderDisabled: " + provider);
		CheckIfLocationRequestRequired();
	}
	
	// ALERT AREA
	private final String PROX_ALERT = "com.cyvelio.dam.PROXIMITY_ALERT";

	/**
	 * The pending intent's request code is the identifier's hash, so DeleteAlert finds it with the
	 * same identifier, and FLAG_CANCEL_CURRENT replaces an earlier one for that identifier. The
	 * alert is added only with coarse-location permission, and its expiration of -1 means it never
	 * expires; the receiver is registered either way.
	 */
	public void AddAlert(double latitude, double longitude, int radius, String regionIdentifier) {
		System.out.println("Java Adding area Alert at lat " + latitude +" long" + longitude);

		if (locationManager != null)
		{
			Intent intent = new Intent(PROX_ALERT);
			intent.putExtra("regionIdentifier", regionIdentifier);
			PendingIntent proximityIntent =  PendingIntent.getBroadcast(m_context.getApplicationContext(), regionIdentifier.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if (ContextCompat.checkSelfPermission(m_activity, Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED){
				locationManager.addProximityAlert( latitude, longitude,radius, -1, proximityIntent);
			}

			registerProximityReceiver();
		}
	}

	/**
	 * The proximity receiver is registered once, when updates start or in AddAlert; Stop
	 * unregisters it.
	 */
	private void registerProximityReceiver() {
		if (proximityContext == null) {
			IntentFilter filter = new IntentFilter(PROX_ALERT);
			proximityContext = m_context;
			proximityContext.registerReceiver(proximityReceiver, filter);
		}
	}

	public void DeleteAlert(String regionIdentifier){
		Intent intent = new Intent(PROX_ALERT);
		// FLAG_NO_CREATE yields null when no matching pending intent exists, and then nothing is
		// removed. Intent matching ignores extras, so the missing regionIdentifier extra does not
		// matter.
		PendingIntent proximityIntent =  PendingIntent.getBroadcast(m_context.getApplicationContext(),regionIdentifier.hashCode(), intent, PendingIntent.FLAG_NO_CREATE);

		if (proximityIntent != null) {
			locationManager.removeProximityAlert(proximityIntent);
		}
	}

	/**
	 * Implemented in native code; because they are static, no GPSSensor instance is needed to call
	 * them.
	 */
	static native void PutAlertAreaData(int nAlertState);
	static native void JNIOnEnterAlertArea(String regionIdentifier);
	static native void JNIOnExitAlertArea(String regionIdentifier);
}
