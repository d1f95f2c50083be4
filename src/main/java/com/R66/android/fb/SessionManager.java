package com.R66.android.fb;

import android.app.Activity;
import android.content.Intent;

import com.R66.android.app.R66Application;
import com.R66.android.fb.listeners.OnLoginListener;
import com.R66.android.fb.listeners.OnLogoutListener;
import com.R66.android.fb.listeners.OnNewPermissionsListener;
import com.R66.android.fb.listeners.OnRefreshPermissionsListener;
import com.R66.android.logging.R66Log;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Set;

/**
 * Wraps the SDK login, logout and permission calls. The activity and configuration are static, so
 * every instance shares whichever were set last, including values set directly by SimpleFacebook.
 */
public class SessionManager {

	private static final Class<?> TAG = SessionManager.class;

	/** Activity instance to be used on open requests */
	static Activity activity;

	static SimpleFacebookConfiguration configuration;
	
	private FacebookCallback<LoginResult> mLoginResultCallback;

	private CallbackManager mCallbackManager;

	private AccessTokenTracker mAccessTokenTracker;
	
	public SessionManager(Activity activity, SimpleFacebookConfiguration configuration) {
		SessionManager.activity = activity;
		SessionManager.configuration = configuration;
		// Results for login and share only arrive if onActivityResult forwards them to this
		// callback manager.
		mCallbackManager = CallbackManager.Factory.create();
	}
	
	/**
	 * Does the login with the configured read or publish permissions. The login behavior used last time for a read login is
	 * remembered in the preferences when it was web only.
	 * 
	 * @param onLoginListener
	 *            the login callback called when the SDK has logged in
	 * @param publishAccessRequired
	 *            true to log in with the publish permissions, false for the read permissions
	 * @see OnLoginListener
	 */
	public void login(final OnLoginListener onLoginListener, final boolean publishAccessRequired) {
		R66Log.error(TAG, "SessionManager.login(): publishAccessRequired = " + publishAccessRequired);
		// With no listener there is nowhere to report, so no login is started.
		if (onLoginListener == null) {
			R66Log.error(TAG, "SessionManager.login(): onLoginListener is null");
			return;
		}

		// Login needs an activity to launch from. Without one the listener fails at once.
		if (activity == null) {
			R66Log.error(TAG, "SessionManager.login(): activity == null, you must initialize the SimpleFacebook instance with you current activity");
			onLoginListener.onFail("You must initialize the SimpleFacebook instance with you current Activity.");
			return;
		}

		// A new callback is built on every login so that it holds this call's listener and publish
		// flag. It is registered again on the same callback manager.
		mLoginResultCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				if (loginResult != null) {
                    R66Log.debug(TAG, "SessionManager.login(): FacebookCallback.onSuccess() - loginResult not null!");
                    if (loginResult.getAccessToken() != null) {
						onLoginListener.onLogin();
						// Only a read login records the behavior, so a publish login never changes
						// the stored choice. The next login reads this key and forces web only
						// when it is true.
						if (!publishAccessRequired) {
							if (LoginManager.getInstance().getLoginBehavior() == LoginBehavior.WEB_ONLY) {
								R66Application.getInstance().setPreferenceValue("magicearth.facebook.login.behavior.is.web.only", true);
							}
							else {
								R66Application.getInstance().setPreferenceValue("magicearth.facebook.login.behavior.is.web.only", false);
							}
						}
					} else {
                        R66Log.debug(TAG, "SessionManager.login(): FacebookCallback.onSuccess() - accesToken is null!");
                        // A success without an access token is reported as a failure.
                        onLoginListener.onFail("accessToken == null");
					}
				} else {
                    R66Log.debug(TAG, "SessionManager.login(): FacebookCallback.onSuccess() - loginResult is null!");
                    onLoginListener.onFail("loginResult == null");
				}
			}

			@Override
			public void onCancel() {
                R66Log.debug(TAG, "SessionManager.login(): FacebookCallback.onSuccess() - onCancel()!");
                // A cancelled login is reported as a failure with the reason "cancel".
                onLoginListener.onFail("cancel");
			}

			@Override
			public void onError(FacebookException exception) {
                R66Log.error(TAG, "SessionManager.login(): FacebookCallback.onError() - exception = " + (exception != null ? exception.getMessage() : ""));
                onLoginListener.onException(exception);
			}
		};

		LoginManager.getInstance().registerCallback(mCallbackManager, mLoginResultCallback);

		// A stored web-only choice overrides the configured behavior. It must be set before the
		// logIn call below.
		if (R66Application.getInstance().getBooleanPreferenceValue("magicearth.facebook.login.behavior.is.web.only")) {
			LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
		}
		else {
			LoginManager.getInstance().setLoginBehavior(configuration.getLoginBehavior());
		}
		R66Log.debug(this, "SessionManager.login(): LoginManager.getInstance().getLoginBehavior() = " + LoginManager.getInstance().getLoginBehavior().toString());
		if (publishAccessRequired) {
            R66Log.debug(TAG, "SessionManager.login(): LoginManager.getInstance().logInWithPublishPermissions()");
            for (String p : configuration.getPublishPermissions()) {
                R66Log.debug(TAG, "SessionManager.login(): publish conf = " + p);
            }
			// Each call asks for exactly one permission set: publish or read, never both.
			LoginManager.getInstance().logInWithPublishPermissions(activity, configuration.getPublishPermissions());
		}
		else {
            R66Log.debug(TAG, "SessionManager.login(): LoginManager.getInstance().logInWithReadPermissions()");
            for (String p : configuration.getReadPermissions()) {
                R66Log.debug(TAG, "SessionManager.login(): read conf = " + p);
            }
			LoginManager.getInstance().logInWithReadPermissions(activity, configuration.getReadPermissions());
		}
	}

	/**
	 * Does the logout of the current logged user of the Facebook SDK and then calls {@link OnLogoutListener#onLogout()}.
	 * 
	 * @param onLogoutListener
	 *            the logout request listener
	 * @param disconnect
	 *            true to first remove the granted permissions, false to only log out
	 * @see OnLogoutListener
	 */
	public void logout(final OnLogoutListener onLogoutListener, boolean disconnect) {
        R66Log.debug(TAG, "SessionManager.logout(): disconnect = " + disconnect);
		if (onLogoutListener == null) {
            R66Log.error(TAG, "SessionManager.logout(): onLogoutListener can't be null in -> 'logout(OnLogoutListener onLogoutListener)' method");
			return;
		}

		if (disconnect) {

            // With no current token there is nothing to revoke, so the listener is told at once.
            if (AccessToken.getCurrentAccessToken() == null) {
                R66Log.debug(TAG, "SessionManager.logout(): already logged out");
                onLogoutListener.onLogout();
                return;
            }

            // Revokes all granted permissions first. Logout and onLogout follow when the request
            // completes, whether it succeeded or failed.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {

                @Override
                public void onCompleted(GraphResponse response) {
                    R66Log.debug(TAG, "SessionManager.logout(): GraphRequest.Callback().onCompleted()");
                    LoginManager.getInstance().logOut();
                    onLogoutListener.onLogout();
                }
            }).executeAsync();

        }
        else {
            LoginManager.getInstance().logOut();
			onLogoutListener.onLogout();
		}
	}
	
	/**
	 * Returns the SimpleFacebook instance login state
	 * 
	 * @return the login state
	 */
	public boolean isLogin() {
		return AccessToken.getCurrentAccessToken() != null;
	}
	
	/**
	 * Return the current access token or null
	 * 
	 * @return the token string, or null when there is no current access token
	 */
	public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            return accessToken.getToken();
        } else {
            return null;
        }
    }
	
	/**
	 * Returns a set of strings representing the currently granted permissions.
	 * @return The perms as a set of strings, or null when there is no current access token.
	 */
	public Set<String> getActiveSessionPermissions() {
        if (AccessToken.getCurrentAccessToken() != null) {
            return AccessToken.getCurrentAccessToken().getPermissions();
        }
        else {
            return null;
        }
	}

	/**
	 * Returns the activity used to prompt for login.
	 * @return The activity.
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Reports the permissions as synced to the listener. A null listener is only logged.
	 * 
	 * @param onRefreshPermissionsListener
	 *            the listener of this action
	 */
	public void syncPermissions(OnRefreshPermissionsListener onRefreshPermissionsListener) {
		if (onRefreshPermissionsListener == null) {
            R66Log.error(TAG, "onRefreshPermissionsListener can't be null in -> 'refreshGrantedPermissions(OnRefreshPermissionsListener onRefreshPermissionsListener)' method");
			return;
		}
        // Nothing is fetched. The listener is told about success at once.
        onRefreshPermissionsListener.onSuccess();
	}
	
	/**
	 * Adds new permissions to the configuration and logs in again to have them granted by the user.
	 * 
	 * @param permissions
	 *            the permissions to be requested
	 * @param publishAccessRequired
	 *            if publish access is required when logging in
	 * @param onNewPermissionsListener
	 *            the new permissions callback listener, called when the permissions are granted
	 * @see OnNewPermissionsListener
	 */
	public void requestNewPermissions(final Permission[] permissions, final boolean publishAccessRequired, final OnNewPermissionsListener onNewPermissionsListener) {
		// The permissions are added to the shared configuration, so every later login asks for
		// them too.
		configuration.addNewPermissions(permissions);

		OnLoginListener onLoginListener = new OnLoginListener() {
			@Override
			public void onFail(String reason) {
				onNewPermissionsListener.onFail(reason);

			}

			@Override
			public void onException(Throwable throwable) {
				onNewPermissionsListener.onException(throwable);
			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				onNewPermissionsListener.onNotAcceptingPermissions(type);
			}

			@Override
			public void onLogin() {
				// Success hands over the token string that is current after the login.
				onNewPermissionsListener.onSuccess(getAccessToken());
			}
		};

        login(onLoginListener, publishAccessRequired);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		R66Log.debug(this, "SessionManager.onActivityResult()");
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
		// Always returns true, whether or not the result belonged to the SDK.
		return true;
	}
	
	public CallbackManager getCallbackManager() {
		return mCallbackManager;
	}

    public void unregisterTrackers() {
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }
    }

	/**
	 * Always true. PublishAction checks this before each graph request.
	 */
	public boolean canMakeAdditionalRequest() {
		return true;
	}

	private class OnLogoutAdapter implements OnLogoutListener {
		@Override
		public void onException(Throwable throwable) {}

		@Override
		public void onFail(String reason) {}

		@Override
		public void onLogout() {}
	}
}
