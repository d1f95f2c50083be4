/*
 * Bridges the Android LocationManager to the native engine. Location and GPS status listeners
 * track a status per provider, with "gps" at index 0 and "network" at index 1 of PROVIDERS_USED,
 * and forward fixes, satellites and status through Native calls. startService must run before
 * startGps, since it assigns locationManager and seeds lastKnownLocation once. The static
 * bAllowWIFIFix flag is cleared by each accepted gps fix and set again by GPS_EVENT_STOPPED; while
 * it is set, network fixes are accepted and the network provider's status is what the engine
 * receives. lastGpsLocation and gpsTime hold the latest gps fix, against which network fixes and
 * signal loss are judged.
 */
package com.cyvelio.magicearth.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class GpsService {

	/**
	 * One condition for a network fix to reach the engine: at least this long since the last gps
	 * fix, unless the last gps location is already invalid.
	 */
	public static final long EXTRAPOLATION_TIME = 1000; // in milliseconds

	// Provider priorities: [0] 1st priority; [1] 2nd priority... etc
	private Provider gpsProvider;
	private Provider[] PROVIDERS_USED;
	// if TRUE, use Android::Network for positioning
	public static boolean bAllowWIFIFix = true;
	private SimpleDateFormat GMT_SDF;
	private final SimpleDateFormat CURRENT_SDF;
	private Date date;
	private Context appContext;
	private LocationManager locationManager;
	private boolean started;
	private GpsStatus gpsStatus;
	/**
	 * Passed to requestLocationUpdates for each provider: at most one update per second, with no
	 * distance threshold.
	 */
	private static final int LOCATION_UPDATES_TIME = 1000; // 1 sec
	private static final int LOCATION_UPDATES_DISTANCE = 0; // in meters

	public final float MIN_SPEED = 80f, MAX_SPEED = 200f;
	public final int MAX_VOL = 10;
	private boolean dynamicVolume = false;
	/**
	 * Smallest-magnitude device-minus-fix time difference seen so far; 0 means none is recorded
	 * (see calibrateDeviceTime).
	 */
	private long minimumTimeDiff = 0;
	private boolean gpsSignalOK;

	/**
	 * During satellite status events, no gps fix for at least this long marks the signal as lost.
	 */
	private static final long TIME_ELAPSED_FOR_GPS_LOST = 3000; // in mills

	private long mLastLocationMillis;
	private Location mLastLocation;

	// When the accuracy value is higher than this one the fix should be
	// discarded (the constant is used on the non-native side)
	private static final int kAccuracyLimit = 800;

	private R66GpsStatusListener gpsStatusListener = new R66GpsStatusListener();
	private R66LocationListener gpsLocationListener = new R66LocationListener();

	private TAndroidStatus engineStatus = null;
	private R66Location lastGpsLocation;
	/**
	 * Wall-clock time of the last gps fix taken by setLastGpsLocation; it is 0 until then, so the
	 * signal counts as lost before the first fix.
	 */
	long gpsTime;
	
	/**
	 * Last known fix chosen by setLastKnownLocation; network fixes older than it are kept from the
	 * engine.
	 */
	private Location lastKnownLocation = null;
	
	/**
	 * Makes only the first startService call run setLastKnownLocation.
	 */
	private boolean lastKnownLocationWasSet=false;

	public int getMethod(Location location) {
		return location != null ? TMethod.getMethodOrdinal(location
				.getProvider()) : TMethod.EUndefined.ordinal();
	}

	/**
	 * Only EGps and EWifi carry a provider name, so getMethod returns null for any other string,
	 * and getMethodOrdinal turns that null into EUndefined's ordinal, 0. Native.setGpsPosition
	 * receives these ordinals, so reordering the constants changes the values sent.
	 */
	enum TMethod {
		EUndefined, ESimulation, EAssistedGps, EGps("gps"), ECellId, EWifi(
				"network");
		String provider;

		TMethod(String provider) {
			this.provider = provider;
		}

		TMethod() {
		}

		public static TMethod getMethod(String provider) {
			TMethod result = null;

			if (provider != null) {
				for (TMethod m : TMethod.values()) {
					if (provider.equals(m.provider)) {
						result = m;
						break;
					}
				}
			}
			return result;
		}

		public static int getMethodOrdinal(String provider) {
			TMethod m = TMethod.getMethod(provider);
			return m == null ? TMethod.EUndefined.ordinal() : m.ordinal();
		}
	}

	enum TStatus {
		EAvailable, ETemporaryUnavailable, EOutOfService
	}

	/**
	 * statusAndroid holds the codes setStatus receives (0 out of service, 1 temporarily
	 * unavailable, 2 available). getStatusEngine sends the TStatus ordinal, whose order is
	 * reversed: AVAILABLE(2) yields EAvailable, ordinal 0.
	 */
	enum TAndroidStatus {
		OUT_OF_SERVICE(0, TStatus.EOutOfService), TEMPORARILY_UNAVAILABLE(1,
				TStatus.ETemporaryUnavailable), AVAILABLE(2, TStatus.EAvailable);

		int statusAndroid;
		TStatus statusEngine;

		TAndroidStatus(int statusAndroid, TStatus statusEngine) {
			this.statusAndroid = statusAndroid;
			this.statusEngine = statusEngine;
		}

		public int getStatusEngine() {
			return statusEngine.ordinal();
		}

		/**
		 * Returns null for any code other than 0, 1 or 2.
		 */
		public static TAndroidStatus getAndroidStatus(int androidStatus) {

			for (TAndroidStatus status : values())
				if (status.statusAndroid == androidStatus)
					return status;
			return null;
		}

		/**
		 * Returns -1 when s has a higher statusAndroid, 0 when equal, and 1 when s is lower or
		 * null; for example, AVAILABLE.compare(OUT_OF_SERVICE) gives 1.
		 */
		public int compare(TAndroidStatus s) {

			int result = 1;
			if (s != null) {
				if (s.statusAndroid > statusAndroid) {
					result = -1;
				} else if (s.statusAndroid >= statusAndroid) {
					result = 0;
				}
			}
			return result;
		}
	}

	/**
	 * Orders satellites used in the fix before the rest, then by descending signal-to-noise ratio;
	 * the same reference compares as 0.
	 */
	private final class GpsSatelliteComparator implements
			Comparator<GpsSatellite> {

		public int compare(GpsSatellite sat1, GpsSatellite sat2) {
			int result = -1;

			if (sat1 == sat2)
				result = 0;
			else if (sat1.usedInFix() != sat2.usedInFix())
				result = sat1.usedInFix() ? -1 : 1;
			else {
				float sat1Strenght = sat1.getSnr();
				float sat2Strenght = sat2.getSnr();
				if (sat1Strenght == sat2Strenght)
					result = 0;
				else if (sat1Strenght > sat2Strenght)
					result = -1;
				else
					result = 1;
			}
			return result;
		}
	}

	private class Provider {
		private String name;
		private TAndroidStatus status;

		private Provider(String name, TAndroidStatus status) {
			this.name = name;
			this.status = status;
		}

		public TAndroidStatus getStatus() {
			return status;
		}

		public void setStatus(TAndroidStatus status) {
			this.status = status;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Both providers start OUT_OF_SERVICE, and lastGpsLocation starts invalid until a gps fix is
	 * loaded into it.
	 */
	public GpsService(Context appContext) {
		gpsProvider = new Provider("gps", TAndroidStatus.OUT_OF_SERVICE);
		Provider networkProvider = new Provider("network",
				TAndroidStatus.OUT_OF_SERVICE);
		PROVIDERS_USED = new Provider[] { gpsProvider, networkProvider };
		GMT_SDF = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
		CURRENT_SDF = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss z");
		date = new Date();
		locationManager = null;
		started = false;
		gpsStatus = null;
		lastGpsLocation = new R66Location("gps");
		gpsTime = 0;
		this.appContext = appContext;
	}

	/**
	 * Counts satellites flagged as used in the latest status, or returns 0 before any status was
	 * read; onGpsStatusChanged checks it after events.
	 */
	private int getUsedSatellitesNr() {
		int nr = 0;
		if (gpsStatus == null)
			return nr;
		for (GpsSatellite s : gpsStatus.getSatellites())
			if (s.usedInFix())
				nr++;
		return nr;
	}

	/**
	 * Registers the location listener for each provider in PROVIDERS_USED that the device
	 * supports, with callbacks on the given looper, then registers the status listener. started
	 * stops repeated calls from registering twice, yet the engine is told of availability on every
	 * call.
	 */
	public void startGps(Looper looper) {
		if (!started) {
			List<String> supportedProviders = locationManager.getAllProviders();
			for (Provider provider : PROVIDERS_USED) {
				if (supportedProviders.contains(provider.getName())) {
					// Each request is tried on its own, so a failure for one provider is logged
					// and the other still registers.
					try {
						locationManager.requestLocationUpdates(provider
								.getName(), LOCATION_UPDATES_TIME,
								LOCATION_UPDATES_DISTANCE, gpsLocationListener,
								looper);
					} catch (Exception e) {
						R66Log
								.debug(
										this,
										"GpsService.startGps(): " + "exception = " +
												(e != null ? e.toString()
														: "unknown"));
					}
				}
			}
			locationManager.addGpsStatusListener(gpsStatusListener);
			started = true;
		}
		Native.gpsAvailabilityUpdated();
		R66Log.info(this, "GPSService started");
	}

	public void stopGps() {
		if (Native.isNavigating()) {
			R66Log.error(GpsService.class,
					"ERROR! Trying to stop GPS while navigating. "
							+ "Request is ignored!");
			return;
		}

		// Drives both listeners into their stopped state before unregistering them. gps and
		// network become OUT_OF_SERVICE, the last gps location is invalidated and network fixes
		// are allowed again, so the engine ends at out of service.
		gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
		gpsLocationListener.onProviderDisabled("network");
		locationManager.removeUpdates(gpsLocationListener);
		locationManager.removeGpsStatusListener(gpsStatusListener);
		started = false;
		Native.gpsAvailabilityUpdated();
		R66Log.info(this, "GPSService stopped");
		}

	/**
	 * Assigns locationManager, which startGps, stopGps and setLastKnownLocation use, then sets
	 * GMT_SDF to GMT and initializes the native GPS side.
	 */
	public void startService() {
		locationManager = (LocationManager) appContext
				.getSystemService(Context.LOCATION_SERVICE);
		GMT_SDF.setTimeZone(TimeZone.getTimeZone("GMT"));
		Native.initializeGps();
		R66Log.info(this, "GPSService intialized");
		
		if( lastKnownLocationWasSet==false )
		{
			lastKnownLocationWasSet=true;
			setLastKnownLocation();
		}
	}

	public void stopService() {
		stopGps();
		R66Log.info(this, "GPSService uninitialized");
	}

	private synchronized void invalidateLocation() {
		lastGpsLocation.setValid(false);
	}

	/**
	 * Returns the shared instance itself, which later gps fixes overwrite in place.
	 */
	public synchronized R66Location getLastLocation() {
		return (R66Location) lastGpsLocation;
	}

	public boolean isStarted() {
		return started;
	}

	private synchronized void setGpsStatus(GpsStatus gpsStatus) {
		this.gpsStatus = gpsStatus;
	}

	/**
	 * null until the first satellite status event stores a GpsStatus.
	 */
	public synchronized Iterable<GpsSatellite> getSattelites() {
		return gpsStatus == null ? null
				: (Iterable<GpsSatellite>) gpsStatus.getSatellites();
	}

	public synchronized int getMaxSatellites() {
		return gpsStatus == null ? 0 : gpsStatus.getMaxSatellites();
	}

	public synchronized int getNrSatellitesUsedInLastFix() {
		int nr = 0;
		if (gpsStatus == null)
			return nr;
		for (GpsSatellite s : gpsStatus.getSatellites())
			if (s.usedInFix())
				nr++;
		return nr;
	}

	// Shows that a dynamic volume is needed
	public synchronized void setDynamicVolume(boolean dynamicVolume) {
		this.dynamicVolume = dynamicVolume;
	}

	public synchronized boolean getDynamicVolume() {
		return this.dynamicVolume;
	}

	private class R66GpsStatusListener implements
			android.location.GpsStatus.Listener {
		/**
		 * STARTED, STOPPED and FIRST_FIX set the gps provider to codes 1, 0 and 2. A satellite
		 * status event instead checks for signal loss, refreshes gpsStatus and pushes the
		 * satellites to the engine.
		 */
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				setStatus(LocationManager.GPS_PROVIDER, 1);
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				setStatus(LocationManager.GPS_PROVIDER, 0);
				invalidateLocation();
				GpsService.bAllowWIFIFix = true;
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				setStatus(LocationManager.GPS_PROVIDER, 2);
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (locationManager == null) {
					R66Log.error(this, "locationManager == null");
					return;
				}
				if (lastGpsLocation != null) {
					// Example: a gps fix stamped at 10000 ms and an event at 12500 ms keep the
					// signal OK; an event at 13000 ms counts it as lost.
					boolean gpsLost = (System.currentTimeMillis() - gpsTime >= TIME_ELAPSED_FOR_GPS_LOST);
					setGpsSignalOK(!gpsLost);
				}

				// On loss, an AVAILABLE gps provider drops to temporarily unavailable and the last
				// fix is invalidated.
				if (!isGpsSignalOK()) {
					if (gpsProvider.getStatus() == TAndroidStatus.AVAILABLE)
						setStatus(LocationManager.GPS_PROVIDER, 1);
					invalidateLocation();
				}
				// Must come before updateEngineSatellites, which reads the gpsStatus field.
				setGpsStatus(locationManager.getGpsStatus(gpsStatus));
				updateEngineSatellites();
				break;
			}
			// Runs after every event except the early return above; fewer than three satellites in
			// the fix invalidates the last gps location.
			if (getUsedSatellitesNr() < 3) {
				invalidateLocation();
			}
		}

		/**
		 * startGpsSatellite opens the list, then each satellite is sent with PRN, azimuth,
		 * elevation, SNR and fix flag.
		 */
		private void updateEngineSatellites() {
			Iterable<GpsSatellite> gpsSattelites = gpsStatus.getSatellites();
			Native.startGpsSatellite();
			for (GpsSatellite s : gpsSattelites)
				Native.setGpsSatellite(s.getPrn(), s.getAzimuth(), s
						.getElevation(), s.getSnr(), s.usedInFix());
		}
	};

	/**
	 * Names outside PROVIDERS_USED change nothing, and a code getAndroidStatus rejects stores
	 * null; the engine status is re-evaluated either way.
	 */
	private void setStatus(String provider, int status) {
		for (int i = 0; i < PROVIDERS_USED.length; i++) {
			Provider p = PROVIDERS_USED[i];
			if (p.getName().equals(provider)) {
				PROVIDERS_USED[i].setStatus(TAndroidStatus
						.getAndroidStatus(status));
				break;
			}
		}
		setEngineGPSStatus();
	}

	/**
	 * engineStatus remembers the last value sent, so unchanged or null statuses are not resent.
	 */
	protected void setEngineGPSStatus() {
		TAndroidStatus androidStatus = bAllowWIFIFix ? PROVIDERS_USED[1]
				.getStatus() : PROVIDERS_USED[0].getStatus();
		if (androidStatus != null && androidStatus != engineStatus) {
			engineStatus = androidStatus;
			Native.setGpsStatus(androidStatus.getStatusEngine());
		}
	}

	private void logTimes(long satelliteTime, long deviceTime, Date date,
			SimpleDateFormat dateFormat) {
		date.setTime(satelliteTime);
		String strSatTime = dateFormat.format(date);
		date.setTime(deviceTime);
		String strCalibrTime = dateFormat.format(date);
		R66Log.debug(this, "GPS Fix time=" + strSatTime
				+ " calibrated device Time=" + strCalibrTime);
	}

	/**
	 * Keeps the device-minus-fix difference with the smallest magnitude and returns fixTime plus
	 * it. Example: differences 500 then -200 store 500 then -200, so a fix at 1000 yields 800. A
	 * stored 0 counts as unset, so the next difference replaces it.
	 */
	private long calibrateDeviceTime(long deviceTime, long fixTime) {
		long timediff = deviceTime - fixTime;
		if (Math.abs(minimumTimeDiff) > Math.abs(timediff)
				|| minimumTimeDiff == 0) {
			minimumTimeDiff = timediff;
			R66Log.debug(this, "GPS Current timediff=" + timediff
					+ " minimumTimeDiff=" + minimumTimeDiff);
		}
		return minimumTimeDiff + fixTime;
	}

	private class R66LocationListener implements LocationListener {

		public void onStatusChanged(String provider, int status, Bundle extras) {
			setStatus(provider, status);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
			setStatus(provider, 0 // OUT_OF_SERVICE
			);
		}

		/**
		 * Gps fixes are always taken; network fixes are taken only while bAllowWIFIFix is set.
		 */
		public void onLocationChanged(Location location) {
			if (location != null
					&& (TMethod.getMethod(location.getProvider()) == TMethod.EGps | (bAllowWIFIFix && TMethod
							.getMethod(location.getProvider()) == TMethod.EWifi))) {
				setEngineLocation(location);
			}
		}

		/**
		 * deviceTime is the current epoch time in milliseconds; only gps fixes get it calibrated.
		 */
		private void setEngineLocation(Location location) {
			long deviceTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"))
					.getTimeInMillis();
			long fixTime = location.getTime();

			if (TMethod.getMethod(location.getProvider()) == TMethod.EGps)
				deviceTime = calibrateDeviceTime(deviceTime, fixTime);

			if (isLocationForEngine(location))
				Native.setGpsPosition(fixTime, deviceTime, location
						.getLatitude(), location.getLongitude(), location
						.hasAltitude(), location.getAltitude(), location
						.hasAccuracy(), location.getAccuracy(), location
						.hasBearing(), location.getBearing(), location
						.hasSpeed(), location.getSpeed(), TMethod
						.getMethodOrdinal(location.getProvider()));

			// The provider is marked available whether or not the engine took the fix, and only
			// gps fixes update lastGpsLocation.
			setStatus(location.getProvider(),
					2 // AVAILABLE
					);
			setLastGpsLocation(location);
		}

		/**
		 * Gps fixes always pass. Another recognized provider passes only if all of these hold: gps
		 * is not AVAILABLE; the last gps location is invalid or at least EXTRAPOLATION_TIME old;
		 * accuracy is present and below kAccuracyLimit (799 passes, 800 fails); and the fix is not
		 * older than lastKnownLocation.
		 */
		private boolean isLocationForEngine(Location location) {
			TMethod method = TMethod.getMethod(location.getProvider());
			return method == TMethod.EGps
					|| (method != null
							&&  gpsProvider.getStatus() != TAndroidStatus.AVAILABLE
							&& (!getLastLocation().isValid() || System
									.currentTimeMillis()
									- gpsTime >= EXTRAPOLATION_TIME)
							&& location.hasAccuracy()
							&& !(location.getAccuracy() >= kAccuracyLimit) && (lastKnownLocation==null || lastKnownLocation.getTime() <= location.getTime()));
		}
	}

	public void setGpsSignalOK(boolean _gpsSignalOK) {
		gpsSignalOK = _gpsSignalOK;
	}

	public boolean isGpsSignalOK() {
		return gpsSignalOK;
	}

	/**
	 * Only gps fixes count here. Each one stamps gpsTime, loads into lastGpsLocation (which set
	 * marks valid) and stops network fixes until GPS_EVENT_STOPPED.
	 */
	public void setLastGpsLocation(Location _location) {
		if (_location.getProvider() != null
				&& _location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			gpsTime = System.currentTimeMillis();
			lastGpsLocation.set(_location);
			GpsService.bAllowWIFIFix = false;
		}
	}
	
	void printLastKnownLocationDetails(Location lastKnownLocation)
	{
		if( lastKnownLocation!=null )
		{
			R66Log.debug(this,
					"printLastKnownLocationDetails() provider = " + lastKnownLocation.getProvider() );
			R66Log.debug(this,
					"printLastKnownLocationDetails() accuracy = " + lastKnownLocation.getAccuracy() );
			R66Log.debug(this,
					"printLastKnownLocationDetails() latitude, longitude = " + lastKnownLocation.getLatitude() + ", " + lastKnownLocation.getLongitude() );
			R66Log.debug(this,
					"printLastKnownLocationDetails() speed = " + lastKnownLocation.getSpeed() );
			R66Log.debug(this,
					"printLastKnownLocationDetails() satellite time = " + lastKnownLocation.getTime() );
		}
		else
		{
			R66Log.debug(this,
				"printLastKnownLocationDetails() location is null" );
		}
	}
	
	/**
	 * A missing fix gets time Long.MIN_VALUE and a missing accuracy gets Integer.MAX_VALUE, so it
	 * fails kAccuracyLimit. If neither provider passes, lastKnownLocation keeps its previous
	 * value.
	 */
	void setLastKnownLocation()
	{
		Location lastKnownLocationGps = locationManager.getLastKnownLocation("gps");
	    
		Location lastKnownLocationNetwork = locationManager.getLastKnownLocation("network");
	    
	    long lastKnownLocationGpsTime = Long.MIN_VALUE,
			       lastKnownLocationNetworkTime = Long.MIN_VALUE;
	    
	    double lastKnownLocationGpsAccuracy     = Integer.MAX_VALUE;
	    double lastKnownLocationNetworkAccuracy = Integer.MAX_VALUE;
	    
	    if( lastKnownLocationGps!=null )
	    {
	    	lastKnownLocationGpsTime     = lastKnownLocationGps.getTime();
		
	    	if( lastKnownLocationGps.hasAccuracy()==true )
	    	{
	    		lastKnownLocationGpsAccuracy = lastKnownLocationGps.getAccuracy();
	    	}
	    }
	    
	    if( lastKnownLocationNetwork!=null )
	    {
			lastKnownLocationNetworkTime = lastKnownLocationNetwork.getTime();
	    	
			if( lastKnownLocationNetwork.hasAccuracy()==true )
	    	{
				lastKnownLocationNetworkAccuracy = lastKnownLocationNetwork.getAccuracy();
	    	}
	    }

		// Prefer the more accurate fix when both are close in time, otherwise the newer one
	    if( lastKnownLocationGpsAccuracy < kAccuracyLimit && lastKnownLocationNetworkAccuracy < kAccuracyLimit )
	    {
	    	int ONE_MINUTE = 60 * 1000;
	    	// Example: gps accuracy 20 at 100000 ms and network accuracy 50 at 130000 ms are 30000
	    	// ms apart, so gps wins. Equal accuracies pick network; equal times in the other
	    	// branch pick gps.
	    	if( Math.abs(lastKnownLocationGpsTime-lastKnownLocationNetworkTime) < ONE_MINUTE )
		    {
	    		if( lastKnownLocationGpsAccuracy < lastKnownLocationNetworkAccuracy )
	    			lastKnownLocation = lastKnownLocationGps;
	    		else
	    			lastKnownLocation = lastKnownLocationNetwork;
	    	}
	    	else
		    {
	    		if( lastKnownLocationGpsTime >= lastKnownLocationNetworkTime )
	    			lastKnownLocation = lastKnownLocationGps;
	    		else
	    			lastKnownLocation = lastKnownLocationNetwork;
		    }
	    }
	    else if( lastKnownLocationGpsAccuracy < kAccuracyLimit )
			lastKnownLocation = lastKnownLocationGps;
	    else if( lastKnownLocationNetworkAccuracy < kAccuracyLimit )
	    	lastKnownLocation = lastKnownLocationNetwork;
	}
	
	/**
	 * null when no last known fix passed the accuracy limit.
	 */
	public Location getLastKnownLocation()
	{
		return lastKnownLocation;
	}
}
