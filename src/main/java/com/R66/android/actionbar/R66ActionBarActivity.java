/*
 * Base activity that builds the toolbar or action bar from a shared R66ActionBarData state,
 * reports bar heights to the native engine, and handles runtime permissions, screen brightness,
 * the soft keyboard, full-screen mode, a progress overlay and Facebook/Twitter login and posting.
 * onCreate picks a theme and a day or night toolbar, takes a state object and registers as its
 * update listener. Each options-menu invalidation ends in onPrepareOptionsMenu, which rebuilds the
 * custom top view and the footer bar from that state; the listener callbacks either invalidate
 * again or patch single views found by id. Several fields are static and so shared by every
 * instance: the progress flag, forced brightness, the social-request flag, cached drawables and
 * the last rotation. Permission requests record a pending type that the result callback confirms
 * to the native side.
 */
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
import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.R66.android.app.R66Activity;
import com.R66.android.mvc.GenericWebViewActivity;
import com.R66.android.mvc.UIGenericViewData;
import com.R66.android.util.UIUtils;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.ImageView;
import com.R66.android.actionbar.data.ActionBarItem;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import java.util.Locale;
import android.view.ViewTreeObserver;
import com.R66.android.actionbar.data.CustomSpinnerAdapter;
import com.R66.android.mvc.CachedViewData;
import java.util.ArrayList;
import static com.R66.android.mvc.UIGenericViewData.EButtonsPosition.EBPRight;
import static com.R66.android.mvc.UIGenericViewData.EButtonsPosition.EBPTop;
import static com.R66.android.util.ThemeManager.areNightColorsSet;
import static com.R66.android.util.UIUtils.IS_LTR_SCRIPT;
import static com.R66.android.util.UIUtils.getSizeInPixelsFromRes;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import java.lang.reflect.Field;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.widget.FrameLayout;
import com.R66.android.search2.contacts.ContactsHelper;
import com.R66.android.search2.contacts.ContactsUtil;
import com.R66.android.fb.Feed;
import com.R66.android.fb.SimpleFacebookConfiguration;
import com.R66.android.fb.listeners.OnErrorListener;
import com.R66.android.fb.listeners.OnLogoutListener;
import com.facebook.login.LoginBehavior;

public class R66ActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener,
											   								   R66ActionBarData.OnUpdateActionBarListener
{
	// Reports the height of the top bar (status bar area) to the native engine
	class HideTopBarTask extends TimerTask
	{
		/**
		 * Runs once on the Timer's background thread, not the UI thread. The height is the status
		 * bar height only when the status bar was made transparent by setToolbar and neither
		 * full-screen mode nor the map control is active; in every other case 0 is sent. For
		 * example, a transparent 72 px status bar outside full-screen mode reports 72.
		 */
		@Override
		public void run( )
		{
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

	/**
	 * The task and its Timer are created together in startHideTopBarTask and cleared together in
	 * cancelHideTopBarTask.
	 */
	private HideTopBarTask	hideTopBarTask;
	private Timer			hideTopBarTimer;

	/**
	 * Cancels any pending run first, so calls arriving within 150 ms of each other collapse into a
	 * single report. A new Timer is built each time because a cancelled java.util.Timer can no
	 * longer schedule tasks.
	 */
	private void startHideTopBarTask( )
	{
		cancelHideTopBarTask( );
		
		hideTopBarTimer = new Timer( "Hide top bar timer" );
		hideTopBarTask = new HideTopBarTask( );
		
		hideTopBarTimer.schedule( hideTopBarTask, 150 );
	}

	/**
	 * Also called by setBarsDimension, so a pending report of the bare status bar height cannot
	 * overwrite the full bar dimensions sent there. Does nothing when nothing is scheduled.
	 */
	public void cancelHideTopBarTask( )
	{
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
	
	/**
	 * Reads the platform's status_bar_height dimension. If that resource id is not found it
	 * estimates from density: 24 dp on API 23 and later, 25 dp before. For example density 2.75
	 * gives ceil(66.0) = 66 px on API 26 and ceil(68.75) = 69 px on API 21.
	 */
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

	/**
	 * The layout may hold two toolbars, R.id.toolbar for day and R.id.toolbar_night for night; the
	 * other one is made invisible and the chosen one becomes the support action bar. From KitKat
	 * on the status bar is made see-through and the toolbar is pushed down by its height. When the
	 * chosen id is not in the layout, the action bar supplied by the theme is styled instead.
	 */
	public void setToolbar( boolean bNightColorsSet )
	{
		int toolbarViewResourceId = 0;
		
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
			// Child views are removed before the toolbar becomes the support action bar, so it
			// starts empty; the custom views are added later by onPrepareOptionsMenu and the
			// helpers it calls.
			toolbar.removeAllViews( );
			toolbar.setVisibility( View.VISIBLE );
			// hasAndroidToolbar later makes addActionBarCustomView size the custom view to the
			// screen width instead of filling the bar.
			hasAndroidToolbar = true;

			setSupportActionBar( toolbar );

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
			{
				Window window = getWindow( );
				if( window != null )
				{
					// On API 21 and later the current status bar color keeps its RGB but gets
					// alpha 128, e.g. 0xFF3F51B5 becomes 0x803F51B5, and the layout is allowed to
					// extend under the status bar; on KitKat the translucent-status window flag is
					// used instead.
					if( Build.VERSION.SDK_INT >= 21 )
					{
						int PRIMARY_COLOR = window.getStatusBarColor( );

						window.setStatusBarColor( Color.argb( 128, Color.red( PRIMARY_COLOR ) , Color.green( PRIMARY_COLOR ), Color.blue( PRIMARY_COLOR ) ) );
						window.getDecorView( ).setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
					}
					else
					{
						window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS , WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
					}

					// This flag feeds every top-height calculation sent to the engine:
					// HideTopBarTask, setBarsDimension, hideActionBar and
					// onActionBarEnableStateChanged.
					hasTransparentStatusBar = true;

					// The cast expects the toolbar to sit in a RelativeLayout. The top margin
					// equals the status bar height, e.g. 72 px, so the toolbar starts below the
					// now see-through status bar; full-screen mode has no status bar and uses 0.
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
			// No toolbar view was found. Screens without filtering in the day theme get the
			// toolbar background color, a white back arrow and an opaque status bar; filtering
			// screens in grouped style instead get the grouped background on the decor view.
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

					// From Lollipop on the translucent flag is cleared and the system is asked to
					// draw an opaque status bar in status_bar_color.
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
				// Filtering screens in the day theme get a gray back arrow, cached statically like
				// the white one.
				if( upArrowGray == null )
					upArrowGray = getResources( ).getDrawable( R.drawable.ic_arrow_back_gray_24dp );
				if( upArrowGray != null )
					getSupportActionBar( ).setHomeAsUpIndicator( upArrowGray );
			}
		}
	}
	
	/**
	 * Saved-state key read in onCreate: when true the action bar is hidden again after recreation.
	 */
	public static final String R66_HIDE_ACTION_BAR = "r66.hide.action.bar";
	public static final String R66_PREFERENCES = "r66.preferences";
	/**
	 * Saved-state key holding a UIGenericViewData.TViewStyle ordinal; setActivityTheme reads the
	 * same literal "r66.activity.type" to decide on dialog theming.
	 */
	public static final String R66_ACTIVITY_TYPE = "r66.activity.type";	
	public static final String R66_EGL_ATTRIBUTE = "r66.egl.attribute";

	public static final String ACTION_NAVIGATE = "com.R66.android.NAVIGATE_TO";

	public static final String APP_STATE_CAR_MODE = "magicearth.application.state.car.mode";	

	/**
	 * Request codes passed to requestPermissions and switched on in onRequestPermissionsResult.
	 * requestPermission(int) maps permission types onto them, e.g. type 0 (location) uses code 1
	 * and type 5 uses code 7.
	 */
	public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 0;
	public static final int PERMISSIONS_REQUEST_LOCATION_ACCESS = 1;
	public static final int PERMISSIONS_REQUEST_CAMERA_ACCESS = 2;
	public static final int PERMISSIONS_REQUEST_CONTACTS_ACCESS = 3;
	public static final int PERMISSIONS_REQUEST_MICROPHONE_ACCESS = 4;
	public static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 5;
	public static final int PERMISSIONS_REQUEST_READ_GOOGLE_ACCOUNTS = 6;
	public static final int PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS = 7;

	/**
	 * The same value 1 is passed to ContactsUtil.startInsertContactActivity in the contacts branch
	 * of onRequestPermissionsResult.
	 */
	public static final int RESULT_NEW_CONTACT_REQUEST = 1;

	static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	// permission types
	private static final int ePTGps = 0;
	/**
	 * These values match the permissionType numbers that GetPermissionStatus and
	 * requestPermission(int) compare against as literals: 0 location, 1 contacts, 2 camera, 3
	 * microphone, 4 phone state, 5 accounts.
	 */
	private static final int ePTContacts = 1;
	private static final int ePTCamera = 2;
	private static final int ePTMicrophone = 3;
	private static final int ePTPhoneState = 4;
	private static final int ePTEmailAccounts = 5;

	/**
	 * Static, so the phone-state rationale dialog appears at most once per process, across all
	 * activity instances.
	 */
	private static boolean bDisplayedPhonePermissionDescription;
	/**
	 * Static, so the first storage denial shows a dialog and a second denial in the same process
	 * exits the application.
	 */
	private static boolean bDisplayedStoragePermissionDescription;
	/**
	 * Shadow backgrounds cached by addFilteringToActionBar and shared across activities.
	 */
	private static Drawable dayDrawable;
	private static Drawable nightDrawable;
	/**
	 * Set whenever a brightness level is forced; onCreate then reapplies the engine's level for
	 * every new activity, and onResume releases any leftover window override while it is false.
	 */
	private static boolean forceScreenBrightness;
	private static boolean forceShowWhenLocked;
	/**
	 * Last display rotation sent to Native. Being static, a new activity does not resend an
	 * unchanged rotation; the initial 0 equals ROTATION_0, so that rotation is not sent at first.
	 */
	private static int mCurrentOrientation;
	/**
	 * True from a login or permission request until one of the Facebook or Twitter listeners
	 * reports back.
	 */
	private static boolean socialNetworkRequestInProgress;
	private static Drawable upArrowGray;
	private static Drawable upArrowWhite;
	/**
	 * True on API 11 and later; gates FEATURE_NO_TITLE in setActivityTheme and the startup hiding
	 * in setActionBarState.
	 */
	private static boolean nativeActionBar = Build.VERSION.SDK_INT >= 11;

	/**
	 * Same value as the literal 11 used as the switch icon's view id in addImageAction and
	 * refreshActionBarCustomViewLayoutParams.
	 */
	private final int ACTION_SWITCH_ID = 11;

	/**
	 * Full-screen overlay with a spinner, created lazily by setProgressViewVisibility and kept for
	 * reuse after removal.
	 */
	private RelativeLayout progressView;
	/**
	 * Static, so the last requested visibility is seen by whichever activity resumes next.
	 */
	private static boolean progressViewVisible = false;

	/**
	 * Result of setActivityTheme. False only for dialog-style activities restored from saved
	 * state; then onPrepareOptionsMenu returns false, setBarsDimension does nothing and
	 * onConfigurationChanged stops after reporting rotation.
	 */
	private boolean hasActionBar = false;
	/**
	 * Integer.MIN_VALUE until ThemeManager.applyTheme returns an id; onResume compares it with the
	 * applicable theme and restarts the activity on a mismatch.
	 */
	private int themeResourceId = Integer.MIN_VALUE;
	
	public static final int FLAG_FULL_SCREEN_WINDOW = 768;
	
	/**
	 * Tracks only enterFullScreenMode and exitFullScreenMode calls on this instance, not the
	 * window flags themselves.
	 */
	private boolean isFullScreenMode = false;	
	
	protected boolean hasAndroidToolbar = false;
	protected boolean hasTransparentStatusBar = false;

	protected float multiWindowMinWidthScale = 0.7f;
	protected boolean layoutTypePortrait = false;
	
	/**
	 * True after onCreate; cleared just before finish or recreate in restart(), so
	 * notifyCloseView() reports false for an instance closed only to apply a theme.
	 */
	private boolean mNotifyCloseView;

	private static float mCurrentFontScale;

    public enum EApplicationState
    {
        EASCarMode, EASNormal
    }

    private EApplicationState appState = EApplicationState.EASNormal;
    /**
     * Set once onPrepareOptionsMenu has run; updateTopButtonsAlignment does nothing before that.
     */
    private boolean actionBarCreated = false;
    /**
     * True while the footer's slide-out runs. The animation's end handler sets the footer GONE
     * only if this is still true, so addDownActionItems can cancel a hide by resetting it.
     */
    private boolean bottomActionBarIsHiding = false;
    /**
     * Set when the user is sent to the settings page from the storage dialog; the next onResume
     * checks the permission and replays the result or exits.
     */
    private boolean pendingStoragePermissionApproval = false;

    /**
     * Pending contact work waiting for the READ_CONTACTS result: a picked contact intent, or the
     * field and view type for inserting a new contact.
     */
    private Intent pendingPickContactIntent = null;
    private int pendingContactViewType = -1;
    private ContactDataField pendingContactDataField = null;
    /**
     * Permission type awaiting a result, or -1 for none; onRequestPermissionsResult confirms it to
     * Native and resets it.
     */
    private int pendingPermissionRequestType = -1;

    /**
     * Measured width of the right-hand button container in right-to-left scripts; once non-zero it
     * is reused as the title's right margin.
     */
    int rightButtonsViewWidth;
    
    /**
     * State the action bar is built from: the shared instance, a test state or a default state,
     * chosen in setActionBarState.
     */
    protected R66ActionBarData mActionBarState;
    /**
     * True only when getR66DefaultActionBarState built the state. onPrepareOptionsMenu then reuses
     * an existing custom view, and bar dimensions are not sent to Native.
     */
    private boolean defaultActionBar;

    /**
     * Set in onCreate from the display's smaller side in dp: above 500 is large, below 330 is
     * small.
     */
    private boolean largeDevice = false;
    protected boolean smallDevice = false;
    
    /**
     * Cleared by onSurfaceDestroyed and set again in onResume.
     */
    private boolean m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;
    protected boolean m_bSurfaceDestroyed = false;

    /**
     * A field initializer runs during construction, when this already refers to the subclass
     * instance, so the instanceof test gives the right answer.
     */
    protected boolean m_bMapActivity = this instanceof MainMapActivity;

    /**
     * Read by setToolbar, which runs from onCreate, so a subclass must set them before calling
     * super.onCreate.
     */
    protected boolean m_bSupportsFiltering = false;
    protected boolean m_bGroupedStyle = false;

    private SurfaceChangedTask surfaceChangedTask;
    private Timer surfaceChangedTimer;

    private DestroyActivityTask destroyActivityTask;
    private Timer destroyActivityTimer;

    /**
     * Timer of the running brightness ramp; replaced and cleared under synchronized (this) by
     * scheduleSetBrightness and SetBrightnessTask.
     */
    protected Timer timer;

    /**
     * Both managers are created lazily on first use by the login, posting and result methods.
     */
    private SimpleFacebook mSimpleFacebook;
    private TwitterManager mTwitterManager;

    /**
     * Hold a Facebook post while permissions are synced or the publish permission is requested;
     * both postMessageOnFacebook overloads clear all four before publishing.
     */
    private String postponedFacebookAppURL;
    private String postponedFacebookImgURL;
    private String postponedFacebookMessage;
    private String postponedFacebookSubject;
    
    private final static int CUSTOM_VIEW_ID = 51;
    private final static int LEFT_BUTTONS_VIEW_ID = 52;
    private final static int CENTER_BUTTONS_VIEW_ID = 53;
    private final static int RIGHT_BUTTONS_VIEW_ID = 54;

    /**
     * Shared by the search field and its container; clicks go through onSearchClicked to the
     * state's listener.
     */
    private View.OnClickListener mOnSearchViewClicked = new View.OnClickListener( )
    {
        @Override
        public void onClick( View view )
        {
            onSearchClicked( );
        }
    };

    /**
     * Returns true so the menu item click counts as handled.
     */
    private MenuItem.OnMenuItemClickListener mOnSearchMenuItemClicked = new MenuItem.OnMenuItemClickListener( )
    {
        @Override
        public boolean onMenuItemClick( MenuItem item )
        {
            onSearchClicked( );
            return true;
        }
    };

    /**
     * Each failure path clears the request flag and sends a negative Facebook confirmation with
     * empty strings. On success, requestUserInfo is asked for instead of a direct confirmation,
     * except when no SimpleFacebook instance exists, which confirms positively at once.
     */
    private OnLoginListener mOnLoginListener = new OnLoginListener( )
    {
        @Override
        public void onFail( String reason )
        {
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

    /**
     * Failures only clear the flag and log. Success posts the postponed message, using the
     * four-part dialog post only when subject, image URL and link are all set.
     */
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

    /**
     * Both outcomes go on to verifyPermissionsAndPostOnFacebook with the postponed message, so a
     * failed sync still checks the publish permission and posts.
     */
    private OnRefreshPermissionsListener onRefreshPermissionsListener = new OnRefreshPermissionsListener( )
    {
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

    /**
     * Success asks Twitter for the user info; an error sends a negative Twitter confirmation to
     * Native.
     */
    private TwitterManager.TwitterLoginListener mTwLoginDialogListener = new TwitterManager.TwitterLoginListener( )
    {
        @Override
        public void onComplete( String value )
        {
            R66Log.debug( R66ActionBarActivity.class, "TwitterLoginListener.onComplete(): value = " + value );
            socialNetworkRequestInProgress = false;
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
    	// The map activity does not get the fixed orientation here; onResume applies it once the
    	// engine is initialized.
    	if( !( this instanceof MainMapActivity ) )
    		setRequestedOrientation( R66Application.REQUESTED_ORIENTATION );

        mNotifyCloseView = true;
        // setActivityTheme must run before super.onCreate so the chosen theme applies to the
        // window being created; its result decides whether this activity manages an action bar at
        // all.
        hasActionBar = setActivityTheme( inParamSavedInstanceState );
    	
        super.onCreate( inParamSavedInstanceState );

        // The toolbar is chosen right after super.onCreate, because it needs the inflated layout
        // to find the day and night toolbar views.
        setToolbar( ThemeManager.areNightColorsSet( ) );

        // Hides the action bar again after recreation when the saved state asks for it; any
        // exception from the hide call is only printed.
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

        // Reset before setActionBarState, which sets it back to true only when it builds the
        // default state.
        defaultActionBar = false;
        setActionBarState( );

        if( forceScreenBrightness )
        {
        	// forceScreenBrightness is static, so each new activity reapplies the level taken from
        	// the engine.
        	setScreenBrightness( );
        }
        
    	// Classifies the device by its smaller side in dp. For example 1080 x 1920 px at density
    	// 3.0 is 360 x 640 dp, smaller side 360, neither large nor small; 1600 x 2560 at density
    	// 2.0 gives 800 dp and counts as large.
    	if( getSupportActionBar( ) != null )
        {
	        DisplayMetrics displayMetrics = new DisplayMetrics( );
	        getWindowManager( ).getDefaultDisplay( ).getMetrics( displayMetrics );
	        
	        int width = (int)displayMetrics.widthPixels;
	        int height = (int)displayMetrics.heightPixels;
	        float density = displayMetrics.density;
	
	        if( density > 0 )
	        {
		        float dpW = width  / density;
		        float dpH = height / density;
		        
		        float dp = Math.min( dpW, dpH );
		        
		        if( dp > 500 )
		        {
		        	// consider large device
		        	
		        	Drawable d = getResources( ).getDrawable( R.drawable.r66_back ) ;

		        	if( d != null )
		        	{
			        	// Large devices get the r66_back arrow, tinted dark gray on filtering
			        	// screens in the day theme and white otherwise.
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

        // Restores the flag that onSurfaceDestroyed cleared while the activity was in the
        // background.
        m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;

        // Back from the settings page opened by the storage dialog: a grant is replayed through
        // onRequestPermissionsResult with code 0 and a null permissions array, which that handler
        // never reads; a refusal exits the application.
        if( pendingStoragePermissionApproval )
        {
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
        // The map gets its fixed orientation only once the engine is initialized.
        if( mapActivity && R66Application.getInstance( ).isEngineInitialized( ) )
    	{
	        setRequestedOrientation( R66Application.REQUESTED_ORIENTATION );
    	}

        // A theme change made while this activity was away takes effect here: when the applicable
        // theme id differs from the one applied in onCreate, the activity restarts.
        if( isThemable( ) )
        {
	        int applicableThemeResourceId = ThemeManager.getApplicableThemeResourceId( );
	        if( applicableThemeResourceId != themeResourceId )
	        {
	            restart( );
	        }
        }

        // When brightness is not forced but the window still carries an override,
        // setScreenBrightness(-1, 0) sets it back to -1, the system default; it returns early only
        // if the system brightness setting cannot be read.
        if( !forceScreenBrightness && getWindow( ).getAttributes( ).screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE )
        {
        	setScreenBrightness( -1, 0 );
        }

        // Other activities show or hide the overlay from the shared flag. The map branch only ever
        // hides: with the flag true and the map ready it passes false.
        if( !mapActivity )
			setProgressViewVisibility( progressViewVisible );
		else if( progressViewVisible && MainMapActivity.isMapReady( ) )
			setProgressViewVisibility( !progressViewVisible );
    }

    @Override
    protected void onPause( )
    {
        super.onPause( );

        // Removes the overlay and, through setProgressViewVisibility, also clears the shared
        // static flag.
        setProgressViewVisibility( false );
    }

    @Override
    protected void onDestroy( )
    {
        super.onDestroy( );
        
        // Unregisters so the shared state no longer calls back into a destroyed activity.
        R66ActionBarData.unregisterOnUpdateActionBarListener( this );
        
        if( mSimpleFacebook != null )
            mSimpleFacebook.unregisterTrackers( );

    }

    public boolean nativeActionBar( )
    {
    	return nativeActionBar;
    }


    /**
     * Returns the r66_action_bar_height dimension in pixels for both argument values.
     */
    @SuppressLint("InlinedApi")
    public int getActionBarHeight(boolean includeTitleBarIfExists)
    {
        new TypedValue();
        return getResources().getDimensionPixelSize(R.dimen.r66_action_bar_height);
    }

    /**
     * Returns false only for dialog, menu or popover activities restored from a saved state
     * holding their type; these keep the current theme, switched to ThemeDialogDark when a dialog
     * needs night colors. All other cases apply ThemeManager's theme when isThemable() and return
     * true. On API 11 and later the title feature stays on, because the action bar is used.
     */
    private boolean setActivityTheme(Bundle savedInstanceBundle) {

        if (savedInstanceBundle != null) {
            //get the view style
            final int activityType = savedInstanceBundle!= null ? savedInstanceBundle.getInt("r66.activity.type", -1) : -1;

            //apply theme according to the dialog type or default theme if is not a dialog Activity type
            if (isDialogTypeActivity(activityType)) {
                //apply dialog style
                if (nightDialogThemeRequired(activityType)) {
                    setTheme(R.style.ThemeDialogDark);
                }
                return false;
            }
        }

        if (isThemable()) {
            themeResourceId = ThemeManager.applyTheme(this, themeResourceId);
            if (!nativeActionBar) {
                requestWindowFeature(Window.FEATURE_NO_TITLE); //turn off Action Bar Title
            }
        }
        return true;
    }

    private boolean isDialogTypeActivity(final int activityType) {
        return activityType == (UIGenericViewData.TViewStyle.EVSDialog.ordinal())||
                activityType == (UIGenericViewData.TViewStyle.EVSMenu.ordinal())||
                activityType == (UIGenericViewData.TViewStyle.EVSPopover.ordinal());
    }

    /**
     * Only dialogs switch, not menus or popovers, and only once the engine is initialized and
     * night colors are set.
     */
    private boolean nightDialogThemeRequired(final int activityType) {
        return activityType == (UIGenericViewData.TViewStyle.EVSDialog.ordinal()) &&
                R66Application.getInstance().isEngineInitialized()  &&
                ThemeManager.areNightColorsSet()      ;
    }


    public int getThemeResourceId() {
        return themeResourceId;
    }
    /**
     * Without an action bar nothing is chosen and mActionBarState stays null. Otherwise a custom
     * state is the shared R66ActionBarData instance, or a test state with overlay and partial
     * transparency when none exists, and this activity registers for its updates. The default
     * state is used when the static defaultActionBar flag is set. Window options are then applied
     * from whichever state was chosen.
     */
    private void setActionBarState() {

        if (hasActionBar) {
            //check if custom layout
            if (!R66ActionBarData.defaultActionBar) {
                if (R66ActionBarData.getInstance() != null ) {
                    mActionBarState = R66ActionBarData.getInstance();
                }
                else {
                    //set Action Bar frame
                    mActionBarState = getR66TestActionBarState();
                }
                //tell to R66onActionBar that it should use onUpdateActionBar for refresh
                R66ActionBarData.registerOnUpdateActionBarListener(this);
            }
            else if (R66ActionBarData.defaultActionBar) {
                mActionBarState =getR66DefaultActionBarState();
            }

            setWindowActionBarAttributes();

        }


        // The hook returns true here, so this only takes effect in subclasses that override
        // isActionBarVisibleAtActivityStartup.
        if (!isActionBarVisibleAtActivityStartup() && mActionBarState != null && nativeActionBar ) {
            mActionBarState.setActionBarEnabled(false);
        }
    }

    /**
     * Method used to set ActionBar visibility. This method call  invalidateOptionsMenu()
     * which will result in a call to onPrepareOptions where is decided if an ActionBar should be displayed or not by checking ActionBarState value
     * @param forceActionBar - if true, then the ActionBar will be shown for the current active Activity
     */
    protected void setActionBarVisibility(boolean forceActionBar) {

        // Also sets the static forceActionBar flag on R66ActionBarData. mActionBarState must be
        // non-null here.
        R66ActionBarData.forceActionBar = forceActionBar;

        mActionBarState.setActionBarEnabled(forceActionBar);

        invalidateOptionsMenu();
    }

    /**
     * Re-launches this activity to apply a new theme; GenericWebViewActivity instances are never
     * restarted. Up to API 22 it starts its own intent without animation and posts finish() to the
     * UI handler, so the new instance is launched before this one closes. Later versions use
     * recreate(). Both paths clear mNotifyCloseView before the old instance goes away.
     */
    public void restart() {
        if (! (this instanceof GenericWebViewActivity)) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                final Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
                Runnable finishTask = new Runnable() {
                    @Override
                    public void run() {
                        mNotifyCloseView = false;
                        overridePendingTransition(0, 0);
                        finish();
                    }
                };
                R66Application.getInstance().getUIHandler().post(finishTask);
            }
            else {
                mNotifyCloseView = false;
                recreate();
            }
        }


    }
    public boolean notifyCloseView() {return mNotifyCloseView;}


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An Insert key press is turned into an Enter press. Instrumentation's synchronous key
        // injection cannot be called from the main thread, so it runs on a new thread, and true
        // marks the Insert event as handled.
        if (keyCode == KeyEvent.KEYCODE_INSERT && event.getAction() == KeyEvent.ACTION_DOWN) {
            //there is no need to run this on UI thread
            new Thread(new Runnable() {

                @Override
                public void run() {
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
                }
            }).start();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the navigation mode is set here; the bar's content is built in
        // onPrepareOptionsMenu. Returning true keeps the menu so onPrepareOptionsMenu is called.
        if (getSupportActionBar() == null) {
            return super.onCreateOptionsMenu(menu);
        }

        if (mActionBarState != null) {
            if (mActionBarState.getR66ActionBarNavigationType() == R66ActionBarData.R66ActionBarNavigationType.STANDARD) {
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            }
            else {
                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            }
        }
        return true;
    }

    /**
     * Has three paths. A disabled bar is hidden along with the footer, and false means no menu is
     * shown. A default state whose custom view already exists only resyncs the title and layout
     * parameters. Every other case rebuilds the native bar: it clears the menu, installs a search
     * or custom view, rebuilds the footer, reports sizes and shows the bar if needed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!hasActionBar) return false;

        //check if some changes are needed for current activity
        if (mActionBarState != null && !mActionBarState.isActionBarEnabled()) {
            // The top height is sent 150 ms later by HideTopBarTask, the bottom height 0 now, and
            // the footer slides out.
            startHideTopBarTask();
            Native.setBottomBarHeight( 0);

            if (getSupportActionBar() != null) getSupportActionBar().hide();
            hideBottomActionBar(3);
            actionBarCreated = true;
            return false;
        }

        //use the R66 custom view if it's the case
        else if (defaultActionBar && getSupportActionBar() != null && getSupportActionBar().getCustomView() != null) {

            //get back the proper visibility for ActionBar title according to R66ActionBar state for current Activity
            getSupportActionBar().setDisplayShowTitleEnabled(mActionBarState.isActionBarTitleEnabled());

            //restore layout parameters set by R66ActionBar
            if (mActionBarState != null && !mActionBarState.isActionBarTitleEnabled()) {
                //restore action Bar custom view layout parameters
                refreshActionBarCustomViewLayoutParams();
            }

            actionBarCreated = true;

            return super.onPrepareOptionsMenu(menu);
        }
        else {
            // The native path builds everything from scratch on each call, so the previous items
            // are cleared first.
            menu.clear(); //we are creating native version so we need to clear it
            //check if action bar need to be hidden and the current top action bar container resized


            if (mActionBarState != null && !mActionBarState.isActionBarEnabled() && getSupportActionBar() != null && getSupportActionBar().isShowing()) {

                getSupportActionBar().hide();
                hideBottomActionBar(4);

                // Bar dimensions are sent 100 ms after hiding; defaultActionBar is checked again
                // when the task runs.
                Runnable setBarsTask = new Runnable() {
                    @Override
                    public void run() {
                        if (!defaultActionBar) {
                            setBarsDimension();
                        }
                    }
                };
                R66Application.getInstance().getUIHandler().postDelayed(setBarsTask, 100);

                actionBarCreated = true;

                return super.onPrepareOptionsMenu(menu);
            }

            //apply settings accordingly to R66ActionBar object attached

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
            }
            //check if Action Bar Home visible
            if (mActionBarState != null && mActionBarState.isActionBarHomeEnabled() && getSupportActionBar() != null) {

                getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
                if (mActionBarState.isActionBarHomeAsUpEnabled()) {
                    getSupportActionBar().setHomeButtonEnabled(true); //needed to get feedback after click
                }
            }

            if (mActionBarState != null && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(mActionBarState.isActionBarTitleEnabled());
            }


            // Standard bars show search either as a collapsible menu action or as a full-width
            // custom view. Other bar types build a custom view when search is on or at least one
            // up item exists.
            if (mActionBarState != null)  {

                if (mActionBarState.getR66ActionBarType() == R66ActionBarData.R66ActionBarType.STANDARD) {
                    if (mActionBarState.isActionBarSearchEnabled() && mActionBarState.isActionBarSearchCollapsed()) {
                        addActionBarSearchAction(menu);
                    }
                    else if (mActionBarState.isActionBarSearchEnabled()) {
                        addActionBarSearchCustomView();
                    }
                }
                else if (mActionBarState.isActionBarSearchEnabled() || mActionBarState.getActionBarActionUpItemsCount() > 0) {
                    addActionBarCustomView(menu);
                }
            }

            // Rebuilds the footer from the down items, or slides it out when there are none.
            addDownActionItems();

            actionBarCreated = true;
            // Custom, non-default states report their bar sizes to the engine right away.
            if (!defaultActionBar) {
                setBarsDimension();

            }

            // If the state wants the bar but it is hidden, it is shown on the next UI-handler
            // turn, after checking again that the state still has it enabled.
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && mActionBarState != null && mActionBarState.isActionBarEnabled() && !actionBar.isShowing()) {
                R66Application.getInstance().getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mActionBarState != null && mActionBarState.isActionBarEnabled()) {
                            actionBar.show();
                        }
                    }
                });
            }
            return true;
        }
    }


    /**
     * With center actions the custom view is right-aligned with WRAP_CONTENT width, and the center
     * container (id 51) gets the width from getCenterActionsPadd: half the screen plus half the
     * buttons' width. Its left edge then sits half the buttons' width before the screen's middle,
     * which centres the buttons. Without center actions the custom view fills the bar from the
     * left.
     */
    private void refreshActionBarCustomViewLayoutParams() {

        if (mActionBarState != null && mActionBarState.getActionBarCenterActionsCount() > 0) {
            // For example, a 1080 px screen and 96 px items give 48 px per item; three items make
            // 144 + 540 = 684 px, so the buttons span 396 to 540 px.
            final int centerActionsPadd = getCenterActionsPadd(mActionBarState.getActionBarCenterActionsCount(), mActionBarState.actionBarHasCenterSwitchAction());

            final Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);

            //51 is the id of the center actions container
            RelativeLayout centerActionsContainer = (RelativeLayout) getSupportActionBar().getCustomView().findViewById(51);
            if (centerActionsContainer != null) {
                final RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                        centerActionsPadd,
                        LayoutParams.MATCH_PARENT);

                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                centerActionsContainer.setLayoutParams(layoutParams1);

                //11 is the id of the center default icon
                if (centerActionsContainer.findViewById(11) != null) {
                    final LinearLayout.LayoutParams layoutParam2 = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParam2.setMargins(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginBig), 0, 0, 0);
                    centerActionsContainer.findViewById(11).setLayoutParams(layoutParam2);
                }
            }

             getSupportActionBar().getCustomView().setLayoutParams(layoutParams);

         }
        else {
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT);
             getSupportActionBar().getCustomView().setLayoutParams(layoutParams);
        }
    }

	@Override
    public boolean onOptionsItemSelected(final MenuItem option) {
    	// A null item is reported as not handled.
    	if (option == null) return false;

        // android.R.id.home is the Action bar home button
        if (option.getItemId() == android.R.id.home) {
            // On the map, Back goes to the native engine first, and onBackPressed runs only when
            // the engine does not handle it; other activities simply finish.
            if (this instanceof MainMapActivity)
            {
                if (!Native.onHardwareButtonPressed(R66Activity.THardwareButton.EHBBack.ordinal()))
                    onBackPressed();
            }
            else
                finish();
            return true;
        }

        return super.onOptionsItemSelected(option);
    }

    public static float getCurrentFontScale() {
        return mCurrentFontScale;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sends a new display rotation to the engine only when it differs from the last one sent,
        // which is kept in a static field.
        if (getWindowManager().getDefaultDisplay().getRotation() != mCurrentOrientation) {

            mCurrentOrientation = getWindowManager().getDefaultDisplay().getRotation();
            Native.setOrientation(mCurrentOrientation);
        }
        if (!hasActionBar) return;

        if (!defaultActionBar) {
            // Only before API 11 and only while the state has the bar disabled: the display
            // options are cleared and a transparent background is applied with a show and hide,
            // then the black transparent background comes back 200 ms later.
            if (!nativeActionBar &&  getSupportActionBar() != null && !mActionBarState.isActionBarEnabled()) {
            //hide the action bar otherwise text is not visible anymore because of transparency
            getSupportActionBar().setDisplayOptions(0);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.r66_transparent));
            getSupportActionBar().show();
            getSupportActionBar().hide();

                Runnable restoreBackgroundTask = new Runnable() {

                    @Override
                    public void run() {
                        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.r66_black_transparent));
                    }
                };
                R66Application.getInstance().getUIHandler().postDelayed(restoreBackgroundTask, 200);
            }

            //refresh ActionBar elements only if ActionBarState is enabled
            if (getSupportActionBar() != null && mActionBarState.isActionBarEnabled()) {
                if ((newConfig == null || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) && mActionBarState.isToolBarPresent() && mActionBarState.isSearchBarPresent()) {

                    //wait 350 ms to get the dimensions

                    Runnable invalidateTask = new Runnable() {

                        @Override
                        public void run() {
                            invalidateOptionsMenu();
                        }
                    };
                    R66Application.getInstance().getUIHandler().postDelayed(invalidateTask, 350);
                }
                //we might switch from left-bar to center-bar during switch to/from landscape-mode
                else  {
                    invalidateOptionsMenu();
                }

            }
        }
        else {
            // Default states always rebuild on a configuration change.
            invalidateOptionsMenu();
        }
    }


    /**
     * Adds a "Search" menu item whose action view is the search layout and is always shown as a
     * collapsible action; taps on the item or on its field both reach onSearchClicked. Each step
     * returns early when a lookup yields null.
     */
    private void addActionBarSearchAction(Menu menu) {

        MenuItem searchItem = menu.add("Search");
        if (searchItem == null) return;

        searchItem.setIcon(R.drawable.abc_ic_search_api_material);

        MenuItem searchActionItem = MenuItemCompat.setActionView(searchItem, R.layout.r66_action_bar_edit_text_search);
        if (searchActionItem == null) return;

        searchActionItem.setOnMenuItemClickListener(mOnSearchMenuItemClicked);
        MenuItemCompat.setShowAsAction(searchActionItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        View actionView = MenuItemCompat.getActionView(searchActionItem);
        if (actionView == null) return;

        actionView.setLayoutParams(layoutParams);

        EditText edittext = (EditText) actionView.findViewById(R.id.r66_edit_text_search);
        if (edittext == null) return;

        edittext.setOnClickListener(mOnSearchViewClicked);
        // Keeps the soft keyboard out of full-screen extract mode; see setFieldImeOptions.
        setFieldImeOptions(edittext);
    }


    /**
     * online 0 picks the offline search icon, 1 the online icon, any other value the plain search
     * icon. searchIconVisible true leaves out the clear icon. The day theme tints both icons dark
     * gray; at night only the clear icon is tinted white and the search bitmap keeps its colors.
     * The search icon goes at the start and the clear icon at the end, mirrored for right-to-left
     * scripts.
     */
    protected void setEditTextIcons(EditText edit, int online, boolean searchIconVisible) {

        if (edit != null) {

            int searchIconID = R.drawable.r66_search;
            int clearIconID = searchIconVisible ? 0 : R.drawable.r66_clear;

            boolean isLightTheme = !ThemeManager.areNightColorsSet();


            if (online == 0) {
                searchIconID = R.drawable.r66_search_offline;
            } else if (online == 1) {
                searchIconID = R.drawable.r66_search_online;
            }

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), searchIconID);

            Drawable searchIcon = new BitmapDrawable(getResources(), bitmap);
            Drawable clearIcon = null;

            if (clearIconID != 0) {
                clearIcon = getResources().getDrawable(clearIconID);
                if (isLightTheme) {
                    // Set the Drawable's color to dark gray
                    clearIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                } else {
                    clearIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
            }

            if (isLightTheme) {
                searchIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            }

            //check if RTL or LTR
            if (UIUtils.IS_LTR_SCRIPT) {
                edit.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null);
            } else {
                edit.setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, searchIcon, null);
            }

        }
    }

    /**
     * Turns the action bar into an editable filter field and returns the EditText for the caller
     * to wire up, or null if the layout has no such field. The field gets a rounded background, a
     * 5-unit start padding and a height of 75% of the bar's inner height. For example a 168 px bar
     * with 12 px padding gives (168 − 24) × 0.75 = 108 px. It is installed as the custom view over
     * the shadow background.
     */
    public EditText addFilteringToActionBar(String initialText, boolean isHint, int isOnline, String filterDefaultHintText) {

        // Hides the title, so mActionBarState must already be set.
        mActionBarState.setActionBarTitleEnabled(false);

        View view = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);


        EditText edit = (EditText) view.findViewById(R.id.r66_edit_text_search);

        if (edit == null) return null;

        boolean isLightTheme = !ThemeManager.areNightColorsSet();


        edit.setBackground(getResources().getDrawable(isLightTheme ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));

        if (UIUtils.IS_LTR_SCRIPT) {
            edit.setPadding(UIUtils.getSizeInPixels(5), 0,0, 0);
        }
        else {
            edit.setPadding(0, 0,UIUtils.getSizeInPixels(5), 0);
        }

        edit.setHeight((int ) ((getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2 )* 0.75));

        setFieldImeOptions(edit);
        edit.requestFocus();
        // isHint also decides the icons: a hint keeps the search icon without a clear icon, while
        // real text gets a clear icon.
        setEditTextIcons(edit, isOnline, isHint);
        //check if it's only hint or real text
        if (isHint) {
            edit.setHint(initialText);
        } else {
            // Real text is set, and a non-empty default hint shows once the user clears the text.
            edit.setText(initialText);
            if (filterDefaultHintText!= null && filterDefaultHintText.length() > 0) edit.setHint(filterDefaultHintText);    //set a default hint
        }

        if (!ThemeManager.areNightColorsSet()) {
            edit.setTextColor(Color.DKGRAY);
        }


        //use a weighted width when the edit text has no layout parameters yet
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) edit.getLayoutParams();

        edit.setLayoutParams(layoutParams == null ? new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1) : layoutParams);

        Toolbar.LayoutParams layoutParams1 = new Toolbar.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT,
                                        Gravity.LEFT);

        // Display options must allow a custom view before setCustomView is called.
        setActionBarDisplayOption();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(view, layoutParams1);

            if (dayDrawable == null) {
                dayDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_generic_view);
            }
            if (nightDrawable == null) {
                nightDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_night_generic_view);
            }

            getSupportActionBar().setBackgroundDrawable(  ThemeManager.areNightColorsSet() ? nightDrawable : dayDrawable);

            //remove the start inset next to the navigation icon
            try {
                ViewParent parent = getSupportActionBar().getCustomView().getParent();
                if (parent instanceof Toolbar) {
                    ((Toolbar) parent).setContentInsetStartWithNavigation(0);
                }
            }
            catch (Exception e) {}
        }

        return edit;
    }


    /**
     * Keeps the start inset and sets the end inset to half of the left inset, e.g. 16 px gives an
     * 8 px end inset. Nothing changes when there is no custom view or its parent is not a Toolbar,
     * because the exception is ignored.
     */
    protected void adjustToolbarRightInset() {
        //try to remove the right inset to save space if the toolbar width is too small to shrink the menus

        if (getSupportActionBar() != null) {

            try {
                ViewParent parent = getSupportActionBar().getCustomView().getParent();
                if (parent instanceof Toolbar) {
                    Toolbar toolBar = (Toolbar) parent;
                    int leftInset = toolBar.getContentInsetLeft();

                    toolBar.setContentInsetsAbsolute(toolBar.getContentInsetLeft(), leftInset / 2);
                }
            }
            catch (Exception e) {}
        }

    }

    /**
     * An empty or null title falls back to the app name string, and nothing is shown if that is
     * empty too.
     */
    public void addTitleToActionBar(String textHint) {

        if (textHint == null || textHint.length() == 0 ) {
            textHint = getResources().getString(R.string.eStrAppName);
        }
        if (textHint == null || textHint.length() == 0 ) return;

        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);

        if (view != null) {

            TextView textView = (TextView) view.findViewById(R.id.r66_title);
            if (textView != null) {

                textView.setText(textHint);

                //set the layout to the right
                if (!UIUtils.IS_LTR_SCRIPT) {
                    // In right-to-left scripts the title is moved to the right side of its
                    // container.
                    view.setGravity(Gravity.RIGHT);
                }


                Toolbar.LayoutParams layoutParams1 = new Toolbar.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT,
                        Gravity.LEFT);

                setActionBarDisplayOption();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setCustomView(view, layoutParams1);
                }
            }
        }
    }
    /**
     * Adds a bold title TextView to the dialog's top bar container; nothing happens without text
     * or without that container. In right-to-left scripts the gravity and the horizontal padding
     * are mirrored and the container is end-aligned.
     */
    public void addTitleToDialogView(String titleText) {
        if (titleText == null || titleText.length() == 0 ) return;

        LinearLayout topBarContainer = (LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
        if (topBarContainer == null) return;

        TextView title = new TextView(this);
        int leftPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
        int topPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);

        title.setText(titleText);
        title.setTextAppearance(this, R.style.Text);

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.dialogTitleTextSize));

        title.setTypeface(null, Typeface.BOLD);

        //set the layout to the right
        if (!UIUtils.IS_LTR_SCRIPT) {
            title.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            title.setPadding(0, topPadding, leftPadding, 0);

            topBarContainer.setGravity(Gravity.END);
        }
        else {
            title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            title.setPadding(leftPadding, topPadding, 0, 0);
        }
        topBarContainer.addView(title);
    }

    /**
     * Builds the custom top view for non-standard bar types. With search on, the root is the
     * inflated search layout: a two-line route overview, or a single read-only search field sized
     * like the one in addFilteringToActionBar. Without search it is an empty horizontal
     * LinearLayout. Up items are added into the root, so both search layouts need a LinearLayout
     * root for the cast in addUpActionItems.
     */
    private void addActionBarCustomView(Menu menu) {
        final View actionBarLayout;
        if (mActionBarState.isActionBarSearchEnabled()) {
            final boolean dayTheme = !ThemeManager.areNightColorsSet();
            View textSearchContainer = null;
            final View searchField;
            // The route overview shows the from and to values on two lines instead of one search
            // field.
            if (mActionBarState.searchBarHasRouteOverviewAppearance()) {
                textSearchContainer = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search_multiple_lines, null);
                setActionBarSearchCustomViewRouteOverview(textSearchContainer);
                searchField = textSearchContainer;
            } else {
                textSearchContainer = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);
                final EditText editText = (EditText) textSearchContainer.findViewById(R.id.r66_edit_text_search);
                searchField = editText;
                setActionBarSearchCustomView(editText);
                editText.setBackground(getResources().getDrawable(dayTheme ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));
                if (UIUtils.IS_LTR_SCRIPT) {
                    editText.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
                } else {
                    editText.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);
                }
                editText.setHeight((int) ((getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2) * 0.75));
            }
            if (textSearchContainer != null) {
                textSearchContainer.setOnClickListener(mOnSearchViewClicked);
            }
            actionBarLayout = textSearchContainer;
            if (searchField != null) {
                final int actionBarUpItemsCount = mActionBarState.getActionBarActionUpItemsCount();
                // With no up items the search field takes all the remaining width (weight 1), with
                // small start and medium end margins.
                if (actionBarUpItemsCount <= 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    layoutParams.setMargins((int) getResources().getDimension(R.dimen.r66_marginSmall), 0, (int) getResources().getDimension(R.dimen.r66_marginMedium),
                            0);
                    searchField.setLayoutParams(layoutParams);
                } else if (actionBarUpItemsCount == 2) {
                    // Adjust the margins of the search field next to the up action items
                    // that have neither a text label nor an own icon
                    int leftMargin = 0;
                    int rightMargin = 0;
                    // This adjustment happens only when there are exactly two up items. An item
                    // with neither label nor icon adds a padding-sized margin on its side: UP
                    // items on the right, any other position on the left. Other item counts keep
                    // the layout's own parameters.
                    for (int id = 0; id < actionBarUpItemsCount; id++) {
                        final ActionBarItem actionBarItem = mActionBarState.getActionBarActionUpItem(id);
                        if (actionBarItem != null) {
                            final String actionBarItemLabel = actionBarItem.getActionBarItemLabel();
                            final Bitmap actionBarItemIcon = actionBarItem.getActionBarItemIcon();
                            final boolean hasTextLabel = (actionBarItemLabel != null && actionBarItemLabel.length() > 0) ? true : false;
                            final boolean hasIcon = (actionBarItemIcon != null) ? true : false;
                            if (!hasTextLabel && !hasIcon) {
                                if (actionBarItem.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP) {
                                    final Resources resources = this.getResources();
                                    rightMargin = resources.getDimensionPixelSize(R.dimen.r66_editText_padding);
                                } else {
                                    final Resources resources = this.getResources();
                                    leftMargin = resources.getDimensionPixelSize(R.dimen.r66_editText_padding);
                                }
                            }
                        }
                    }
                    if (leftMargin != 0 || rightMargin != 0) {
                        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchField.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.setMargins(leftMargin, 0, rightMargin, 0);
                            searchField.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        } else {
            final LinearLayout horizontalLayout = new LinearLayout(getBaseContext());
            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
            actionBarLayout = horizontalLayout;
        }

        final Toolbar.LayoutParams lp;
        if (hasAndroidToolbar) {
            // With a real Toolbar the view is as wide as the screen, minus four toolbar paddings
            // on large devices, and gravity is right; for example a 1600 px screen with 12 px
            // padding gives 1552 px. Otherwise it fills the bar from the left.
            final int paddingPixels = largeDevice ? 4 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) : 0;
            lp = new android.support.v7.widget.Toolbar.LayoutParams(getScreenWidth() - paddingPixels, LinearLayout.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT);
        } else {
            lp = new Toolbar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        }

        // The root must be a LinearLayout for this cast.
        addUpActionItems((LinearLayout) actionBarLayout);

        setActionBarDisplayOption();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(actionBarLayout, lp);
        }
    }

    /**
     * Standard-type search: a read-only search field, centred and as wide as the screen.
     */
    private void addActionBarSearchCustomView() {
        final View container = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);

        final EditText editText = (EditText) container.findViewById(R.id.r66_edit_text_search);
        setFieldImeOptions(editText);
        setActionBarSearchCustomView(editText);

        final Toolbar.LayoutParams lp = new Toolbar.LayoutParams(getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        setActionBarDisplayOption();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(container, lp);
        }
    }

    /**
     * Draws the two bitmaps side by side on a new ARGB bitmap. The width is w1 +
     * getSizeInPixels(2) + w2 + getSizeInPixels(3), the height is that of the taller one, and the
     * shorter one is centred vertically. If those margins are 4 and 6 px, 48x48 and 32x24 images
     * give 90x48 with the second one 12 px down. If either bitmap is null the other is returned
     * unchanged.
     */
    public Bitmap combineImages(final Bitmap bitmap1, Paint paint1, final Bitmap bitmap2, Paint paint2) {
        Bitmap bitmap;
        if (bitmap1 != null && bitmap2 != null) {
            final int width1 = bitmap1.getScaledWidth(getResources().getDisplayMetrics());
            final int height1 = bitmap1.getScaledHeight(getResources().getDisplayMetrics());

            final int width2 = bitmap2.getScaledWidth(getResources().getDisplayMetrics());
            final int height2 = bitmap2.getScaledHeight(getResources().getDisplayMetrics());

            final int margin1 = UIUtils.getSizeInPixels(2);
            final int margin2 = UIUtils.getSizeInPixels(3);
            int dy1 = 0;
            int dy2 = 0;
            if (height1 < height2) {
                dy1 = (height2 - height1) / 2;
            } else if (height1 > height2) {
                dy2 = (height1 - height2) / 2;
            }
            final int totalWidth = width1 + margin1 + width2 + margin2;
            final int maxHeight = Math.max(height1, height2);
            bitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Left-to-right scripts keep the trailing margin at the right end; right-to-left
            // scripts move it to the left end.
            if (UIUtils.IS_LTR_SCRIPT) {
                canvas.drawBitmap(bitmap1, 0, dy1, paint1);
                canvas.drawBitmap(bitmap2, width1 + margin1, dy2, paint2);
            } else {
                canvas.drawBitmap(bitmap1, margin2, dy1, paint1);
                canvas.drawBitmap(bitmap2, margin2 + width1 + margin1, dy2, paint2);
            }
        } else if (bitmap1 != null) {
            bitmap = bitmap1;
        } else {
            bitmap = bitmap2;
        }
        return bitmap;
    }

    /**
     * Makes the field a tap target rather than an editor: input type 0, hidden cursor, and clicks
     * go to onSearchClicked. With a search item the field takes the item's id, so update callbacks
     * can find it with findViewById. A label used as a hint gets a microphone end icon when a
     * right filter icon id is set; a label used as text gets a clear end icon.
     */
    private void setActionBarSearchCustomView(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            editText.setCursorVisible(false);
            editText.setOnClickListener(mOnSearchViewClicked);

            // disables editing of the text in the search field
            editText.setInputType(0);
            // 0 means no end icon.
            int drawableId = 0;
            if (mActionBarState.getActionSearchItem() != null) {
                editText.setId(mActionBarState.getActionSearchItem().getActionBarItemId());
                if (mActionBarState.getActionSearchItem().isActionBarItemLabelAsHint()) {
                    editText.setHint(mActionBarState.getActionSearchItem().getActionBarItemLabel());
                    drawableId = mActionBarState.getSearchBarRightFilterIconId() != 0 ? R.drawable.r66_microphone : 0;
                } else {
                    editText.setText(mActionBarState.getActionSearchItem().getActionBarItemLabel());
                    drawableId = R.drawable.r66_clear;
                }
            }

            setSearchBoxOnTouchListener(editText);
            setSearchBarCompoundDrawables(editText, drawableId);
        }
    }

    // The search field shows a filter icon (search, offline or online) at its start
    // and, if given, another icon (e.g. microphone or clear) at its end
    public void setSearchBarCompoundDrawables(EditText editText, int drawableId) {
        // The filter control id picks the start icon: 0 offline, 1 online, a negative id the
        // state's own bitmap, any other value the plain search icon. Only icons taken from
        // resources are tinted. Below 240 dpi (DENSITY_HIGH) a state bitmap's declared density is
        // raised by 25%, e.g. 160 becomes 200, which shrinks it when drawn. The field's end icon
        // is drawableId; 0 means none.
        Bitmap filterIcon = null;
        Drawable start = null;
        Drawable end = null;
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int densityDpi = (int) Math.max(metrics.xdpi, metrics.ydpi);
        final boolean nightColorsSet = ThemeManager.areNightColorsSet();
        final boolean dayTheme = !nightColorsSet;
        final int filterIconControlId = mActionBarState.getSearchBarFilterIconId();
        int iconResourceId = R.drawable.r66_search;
        if (filterIconControlId == 0) {
            iconResourceId = R.drawable.r66_search_offline;
        } else if (filterIconControlId == 1) {
            iconResourceId = R.drawable.r66_search_online;
        }

        if (filterIconControlId < 0) {
            filterIcon = mActionBarState.getSearchBarFilterIcon();
        } else {
            filterIcon = BitmapFactory.decodeResource(getResources(), iconResourceId);
        }

        // State bitmaps keep their own colors; only resource icons get the theme tint.
        boolean tintStart = filterIconControlId >= 0;

        Bitmap secondaryFilterIcon = mActionBarState.getSearchBarSecondaryFilterIcon();
        if (secondaryFilterIcon != null) {
            int actualDensityDpi = densityDpi < DisplayMetrics.DENSITY_HIGH ? (int) (densityDpi * 1.25f) : densityDpi;
            secondaryFilterIcon.setDensity(actualDensityDpi);
            int paintColor = dayTheme ? Color.DKGRAY : Color.WHITE;
            Paint paint1 = new Paint();
            paint1.setColorFilter(new PorterDuffColorFilter(paintColor, PorterDuff.Mode.SRC_ATOP));
            // The secondary icon is merged into one bitmap next to the filter icon; only the
            // filter part is tinted, through paint1, so no tint is applied to the result.
            if (UIUtils.IS_LTR_SCRIPT) {
                filterIcon = combineImages(filterIcon, paint1, secondaryFilterIcon, null);
            } else {
                filterIcon = combineImages(secondaryFilterIcon, null, filterIcon, paint1);
            }
            tintStart = false;
        } else if (filterIcon != null) {
            if (filterIconControlId < 0) {
                int actualDensityDpi = densityDpi < DisplayMetrics.DENSITY_HIGH ? (int) (densityDpi * 1.25f) : densityDpi;
                filterIcon.setDensity(actualDensityDpi);
                editText.setCompoundDrawablePadding(UIUtils.getSizeInPixels(4));
            }
        }

        start = new BitmapDrawable(getResources(), filterIcon);
        if (tintStart) {
            if (dayTheme) {
                start.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            } else {
                start.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }

        if (drawableId != 0) {
            end = getResources().getDrawable(drawableId);
            if (dayTheme) {
                end.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
            } else {
                end.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // The start and end icons are swapped for right-to-left scripts.
        if (UIUtils.IS_LTR_SCRIPT) {
            editText.setCompoundDrawablesWithIntrinsicBounds(start, null, end, null);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(end, null, start, null);
        }

        if (dayTheme) {
            editText.setTextColor(Color.DKGRAY);
        }
    }

    /**
     * A touch-down inside the end icon's zone counts as a tap on that icon. The zone is 2.5 icon
     * widths, or 3.5 on the map, measured from the field's end edge; for example with right edge
     * 1000 and a 48 px icon, map touches with x ≥ 832 hit. Such a tap clears the text and returns
     * true. On the map, a field that was already empty fires the filter button; otherwise the
     * listener gets "" and the end icon is removed. Other touches return false.
     */
    public void setSearchBoxOnTouchListener(final EditText searchBox) {
        searchBox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                    final Drawable rightDrawable[] = searchBox.getCompoundDrawables();
                    final float iconAreaMultiplierMapActivity = 3.5f;
                    final float iconAreaMultiplier = m_bMapActivity ? iconAreaMultiplierMapActivity : 2.5f;
                    if (UIUtils.IS_LTR_SCRIPT) {
                        if (rightDrawable != null && rightDrawable.length > 2 && rightDrawable[2] != null && rightDrawable[2].getBounds() != null) {
                            if (event.getX() >= searchBox.getRight() - iconAreaMultiplier * rightDrawable[2].getBounds().width()) {
                                boolean emptyTextField = false;
                                if (m_bMapActivity) {
                                    // whether the field was empty is checked at the moment of the touch
                                    Editable editable = searchBox.getText();
                                    if (editable != null) {
                                        String stringContent = editable.toString();
                                        if (stringContent != null) {
                                            emptyTextField = stringContent.length() == 0 ? true : false;
                                        }
                                    }
                                }
                                searchBox.setText("");
                                if (m_bMapActivity && mActionBarState.getR66ActionBarListener() != null) {
                                    // an empty field triggers the filter button, otherwise the text is cleared
                                    if (emptyTextField) {
                                        mActionBarState.getR66ActionBarListener().onActionBarFilterButtonClicked();
                                    } else {
                                        mActionBarState.getR66ActionBarListener().onActionItemValueChanged("");
                                        searchBox.setCompoundDrawablesWithIntrinsicBounds(rightDrawable[0], null, null, null);
                                    }
                                }
                                return true;
                            }
                        }
                    } else {
                        // In right-to-left scripts the end icon is stored at index 0, so the zone
                        // is measured from the left edge.
                        if (rightDrawable != null && rightDrawable.length > 2 && rightDrawable[0] != null && rightDrawable[0].getBounds() != null) {
                            if (event.getX() < iconAreaMultiplier * rightDrawable[0].getBounds().width()) {
                                boolean emptyTextField = false;
                                if (m_bMapActivity) {
                                    // whether the field was empty is checked at the moment of the touch
                                    Editable editable = searchBox.getText();
                                    if (editable != null) {
                                        String stringContent = editable.toString();
                                        if (stringContent != null) {
                                            emptyTextField = stringContent.length() == 0 ? true : false;
                                        }
                                    }
                                }
                                searchBox.setText("");
                                if (m_bMapActivity && mActionBarState.getR66ActionBarListener() != null) {
                                    // an empty field triggers the filter button, otherwise the text is cleared
                                    if (emptyTextField) {
                                        mActionBarState.getR66ActionBarListener().onActionBarFilterButtonClicked();
                                    } else {
                                        mActionBarState.getR66ActionBarListener().onActionItemValueChanged("");
                                        searchBox.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable[2], null);
                                    }
                                }
                                return true;
                            }
                        }
                    }
                default:
                    break;
                }
                return false;
            }
        });
    }

    private void setActionBarSearchCustomViewRouteOverview(View container) {
        if (container != null) {
            final boolean leftToRightScript = UIUtils.IS_LTR_SCRIPT;
            final boolean dayTheme = !ThemeManager.areNightColorsSet();
            final LinearLayout linearLayout = (LinearLayout) container.findViewById(R.id.r66_actionBarIcon_multiple_lines_containter);
            final TextView textView1 = (TextView) container.findViewById(R.id.r66_text_search_multiple_lines_1);
            final TextView textView2 = (TextView) container.findViewById(R.id.r66_text_search_multiple_lines_2);
            final ImageView imageView = (ImageView) container.findViewById(R.id.r66_actionBarIcon_multiple_lines);
            if (linearLayout != null && textView1 != null && textView2 != null && imageView != null) {
                String line1Icon = mActionBarState.getSearchBarFromValue(true);
                String line1Label = mActionBarState.getSearchBarFromValue(false);
                String line2Icon = mActionBarState.getSearchBarToValue(true);
                String line2Label = mActionBarState.getSearchBarToValue(false);
                if (line1Icon == null || line2Icon == null) {
                    return;
                }

                linearLayout.setBackground(getResources().getDrawable(dayTheme ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));
                textView1.setTextColor(dayTheme ? Color.BLACK : Color.WHITE);
                textView2.setTextColor(dayTheme ? Color.BLACK : Color.WHITE);

                boolean alternateDestinationEnabled = mActionBarState.searchBarHasVia();
                String alternateDestinationLabel = null;
                String alternateDestinationIcon = null;
                if (alternateDestinationEnabled) {
                    alternateDestinationLabel = mActionBarState.getSearchBarViaValue(true);
                    alternateDestinationIcon = mActionBarState.getSearchBarViaValue(false);
                    if (alternateDestinationLabel != null && alternateDestinationIcon != null) {
                        alternateDestinationLabel = alternateDestinationLabel.trim();
                        alternateDestinationIcon = alternateDestinationIcon.trim();
                        int postCodeIdx = alternateDestinationLabel.indexOf('\u0025');
                        if (postCodeIdx > 0) {
                            alternateDestinationLabel = alternateDestinationLabel.substring(0, postCodeIdx);
                            alternateDestinationLabel = alternateDestinationLabel.trim();
                        }
                    } else {
                        alternateDestinationEnabled = false;
                    }
                }

                line1Icon = line1Icon.trim();
                line2Icon = line2Icon.trim();
                // The same cut is applied to both lines' icon parts before the texts are put
                // together.
                int postCodeIdx1 = line1Icon.indexOf('\u0025');
                int postCodeIdx2 = line2Icon.indexOf('\u0025');
                if (postCodeIdx1 > 0) {
                    line1Icon = line1Icon.substring(0, postCodeIdx1).trim();
                }
                // Parts are joined with single spaces, icon first in left-to-right scripts and
                // label first in right-to-left ones.
                String line1Text;
                if (leftToRightScript) {
                    line1Text = line1Icon + " " + line1Label;
                } else {
                    line1Text = line1Label + " " + line1Icon;
                }

                if (postCodeIdx2 > 0) {
                    line2Icon = line2Icon.substring(0, postCodeIdx2).trim();
                }
                String line2Text;
                if (leftToRightScript) {
                    line2Text = line2Icon + " " + line2Label;
                    if (alternateDestinationEnabled) {
                        line2Text = line2Text + " " + alternateDestinationLabel + " " + alternateDestinationIcon;
                    }
                } else {
                    line2Text = line2Label + " " + line2Icon;
                    if (alternateDestinationEnabled) {
                        line2Text = alternateDestinationIcon + " " + alternateDestinationLabel + " " + line2Text;
                    }
                }

                SpannableString spannableString1 = new SpannableString(line1Text);
                SpannableString spannableString2 = new SpannableString(line2Text);

                // The icon part is gray and the label part bold. For example a 5-character icon
                // and an 8-character label give 14 characters: gray 0 to 5, bold 6 to 14.
                if (leftToRightScript) {
                    spannableString1.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), 0, line1Icon.length(), 0);
                    spannableString1.setSpan(new StyleSpan(Typeface.BOLD), line1Icon.length() + 1, line1Text.length(), 0);
                } else {
                    spannableString1.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), line1Label.length() + 1, line1Text.length(), 0);
                    spannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, line1Label.length(), 0);
                }

                if (leftToRightScript) {
                    if (alternateDestinationEnabled) {
                        // line2Icon, line2Label, alternateDestinationLabel, alternateDestinationIcon
                        final int line2LabelStart = line2Icon.length() + 1;
                        final int line2LabelEnd = line2LabelStart + line2Label.length();
                        final int alternateDestinationLabelStart = line2LabelEnd + 1;
                        final int alternateDestinationLabelEnd = alternateDestinationLabelStart + alternateDestinationLabel.length();
                        final int alternateDestinationIconStart = alternateDestinationLabelEnd + 1;
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), 0, line2Icon.length(), 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), line2LabelStart, line2LabelEnd, 0);
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), alternateDestinationLabelStart,
                                alternateDestinationLabelEnd, 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), alternateDestinationIconStart, line2Text.length(), 0);
                    } else {
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), 0, line2Icon.length(), 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), line2Icon.length() + 1, line2Text.length(), 0);
                    }
                } else {
                    // Mirrored order "viaIcon viaLabel label icon": bold, gray, bold, gray, with
                    // the same single-space offsets.
                    if (alternateDestinationEnabled) {
                        // alternateDestinationIcon, alternateDestinationLabel, line2Label, line2Icon
                        final int alternateDestinationLabelStart = alternateDestinationIcon.length() + 1;
                        final int alternateDestinationLabelEnd = alternateDestinationLabelStart + alternateDestinationLabel.length();
                        final int line2LabelStart = alternateDestinationLabelEnd + 1;
                        final int line2LabelEnd = line2LabelStart + line2Label.length();
                        final int lastLineStart = line2LabelEnd + 1;
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, alternateDestinationIcon.length(), 0);
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), alternateDestinationLabelStart,
                                alternateDestinationLabelEnd, 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), line2LabelStart, line2LabelEnd, 0);
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), lastLineStart, line2Text.length(), 0);
                    } else {
                        spannableString2.setSpan(new ForegroundColorSpan(dayTheme ? Color.DKGRAY : Color.LTGRAY), line2Label.length() + 1, line2Text.length(), 0);
                        spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, line2Label.length(), 0);
                    }
                }

                // Each line is limited to one line; only left-to-right scripts get an ellipsis at
                // the end.
                textView1.setText(spannableString1);
                textView1.setMaxLines(1);
                textView1.setEllipsize(leftToRightScript ? TextUtils.TruncateAt.END : null);

                textView2.setText(spannableString2);
                textView2.setMaxLines(1);
                textView2.setEllipsize(leftToRightScript ? TextUtils.TruncateAt.END : null);

                // The route icon gets the theme tint, dark gray by day and white at night.
                Bitmap bitmap = mActionBarState.getSearchBarFilterIcon();
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (dayTheme) {
                        imageView.setColorFilter(Color.DKGRAY);
                    } else {
                        imageView.setColorFilter(Color.WHITE);
                    }
                }

            }
        }
    }

    /**
     * SPLIT bars turn only DOWN items into menu items; other bar types add every action item.
     */
    private void addActionItems(Menu menu) {
        ActionBarItem actionBarItem;
        for (int i = 0; i < mActionBarState.getActionBarActionItemsCount(); i++) {
            actionBarItem = mActionBarState.getActionBarActionItem(i);
            if (mActionBarState.getR66ActionBarType() == R66ActionBarData.R66ActionBarType.SPLIT) {
                if (actionBarItem.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.DOWN) {
                    addMenuItem(menu, actionBarItem);
                }
            } else {
                addMenuItem(menu, actionBarItem);
            }
        }
    }


    /**
     * Always-shown items display their icon, or their label with text when there is no icon. Other
     * items with an icon are never shown as actions; those without one show their label with text.
     * Clicks pass the item id, bar type and view id to the state's listener and return true.
     */
    private void addMenuItem(Menu menu, final ActionBarItem itemAction) {
        MenuItem item = menu.add(itemAction.getActionBarItemLabel());
        if (itemAction.isActionBarItemAlwaysAsAction()) {
            if (itemAction.getActionBarItemIcon() != null) {
                item.setIcon(new BitmapDrawable(getResources(), itemAction.getActionBarItemIcon()));
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                item.setTitle(itemAction.getActionBarItemLabel());
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        } else {
            if (itemAction.getActionBarItemIcon() != null) {
                item.setIcon(new BitmapDrawable(getResources(), itemAction.getActionBarItemIcon()));
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            } else {
                item.setTitle(itemAction.getActionBarItemLabel());
                MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (mActionBarState.getR66ActionBarListener() != null) {
                    mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                }
                return true;
            }
        });
    }

    /**
     * Fills the custom view from its right side. When there is no UP_LEFT item, the title is on
     * and there is no search, the activity title is added first as a label, with a start margin
     * only when home is hidden. Justified bars get r66_actionItemPadding per side and spacer views
     * between items; other alignments get toolbar_padding + 4 × toolbar_deflate per side, e.g. 12
     * + 4 × 2 = 20 px.
     */
    private void addUpActionItems(LinearLayout customView) {
        customView.setGravity(Gravity.RIGHT);
        ActionBarItem actionBarItem;

        if (mActionBarState.getActionBarActionUpLeftItemsCount() == 0 &&
                mActionBarState.isActionBarTitleEnabled() &&
                !mActionBarState.isActionBarSearchEnabled()) {
            RelativeLayout relativeLayout = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_simple_textview, null);
            TextView actionLabel = (TextView) relativeLayout.findViewById(R.id.r66_actionLabel);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(mActionBarState.isActionBarHomeEnabled() ? 0 : (int) getResources().getDimension(R.dimen.r66_marginMedium), 0, 0, 0);
            actionLabel.setLayoutParams(params);
            actionLabel.setText(getTitle());
            relativeLayout.setGravity(Gravity.LEFT);
            customView.addView(relativeLayout);
        }

        int actionUpItemsCount = mActionBarState.getActionBarActionUpItemsCount();
        boolean justifyItems = (mActionBarState.getR66ActionBarItemsAlignment(true) == R66ActionBarData.R66ActionBarItemsAlignment.EJustify);
        if (justifyItems) {
            customView.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding), 0,
                    UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding), 0);
        } else {
            int itemsPadding = getResources().getDimensionPixelSize(R.dimen.toolbar_padding)
                    + getResources().getDimensionPixelSize(R.dimen.toolbar_deflate) * 4;
            customView.setPadding(itemsPadding, 0, itemsPadding, 0);
        }
        for (int i = 0; i < actionUpItemsCount; i++) {
            actionBarItem = mActionBarState.getActionBarActionUpItem(i);
            addActionItemToCustomView(customView, actionBarItem);
            // Spacers go only between items, so three items get two of them, and with weight 1
            // each they spread the items evenly.
            if (i < (mActionBarState.getActionBarActionUpItemsCount() - 1) && justifyItems) {
                addActionItemsSeparator(customView);
            }
        }
    }

    /**
     * Rebuilds the footer (R.id.footer) from the down items with a theme shadow background.
     * bottomActionBarIsHiding is reset before clearAnimation, so a slide-out end callback does not
     * set the footer GONE. The footer slides in only if it was not already visible. With no down
     * items it slides out unless it is already doing so.
     */
    private void addDownActionItems() {
        if (mActionBarState != null && mActionBarState.getActionBarActionDownItemsCount() > 0) {
            ActionBarItem actionBarItem;
            LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.footer);
            if (bottomContainer != null) {
                if (bottomActionBarIsHiding) {
                    bottomActionBarIsHiding = false;
                }
                bottomContainer.clearAnimation();
                boolean justifyItems = (mActionBarState.getR66ActionBarItemsAlignment(false) == R66ActionBarData.R66ActionBarItemsAlignment.EJustify);

                boolean isBarVisible = (bottomContainer.getVisibility() == View.VISIBLE);
                bottomContainer.removeAllViews();

                if (ThemeManager.areNightColorsSet()) {
                    bottomContainer.setBackground(getResources().getDrawable(R.drawable.top_shadow_background_night));
                } else {
                    bottomContainer.setBackground(getResources().getDrawable(R.drawable.top_shadow_background));
                }

                if (justifyItems) {
                    int sidePadding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding);
                    bottomContainer.setPadding(sidePadding, 0, sidePadding, 0);
                } else {
                    bottomContainer.setPadding(0, 0, 0, 0);
                }

                int downActionItemsCount = mActionBarState.getActionBarActionDownItemsCount();
                int lastItemIndex = downActionItemsCount - 1;
                int topBottomPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
                // For example a 168 px bar with 12 px toolbar padding gives a 144 px footer.
                int lyHeight = getActionBarHeight(false) - (topBottomPadding * 2);
                // The footer's layout params are either RelativeLayout or LinearLayout params,
                // depending on its parent.
                if (bottomContainer.getLayoutParams() != null) {
                    if (bottomContainer.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) bottomContainer.getLayoutParams()).height = lyHeight;
                    } else {
                        ((LinearLayout.LayoutParams) bottomContainer.getLayoutParams()).height = lyHeight;
                    }
                }

                for (int i = 0; i < downActionItemsCount; i++) {
                    actionBarItem = mActionBarState.getActionBarActionDownItem(i);
                    if (actionBarItem != null) {
                        addDownActionItemToCustomView(bottomContainer, actionBarItem);
                        if (justifyItems && i < lastItemIndex) {
                            addActionItemsSeparator(bottomContainer);
                        }
                    }
                }
                if (!isBarVisible) {
                    animate(bottomContainer, true, 0);
                }
                // consume touches so they don't reach the views beneath the bottom bar
                bottomContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

            }
        } else {
            if (!bottomActionBarIsHiding) {
                hideBottomActionBar(0);
            }
        }
    }

    /**
     * Slides the footer out over 500 ms, and only when it is visible; the flag lets
     * addDownActionItems cancel the hide while it runs.
     */
    void hideBottomActionBar(int duration) {
        LinearLayout bottomContainer = (LinearLayout) findViewById(R.id.footer);
        if (bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE) {
            bottomActionBarIsHiding = true;
            animate(bottomContainer, false, 500);
        }
    }

    /**
     * slideDown true makes the layout VISIBLE and plays the slide-in; false plays the slide-out
     * and sets GONE at its end only if the hide was not cancelled meanwhile. A duration of 0 or
     * more replaces the animation resource's duration, so addDownActionItems' 0 makes the slide-in
     * instant; a negative value keeps the resource's duration.
     */
    public void animate(final LinearLayout layout, final boolean slideDown, int duration) {
        if (layout != null) {
            Animation a = null;
            if (slideDown) {
                layout.setVisibility(View.VISIBLE);
                a = AnimationUtils.loadAnimation(this, R.anim.r66_anim_bottom_bar_slide_in);
            } else {
                a = AnimationUtils.loadAnimation(this, R.anim.r66_anim_bottom_bar_slide_out);
            }

            if (a == null)
                return;

            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    layout.clearAnimation();
                    if (!slideDown && bottomActionBarIsHiding) {
                        layout.setVisibility(View.GONE);
                    }
                    bottomActionBarIsHiding = false;
                }
            });
            if (duration >= 0)
                a.setDuration(duration);
            layout.startAnimation(a);
        }
    }

    /**
     * Measures the natural height at the parent's exact width, or unspecified when the parent has
     * no width yet. The height then grows from 0 to that value, e.g. 50 px at time 0.25 for a 200
     * px target. On the last frame it becomes WRAP_CONTENT, so later content changes still resize
     * the view. Null views and negative durations are ignored.
     */
    public static void expand(final View view, int duration) {
        if (view != null && duration >= 0) {
            int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            view.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final int targetHeight = view.getMeasuredHeight();

            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    view.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    view.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(duration);
            view.startAnimation(animation);
        }


    }

    /**
     * Shrinks from the last measured height to 0, e.g. 150 px at time 0.25 for 200 px, and sets
     * GONE on the last frame. The view must already have been measured.
     */
    public static void collapse(final View view, int duration) {
        if (view != null && duration >= 0) {
            final int initialHeight = view.getMeasuredHeight();

            Animation animation = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            animation.setDuration(duration);
            view.startAnimation(animation);
        }

    }

    /**
     * An empty view with zero width and weight 1 that takes an equal share of the free space.
     */
    private void addActionItemsSeparator(LinearLayout customView) {
        LinearLayout separator = new LinearLayout(getBaseContext());
        separator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        customView.addView(separator);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setCustomButtonBackgroundColor(final View action) {
        if (action != null) {
            if (R66Application.getInstance().isFullScreenApp()) {
                action.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                action.setBackgroundColor(Color.argb(255, 0, 150, 136));
                                break;
                            case MotionEvent.ACTION_UP:
                                action.setBackgroundColor(Color.TRANSPARENT);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Icon items inflate the up-action layout; system-colored icons are tinted light gray when
     * disabled, or the day map button color on the map in the day theme. UP_LEFT items go in at
     * index 0 and also turn home off in the state itself. Text items use the title,
     * text-with-progress or uppercase text style. When no text view is made, e.g. for an empty
     * label, an UP item adds end padding to the container instead.
     */
    private void addActionItemToCustomView(LinearLayout customView, final ActionBarItem itemAction) {
        if (itemAction.getActionBarItemIcon() != null) {
            RelativeLayout actionBarItem = null;
            actionBarItem = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_up_action, null);
            if (actionBarItem != null) {
                ImageView iconButton = (ImageView) actionBarItem.findViewById(R.id.r66_actionBarIcon);
                actionBarItem.setEnabled(itemAction.isActionBarItemEnabled());
                if (iconButton != null) {

                    iconButton.setImageBitmap(itemAction.getActionBarItemIcon());
                    if (itemAction.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                        if (!itemAction.isActionBarItemEnabled())
                            iconButton.setColorFilter(getResources().getColor(R.color.light_gray));
                        else {
                            if (!ThemeManager.areNightColorsSet() && m_bMapActivity) {
                                iconButton.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
                            }
                        }
                    }

                }
                actionBarItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });
                setCustomButtonBackgroundColor(actionBarItem);
                // The view takes the item id so update callbacks can find it with findViewById.
                actionBarItem.setId(itemAction.getActionBarItemId());

                if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
                    customView.addView(actionBarItem, 0);
                    mActionBarState.setActionBarHomeEnabled(false);

                } else {
                    customView.addView(actionBarItem);
                }
            }

        } else {

            RelativeLayout textViewLayout;
            final boolean hasProgressBar = itemAction.hasProgressBar();
            if (itemAction.hasTitleStyle()) {
                textViewLayout = getActionOfTypeTitle(itemAction.getActionBarItemLabel(), itemAction.getActionBarItemId());
            } else if (hasProgressBar) {
                textViewLayout = getActionOfTypeTextWithProgress(itemAction);
            } else {
                textViewLayout = getActionOfTypeText(itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()),
                        itemAction.getActionBarItemId(),
                        -1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
            }

            if (textViewLayout != null) {
                textViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });
                // Only the progress layout contains this bar; for the other layouts the lookup
                // returns null.
                final ProgressBar progressBar = (ProgressBar) textViewLayout.findViewById(R.id.r66_actionProgressBar);
                if (progressBar != null) {
                    if (itemAction.progressBarIsVisible() && progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else if (!itemAction.progressBarIsVisible() && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Progress is a fraction turned into a percentage: Math.round(0.375 × 100) =
                    // 38.
                    progressBar.setProgress(Math.round(itemAction.getProgressBarValue() * 100));
                }
                setCustomButtonBackgroundColor(textViewLayout);

                if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
                    mActionBarState.setActionBarHomeEnabled(false);
                    customView.addView(textViewLayout, 0);
                } else {
                    customView.addView(textViewLayout);
                }
            } else {
                if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP) {
                    customView.setPadding(0, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0);
                }
            }
        }
    }

    /**
     * Items with a badge number use the badge layout; the badge shows only for 1 to 99, and
     * two-digit numbers shrink the text to 75%, e.g. 24 px to 18 px. The layout is inflated anew
     * each time, so the shrink never stacks. Items without an icon become WRAP_CONTENT uppercase
     * text buttons.
     */
    private void addDownActionItemToCustomView(LinearLayout customView,
                                               final ActionBarItem itemAction) {
        if (itemAction == null) {
            return;
        }

        if (itemAction.getActionBarItemIcon() != null) {
            final RelativeLayout actionBarItem;
            final int badgeNumber = itemAction.getBadgeNumber();
            final boolean hasBadgeNumber = itemAction.hasBadgeNumber();

            if (hasBadgeNumber) {
                actionBarItem = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_up_badge_action, null);
            } else {
                actionBarItem = (RelativeLayout) (getLayoutInflater()).inflate(R.layout.r66_action_bar_up_action, null);
            }
            if (actionBarItem != null) {
                ImageView iconButton = (ImageView) actionBarItem.findViewById(R.id.r66_actionBarIcon);
                actionBarItem.setId(itemAction.getActionBarItemId());
                actionBarItem.setEnabled(itemAction.isActionBarItemEnabled());
                if (iconButton != null) {

                    iconButton.setImageBitmap(itemAction.getActionBarItemIcon());
                    if (itemAction.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                        if (!itemAction.isActionBarItemEnabled())
                            iconButton.setColorFilter(getResources().getColor(R.color.light_gray));
                        else {
                            if (!ThemeManager.areNightColorsSet() && m_bMapActivity) {
                                iconButton.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
                            }
                        }
                    }
                }
                actionBarItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });

                if (hasBadgeNumber && badgeNumber > 0 && badgeNumber <= 99) {
                    TextView nav_badge = (TextView) actionBarItem.findViewById(R.id.r66_badgeNumber);

                    if (nav_badge != null) {
                        nav_badge.setVisibility(View.VISIBLE);
                        if (badgeNumber >= 10) {
                            nav_badge.setTextSize(TypedValue.COMPLEX_UNIT_PX, nav_badge.getTextSize() * 0.75f);
                        }
                        nav_badge.setText(Integer.toString(badgeNumber));
                    }
                }

                setCustomButtonBackgroundColor(actionBarItem);
                customView.addView(actionBarItem);
            }

        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) ViewGroup.LayoutParams.WRAP_CONTENT, (int) ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout textViewLayout = getActionOfTypeText(itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()),
                    itemAction.getActionBarItemId(),
                    -1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
            if (textViewLayout != null) {
                textViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mActionBarState.getR66ActionBarListener() != null) {
                            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
                        }
                    }
                });
                setCustomButtonBackgroundColor(textViewLayout);
                textViewLayout.setLayoutParams(params);
                customView.addView(textViewLayout);
            }
        }

    }

    /**
     * SPLIT bars request the split-when-narrow UI option on API 14 and later. Overlay states
     * switch to the partial or full overlay theme when the subclass allows themes and see-through
     * toolbars. List navigation states install the spinner.
     */
    private void setWindowActionBarAttributes() {
        if (Build.VERSION.SDK_INT >= 14) {
            if (mActionBarState.getR66ActionBarType() == R66ActionBarData.R66ActionBarType.SPLIT) {
                getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
            }
        }
        if (mActionBarState.isActionBarInOverlayMode() && isThemable() && canUseTransparentToolbar()) {
            if (mActionBarState.isActionBarPartialTransparent()) {
                setTheme(R.style.ThemeActionBarOverlayPartialTransparent);
            } else {
                setTheme(R.style.ThemeActionBarOverlay);
            }

        }
        if (mActionBarState.getR66ActionBarNavigationType() == R66ActionBarData.R66ActionBarNavigationType.LIST) {
            setActionBarNavigationMode(true);
        }
    }

    /**
     * Must be called before each setCustomView so the custom view is shown and the home flags
     * match the state.
     */
    protected void setActionBarDisplayOption() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
            getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
        }
    }

    /**
     * Hides the custom view. When home is on, setDisplayOptions replaces the whole option mask
     * with SHOW_HOME, plus HOME_AS_UP when that is on, which clears the other display options such
     * as the title.
     */
    private void resetActionBarDisplayOption() {
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        if (mActionBarState.isActionBarHomeEnabled()) {
            int displayMode = mActionBarState.isActionBarHomeAsUpEnabled() ? (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME) : ActionBar.DISPLAY_SHOW_HOME;
            getSupportActionBar().setDisplayOptions(displayMode);
        }
    }

    /**
     * Switches the action bar to list navigation with the navigation items
     * @param bFirstTime
     *        passed to the spinner adapter
     */
    private void setActionBarNavigationMode(boolean bFirstTime) {
        // Needs an action bar and at least one navigation item. Item 0 is selected first;
        // onNavigationItemSelected treats it as the hint and ignores it.
        if (getSupportActionBar() == null) {
            return;
        }
        if (mActionBarState.getActionBarNavigationItemsCount() <= 0) {
            return;
        }
        ArrayList<ActionBarItem> listOfItems = mActionBarState.getActionBarNavigationItems();

        if (listOfItems == null || listOfItems.size() == 0) {
            return;
        }
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getBaseContext(), R.layout.r66_action_bar_simple_spinner_item, listOfItems, bFirstTime);
        customSpinnerAdapter.setDropDownViewResource(R.layout.r66_action_bar_simple_spinner_item);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(customSpinnerAdapter, this);
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    /**
     * Used when we have normal titles (just a text label as title)
     * @param actionsTitle - right buttons
     * @param title - title
     */
    public void addTopButtonsToActionBar(LinearLayout actionsTitle, String title) {
        // Detaches the current custom view from its parent, then builds a RelativeLayout with the
        // buttons aligned right and the title, if any, on the start side. The result is installed
        // right-aligned with WRAP_CONTENT width.
        if (getSupportActionBar() == null) return;
        View customView = getSupportActionBar().getCustomView();
        if (customView != null) {
            ViewGroup parent = (ViewGroup) customView.getParent();
            if (parent != null) parent.removeView(customView);
        }

        RelativeLayout rl = new RelativeLayout(getBaseContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionsTitle.setLayoutParams(layoutParams);
        rl.addView(actionsTitle);

        mActionBarState.setActionBarTitleEnabled(true);

        setActionBarDisplayOption();

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        if (title != null && title.length() > 0) {
            LinearLayout titleL = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);
            TextView tv = (TextView) titleL.findViewById(R.id.r66_title);
            if (tv != null) {
                tv.setText(title);
                RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (IS_LTR_SCRIPT) lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                else lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                titleL.setLayoutParams(lp3);
                rl.addView(titleL);
            }
        }
        Toolbar.LayoutParams layout = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        getSupportActionBar().setCustomView(rl, layout);
    }

    /**
     * Add Top Buttons To Action Bar
     */
    public void addTopButtonsToActionBar(CachedViewData state, boolean aligned) {
        if (getSupportActionBar() == null || state == null) return;
        // The title shows only when the buttons are not aligned and there are no top buttons; any
        // top button hides it.
        boolean bHasTitle = !aligned && state != null && state.getButtonsCount(EBPTop.ordinal()) == 0;
        mActionBarState.setActionBarTitleEnabled(bHasTitle);

        getSupportActionBar().setDisplayShowTitleEnabled(bHasTitle);
        RelativeLayout rl = new RelativeLayout(getBaseContext());

        addTopButtons(rl, state, aligned);

        if (bHasTitle) {
            String title = state.getTitle();
            if (title != null && title.length() > 0) {
                LinearLayout titleL = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);
                TextView tv = (TextView) titleL.findViewById(R.id.r66_title);
                if (tv != null) {
                    tv.setText(title);
                    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (IS_LTR_SCRIPT) lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    else {
                        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        // In right-to-left scripts the title keeps a right margin equal to the
                        // measured right-button width, once addTopButtons has measured it.
                        if (rightButtonsViewWidth > 0) {
                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            params1.setMargins(0, 0, rightButtonsViewWidth, 0);
                            tv.setLayoutParams(params1);
                        }
                    }
                    titleL.setLayoutParams(lp3);
                    rl.addView(titleL);
                }
            }
        }
        Toolbar.LayoutParams layout = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT);
        getSupportActionBar().setCustomView(rl, layout);
        setActionBarDisplayOption();
    }

    /**
     * Update one action bar button
     */
    public void updateButton(CachedViewData state, int buttonType, View v) {
        // The view's id is the button index set by addTopButtonsToView and is used to query the
        // state. Icon buttons get the icon and enabled state again; top buttons also get rounded
        // ends: index 0 left, the last index right, the rest middle. Selected icons are tinted
        // dark gray at night or the toolbar color by day, others white. Label buttons get the
        // uppercase label and its color.
        if (state == null) return;
        if (v == null) return;
        Bitmap b = state.getButtonIcon(buttonType, v.getId());
        if (b != null) {
            ImageView img = (ImageView) v.findViewById(R.id.r66_actionIcon);
            if (img != null) {
                img.setImageBitmap(b);
                v.setEnabled(state.isButtonEnabled(buttonType, v.getId()));
                if (buttonType == EBPTop.ordinal()) {
                    View iv = v.findViewById(R.id.r66_img_container);
                    if (iv != null) {
                        // Index of the last button: three buttons give 2, so ids 0, 1 and 2 are
                        // left, middle and right; a single button has id 0 and gets the left
                        // shape.
                        int count = state.getButtonsCount(EBPTop.ordinal()) - 1;
                        int id = v.getId();
                        boolean selected = state.isButtonSelected(buttonType, id);
                        if (id == 0) {
                            if (selected) iv.setBackgroundResource(R.drawable.button_left_selected);
                            else iv.setBackgroundResource(R.drawable.button_left_not_selected);
                        } else if (id == count) {
                            if (selected) iv.setBackgroundResource(R.drawable.button_right_selected);
                            else iv.setBackgroundResource(R.drawable.button_right_not_selected);
                        } else {
                            if (selected) iv.setBackgroundResource(R.drawable.button_middle_selected);
                            else iv.setBackgroundResource(R.drawable.button_middle_not_selected);
                        }
                        if (selected) {
                            if (areNightColorsSet()) img.setColorFilter(Color.DKGRAY);
                            else img.setColorFilter(getResources().getColor(R.color.toolbar_bgnd_color));
                        } else {
                            img.setColorFilter(Color.WHITE);
                        }
                    }
                }
            }
        } else {
            TextView txt = (TextView) v.findViewById(R.id.r66_actionLabel);
            if (txt != null) {
                txt.setText(state.getButtonLabel(buttonType, v.getId()).toUpperCase(Locale.getDefault()));
                setLabelColor(txt, buttonType, state.isButtonSelected(buttonType, v.getId()), state.isButtonEnabled(buttonType, v.getId()));
                v.setEnabled(state.isButtonEnabled(buttonType, v.getId()));
            }
        }
    }

    /**
     * Update one top button from the action bar
     */
    public void updateTopButton(CachedViewData mViewData, int location, int buttonIndex) {
        // buttonIndex is the button's view id inside the container for that location.
        View v = getTopButtonsView(location);
        if (v == null) return;
        View toUpdateV = v.findViewById(buttonIndex);
        if (toUpdateV == null) return;
        updateButton(mViewData, location, toUpdateV);
    }

    /**
     *
     * @param location - the location
     * @param mViewData - the data
     * Update all top buttons
     */
    public void updateAllTopButtons(CachedViewData mViewData, int location) {
        // Visits ids 0 to count − 1 and skips any that are missing from the container.
        View v = getTopButtonsView(location);
        if (v == null) return;
        int count = mViewData.getButtonsCount(location);
        for (int i = 0; i < count; i++) {
            if (v.findViewById(i) == null) continue;
            updateButton(mViewData, location, v.findViewById(i));
        }
    }

    /**
     * EBPTop maps to container 2 and EBPRight to container 3; any other id, or a missing custom
     * view, gives null.
     */
    private View getTopButtonsView(int id) {
        View v = null;
        if (getSupportActionBar() == null) return v;
        View customView = getSupportActionBar().getCustomView();
        if (customView == null) return null;
        if (id == EBPTop.ordinal()) {
            v = customView.findViewById(R.id.TOP_BUTTONS_CONTAINER2);
        } else if (id == EBPRight.ordinal()) {
            v = customView.findViewById(R.id.TOP_BUTTONS_CONTAINER3);
        }
        return v;
    }

    /**
     * Update the switch button icon in the Action Bar
     */
    public void updateActionSwitch(CachedViewData mViewData) {
        // Shows the icon for the switch's current state, if the custom view has an icon_container.
        if (getSupportActionBar() == null || mViewData == null) return;
        View v = getSupportActionBar().getCustomView();
        if (v == null) return;
        RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.icon_container);
        if (rl != null) {
            ImageView iv = (ImageView) rl.findViewById(R.id.r66_actionIcon);
            if (iv != null) {
                iv.setImageBitmap(mViewData.getSwitchButtonIconForState(mViewData.getSwitchButtonState()));
            }
        }
    }

    /**
     *
     * @param iCount
     *            - number of buttons
     * @param bTop1Right2
     *            - true to add one more half item and half of the big margin
     * @return centred padding (in pixels) if page contains icons inside action bar
     * */
    private int getCenterActionsPadd(int iCount, boolean bTop1Right2) {
        // Half the item width is used per item; a switch adds one more half item and half a big
        // margin, and half the screen is added on top. With 96 px items on a 1080 px screen, three
        // items give 144 + 540 = 684 px; with a switch and a 24 px margin, 192 + 12 + 540 = 744
        // px. In multi-window mode the window's width attribute is used instead of the display
        // width.
        float centredPaddingInPixels = getResources().getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth)/2.0F;
        int result = 0;
        if (bTop1Right2) result = (int) (centredPaddingInPixels * (iCount + 1) + getSizeInPixelsFromRes(R.dimen.r66_marginBig)/2);
        else result = (int) (centredPaddingInPixels * iCount);
        int screenW = R66Application.isApplicationInSingleWindowMode() ? getScreenWidth() : getWindow().getAttributes().width;
        return result + screenW/2;
    }

    public void updateTopButtonsAlignment(CachedViewData mViewData, boolean aligned) {
        // Does nothing before the first onPrepareOptionsMenu. Resizes container 1 to the centring
        // width for the current number of top buttons.
        if (!actionBarCreated) return;
        int paddRight = getCenterActionsPadd(mViewData.getButtonsCount(EBPTop.ordinal()), false);
        if (getSupportActionBar() == null) return;
        View customView = getSupportActionBar().getCustomView();
        if (customView == null || !(customView instanceof RelativeLayout)) return;
        RelativeLayout rl = (RelativeLayout) customView;
        View centeredView = rl.findViewById(R.id.TOP_BUTTONS_CONTAINER1);
        if (centeredView == null) return;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(paddRight, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        centeredView.setLayoutParams(lp);
    }

    /**
     *
     * @param rl
     *            - relative layout which will contain the buttons
     *
     * Compute number of activity specifics actions buttons, which view display and then add it to primary action bar
     * also compute padding
     *
     */
    public int addTopButtons(RelativeLayout rl, CachedViewData mViewData, boolean aligned) {
        // Stores the top button count in the state and clears its switch flag. Container 2 (top
        // buttons) sits left-aligned and container 3 (right buttons) right-aligned inside
        // container 1, which is as wide as the centring width and right-aligned in rl. Returns
        // right-button count × r66_actionItemDirectionWidth, e.g. 2 × 96 = 192 px.
        if (mViewData == null) return 0;
        int count = mViewData.getButtonsCount(EBPTop.ordinal());
        mActionBarState.setActionBarCenterActionsCount(count);

        mActionBarState.setActionBarHasCenterSwitchAction(false);
        LinearLayout centerActionList = null;
        int paddRight = getCenterActionsPadd(count, false);
        if (count > 0) {
            centerActionList = new LinearLayout(getBaseContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            centerActionList.setLayoutParams(lp);
            centerActionList.setId(R.id.TOP_BUTTONS_CONTAINER2);
            addTopButtonsToView(centerActionList, mViewData, EBPTop.ordinal(), count);
        }

        LinearLayout extraActionList = null;

        int extraButtonsCount = mViewData.getButtonsCount(EBPRight.ordinal());

        int imagePadding = getResources().getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth) * extraButtonsCount;

        if (extraButtonsCount > 0) {
            extraActionList = new LinearLayout(getBaseContext());
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            extraActionList.setLayoutParams(layoutParams3);
            extraActionList.setId(R.id.TOP_BUTTONS_CONTAINER3);

            // Only in right-to-left scripts and only until measured once: after the first layout
            // the listener removes itself, stores the width and gives the title a matching right
            // margin so the two do not overlap.
            if (rightButtonsViewWidth == 0 && !IS_LTR_SCRIPT) {
                final LinearLayout rightButtonsViewLL = extraActionList;
                ViewTreeObserver viewTreeObserver = rightButtonsViewLL.getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rightButtonsViewLL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            rightButtonsViewWidth = rightButtonsViewLL.getMeasuredWidth();
                            TextView tv = (TextView) findViewById(R.id.r66_title);
                            if (tv != null) {
                                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                params1.setMargins(0, 0, rightButtonsViewWidth, 0);
                                tv.setLayoutParams(params1);
                            }
                        }
                    });
                }
            }
            addTopButtonsToView(extraActionList, mViewData, EBPRight.ordinal(), extraButtonsCount);
        }

        RelativeLayout actionsListLayout = new RelativeLayout(getBaseContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(paddRight, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionsListLayout.setLayoutParams(layoutParams);
        actionsListLayout.setId(R.id.TOP_BUTTONS_CONTAINER1);

        if (centerActionList != null) actionsListLayout.addView(centerActionList);
        if (extraActionList != null) actionsListLayout.addView(extraActionList);

        rl.addView(actionsListLayout);

        return imagePadding;
    }

    /**
     *
     * @param rl - view that contains all the buttons
     * @param mViewData - the view data (passed by each screen)
     * @param buttonsType - type of buttons (center or extra right) (EBPTop or EBPRight)
     * @param count - actions count
     *
     * Add buttons(images or simple text buttons) to a specific LinearLayout of the action bar
     */
    public void addTopButtonsToView(LinearLayout rl, CachedViewData mViewData, int buttonsType, int count) {
        // Each button's view id is its index, which the click handlers pass back to onPushButton
        // with the button type. Several top buttons outside the map get rounded segment
        // backgrounds. Otherwise icons are tinted only in the day theme: map color on the map,
        // dark gray on filtering screens, white elsewhere. Buttons without an icon become
        // uppercase text buttons, and inflation failures are skipped.
        if (count <= 0) return;
        if (rl == null || mViewData == null) return;
        final CachedViewData data = mViewData;
        final int direction = buttonsType;
        boolean roundThemBaby = false;
        // For example three top buttons on a non-map screen get the left, middle and right shapes;
        // a single button or the map gets none.
        if ((buttonsType == EBPTop.ordinal()) && (count > 1) && !m_bMapActivity) roundThemBaby = true;
        boolean night = areNightColorsSet();

        for (int i = 0; i < count; i++) {
            Bitmap bitmap = mViewData.getButtonIcon(buttonsType, i);
            if (bitmap != null) {
                RelativeLayout action = (RelativeLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_directions_action, null);
                if (action == null) continue;
                boolean selected = mViewData.isButtonSelected(buttonsType, i);
                ImageView iv = (ImageView) action.findViewById(R.id.r66_actionIcon);
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                    if (roundThemBaby) {
                        View iv2 = action.findViewById(R.id.r66_img_container);
                        if (iv2 != null) {
                            if (i == 0) {
                                if (selected) iv2.setBackgroundResource(R.drawable.button_left_selected);
                                else iv2.setBackgroundResource(R.drawable.button_left_not_selected);
                            } else if (i == (count - 1)) {
                                if (selected) iv2.setBackgroundResource(R.drawable.button_right_selected);
                                else iv2.setBackgroundResource(R.drawable.button_right_not_selected);
                            } else {
                                if (selected) iv2.setBackgroundResource(R.drawable.button_middle_selected);
                                else iv2.setBackgroundResource(R.drawable.button_middle_not_selected);
                            }
                            if (selected) {
                                if (night) iv.setColorFilter(Color.DKGRAY);
                                else iv.setColorFilter(getResources().getColor(R.color.toolbar_bgnd_color));
                            } else {
                                iv.setColorFilter(Color.WHITE);
                            }
                        }
                    } else if (!night) {

                        if (m_bMapActivity) {
                            iv.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
                        }
                        else if (m_bSupportsFiltering) {
                            iv.setColorFilter(Color.DKGRAY);
                        }
                        else {
                            iv.setColorFilter(Color.WHITE);
                        }
                    }
                }
                action.setId(i);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.onPushButton(direction, v.getId());
                    }
                });
                setCustomButtonBackgroundColor(action);
                action.setEnabled(mViewData.isButtonEnabled(buttonsType, i));
                rl.addView(action);
            } else {
                String text = data.getButtonLabel(buttonsType, i).toUpperCase(Locale.getDefault());
                RelativeLayout tvLayout = getActionOfTypeText(text, i, buttonsType, data.isButtonEnabled(buttonsType, i), data.isButtonSelected(buttonsType, i));
                if (tvLayout == null) continue;
                tvLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        data.onPushButton(direction, v.getId());
                    }
                });
                setCustomButtonBackgroundColor(tvLayout);
                rl.addView(tvLayout);
            }
        }
    }
    /**
     *
     * @param text
     *            - button label text
     * @param id
     *            - position in array list
     * @return relative layout that contains button label text view
     *
     *         Compute and add simple text view button
     *
     *         */
    public RelativeLayout getActionBarButton(String text, int id) {
        // Passing -1 picks the two-argument setLabelColor, and enabled true makes the text fully
        // opaque.
        text = text.toUpperCase(Locale.getDefault());
        RelativeLayout relativeLayoutForText = getActionOfTypeText(text, id, -1, true, true);
        return relativeLayoutForText;
    }

    private RelativeLayout getActionOfTypeText(String text, int id, int highLightType, boolean enabled, boolean selected) {
        // Empty text gives null. For highLightType -1 the color follows enabled only; otherwise it
        // follows the button position and selection. On the map in the day theme the base color is
        // set first, and setLabelColor keeps its RGB and changes only the alpha.
        if (text == null || text.length() == 0) return null;

        RelativeLayout simpleTextViewLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.r66_action_bar_simple_textview, null);
        if (simpleTextViewLayout == null)return null;
        simpleTextViewLayout.setId(id);
        simpleTextViewLayout.setEnabled(enabled);
        TextView tv = (TextView)simpleTextViewLayout.findViewById(R.id.r66_actionLabel);
        if (tv == null) return simpleTextViewLayout;
        int paddingActionText = getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.actionBarItemTextSize));
        tv.setPadding(paddingActionText, 0, paddingActionText, 0);
        if(m_bMapActivity && !areNightColorsSet())
        {
            tv.setTextColor(getResources().getColor(R.color.day_map_buttons_color));
        }
        if (highLightType == -1) setLabelColor(tv, enabled);
        else setLabelColor(tv, highLightType, selected, enabled);
        return simpleTextViewLayout;
    }

    /**
     * Builds a text action with a progress bar below the label
     * @param ABItem - the action bar item
     * @return relative layout that contains the label and the progress bar
     */
    private RelativeLayout getActionOfTypeTextWithProgress(ActionBarItem ABItem) {
        // The progress bar is hidden when the item says it is not visible, and it shows the value
        // as a percentage.
        if (ABItem == null || ABItem.getActionBarItemLabel() == null) return null;
        String text = ABItem.getActionBarItemLabel().toUpperCase(Locale.getDefault());
        int id = ABItem.getActionBarItemId();
        boolean enabled = ABItem.isActionBarItemEnabled();
        ABItem.isActionBarItemHighlighted();
        if (text == null || text.length() == 0) return null;

        RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.r66_action_bar_simple_textview_with_progress_bar, null);
        if (layout == null)return null;
        layout.setId(id);
        layout.setEnabled(enabled);

        TextView tv = (TextView)layout.findViewById(R.id.r66_actionLabel);
        if (tv == null) return layout;
        int paddingActionText = getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.actionBarItemTextSize));
        tv.setPadding(paddingActionText, 0, paddingActionText, 0);

        setLabelColor(tv, enabled);

        ProgressBar innerProgressBar = (ProgressBar) layout.findViewById(R.id.r66_actionProgressBar);
        if (innerProgressBar != null && ABItem.hasProgressBar()) {
            innerProgressBar.setProgress(Math.round(ABItem.getProgressBarValue()*100));
            innerProgressBar.setPadding(paddingActionText, 0, paddingActionText, 0);
            if (!ABItem.progressBarIsVisible()) innerProgressBar.setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * A disabled label at the standard text size, not capitalised, faded by setLabelColor to alpha
     * 85, or light gray on the map.
     */
    private RelativeLayout getActionOfTypeTitle(String sTitle, int iId) {
        RelativeLayout rl;
        rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_simple_textview, null);
        if(rl != null) {
            rl.setId(iId);
            rl.setEnabled(false);

            TextView tv = (TextView)rl.findViewById(R.id.r66_actionLabel);
            if(tv !=null) {
                tv.setText(sTitle);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.standardTextSize));
                tv.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0);
                if(Build.VERSION.SDK_INT >= 14)
                    tv.setAllCaps(false);
                setLabelColor(tv, false);
            }
        }
        return rl;
    }

    private void addImageAction(Bitmap iconBitmap, final CachedViewData cachedViewData, LinearLayout ll) {
        if(cachedViewData != null && ll != null) {
            RelativeLayout rl;
            rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_directions_action, null);
            if(rl == null)
                return;

            ImageView iconImageView = (ImageView)rl.findViewById(R.id.r66_actionIcon);
            if(iconImageView == null)
                return;
            iconImageView.setImageBitmap(iconBitmap);

            // Id 11 is the one refreshActionBarCustomViewLayoutParams looks up to give the switch
            // a start margin. Clicks go to onPushSwitchButton.
            rl.setId(11);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cachedViewData.onPushSwitchButton();
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginBig), 0, 0, 0);
            ll.addView(rl, params);
        }
    }

    private void setLabelColor(TextView tv, int iIndex, boolean bFixedSelection, boolean bOtherSelected) {
        // Callers pass (type, selected, enabled): top buttons are fully opaque when selected,
        // buttons at other positions when enabled. The rest get alpha 145 of the current color,
        // e.g. 0xFF336699 becomes 0x91336699, or light gray on the map.
        int color = tv.getCurrentTextColor();
        if((iIndex == UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && bFixedSelection) || (iIndex != UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && bOtherSelected))
            tv.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        else
            tv.setTextColor(m_bMapActivity ? getResources().getColor(R.color.light_gray) : Color.argb(145, Color.red(color), Color.green(color), Color.blue(color)));
    }

    private void setLabelColor(TextView tv, boolean bEnable) {
        // Only the alpha changes, taken from the current color: 255 when enabled and 85 when
        // disabled, or light gray on the map, e.g. 0xFF336699 becomes 0x55336699.
        int color = tv.getCurrentTextColor();
        if(bEnable)
            tv.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
        else
            tv.setTextColor(m_bMapActivity ? getResources().getColor(R.color.light_gray) : Color.argb(85, Color.red(color), Color.green(color), Color.blue(color)));
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Position p reports item p − 1, and the spinner then goes back to position 0, the hint.
        if(mActionBarState.getR66ActionBarListener() != null && itemPosition != 0) { //skip the first item (the hint)
            mActionBarState.getR66ActionBarListener().onActionBarItemClicked(itemPosition - 1);

            if(getSupportActionBar() != null)
                getSupportActionBar().setSelectedNavigationItem(0);
        }
        return true;
    }

    public void onSearchClicked() {
        if(mActionBarState != null && mActionBarState.getR66ActionBarListener() != null)
            mActionBarState.getR66ActionBarListener().onActionBarSearchClicked();
    }

    private void getOverflowMenu() {

        try {
            // Uses reflection to set ViewConfiguration's private static sHasPermanentMenuKey to
            // false, so hasPermanentMenuKey() reports false; failures are only printed.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private R66ActionBarData getR66TestActionBarState() {
        // Used when no shared state exists: overlay and partially transparent.
        R66ActionBarData test = new R66ActionBarData();

        test.setActionBarOverlayMode(true);
        test.setActionBarPartialTransparent(true);

        return test;
    }

    private R66ActionBarData getR66DefaultActionBarState() {
        // Sets defaultActionBar as a side effect, which changes how onPrepareOptionsMenu and
        // onConfigurationChanged treat this activity.
        defaultActionBar = true;
        return new R66ActionBarData(R66ActionBarData.R66ActionBarType.SPLIT,
                                    R66ActionBarData.R66ActionBarNavigationType.STANDARD,
                                    R66ActionBarData.R66ActionBarItemsAlignment.ERight,
                                    true,
                                    false,
                                    true,
                                    true,
                                    true, false);
    }

    /**
     * Toolbar updated 
     */
    @Override
    public void onActionBarUpdated() {
        // Takes the current shared instance, ignoring null, and rebuilds through
        // invalidateOptionsMenu, which ends in onPrepareOptionsMenu.
        if(R66ActionBarData.getInstance() == null)
            return;

        mActionBarState = R66ActionBarData.getInstance();
        invalidateOptionsMenu(); //calls onCreateOptionsMenu
    }

    /**
     *
     * @param actionModified element modified
     * @param iViewId  view ID of the element
     */

    @Override
    public void onActionBarActionUpdated(ActionBarItem actionModified, int iViewId) {
        // Patches one view instead of rebuilding. Items not at the DOWN position are looked up in
        // the top custom view, falling back to the footer. Search items refresh text or hint and
        // the end icon. Icon items refresh icon, tint, badge (shown for 1 to 99) and progress,
        // visible only strictly between 0 and 1, e.g. 0.42 shows 42 while 1.0 hides it. Text items
        // refresh the uppercase label.
        if(actionModified == null)
            return;

        mActionBarState = R66ActionBarData.getInstance();

        View ll = null;
        if(actionModified.getActionBatItemPosition() != ActionBarItem.ActionBarItemPosition.DOWN) {
            try {
                if(getSupportActionBar() != null)
                    ll = getSupportActionBar().getCustomView();
            } catch(Exception e) {
                ll = null;
            }
        } else
            ll = (LinearLayout) findViewById(R.id.footer);

        if((ll == null || ll.findViewById(iViewId) == null))
            ll = (LinearLayout) findViewById(R.id.footer);

        if(ll != null && ll.findViewById(iViewId) != null) {

            if(actionModified.getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH) {
                View item = ll.findViewById(iViewId);
                if(item == null || !(item instanceof EditText))
                    return;

                EditText etSearch = (EditText) item;
                if (etSearch != null) {
                    int searchRightIconId = 0;
                    if (actionModified.isActionBarItemLabelAsHint()) {
                        etSearch.setText("");
                        etSearch.setHint(actionModified.getActionBarItemLabel());
                        // The microphone is shown only when the state has a right filter icon id.
                        searchRightIconId = mActionBarState == null || mActionBarState.getSearchBarRightFilterIconId() == 0 ? 0 : R.drawable.r66_microphone;
                    } else {
                        etSearch.setText(actionModified.getActionBarItemLabel());
                        searchRightIconId = R.drawable.r66_clear;
                    }
                    setSearchBarCompoundDrawables(etSearch, searchRightIconId);
                }
            } else {
                View actionItem = ll.findViewById(iViewId);
                if(actionItem != null) {
                    if (actionModified.getActionBarItemIcon() != null) {
                        View imageView = actionItem.findViewById(R.id.r66_actionBarIcon);
                        if(imageView == null || !(imageView instanceof ImageView))
                            return;

                        ImageView iv = (ImageView)imageView;
                        if(iv != null) {
                            iv.setImageBitmap(actionModified.getActionBarItemIcon());
                            // Only system-colored icons get theme or disabled tints; others have
                            // their tint removed.
                            if (actionModified.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                                if(actionModified.isActionBarItemEnabled()) {
                                    if (!ThemeManager.areNightColorsSet())
                                        iv.setColorFilter(Color.DKGRAY);
                                    else
                                        iv.setColorFilter(Color.WHITE);
                                } else
                                    iv.setColorFilter(getResources().getColor(R.color.light_gray));
                            } else
                                iv.setColorFilter(null);
                        }
                        boolean bBadgeNumber = actionModified.hasBadgeNumber(), bProgress = actionModified.hasProgressBar();

                        if(bBadgeNumber) {
                            TextView badgeTextView = (TextView) actionItem.findViewById(R.id.r66_badgeNumber);
                            if (badgeTextView != null) {
                                int badgeNumber = actionModified.getBadgeNumber();
                                if (badgeNumber > 0 && badgeNumber <= 99) {
                                    badgeTextView.setVisibility(View.VISIBLE);
                                    badgeTextView.setText(Integer.toString(badgeNumber));
                                } else
                                    badgeTextView.setVisibility(View.GONE);
                            }
                        }
                        if(bProgress) {
                            ProgressBar pb = (ProgressBar) actionItem.findViewById(R.id.progress_bar);
                            if (pb != null) {
                                float fProgress = actionModified.getProgressBarValue();
                                if (fProgress > 0.0f && fProgress < 1.0f) {
                                    pb.setVisibility(View.VISIBLE);
                                    pb.setProgress(Math.round(fProgress * 100.0f));
                                } else
                                    pb.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        View labelItem = actionItem.findViewById(R.id.r66_actionLabel);
                        if(labelItem == null || !(labelItem instanceof TextView))
                            return;

                        TextView tv = (TextView)labelItem;
                        if(tv != null) {
                            tv.setText(actionModified.getActionBarItemLabel().toUpperCase(Locale.getDefault()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFilterIconUpdated(ActionBarItem mIcon, int idView) {
        // Only the top custom view is searched, and the target must be an EditText. The end icon
        // is clear for real text, microphone for a hint when a right filter icon id is set, and
        // none otherwise or when mIcon is null; the start icon is recomputed from the state.
        View ll = null;
        try {
            if (getSupportActionBar() != null)
                ll = getSupportActionBar().getCustomView();
        } catch(Exception e) {}

        if(ll == null)
            return;

        View item = ll.findViewById(idView);
        if(item == null || !(item instanceof EditText))
            return;

        mActionBarState = R66ActionBarData.getInstance();

        EditText etSearch = (EditText) item;
        int searchRightIconId = 0;
        if (mIcon != null) {
            if(!mIcon.isActionBarItemLabelAsHint())
                searchRightIconId = R.drawable.r66_clear;
            else {
                if(mActionBarState.getSearchBarRightFilterIconId() != 0)
                    searchRightIconId = R.drawable.r66_microphone;
            }
        }
        setSearchBarCompoundDrawables(etSearch, (searchRightIconId));
    }

    /**
     *
     * @param actionModified affected action
     * @param iViewId view id of the element
     */

    @Override
    public void onActionBarActionStateUpdated(ActionBarItem actionModified, int iViewId) {
        // Applies only the enabled or disabled look: system-colored icons become dark gray or
        // white, or light gray when disabled; labels become dark gray or light gray. Unlike
        // onActionBarActionUpdated there is no fallback to the footer, so an item missing from its
        // expected bar is ignored.
        if(R66ActionBarData.getInstance() == null || actionModified == null)
            return;

        View ll = null;
        if(actionModified.getActionBatItemPosition() != ActionBarItem.ActionBarItemPosition.DOWN) {
            try {
                if(getSupportActionBar() != null)
                    ll = getSupportActionBar().getCustomView();
            } catch(Exception e) {}
        } else
            ll = (LinearLayout) findViewById(R.id.footer);

        if(ll == null || ll.findViewById(iViewId) == null)
            return;

        View actionItem = ll.findViewById(iViewId);

        if (actionModified.getActionBarItemIcon() != null) {
            View imageView = actionItem.findViewById(R.id.r66_actionBarIcon);
            if (imageView != null && imageView instanceof ImageView
                    && actionModified.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
                ImageView iv = (ImageView)imageView;
                if(actionModified.isActionBarItemEnabled()) {
                    if (!ThemeManager.areNightColorsSet())
                        iv.setColorFilter(Color.DKGRAY);
                    else
                        iv.setColorFilter(Color.WHITE);
                } else
                    iv.setColorFilter(getResources().getColor(R.color.light_gray));
            }
        } else {
            View labelItem = actionItem.findViewById(R.id.r66_actionLabel);
            if(labelItem != null && labelItem instanceof TextView) {
                TextView tv = (TextView)labelItem;
                if(actionModified.isActionBarItemEnabled())
                    tv.setTextColor(Color.DKGRAY);
                else
                    tv.setTextColor(getResources().getColor(R.color.light_gray));
            }
        }
        actionItem.setEnabled(actionModified.isActionBarItemEnabled());
    }

    @Override
    public void onActionBarProgressUpdated(ActionBarItem progressBarAction) {
        // findViewById returns the first view with r66_actionProgressBar in the custom view. An
        // item without a progress bar hides it; otherwise visibility follows the item and the
        // value is shown as a percentage.
        if(R66ActionBarData.getInstance() == null || progressBarAction == null)
            return;

        View ll = null;
        try {
            if(getSupportActionBar() != null)
                ll = getSupportActionBar().getCustomView();
        } catch(Exception e) {}

        if(ll == null)
            return;

        View item = ll.findViewById(R.id.r66_actionProgressBar);
        if(item == null)
            return;

        ProgressBar pb = (ProgressBar) item;
        if(pb != null) {
            if (progressBarAction.hasProgressBar()) {
                if(progressBarAction.progressBarIsVisible() && pb.getVisibility() != View.VISIBLE)
                    pb.setVisibility(View.VISIBLE);
                else if(!progressBarAction.progressBarIsVisible() && pb.getVisibility() == View.VISIBLE)
                    pb.setVisibility(View.GONE);

                int iProgress = Math.round(progressBarAction.getProgressBarValue() * 100);

                pb.setProgress(iProgress);
            } else
                pb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActionBarResetDisplayOptions() {
        resetActionBarDisplayOption();
    }

    @Override
    public void onActionBarEnableStateChanged(boolean enable) {
        if(getSupportActionBar() != null) {
            if(enable)
                getSupportActionBar().show();
            else {
                getSupportActionBar().hide();
                hideBottomActionBar(2);
                int topBarHeight = hasTransparentStatusBar ? (R66Application.isFullScreenMode() ? 0 : getStatusBarHeight()) : 0;
                Native.setTopBarHeight(topBarHeight);
                Native.setBottomBarHeight(0);
            }
        }
    }

    @Override
    public void onActionBarNavigationItemsChanged(boolean setOrReset) {
        // false hides the home icon first; both values then try to install the spinner, passing
        // the flag on to its adapter.
        if(!setOrReset && getSupportActionBar() != null)    //reset
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        setActionBarNavigationMode(setOrReset);
    }

    @Override
    public void onActionBarNavigationTypeChanged() {
        invalidateOptionsMenu();
    }

    /**
     * Before API 13 the deprecated Display width is used; later Display.getSize gives the app's
     * usable width.
     */
    public int getScreenWidth() {
        if(Build.VERSION.SDK_INT < 13)
            return getWindow().getWindowManager().getDefaultDisplay().getWidth();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    public int getScreenHeight() {
        if(Build.VERSION.SDK_INT < 13)
            return getWindow().getWindowManager().getDefaultDisplay().getHeight();

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Top height is the bar height (0 when disabled) plus the status bar height when it is
     * see-through and not in full-screen mode. Bottom height is the bar height minus two toolbar
     * paddings when the bottom bar is visible. A 168 px bar, 72 px status bar and 12 px padding
     * give 240 and 144. The pending HideTopBarTask is cancelled first so it cannot overwrite
     * these.
     */
    private void setBarsDimension() {
        if(!hasActionBar)
            return;

        int actionBarHeight = mActionBarState.isActionBarEnabled() ? getActionBarHeight(true) : 0;
        int actionBottomBarHeight = mActionBarState.isActionBarEnabled() && mActionBarState.isActionBarBottomVisible() ? getActionBarHeight(false) - UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2 : 0;

        cancelHideTopBarTask();

        int topBarHeight = R66Application.isFullScreenMode() || !hasTransparentStatusBar ? actionBarHeight : (actionBarHeight + getStatusBarHeight());
        Native.setBarsDimension(0, topBarHeight, 0, actionBottomBarHeight);
    }

    /**
     * Compares the display's current width and height: wider than tall gives landscape.
     */
    public int getNaturalDeviceOrientation() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        boolean isLandscapeNaturallyDevice = display.getWidth() > display.getHeight();
        return isLandscapeNaturallyDevice ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * False only on API 10 or earlier, with a display wider than tall and a screen that is neither
     * large nor xlarge.
     */
    public boolean desiredScreenOrientationAndSize() {
        return getNaturalDeviceOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                Build.VERSION.SDK_INT > 10 || desiredScreenSize();
    }

    public boolean desiredScreenSize() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean showSoftKeyboard(final View v) {
        return showSoftKeyboard(v, null);
    }

    /**
     * Null or non-EditText views return true and nothing happens. Otherwise, 200 ms later, focus
     * is cleared and requested again and the input method is asked to show the keyboard. The
     * result is always true.
     */
    public boolean forceSoftKeyboard(final View view) {
        if(view == null || !(view instanceof EditText))
            return true;

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearFocus();
                view.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
            }
        }, 200);

        return true;
    }

    /**
     * In landscape, judged from newConfig or the current configuration when it is null, returns
     * false and shows nothing.
     */
    public boolean showSoftKeyboard(final View v, Configuration newConfig) {
        if(isInLandscape(newConfig))
            return false;

        return forceSoftKeyboard(v);
    }

    /**
     * Sets the window's soft input mode to always hidden, which stays set, then hides the keyboard
     * 100 ms later using the view's window token.
     */
    public void hideKeyboard(final View v) {
        if(v == null)
            return;

        if(getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }, 100);
    }

    public void setKeyboardVisibilityState(View view) {
        setKeyboardVisibilityState(view, null);
    }

    /**
     * forceSoftKeyboard always returns true, so the keyboard is hidden only in landscape; in
     * portrait it is shown.
     */
    public void setKeyboardVisibilityState(View view, Configuration newConfig) {
        if(showSoftKeyboard(view, newConfig))
            return;
        hideKeyboard(view);
    }

    public void setFieldImeOptions(EditText field) {
        // ORs the two flags into the field's current options and keeps the rest; on API 10 and
        // earlier this happens only on large screens.
        if((Build.VERSION.SDK_INT > 10 || desiredScreenSize()) && field != null) {
            int nOptions = field.getImeOptions();
            int imeFlagNoFullscreen = 0x2000000;
            int imeFlagNoExtractUi = 0x10000000;
            nOptions |= imeFlagNoExtractUi; //always hide full screen keyboard
            nOptions |= imeFlagNoFullscreen;
            field.setImeOptions(nOptions);
        }
    }

    /**
     * Like the disabled case of onActionBarEnableStateChanged, but it also disables the state
     * first, so mActionBarState must be set.
     */
    public void hideActionBar() {
        mActionBarState.setActionBarEnabled(false);
        int topBarHeight = !R66Application.isFullScreenMode() && hasTransparentStatusBar ? getStatusBarHeight() : 0;
        Native.setTopBarHeight(topBarHeight);
        Native.setBottomBarHeight(0);
        if(getSupportActionBar() != null)
            getSupportActionBar().hide();
        hideBottomActionBar(1);
    }

    public void setFullScreenMode(boolean mode) {
        this.isFullScreenMode = mode;
    }

    public boolean getFullScreenMode() { return this.isFullScreenMode; }

    /**
     @param enable true to enter full screen mode, false to leave it
     */

    public void executeFullScreenMode(boolean enable) {
        // Leaving when not in full-screen mode does nothing, and full-screen apps never leave;
        // entering always applies the flag again.
        if(getFullScreenMode() == enable && !enable)
            return;

        if(!enable && R66Application.getInstance().isFullScreenApp())
            return;

        if(enable)
            enterFullScreenMode();
        else
            exitFullScreenMode();
    }

    protected void enterFullScreenMode() {
        if(this.getWindow() == null)
            return;

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setFullScreenMode(true);
    }

    protected void exitFullScreenMode() {
        // Full-screen apps keep the flag.
        if(R66Application.getInstance().isFullScreenApp() || this.getWindow() == null)
            return;

        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setFullScreenMode(false);
    }

    protected boolean isInLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected boolean isInLandscape(Configuration newConfig) {
        if(newConfig == null)
            return isInLandscape();

        return newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void setScreenBrightness() {
        // Applies the engine's level at once, with no ramp.
        setScreenBrightness(getScreenBrightnessLevel(), 0.0f);
    }

    public void setScreenBrightness(int iBrightnessLevel, float fAdjustLevel) {
        // Levels are percentages. A request below the system level is ignored. A negative level
        // releases the override: at once when the window is at or below the system level, or when
        // fAdjustLevel is 0; otherwise after a ramp down. fAdjustLevel is the ramp time in
        // seconds, with one step every 2 ms.
        int[] screenLimits = getScreenBrightnessStatus();
        if(screenLimits == null || screenLimits.length < 1)
            return;

        // Steps per second at the 2 ms interval: 500.
        float fFrameRate = 1000.0f / 2L;
        int iSystem = screenLimits[0];
        if(iBrightnessLevel >= 0 && iBrightnessLevel < iSystem)
            return; //do not allow to set screen brightness level lower than system level
        else if(iBrightnessLevel < 0 && iSystem >= getWindowBrightnessLevel()) {
            setBrightness(-1.0f);
            return;
        }
        if(iBrightnessLevel >= 0) {
            float fLevel = (float) iBrightnessLevel / 100.0f;
            forceScreenBrightness = true;
            // For example system 40, target 80 and fAdjustLevel 1 give a step of 40 / 1 / 500 =
            // 0.08 per tick, reaching 80 after 500 ticks, one second.
            if(fAdjustLevel > 0)
                scheduleSetBrightness(iSystem, (float) (iBrightnessLevel - iSystem) / fAdjustLevel / fFrameRate,
                                        iBrightnessLevel, false, 2L);
            else
                setBrightness(fLevel);
        } else {
            forceScreenBrightness = false;
            if(fAdjustLevel > 0) {
                int iCurrent = getWindowBrightnessLevel();
                scheduleSetBrightness(iCurrent, -((float) (iCurrent - iSystem) / fAdjustLevel / fFrameRate),
                                        iSystem, true, 2L);
            } else
                setBrightness(-1.0f);
        }
    }
	
	/**
	 * brightness and step are percentages. level is the target value that ends the ramp, reset
	 * asks for the system default at the end, and owner is the Timer this task runs on.
	 */
	class SetBrightnessTask extends TimerTask
	{
        float brightness, step;
	    int level;
	    boolean reset;
	    Timer owner;
	    /**
	     * 
	     * @param brightness Current brightness.
	     */
		public SetBrightnessTask(float brightness, float step, int level, boolean reset)
	    {
			this.brightness = brightness;
			this.step = step;
			this.level = (int)level;
			this.reset = reset;
	    }
		
		/**
		 * Runs on the Timer thread at each tick: adds step and posts the window update to the UI
		 * thread as a 0 to 1 fraction. When the integer part reaches level it cancels its own
		 * timer, clears the shared field only if no newer timer replaced it, and for a release
		 * posts the reset to -1.
		 */
		@Override
		public void run()
		{
			brightness = brightness + step;
            final float fbrightness = brightness/100.0f;
            AppUtils.runOnUIThread(new Runnable()
            {
                		
				@Override
				public void run()
				{
					setBrightness(fbrightness);
				}
			}); 
            if((int)brightness == level)
            {
                owner.cancel();
                // Same lock as scheduleSetBrightness, so replacing and clearing the timer field
                // cannot interleave.
                synchronized (R66ActionBarActivity.this)
                {
                    if (timer == owner)
                        timer = null;
                }
                if(reset == true)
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

	private void scheduleSetBrightness(float brightness, float step, int level, boolean reset, long interval)
	{
		// Cancels any running ramp first, so at most one brightness timer runs; the first step
		// comes at once.
		synchronized (this)
		{
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			SetBrightnessTask task = new SetBrightnessTask(brightness, step, level, reset);
			timer = new Timer();
			// Lets the task cancel exactly the timer it runs on.
			task.owner = timer;
			timer.schedule(task, 0, interval);
		}
	}
	/**
	 * 
	 * @param screenBrightness between 0-1 or -1.0f to use the system default. 
	 */
	public void setBrightness(float screenBrightness)
	{
		// The window attributes are read, changed and written back; nothing happens without a
		// window.
		if (getWindow() != null)
		{
			WindowManager.LayoutParams mLayoutParams = getWindow().getAttributes();
			mLayoutParams.screenBrightness = screenBrightness;
			getWindow().setAttributes(mLayoutParams);
		}
	}
	
	private int getWindowBrightnessLevel()
	{
		// Converts the window's 0 to 1 brightness to a percentage, e.g. 0.8 gives 80 and the unset
		// -1 gives -100.
		return (int)(getWindow().getAttributes().screenBrightness * 100);
	}
	/*
	 * @return an array. The first item is the brightness level, and the second is an value that indicate if the brightness mode is auto or manual.
	 */
	public int [] getScreenBrightnessStatus()
	{
		// Converts the system's 0 to 255 brightness to a percentage, e.g. 102 gives 40. Returns
		// null when either setting is missing.
		try
		{
			int brightnessStatus [] = new int [2];
			brightnessStatus[0] = (int)(((float)Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS)/255.0f * 100.0f));
			brightnessStatus[1] = (int) Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		 return brightnessStatus; 
		} 
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private int getScreenBrightnessLevel() 
	{
		return Native.getScreenBrightnessLevel();
	}
	
	/**
	 * Set the current font scale (as configured by the user).
	 *
	 * @param currentFontScale the font scale.
	 */
    protected void setCurrentFontScale(float currentFontScale) { mCurrentFontScale = currentFontScale; }

	
	public void setProgressViewVisibility(boolean visible)
	{
		// The flag is stored first, so it changes even when nothing becomes visible.
		progressViewVisible = visible;
    	if (visible)
    	{
    		if (progressView == null)
    		{
    			createProgressView();
    		}

    		// The overlay is detached from any earlier parent before being added again, since a
    		// view can have only one parent.
    		ViewGroup parent = (ViewGroup)progressView.getParent();
    		if (parent != null)
    		{
    			parent.removeView(progressView);
    		}

    		FrameLayout mainContent = (FrameLayout)findViewById(android.R.id.content);
			if(mainContent != null)
				mainContent.addView(progressView);
			else
				((ViewGroup)getWindow().getDecorView()).addView(progressView);
			// A clickable overlay takes the touches, so the content beneath cannot be tapped while
			// it is shown.
			progressView.setClickable(true);
    	}
    	else
    	{
    		hideProgressView();
    	}
	}
	
    /**
     * A full-size RelativeLayout holding an indeterminate spinner of genericProgressBarSize. It is
     * centred, except in full-screen non-map apps, where it is centred horizontally and placed
     * 1.15 bar heights down, e.g. 193 px for a 168 px bar.
     */
    private void createProgressView()
    {
		progressView = new RelativeLayout(this);
		progressView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize),
				UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize));
		if ((this instanceof MainMapActivity) || !R66Application.getInstance().isFullScreenApp())
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
		else
		{
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = (int)(this.getActionBarHeight(true) * 1.15f);
		}
		progressBar.setLayoutParams(params);
		progressBar.setClickable(true);
		progressView.addView(progressBar);

	}
    
	/**
	 * Only detaches the overlay; the view is kept for the next show.
	 */
	private void hideProgressView()
	{
		if (progressView != null)
		{
			ViewGroup parent = (ViewGroup)progressView.getParent();
			if (parent != null)
			{
				parent.removeView(progressView);
			}
		}
	}
	
	public boolean isProgressViewVisible()
	{
		// isShown needs the overlay and all its ancestors to be visible and attached.
		return progressView != null && progressView.isShown();
	}
    public void setForceShowWhenLocked(boolean value) 
    {
    	forceShowWhenLocked = value; 
    }
    public static boolean getForceShowWhenLocked()
    {
        return forceShowWhenLocked;
    }  
	/**
	 * When the engine is initialized, the popover grid's visibility follows car mode, and entering
	 * car mode also turns the car kit state on. Leaving car mode only hides the grid.
	 */
	public void setApplicationState(EApplicationState appState)
	{
		this.appState = appState;
		if(R66Application.getInstance().isEngineInitialized())
		{
			Native.setPopoverGridViewVisibilityState(this.appState == EApplicationState.EASCarMode);
			if(this.appState == EApplicationState.EASCarMode)
			{
				Native.smartMagneticCarKitState(true, false);
			}
		}
	}
	public EApplicationState getApplicationState() { return appState; }
	
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) 
	{
		super.onWindowAttributesChanged(params);
		// Checked on every window attribute change, so the stored window mode follows resizes.
		verifyApplicationWindowMode(params);
	}
	
	// A window filling the screen in both directions means single-window mode.
	private void verifyApplicationWindowMode(WindowManager.LayoutParams params)
	{
		R66Application.applicationWindowMode = (params.height == WindowManager.LayoutParams.MATCH_PARENT && params.width == WindowManager.LayoutParams.MATCH_PARENT) ? R66Application.EApplicationWindowMode.EAWMSingleWindow : R66Application.EApplicationWindowMode.EAWMMultiWindow;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to both the Facebook and the Twitter manager, whatever the request
		// code, and each manager is created first if needed.
		R66Log.warn(this, "R66ActionBarActivity.onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		if(mSimpleFacebook == null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);
		
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		
		if(mTwitterManager == null)
			initTwitterManager();
		
		mTwitterManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean checkPermission(String permission) {
		// Always true before API 23, where runtime permissions do not exist; false for a null
		// permission on later versions.
		if(Build.VERSION.SDK_INT >= 23) {
			if (permission != null)
			{		
				int result = checkSelfPermission(permission);

				R66Log.debug(this, "R66ActionBarActivity.checkPermission(): permission = " + permission + ", result = " + result);
				return (result == PackageManager.PERMISSION_GRANTED);
			}
		} else { 
			return true;
		}
		return false;
	}
	
	// Returns 4 when granted, 1 when the permission can be requested, 2 when it must be enabled from the settings.
	public int GetPermissionStatus(int permissionType) {
		// Unknown types, devices below API 23 and a missing application instance all give 4. A
		// denial with a rationale possible gives 1. With no rationale, the denied preference
		// written by onRequestPermissionsResult separates the cases: set gives 2, unset counts as
		// never asked and gives 1.
		int status = 4;

		if (Build.VERSION.SDK_INT >= 23) {
			R66Application mApp = R66Application.getInstance();
						
			if (mApp != null) {
				if (permissionType == 0) { // Location
					if (checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.location.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 1) { // Contacts
					if (checkPermission(android.Manifest.permission.READ_CONTACTS)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.contacts.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 2) { // Camera
					if (checkPermission(android.Manifest.permission.CAMERA)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.camera.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 3) { // Microphone
					if (checkPermission(android.Manifest.permission.RECORD_AUDIO)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.microphone.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 4) { // PhoneState
					if (checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.phone.state.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				} else if (permissionType == 5) { // GoogleAccount
					if (checkPermission(android.Manifest.permission.GET_ACCOUNTS)) {
						status = 4;
					} else if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.GET_ACCOUNTS)) {
						status = 1;
					} else if (mApp.getBooleanPreferenceValue("magicearth.permission.google.accounts.denied"))
					{
						status = 2;
					} else {
						status = 1;
					}
				}
			}
		}

		return status;
	}
	
	public void requestPermission(String permission, final int requestCode)
	{
		// Does nothing before API 23.
		if(Build.VERSION.SDK_INT >= 23) {
			requestPermissions(new String[]{permission}, requestCode);
		}
	}
	
	public void requestPermission(final int permissionType)
	{
		if(Build.VERSION.SDK_INT >= 23) {
			// The type is remembered so the result handler can confirm it to Native. Unknown types
			// clear it and request nothing. Before API 23 the request is confirmed as granted at
			// once.
			pendingPermissionRequestType = permissionType;
			switch (permissionType)
			{
				case 0://android.Manifest.permission.ACCESS_FINE_LOCATION
					requestPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, 1);
					break;
				case 1://android.Manifest.permission.READ_CONTACTS
					requestPermission(android.Manifest.permission.READ_CONTACTS, 3);
					break;
				case 2: //android.Manifest.permission.CAMERA
					requestPermission(android.Manifest.permission.CAMERA, 2);
					break;
				case 3: //android.Manifest.permission.RECORD_AUDIO
					requestPermission(android.Manifest.permission.RECORD_AUDIO, 4);
					break;
				case 4: //android.Manifest.permission.READ_PHONE_STATE
					requestPermission(android.Manifest.permission.READ_PHONE_STATE, 5);
					break;
				case 5: //android.Manifest.permission.GET_ACCOUNTS
					requestPermission(android.Manifest.permission.GET_ACCOUNTS, 7);
					break;
				default:
					pendingPermissionRequestType = -1;
					break;
			}
			
		} else {
			Native.sendPermissionRequestConfirmation(true, permissionType);
		}
	}
	
	public void openApplicationSettingsPage()
	{
		// Opens this package's app details settings in a new task that is kept out of history and
		// recents.
		Intent i = new Intent();
		i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setData(Uri.parse("package:" + getPackageName()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
  	 
		startActivity(i);
	}
	
	public void openDeviceSettingsPage()
	{
		// Starts the device settings with request code 111, which reaches onActivityResult like
		// any other result.
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivityForResult(intent, 111);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		if(Build.VERSION.SDK_INT < 23) {
			return;
		}
		
		R66Log.error(this, "onRequestPermissionsResult()");
		
		// Only the first result is read, matching the single-permission requests made here.
		if(grantResults == null) {
			return;
		}
		
		boolean permissionApproved = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
		
		// Types 0 to 4 are confirmed to the native side here, before the switch on request code.
		// Type 5 is confirmed under request code 7.
		if (pendingPermissionRequestType >= 0 && pendingPermissionRequestType <= 4) {
			Native.sendPermissionRequestConfirmation(permissionApproved, pendingPermissionRequestType);
			pendingPermissionRequestType = -1;
		}
		
		switch(requestCode) {
			// Granted storage initialises AppUtils. A first denial shows a dialog: retry when a
			// rationale may be shown, otherwise send the user to settings and mark the approval
			// pending for onResume. A denial after that exits the application.
			case 0:
				if (permissionApproved)
				{
					AppUtils.init();					
				}
				else if (!bDisplayedStoragePermissionDescription)
				{
					bDisplayedStoragePermissionDescription = true;
    		
					if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
					{
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
						{
        		        	@Override
        		        	public void onClick(DialogInterface dialog, int which)
							{
        		        		switch (which) {
        		        		case DialogInterface.BUTTON_POSITIVE:
        		        			requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        		        			break;
        		        		default:
        		        			R66Application.getInstance().exitApplication();
        		        			break;
        		        		  }
        		        		}
        		        	};
        		        	AppUtils.showPositiveNegativeDialog(this, "Magic Earth requires Storage access. Please press Retry to enable Storage permission.", UIUtils.getStringFromRes(R.string.eStrRetry), UIUtils.getStringFromRes(R.string.eStrExit), dialogClickListener);
					}
					else
					{
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
						{
    		        		@Override
    		        		public void onClick(DialogInterface dialog, int which)
    		        		{
    		        			switch (which)
    		        			{
    		        				case DialogInterface.BUTTON_POSITIVE:
        		        				openApplicationSettingsPage();
        		        				pendingStoragePermissionApproval = true;
        		        				break;
        		        			default:
        		        				R66Application.getInstance().exitApplication();
    		        					break;
    		        			}
        		        	}
        		        };
        		        AppUtils.showPositiveNegativeDialog(this, "Magic Earth requires Storage access. Please go to app permissions page and enable Storage permission.", UIUtils.getStringFromRes(R.string.eStrSettings), UIUtils.getStringFromRes(R.string.eStrExit), dialogClickListener);

					}
				}
				else
				{
					R66Application.getInstance().exitApplication();
				}
				break;
			case 1:
				// Stores whether location was denied, for GetPermissionStatus.
				if (permissionApproved)				
					R66Application.getInstance().setPreferenceValue("magicearth.permission.location.denied", false);
				else
					R66Application.getInstance().setPreferenceValue("magicearth.permission.location.denied", true);
				break;
			case 2: 
				if (permissionApproved)
					R66Application.getInstance().setPreferenceValue("magicearth.permission.camera.denied", false);
				else
					R66Application.getInstance().setPreferenceValue("magicearth.permission.camera.denied", true);
				break;
			
			// When a picked-contact intent is pending, its Uri is queried and the cursor handed to
			// ContactsHelper 500 ms later; a null Uri reports failure to Native. Otherwise, for a
			// pending new contact, API 26 and later re-checks READ_CONTACTS and requests it again
			// if missing. It then starts the insert activity or reports failure, and clears the
			// pending field.
			case 3: 
				if (permissionApproved)
				{
					R66Application.getInstance().setPreferenceValue("magicearth.permission.contacts.denied", false);
					if(pendingPickContactIntent != null )
					{
						Uri contactData = pendingPickContactIntent.getData();
						pendingPickContactIntent = null;
						if (contactData == null)
						{
							Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
							break;
						}
					
						final Cursor cursor = managedQuery(contactData, null, null, null, null);
									
						R66Application.getInstance().getUIHandler().postDelayed(new Runnable()
						{
							@Override
							public void run() {
								ContactsHelper.getInstance().contactSelected(R66ActionBarActivity.this, cursor);
							}
						}, 500);
					}
					else if (pendingContactDataField != null)
					{
						boolean allowExecution = true;
						if(Build.VERSION.SDK_INT >= 26) {
							allowExecution = checkPermission(android.Manifest.permission.READ_CONTACTS);
							if(!allowExecution) {
								requestPermission(android.Manifest.permission.READ_CONTACTS, 3);
							}
						}
						if(!allowExecution) {
							break;
						}
						
						if (!ContactsUtil.startInsertContactActivity(this, 1, pendingContactDataField)) 
							Native.createUnmanagedViewFailed(pendingContactViewType);
						pendingContactDataField = null;
						pendingContactViewType = -1;
					}
				}
				else
				{
					R66Application.getInstance().setPreferenceValue("magicearth.permission.contacts.denied", true);
				}
				
				break;
				case 4: 
					if (permissionApproved)
						R66Application.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", false);
					else
						R66Application.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", true);
					break;
				
				case 5: 
					// Granted phone state starts the telephony manager. A denial shows a retry
					// dialog once per process when a rationale may be shown.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						R66Application.getInstance().setPreferenceValue("magicearth.permission.phone.state.denied", false);
						R66Application.getInstance().startTelephonyManager();
					}
					else
					{
						R66Application.getInstance().setPreferenceValue("magicearth.permission.phone.state.denied", true);
						if (!bDisplayedPhonePermissionDescription) {
							bDisplayedPhonePermissionDescription = true;
							if (this.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE)) {
								
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												requestPermission(android.Manifest.permission.READ_PHONE_STATE, 5);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};
								AppUtils.showPositiveNegativeDialog(this, "Magic Earth requires Phone State access to can adjust volume level when a phone call is received. Please press Retry to enable Phone permission.", UIUtils.getStringFromRes(R.string.eStrRetry), UIUtils.getStringFromRes(R.string.eStrCancel), dialogClickListener);
							}
						}
					}
					break;
				case 6:
					// Code 6 (PERMISSIONS_REQUEST_READ_GOOGLE_ACCOUNTS). With no rationale, the
					// settings dialog appears only if a denial was already stored, and the denial
					// is stored afterwards. The account details are then read with false.
					if(permissionApproved)
					{
						R66Activity.readGooglePlusAccountDetails(true);
					}
					else
					{
						if (!shouldShowRequestPermissionRationale(android.Manifest.permission.GET_ACCOUNTS))
						{
							if (R66Application.getInstance().getBooleanPreferenceValue("magicearth.permission.google.accounts.denied"))
							{
        		            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        		            {
        		        	@Override
        		        	public void onClick(DialogInterface dialog, int which)
        		        	{
        		        			switch (which){
        		        	        case DialogInterface.BUTTON_POSITIVE:
        		        	        	openApplicationSettingsPage();
        		        	        	break;

        		        	        case DialogInterface.BUTTON_NEGATIVE:

        		        	            break;
        		        	        }
        		        	    }
        		        	};
        		        	AppUtils.showPositiveNegativeDialog(this, "Please go to app permissions page, enable Contacts permission and retry.", UIUtils.getStringFromRes(R.string.eStrSettings), UIUtils.getStringFromRes(R.string.eStrCancel), dialogClickListener);
        		        	
							}
							R66Application.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", true);
						}
						
						R66Activity.readGooglePlusAccountDetails(false);
					}
					break;
				case 7:
					// On API 26 and later an accounts grant also needs READ_CONTACTS. If it is
					// missing, it is requested again with code 7 and the break skips the
					// confirmation below, so type 5 stays pending until the next result.
					if (permissionApproved)
					{
						boolean allowExecution = true;
						if(Build.VERSION.SDK_INT >= 26) {
							allowExecution = checkPermission(android.Manifest.permission.READ_CONTACTS);
							if(!allowExecution) {
								requestPermission(android.Manifest.permission.READ_CONTACTS, 7);
								break;
							}
						}
						if(allowExecution) {
							R66Application.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", false);
						}
					}
					else
					{
						R66Application.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", true);
					}
					
					if (pendingPermissionRequestType == 5) {
						Native.sendPermissionRequestConfirmation(permissionApproved, pendingPermissionRequestType);
						pendingPermissionRequestType = -1;
					}
					
					break;
			default:
				break;
		}
	}
	
	protected void setPendingPickContactIntent(Intent intent)
	{
		pendingPickContactIntent = intent;
	}
	
	public void setPendingContactDataField(int unmanagedViewType, ContactDataField contactData)
	{
		pendingContactViewType = unmanagedViewType;
		pendingContactDataField = contactData;
	}
	
	public static boolean isSocialNetworkRequestInProgress()
	{
		return socialNetworkRequestInProgress;
	}
	
	public void requestSocialNetworkConfirmation(AppUtils.SocialNetworkType socialNetwork, boolean confirmationNeeded)
	{
		// confirmationNeeded is passed on as the force-login flag.
		switch (socialNetwork) {
			case ESNTFacebook:
				facebookLogIn(confirmationNeeded);
				break;
			case ESNTGooglePlus:
				googlePlusLogIn(confirmationNeeded);
				break;
			case ESNTTwitter:
				twitterLogIn(confirmationNeeded);
				break;		
			default:
				break;
		}
	}
	
	public void promptForEmailPermission(AppUtils.SocialNetworkType socialNetworkType) {
		if (socialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook) {
			// Does nothing while the network's manager has not been created.
			if (mSimpleFacebook != null) {
				mSimpleFacebook.promptForEmailPermission();
			}
		} else if (socialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter) {
			if (mTwitterManager != null) {
				mTwitterManager.promptForEmailPermission();
			}
		}
	}

	public boolean isEmailPermissionGranted(AppUtils.SocialNetworkType socialNetworkType)
	{
	    R66Log.debug(this, "R66ActionBarActivity.isEmailPermissionGranted(): socialNetworkType = " + ((socialNetworkType != null)? socialNetworkType.toString() : ""));

		// Any other network, or null, counts as granted.
		if (socialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook)
			return isFacebookEmailPermissionGranted();
		else if (socialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter)
			return isTwitterEmailPermissionGranted();
		return true;
	}

	public void postSocialNetworkMessage(final AppUtils.SocialNetworkType socialNetworkType, final String message)
	{
        R66Log.debug(R66ActionBarActivity.class, "postSocialNetworkMessage: socialNetworkType - " + socialNetworkType + " | message: " + message);

		// Only Facebook and Twitter are handled; other networks post nothing.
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

        // A forced login logs out first, then in onLogout adds the profile and email permissions
        // and logs in with web-only behaviour, restoring the previous behaviour after the call.
        // Logout failures do nothing, and the request flag is left as it was.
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
            socialNetworkRequestInProgress = true;

            SimpleFacebookConfiguration configuration = SimpleFacebook.getConfiguration();
            if (configuration != null)
                configuration.addNewPermissions(new Permission[]{Permission.PUBLIC_PROFILE, Permission.EMAIL});
            mSimpleFacebook.login(mOnLoginListener);
        }
        else
        {
            R66Log.debug(this, "R66ActionBarActivity.facebookLogIn(): mSimpleFacebook.isLogin() true");
            mSimpleFacebook.requestUserInfo();
        }
    }

	public void postOnFacebook(String message)
	{
		if(mSimpleFacebook==null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);

        // The message is kept until permissions are synced; the refresh listener then goes on to
        // verifyPermissionsAndPostOnFacebook.
        postponedFacebookMessage = message;

		syncPermissions();
	}

	public void postOnFacebook(String subject, String message, String imgURL, String appURL)
	{
		if(mSimpleFacebook==null)
			mSimpleFacebook = SimpleFacebook.getInstance(this);

        // All four parts are kept so the post can use the dialog form once permissions are
        // confirmed.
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
		// Without the publish permission it is requested, and mOnNewPermissionsListener posts on
		// success; with it the message is posted now, in dialog form when subject, image URL and
		// link are all set.
		if (!isPublishPermissionGranted())
		{
			// keep the message so it can be posted once the permission is granted
			postponedFacebookMessage = message;
			requestPermission(new Permission[]{Permission.PUBLISH_ACTION});
		}
		else
		{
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

		// All postponed parts are cleared before publishing, so a later sync cannot post them
		// again; errors are only logged.
		postponedFacebookSubject = null;
        postponedFacebookMessage = null;
        postponedFacebookImgURL = null;
        postponedFacebookAppURL = null;

		Feed feed = new Feed.Builder()
			.setMessage(message)
			.build();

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

		// Unlike the message-only form, this uses publishDialog with name, picture and link.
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
        // Looks the permission up in the granted permissions reported by SimpleFacebook; a null
        // list counts as not granted.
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

        // The flag is cleared by mOnNewPermissionsListener when the request ends.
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

        // Forced logins start a new login even when already logged in; otherwise a logged-in user
        // only triggers a user-info request.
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
        // True when no Twitter manager exists yet.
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
        // Cleared here and set again in onResume.
        m_bSurfaceDestroyed = true;
        m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = false;
    }

    public void startSurfaceChangedTimer()
    {
        // One-shot run 1 s later on a new Timer; calling again cancels the pending one.
        cancelSurfaceChangedTask();

        surfaceChangedTimer = new Timer("Surface changed timer");
        surfaceChangedTask = new SurfaceChangedTask(this);

        surfaceChangedTimer.schedule(surfaceChangedTask, 1000);
    }

    public void cancelSurfaceChangedTask()
    {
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
        return getDeviceOrientation();
    }

    public static int getDeviceOrientation()
    {
        // Uses the top activity reported by Native rather than this one, which is why the method
        // can be static.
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
        // One-shot run 200 ms later on a new Timer; calling again cancels the pending one.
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

    /**
     * Hook that lets subclasses refuse the overlay themes in setWindowActionBarAttributes.
     */
    protected boolean canUseTransparentToolbar()
    {
        return true;
    }

    /**
     * Hook read in setActivityTheme and onResume; returning false skips theming and theme
     * restarts.
     */
    public boolean isThemable()
    {
        return true;
    }

	public void destroyActivity()
	{

	}

	/**
	 * Hook read by setActionBarState; returning false disables the bar at startup on API 11 and
	 * later.
	 */
	public boolean isActionBarVisibleAtActivityStartup()
	{
		return true;
	}
}
