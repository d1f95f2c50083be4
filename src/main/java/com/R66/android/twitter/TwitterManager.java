/*
 * Wraps the Twitter SDK for the app. login authorizes through TwitterAuthClient, then fetches the
 * account's name and email with verifyCredentials. The results are cached in fields and in app
 * preferences, which the constructor reads back. The active session lives in TwitterCore's session
 * manager: isLogin, tweet and promptForEmailPermission consult it, and logout clears it. The
 * hosting activity must forward its onActivityResult here so authorization can finish. User
 * details reach native code through Native.sendSocialNetworkConfirmation, either directly or after
 * an email request.
 */
package com.R66.android.twitter;

import android.content.Intent;

import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.StatusesService;

import retrofit2.Call;

public class TwitterManager 
{
	/**
	 * Receives the outcome of login: onComplete on success or when a session already exists, and
	 * onError with a message on any failure.
	 */
	public interface TwitterLoginListener 
	{
		public abstract void onComplete(String data);
		public abstract void onError(String e);
	}
	
	private R66ActionBarActivity activity = null;
	private TwitterAuthClient mClient = null;
	
    /**
     * Preference keys for the cached user details. They are read in the constructor and written
     * through saveToPreferences.
     */
    private String TWITTER_USER_NAME       = "twitter.user.name";
    private String TWITTER_USER_NICK_NAME  = "twitter.user.nick.name";
    private String TWITTER_USER_ID         = "twitter.user.id";
    private String TWITTER_USER_EMAIL      = "twitter.user.email";

	/**
	 * Cached user details. Each stays null or empty until it is loaded from preferences or filled
	 * by a login or email request.
	 */
	private String	mUserName;
	private String	mUserNickName;
	private String	mUserId;
	private String	mEmail;
	
	/**
	 * The SDK is initialized with the given key and secret before the auth client is created.
	 * Cached details are loaded right away, so isEmailPermissionGranted can be true before any
	 * login in this run.
	 */
	public TwitterManager(R66ActionBarActivity activity, String newTwitterKey, String newTwitterSecret) 
	{
		R66Application.getInstance().initTwitterSdk(newTwitterKey, newTwitterSecret);
		this.activity = activity;
        mClient = new TwitterAuthClient();
        mUserName		= R66Application.getInstance().getStringPreferenceValue(TWITTER_USER_NAME);
        mUserNickName	= R66Application.getInstance().getStringPreferenceValue(TWITTER_USER_NICK_NAME);
        mUserId			= R66Application.getInstance().getStringPreferenceValue(TWITTER_USER_ID);
        mEmail 			= R66Application.getInstance().getStringPreferenceValue(TWITTER_USER_EMAIL);
	}
	
	public boolean isLogin()
	{
		return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
	}
	
	/**
	 * With force set, the active session is cleared first, so authorization always runs again. A
	 * non-null listener gets exactly one call on every path, possibly later from an SDK callback.
	 */
	public void login(final TwitterLoginListener listener, boolean force) 
	{
		R66Log.debug(this, "TwitterManager.login(): force = " + force);
		
	    if(force)
	    {
	        logout();
	    }
		
		// All three are needed. Without them nothing is attempted, and the error goes to the
		// listener only when one exists.
		if((activity != null) && (listener != null) && (mClient != null))
		{
			if(isLogin()) 
			{
				R66Log.debug(this, "TwitterManager.login(): already logged in!");
				listener.onComplete("Already logged in to Twitter");
			} 
			else
			{
				R66Log.debug(this, "TwitterManager.login(): start mClient.authorize()");
				mClient.authorize(activity, new Callback<TwitterSession>() 
				{
					@Override
					public void success(Result<TwitterSession> result) 
					{
						R66Log.debug(this, "TwitterManager.login(): Callback.success()!");
						
						// Nick name and id come from the session. The numeric id is turned into
						// text by concatenation, so 12345 becomes "12345".
						if((result != null) && (result.data != null))
						{
							mUserNickName = result.data.getUserName();
							mUserId       = "" + result.data.getUserId();
							
							saveToPreferences(TWITTER_USER_NICK_NAME, mUserNickName);
							saveToPreferences(TWITTER_USER_ID       , mUserId);
							
							TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
							if((twitterApiClient != null) && (twitterApiClient.getAccountService() != null))
							{
								//fetch User's email
								Call<User> call = twitterApiClient.getAccountService().verifyCredentials(false, false, true);
								call.enqueue(new Callback<User>() 
								{
								    @Override
								    public void success(Result<User> userResult) 
								    {
								    	// onComplete is still sent when the user data is missing.
								    	// In that case the cached name and email simply keep their
								    	// old values.
								    	if((userResult != null) && (userResult.data != null))
								    	{
								    		mUserName = userResult.data.name;
								    		mEmail    = userResult.data.email;
								    		
								    		saveToPreferences(TWITTER_USER_NAME, mUserName);
								    		saveToPreferences(TWITTER_USER_EMAIL, mEmail);
								    	}
								    	listener.onComplete("");
								    }

								    @Override
								    public void failure(TwitterException exception) 
								    {
								      	listener.onError("twitterApiClient.getAccountService().verifyCredentials() failure: exception = " + (exception != null ? exception.getMessage() : ""));
								    }
								});
							}
							else
							{
								listener.onError("mClient.authorize() failure: twitterApiClient is null!");
							}
						}
						else
						{
							listener.onError("mClient.authorize() failure: result is null!");
						}
					}
		
					@Override
					public void failure(TwitterException exception) 
					{
						R66Log.debug(this, "TwitterManager.login(): Callback.failure()!");
						listener.onError("mClient.authorize() failure: exception = " + (exception != null ? exception.getMessage() : ""));
					}
				});
				return;
			}
		}
		else
		{
			R66Log.error(this, "TwitterManager.login(): activity or listener or mClient is null!");
			if(listener != null)
			{
				listener.onError("Activity or listener or mClient is null!");
			}
		}
	}

	public void logout() 
	{
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
	}
	
	/**
	 * Posts message as a status update only while a session is active. The outcome is only logged,
	 * so callers receive no success or failure signal.
	 */
	public void tweet(String message)
	{
		R66Log.debug(this, "TwitterManager.tweet(): message = " + message);
		
		if(isLogin()) 
		{
	        R66Log.debug(this, "TwitterManager.tweet(): is logged in");
			StatusesService statusesService = TwitterCore.getInstance().getApiClient(TwitterCore.getInstance().getSessionManager().getActiveSession()).getStatusesService();
			if(statusesService != null)
			{
		    	// Only the status text is set; every other update parameter is null.
		    	statusesService.update(message, null, null, null, null, null, null, null, null).enqueue(new Callback<Tweet>() 
		    	{
		    	    public void success(final Result<Tweet> result) 
		    	    {
		    	        R66Log.debug(this, "TwitterManager.tweet(): post silent message = " + message);
		    	    }
		
		    	    public void failure(TwitterException e) 
		    	    {
		    	        R66Log.debug(this, "TwitterManager.tweet(): failed, exception = " + (e != null ? e.getMessage() : ""));
		    	    }
		    	});
			}
		}
		else
		{
		    R66Log.debug(this, "TwitterManager.tweet(): is not logged in!");
		}
	}

	/**
	 * Must be called from the activity's onActivityResult so that the authorize flow started in
	 * login can deliver its result to the callbacks.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) 
	{
		if(mClient != null)
		{
			mClient.onActivityResult(requestCode, responseCode, intent);
		}
	}

	/**
	 * Sends the cached details to native code as they are, including null values when nothing has
	 * been cached.
	 */
	public void requestUserInfo()
	{
		R66Log.debug(this, "TwitterManager.requestUserInfo()");
	    Native.sendSocialNetworkConfirmation(true, AppUtils.SocialNetworkType.ESNTTwitter, mUserName, mUserNickName, mUserId, mEmail);
	}
	
    /**
     * True only when a non-empty email is cached, whether it came from preferences,
     * verifyCredentials or requestEmail.
     */
    public boolean isEmailPermissionGranted()
    {
        return mEmail != null && mEmail.length() > 0;
    }
    
    /**
     * Native code receives the details on every path. After a non-null email result they are sent
     * twice: once directly and once through requestUserInfo.
     */
    public void promptForEmailPermission()
    {
        R66Log.debug(this, "TwitterManager.promptForEmailPermission()");
        if(isLogin()) 
        {
        	final TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
	        mClient.requestEmail(session, new Callback<String>() 
	        {
	            @Override
	            public void success(Result<String> result) 
	            {
	                if (result != null) 
	                {
	                    // result.data is stored even when it is null or empty. saveToPreferences
	                    // then skips it, so the stored preference keeps its previous value.
	                    mEmail = result.data;
	                    saveToPreferences(TWITTER_USER_EMAIL, mEmail);
	                    Native.sendSocialNetworkConfirmation(true, AppUtils.SocialNetworkType.ESNTTwitter, mUserName, mUserNickName, mUserId, mEmail);
	                } 
	                else
	                {
	                    R66Log.debug(this, "TwitterManager.promptForEmailPermission(): Callback.success() -> result is null!");
	                }
	                requestUserInfo();
	            }
	
	            @Override
	            public void failure(TwitterException exception) 
	            {
	                R66Log.error(this, "TwitterManager.promptForEmailPermission(): Callback.failure() -> exception = " + (exception != null ? exception.getMessage() : ""));
	                requestUserInfo();
	            }
	        });
        }
        else
        {
            R66Log.debug(this, "TwitterManager.promptForEmailPermission(): not logged in!");
            requestUserInfo();
        }
    }

	/**
	 * Null or empty keys and values are ignored, so a missing email or name never overwrites one
	 * already stored.
	 */
	private void saveToPreferences(String key, String value) 
	{
		if((key != null) && (key.length() > 0) &&
		   (value != null) && (value.length() > 0))
		{
			R66Application.getInstance().setPreferenceValue(key, value);
		}
	}    
}
