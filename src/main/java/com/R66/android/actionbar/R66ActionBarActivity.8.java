package com.R66.android.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.fb.Feed;
import com.R66.android.fb.Permission;
import com.R66.android.fb.SimpleFacebook;
import com.R66.android.fb.SimpleFacebookConfiguration;
import com.R66.android.fb.listeners.OnErrorListener;
import com.R66.android.fb.listeners.OnLoginListener;
import com.R66.android.fb.listeners.OnLogoutListener;
import com.R66.android.fb.listeners.OnNewPermissionsListener;
import com.R66.android.fb.listeners.OnRefreshPermissionsListener;
import com.R66.android.logging.R66Log;
import com.R66.android.map.SurfaceChangedTask;
import com.R66.android.twitter.TwitterManager;
import com.R66.android.util.AppUtils;
import com.facebook.login.LoginBehavior;
import java.util.Timer;
import java.util.TimerTask;

public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener, R66ActionBarData.OnUpdateActionBarListener
{
	public enum EApplicationState
	{
		EASCarMode,
		EASNormal
	}

	private static boolean            socialNetworkRequestInProgress               = false;

	static String      TWITTER_CONSUMER_KEY				= "YOUR_TWITTER_CONSUMER_KEY";
    static String      TWITTER_CONSUMER_SECRET 			= "YOUR_TWITTER_CONSUMER_SECRET";

	private SimpleFacebook           mSimpleFacebook;
	private OnLoginListener          mOnLoginListener;
	private OnRefreshPermissionsListener onRefreshPermissionsListener;
	private OnNewPermissionsListener mOnNewPermissionsListener;
	private TwitterManager           mTwitterManager;
	private TwitterManager.TwitterLoginListener mTwLoginDialogListener;
	private String                   postponedFacebookMessage;
	private String                   postponedFacebookSubject;
	private String                   postponedFacebookImgURL;
	private String                   postponedFacebookAppURL;

    protected Timer timer;

    private DestroyActivityTask      destroyActivityTask;
    private Timer                    destroyActivityTimer;

    private boolean                  isFullScreenMode;
    private SurfaceChangedTask       surfaceChangedTask;
    private Timer                    surfaceChangedTimer;
    private boolean                  m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground;
    protected boolean                hasTransparentStatusBar;

    protected boolean                m_bSurfaceDestroyed;

	public boolean isEmailPermissionGranted(AppUtils.SocialNetworkType socialNetworkType)
	{
	    R66Log.debug(this, "R66ActionBarActivity.isEmailPermissionGranted(): socialNetworkType = " + ((socialNetworkType != null)? socialNetworkType.toString() : ""));

		if (socialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook)
			return isFacebookEmailPermissionGranted();
		else if (socialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter)
			return isTwitterEmailPermissionGranted();
		// Any other type, including null, counts as granted.
		return true;
	}

	public void postSocialNetworkMessage(final AppUtils.SocialNetworkType socialNetworkType, final String message)
	{
        R66Log.debug(R66ActionBarActivity.class, "postSocialNetworkMessage: socialNetworkType - " + socialNetworkType + " | message: " + message);

		// socialNetworkType must not be null: a switch on a null enum throws NullPointerException.
		// Types other than Facebook and Twitter are ignored without error.
		switch (socialNetworkType)
		{
			case ESNTFacebook:
				postOnFacebook(message);
				break;
			case ESNTTwitter:
				postOnTwitter(message);
				break;
            default:
				break;
		}
	}

    public void facebookLogIn(boolean forceLogIn)
    {
        R66Log.debug(this, "R66ActionBarActivity.facebookLogIn(): forceLogIn = " + forceLogIn);

        if (mSimpleFacebook == null)
            mSimpleFacebook = SimpleFacebook.getInstance(this);

        // A forced login logs out first and starts the login only from onLogout. If logout fails
        // or throws, the empty callbacks mean no login is attempted.
        if (forceLogIn)
        {
            R66Log.debug(this, "R66ActionBarActivity.facebookLogIn(): perform logout");

            mSimpleFacebook.logout(new OnLogoutListener()
            {
                @Override
                public void onFail(String reason)
                {

                }

                @Override
                public void onException(Throwable throwable)
                {

                }

                @Override
                public void onLogout()
                {
                    R66Log.debug(this, "R66ActionBarActivity.facebookLogIn(): onLogout()");
                    SimpleFacebookConfiguration configuration = SimpleFacebook.getConfiguration();
                    if (configuration != null)
                    {
                        // The flag is set only when a login actually starts, not when
                        // configuration is null.
                        socialNetworkRequestInProgress = true;
                        configuration.addNewPermissions(new Permission[]{Permission.PUBLIC_PROFILE, Permission.EMAIL});
                        // force a web login for this request, then restore the previous behaviour
                        LoginBehavior loginBehavior = configuration.getLoginBehavior();
                        configuration.setLoginBehavior(LoginBehavior.WEB_ONLY);
                        mSimpleFacebook.login(mOnLoginListener);
                        configuration.setLoginBehavior(loginBehavior);
                    }
                }
            });
        }
        else if (!mSimpleFacebook.isLogin())
        {
            // Unlike the forced path, the flag is set and login runs even when configuration is
            // null, just without the extra permissions.
            socialNetworkRequestInProgress = true;

            SimpleFacebookConfiguration configuration = SimpleFacebook.getConfiguration();
            if (configuration != null)
                configuration.addNewPermissions(new Permission[]{Permission.PUBLIC_PROFILE, Permission.EMAIL});
            mSimpleFacebook.login(mOnLoginListener);
        }
        else
        {
            R66Log.debug(this, "R66ActionBarActivity.facebookLogIn(): mSimpleFacebook.isLogin() true");
            // When a session already exists, no login is made and only the user info is requested.
            mSimpleFacebook.requestUserInfo();
        }
    }

	public void postOnFacebook(String message)
	{
		if(mSimpleFacebook==null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);

        // Nothing is published here. The message is stored, and a permission sync is started with
        // onRefreshPermissionsListener.
        postponedFacebookMessage = message;

		syncPermissions();
	}

	/**
	 * The extra fields stay set until a postMessageOnFacebook call clears them. The one-argument
	 * overload leaves them untouched.
	 */
	public void postOnFacebook(String subject, String message, String imgURL, String appURL)
	{
		if(mSimpleFacebook==null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);

        postponedFacebookSubject = subject;
        postponedFacebookMessage = message;

		postponedFacebookImgURL = imgURL;
		postponedFacebookAppURL = appURL;

		syncPermissions();
	}

	private void syncPermissions()
	{
		if(mSimpleFacebook==null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);

		mSimpleFacebook.syncPermissions(onRefreshPermissionsListener);
	}

	private void verifyPermissionsAndPostOnFacebook(final String message)
	{
		// Without publish permission nothing is posted now. Only the message is stored before
		// PUBLISH_ACTION is requested.
		if (!isPublishPermissionGranted())
		{
			// keep the message so it can be posted once the permission is granted
			postponedFacebookMessage = message;
			requestPermission(new Permission[]{Permission.PUBLISH_ACTION});
		}
		else
		{
			// The dialog form is used only when subject, image and link are all set. A null in any
			// of them falls back to a plain feed built from message.
			if(postponedFacebookSubject!=null && postponedFacebookImgURL!=null && postponedFacebookAppURL!=null)
			{
				postMessageOnFacebook(postponedFacebookSubject, postponedFacebookMessage, postponedFacebookImgURL, postponedFacebookAppURL);
			}
			else
			{
				postMessageOnFacebook(message);
			}
		}
	}

    private void postMessageOnFacebook(final String message)
    {
        final OnErrorListener onErrorListener = new OnErrorListener()
        {
            @Override
            public void onFail(String reason)
            {
                R66Log.warn(R66ActionBarActivity.class, "Facebook error: Failed to publish");
            }

            @Override
            public void onException(Throwable throwable)
            {
                String exceptionMessage = throwable.getMessage();
                R66Log.error(R66ActionBarActivity.class, "Facebook error: Bad thing happened" + exceptionMessage);
            }
        };

		// The stored fields are cleared before publishing. The values were already copied into the
		// parameters, so clearing them does not affect this post.
		postponedFacebookSubject = null;
        postponedFacebookMessage = null;
        postponedFacebookImgURL = null;
        postponedFacebookAppURL = null;

		Feed feed = new Feed.Builder()
			.setMessage(message)
			.build();

		// A plain message is published directly, while the full feed at the end of the other
		// overload goes through publishDialog.
		mSimpleFacebook.publish(feed, onErrorListener);
	}

    private void postMessageOnFacebook(String subject, String message, String imgURL, String appURL)
    {
        final OnErrorListener onErrorListener = new OnErrorListener()
        {
            @Override
            public void onFail(String reason)
            {
                R66Log.warn(R66ActionBarActivity.class, "Facebook error: Failed to publish");
            }

            @Override
            public void onException(Throwable throwable)
            {
                String exceptionMessage = throwable.getMessage();
                R66Log.error(R66ActionBarActivity.class, "Facebook error: Bad thing happened" + exceptionMessage);
            }
        };

		postponedFacebookSubject = null;
        postponedFacebookMessage = null;
        postponedFacebookImgURL = null;
        postponedFacebookAppURL = null;

		Feed feed = new Feed.Builder()
			.setMessage(message)
			.setName(subject)
			.setPicture(imgURL)
			.setLink(appURL)
			.build();

		mSimpleFacebook.publishDialog(feed, onErrorListener);
    }

    private boolean isPublishPermissionGranted()
    {
        return isPermissionGranted(Permission.PUBLISH_ACTION.getValue());
	}

    private boolean isFacebookEmailPermissionGranted()
    {
        return isPermissionGranted(Permission.EMAIL.getValue());
    }

    public boolean isPermissionGranted(String permissionValue)
    {
        if (mSimpleFacebook == null)
            mSimpleFacebook = SimpleFacebook.getInstance(this);
        // A null permission list counts as not granted.
        if (mSimpleFacebook != null && mSimpleFacebook.getGrantedPermissions() != null && mSimpleFacebook.getGrantedPermissions().contains(permissionValue))
        {
            R66Log.debug(this, "R66ActionBarActivity.isPermissionGranted(" + permissionValue + ") is true");
            return true;
        }

        R66Log.debug(this, "R66ActionBarActivity.isPermissionGranted(" + permissionValue + ") is false");
        return false;
    }

	public void requestPermission(Permission[] permissions)
	{
		if(mSimpleFacebook==null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);

        // The static flag is set before each login or permission request, for Facebook and Twitter
        // alike, and spans all instances of this class.
        socialNetworkRequestInProgress = true;

		mSimpleFacebook.requestNewPermissions(permissions, true, mOnNewPermissionsListener);
	}

	private void initTwitterManager()
	{
		mTwitterManager = new TwitterManager(this, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
	}

    public void twitterLogIn(boolean forceLogIn)
    {
        R66Log.debug(R66ActionBarActivity.class, "R66ActionBarActivity.loginToTwitter(): forceLogIn = " + forceLogIn);

        if (mTwitterManager == null)
            initTwitterManager();

        if (forceLogIn)
        {
            socialNetworkRequestInProgress = true;
            mTwitterManager.login(mTwLoginDialogListener, true);
        }
        else if (!mTwitterManager.isLogin())
        {
            socialNetworkRequestInProgress = true;
            mTwitterManager.login(mTwLoginDialogListener, false);
        }
        else
            mTwitterManager.requestUserInfo();
    }

	private void postOnTwitter(String message)
	{
		if (mTwitterManager == null)
            initTwitterManager();

		mTwitterManager.tweet(message);
	}

    boolean isTwitterEmailPermissionGranted()
    {
        // Before the Twitter manager exists, email permission counts as granted.
        if(mTwitterManager != null)
        {
            return mTwitterManager.isEmailPermissionGranted();
        }
        else
            return true;
    }

    private void googlePlusLogIn(boolean forceLogIn)
    {
        R66Activity.requestGooglePlusAuthorization(forceLogIn);
    }

    public void onSurfaceDestroyed()
    {
        // Losing the surface also clears the background orientation flag, so the setter must be
        // called again after a new surface.
        m_bSurfaceDestroyed = true;
        m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = false;
    }

    public void startSurfaceChangedTimer()
    {
        // Any pending task and timer are cancelled first, so at most one surface-changed task
        // waits, with a one-second delay.
        cancelSurfaceChangedTask();

        surfaceChangedTimer = new Timer("Surface changed timer");
        surfaceChangedTask = new SurfaceChangedTask(this);

        surfaceChangedTimer.schedule(surfaceChangedTask, 1000);
    }

    public void cancelSurfaceChangedTask()
    {
        // Both the task and the timer are cancelled and nulled. Timer.cancel ends the timer
        // thread, and repeated calls do nothing.
        if (surfaceChangedTask != null)
        {
            surfaceChangedTask.cancel();
            surfaceChangedTask = null;
        }

        if (surfaceChangedTimer != null)
        {
            surfaceChangedTimer.cancel();
            surfaceChangedTimer = null;
        }
    }

    public int getMapOrientation()
    {
        // The map orientation is always the current device rotation.
        return getDeviceOrientation();
    }

    public static int getDeviceOrientation()
    {
        // This reads the rotation of the display of Native.getTopActivity(), not necessarily this
        // activity. The result is one of the Surface.ROTATION_* constants, 0 to 3.
        int deviceOrientation = Native.getTopActivity().getWindowManager().getDefaultDisplay().getRotation();
        return deviceOrientation;
    }

    public boolean canHandleSurfaceOrientationChangeEventsWhenInBackground()
    {
        return m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground;
    }

    public void setCanHandleSurfaceOrientationChangeEventsWhenInBackground(boolean m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground)
    {
        this.m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground;
    }

    public void startDestroyActivityTimer()
    {
        // As with the surface timer, the previous timer is cancelled so that only one destroy task
        // is pending, here with a 200 ms delay.
        cancelDestroyActivityTimer();

        destroyActivityTimer = new Timer("Destroy activity");
        destroyActivityTask = new DestroyActivityTask(this);

		destroyActivityTimer.schedule(destroyActivityTask, 200);
    }

    public void cancelDestroyActivityTimer()
    {
        if (destroyActivityTask != null)
        {
            destroyActivityTask.cancel();
            destroyActivityTask = null;
        }

        if (destroyActivityTimer != null)
        {
            destroyActivityTimer.cancel();
            destroyActivityTimer = null;
        }
    }

    protected boolean canUseTransparentToolbar()
    {
        return true;
    }

    public boolean isThemable()
    {
        return true;
    }

	public void destroyActivity()
	{

	}

	public boolean isActionBarVisibleAtActivityStartup()
	{
		return true;
	}

	class SetBrightnessTask extends TimerTask
	{
		float brightness, step;
		int level;
		boolean reset;

		public SetBrightnessTask(float brightness, float step, int level, boolean reset)
		{
			this.brightness = brightness;
			this.step = step;
			this.level = level;
			this.reset = reset;
		}

		@Override
		public void run()
		{
			brightness += step;
			// brightness counts on a 0-100 scale and setBrightness takes that value divided by
			// 100. For example, 35 + 5 = 40 becomes 0.4.
			final float cBrightness = brightness / 100.0f;
			// run() is on the timer thread, so the window change is posted to the UI thread.
			AppUtils.runOnUIThread(new Runnable()
			{
				@Override
				public void run()
				{
					setBrightness(cBrightness);
				}
			});
			// The cast truncates, and the timer stops only when the truncated value equals level
			// exactly, so step has to land on it. For example, brightness 20, step 10, level 50
			// gives 0.3, 0.4, 0.5 and then stops.
			if ((int)brightness == level)
			{
				// This cancels the outer timer field, so the task must be scheduled on that timer.
				// Cancelling from inside run() still lets this run finish.
				timer.cancel();
				timer = null;
				// The reset is posted only after the final step, so it follows the last
				// setBrightness(cBrightness) call.
				if (reset)
				{
					AppUtils.runOnUIThread(new Runnable()
					{
						@Override
						public void run()
						{
							setBrightness(-1.0f);
						}
					});
				}
			}
		}
	}

	class HideTopBarTask extends TimerTask
	{
		@Override
		public void run()
		{
			int topBarHeight = 0;

            // The status bar height is added only with a transparent status bar, outside full
            // screen mode and while no map control is visible. Otherwise 0 is passed.
            if (!hasTransparentStatusBar || R66Application.isFullScreenMode() || R66Application.isMapControlVisible())
            {
                // no status bar offset needed
            }
            else
			{
				topBarHeight += getStatusBarHeight();
			}
			Native.setTopBarHeight(topBarHeight);
		}
	}
}
