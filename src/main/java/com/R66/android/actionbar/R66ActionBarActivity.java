package com.R66.android.actionbar;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.R66.android.R;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.R66Application;
import com.R66.android.engine.Native;
import com.R66.android.fb.Permission;
import com.R66.android.fb.SimpleFacebook;
import com.R66.android.fb.listeners.OnLoginListener;
import com.R66.android.fb.listeners.OnNewPermissionsListener;
import com.R66.android.fb.listeners.OnRefreshPermissionsListener;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;
import com.R66.android.map.SurfaceChangedTask;
import com.R66.android.search2.contacts.ContactDataField;
import com.R66.android.twitter.TwitterManager;
import com.R66.android.util.AppUtils;
import com.R66.android.util.ThemeManager;
import java.util.Timer;
import java.util.TimerTask;

public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener,
											   								   R66ActionBarData.OnUpdateActionBarListener
{
	// Reports the height of the top bar (status bar area) to the native engine
	class HideTopBarTask extends TimerTask
	{
		@Override
		public void run( )
		{
			// Runs on the Timer's own thread, not the UI thread. Reports 0 unless the status bar
			// is transparent and neither full screen mode nor the map control is active.
			int topHeight = 0;
			
			if( hasTransparentStatusBar )
			{
				if( !R66Application.isFullScreenMode( ) && !R66Application.isMapControlVisible( ) )
				{
					topHeight += R66ActionBarActivity.this.getStatusBarHeight( );
				}
			}
	
			Native.setTopBarHeight( topHeight );
		}
	}

	private HideTopBarTask	hideTopBarTask;
	private Timer			hideTopBarTimer;

	private void startHideTopBarTask( )
	{
		// Cancelling first leaves at most one timer alive; each Timer owns a background thread
		// that would otherwise linger.
		cancelHideTopBarTask( );
		
		hideTopBarTimer = new Timer( "Hide top bar timer" );
		hideTopBarTask = new HideTopBarTask( );
		
		// One-shot run 150 ms after the call; a later call within that window cancels and restarts
		// the delay.
		hideTopBarTimer.schedule( hideTopBarTask, 150 );
	}

	public void cancelHideTopBarTask( )
	{
		// Fields are nulled after cancelling, so repeated calls are harmless no-ops.
		if( hideTopBarTask != null )
		{
			hideTopBarTask.cancel( );
			hideTopBarTask = null;
		}
		if( hideTopBarTimer != null )
		{
			hideTopBarTimer.cancel( );
			hideTopBarTimer = null;
		}
	}
	
	public int getStatusBarHeight( )
	{
		int result = 0;

		Resources resources = getResources( );
		int resourceId = resources.getIdentifier( "status_bar_height", "dimen", "android" );
		if( resourceId > 0 )
		{
			result = resources.getDimensionPixelSize( resourceId );
		}
		else
		{
			DisplayMetrics metrics = resources.getDisplayMetrics( );
			
			float density = metrics.density;
			
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				result = (int)Math.ceil( ( 24 * density ) );
			else
				result = (int)Math.ceil( ( 25 * density ) );
		}

		return result;
	}

	public void setToolbar( boolean bNightColorsSet )
	{
		int toolbarViewResourceId = 0;
		
		// The day and night toolbars are alternatives; the unused one is hidden before the chosen
		// one is shown and installed.
		if( bNightColorsSet )
		{
			Toolbar toolbar = (Toolbar)findViewById( R.id.toolbar );
			if( toolbar != null )
			{
				toolbar.setVisibility( View.INVISIBLE );
			}
			toolbarViewResourceId = R.id.toolbar_night;
		}
		else
		{
			Toolbar toolbar = (Toolbar)findViewById( R.id.toolbar_night );
			if( toolbar != null )
			{
				toolbar.setVisibility( View.INVISIBLE );
			}
			toolbarViewResourceId = R.id.toolbar;
		}
		
		Toolbar toolbar = (Toolbar)findViewById( toolbarViewResourceId );
		
		if( toolbar != null )
		{
			// Clears any child views left from an earlier call before the toolbar is reused as the
			// support action bar.
			toolbar.removeAllViews( );
			toolbar.setVisibility( View.VISIBLE );
			hasAndroidToolbar = true;

			setSupportActionBar( toolbar );

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
			{
				Window window = getWindow( );
				if( window != null )
				{
					if( Build.VERSION.SDK_INT >= 21 )
					{
						int PRIMARY_COLOR = window.getStatusBarColor( );

						// Keeps the current status bar RGB but forces alpha to 128 of 255, so the
						// bar stays the same hue at about half opacity.
						window.setStatusBarColor( Color.argb( 128, Color.red( PRIMARY_COLOR ) , Color.green( PRIMARY_COLOR ), Color.blue( PRIMARY_COLOR ) ) );
						// These flags let content draw under the status bar, which is why the
						// toolbar gets a top margin equal to the status bar height below.
						window.getDecorView( ).setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
					}
					else
					{
						window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS , WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
					}

					// Set only when a toolbar was found on KitKat or later; HideTopBarTask relies
					// on it to include the status bar height.
					hasTransparentStatusBar = true;

					// The cast requires the toolbar's parent to be a RelativeLayout; any other
					// parent throws ClassCastException here.
					RelativeLayout.LayoutParams layoutParams = ( RelativeLayout.LayoutParams )toolbar.getLayoutParams( );
	
					if( R66Application.isFullScreenMode( ) )
						layoutParams.setMargins( 0, 0, 0, 0 );
					else
						layoutParams.setMargins( 0, getStatusBarHeight( ), 0, 0 );
	
					toolbar.setLayoutParams( layoutParams );
				}
			}
		}
		else
		{
			// Fallback path when the chosen toolbar view is absent. Compatibility styling applies
			// only with day colors and no filtering.
			if( !m_bSupportsFiltering )
			{
				if( !bNightColorsSet )
				{
					// Native toolbar not found, will use the compatibility one

					if( getSupportActionBar( ) != null )
					{
						getSupportActionBar( ).setBackgroundDrawable( new ColorDrawable( getResources( ).getColor( R.color.toolbar_bgnd_color ) ) );

						// add custom arrow icon
						if( upArrowWhite == null )
							upArrowWhite = getResources( ).getDrawable( R.drawable.ic_arrow_back_white_24dp );
						if( upArrowWhite != null )
							getSupportActionBar( ).setHomeAsUpIndicator( upArrowWhite );
					}

					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
					{
						Window window = getWindow( );

						window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
						window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
						window.setStatusBarColor( ContextCompat.getColor( this, R.color.status_bar_color ) );
					}
				}
			}
			else if( m_bGroupedStyle )
			{
				getWindow( ).getDecorView( ).setBackgroundResource( ThemeManager.areNightColorsSet( )  ? R.color.generic_form_view_root_night : R.color.generic_form_view_root  );
			}
			
			// add custom arrow icon
			
			if( m_bSupportsFiltering && !ThemeManager.areNightColorsSet( ) )
			{
				if( upArrowGray == null )
					upArrowGray = getResources( ).getDrawable( R.drawable.ic_arrow_back_gray_24dp );
				if( upArrowGray != null )
					getSupportActionBar( ).setHomeAsUpIndicator( upArrowGray );
			}
		}
	}
	
	public static final String R66_HIDE_ACTION_BAR = "r66.hide.action.bar";
	public static final String R66_PREFERENCES = "r66.preferences";
	public static final String R66_ACTIVITY_TYPE = "r66.activity.type";	
	public static final String R66_EGL_ATTRIBUTE = "r66.egl.attribute";

	public static final String ACTION_NAVIGATE = "com.R66.android.NAVIGATE_TO";

	public static final String APP_STATE_CAR_MODE = "magicearth.application.state.car.mode";	

	/**
	 * Request codes passed back to onRequestPermissionsResult; they must stay distinct from each
	 * other.
	 */
	public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 0;
	public static final int PERMISSIONS_REQUEST_LOCATION_ACCESS = 1;
	public static final int PERMISSIONS_REQUEST_CAMERA_ACCESS = 2;
	public static final int PERMISSIONS_REQUEST_CONTACTS_ACCESS = 3;
	public static final int PERMISSIONS_REQUEST_MICROPHONE_ACCESS = 4;
	public static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 5;
	public static final int PERMISSIONS_REQUEST_READ_GOOGLE_ACCOUNTS = 6;
	public static final int PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS = 7;

	public static final int RESULT_NEW_CONTACT_REQUEST = 1;

	static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// permission types
	private static final int ePTGps = 0;
	private static final int ePTContacts = 1;
	private static final int ePTCamera = 2;
	private static final int ePTMicrophone = 3;
	private static final int ePTPhoneState = 4;
	private static final int ePTEmailAccounts = 5;

	/**
	 * Static state is shared by every instance of this activity class and survives activity
	 * recreation.
	 */
	private static boolean bDisplayedPhonePermissionDescription;
	private static boolean bDisplayedStoragePermissionDescription;
	private static Drawable dayDrawable;
	private static Drawable nightDrawable;
	private static boolean forceScreenBrightness;
	private static boolean forceShowWhenLocked;
	private static int mCurrentOrientation;
	private static boolean socialNetworkRequestInProgress;
	private static Drawable upArrowGray;
	private static Drawable upArrowWhite;
	/**
	 * Evaluated once when the class loads; true from API 11 on.
	 */
	private static boolean nativeActionBar = Build.VERSION.SDK_INT >= 11;

	private final int ACTION_SWITCH_ID = 11;

	private RelativeLayout progressView;
	private static boolean progressViewVisible = false;

	private boolean hasActionBar = false;
	/**
	 * Integer.MIN_VALUE until a theme is recorded. onResume restarts a themable activity whenever
	 * this differs from the applicable theme.
	 */
	private int themeResourceId = Integer.MIN_VALUE;
	
	public static final int FLAG_FULL_SCREEN_WINDOW = 768;
	
	private boolean isFullScreenMode = false;	
	
	protected boolean hasAndroidToolbar = false;
	protected boolean hasTransparentStatusBar = false;

	protected float multiWindowMinWidthScale = 0.7f;
	protected boolean layoutTypePortrait = false;
	
	private boolean mNotifyCloseView;

	private static float mCurrentFontScale;

    public enum EApplicationState
    {
        EASCarMode, EASNormal
    }

    private EApplicationState appState = EApplicationState.EASNormal;
    private boolean actionBarCreated = false;
    private boolean bottomActionBarIsHiding = false;
    private boolean pendingStoragePermissionApproval = false;

    private Intent pendingPickContactIntent = null;
    private int pendingContactViewType = -1;
    private ContactDataField pendingContactDataField = null;
    private int pendingPermissionRequestType = -1;

    int rightButtonsViewWidth;
    
    protected R66ActionBarData mActionBarState;
    private boolean defaultActionBar;

    private boolean largeDevice = false;
    protected boolean smallDevice = false;
    
    private boolean m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;
    protected boolean m_bSurfaceDestroyed = false;

    /**
     * Evaluated during construction, so subclasses see the correct value from the start.
     */
    protected boolean m_bMapActivity = this instanceof MainMapActivity;

    protected boolean m_bSupportsFiltering = false;
    protected boolean m_bGroupedStyle = false;

    private SurfaceChangedTask surfaceChangedTask;
    private Timer surfaceChangedTimer;

    private DestroyActivityTask destroyActivityTask;
    private Timer destroyActivityTimer;

    protected Timer timer;

    private SimpleFacebook mSimpleFacebook;
    private TwitterManager mTwitterManager;

    private String postponedFacebookAppURL;
    private String postponedFacebookImgURL;
    private String postponedFacebookMessage;
    private String postponedFacebookSubject;
    
    private final static int CUSTOM_VIEW_ID = 51;
    private final static int LEFT_BUTTONS_VIEW_ID = 52;
    private final static int CENTER_BUTTONS_VIEW_ID = 53;
    private final static int RIGHT_BUTTONS_VIEW_ID = 54;

    private View.OnClickListener mOnSearchViewClicked = new View.OnClickListener( )
    {
        @Override
        public void onClick( View view )
        {
            onSearchClicked( );
        }
    };

    private MenuItem.OnMenuItemClickListener mOnSearchMenuItemClicked = new MenuItem.OnMenuItemClickListener( )
    {
        @Override
        public boolean onMenuItemClick( MenuItem item )
        {
            onSearchClicked( );
            return true;
        }
    };

    private OnLoginListener mOnLoginListener = new OnLoginListener( )
    {
        @Override
        public void onFail( String reason )
        {
            // Every outcome clears the in-progress flag so a new social network request can start.
            // Failures are reported to the engine with empty fields.
            socialNetworkRequestInProgress = false;
            Native.sendSocialNetworkConfirmation( false, AppUtils.SocialNetworkType.ESNTFacebook, "", "", "", "" );
            R66Log.warn( R66ActionBarActivity.class, "OnLoginListener.onFail(): Facebook error, failed to login, reason = " + reason );
        }

        @Override
        public void onException( Throwable throwable )
        {
            socialNetworkRequestInProgress = false;
            Native.sendSocialNetworkConfirmation( false, AppUtils.SocialNetworkType.ESNTFacebook, "", "", "", "" );
            String message = throwable.getMessage( );
            R66Log.error( R66ActionBarActivity.class, "OnLoginListener.onException(): Facebook error, bad thing happened, reason = " + message );
        }

        @Override
        public void onLogin( )
        {
            socialNetworkRequestInProgress = false;
            R66Log.debug( R66ActionBarActivity.class, "OnLoginListener.onLogin(): Facebook login successfully" );

            if( mSimpleFacebook != null )
            {
                R66Log.debug( R66ActionBarActivity.class, "OnLoginListener.onLogin(): Facebook login successfully - mSimpleFacebook.requestUserInfo()" );
                mSimpleFacebook.requestUserInfo( );
            }
            else
            {
                R66Log.debug( R66ActionBarActivity.class, "OnLoginListener.onLogin(): mSimpleFacebook is null" );
                Native.sendSocialNetworkConfirmation( true, AppUtils.SocialNetworkType.ESNTFacebook, "", "", "", "" );
            }
        }

        @Override
        public void onNotAcceptingPermissions( Permission.Type type )
        {
            socialNetworkRequestInProgress = false;
            Native.sendSocialNetworkConfirmation( false, AppUtils.SocialNetworkType.ESNTFacebook, "", "", "", "" );
            R66Log.warn( R66ActionBarActivity.class, "OnLoginListener.onNotAcceptingPermissions(): Facebook error, user didn't accept "
                    + ( type != null ? type.name( ) : "" ) + " permission" );
        }
    };

    private OnNewPermissionsListener mOnNewPermissionsListener = new OnNewPermissionsListener( )
    {
        @Override
        public void onFail( String reason )
        {
            socialNetworkRequestInProgress = false;
            R66Log.debug( R66ActionBarActivity.class, "Facebook error: Failed to add permission, reason: " + reason );
        }

        @Override
        public void onException( Throwable throwable )
        {
            socialNetworkRequestInProgress = false;
            String message = throwable.getMessage( );
            R66Log.debug( R66ActionBarActivity.class, "Facebook error: Bad thing happened: " + message );
        }

        @Override
        public void onSuccess( String accessToken )
        {
            socialNetworkRequestInProgress = false;
            R66Log.debug( R66ActionBarActivity.class, "Facebook add permission: success" );

            if( postponedFacebookMessage != null )
            {
                // The full post is sent only when subject, image and app URLs are all present;
                // otherwise only the message is posted.
                if( postponedFacebookSubject != null && postponedFacebookImgURL != null && postponedFacebookAppURL != null )
                {
                    postMessageOnFacebook( postponedFacebookSubject, postponedFacebookMessage, postponedFacebookImgURL, postponedFacebookAppURL );
                }
                else
                {
                    postMessageOnFacebook( postponedFacebookMessage );
                }
            }
        }

        @Override
        public void onNotAcceptingPermissions( Permission.Type type )
        {
            socialNetworkRequestInProgress = false;
            R66Log.debug( R66ActionBarActivity.class, "Facebook error: Permission not accepted by user" );
        }
    };

    private OnRefreshPermissionsListener onRefreshPermissionsListener = new OnRefreshPermissionsListener( )
    {
        // Success and failure of the permission sync both go on to the permission check and post.
        @Override
        public void onSuccess( )
        {
            R66Log.debug( R66ActionBarActivity.class, "Sync Permission - success!" );
            verifyPermissionsAndPostOnFacebook( postponedFacebookMessage );
        }

        @Override
        public void onFail( )
        {
            R66Log.debug( R66ActionBarActivity.class, "Facebook error: Sync permissions failed!" );
            verifyPermissionsAndPostOnFacebook( postponedFacebookMessage );
        }
    };

    private TwitterManager.TwitterLoginListener mTwLoginDialogListener = new TwitterManager.TwitterLoginListener( )
    {
        @Override
        public void onComplete( String value )
        {
            R66Log.debug( R66ActionBarActivity.class, "TwitterLoginListener.onComplete(): value = " + value );
            socialNetworkRequestInProgress = false;
            // Assumes mTwitterManager is set whenever a Twitter login completes.
            mTwitterManager.requestUserInfo( );
        }

        @Override
        public void onError( String value )
        {
            R66Log.error( R66ActionBarActivity.class, "TwitterLoginListener.onError(): value = " + value );
            socialNetworkRequestInProgress = false;
            Native.sendSocialNetworkConfirmation( false, AppUtils.SocialNetworkType.ESNTTwitter, "", "", "", "" );
        }
    };

    @Override
    protected void onCreate( final Bundle inParamSavedInstanceState )
    {
    	// The map activity skips this; onResume sets its orientation only after the engine is
    	// initialized.
    	if( !( this instanceof MainMapActivity ) )
    		setRequestedOrientation( R66Application.REQUESTED_ORIENTATION );

        mNotifyCloseView = true;
        // The theme is chosen before super.onCreate, because Android applies the theme when the
        // window is created.
        hasActionBar = setActivityTheme( inParamSavedInstanceState );
    	
        super.onCreate( inParamSavedInstanceState );

        setToolbar( ThemeManager.areNightColorsSet( ) );

        // Restores a hidden action bar from saved state. Failures are only printed, so creation
        // continues.
        if( inParamSavedInstanceState != null && inParamSavedInstanceState.getBoolean( R66_HIDE_ACTION_BAR, false ) )
        {
            try {
                if( getSupportActionBar( ) != null )
                    getSupportActionBar( ).hide( );
            }
            catch( Exception e )
            {
                e.printStackTrace( );
            }
        }

        defaultActionBar = false;
        setActionBarState( );

        if( forceScreenBrightness )
        {
        	setScreenBrightness( );
        }
        
    	// Device size flags are set only when a support action bar exists; otherwise both stay
    	// false.
    	if( getSupportActionBar( ) != null )
        {
	        DisplayMetrics displayMetrics = new DisplayMetrics( );
	        getWindowManager( ).getDefaultDisplay( ).getMetrics( displayMetrics );
	        
	        int width = (int)displayMetrics.widthPixels;
	        int height = (int)displayMetrics.heightPixels;
	        float density = displayMetrics.density;
	
	        if( density > 0 )
	        {
		        // Classification uses the shorter side in dp. For 1080x1920 at density 3, that is
		        // 360dp: neither large nor small. For 1600x2560 at density 2 it is 800dp, so
		        // large. For 720x1280 at 2.25 it is 320dp, so small.
		        float dpW = width  / density;
		        float dpH = height / density;
		        
		        float dp = Math.min( dpW, dpH );
		        
		        if( dp > 500 )
		        {
		        	// consider large device
		        	
		        	Drawable d = getResources( ).getDrawable( R.drawable.r66_back ) ;

		        	if( d != null )
		        	{
			        	// Dark gray arrow on filtered day screens, white otherwise, matching the
			        	// arrow icons chosen in setToolbar.
			        	if( m_bSupportsFiltering && !ThemeManager.areNightColorsSet( ) )
			        		d.setColorFilter( Color.DKGRAY, PorterDuff.Mode.SRC_ATOP );
			        	else
			        		d.setColorFilter( Color.WHITE, PorterDuff.Mode.SRC_ATOP );

			        	getSupportActionBar( ).setHomeAsUpIndicator( d );
		        	}
		        	
		        	largeDevice = true;
		        }
		        else if( dp < 330 )
		        {
		        	smallDevice = true;
		        }
	        }
        }
    }

    @Override
    protected void onResume( )
    {
        super.onResume( );

        m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;

        if( pendingStoragePermissionApproval )
        {
        	// Cleared first so the pending check runs once per resume. A grant is replayed through
        	// onRequestPermissionsResult with a null permissions array, so that handler must
        	// tolerate null. A denial exits the application.
        	pendingStoragePermissionApproval = false;
        	
        	if( checkPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
        	{
        		onRequestPermissionsResult( PERMISSIONS_REQUEST_WRITE_STORAGE, null, new int [ ] { PackageManager.PERMISSION_GRANTED } );
        	}
        	else
        	{
        		R66Application.getInstance( ).exitApplication( );
        	}
        }

        boolean mapActivity = this instanceof MainMapActivity;
        if( mapActivity && R66Application.getInstance( ).isEngineInitialized( ) )
    	{
	        setRequestedOrientation( R66Application.REQUESTED_ORIENTATION );
    	}

        if( isThemable( ) )
        {
	        int applicableThemeResourceId = ThemeManager.getApplicableThemeResourceId( );
	        // A theme change made while the activity was away takes effect by restarting the
	        // activity.
	        if( applicableThemeResourceId != themeResourceId )
	        {
	            restart( );
	        }
        }

        // Without forced brightness, any leftover brightness override on the window is reset.
        if( !forceScreenBrightness && getWindow( ).getAttributes( ).screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE )
        {
        	setScreenBrightness( -1, 0 );
        }

        // Other activities restore the shared progress flag. The map activity only hides the view,
        // and only once the map is ready.
        if( !mapActivity )
			setProgressViewVisibility( progressViewVisible );
		else if( progressViewVisible && MainMapActivity.isMapReady( ) )
			setProgressViewVisibility( !progressViewVisible );
    }

    @Override
    protected void onPause( )
    {
        super.onPause( );

        // The progress view is always hidden while paused; onResume decides whether to show it
        // again.
        setProgressViewVisibility( false );
    }

    @Override
    protected void onDestroy( )
    {
        super.onDestroy( );
        
        // Stops action bar update callbacks from reaching a destroyed activity.
        R66ActionBarData.unregisterOnUpdateActionBarListener( this );
        
        if( mSimpleFacebook != null )
            mSimpleFacebook.unregisterTrackers( );

    }

    public boolean nativeActionBar( )
    {
    	return nativeActionBar;
    }
}
