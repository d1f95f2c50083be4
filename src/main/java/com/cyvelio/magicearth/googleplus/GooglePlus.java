/*
 * Wraps a GoogleApiClient for the Plus API to fetch the current user's profile and pass it to the
 * native engine. askForAuthorization builds the client once from the current activity and
 * connects. onConnected then reads the person, reports display name, nickname and id through
 * Native.sendSocialNetworkConfirmation, and disconnects at once. onConnectionFailed launches the
 * resolution activity once, and reports failure when it fails again or when no resolution exists.
 * A clear-account request turns the next connection into clearing the default account and then
 * requests authorization again.
 */
package com.cyvelio.magicearth.googleplus;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Built once in askForAuthorization and reused afterwards; stays null if there was no current
	 * activity.
	 */
	private GoogleApiClient mGoogleApiClient;

    /**
     * True while a resolution activity launched from onConnectionFailed is pending; a second
     * failure in that state reports failure instead of launching another.
     */
    private boolean mIntentInProgress;

    public enum TGooglePlusConnectionState {
    	EUnknown,
    	ERequestedAuthorization,
    	EDisconnected,
    	EConnected
    }
    /**
     * Starts at EUnknown, which needsAuthorization treats as not yet asked, then moves through
     * ERequestedAuthorization, EConnected and EDisconnected.
     */
    private TGooglePlusConnectionState mConnectionStatus = TGooglePlusConnectionState.EUnknown;

    /**
     * Cleared on the first successful connection and read through neverConnected.
     */
    private boolean mNeverConnected = true;
    /**
     * Set by requestClearAccount; makes the next onConnected clear the default account instead of
     * reporting the profile.
     */
    private boolean mRequestClearAccount = false;

    /* Request code used to recognize the result of the connection error resolution activity */
    public final static int RESOLVE_CONNECTION_REQUEST_CODE = 209;

    /**
     * True only before any authorization request; after a disconnect the state is EDisconnected,
     * so this returns false.
     */
    public boolean needsAuthorization() {
    	R66Log.debug(this, "GooglePlus.needsAuthorization(): mConnectionStatus = " + mConnectionStatus);
    	return mConnectionStatus == TGooglePlusConnectionState.EUnknown;
    }

    public void askForAuthorization() {
    	R66Log.debug(GooglePlus.class, "GooglePlus.askForAuthorization()");
    	// Does nothing when a client already exists, so this flow runs once per instance and later
    	// attempts go through connect().
    	if (mGoogleApiClient == null) {
    		Activity activity = Native.getCurrentActivity();
    		if (activity != null) {
    			mGoogleApiClient = new GoogleApiClient.Builder(activity)
    			.addConnectionCallbacks(this)
    			.addOnConnectionFailedListener(this)
    			.addApi(Plus.API)
    			.addScope(Plus.SCOPE_PLUS_PROFILE)
    			.build();

    			if (mGoogleApiClient != null) {
    				mConnectionStatus = TGooglePlusConnectionState.ERequestedAuthorization;
    				mGoogleApiClient.connect();
    			}
    		}
    	}
    }

    public void connect() {
    	R66Log.debug(GooglePlus.class, "GooglePlus.connect()");
    	// Skips the call while already connecting, and does nothing before askForAuthorization has
    	// built a client.
    	if (mGoogleApiClient != null && !mGoogleApiClient.isConnecting()) {
    		mGoogleApiClient.connect();
    	}
    }

    public void disconnect() {
    	R66Log.debug(GooglePlus.class, "GooglePlus.disconnect()");
    	if (mGoogleApiClient != null) {
    		mGoogleApiClient.disconnect();
         	// onConnected always ends by calling this, so EConnected holds only during that
         	// callback and isConnected is false afterwards.
         	mConnectionStatus = TGooglePlusConnectionState.EDisconnected;
    	}
    }

    public boolean isConnected() {
    	return mConnectionStatus == TGooglePlusConnectionState.EConnected;
    }

    public boolean isDisconnected() {
    	return mConnectionStatus == TGooglePlusConnectionState.EDisconnected;
    }

	@Override
	public void onConnected(Bundle connectionHint) {
		R66Log.debug(GooglePlus.class, "GooglePlus.onConnected(): mRequestClearAccount = " + mRequestClearAccount);
    	mConnectionStatus = TGooglePlusConnectionState.EConnected;
    	mNeverConnected = false;
    	mIntentInProgress = false;
    	// Normal path: report the profile on success, or report failure with empty strings when no
    	// person is available.
    	if (!mRequestClearAccount) {
        	Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        	if(currentPerson != null) {
                Native.sendSocialNetworkConfirmation(true, AppUtils.SocialNetworkType.ESNTGooglePlus, currentPerson.getDisplayName(), currentPerson.getNickname(), currentPerson.getId());
        	} else {
        		R66Log.debug(GooglePlus.class, "GooglePlus.onConnected(): currentPerson is null!");
                Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "");
        	}
    	} else {
    		clearDefaultAccount();
    	}
    	// The connection serves only this one lookup or clearing, so it is closed straight away.
    	disconnect();
    	// The flag is cleared before asking again, so the following connection reports the profile
    	// instead of clearing again.
    	if (mRequestClearAccount) {
    		mRequestClearAccount = false;
    		R66Activity.requestGooglePlusAuthorization(false);
    	}
	}

	@Override
	public void onConnectionSuspended(int cause) {
    	R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionSuspended(): cause = " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
    	R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionFailed(): connectionResult is valid = " + (connectionResult != null ? " true" : "false"));
    	// With no current activity nothing is reported at all.
    	Activity activity = Native.getCurrentActivity();
    	if (activity != null) {
    		// With a resolution, the first failure launches the resolution activity, whose result
    		// comes back under RESOLVE_CONNECTION_REQUEST_CODE.
    		if(connectionResult != null && connectionResult.hasResolution()) {
    			R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionFailed(): connectionResult.hasResolution(), mIntentInProgress = " + mIntentInProgress);
    			if (!mIntentInProgress) {
    				try {
    					mIntentInProgress = true;
    					connectionResult.startResolutionForResult(activity, RESOLVE_CONNECTION_REQUEST_CODE);
    				} catch (IntentSender.SendIntentException e) {
    					// the intent was canceled before it was sent.  Return to the default
    					// state and attempt to connect to get an updated ConnectionResult.
    					R66Log.error(GooglePlus.class, "GooglePlus.onConnectionFailed(): error message = " + (e != null ? e.getMessage() : ""));
    					// If launching fails, the flag is cleared and the client reconnects to get
    					// a fresh result, which may lead back here.
    					mIntentInProgress = false;
    					mGoogleApiClient.connect();
    				}
    			} else {
    				// A failure while a resolution is pending ends the attempt: the flag is
    				// cleared and failure is reported to the engine.
    				mIntentInProgress = false;
    				Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "");
    			}
    		} else {
    			R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionFailed(): connectionResult.hasResolution() = false");
	        	Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "");
    		}
    	}
	}

	public boolean neverConnected() {
		return mNeverConnected;
	}

	/**
	 * Any status other than SUCCESS, or no current activity, counts as unsupported and also sends
	 * a failure confirmation before returning false.
	 */
	public static boolean isFeatureSupported() {
		boolean r = false;
		Activity activity = Native.getCurrentActivity();
		if (activity != null) {
	        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
	        r = status == ConnectionResult.SUCCESS;
	        if(!r) {
	        	R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): false, status = " + status);
	        } else {
	        	R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): true");
	        }
		} else {
        	R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): false, top activity is null");
		}
		if(!r) {
            Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "");
		}
		return r;
	}

	public void clearDefaultAccount() {
		R66Log.debug(GooglePlus.class, "GooglePlus.clearDefaultAccount()");
		try {
			// Called from onConnected while the client is connected; any exception is logged and
			// swallowed.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		} catch (Exception e) {
			R66Log.debug(GooglePlus.class, "GooglePlus.clearDefaultAccount(): exception, e = " + (e != null ? e.toString() : ""));
		}
	}

	/**
	 * Only sets the flag; it takes effect on the next onConnected.
	 */
	public void requestClearAccount() {
		mRequestClearAccount = true;
	}
}
