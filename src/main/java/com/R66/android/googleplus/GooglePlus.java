/*
 * Runs a Google+ sign-in and reports the account to the native engine through
 * Native.sendSocialNetworkConfirmation. askForAuthorization builds one GoogleApiClient on the
 * current activity, with this object as both its connection and failure callback, and starts
 * connecting. onConnected marks the state connected and checks GET_ACCOUNTS on the top activity.
 * When that permission is granted, it calls readAccountDetails, which sends the profile or a
 * failure, or clears the default account if requestClearAccount was called. readAccountDetails
 * then disconnects and, after a clear, asks for authorization again. onConnectionFailed starts at
 * most one resolution intent at a time and otherwise reports failure.
 */
package com.R66.android.googleplus;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.app.R66Activity;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

@SuppressWarnings("deprecation")
public class GooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code passed to startResolutionForResult, so the resolution result comes back to the
	 * activity under this code.
	 */
	public static final int RESOLVE_CONNECTION_REQUEST_CODE = 209;
	public enum TGooglePlusConnectionState {
		EUnknown,
		ERequestedAuthorization,
		EDisconnected,
		EConnected
	}
	/**
	 * Goes from EUnknown to ERequestedAuthorization in askForAuthorization, to EConnected in
	 * onConnected and to EDisconnected in disconnect; no code here sets it back to EUnknown.
	 */
	private TGooglePlusConnectionState mConnectionStatus = TGooglePlusConnectionState.EUnknown;

	/**
	 * Null until askForAuthorization builds it and never reset, so later askForAuthorization calls
	 * return early; while null, connect and disconnect do nothing and isConnected is false.
	 */
	private GoogleApiClient mGoogleApiClient;	 

	private boolean mNeverConnected = true;
	/**
	 * True while a resolution started by onConnectionFailed is pending; onConnected clears it.
	 */
	private boolean mIntentInProgress;
	/**
	 * Set by requestClearAccount; readAccountDetails checks it to clear the account instead of
	 * reading the profile, and resets it.
	 */
	private boolean mRequestClearAccount = false;
	
	// This function is only for permissions
	public boolean needsAuthorization(){
		R66Log.debug(this, "GooglePlus.needsAuthorization(): mConnectionStatus = " + mConnectionStatus);

		// True only before a client is built, because no later transition returns the state to
		// EUnknown.
		return (mConnectionStatus == TGooglePlusConnectionState.EUnknown );

	}

	/**
	 * Does nothing if a client already exists or no current activity is available.
	 */
	public void askForAuthorization(){
		R66Log.debug(GooglePlus.class, "GooglePlus.askForAuthorization()", new Object[0]);
		
		if (mGoogleApiClient != null){
			// We already requested permissions
			return;
		}
		
		Activity parent = Native.getCurrentActivity();
		if (parent != null){
			// Tell the API what we want to access
			mGoogleApiClient = new GoogleApiClient.Builder(parent).
					addConnectionCallbacks(this).
					addOnConnectionFailedListener(this).
					addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE).      
					build();
			if ( mGoogleApiClient != null ){
				mConnectionStatus = TGooglePlusConnectionState.ERequestedAuthorization;
				mGoogleApiClient.connect();
			}
		}
	}

	public void connect(){
		R66Log.debug(GooglePlus.class, "GooglePlus.connect()", new Object[0]);
		
		if ( mGoogleApiClient != null && !mGoogleApiClient.isConnecting() ){
			mGoogleApiClient.connect();
		}
	}

	public void disconnect(){
		R66Log.debug(GooglePlus.class, "GooglePlus.disconnect()", new Object[0]);
		
		if ( mGoogleApiClient != null ){
			mGoogleApiClient.disconnect();
			mConnectionStatus = TGooglePlusConnectionState.EDisconnected;
		}
	}

	public boolean isConnected(){
		// Checks both the local state and the client, so a client that lost its connection without
		// disconnect() reports false.
		return ( mConnectionStatus == TGooglePlusConnectionState.EConnected
				&& mGoogleApiClient != null && mGoogleApiClient.isConnected() );
	}

	public boolean isDisconnected(){
		return ( mConnectionStatus == TGooglePlusConnectionState.EDisconnected );
	}

	@Override
	public void onConnected(Bundle arg0){
		boolean requestedClearAccount = mRequestClearAccount;
		
		R66Log.debug(GooglePlus.class, "GooglePlus.onConnected(): mRequestClearAccount = " + requestedClearAccount,
				new Object[0]);

		// Before our app can access a person's account, our app must ask for permission.
		// check if permission was granted or not
		boolean accessPermissionGranted = false;
		// Only an R66ActionBarActivity on top can check or request the permission; with any other
		// activity the flag stays false and nothing is sent from here.
		Activity parent = Native.getTopActivity();
		if (parent != null && parent instanceof R66ActionBarActivity){
			R66ActionBarActivity ab = (R66ActionBarActivity)parent;
			accessPermissionGranted = ab.checkPermission("android.permission.GET_ACCOUNTS");
			if (!accessPermissionGranted){
				ab.requestPermission("android.permission.GET_ACCOUNTS", 6);
			}
		}
		
		// Set before readAccountDetails, which refuses to read unless isConnected() is true.
		mConnectionStatus = TGooglePlusConnectionState.EConnected;
		mNeverConnected = false;
		mIntentInProgress = false;

		if (accessPermissionGranted){
			readAccountDetails(true);
		}
	}
	
	/**
	 * Sends a failure with empty strings when the argument is false or the client is not
	 * connected. For example, with permission granted, a connected client and no clear requested,
	 * it sends true with the display name, nickname, id and account name. In every case it
	 * disconnects afterwards.
	 */
	public void readAccountDetails(boolean accessPermissionGranted){
		if (!accessPermissionGranted || !isConnected()){
			// Unable to read account details...
			R66Log.debug(GooglePlus.class, 
					"GooglePlus.onConnected(): read accounts permission was denied!", new Object[0]);

			Native.sendSocialNetworkConfirmation(
					false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
		} else {
			if (!mRequestClearAccount){
				// check account details
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				if (currentPerson != null){
					String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);		

					Native.sendSocialNetworkConfirmation(
							true, AppUtils.SocialNetworkType.ESNTGooglePlus, currentPerson.getDisplayName(),
							currentPerson.getNickname(), currentPerson.getId(), accountName);
				} else {
					R66Log.debug(GooglePlus.class, 
							"GooglePlus.onConnected(): currentPerson is null!", new Object[0]);
					Native.sendSocialNetworkConfirmation(
							false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
				}
			} else {
				clearDefaultAccount();
			}
		}
		
		// After any read the client is disconnected, so isConnected turns false and reading again
		// needs a new connection.
		disconnect();
		
		// Reset before asking for authorization again, so the next readAccountDetails reads the
		// profile instead of clearing once more.
		if (mRequestClearAccount){
			mRequestClearAccount = false;
			
			// Now that we cleared the account, we can request again authorization
			R66Activity.requestGooglePlusAuthorization(false);
		}
	}

	@Override
	public void onConnectionSuspended(int cause){
		R66Log.debug(GooglePlus.class, "GooglePlus.onConnectionSuspended(): cause = " + cause, new Object[0]);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult){
		R66Log.debug(GooglePlus.class, 
				"GooglePlus.onConnectionFailed(): connectionResult is valid = " + 
						(connectionResult != null ? " true" : "false"), new Object[0]);

		Activity parent = Native.getCurrentActivity();
		// With no current activity the failure is dropped and no confirmation is sent.
		if (parent == null) return;

		if(connectionResult != null && connectionResult.hasResolution()) {
			R66Log.debug(GooglePlus.class, 
					"GooglePlus.onConnectionFailed(): connectionResult.hasResolution(), mIntentInProgress = " + mIntentInProgress,
					new Object[0]);
			// While a resolution is in progress, a further failure reports a failed sign-in instead
			// of starting another one, and ends that resolution.
			if(!mIntentInProgress) {
				try {
					mIntentInProgress = true;
					// Opens the resolution UI in the current activity.
					connectionResult.startResolutionForResult(parent, RESOLVE_CONNECTION_REQUEST_CODE);
				} catch (IntentSender.SendIntentException e) {
					R66Log.error(GooglePlus.class, 
							"GooglePlus.onConnectionFailed(): error message = " + (e != null ? e.getMessage() : ""));

					// If the intent can't be sent, the flag is cleared and the connection retried,
					// which may fail again and try a new resolution.
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			} else {
				mIntentInProgress = false;
				Native.sendSocialNetworkConfirmation(
						false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
			}
		} else {
			R66Log.debug(GooglePlus.class, 
					"GooglePlus.onConnectionFailed(): connectionResult.hasResolution() = false", new Object[0]);
			Native.sendSocialNetworkConfirmation(
					false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
		}
	}


	public boolean neverConnected(){
		return mNeverConnected;
	}


	/**
	 * Any status other than SUCCESS, or no current activity, also sends a failed confirmation to
	 * the engine before returning false.
	 */
	public static boolean isFeatureSupported(){
		Activity parent = Native.getCurrentActivity();
		if (parent != null){
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(parent); 
	    	if ( status == ConnectionResult.SUCCESS ){
	    		R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): true", new Object[0]);
	    		return true;
	    	} else {
				R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): false, status = " + status,
						new Object[0]);
	    	}
		} else {
			R66Log.debug(GooglePlus.class, "GooglePlus.isFeatureSupported(): false, top activity is null",
					new Object[0]);
		}

		Native.sendSocialNetworkConfirmation(false, AppUtils.SocialNetworkType.ESNTGooglePlus, "", "", "", "");
		return false;
	}
	
	/**
	 * Any exception is logged and swallowed, so readAccountDetails still disconnects afterwards.
	 */
	public void clearDefaultAccount(){
		R66Log.debug(GooglePlus.class, "GooglePlus.clearDefaultAccount()", new Object[0]);
		
		try {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		} catch (Exception e){
			R66Log.debug(GooglePlus.class, 
					"GooglePlus.clearDefaultAccount(): exception, e = " + (e != null ? e.toString() : ""),
					new Object[0]);
		}
	}
	
	/**
	 * Takes effect at the next readAccountDetails.
	 */
	public void requestClearAccount(){
		mRequestClearAccount = true;
	}
}
