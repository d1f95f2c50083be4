package com.R66.android.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.fb.listeners.OnErrorListener;
import com.R66.android.fb.listeners.OnLoginListener;
import com.R66.android.fb.listeners.OnLogoutListener;
import com.R66.android.fb.listeners.OnNewPermissionsListener;
import com.R66.android.fb.listeners.OnRefreshPermissionsListener;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.Set;

import org.json.JSONObject;

/**
 * Static entry point. The instance, activity, configuration and session manager are all static,
 * and the activity and configuration are also copied into SessionManager's static fields, so the
 * last call wins for every user.
 */
public class SimpleFacebook {
	private static  SimpleFacebook mInstance;
	private static Activity mActivity;
	private static SimpleFacebookConfiguration mConfiguration = new SimpleFacebookConfiguration.Builder().build();
	private static SessionManager mSessionManager;

	private SimpleFacebook() { }

	public static void initialize(Activity activity) {
		// The session manager is created only once. Later calls only swap the activity.
		if (mInstance == null) {
			mInstance = new SimpleFacebook();
			// The activity handed to the constructor may be null here. The static assignment below
			// overwrites it either way.
			mSessionManager = new SessionManager(mActivity, mConfiguration);
		}
		mActivity = activity;
		SessionManager.activity = activity;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (mInstance == null) {
			mInstance = new SimpleFacebook();
			mSessionManager = new SessionManager(activity, mConfiguration);
		}
		mActivity = activity;
		SessionManager.activity = activity;
		// The SDK init runs on every call of this overload, not only the first.
		R66Application.getInstance().initFacebookSdk();
		return mInstance;
	}

	/**
	 * Returns null until initialize or getInstance(Activity) has run.
	 */
	public static SimpleFacebook getInstance() {
		return mInstance;
	}
	
	/**
	 * Sets the default {@link SimpleFacebookConfiguration} to configure the SimpleFacebook SDK
	 * 
	 * @param configuration
	 *            the configuration object to be used
	 */
	public static void setConfiguration(SimpleFacebookConfiguration configuration) {
		mConfiguration = configuration;
		// Also replaces the configuration the session manager reads, because its field is static.
		SessionManager.configuration = configuration;
	}

	/**
	 * Returns the current configuration used
	 * 
	 * @return the current configuration
	 * @see {@link #setConfiguration(SimpleFacebookConfiguration)}
	 */
	public static SimpleFacebookConfiguration getConfiguration() {
		return mConfiguration;
	}

	/**
	 * Logs in with the read permissions only.
	 */
	public void login(OnLoginListener onLoginListener) {
		mSessionManager.login(onLoginListener, false);
	}

	/**
	 * Does the logout of the current logged user of the Facebook SDK and then calls {@link OnLogoutListener#onLogout()}.
	 * 
	 * @param onLogoutListener
	 *            the logout request listener
	 * @see OnLogoutListener
	 * @see SessionManager#logout(OnLogoutListener, boolean)
	 * @see SessionManager
	 */
	public void logout(OnLogoutListener onLogoutListener) {
		// Logs out without revoking granted permissions.
		mSessionManager.logout(onLogoutListener, false);
	}
	
	/**
	 * Checks if the user is login
	 * 
	 * @return if the user is login
	 */
	public boolean isLogin() {
		return mSessionManager.isLogin();
	}
	
	/**
	 * Publish a feed with the selected account through the Graph API.
	 * 
	 * @param feed
	 *            the feed to be published
	 * @param onErrorListener
	 *            the on publish listener
	 */
	public void publish(Feed feed, OnErrorListener onErrorListener) {
		publish("me", feed, onErrorListener);
	}
	
	public void publishDialog(Feed feed, OnErrorListener onErrorListener) {
		PublishFeedDialogAction dialogAction = new PublishFeedDialogAction(mSessionManager);
		dialogAction.setFeed(feed);
		dialogAction.setOnPublishListener(onErrorListener);
		dialogAction.execute();
	}
	
	/**
	 * Publishes an object through the Graph API.
	 * 
	 * @param id
	 *            the target id set on the action
	 * @param publishable
	 *            the object to be published
	 * @param onErrorListener
	 *            the publish listener
	 */
	public void publish(String id, Publishable publishable, OnErrorListener onErrorListener) {
		PublishAction publishAction = new PublishAction(mSessionManager);
		publishAction.setPublishable(publishable);
		publishAction.setTarget(id);
		publishAction.setOnErrorListener(onErrorListener);
		publishAction.execute();
	}

	/**
	 * Requests for new permission to be granted by the user by logging in again with them.
	 * 
	 * @param permissions
	 *            the permissions to be requested
	 * @param publishAccessRequired
	 *            if publish access is required when logging in
	 * @param onNewPermissionsListener
	 *            the permissions callback listener, called when the permissions are granted
	 * @see SessionManager#requestNewPermissions(Permission[], boolean, OnNewPermissionsListener)
	 * @see SessionManager
	 */
	public void requestNewPermissions(Permission[] permissions, boolean publishAccessRequired, OnNewPermissionsListener onNewPermissionsListener) {
		mSessionManager.requestNewPermissions(permissions, publishAccessRequired, onNewPermissionsListener);
	}

	/**
	 * Returns the current granted permissions to the application
	 * 
	 * @return the current granted permissions
	 * @see {@link SessionManager#getActiveSessionPermissions()}
	 */
	public Set<String> getGrantedPermissions() {
		return mSessionManager.getActiveSessionPermissions();
	}

	/**
	 * Syncs the permissions.
	 * 
	 * @param onRefreshPermissionsListener
	 *            the refresh permissions listener, used to called when the permissions {@link OnRefreshPermissionsListener#onSuccess()} are
	 *            synced.
	 * @see {@link SessionManager#syncPermissions(OnRefreshPermissionsListener)}
	 */
	public void syncPermissions(OnRefreshPermissionsListener onRefreshPermissionsListener) {
		mSessionManager.syncPermissions(onRefreshPermissionsListener);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return mSessionManager.onActivityResult(activity, requestCode, resultCode, data);
	}
	
	/**
	 * Adds the email permission, logs in again and then requests the user info whatever the outcome
	 */
	public void promptForEmailPermission() {
		R66Log.debug(this, "SimpleFacebook.promptForEmailPermission()");
		SimpleFacebookConfiguration configuration = getConfiguration();
		if (configuration != null) {
			// Adding email to the shared configuration makes it part of every later read login as
			// well.
			configuration.addNewPermissions(new Permission[]{Permission.EMAIL});
		}

		// Every outcome leads to requestUserInfo, so the user info is fetched whether or not email
		// was granted.
		OnLoginListener onLoginListener = new OnLoginListener() {

			@Override
			public void onFail(String reason) {
				R66Log.debug(this, "SimpleFacebook.promptForEmailPermission() -> loginListener.onFail(): email permission not granted!");
				requestUserInfo();
			}

			@Override
			public void onException(Throwable throwable) {
				R66Log.debug(this, "SimpleFacebook.promptForEmailPermission() -> loginListener.onException(): email permission not granted!");
				requestUserInfo();
			}

			@Override
			public void onLogin() {
				R66Log.debug(this, "SimpleFacebook.promptForEmailPermission() -> loginListener.onLogin(): email permission granted!");
				requestUserInfo();
			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				R66Log.debug(this, "SimpleFacebook.promptForEmailPermission() -> loginListener.onNotAcceptingPermissions(): email permission not granted!");
				requestUserInfo();
			}
		};

		mSessionManager.login(onLoginListener, false);
	}
	
	/**
	 * Requests the user's id, name and email and sends them to the native engine
	 */
	public void requestUserInfo() {
		R66Log.debug(this, "SimpleFacebook.requestUserInfo()");
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
		    @Override
		    public void onCompleted(JSONObject object, GraphResponse response){
		    	// Fields left unread stay empty. They are read in order, so a missing name leaves
		    	// id and email empty, while a missing email keeps name and id. A null object also
		    	// ends in the catch.
		    	String fullName = "";
        		String socialId = "";
		    	String email = "";
		    	try {
        			fullName = object.getString("name");
		    		socialId = object.getString("id");
		    		email = object.getString("email");
		    	}
		    	catch (Exception e) {
		    		R66Log.error(this, "SimpleFacebook.requestUserInfo(): exception = " + (e != null ? e.getMessage() : ""));
		    	}
		    	// The native engine is told even when reading failed, with whatever fields were
		    	// filled. The full name is passed for both name arguments.
		    	Native.sendSocialNetworkConfirmation(object != null, AppUtils.SocialNetworkType.ESNTFacebook, fullName, fullName, socialId, email);
		    }
		});
		Bundle parameters = new Bundle();
		// Email is only included in the response when it is named in the fields list.
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	/**
	 * Stops tracking access and profile changes.
	 */
	public void unregisterTrackers() {
		// Does nothing before a session manager has been created.
		if (mSessionManager != null) {
			mSessionManager.unregisterTrackers();
		}
	}
}
