/*
 * Passes location fixes to native code and manages proximity alerts through LocationManager. Start
 * requests GPS and network updates, feeds in the last known network fix, and registers the alert
 * receiver. If fine-location permission is granted but the GPS provider is off, it also asks Play
 * services to check the location settings and may show a dialog. onLocationChanged caches each fix
 * in fields and forwards it only while started is true; Start sets that flag and Stop clears it.
 * AddAlert and DeleteAlert share arrayIntents, keyed by region identifier, so an alert's
 * PendingIntent can be found again for removal.
 */
package com.zenrelor.dam;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GPSSensor implements LocationListener,
        GpsStatus.Listener,
       GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
	Context m_context;
	private  Activity m_activity;
	final float degreesToRadians = 0.0174527f;

	double latitude;
	double longitude;
	double altitude;
	float speed;
	float azimuth;
	float accuracy;
	long timestampGps;
	long timestampGpsSys;

	AreaAlertListener m_areaAlertListener;

	boolean started = false;
	boolean initialized = false;

	/**
	 * Set only in the constructor: 1 when a LocationManager was obtained, 0 when it was null.
	 */
	int availability; //0 if there is no gps
	
	private LocationManager lm; 
	private TelephonyManager tm;
    /**
     * Used both for the intents built in AddAlert and for the filter registered in Start, so alert
     * broadcasts reach proximityReceiver.
     */
    private final String PROX_ALERT = "com.zenrelor.dam.PROXIMITY_ALERT";
	/**
	 * One PendingIntent per region identifier. Putting the same identifier again replaces the
	 * earlier entry.
	 */
	private ArrayMap<String,PendingIntent> arrayIntents = null;
	private ProximityReceiver proximityReceiver = null;

    private GoogleApiClient mGoogleApiClient;

    private Location m_currentBestLocation;


	public GPSSensor(Context ctx, Activity activity) {
        m_context = ctx;
		m_activity = activity;

		System.out.println("Creating gps");

		lm = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
		tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		arrayIntents = new ArrayMap<String,PendingIntent>();

		if( lm == null ) {
			availability = 0;
		}else{
			availability = 1;
		}

		started = false;
		// The constructor always sets this, so GetAvailability on a constructed object returns
		// availability and never -1.
		initialized = true;

		proximityReceiver = new ProximityReceiver();
	}
	
	// Called when the Google Client is connected
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
	@Override
	public void onLocationChanged(Location location) {
        // "gps" is the GPS provider's name, so network fixes are passed on with isGpsLocation
        // false.
        boolean isGPSLocation = location.getProvider().equals("gps");

		timestampGps = location.getTime();
		// Device wall-clock time at receipt, sent alongside the fix's own time from getTime.
		timestampGpsSys = System.currentTimeMillis();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		speed = location.getSpeed();
		azimuth = location.getBearing();
		accuracy = location.getAccuracy();
		altitude = location.getAltitude();

		// The fields are updated even while stopped, but native code only receives fixes between
		// Start and Stop.
		if( started ) {
			PutPositionData(timestampGpsSys,latitude,longitude,speed,azimuth,accuracy,altitude,timestampGps,isGPSLocation);
		}

	}

	public boolean isGPSEnabled(Context mContext)
		{
		// Queries the service passed in rather than using the lm field.
		LocationManager lm = (LocationManager)mContext.
					getSystemService(Context.LOCATION_SERVICE);

		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	//Start Listening Gps Data
	public int Start() {
		// Re-read on each Start, so the null check below decides between 0 and -1.
		lm = (LocationManager)m_context.getSystemService(Context.LOCATION_SERVICE);

		// Set before the last-known-fix call below, so that fix is forwarded to native code too.
		started = true;

        int permissionCheck = ContextCompat.checkSelfPermission(m_activity,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Without the permission the settings check is skipped. The provider requests below are
        // still tried, and any SecurityException is caught and printed.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
            try
            {
                // The settings check is only run when the GPS provider is switched off.
                if(!isGPSEnabled(m_activity))
                {
                    LocationRequest locationRequest = LocationRequest.create();
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY); //USE HIGHT ACCURACY TO OBTAIN GPS
                    locationRequest.setInterval(5000); // 5 seconds
                    locationRequest.setFastestInterval(1000); // 1 second

                    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                            .addLocationRequest(locationRequest);
                    builder.setAlwaysShow(true);


                    // Disconnects the client from an earlier Start so repeated calls do not leave
                    // old clients connected.
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.disconnect();
                    }
                    mGoogleApiClient = new GoogleApiClient.Builder(m_activity)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this).build();

                    mGoogleApiClient.connect();


                    // The check result arrives later in the callback, not in this call.
                    PendingResult<LocationSettingsResult> result =
                            LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
                    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                        @Override
                        public void onResult(LocationSettingsResult result) {
                            final Status status = result.getStatus();
                            result.getLocationSettingsStates();
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    // All location settings are satisfied.
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    // Location settings are not satisfied. But could be fixed by showing the user
                                    // a dialog.
                                    try {
                                        // Show the dialog by calling startResolutionForResult(),
                                        // and check the result in onActivityResult().
                                        status.startResolutionForResult(
                                                m_activity,
                                                4441);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    // Location settings are not satisfied. However, we have no way to fix the
                                    // settings so we won't show the dialog.
                                    break;
                            }
                        }
                    });
                }
            }catch(Exception e) {
                e.printStackTrace();
            }

        }

		if(lm != null) {
			try {
				// 1000 ms minimum interval and 0 m minimum distance, so the size of a move never
				// filters out an update.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
			} catch (SecurityException e) {
				e.printStackTrace();
			}

			try {
				// Also listen to network positions
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
				// If no network fix is known, this returns null and onLocationChanged throws
				// NullPointerException, which the catch below prints.
				Location loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				onLocationChanged(loc);
			}catch (Exception e) {
				e.printStackTrace();
			}

			IntentFilter ifilter = new IntentFilter(PROX_ALERT);
			// Only registered when lm exists; Stop unregisters it.
			m_context.registerReceiver(this.proximityReceiver, ifilter);

		}else  {
			return -1;
		}
		return 0;
	}

	public int Stop() {
		// Cleared first so a fix arriving during teardown is not forwarded.
		started = false;
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		}
		if(lm !=null) {
			// Both providers were registered with this same listener, so this one call removes
			// both.
			lm.removeUpdates(this);
			try {
				m_context.unregisterReceiver(this.proximityReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		else {
			return -1;
		}
		return 0;

	}
	
	
	//0 if there is no gps
	//1 if there are gps
	//-1 if there is an error
	public int GetAvailability() {
		if( !initialized ) return -1;
		 else return availability;
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onGpsStatusChanged(int event) {
		
	}
	
	/**
	 * Add a new Proximity Listener to Generate a new Intent
	 * */
	public void AddAlert(double latitude, double longitude, int redionRadius, String regionIndentifier)
	{
		System.out.println("Java Adding area Alert at lat " + latitude + " long" + longitude);
        // With no LocationManager, the alert is dropped silently and not recorded in arrayIntents.
        if(lm == null) { return; }

        Intent intent = new Intent( PROX_ALERT );
        intent.putExtra( "regionIdentifier", regionIndentifier );

        // The request code comes from the identifier's hash, or 0 for null. FLAG_CANCEL_CURRENT
        // cancels an existing PendingIntent with the same action and request code, so adding a
        // region again replaces its intent.
        int requestCode = (regionIndentifier != null) ? regionIndentifier.hashCode() : 0;
        PendingIntent pIntent1 = PendingIntent.getBroadcast( m_context.getApplicationContext(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Radius in meters. An expiration of -1 means the alert does not expire.
        lm.addProximityAlert(latitude, longitude,  redionRadius, -1, pIntent1);
        arrayIntents.put(regionIndentifier,pIntent1);
	}
	
	/**
	 * Delete the area Alert
	 * */
	public void DeleteAlert(String regionIndentifier)
	{

        System.out.println("GPSSensor::DeleteAlert");

		// An unknown identifier yields null, so the call does nothing.
		PendingIntent pIntent = arrayIntents.get(regionIndentifier);


		if( pIntent != null ) {
			lm.removeProximityAlert(pIntent);
			arrayIntents.remove(regionIndentifier);
		}
	}
	
	//JNI InterFace
	static native void PutAlertAreaData(int i);
	static native void JNIOnEnterAlertArea(String region);
	static native void JNIOnExitAlertArea(String region);

	/**
	 * Argument order follows the call in onLocationChanged: receipt wall-clock time first and the
	 * fix's own time eighth.
	 */
	native void PutPositionData( long timestampSys, 
								 final double latitude, 
								 final double longitude, 
								 final float  speed, 
								 final float  azimuth, 
								 final float  accuracy, 
								 final double altitude,
								 final long timestampGps,
                                 final boolean isGpsLocation);


}
