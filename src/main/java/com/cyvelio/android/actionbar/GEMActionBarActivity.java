package com.cyvelio.android.actionbar;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.data.ActionBarItem;
import com.cyvelio.android.actionbar.data.CustomSpinnerAdapter;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.SurfaceChangedTask;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.GenericWebViewActivity;
import com.cyvelio.android.mvc.PublicTransportRoutesActivity;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.search2.contacts.ContactDataField;
import com.cyvelio.android.search2.contacts.ContactsHelper;
import com.cyvelio.android.search2.contacts.ContactsUtil;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GEMActionBarActivity extends AppCompatActivity implements ActionBar.OnNavigationListener,
	GEMActionBarData.OnUpdateActionBarListener
{
	/**
	 * Static, so it lives for the whole process: after the storage explanation dialog has been
	 * shown once in the map activity, a later storage denial exits the application directly
	 * instead of asking again.
	 */
	private static boolean bDisplayedStoragePermissionDescription = false;
	
	/**
	 * Bundle key whose int value setActivityTheme compares against the TViewStyle ordinals to
	 * decide whether the activity is recreated as a dialog, menu or popover without an action bar.
	 */
	public static final String GEM_ACTIVITY_TYPE = "gem.activity.type";
	public static final String GEM_EGL_ATTRIBUTE = "gem.egl.attribute";
	/**
	 * onCreate reads this same key from the saved state, as a literal string, to start with the
	 * support action bar hidden.
	 */
	public static final String GEM_HIDE_ACTION_BAR = "gem.hide.action.bar";
	public static final String GEM_PREFERENCES = "gem.preferences";
	public static final String APP_STATE_CAR_MODE = "magicearth.application.state.car.mode";
	/**
	 * Id given to the switch button view by addImageAction; updateActionSwitch and
	 * refreshActionBarCustomViewLayoutParams find that view again through it.
	 */
	private final int ACTION_SWITCH_ID = 11;
	/**
	 * Ids given to the containers that addTopButtons builds; getTopButtonsView,
	 * updateTopButtonsAlignment and refreshActionBarCustomViewLayoutParams look the containers up
	 * by them. Button views inside get their index (0, 1, 2 and up) as id, so these values have to
	 * stay above any button count in use.
	 */
	private static final int CUSTOM_VIEW_ID = 51;
	private static final int CENTER_BUTTONS_VIEW_ID = 53;
	private static final int RIGHT_BUTTONS_VIEW_ID = 54;
	
	/**
	 * Request code handed to ContactsUtil.startInsertContactActivity; it travels on the
	 * activity-result channel, so it does not clash with the permission request code of the same
	 * value.
	 */
	public static final int RESULT_NEW_CONTACT_REQUEST = 1;
	/**
	 * Request codes passed to requestPermissions. getPermissionType maps them back to the ePT type
	 * codes below; the two sets use different numbering, so a request code must never be sent to
	 * Native where a type code is expected.
	 */
	public static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 0;
	public static final int PERMISSIONS_REQUEST_LOCATION_ACCESS = 1;
	public static final int PERMISSIONS_REQUEST_CAMERA_ACCESS = 2;
	public static final int PERMISSIONS_REQUEST_CONTACTS_ACCESS = 3;
	public static final int PERMISSIONS_REQUEST_MICROPHONE_ACCESS = 4;
	public static final int PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS = 5;
	public static final int PERMISSIONS_REQUEST_READ_STORAGE = 6;	
	public static final int PERMISSIONS_REQUEST_SPEECH_RECOGNITION = 7;
	public static final int PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS = 8;
	public static final int PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE = 9;
	public static final int PERMISSIONS_REQUEST_BACKGROUND_LOCATION_ACCESS = 10;
	
	/**
	 * Permission type codes exchanged with Native: requestPermission(int) and GetPermissionStatus
	 * take them, and the confirmations sent back to Native carry them.
	 */
	private static final int ePTGps = 0;
	private static final int ePTContacts = 1;
	private static final int ePTCamera = 2;
	private static final int ePTMicrophone = 3;
	private static final int ePTSpeechRecognition = 4;
	private static final int ePTEmailAccounts = 5;
	private static final int ePTActivity = 6;
	private static final int ePTReadExternal = 7;
	private static final int ePTWriteExternal = 8;
	private static final int ePTCameraPlusWriteExternal = 9;
	private static final int ePTCameraPlusWriteExternalPlusMicrophone = 10;
	private static final int ePTBackgroundGps = 11;
	
	/**
	 * Static and shared by all instances: set when setScreenBrightness applies a forced level,
	 * cleared when it restores system brightness. While set, onCreate reapplies the level and
	 * onResume leaves the window brightness alone.
	 */
	private static boolean forceScreenBrightness;
	/**
	 * Description the bars are built from. It is the shared GEMActionBarData instance, a locally
	 * made test or default state, and it is replaced whenever a listener callback delivers a new
	 * shared instance.
	 */
	protected GEMActionBarData mActionBarState;
	/**
	 * Integer.MIN_VALUE means no theme has been applied yet. onResume compares the stored id with
	 * ThemeManager's currently applicable theme and restarts the activity when they differ.
	 */
	private int themeResourceId = Integer.MIN_VALUE;
	protected boolean hasAndroidToolbar = false;
	protected boolean hasTransparentStatusBar = false;
	/**
	 * Last non-zero status bar height seen; used in its place whenever getStatusBarHeight returns
	 * 0, which can happen before the window has been laid out.
	 */
	protected int toolbarStatusBarHeight = 0;
	protected boolean m_bForceNightMode = false;
	/**
	 * False during the first onResume, so the up indicator that onCreate just set is not rebuilt;
	 * onResume sets it to true afterwards so every later resume refreshes the indicator.
	 */
	private boolean m_bRefreshHomeAsUpIndicator;

	/**
	 * On API 31+ outside multi-window mode the height is the top of the decor view's visible
	 * frame, which is 0 until the window has been laid out; callers then fall back to
	 * toolbarStatusBarHeight. Otherwise the platform's status_bar_height dimension is used, and
	 * without it a fixed dp estimate.
	 */
	public int getStatusBarHeight(){
		// on API 31+ outside multi-window mode the height is taken from the visible display frame
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			if (!isInMultiWindowMode()){
				Rect rectangle = new Rect();
				Window window = this.getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
				return rectangle.top;
			}				
		}
		
		int result = 0;
		Resources resources = getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		} else {
			// Fallback is 24 dp on API 23+ and 25 dp before, rounded up to whole pixels: at
			// density 2.625 this gives ceil(24 × 2.625) = 63 px, at density 1.5 on an older device
			// ceil(37.5) = 38 px.
			result = (int)Math.ceil((android.os.Build.VERSION.SDK_INT >= 23 ? 24 : 25) * resources.getDisplayMetrics().density);
		}
		return result;		
		
	}

	/**
	 * Timer and task started by startDestroyActivityTimer and cancelled by
	 * cancelDestroyActivityTimer; each start replaces the previous pair.
	 */
	private DestroyActivityTask destroyActivityTask;
	private Timer destroyActivityTimer;
	
	public void destroyActivity()
	{
	}

	/**
	 * Timer and task started by startSurfaceChangedTimer; cancelSurfaceChangedTask clears both.
	 */
	private SurfaceChangedTask surfaceChangedTask;
	private Timer surfaceChangedTimer;
	
	/**
	 * Replaces any pending hide task and runs a new one 150 ms later on a fresh named Timer
	 * thread. onPrepareOptionsMenu starts it when the bar is disabled, and setBarsDimensions
	 * cancels it, so a full bar-size report made in the meantime is not overwritten by the task.
	 */
	private void startHideTopBarTask()
	{
		cancelHideTopBarTask();
		hideTopBarTimer = new Timer("Hide top bar timer");
		hideTopBarTask = new HideTopBarTask();
		hideTopBarTimer.schedule(hideTopBarTask, 150);
	}

	private HideTopBarTask hideTopBarTask;
	private Timer hideTopBarTimer;	
	
	/**
	 * Runs on the Timer's background thread, not the UI thread. It reports to Native a top bar
	 * equal to the status bar height only when the status bar is transparent, the app is not in
	 * full-screen mode and the map control is hidden; in every other case the top bar is 0.
	 */
	class HideTopBarTask extends TimerTask
	{
		@Override
		public void run()
		{
			Native.setTopBarHeight(hasTransparentStatusBar && !GEMApplication.isFullScreenMode() && !GEMApplication.isMapControlVisible() ? getStatusBarHeight() : 0);
		}
	}	
	
	/**
	 * Cancels both the task and its Timer, which ends the Timer's thread, and nulls them so the
	 * next start creates new ones. When nothing is pending the call does nothing.
	 */
	public void cancelHideTopBarTask()
	{
		if (hideTopBarTask != null)
		{
			hideTopBarTask.cancel();	
			hideTopBarTask = null;
		}
		if (hideTopBarTimer != null)
		{
			hideTopBarTimer.cancel();
			hideTopBarTimer = null;			
		}
    }	

	/**
	 * The toolbar currently installed as support action bar, day or night variant; null when the
	 * layout provides neither.
	 */
	protected Toolbar toolbar;
	/**
	 * Picks the night or day toolbar from the content layout, hides the other one and installs the
	 * chosen one as support action bar, making the status bar see-through. When the layout has
	 * neither toolbar, the window's own action bar is styled instead, depending on
	 * m_bSupportsFiltering. Must run after super.onCreate and after the content view is set.
	 */
	public void setToolbar(boolean isNight)
	{		
		if(isNight){
			// hide the day toolbar
			toolbar = findViewById(R.id.toolbar);
			if (toolbar != null)
				toolbar.setVisibility(View.INVISIBLE);
			
			// use the night toolbar
			toolbar = findViewById(R.id.toolbar_night);
		}
		else
		{
			// hide the night toolbar
			toolbar = findViewById(R.id.toolbar_night);
			if (toolbar != null)
				toolbar.setVisibility(View.INVISIBLE);
			
			// use the day toolbar
			toolbar = findViewById(R.id.toolbar);
		}
		
		// set the toolbar
		if (toolbar != null)
		{
			// Clears views left by an earlier call or by the previous custom view, so a repeated
			// call starts from an empty toolbar.
			toolbar.removeAllViews();
			toolbar.setVisibility(View.VISIBLE);
			hasAndroidToolbar = true;
			setSupportActionBar(toolbar);
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				Window window = getWindow();
			
				if (window != null)
				{
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
					{
						// Keeps the current status bar RGB but sets alpha 128, so the bar is half
						// transparent; the LAYOUT_FULLSCREEN flag lets content draw beneath it,
						// which is why the toolbar receives a top margin below.
						int c = window.getStatusBarColor();				
						window.setStatusBarColor(Color.argb(128, Color.red(c), Color.green(c), Color.blue(c)));				
						window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);						
					}
					else
					{
						// Before Lollipop the same see-through effect comes from the
						// translucent-status flag.
						window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					}			
					
					// Other code (setBarsDimensions, the hide task, onPrepareOptionsMenu) adds the
					// status bar height to the top inset only while this flag is true.
					hasTransparentStatusBar = true;			
					// The cast requires the toolbar to sit directly inside a RelativeLayout in the
					// activity layout; any other parent type throws ClassCastException here.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)toolbar.getLayoutParams();
					if (GEMApplication.isFullScreenMode())
						lp.setMargins(0, 0, 0, 0);
					else
					{
						// Remembers the measured height so later calls that read 0 (window not yet
						// laid out) still push the toolbar below the status bar.
						int statusBarHeight = getStatusBarHeight();
						if (statusBarHeight == 0)
							statusBarHeight = toolbarStatusBarHeight;
						
						toolbarStatusBarHeight = statusBarHeight;
						
						lp.setMargins(0, statusBarHeight, 0, 0);				
					}
					toolbar.setLayoutParams(lp);				
					
					// Lets layout settle for 250 ms before the map activity repositions its
					// toolbar; the cast holds because m_bMapActivity is computed from instanceof
					// MainMapActivity in the constructor.
					if (m_bMapActivity)
					{
						AppUtils.runDelayedOnUIThread(() -> {		
							((MainMapActivity) GEMActionBarActivity.this).adjustToolbarPosition();			
						}, 250);
					}
				}
			}			
		}
		else if (!m_bSupportsFiltering) {
			if (!isNight) {
				if (getSupportActionBar() != null) {
					getSupportActionBar()
						.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_bgnd_color)));
					
					if (upArrowWhite == null)
						upArrowWhite = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);

					if (upArrowWhite != null)
						getSupportActionBar().setHomeAsUpIndicator(upArrowWhite); // set a custom icon for the default home button
				}
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					Window window = getWindow();
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
				}
			}
		} else {
			// Filtering style without a toolbar: grouped views get a day or night root background,
			// and in day colours the up arrow is replaced by a gray one, also cached statically.
			if (m_bGroupedStyle) {
				getWindow().getDecorView().setBackgroundResource(ThemeManager.areNightColorsSet() ? 
					R.color.generic_form_view_root_night : R.color.generic_form_view_root);
			}

			if (!ThemeManager.areNightColorsSet()) {
				if (upArrowGray == null)
					upArrowGray = getResources().getDrawable(R.drawable.ic_arrow_back_gray_24dp);

				if (upArrowGray != null)
					getSupportActionBar().setHomeAsUpIndicator(upArrowGray); // set a custom icon for the default home button
			}
		}
	}
	
	/**
	 * Order matters: the theme has to be applied before super.onCreate so the window is built with
	 * it, and setActivityTheme also decides whether this activity has an action bar at all. After
	 * that come toolbar setup, optional hiding from saved state, the action bar description,
	 * forced brightness and the device-size checks.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    { 
		// The map activity is skipped here; onResume applies the orientation to it only once the
		// engine is initialized.
		if((this instanceof MainMapActivity) == false)
			setRequestedOrientation(GEMApplication.REQUESTED_ORIENTATION);
		
		// Reset to true on every creation; restart sets it false so the instance being replaced
		// reports through notifyCloseView that it should not be treated as a normal close.
		mNotifyCloseView = true;
		hasActionBar = setActivityTheme(savedInstanceState);
		
        super.onCreate(savedInstanceState);
		
		// set toolbar
		setToolbar(ThemeManager.areNightColorsSet());
		
	    if (savedInstanceState != null && savedInstanceState.getBoolean("gem.hide.action.bar", false))
	    {
			try 
			{
				if (getSupportActionBar() != null)
				{
					// The slide view is told before the bar is hidden, while isShowing() still
					// reports the old visibility.
					if ((this instanceof MainMapActivity) && ((MainMapActivity)this).getSlideView() != null && getSupportActionBar().isShowing())
						((MainMapActivity)this).getSlideView().onActionBarVisibilityUpdated();
					
					getSupportActionBar().hide();
				}
		    } catch (Exception e) 
			{
		    	e.printStackTrace();
		    }
	    }
	 
		// Cleared here; setActionBarState sets it back to true through getGEMDefaultActionBarState
		// when GEMActionBarData asks for the default bar.
		defaultActionBar = false;
		setActionBarState();
		
		if (forceScreenBrightness) 
			setScreenBrightness();
		
		if (getSupportActionBar() != null)
		{
			   // Classifies the device by its smaller screen side in dp. Example: 1600 × 2560 px
			   // at density 2.0 gives min(800, 1280) = 800 dp, above 500, so it is large; 720 ×
			   // 1280 px at density 2.25 gives 320 dp, below 330, so it is small; values in
			   // between set neither flag.
			   DisplayMetrics metrics = new DisplayMetrics();
			   getWindowManager().getDefaultDisplay().getMetrics(metrics);
			   int widthInPixels = metrics.widthPixels;
			   int heightInPixels = metrics.heightPixels;
			   float density = metrics.density;
			   
			   if (density > 0f)
			   {			
					float dp = Math.min(widthInPixels / density, heightInPixels / density);			   
					if (dp > 500f)
					{
						Drawable d = getResources().getDrawable(R.drawable.gem_back);
						if (d != null)
						{
							// The back icon is tinted dark gray only for the filtering style in
							// day colours; every other combination uses white, matching the bar
							// backgrounds set in setToolbar.
							if (m_bSupportsFiltering && !ThemeManager.areNightColorsSet())
								d.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
							else
								d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
								
							getSupportActionBar().setHomeAsUpIndicator(d);	
						}
						
						largeDevice = true;
					}
					else if (dp < 330)
						smallDevice = true;
			   }
		}
    }    
    
	/**
	 * Resuming re-enables surface orientation handling, finishes a pending storage-permission
	 * round trip from the settings page, restarts on a theme change, releases system brightness
	 * when not forced, restores or drops the progress overlay and refreshes the up indicator on
	 * large devices.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// Cleared by onSurfaceDestroyed; set again here so orientation events are processed once
		// the activity is back in front.
		m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;
		
		// Set when the user was sent to the app settings page after denying storage. On return, a
		// granted permission is replayed through onRequestPermissionsResult as if it had just been
		// granted, so the normal grant path runs; still denied exits the application.
		if (pendingStoragePermissionApproval)
		{
			pendingStoragePermissionApproval = false;
			if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				onRequestPermissionsResult(PERMISSIONS_REQUEST_WRITE_STORAGE, null, new int[]{PackageManager.PERMISSION_GRANTED});
			else
				GEMApplication.getInstance().exitApplication();
		}

		boolean isMapActivity = this instanceof MainMapActivity; 
		
		// The map activity gets its requested orientation only here and only once the engine is
		// up, unlike other activities, which set it in onCreate.
		if (isMapActivity && GEMApplication.getInstance().isEngineInitialized())
			setRequestedOrientation(GEMApplication.REQUESTED_ORIENTATION);
		
		// The day/night or other theme changed while this activity was in the background;
		// restarting rebuilds it with the new theme. Activities forced into night mode never
		// restart for this.
		if (isThemable() && 
			!m_bForceNightMode && 
			ThemeManager.getApplicableThemeResourceId() != themeResourceId)
			restart();
		
		// -1 is the platform value meaning no brightness override; unless a forced level is
		// active, any leftover override, for example from a brightness ramp, is removed.
		if (!forceScreenBrightness && getWindow().getAttributes().screenBrightness != -1f)
			setScreenBrightness(-1, 0);
		
		// progressViewVisible is static and shared, so a non-map activity re-attaches the overlay
		// if the flag is set; the map activity instead removes it once the map reports ready.
		if (!isMapActivity)
			setProgressViewVisibility(progressViewVisible);
		else if (progressViewVisible && MainMapActivity.isMapReady())
				setProgressViewVisibility(false);
		
		// On large devices the tinted back icon is reapplied after the first resume, because the
		// theme or the day/night colours may have changed while paused.
		if (largeDevice)
		{
			if (getSupportActionBar() != null && m_bRefreshHomeAsUpIndicator)
			{
				Drawable d = getResources().getDrawable(R.drawable.gem_back);
				if (d != null)
				{
					if (m_bSupportsFiltering && !ThemeManager.areNightColorsSet())
						d.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
					else
						d.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
						
					getSupportActionBar().setHomeAsUpIndicator(d);	
				}
			}
			
			m_bRefreshHomeAsUpIndicator = true;
		}
	}
	
	/**
	 * Detaches the overlay and, through setProgressViewVisibility, also clears the static flag, so
	 * a later onResume shows the overlay only if something sets it again.
	 */
	@Override
    protected void onPause()
    {
		super.onPause();
		
		setProgressViewVisibility(false);
    }	

	/**
	 * Matches the registration done in setActionBarState, so GEMActionBarData stops calling into a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		GEMActionBarData.unregisterOnUpdateActionBarListener(this);
	}

	/**
	 * False only for activities restored as dialog, menu or popover; it gates setActionBarState,
	 * onPrepareOptionsMenu, onConfigurationChanged, setBarsDimensions and getBottomBarHeight.
	 */
	private boolean hasActionBar;

	/**
	 * Returns whether the activity gets an action bar. A restored dialog-style activity gets none,
	 * takes the dark dialog theme when night colours are active, and records the current
	 * applicable theme id so onResume does not restart it. Any other activity, including every
	 * fresh creation, gets the night or regular theme from ThemeManager and stores the id it
	 * returns.
	 */
	@SuppressWarnings("deprecation")
	private boolean setActivityTheme(Bundle savedInstanceState)
	{
		boolean result = true;
		if (savedInstanceState != null)
		{
			int activityType = savedInstanceState.getInt(GEMActionBarActivity.GEM_ACTIVITY_TYPE, -1);
			if (isDialogTypeActivity(activityType))
			{
				result = false;

				if (nightDialogThemeRequired(activityType))
					setTheme(R.style.ThemeDialogDark);

				themeResourceId = ThemeManager.getApplicableThemeResourceId();
			}
		}

		// Skipped for dialog-style activities because result is false for them.
		if (result && isThemable())
		{			
			if (m_bForceNightMode)
				themeResourceId = ThemeManager.applyNightTheme(this);
			else
				themeResourceId = ThemeManager.applyTheme(this, themeResourceId);
		}
		
		return result;
	}

	/**
	 * Re-applies the theme through ThemeManager, passing the current id so it can compare, and
	 * stores the id it returns; onResume compares against this stored value.
	 */
	public void updateTheme() {
		themeResourceId = ThemeManager.applyTheme(this, themeResourceId);
	}
	
	/**
	 * Only the dialog, menu and popover view styles count as dialog-type; an unknown or missing
	 * value (-1) does not.
	 */
	private boolean isDialogTypeActivity(int activityType) {
		return activityType == UIGenericViewData.TViewStyle.EVSDialog.ordinal() ||
			   activityType == UIGenericViewData.TViewStyle.EVSMenu.ordinal() ||
			   activityType == UIGenericViewData.TViewStyle.EVSPopover.ordinal();
	}
	
	/**
	 * The dark dialog theme is used only for the plain dialog style, and only after the engine is
	 * initialized and night colours are set.
	 */
	private boolean nightDialogThemeRequired(int activityType) {
		return (activityType == UIGenericViewData.TViewStyle.EVSDialog.ordinal() &&
				GEMApplication.getInstance().isEngineInitialized() && ThemeManager.areNightColorsSet());
	}

	public int getThemeResourceId() {
		return themeResourceId;
	}

	
	/**
	 * Chooses where the bar description comes from. When GEMActionBarData does not request the
	 * default bar, the shared instance is used (or a test state if none exists yet) and this
	 * activity registers for its updates; otherwise a local default state is built. Window-level
	 * options follow, and the bar starts disabled when a subclass reports it hidden at startup.
	 */
	private void setActionBarState()
	{
		if (hasActionBar)
		{
			if (GEMActionBarData.defaultActionBar == false)
			{
				if (GEMActionBarData.getInstance() != null)
					mActionBarState = GEMActionBarData.getInstance();
				else
					mActionBarState = getGEMTestActionBarState();

				GEMActionBarData.registerOnUpdateActionBarListener(this);
			}
			else if (GEMActionBarData.defaultActionBar == true)
			{
				mActionBarState = getGEMDefaultActionBarState();
			}

			setWindowActionBarAttributes();
		}
		
		// mActionBarState stays null for activities without an action bar, hence the null check.
		if (!isActionBarVisibleAtActivityStartup())
			if (mActionBarState != null)
				mActionBarState.setActionBarEnabled(false);// by default don't show the action bar
	}
	
	/**
	 * The height comes from a dimension resource in pixels. Other methods derive the footer and
	 * search-field heights from it by subtracting twice the toolbar padding.
	 */
	public int getActionBarHeight(boolean att) {		
		// Calculate ActionBar height
		TypedValue tv = new TypedValue();
		int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.gem_action_bar_height);
		
		return actionBarHeight;
	}

	/**
	 * Writes the static force flag on GEMActionBarData and the enabled state, then invalidates the
	 * options menu so onPrepareOptionsMenu shows or hides the bars. Requires mActionBarState to be
	 * set.
	 */
	protected void setActionBarVisibility(boolean forceActionBar){
		GEMActionBarData.forceActionBar = forceActionBar;
		mActionBarState.setActionBarEnabled(forceActionBar);
		
		invalidateOptionsMenu();
	}

	/**
	 * Subclass hooks, each true by default: visibility at startup, whether ThemeManager may theme
	 * the activity, and whether an overlay (transparent) toolbar theme may be used.
	 */
	public boolean isActionBarVisibleAtActivityStartup() {
		return true;	
	}

	public boolean isThemable() {
		return true;
	}
	
	protected boolean canUseTransparentToolbar() {
		return true;
	}
	
	/**
	 * Read by other code through notifyCloseView; true for a normal lifetime, false once restart
	 * has started replacing this instance.
	 */
	private boolean mNotifyCloseView;

	/**
	 * Rebuilds the activity so a new theme takes effect; GenericWebViewActivity is never
	 * restarted. On API 22 and lower it relaunches its own intent without animation and finishes
	 * this instance on a later UI-handler turn, so the new instance is already starting; newer
	 * versions use recreate().
	 */
	public void restart()
	{		
		if (this instanceof GenericWebViewActivity)
			return;
			
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			final Intent intent = getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			overridePendingTransition(0, 0);
			startActivity(intent);
			
			// Posted rather than run inline so startActivity is processed first;
			// overridePendingTransition(0, 0) suppresses the close animation.
			Runnable r = new Runnable() {
				public void run() {
					mNotifyCloseView = false;
					overridePendingTransition(0, 0);
					finish();
				}
			};
			
			GEMApplication.getInstance().getUIHandler().post(r);
	    }
	    else
	    {
			mNotifyCloseView = false;
			recreate();
	    }
	}
	
	public boolean notifyCloseView() {
		return mNotifyCloseView;
	}

	/**
	 * The Insert key is turned into a full Enter press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// the Insert key acts as Enter
		if (keyCode == KeyEvent.KEYCODE_INSERT)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				// Instrumentation.sendKeyDownUpSync waits for the event to be processed and cannot
				// be called from the main thread, so it runs on its own thread; returning true
				// consumes the Insert down event.
				new Thread(new Runnable() {
					@Override
					public void run() 
					{
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_ENTER);
					}
				}).start();

				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Only the navigation mode is chosen here; the menu content itself is built in
	 * onPrepareOptionsMenu. Returning true lets the menu be displayed even when no bar state
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		if (getSupportActionBar() == null)
			return super.onCreateOptionsMenu(menu);

		if (mActionBarState != null)
		{
			if (mActionBarState.getGEMActionBarNavigationType() == GEMActionBarData.GEMActionBarNavigationType.STANDARD)
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			else
				getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		}

		return true;
	}

	/**
	 * Both listeners route to onSearchClicked, so tapping the search field or its menu item
	 * reports the same event to the bar listener.
	 */
	private View.OnClickListener mOnSearchViewClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSearchClicked();
		}
	};

	private MenuItem.OnMenuItemClickListener mOnSearchMenuItemClicked = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			onSearchClicked();
			return true;
		}
	};

	/**
	 * Adds a collapsible search entry to the options menu whose expanded action view is the search
	 * edit-text layout; taps on the item and on the field both call onSearchClicked. Every lookup
	 * failure simply leaves the menu without the search view.
	 */
	private void addActionBarSearchAction(Menu menu)
	{
		MenuItem searchItem = menu.add("Search");
		if (searchItem == null)
			return;

		searchItem.setIcon(R.drawable.abc_ic_search_api_material);

		// SHOW_AS_ACTION_ALWAYS keeps the icon in the bar and COLLAPSE_ACTION_VIEW makes the item
		// expand into the full-width search field when tapped.
		MenuItem searchActionItem = MenuItemCompat.setActionView(searchItem, R.layout.gem_action_bar_edit_text_search);
		if (searchActionItem == null)
			return;

		searchActionItem.setOnMenuItemClickListener(mOnSearchMenuItemClicked);
		MenuItemCompat.setShowAsAction(searchActionItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
			Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);

		View actionView = MenuItemCompat.getActionView(searchActionItem);
		if (actionView == null)
			return;

		actionView.setLayoutParams(layoutParams);

		EditText editTextSearch = (EditText)actionView.findViewById(R.id.gem_edit_text_search);
		if (editTextSearch == null)
			return;

		editTextSearch.setOnClickListener(mOnSearchViewClicked);
		setFieldImeOptions(editTextSearch);
	}

	/**
	 * Installs an editable search field as the bar's custom view and returns it, or null when the
	 * inflated layout has no search field. With asHint the value becomes the hint; otherwise it
	 * becomes the text and iconLabel, if non-empty, the hint. The title is turned off in the state
	 * first, and the field takes focus.
	 */
	public EditText addFilteringToActionBar(String value, boolean asHint, int resIconIndex, String iconLabel)
	{
		mActionBarState.setActionBarTitleEnabled(false);
		View abView = getLayoutInflater().inflate(R.layout.gem_action_bar_edit_text_search, null);
		EditText editTextSearch = (EditText) abView.findViewById(R.id.gem_edit_text_search);
		if (editTextSearch == null)
			return null;

		boolean bDay = !ThemeManager.areNightColorsSet();
		editTextSearch.setBackground(getResources().getDrawable(bDay ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));
		if (UIUtils.IS_LTR_SCRIPT)
			editTextSearch.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
		else
			editTextSearch.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);

		// Field height is three quarters of the bar height left after the toolbar padding on both
		// sides: a 168 px bar with 12 px padding gives (168 − 24) × 0.75 = 108 px.
		double h = getActionBarHeight(false);
		h -= 2 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
		h *= 0.75;
		editTextSearch.setHeight((int)h);

		setFieldImeOptions(editTextSearch);
		editTextSearch.requestFocus();

		setEditTextIcons(editTextSearch, resIconIndex, asHint);

		// setEditTextIcons receives asHint as its clear flag, so the clear icon is added only when
		// real text is shown.
		if (asHint)
			editTextSearch.setHint(value);
		else
		{
			editTextSearch.setText(value);
			if (iconLabel != null && iconLabel.length() > 0)
				editTextSearch.setHint(iconLabel);
		}

		if (!ThemeManager.areNightColorsSet())
			editTextSearch.setTextColor(Color.DKGRAY);

		// setup layout params
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)editTextSearch.getLayoutParams();
		if (lp == null)
			lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		editTextSearch.setLayoutParams(lp);

		// Custom view spans the whole bar, left-aligned, so the field can use the full width after
		// the navigation icon.
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
			Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT,
			Gravity.LEFT);

		setActionBarDisplayOption();
		if(getSupportActionBar() != null){
			getSupportActionBar().setCustomView(abView, layoutParams);
			
			// Static drawables are loaded once and then reused by every instance; the day or night
			// one is chosen at each call.
			if (dayDrawable == null)
				dayDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_generic_view);
				
			if (nightDrawable == null)
				nightDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_night_generic_view);
				
			getSupportActionBar().setBackgroundDrawable(ThemeManager.areNightColorsSet() ?
				 nightDrawable : dayDrawable);
			
			// Removing the inset after the navigation icon closes the gap before the field; any
			// failure, such as a missing custom view, leaves the default inset.
			try
			{
				View customView = getSupportActionBar().getCustomView();	
				ViewParent p = customView.getParent();
				if (p instanceof Toolbar)
				{
					Toolbar tb = (Toolbar)p;	
					tb.setContentInsetStartWithNavigation(0);
				}	
			}
			catch (Exception ex){}
		}
        
		return editTextSearch;
	}
	
	/**
	 * Sets the toolbar's right content inset to half its left inset: a left inset of 32 px gives a
	 * right inset of 16 px. Nothing happens when there is no custom view or it is not placed
	 * directly in a Toolbar.
	 */
	protected void adjustToolbarRightInset() {		
		if (getSupportActionBar() != null){
			try
			{
				View customView = getSupportActionBar().getCustomView();	
				ViewParent p = customView.getParent();
				if (p instanceof Toolbar)
				{
					Toolbar tb = (Toolbar)p;	
					int startWithNavigation = tb.getContentInsetLeft();
					tb.setContentInsetsAbsolute(tb.getContentInsetLeft(), startWithNavigation/2);
				}	
			}
			catch (Exception ex){}
		}  	
	}

	/**
	 * Shows the title as a custom view; a null or empty title falls back to the application name
	 * string. In right-to-left scripts the title is right-aligned.
	 */
	public void addTitleToActionBar(String title)
	{
		if (title == null || title.length() == 0)
			title = getResources().getString(R.string.eStrAppName);

		if (title != null && title.length() > 0)
		{
			LinearLayout abView = (LinearLayout)getLayoutInflater().inflate(R.layout.gem_action_bar_title_view, null);
			if (abView == null)
				return;

			TextView abTitle = (TextView)abView.findViewById(R.id.gem_title);
			if (abTitle == null)
				return;

			abTitle.setText(title);

			if (!UIUtils.IS_LTR_SCRIPT)
				abView.setGravity(Gravity.RIGHT);


			// setup layout params
			Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
				Toolbar.LayoutParams.MATCH_PARENT,
				Toolbar.LayoutParams.MATCH_PARENT,
				Gravity.LEFT);

			setActionBarDisplayOption();
			if(getSupportActionBar() != null)
				getSupportActionBar().setCustomView(abView, layoutParams);
		}
	}

	/**
	 * Adds a bold title TextView to the dialog's top bar container; nothing happens for an empty
	 * title or when the layout has no such container. For right-to-left scripts the title and
	 * container align to the end side and padding moves to the right.
	 */
	public void addTitleToDialogView(String title)
	{
		if (title != null && title.length() > 0)
		{
			LinearLayout topBarContainer = (LinearLayout)findViewById(R.id.generic_activity_top_bar_container);
			if(topBarContainer == null)
				return;

			TextView titleTextView = new TextView(this);

			int padd = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
			int titlePadd = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);

			titleTextView.setText(title);
			titleTextView.setTextAppearance(this, R.style.Text);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				getResources().getInteger(R.integer.dialogTitleTextSize));
			titleTextView.setTypeface(null, Typeface.BOLD);

			if (!UIUtils.IS_LTR_SCRIPT)
			{
				titleTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				titleTextView.setPadding(0, titlePadd, padd, 0);

				topBarContainer.setGravity(Gravity.END | Gravity.RIGHT);
			}
			else
			{
				titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				titleTextView.setPadding(padd, titlePadd, 0, 0);
			}

			topBarContainer.addView(titleTextView);
		}
	}

	/**
	 * Sets the compound icons of a search field. resIconIndex 0 selects the offline search icon, 1
	 * the online one and any other value the generic search icon. The clear icon is added only
	 * when clear is false. Icons are tinted dark gray in day colours; at night the search icon
	 * keeps its own colours. For right-to-left scripts the two sides are swapped.
	 */
	public void setEditTextIcons(EditText editText, int resIconIndex, boolean clear)
	{
		if (editText != null)
		{
			int resId = R.drawable.gem_search;
			int resClearId = 0;

			if (!clear)
				resClearId = R.drawable.gem_clear;

			boolean bDay = !ThemeManager.areNightColorsSet();

			if (resIconIndex == 0)
				resId = R.drawable.gem_search_offline;
			else if (resIconIndex == 1)
				resId = R.drawable.gem_search_online;

			Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), resId);
			Drawable icon = new BitmapDrawable(getResources(), iconBitmap);

			Drawable iconClear = null;
			if (resClearId != 0)
			{
				iconClear = getResources().getDrawable(resClearId);

				if (bDay)
					iconClear.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);
				else
					iconClear.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_ATOP);
			}

			if (bDay)
				icon.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.SRC_ATOP);

			if (UIUtils.IS_LTR_SCRIPT)
				editText.setCompoundDrawablesWithIntrinsicBounds(icon, null, iconClear, null);
			else
				editText.setCompoundDrawablesWithIntrinsicBounds(iconClear, null, icon, null);
		}
	}
	
	/**
	 * Static and shared; it returns the last value a subclass passed to setCurrentFontScale.
	 */
	public static float getCurrentFontScale(){
		return mCurrentFontScale;
	}
	
	private static float mCurrentFontScale;
	
	
	/**
	 * Static caches shared by all instances for the life of the process; each is loaded the first
	 * time some activity needs it.
	 */
	private static Drawable upArrowGray;
	private static Drawable upArrowWhite;
	private static Drawable dayDrawable;
	private static Drawable nightDrawable;
	/**
	 * Static, so Native is told about a rotation only when it differs from the last rotation seen
	 * by any instance.
	 */
	private static int mCurrentOrientation;

	/**
	 * Passes display rotation changes to Native, then rebuilds the bar through
	 * invalidateOptionsMenu so layouts sized from the screen width are recomputed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		if (getWindowManager().getDefaultDisplay().getRotation() != mCurrentOrientation)
		{
			mCurrentOrientation = getWindowManager().getDefaultDisplay().getRotation();
			Native.setOrientation(mCurrentOrientation);
		}
		
		// Activities without an action bar have no state to rebuild.
		if (!hasActionBar)
			return;
		
		// For the shared state the rebuild happens only while the bar is visible; a default bar is
		// always rebuilt.
		if (defaultActionBar == false)
		{
			if (getSupportActionBar() == null || !mActionBarState.isActionBarEnabled())
				return;

			invalidateOptionsMenu();
		}
		else if (defaultActionBar == true)
		{
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Builds the top custom view for a non-standard bar type. With search enabled it is either the
	 * two-line route-overview layout or a single read-only search field; otherwise an empty
	 * horizontal LinearLayout. Up action items are then added and the view is installed. Both
	 * inflated layouts must have a LinearLayout root, because addUpActionItems casts the container
	 * to one.
	 */
	private void addActionBarCustomView(Menu menu) {

		int upActionsCount;
		View containerView;

		if (mActionBarState.isActionBarSearchEnabled())
		{
            boolean bDay = !ThemeManager.areNightColorsSet();
			View searchView;
			// The route-overview layout shows from/to text instead of an editable field; the whole
			// container is the search view that receives margins below.
			if (mActionBarState.searchBarHasRouteOverviewAppearance())
			{
				/* Get action bar layout */
				containerView = getLayoutInflater().inflate(R.layout.
						gem_action_bar_edit_text_search_multiple_lines, null);
				
				setActionBarSearchCustomViewRouteOverview(containerView);
				searchView = containerView;
			}                      
			else
			{
				/* Get action bar layout */
				containerView = getLayoutInflater().inflate(R.layout.
						gem_action_bar_edit_text_search, null);
				EditText editTextSearch = (EditText)containerView.findViewById(
						R.id.gem_edit_text_search);
				searchView = editTextSearch;
				setActionBarSearchCustomView(editTextSearch);
				// setup background
				editTextSearch.setBackground(
						getResources().getDrawable(bDay ? 
								R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));
				if (UIUtils.IS_LTR_SCRIPT)
					editTextSearch.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
				else
					editTextSearch.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);
				
				double h = getActionBarHeight(false);
				h -= 2 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
				h *= 0.75;
				editTextSearch.setHeight((int)h);
			}
            
			if (containerView != null) {
				containerView.setOnClickListener(mOnSearchViewClicked);
			}

			if(searchView != null) {
				// With no up items the search view fills the row with weight 1. With exactly two
				// up items, an item that has neither label nor icon acts as a spacer: an UP item
				// adds right margin to the search view, an item in any other position adds left
				// margin.
				upActionsCount = mActionBarState.getActionBarActionUpItemsCount();
				if (upActionsCount <= 0) {
					LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(
							0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
					editTextParams.setMargins((int)getResources().getDimension(R.dimen.gem_marginSmall), 0,
							(int)getResources().getDimension(R.dimen.gem_marginMedium), 0);
					searchView.setLayoutParams(editTextParams);
				} 
				else if (upActionsCount == 2) {
					// check for action item without any icon and label
					int paddLeft = 0;
					int paddRight = 0;
					for (int si = 0; si < upActionsCount; si++) {
						ActionBarItem item = mActionBarState.getActionBarActionUpItem(si);
						if (item != null) {
							String label = item.getActionBarItemLabel();
							Bitmap icon = item.getActionBarItemIcon();
							boolean hasTitle = label != null && label.length() > 0;
							boolean hasIcon = icon != null;
							if (!hasTitle && !hasIcon) {
								if (item.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP) {
									paddRight = getResources().getDimensionPixelSize(R.dimen.gem_editText_padding);
								}
								else {
									paddLeft = getResources().getDimensionPixelSize(R.dimen.gem_editText_padding);
								}
							}
						}
					}

					if (paddLeft != 0 || paddRight != 0) {
						LinearLayout.LayoutParams editTextParams = (LinearLayout.LayoutParams)searchView.getLayoutParams();
						if (editTextParams != null) {
							editTextParams.setMargins(paddLeft, 0, paddRight, 0);
							searchView.setLayoutParams(editTextParams);
						}
					}
				}
			}
		}
		else
		{
			/* Get action bar layout */
			/* Set layout fixed */
			containerView = new LinearLayout(getBaseContext());
			((LinearLayout)containerView).setOrientation(LinearLayout.HORIZONTAL);
		}

        Toolbar.LayoutParams layoutParams;

		// With a real toolbar the custom view is screen-wide and right-aligned; on large devices
		// four toolbar paddings are taken off its width, for example 1080 − 4 × 12 = 1032 px.
		if (hasAndroidToolbar)
		{
			int marginRight = largeDevice ? 4 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) : 0;
			layoutParams = new Toolbar.LayoutParams(
					getScreenWidth() - marginRight,
					Toolbar.LayoutParams.MATCH_PARENT,
					Gravity.RIGHT);
		}
		else
		{
			layoutParams = new Toolbar.LayoutParams(
					Toolbar.LayoutParams.MATCH_PARENT,
					Toolbar.LayoutParams.MATCH_PARENT,
					Gravity.LEFT);
		}

		// Adds the up action items to the custom action view
		addUpActionItems((LinearLayout)containerView);

		// Display options are applied before setCustomView so custom views are enabled and the
		// home options match the state when the view appears.
		setActionBarDisplayOption();
		if(getSupportActionBar() != null)
			getSupportActionBar().setCustomView(containerView, layoutParams);
	}
	
	/**
	 * Used for a standard bar with an expanded search: a single read-only search field,
	 * screen-wide and centred, with IME options that avoid full-screen extract mode.
	 */
	private void addActionBarSearchCustomView() {
		/* Get action bar layout */
		View containerView;
		EditText editTextSearch;

		containerView = getLayoutInflater().inflate(R.layout.gem_action_bar_edit_text_search, null);
		editTextSearch = (EditText)containerView.findViewById(R.id.gem_edit_text_search);
		setFieldImeOptions(editTextSearch);
		setActionBarSearchCustomView(editTextSearch);

		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
				getScreenWidth(),
				Toolbar.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);

		setActionBarDisplayOption();
		if(getSupportActionBar() != null)
			getSupportActionBar().setCustomView(containerView, layoutParams);
	}
    
    /**
     * Draws two bitmaps side by side on a new ARGB bitmap, each vertically centred, with a small
     * gap and extra padding on the trailing side (right in left-to-right scripts, left otherwise).
     * If either bitmap is null the other is returned as is, so the result is null only when both
     * are.
     */
    public Bitmap combineImages(Bitmap image1, Paint paint1, Bitmap image2, Paint paint2) {
        if(image1 == null || image2 == null) {
            return image1 != null ? image1 : image2;
        }
        int w1 = image1.getScaledWidth(getResources().getDisplayMetrics());
        int h1 = image1.getScaledHeight(getResources().getDisplayMetrics());
        
        int w2 = image2.getScaledWidth(getResources().getDisplayMetrics());
        int h2 = image2.getScaledHeight(getResources().getDisplayMetrics());
        
        int widthPx = UIUtils.getSizeInPixels(2);
        int paddPx = UIUtils.getSizeInPixels(3);


        // The shorter image is offset by half the height difference: heights 48 and 32 put the
        // second image at y = (48 − 32) / 2 = 8.
        int y1 = 0;
        int y2 = 0;
        if(h1 < h2) {
            y1 = (h2 - h1) / 2;
        } else if (h1 > h2) {
            y2 = (h1 - h2) / 2;
        }
        
        // Width is both images plus the gap and the padding: with widths 48 and 24 and, say, a 4
        // px gap and 6 px padding, the result is 82 × 48 px.
        Bitmap result  = Bitmap.createBitmap(w1 + widthPx + w2 + paddPx, Math.max(h1, h2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        
        if (UIUtils.IS_LTR_SCRIPT)
        {
			canvas.drawBitmap(image1, 0, y1, paint1);
			canvas.drawBitmap(image2, w1+widthPx, y2, paint2);
		}
		else
		{
			canvas.drawBitmap(image1, paddPx, y1, paint1);
			canvas.drawBitmap(image2, paddPx + w1+widthPx, y2, paint2);
		}
        
        
        return result;
    }
	
	/**
	 * Turns the field into a read-only search trigger: no cursor, no keyboard input (TYPE_NULL),
	 * and taps go to onSearchClicked. The field takes the search item's id, which is how
	 * onActionBarActionUpdated and onFilterIconUpdated find it later. The trailing icon is the
	 * microphone in hint mode when a right filter icon id is set, the clear icon when real text is
	 * shown, and none otherwise.
	 */
	private void setActionBarSearchCustomView(EditText editTextSearch) {

		int iconId = 0;
		if(editTextSearch != null) {
			
			editTextSearch.requestFocus();
			editTextSearch.setCursorVisible(false);
			editTextSearch.setOnClickListener(mOnSearchViewClicked);
			editTextSearch.setInputType(InputType.TYPE_NULL);
			
			
			if (mActionBarState.getActionSearchItem() != null) {
				editTextSearch.setId(mActionBarState.getActionSearchItem().getActionBarItemId());
				if(mActionBarState.getActionSearchItem().isActionBarItemLabelAsHint()){
					editTextSearch.setHint(mActionBarState.getActionSearchItem().getActionBarItemLabel());	
					iconId = mActionBarState.getSearchBarRightFilterIconId() != 0 ? R.drawable.gem_microphone : 0;
				}else{ 
					editTextSearch.setText(mActionBarState.getActionSearchItem().getActionBarItemLabel());
					iconId = R.drawable.gem_clear;
				}			
			}
			setSearchBoxOnTouchListener(editTextSearch);			
			setSearchBarCompoundDrawables(editTextSearch, iconId);
		}
	}
    
    /**
     * Builds the leading filter icon and optional trailing icon of a search field. A filter icon
     * id of 0 or 1 selects the offline or online default and other non-negative ids the generic
     * search icon, all tinted; a negative id uses the state's own bitmap. A secondary icon, if
     * present, is merged beside the filter icon with combineImages. Text is dark gray in day
     * colours.
     */
    public void setSearchBarCompoundDrawables(final EditText editTextSearch, int iconId) {
		
		// The bitmap density is taken from the larger physical dpi; below 240 it is raised by a
		// quarter, so the bitmap is drawn smaller: xdpi 200 and ydpi 190 give 200, which becomes
		// 250, while 320 stays 320.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int density = (int)Math.max(metrics.xdpi, metrics.ydpi);

		boolean bDay = !ThemeManager.areNightColorsSet();
        
		int filterIconId = mActionBarState.getSearchBarFilterIconId();
		boolean addDefaultIcon = false;
		int filteredDefaultIconId = R.drawable.gem_search;
		if(filterIconId == 0){
        	filteredDefaultIconId = R.drawable.gem_search_offline;
		}else if(filterIconId == 1){
			filteredDefaultIconId = R.drawable.gem_search_online;
		}
		
		Bitmap filterIconBitmap = null;
		if(filterIconId < 0){
			filterIconBitmap = mActionBarState.getSearchBarFilterIcon();						
		}else{
			filterIconBitmap = BitmapFactory.decodeResource(getResources(), filteredDefaultIconId);
			// only the default icons get tinted
			addDefaultIcon = true;
		}
		
		Bitmap iconBitmap = null;
		// The secondary icon is drawn untinted while the filter icon is tinted through the paint;
		// argument order keeps the filter icon on the leading side in both script directions.
		if (mActionBarState.getSearchBarSecondaryFilterIcon() != null) {			
			iconBitmap = mActionBarState.getSearchBarSecondaryFilterIcon();
			iconBitmap.setDensity(density < 240 ? (int)(density * 1.25f) : density);
	        Paint paint = new Paint();
	        paint.setColorFilter(bDay ? 
	        		new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP)
	        		: new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
	        
	        if (UIUtils.IS_LTR_SCRIPT)
	        	filterIconBitmap = combineImages(filterIconBitmap, paint, iconBitmap, null); 
			else
	        	filterIconBitmap = combineImages(iconBitmap, null, filterIconBitmap, paint);

			// the combined image is already tinted through the paint
			addDefaultIcon = false;
		} 
		else {
			if(filterIconBitmap != null) {
				if(filterIconId < 0){
					filterIconBitmap.setDensity(density < 240 ? (int)(density * 1.25f) : density);
					editTextSearch.setCompoundDrawablePadding(UIUtils.getSizeInPixels(4));
				}
            }
		}
		
		Drawable filterDrawable = new BitmapDrawable(getResources(), filterIconBitmap);
		if(addDefaultIcon){
			if (bDay)
				filterDrawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
			else
				filterDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);		
		}
				
		
		// The trailing icon is always tinted, dark gray by day and white by night, whatever its
		// source.
		Drawable icon = null;
		if(iconId != 0) {
			icon = getResources().getDrawable(iconId);	
			if (bDay)
				icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
			else
				icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);	
		}		
		
		if (UIUtils.IS_LTR_SCRIPT)
			editTextSearch.setCompoundDrawablesWithIntrinsicBounds(filterDrawable, null, icon, null);
		else
			editTextSearch.setCompoundDrawablesWithIntrinsicBounds(icon, null, filterDrawable, null);
        
        if (bDay)
			editTextSearch.setTextColor(Color.DKGRAY);        
	}
    
    /**
     * Handles taps on the trailing icon (right edge in left-to-right scripts, left edge
     * otherwise). A tap there clears the text and consumes the event; in the map activity it also
     * notifies the listener. Any other touch returns false so the field's normal click handling
     * runs.
     */
    public void setSearchBoxOnTouchListener(final EditText editTextSearch) {
		// handles taps on the clear icon
		editTextSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables returns left, top, right, bottom, so index 0 is the left
				// icon and index 2 the right icon.
				final int DRAWABLE_LEFT = 0;
				final int DRAWABLE_RTL_RIGHT = 2;
				final int DRAWABLE_MIDDLE = 1;
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					Drawable[] drawables = editTextSearch.getCompoundDrawables();
					if (UIUtils.IS_LTR_SCRIPT)
					{
						if(drawables != null && drawables.length > DRAWABLE_RTL_RIGHT && drawables[DRAWABLE_RTL_RIGHT] != null && drawables[DRAWABLE_RTL_RIGHT].getBounds() != null) {			
							// The map activity compares the raw screen X with the field's right
							// edge; other activities use the view-local X.
							float touchValue = m_bMapActivity ? event.getRawX() : event.getX();
							if (touchValue >= (editTextSearch.getRight() - drawables[DRAWABLE_RTL_RIGHT].getBounds().width())) {				
								// Records whether the field was already empty before clearing: a
								// second tap on an empty field is reported as a filter-button
								// click; otherwise the listener gets an empty value and the
								// trailing icon is removed, leaving only the search icon.
								boolean set = false;
								if (m_bMapActivity) {
									Editable txt = editTextSearch.getText();
									String s = txt != null ? txt.toString() : null;
									if(s != null && s.length() == 0){
										set = true;
									}
								}
								
								editTextSearch.setText("");
								// clear icon was pressed and as a result text was cleared
								if (m_bMapActivity && mActionBarState.getGEMActionBarListener() != null) {
									if (set) {
										mActionBarState.getGEMActionBarListener().onActionBarFilterButtonClicked();
									}
									else {
										mActionBarState.getGEMActionBarListener().onActionItemValueChanged("");
										editTextSearch.setCompoundDrawablesWithIntrinsicBounds(drawables[DRAWABLE_LEFT], null, null, null);
									}
								}

								return true;
							}
						}						
					}
					else
					{							
						// Mirror of the branch above for right-to-left scripts, where the clear
						// icon is the left drawable and the search icon stays on the right.
						if(drawables != null && drawables.length > DRAWABLE_RTL_RIGHT && drawables[DRAWABLE_LEFT] != null && drawables[DRAWABLE_LEFT].getBounds() != null) {			
							float touchValue = m_bMapActivity ? event.getRawX() : event.getX();
							if (touchValue <= (editTextSearch.getLeft() + drawables[DRAWABLE_LEFT].getBounds().width())) {				
								boolean set = false;
								if (m_bMapActivity) {
									Editable txt = editTextSearch.getText();
									String s = txt != null ? txt.toString() : null;
									if(s != null && s.length() == 0) {
										set = true;
									}
								}
								
								editTextSearch.setText("");
								// clear icon was pressed and as a result text was cleared
								if (m_bMapActivity && mActionBarState.getGEMActionBarListener() != null) {
									if (set) {
										mActionBarState.getGEMActionBarListener().onActionBarFilterButtonClicked();
									} 
									else {
										mActionBarState.getGEMActionBarListener().onActionItemValueChanged("");
										editTextSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, drawables[DRAWABLE_RTL_RIGHT], null);
									}
								}
								
								return true;
							}
						}	
					}
				}
				return false;
			}
		});
	}
    
    /**
     * Fills the two-line route-overview layout. Line one is the from value plus its label; line
     * two is the to value plus its label and, when defined, the via value plus its label. Word
     * order reverses in right-to-left scripts. Place values are coloured gray and labels are bold.
     * Nothing is filled unless all four views exist and both from and to values are non-null.
     */
    private void setActionBarSearchCustomViewRouteOverview(View containerView) {
    	if(containerView != null) {
    		
    		boolean bDay = !ThemeManager.areNightColorsSet();
        	
        	LinearLayout layout = (LinearLayout)containerView.findViewById(
        			R.id.gem_actionBarIcon_multiple_lines_containter);
        	TextView fromTextView = (TextView)containerView.findViewById(
        			R.id.gem_text_search_multiple_lines_1);
        	TextView toTextView = (TextView)containerView.findViewById(
        			R.id.gem_text_search_multiple_lines_2);
        	ImageView iconImageView = (ImageView)containerView.findViewById(
        			R.id.gem_actionBarIcon_multiple_lines);
        	if (layout != null && fromTextView != null && toTextView != null && iconImageView != null)
			{
				// original values
				final String originalFrom = mActionBarState.getSearchBarFromValue(true);
				// getSearchBar...Value(true) returns the place text and (false) the label shown
				// beside it; both labels are used unchecked below, so they must be non-null
				// whenever the place values are.
				final String preFrom = mActionBarState.getSearchBarFromValue(false);
				final String originalTo = mActionBarState.getSearchBarToValue(true);
				final String postTo = mActionBarState.getSearchBarToValue(false);

				if (originalFrom != null && originalTo != null)
				{
					layout.setBackground(getResources().getDrawable(bDay ? R.drawable.rounded_edge_background_day : R.drawable.rounded_edge_background_night));
					fromTextView.setTextColor(bDay ? Color.BLACK : Color.WHITE);
					toTextView.setTextColor(bDay ? Color.BLACK : Color.WHITE);


					// A declared via is dropped when either of its two strings is null, so later
					// index arithmetic only runs with both present.
					boolean bViaDefined = mActionBarState.searchBarHasVia();
			
					String via = null;
					String postVia = null;
			
					if (bViaDefined)
					{
						via = mActionBarState.getSearchBarViaValue(true);
						postVia = mActionBarState.getSearchBarViaValue(false);
			
						if (via != null && postVia != null)
						{
							// trim
							via = via.trim();
							postVia = postVia.trim();
			
							// drop everything from the first '%'
							int sIndex = via.indexOf('%');
							// Everything from the first '%' is cut off; a '%' at index 0 is left
							// alone because only positive indexes count.
							if (sIndex > 0)
								via = via.substring(0, sIndex).trim();
						}
						else
							bViaDefined = false;
					}
			
			
					// trim the original main values
					String from = originalFrom.trim();
					String to = originalTo.trim();
			
					// drop everything from the first '%'
					int fs = from.indexOf('%');
					int ts = to.indexOf('%');
					// Example: from "Home %x" with label "Start" becomes "Home", so line one reads
					// "Home Start" in left-to-right scripts, with gray on 0..4 and bold on 5..10.
					if (fs > 0)
						from = from.substring(0, fs).trim();
			
					String sFromFrom;
					
					if (UIUtils.IS_LTR_SCRIPT)
						sFromFrom = from +" "+preFrom;
					else
						sFromFrom = preFrom +" "+from;
			
					if (ts > 0)
						to = to.substring(0, ts).trim();
			
					String sFromTo;
					if (UIUtils.IS_LTR_SCRIPT)
					{
						sFromTo = to +" "+postTo;
			
						if (bViaDefined)
							sFromTo += " "+via +" "+postVia;
			
					}
					else
					{
						sFromTo = postTo +" "+to;
			
						if (bViaDefined)
							sFromTo = postVia +" " +via+" "+sFromTo;
			
					}
				
					SpannableString wordtoSpanFrom = new SpannableString(sFromFrom);
					SpannableString wordtoSpanTo = new SpannableString(sFromTo);
				
					if (UIUtils.IS_LTR_SCRIPT)
					{
						int r = bDay ? Color.DKGRAY : Color.LTGRAY;
				
						wordtoSpanFrom.setSpan(new ForegroundColorSpan(r), 0, from.length(), 0);
						wordtoSpanFrom.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), from.length()+1, sFromFrom.length(), 0);
					}
					else
					{
						int r = bDay ? Color.DKGRAY : Color.LTGRAY;
						wordtoSpanFrom.setSpan(new ForegroundColorSpan(r), preFrom.length()+1, sFromFrom.length(), 0);
						wordtoSpanFrom.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, preFrom.length(), 0);
					}
				
					if (UIUtils.IS_LTR_SCRIPT)
					{
						if (bViaDefined)
						{
							// Span offsets for left-to-right with via: to "Park", postTo "End",
							// via "Bridge", postVia "Via" give "Park End Bridge Via" (19 chars);
							// gray 0..4, bold 5..8, s1 = 4+1+3+1 = 9, gray 9..15, ops = 9+6+1 =
							// 16, bold 16..19.
							int s = to.length();
							int e = postTo.length();
				
							int s1 = s+1+e+1;
							int e1 = via.length();
							int ops = s1 + e1+1;
							int ope = sFromTo.length();
				
							int r = bDay ? Color.DKGRAY : Color.LTGRAY;
							wordtoSpanTo.setSpan(new ForegroundColorSpan(r), 0, to.length(), 0);
							wordtoSpanTo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), to.length()+1, to.length()+1+postTo.length(), 0);
				
							r = bDay ? Color.DKGRAY : Color.LTGRAY;
							wordtoSpanTo.setSpan(new ForegroundColorSpan(r), s1, s1 + e1, 0);
							wordtoSpanTo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), ops, ope, 0);
						}
						else
						{
							int r = bDay ? Color.DKGRAY : Color.LTGRAY;
				
							wordtoSpanTo.setSpan(new ForegroundColorSpan(r), 0, to.length(), 0);
							wordtoSpanTo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), to.length()+1, sFromTo.length(), 0);
						}
					}
					else
					{
						if (bViaDefined)
						{
							// Right-to-left with via, the text is postVia, via, postTo, to: bold
							// covers postVia (0..s), gray covers via, s1 is where postTo starts
							// and is bold, and the rest from ops is the gray destination.
							int s = postVia.length();
							int e = via.length();
				
							int s1 = s+1+e+1;
							int e1 = postTo.length();
							int ops = s1 + e1+1;
							int ope = sFromTo.length();
				
							int r = bDay ? Color.DKGRAY : Color.LTGRAY;
				
							wordtoSpanTo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s, 0);
							wordtoSpanTo.setSpan(new ForegroundColorSpan(r), s + 1, s + 1 + e, 0);
				
							r = bDay ? Color.DKGRAY : Color.LTGRAY;
				
							wordtoSpanTo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), s1, s1 + e1, 0);
							wordtoSpanTo.setSpan(new ForegroundColorSpan(r), ops, ope, 0);
						}
						else
						{
							int r = bDay ? Color.DKGRAY : Color.LTGRAY;
				
							wordtoSpanTo.setSpan(new ForegroundColorSpan(r), postTo.length() + 1, sFromTo.length(), 0);
							wordtoSpanTo.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, postTo.length(), 0);
						}
					}
					
					fromTextView.setText(wordtoSpanFrom);
					// Each line is limited to one line; ellipsizing at the end is applied only in
					// left-to-right scripts.
					fromTextView.setMaxLines(1);
					fromTextView.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
					
					toTextView.setText(wordtoSpanTo);
					toTextView.setMaxLines(1);
					toTextView.setEllipsize(UIUtils.IS_LTR_SCRIPT ? TextUtils.TruncateAt.END : null);
					
					// The route icon is tinted dark gray by day and white by night; without a
					// bitmap the layout's default image stays.
					Bitmap b = mActionBarState.getSearchBarFilterIcon();
					if (b != null)
					{
						iconImageView.setImageBitmap(b);
						
						if (bDay)
							iconImageView.setColorFilter(Color.DKGRAY);
						else
							iconImageView.setColorFilter(Color.WHITE);															
					}
				}
			}
    	}
    }
	
	// Adds the action items in the option menu
	private void addActionItems(Menu menu) {
		
		for (int i = 0; i < mActionBarState.getActionBarActionItemsCount(); i++) {
			ActionBarItem itemAction = mActionBarState.getActionBarActionItem(i);
			
			// if action item type is down and we have a split action bar type - add
			// the item to the option menu
			if (mActionBarState.getGEMActionBarType() == GEMActionBarData.GEMActionBarType.SPLIT) {
				if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.DOWN) {
					addMenuItem(menu, itemAction);
				}
			}
			else addMenuItem(menu, itemAction);
		}
	}
	
	// Adds a menu item to the option menu
	private void addMenuItem(Menu menu, final ActionBarItem itemAction) {
		// label value
		MenuItem item = menu.add(itemAction.getActionBarItemLabel());
		
		
		// Items that are always shown use SHOW_AS_ACTION_ALWAYS, others go to the overflow. An
		// icon replaces the label; only items without an icon get WITH_TEXT so the label appears.
		if (itemAction.isActionBarItemAlwaysAsAction()) {
			// If icon is not null - set only icon value
			if (itemAction.getActionBarItemIcon() != null) {
				item.setIcon(new BitmapDrawable(getResources(), itemAction.getActionBarItemIcon()));
				MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			else {
				item.setTitle(itemAction.getActionBarItemLabel());
				MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
		else {
			// If icon is not null - set only icon value
			if (itemAction.getActionBarItemIcon() != null) {
				item.setIcon(new BitmapDrawable(getResources(), itemAction.getActionBarItemIcon()));
				MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
			}
			else {
				item.setTitle(itemAction.getActionBarItemLabel());
				MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
		
		// The click forwards item id, bar type and view id to the bar listener and always reports
		// the event as handled, even when no listener is set.
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				if (mActionBarState.getGEMActionBarListener() != null)
					mActionBarState.getGEMActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
				return true;
			}
			
		});		
	}
	
	// Adds up action items to the action bar
	private void addUpActionItems(LinearLayout actionParentView) {

		// Items are right-aligned. A title label is added first only when there are no up-left
		// items, the title is enabled and search is off; it takes the activity title and, without
		// a home icon, a medium left margin.
		actionParentView.setGravity(Gravity.RIGHT);

		if (mActionBarState.getActionBarActionUpLeftItemsCount() == 0 && mActionBarState.isActionBarTitleEnabled() && !mActionBarState.isActionBarSearchEnabled())
		{
			RelativeLayout actionBarItem = (RelativeLayout)getLayoutInflater().inflate(R.layout.gem_action_bar_simple_textview, null);
			TextView actionLabel = (TextView)actionBarItem.findViewById(R.id.gem_actionLabel);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

			int leftMarg = mActionBarState.isActionBarHomeEnabled() ? 0 : (int)getResources().getDimension(R.dimen.gem_marginMedium);
			params.setMargins(leftMarg, 0, 0, 0);

			actionLabel.setLayoutParams(params);
			actionLabel.setText(getTitle());
			actionBarItem.setGravity(Gravity.LEFT);
			actionParentView.addView(actionBarItem);
		}

		boolean bJustify = false;
		int upActionsCount = mActionBarState.getActionBarActionUpItemsCount();
		GEMActionBarData.GEMActionBarItemsAlignment alignmentType = mActionBarState.getGEMActionBarItemsAlignment(true);
		// Justified alignment uses item padding on both sides and flexible spacers between items;
		// otherwise padding is one toolbar padding plus four toolbar deflates per side, for
		// example 12 + 4 × 2 = 20 px.
		if(alignmentType == GEMActionBarData.GEMActionBarItemsAlignment.EJustify) {
			bJustify = true;
		}
		
		
		if(bJustify) {
			actionParentView.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionItemPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionItemPadding), 0);
		}
		else {
			int padd = getResources().getDimensionPixelSize(R.dimen.toolbar_padding);
			padd += 4 * getResources().getDimensionPixelSize(R.dimen.toolbar_deflate);
			actionParentView.setPadding(padd, 0, padd, 0);
		}
		
		for (int i = 0; i < upActionsCount; i++) {
			
			//read action items from the list
			ActionBarItem itemAction = mActionBarState.getActionBarActionUpItem(i);
			
			// add the item to the tab bar
			addActionItemToCustomView(actionParentView, itemAction);

			// add separator between actions if is the case
			if (i < mActionBarState.getActionBarActionUpItemsCount() - 1) {
				// Spacers are only added between items, never after the last, and only for
				// justified alignment.
				if (bJustify)
					addActionItemsSeparator(actionParentView);
			}
		}
	}
	
	// Adds down action items to the bottom action bar
	@SuppressWarnings("deprecation")
	private void addDownActionItems() 
	{
		// With no state or no down items the footer slides out, unless a slide-out is already
		// running.
		if (mActionBarState == null)
		{
			if (!bottomActionBarIsHiding)
				hideBottomActionBar(0);

			return;
		}
		
		if (mActionBarState.getActionBarActionDownItemsCount() <= 0)
		{
			if (!bottomActionBarIsHiding)
				hideBottomActionBar(0);
			return;
		}

		LinearLayout actionParentView = (LinearLayout) findViewById(R.id.footer);

		if (actionParentView == null)
			return;

		// A rebuild during a slide-out cancels the hide: clearing the flag before clearAnimation
		// means the end callback, which clearAnimation may fire, leaves the footer visible.
		if(bottomActionBarIsHiding)
		{
			bottomActionBarIsHiding = false;
		}

		actionParentView.clearAnimation();

		boolean bJustify = false;
		GEMActionBarData.GEMActionBarItemsAlignment alignmentType = mActionBarState.getGEMActionBarItemsAlignment(false);
		if(alignmentType == GEMActionBarData.GEMActionBarItemsAlignment.EJustify) {
			bJustify = true;
		}

		// Captured before rebuilding so that only a footer that was hidden slides in; a visible
		// one is refilled without animation.
		boolean wasInvisible = actionParentView.getVisibility() != View.VISIBLE;

		actionParentView.removeAllViews();


		if (ThemeManager.areNightColorsSet())
			actionParentView.setBackground(getResources().getDrawable(R.drawable.top_shadow_background_night));
		else
			actionParentView.setBackground(getResources().getDrawable(R.drawable.top_shadow_background));
	
		if (bJustify) {
			int hPadd = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionItemPadding);
			actionParentView.setPadding(hPadd, 0, hPadd, 0);
		}
		else {
			actionParentView.setPadding(0, 0, 0, 0);
		}
		
		int upActionsCount = mActionBarState.getActionBarActionDownItemsCount();
		int numActions = upActionsCount - 1;

		// Footer height is the bar height minus twice the toolbar padding, the same value
		// getBottomBarHeight reports.
		int h = getActionBarHeight(false);
		h -= 2 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);

		// The footer's params type depends on its parent in the layout; only RelativeLayout and
		// LinearLayout parents are handled.
		if (actionParentView.getLayoutParams() != null)
			if (actionParentView.getLayoutParams() instanceof RelativeLayout.LayoutParams)
				((RelativeLayout.LayoutParams)actionParentView.getLayoutParams()).height = h;
			else
				((LinearLayout.LayoutParams)actionParentView.getLayoutParams()).height = h;
					
		for (int i = 0; i < upActionsCount; i++) {
			
			//read action items from the list
			ActionBarItem itemAction = mActionBarState.getActionBarActionDownItem(i);

			if(itemAction == null)
				continue;

			// add the item to the tab bar
			addDownActionItemToCustomView(actionParentView, itemAction);

			// add separator between actions if is the case
			if (i < numActions) {
				if (bJustify)
					addActionItemsSeparator(actionParentView);
			}
		}
		// Duration 0 makes the slide-in immediate while still running the animation listener.
		if (wasInvisible)
			animate(actionParentView, true, 0);

		// Consumes every touch that reaches the footer itself so it does not pass through to views
		// underneath, such as the map; child buttons still get their own clicks first.
		actionParentView.setOnTouchListener(new View.OnTouchListener() {

    		@Override
    		public boolean onTouch(View view, MotionEvent arg1) {
    			return true;
    		}
		});
  
	}

	/**
	 * True from the start of a slide-out until its end callback; addDownActionItems clears it to
	 * cancel a slide-out in progress.
	 */
	private boolean bottomActionBarIsHiding = false;
	/**
	 * Slides the footer out over 500 ms; does nothing when it is missing or not visible. Callers
	 * pass different reason values, which do not change the behaviour.
	 */
	void hideBottomActionBar(int reason)
	{
		LinearLayout parentView = (LinearLayout) findViewById(R.id.footer);

		if (parentView == null || parentView.getVisibility() != View.VISIBLE)
			return;

		bottomActionBarIsHiding = true;
		
		animate(parentView, false, 500);
	}

	/**
	 * Opening makes the view visible before sliding in; closing slides out and hides it (GONE) at
	 * the end only if the hide was not cancelled meanwhile. A duration of 0 or more overrides the
	 * animation resource's duration.
	 */
	public void animate(final LinearLayout parentView, final boolean open, int duration)
	{
		if(parentView != null){
					
			Animation animation = null;
			if(open){
				parentView.setVisibility(View.VISIBLE);
				animation = AnimationUtils.loadAnimation(this, R.anim.gem_anim_bottom_bar_slide_in);
			}else{				
				animation = AnimationUtils.loadAnimation(this, R.anim.gem_anim_bottom_bar_slide_out);
				
			}
			if(animation != null)
			{
				animation.setAnimationListener(new Animation.AnimationListener() {					
					
					@Override
					public void onAnimationStart(Animation animation) {						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						parentView.clearAnimation();	
						if(!open && bottomActionBarIsHiding)
							parentView.setVisibility(View.GONE);
						bottomActionBarIsHiding = false;
					}
				});
				if(duration >= 0)
					animation.setDuration(duration);
				parentView.startAnimation(animation);
			}
		}		
	}
	
	/**
	 * Grows a view from height 0 to its measured height over the given time, then sets the height
	 * to WRAP_CONTENT. It is measured at the parent's exact width when known, otherwise unbounded.
	 * Example: a target of 200 px gives 50 px at interpolated time 0.25. A negative duration or
	 * null view does nothing; layout params must exist.
	 */
	public static void expand(final View v, int duration) 
	{
		if (v != null && duration >= 0)
		{
		    int parentWidth = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
		    v.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
		            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		    final int targetHeight = v.getMeasuredHeight();
	
		    v.getLayoutParams().height = 0;
		    v.setVisibility(View.VISIBLE);
		    Animation a = new Animation()
		    {
		        @Override
		        protected void applyTransformation(float interpolatedTime, Transformation t) 
		        {
		            v.getLayoutParams().height = interpolatedTime == 1
		                    ? ViewGroup.LayoutParams.WRAP_CONTENT
		                    : (int)(targetHeight * interpolatedTime);
		            v.requestLayout();
		        }
	
		        @Override
		        public boolean willChangeBounds() 
		        {
		            return true;
		        }
		    };
	
		    a.setDuration(duration);
		    v.startAnimation(a);
		}
	}

	/**
	 * Shrinks a view from its last measured height to 0 and marks it GONE at the end: 200 px gives
	 * 150 px at time 0.25. The height is left at 0, so a later expand has to measure again, which
	 * it does.
	 */
	public static void collapse(final View v, int duration) 
	{
		if (v != null && duration >= 0)
		{
		    final int initialHeight = v.getMeasuredHeight();
	
		    Animation a = new Animation()
		    {
		        @Override
		        protected void applyTransformation(float interpolatedTime, Transformation t) 
		        {
		            if(interpolatedTime == 1)
		                v.setVisibility(View.GONE);
		            else
		            {
		                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
		                v.requestLayout();
		            }
		        }
	
		        @Override
		        public boolean willChangeBounds() 
		        {
		            return true;
		        }
		    };
	
		    a.setDuration(duration);
		    v.startAnimation(a);
		}
	}
	
	
	// Adds a separator between action items
	private void addActionItemsSeparator(LinearLayout actionParentView) {
		LinearLayout spaceItem = new LinearLayout(getBaseContext());
		// Zero width with weight 1, so all spacers share the leftover width equally and spread the
		// items.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        spaceItem.setLayoutParams(params);
        actionParentView.addView(spaceItem);
	}
	
	/**
	 * Only in full-screen application mode, a pressed button turns solid teal and is cleared to
	 * transparent on release. Returning false leaves the click handling in place.
	 */
	private void setCustomButtonBackgroundColor(final View btn)
	{
		if (btn != null)
		{
			if(GEMApplication.getInstance().isFullScreenApp()) {
				btn.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
								btn.setBackgroundColor(Color.argb(0xFF, 0, 150, 136));
								break;
							case MotionEvent.ACTION_UP:
								btn.setBackgroundColor(Color.argb(0, 0, 0, 0));
								break;
						}
	
						return false;
					}
				});
			}
		}
	}

	// Add a custom up action item
	private void addActionItemToCustomView(LinearLayout actionParentView, final ActionBarItem itemAction) {
		
		// Icon items use the up-action layout; items without an icon become a title, progress or
		// upper-cased text view. UP_LEFT items are inserted at index 0 and turn the home icon off
		// in the state, so later display-option calls hide it.
		if (itemAction.getActionBarItemIcon() != null) {
			// Set inflater layout
			final RelativeLayout actionBarItem = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.gem_action_bar_up_action, null);
			if(actionBarItem == null)
				return;
			
			
			// action item icon value
			final ImageView actionIcon = (ImageView) actionBarItem.findViewById(R.id.gem_actionBarIcon);
			actionBarItem.setEnabled(itemAction.isActionBarItemEnabled());
			if (actionIcon != null) {
				actionIcon.setImageBitmap(itemAction.getActionBarItemIcon());
				// Only system-coloured icons are tinted: light gray when disabled, the day map
				// button colour in the map activity by day; otherwise the bitmap keeps its
				// colours.
				if (itemAction.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal()) {
					if (!itemAction.isActionBarItemEnabled()) 
						actionIcon.setColorFilter(getResources().getColor(R.color.light_gray));
					else if (!ThemeManager.areNightColorsSet() && m_bMapActivity) 
						actionIcon.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));					   
				}
			}
						
			actionBarItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mActionBarState.getGEMActionBarListener() != null)
						mActionBarState.getGEMActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
				}
			});
			
			setCustomButtonBackgroundColor(actionBarItem);
			
			// The view id is the item id, which the listener callbacks use to find and update this
			// view.
			actionBarItem.setId(itemAction.getActionBarItemId());
			
			// Add action item to the custom view
			if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
				actionParentView.addView(actionBarItem, 0);
				mActionBarState.setActionBarHomeEnabled(false);
			}
			else
			{
				actionParentView.addView(actionBarItem);
			}
		}
		else
		{
			boolean hasTitile = itemAction.hasTitleStyle();
			boolean hasProgresBar = itemAction.hasProgressBar();
			RelativeLayout actionBarItem;
			
			if (hasTitile) 			
				actionBarItem = getActionOfTypeTitle(itemAction.getActionBarItemLabel(),itemAction.getActionBarItemId());					
			else if(hasProgresBar)
				actionBarItem = getActionOfTypeTextWithProgress(itemAction);
			else 						
				actionBarItem = getActionOfTypeText(itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()),itemAction.getActionBarItemId(), -1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
			
			if(actionBarItem != null) {
				actionBarItem.setOnClickListener(new View.OnClickListener() {
										
					@Override
					public void onClick(View v) {
						if (mActionBarState.getGEMActionBarListener() != null)
							mActionBarState.getGEMActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
					}
				});
								
				// Only the progress layout contains this bar. The value 0..1 is scaled to 0..100
				// and rounded: 0.374 becomes 37.
				ProgressBar progressBar = (ProgressBar)actionBarItem.findViewById(R.id.gem_actionProgressBar);
				if(progressBar != null){	
					if(itemAction.progressBarIsVisible()){
						if(progressBar.getVisibility() != View.VISIBLE)
							progressBar.setVisibility(View.VISIBLE);
					}
					else if(progressBar.getVisibility() == View.VISIBLE)
							progressBar.setVisibility(View.GONE);
					progressBar.setProgress(Math.round(itemAction.getProgressBarValue() * 100));
				}
				
				
				setCustomButtonBackgroundColor(actionBarItem);
				
				// Add action item to the custom view
				if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP_LEFT) {
					mActionBarState.setActionBarHomeEnabled(false);
					actionParentView.addView(actionBarItem, 0);
				}
				else {
					actionParentView.addView(actionBarItem);
				}
			}
			else if (itemAction.getActionBatItemPosition() == ActionBarItem.ActionBarItemPosition.UP) 
			{
				// adjust padding text item
				actionParentView.setPadding(0, 0, UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionTextItemPadding), 0);
			}
		}
	}
	
	// Add a custom down action item
	private void addDownActionItemToCustomView(LinearLayout actionParentView, final ActionBarItem itemAction) 
	{
		// Builds one footer item: an icon view, with a badge layout when the item has a badge, or
		// an upper-cased text view. Each item reports clicks to the bar listener with its id, bar
		// type and view id.
		if (itemAction == null)
			return;

	
		// icon action or text action
		if (itemAction.getActionBarItemIcon() != null) 
		{

			RelativeLayout actionBarItem;

			final int badgeNumber = itemAction.getBadgeNumber();
			final boolean hasBadgeNumber = itemAction.hasBadgeNumber();

			if(hasBadgeNumber)
				actionBarItem = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.gem_action_bar_up_badge_action, null);
			else
				actionBarItem = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.gem_action_bar_up_action, null);

			if(actionBarItem == null)
				return;
			
			ImageView actionIcon = (ImageView) actionBarItem.findViewById(R.id.gem_actionBarIcon);
			actionBarItem.setId(itemAction.getActionBarItemId());
			actionBarItem.setEnabled(itemAction.isActionBarItemEnabled());

			if(actionIcon != null)
			{
				actionIcon.setImageBitmap(itemAction.getActionBarItemIcon());
				if (itemAction.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal())
				{					
					if (!itemAction.isActionBarItemEnabled())
						actionIcon.setColorFilter(getResources().getColor(R.color.light_gray));
					else if (!ThemeManager.areNightColorsSet() && 
							(m_bMapActivity || m_bPublicTransportRoutesActivity)) 
						actionIcon.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
				}
			}
			
			actionBarItem.setOnClickListener(new View.OnClickListener() {
								
				@Override
				public void onClick(View v) {
					if (mActionBarState.getGEMActionBarListener() != null)
						mActionBarState.getGEMActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
				}
			});
			
			if(hasBadgeNumber)
			{				
				// Badges show for 1..99, and -1 shows "!"; other values leave the badge as the
				// layout defines it.
				if(badgeNumber > 0 && badgeNumber <= 99 || badgeNumber == -1)
				{
					TextView badgeTextView = (TextView) actionBarItem
							.findViewById(R.id.gem_badgeNumber);

					if (badgeTextView != null) {

						badgeTextView.setVisibility(View.VISIBLE);
						
						// Two-digit counts use 75% of the text size: 36 px becomes 27 px.
						if(badgeNumber >= 10) {
							// smaller text size for two-digit numbers
							badgeTextView
									.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											badgeTextView.getTextSize() * 0.75f);
						}
						
						if(badgeNumber == -1)
							badgeTextView.setText("!");
						else
							badgeTextView.setText(Integer.toString(badgeNumber));
					}
				}			
			}
			
			setCustomButtonBackgroundColor(actionBarItem);
			
			actionParentView.addView(actionBarItem);
		} else {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout actionOfTypeText = getActionOfTypeText(itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()), itemAction.getActionBarItemId(), -1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
			if(actionOfTypeText != null) {
				actionOfTypeText.setOnClickListener(new View.OnClickListener() {
										
					@Override
					public void onClick(View v) {
						if (mActionBarState.getGEMActionBarListener() != null)
							mActionBarState.getGEMActionBarListener().onActionBarItemClicked(itemAction.getActionBarItemId(), itemAction.getActionBarItemBarType(), itemAction.getViewId());
					}
				});
				
				setCustomButtonBackgroundColor(actionOfTypeText);
				
				actionOfTypeText.setLayoutParams(layoutParams);
				actionParentView.addView(actionOfTypeText);
			}
		}
	}
	
	/**
	 * Instance flag set by getGEMDefaultActionBarState; onConfigurationChanged and
	 * onPrepareOptionsMenu take different paths when it is true, and setBarsDimensions is skipped
	 * for default bars.
	 */
	private boolean defaultActionBar = false;
	/**
	 * Default description: split bar, standard navigation, right-aligned items; the boolean flags
	 * follow the GEMActionBarData constructor's parameter order.
	 */
	private GEMActionBarData getGEMDefaultActionBarState() {
		defaultActionBar = true;
		return new GEMActionBarData(GEMActionBarData.GEMActionBarType.SPLIT,
				GEMActionBarData.GEMActionBarNavigationType.STANDARD, GEMActionBarData.GEMActionBarItemsAlignment.ERight, 
				true, false, true, true, true, false);
	}
	
	/**
	 * Used when no shared GEMActionBarData instance exists yet: a partly transparent overlay bar
	 * with every other setting at its constructor default.
	 */
	private GEMActionBarData getGEMTestActionBarState() {
		GEMActionBarData testState = new GEMActionBarData();
		testState.setActionBarOverlayMode(true);
		testState.setActionBarPartialTransparent(true);

		return testState;
	}
	
	/**
	 * Applies window-level options from the description: the split bar option, an overlay theme
	 * (partly or fully transparent) when overlay mode is on and the subclass permits theming and
	 * transparent toolbars, and list navigation.
	 */
	private void setWindowActionBarAttributes() {
		// Set split action bar type
		// split bar used only in Android version 4.0 and above
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mActionBarState.getGEMActionBarType() == GEMActionBarData.GEMActionBarType.SPLIT) {
				getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
			}
		}
		
 
		if (mActionBarState.isActionBarInOverlayMode() && isThemable() && canUseTransparentToolbar())
		{
			if (mActionBarState.isActionBarPartialTransparent())
				setTheme(R.style.ThemeActionBarOverlayPartialTransparent);
			else
				setTheme(R.style.ThemeActionBarOverlay);
		}
		
		// Set navigation type
		if (mActionBarState.getGEMActionBarNavigationType() == GEMActionBarData.GEMActionBarNavigationType.LIST) 
			setActionBarNavigationMode(true);
	}
	
	/**
	 * Every custom-view path calls this so custom views are shown and the home and up options
	 * follow the state.
	 */
	protected void setActionBarDisplayOption() {
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
			getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
		}
	}
	
	/**
	 * Turns custom views off; when home is enabled, setDisplayOptions replaces all option flags
	 * with show-home and optionally home-as-up, so title and custom flags are cleared too.
	 */
	private void resetActionBarDisplayOption() {
		if(getSupportActionBar() == null)
			return;
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		if(mActionBarState.isActionBarHomeEnabled()){
			final int displayOption = mActionBarState.isActionBarHomeAsUpEnabled() ?
					ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME  : ActionBar.DISPLAY_SHOW_HOME;
			getSupportActionBar().setDisplayOptions(displayOption);
		}
	}
	
	/**
	 * Installs a spinner adapter over the navigation items and selects entry 0, which
	 * onNavigationItemSelected treats as a header rather than an action. Nothing happens without a
	 * bar or items.
	 */
	private void setActionBarNavigationMode(boolean resetPosition) 
	{
		if(getSupportActionBar() == null)
			return;
		
		if (mActionBarState.getActionBarNavigationItemsCount() <= 0)
			return;

		ArrayList<ActionBarItem> options = mActionBarState.getActionBarNavigationItems();
		
		if(options == null || options.size() == 0)
			return;
		
		CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getBaseContext(), 
				R.layout.gem_action_bar_simple_spinner_item, options, resetPosition);
		
		customSpinnerAdapter.setDropDownViewResource(R.layout.gem_action_bar_simple_spinner_item);

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(customSpinnerAdapter, this);
		getSupportActionBar().setSelectedNavigationItem(0);
	}
	
	
	/**
	 * Set once onPrepareOptionsMenu has run; updateTopButtonsAlignment does nothing before then.
	 */
	private boolean actionBarCreated = false;


	/**
	 * Builds the top bar from cached generic-view buttons: a right-aligned container of centre and
	 * right buttons plus, only when titles are allowed and there are no centre buttons, a title on
	 * the leading side. With right buttons present the title gets a right margin of one item width
	 * per button, for example 2 × 96 = 192 px. The result is installed as a wrap-content custom
	 * view with right gravity.
	 */
	public void addTopButtonsToActionBar(CachedViewData buttonsCahe, boolean hideTitle) {
		
		if(getSupportActionBar() == null || buttonsCahe == null) return;
				
		boolean showTitle = !hideTitle && buttonsCahe != null && buttonsCahe.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPTop.ordinal()) == 0;
		
		mActionBarState.setActionBarTitleEnabled(showTitle);
		getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
		
		RelativeLayout topLayoutBar = new RelativeLayout(getBaseContext());
		addTopButtons(topLayoutBar, buttonsCahe, hideTitle);
		
		if(showTitle){
			String title = buttonsCahe.getTitle();
			if (title != null && title.length() > 0)
			{
				LinearLayout abView = (LinearLayout)getLayoutInflater().inflate(R.layout.gem_action_bar_title_view, null);
				TextView abTitle = (TextView)abView.findViewById(R.id.gem_title);
				if (abTitle != null) {
					abTitle.setText(title);
									
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					if (UIUtils.IS_LTR_SCRIPT)
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					else
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					
					if (topLayoutBar.findViewById(RIGHT_BUTTONS_VIEW_ID) != null){
						LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						int marginRight = getResources().getDimensionPixelSize(R.dimen.gem_actionItemDirectionWidth) * buttonsCahe.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPRight.ordinal());
						titleParams.setMargins(0, 0, marginRight, 0);
						abTitle.setLayoutParams(titleParams);
					}
					abView.setLayoutParams(params);
					topLayoutBar.addView(abView);
				}
			}
		}
		
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams( Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        
		getSupportActionBar().setCustomView(topLayoutBar, layoutParams);
		setActionBarDisplayOption();
	}
	
	/**
	 * Replaces the custom view with a RelativeLayout holding the caller's options aligned right
	 * and an optional title on the leading side, and forces title display on. The current custom
	 * view is detached from its parent first; the caller's layout must have no parent, since
	 * addView rejects a child that already has one.
	 */
	public void addTopButtonsToActionBar(LinearLayout customActionBarOption, String title)
	{
		if(getSupportActionBar() == null)
			return;
		
		// retain the action bar options defined for the activity
		View currentCustomActionBarOption = getSupportActionBar().getCustomView();
		if (currentCustomActionBarOption != null) {
			ViewGroup parent = (ViewGroup) currentCustomActionBarOption.getParent();
			if (parent != null)
				parent.removeView(currentCustomActionBarOption);
		}

		
		RelativeLayout topLayoutBar = new RelativeLayout(getBaseContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		customActionBarOption.setLayoutParams(params);
		topLayoutBar.addView(customActionBarOption);
		
		mActionBarState.setActionBarTitleEnabled(true);
		setActionBarDisplayOption();
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		if(title != null && title.length() > 0)
        {
        	LinearLayout abView = (LinearLayout)getLayoutInflater().inflate(R.layout.gem_action_bar_title_view, null);
     		TextView abTitle = (TextView)abView.findViewById(R.id.gem_title);
     		if (abTitle != null) {
	     		abTitle.setText(title);
	     		
	     		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	     		if (UIUtils.IS_LTR_SCRIPT)
	     			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	     		else
	     			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	     		abView.setLayoutParams(params);
	     		topLayoutBar.addView(abView);
     		}
        }
		
		Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams( Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        
        getSupportActionBar().setCustomView(topLayoutBar, layoutParams);
	}
	
	/**
	 * Refreshes one cached button view whose id is its index. Icon buttons get the new bitmap and
	 * enabled state; top buttons also get their segmented background by index: with 3 buttons id 0
	 * is left, 2 right and 1 middle, and a single button counts as left. Selected icons are
	 * tinted, unselected ones white. Text buttons get the upper-cased label and a selection or
	 * enabled alpha.
	 */
	public void updateButton(CachedViewData cache, int buttons_position, View btn)
	{
		if (cache == null || btn == null) return;
		
		Bitmap iconBitmap = cache.getButtonIcon(buttons_position, btn.getId());
		
		if (iconBitmap != null){
			ImageView iconImageView = (ImageView) btn.findViewById(R.id.gem_actionIcon);
			if (iconImageView == null)
				return;
			
			iconImageView.setImageBitmap(iconBitmap);
			btn.setEnabled(cache.isButtonEnabled(buttons_position, btn.getId()));
					
			if(buttons_position == UIGenericViewData.EButtonsPosition.EBPTop.ordinal()) 
			{
				View imgContainer = btn.findViewById(R.id.gem_img_container);
				if (imgContainer != null)
				{
					int buttonsSize = cache.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPTop.ordinal());
					int p = btn.getId();
					boolean is_selected = cache.isButtonSelected(buttons_position, p);
					
					if(p == 0) // first button
					{
						if(is_selected)
							imgContainer.setBackgroundResource(R.drawable.button_left_selected);
						else imgContainer.setBackgroundResource(R.drawable.button_left_not_selected);					
					}
					else if (p == buttonsSize - 1) {
						if(is_selected)
							imgContainer.setBackgroundResource(R.drawable.button_right_selected);
						else imgContainer.setBackgroundResource(R.drawable.button_right_not_selected);
						
					}
					else {
						if(is_selected)
							imgContainer.setBackgroundResource(R.drawable.button_middle_selected);
						else imgContainer.setBackgroundResource(R.drawable.button_middle_not_selected);
						
					}
					
					if(is_selected)
					{
						if (ThemeManager.areNightColorsSet())
							iconImageView.setColorFilter(Color.DKGRAY);
						else iconImageView.setColorFilter(getResources().getColor(R.color.toolbar_bgnd_color));
					}
					else iconImageView.setColorFilter(Color.WHITE);
						
					
				}
			}
		}
		else {
			TextView labelView = (TextView)btn.findViewById(R.id.gem_actionLabel);
			if (labelView == null)
				return;
			
			labelView.setText(cache.getButtonLabel(buttons_position, btn.getId()).toUpperCase(Locale.getDefault()));
			setLabelColor(labelView, buttons_position, cache.isButtonSelected(buttons_position, btn.getId()), cache.isButtonEnabled(buttons_position, btn.getId()));
			
			btn.setEnabled(cache.isButtonEnabled(buttons_position, btn.getId()));
		}
	}

	/**
	 * Updates one button in the top or right container; nothing happens if the container or a view
	 * with that index is missing.
	 */
	public void updateTopButton(CachedViewData cache,int buttons_position, int button_index)
	{
		View buttonsView = getTopButtonsView(buttons_position);
		
		if (buttonsView == null || buttonsView.findViewById(button_index) == null)
		{
			return;
		}
		
		updateButton(cache, buttons_position, buttonsView.findViewById(button_index));
	}
	
	/**
	 * Visits indexes 0..count−1, the ids addTopButtonsToView assigned, skipping indexes with no
	 * view.
	 */
	public void updateAllTopButtons(CachedViewData cache, int buttons_position){		
		View buttonsView = getTopButtonsView(buttons_position);
		
		if (buttonsView != null){			
			for(int button_index = 0; button_index < cache.getButtonsCount(buttons_position); button_index++)
				if(buttonsView.findViewById(button_index) != null)
					updateButton(cache, buttons_position, buttonsView.findViewById(button_index));
		}
	}
	
	/**
	 * Top buttons live in the centre container and right buttons in the right container; any other
	 * position returns null.
	 */
	private View getTopButtonsView(int buttons_position){
		if (getSupportActionBar() == null)
			return null;
		
		View customActionBar = getSupportActionBar().getCustomView();
		
		if (customActionBar == null)
			return null;
		
		View destView = null;
		if(buttons_position == UIGenericViewData.EButtonsPosition.EBPTop.ordinal())
			destView = customActionBar.findViewById(CENTER_BUTTONS_VIEW_ID);
		else if(buttons_position == UIGenericViewData.EButtonsPosition.EBPRight.ordinal())
		{
			destView = customActionBar.findViewById(RIGHT_BUTTONS_VIEW_ID);
		}
		
		return destView;
	}
	
	/**
	 * Shows the icon for the switch's current state on the view tagged with ACTION_SWITCH_ID.
	 */
	public void updateActionSwitch(CachedViewData c)
	{
		if (getSupportActionBar() == null || c == null)
			return;
		
		View customActionBar = getSupportActionBar().getCustomView();
		
		if (customActionBar == null)
			return;
		
		RelativeLayout custom_action_layout = (RelativeLayout) customActionBar.findViewById(ACTION_SWITCH_ID);
		
		if(custom_action_layout != null)
		{
			ImageView icon_switch_imgview = (ImageView) custom_action_layout.findViewById(R.id.gem_actionIcon);
			if(icon_switch_imgview == null)
				return;
			
			icon_switch_imgview.setImageBitmap(c.getSwitchButtonIconForState(c.getSwitchButtonState()));
		}		
	}
	
	/**
	 * Recomputes the width of the right-aligned container after the top button count changes. The
	 * force argument does not change the result.
	 */
	public void updateTopButtonsAlignment(CachedViewData c, boolean force) {
		if (!actionBarCreated) return;
		
		int buttons_count = c.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPTop.ordinal());
		int custom_bar_marginRight = getCenterActionsPadd(buttons_count, false);
		
		if (getSupportActionBar() == null)
			return;
		
		View customActionBar = getSupportActionBar().getCustomView();
		
		if(customActionBar == null || !(customActionBar instanceof RelativeLayout))
			return;
		
		View custom_top_bar_view = ((RelativeLayout)customActionBar).findViewById(CUSTOM_VIEW_ID);
		if(custom_top_bar_view != null)
		{
			RelativeLayout.LayoutParams custom_bar_layout_params = new RelativeLayout.LayoutParams(custom_bar_marginRight, ViewGroup.LayoutParams.MATCH_PARENT);
			custom_bar_layout_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			custom_top_bar_view.setLayoutParams(custom_bar_layout_params);
		}
	}
	
	/**
	 * Width of the right-aligned top container: half the window width plus half an item width per
	 * centre button, with one more item and half a big margin when a switch is present. Example: a
	 * 1080 px window and 96 px items with 3 buttons gives 540 + 3 × 48 = 684 px. Single-window
	 * mode uses the screen width, otherwise the window attribute width.
	 */
	private int getCenterActionsPadd(int buttons_count, boolean hasSwitchButton)
	{
		float space = getResources().getDimensionPixelSize(R.dimen.gem_actionItemDirectionWidth) / 2.0f;
		float padding = 0;
		
		if(hasSwitchButton)
			padding = (space * (buttons_count + 1)) + (UIUtils.getSizeInPixelsFromRes(R.dimen.gem_marginBig) / 2);
		else
			padding = (space * buttons_count);
		
		int windowW = GEMApplication.isApplicationInSingleWindowMode() ? getScreenWidth() : getWindow().getAttributes().width;
		
		return (int) ((float)(windowW / 2) + padding);
	}
	
	
	
	/**
	 * Because the container is right-aligned and its width is half the window plus half the centre
	 * group's width, its left edge lands at 1080 − 684 = 396 px in the example above, so the
	 * left-aligned 288 px group spans 396..684 and is centred on the screen. The centre count is
	 * stored in the state for later relayouts, and the right buttons' total width is returned, for
	 * example 2 × 96 = 192 px.
	 */
	public int addTopButtons(RelativeLayout topLayoutBar, CachedViewData cache, boolean hideTitle)
	{
		if (cache == null)
			return 0;
		
		int center_buttons_count = cache.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPTop.ordinal());
		mActionBarState.setActionBarCenterActionsCount(center_buttons_count);
		mActionBarState.setActionBarHasCenterSwitchAction(false);
		int custom_bar_marginRight = getCenterActionsPadd(center_buttons_count, false);
		
		LinearLayout buttonsView = null;
		if(center_buttons_count > 0)
		{	
			buttonsView = new LinearLayout(getBaseContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			buttonsView.setLayoutParams(layoutParams);
			buttonsView.setId(CENTER_BUTTONS_VIEW_ID);
			
			addTopButtonsToView(buttonsView, cache, UIGenericViewData.EButtonsPosition.EBPTop.ordinal(), center_buttons_count);
		}
		
		int right_buttons_count = cache.getButtonsCount(UIGenericViewData.EButtonsPosition.EBPRight.ordinal());
		int buttonRightView_W = right_buttons_count * getResources().getDimensionPixelSize(R.dimen.gem_actionItemDirectionWidth);
		
		LinearLayout buttonsRightView = null;
		if(right_buttons_count > 0)
		{
			buttonsRightView = new LinearLayout(getBaseContext());
			RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			buttonsRightView.setLayoutParams(buttonsLayoutParams);
			buttonsRightView.setId(RIGHT_BUTTONS_VIEW_ID);
			
			addTopButtonsToView(buttonsRightView, cache, UIGenericViewData.EButtonsPosition.EBPRight.ordinal(), right_buttons_count);
		}		
		
		RelativeLayout customActionBar = new RelativeLayout(getBaseContext());
		RelativeLayout.LayoutParams customActionBarParams = new RelativeLayout.LayoutParams(custom_bar_marginRight, LinearLayout.LayoutParams.MATCH_PARENT);
		customActionBarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		customActionBar.setLayoutParams(customActionBarParams);
		customActionBar.setId(CUSTOM_VIEW_ID);
		
		if(buttonsView != null)
			customActionBar.addView(buttonsView);
		
		if(buttonsRightView != null)
			customActionBar.addView(buttonsRightView);
		
		topLayoutBar.addView(customActionBar);
		
		return buttonRightView_W;
	}

	
	/**
	 * Creates one view per cached button. Edit, trash and done types use built-in icons; other
	 * types use the cached icon, and buttons with neither become text views. Each view's id is its
	 * index, which the click handlers pass to cache.onPushButton and updateButton uses to find it.
	 * Rounded segmented styling applies only to more than one top button outside the map activity.
	 */
	public void addTopButtonsToView(LinearLayout buttonsLayout, CachedViewData cache, int buttons_type, int buttons_count)
	{
		if(buttons_count <= 0 || buttonsLayout == null || cache == null)
			return;

		boolean asRoundedButtons = buttons_type == UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && buttons_count > 1 && !m_bMapActivity; 
		boolean bDay = !ThemeManager.areNightColorsSet();
		int last_index = buttons_count - 1;

		for(int i = 0; i < buttons_count; i++)
		{
			Bitmap icon_bitmap_ = null;
			int icon_id = 0;
			int button_type = cache.getButtonType(buttons_type, i);

			// Out-of-range type values are ignored and treated like no built-in icon.
			if (button_type >= 0 && button_type < UIGenericViewData.TGenericButtonType.values().length) {
				UIGenericViewData.TGenericButtonType tButtonType = UIGenericViewData.TGenericButtonType.values()[button_type];
				switch (tButtonType){
					case EGBTNone:
						icon_id = 0;
						break;
					case EGBTPTEdit:
						icon_id = R.drawable.ic_mode_edit_white_24dp;
						break;
					case EGBTPTTrash:
						icon_id = R.drawable.ic_trash_white_24dp;
						break;
					case EGBTDone:
						icon_id = R.drawable.ic_done_white_24dp;
						break;
					default:
						break;
				}
			}

			if (icon_id == 0)
				icon_bitmap_ = cache.getButtonIcon(buttons_type, i);
			
			if (icon_bitmap_ == null && icon_id == 0)
			{
				final String buttonLabel = cache.getButtonLabel(buttons_type, i).toUpperCase(Locale.getDefault()); 
				RelativeLayout custom_action_layout = getActionOfTypeText(buttonLabel, i, buttons_type, cache.isButtonEnabled(buttons_type, i), cache.isButtonSelected(buttons_type, i));
				if(custom_action_layout != null)
				{
					custom_action_layout.setOnClickListener(new View.OnClickListener(){
					
						@Override
						public void onClick(View v) {
							cache.onPushButton(buttons_type, v.getId());
						}
					});
							
					setCustomButtonBackgroundColor(custom_action_layout);
					buttonsLayout.addView(custom_action_layout);
				}
			}			
			else{
				RelativeLayout custom_action_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.gem_action_bar_directions_action, null);
				if (custom_action_layout == null)
					continue;
					
				boolean is_selected = cache.isButtonSelected(buttons_type, i);
				
				ImageView icon_imgview = (ImageView) custom_action_layout.findViewById(R.id.gem_actionIcon);
				if (icon_imgview != null) 
				{
					// Built-in icons are set as the view background, cached bitmaps as the image.
					if (icon_id != 0)
						icon_imgview.setBackgroundResource(icon_id);
					else icon_imgview.setImageBitmap(icon_bitmap_);
					
					if(asRoundedButtons) // rounded segmented buttons
					{
						View imgContainer = custom_action_layout.findViewById(R.id.gem_img_container);
						if (imgContainer != null)
						{
							if(i == 0) // first button
							{
								if(is_selected)
									imgContainer.setBackgroundResource(R.drawable.button_left_selected);
								else imgContainer.setBackgroundResource(R.drawable.button_left_not_selected);					
							}
							else if (i == last_index) {
								if(is_selected)
									imgContainer.setBackgroundResource(R.drawable.button_right_selected);
								else imgContainer.setBackgroundResource(R.drawable.button_right_not_selected);
								
							}
							else {
								if(is_selected)
									imgContainer.setBackgroundResource(R.drawable.button_middle_selected);
								else imgContainer.setBackgroundResource(R.drawable.button_middle_not_selected);
								
							}
							
							if(is_selected)
							{
								if (!bDay)
									icon_imgview.setColorFilter(Color.DKGRAY);
								else
									icon_imgview.setColorFilter(getResources().getColor(R.color.toolbar_bgnd_color));
							}
							else icon_imgview.setColorFilter(Color.WHITE);
						}
					}
					else
					{
						// Non-segmented icons are tinted only by day: the map button colour in the
						// map activity, dark gray for the filtering style, white otherwise.
						if (bDay)
						{
							if (m_bMapActivity)
								icon_imgview.setColorFilter(getResources().getColor(R.color.day_map_buttons_color));
							else {
								if (m_bSupportsFiltering)
									icon_imgview.setColorFilter(Color.DKGRAY);
								else
									icon_imgview.setColorFilter(Color.WHITE);
							}
						}
					}
				}
				
				custom_action_layout.setId(i);
				custom_action_layout.setOnClickListener(new View.OnClickListener(){
				
					@Override
					public void onClick(View v) {
						cache.onPushButton(buttons_type, v.getId());
					}
				});
				
				setCustomButtonBackgroundColor(custom_action_layout);
				custom_action_layout.setEnabled(cache.isButtonEnabled(buttons_type, i));
				
				buttonsLayout.addView(custom_action_layout);
			}
			
		}
	}

	/**
	 * Returns an enabled, selected text button with the label upper-cased, or null for an empty
	 * label; callers attach their own click handling.
	 */
	public RelativeLayout getActionBarButton(final String label, int id)
	{
		return getActionOfTypeText(label.toUpperCase(Locale.getDefault()), id, -1, true, true);
	}

	/**
	 * Inflates a text item with the given id and enabled state, or returns null for an empty
	 * label. buttons_type −1 means a generic bar item whose alpha depends only on being enabled;
	 * otherwise the generic-view position rules of setLabelColor apply.
	 */
	private RelativeLayout getActionOfTypeText(final String itemLabel, int itemId, int buttons_type, boolean isEnabled, boolean isSelected)
	{
		if(itemLabel == null || itemLabel.length() == 0)
			return null;	
		
		final RelativeLayout actionBarItem = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.gem_action_bar_simple_textview, null);
			if(actionBarItem == null)
				return null;
				
			actionBarItem.setId(itemId);
			actionBarItem.setEnabled(isEnabled);
				
			// action item label value
			TextView actionLabel = (TextView)actionBarItem.findViewById(R.id.gem_actionLabel);
			if(actionLabel != null)
			{
				int padd = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionTextItemPadding);
				
				actionLabel.setText(itemLabel);
				actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.actionBarItemTextSize));
				actionLabel.setPadding(padd, 0, padd, 0);
				
				boolean bDay = !ThemeManager.areNightColorsSet();

				// The day map colour is applied before setLabelColor, which keeps that RGB and
				// only changes alpha.
				if (m_bMapActivity && bDay)
					actionLabel.setTextColor(getResources().getColor(R.color.day_map_buttons_color));
					
				if(buttons_type == -1)
					setLabelColor(actionLabel, isEnabled);
				else setLabelColor(actionLabel, buttons_type, isSelected, isEnabled);					
			}
			
			return actionBarItem;
	}
	
	/**
	 * Like getActionOfTypeText but with a progress bar under the label; returns null for a null
	 * item or an empty label. The progress value 0..1 is shown as 0..100, and the bar is hidden
	 * when the item marks it invisible.
	 */
	private RelativeLayout getActionOfTypeTextWithProgress(ActionBarItem actionBarItem)
	{
		if(actionBarItem == null)
			return null;

		RelativeLayout cutsomActionView= null;
		String itemLabel = actionBarItem.getActionBarItemLabel();
		if(itemLabel == null)
			return null;

		itemLabel = itemLabel.toUpperCase(Locale.getDefault());
		int itemId = actionBarItem.getActionBarItemId();
		boolean isEnabled = actionBarItem.isActionBarItemEnabled();
		boolean isSelected = actionBarItem.isActionBarItemHighlighted();

		if(itemLabel == null || itemLabel.length() == 0)
			return null;

		cutsomActionView = (RelativeLayout)getLayoutInflater()
				.inflate(R.layout.gem_action_bar_simple_textview_with_progress_bar, null);
		if(cutsomActionView == null)
			return null;

		cutsomActionView.setId(itemId);
		cutsomActionView.setEnabled(isEnabled);

		// action item label value
		TextView actionLabel = (TextView)cutsomActionView.findViewById(R.id.gem_actionLabel);
		if(actionLabel != null)
		{
			int padd = UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionTextItemPadding);

			actionLabel.setText(itemLabel);
			actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.actionBarItemTextSize));
			actionLabel.setPadding(padd, 0, padd, 0);

			boolean bDay = !ThemeManager.areNightColorsSet();

			if (m_bMapActivity && bDay)
				actionLabel.setTextColor(getResources().getColor(R.color.day_map_buttons_color));

			setLabelColor(actionLabel, isEnabled);

			ProgressBar progressBar = (ProgressBar)cutsomActionView.findViewById(R.id.gem_actionProgressBar);
			if(progressBar != null)
			{
				if(actionBarItem.hasProgressBar()){
					progressBar.setProgress(Math.round(actionBarItem.getProgressBarValue() * 100));
					progressBar.setPadding(padd, 0, padd, 0);
					if(!actionBarItem.progressBarIsVisible())
						progressBar.setVisibility(View.GONE);
				}
			}
		}

		return cutsomActionView;
	}

	/**
	 * Title items are disabled so they do not react to taps, use standard text size without forced
	 * capitals, are black by day, and then get the reduced alpha of a disabled label.
	 */
	private RelativeLayout getActionOfTypeTitle(String itemLabel, int itemId)		
	{
		RelativeLayout actionBarItem = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.gem_action_bar_simple_textview, null);
			if(actionBarItem == null)
				return null;
			
			actionBarItem.setId(itemId);
			actionBarItem.setEnabled(false);
			
			TextView actionLabel = (TextView)actionBarItem.findViewById(R.id.gem_actionLabel);
			if(actionLabel != null)
			{
				actionLabel.setText(itemLabel);
				actionLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.standardTextSize));
				actionLabel.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionTextItemPadding), 0, UIUtils.getSizeInPixelsFromRes(R.dimen.gem_actionTextItemPadding), 0);
				
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
					actionLabel.setAllCaps(false);
				
				if(!ThemeManager.areNightColorsSet())
					actionLabel.setTextColor(Color.BLACK);
				
				setLabelColor(actionLabel, false);
			}
			
			return actionBarItem;
	}

	private void addImageAction(Bitmap icon, final CachedViewData cache, LinearLayout customActionView)
	{
		if(cache == null || customActionView == null)
			return;
		
		// Set inflater layout
		RelativeLayout custom_action_layout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.gem_action_bar_directions_action, null);
		if (custom_action_layout == null)
			return;
		
		ImageView icon_imgview = (ImageView) custom_action_layout.findViewById(R.id.gem_actionIcon);
		if(icon_imgview == null)
			return;
		
		icon_imgview.setImageBitmap(icon);
		custom_action_layout.setId(ACTION_SWITCH_ID);
		
		custom_action_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cache.onPushSwitchButton();
			}
		});
		
		LinearLayout.LayoutParams custom_action_layout_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		custom_action_layout_layoutParams.setMargins(UIUtils.getSizeInPixelsFromRes(R.dimen.gem_marginBig), 0, 0, 0);
		customActionView.addView(custom_action_layout, custom_action_layout_layoutParams);
	}
	
	/**
	 * Keeps the label's RGB and sets only its alpha: 255 for a selected top button or an enabled
	 * button elsewhere, 145 otherwise. Example: 0xFF444444 becomes 0x91444444 when unselected.
	 */
	private void setLabelColor(final TextView labelView, int buttons_type, boolean isSelected, boolean isEnabled){
		
		int color = labelView.getCurrentTextColor();
		
		if( (buttons_type == UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && isSelected)
			|| (buttons_type != UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && isEnabled))
			labelView.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
		else labelView.setTextColor(Color.argb( 145, Color.red(color), Color.green(color), Color.blue(color)));
	}
	
	/**
	 * Same alpha rule based only on the enabled state: 255 enabled, 145 disabled.
	 */
	private void setLabelColor(final TextView labelView, boolean isEnabled){
		
		int color = labelView.getCurrentTextColor();
		
		if(isEnabled)
			labelView.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
		else labelView.setTextColor(Color.argb( 145, Color.red(color), Color.green(color), Color.blue(color)));
	}

	/**
	 * Entry 0 acts as the list's header: any other entry p is reported as action p − 1 and the
	 * selection jumps back to 0, so the spinner behaves like a menu. Always returns true.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		// position 0 is the header entry of the list
		if (mActionBarState.getGEMActionBarListener() != null && itemPosition != 0)
		{
			mActionBarState.getGEMActionBarListener().onActionBarItemClicked(itemPosition - 1);
			if (getSupportActionBar() != null)
				getSupportActionBar().setSelectedNavigationItem(0);
		}

		return true;
	}

	/**
	 * Forwards a search tap to the bar listener, if state and listener exist.
	 */
	public void onSearchClicked()
	{
		if (mActionBarState != null && mActionBarState.getGEMActionBarListener() != null)
			mActionBarState.getGEMActionBarListener().onActionBarSearchClicked();
	}

	// forces the overflow menu to show even on devices with a hardware menu key
	private void getOverflowMenu()
	{
		// ViewConfiguration caches sHasPermanentMenuKey in a private field; setting it to false
		// through reflection makes the overflow button appear. Any failure is only printed.
		try
		{
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Central rebuild run after every invalidateOptionsMenu. A disabled bar hides both bars,
	 * reports insets to Native and returns false so no menu is shown. A default bar with a custom
	 * view only refreshes title and layout. Otherwise the menu is cleared and the home and title
	 * options, custom view and footer are rebuilt from the state, bar sizes are reported and the
	 * bar is shown on a later UI turn.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		if (hasActionBar == false)
			return false;

		if (mActionBarState != null && mActionBarState.isActionBarEnabled() == false)
		{
			// The delayed task later sets Native's top bar height to the status bar or 0, unless
			// setBarsDimensions cancels it first.
			startHideTopBarTask();
			// Native receives left, top, right (always 0 here) and bottom insets: the map
			// activity's slider width and height, plus the status bar height at the top when it is
			// transparent and the app is not in full-screen mode.
			int sliderWidth = 0;
			int sliderHeight = 0;
			int topBarHeight = 0;
			boolean isMapActivity = this instanceof MainMapActivity;
			if (isMapActivity)
			{
				sliderWidth = ((MainMapActivity)this).getSliderWidth();
				sliderHeight = ((MainMapActivity)this).getSliderHeight();
				if (!GEMApplication.isFullScreenMode() && hasTransparentStatusBar)
				{
					int statusBarHeight = getStatusBarHeight();
					if (statusBarHeight == 0)
						statusBarHeight = toolbarStatusBarHeight;
					
					topBarHeight = statusBarHeight;
				}
			}
			
			Native.setBarsDimension(sliderWidth, topBarHeight, 0, sliderHeight);
			
			if(getSupportActionBar() != null)
			{
				if (isMapActivity && ((MainMapActivity)this).getSlideView() != null && getSupportActionBar().isShowing())
					((MainMapActivity)this).getSlideView().onActionBarVisibilityUpdated();
														
				getSupportActionBar().hide();
			}
			
			hideBottomActionBar(3);
			
			actionBarCreated = true;
			return false;
		}
		
		// Default bars keep their installed custom view; only title visibility and, without a
		// title, the custom view's layout params are refreshed.
		if ((defaultActionBar == true) && getSupportActionBar() != null && getSupportActionBar().getCustomView() != null)
		{
			getSupportActionBar().setDisplayShowTitleEnabled(mActionBarState.isActionBarTitleEnabled());
			if (mActionBarState != null && !mActionBarState.isActionBarTitleEnabled())
				refreshActionBarCustomViewLayoutParams();
			
			actionBarCreated = true;
			return super.onPrepareOptionsMenu(menu);
		}
		else 
		{
			// Cleared so menu entries from the previous build do not pile up.
			menu.clear();
						
			if ((mActionBarState != null && mActionBarState.isActionBarEnabled() == false) && getSupportActionBar() != null && getSupportActionBar().isShowing())
			{
				if ((this instanceof MainMapActivity) && ((MainMapActivity)this).getSlideView() != null && getSupportActionBar().isShowing())
					((MainMapActivity)this).getSlideView().onActionBarVisibilityUpdated();

				getSupportActionBar().hide();
				hideBottomActionBar(4);
				
		        Runnable r = new Runnable() {
					public void run() {
						if (!defaultActionBar)
							setBarsDimensions();
					}
				};
				
				GEMApplication.getInstance().getUIHandler().postDelayed(r, 100);
				
				actionBarCreated = true;
				return super.onPrepareOptionsMenu(menu);				
			}
			
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
			}
			
			if(mActionBarState != null && mActionBarState.isActionBarHomeEnabled() && getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
				if (mActionBarState.isActionBarHomeAsUpEnabled())
					getSupportActionBar().setHomeButtonEnabled(true);
			}
			
			if(mActionBarState != null && getSupportActionBar() != null)
			{
				getSupportActionBar().setDisplayShowTitleEnabled(mActionBarState.isActionBarTitleEnabled());
			}
			
			// Standard bars show search either as a collapsed menu item or as the full-width
			// search field; other bar types build the combined custom view only when search or up
			// items exist.
			if (mActionBarState != null)
			{
				if(mActionBarState.getGEMActionBarType() == GEMActionBarData.GEMActionBarType.STANDARD) 
				{
					if (mActionBarState.isActionBarSearchEnabled() == true && mActionBarState.isActionBarSearchCollapsed() == true)
						addActionBarSearchAction(menu);				
					else if (mActionBarState.isActionBarSearchEnabled() == true)
						addActionBarSearchCustomView();
				}
				else {
					if ((mActionBarState.isActionBarSearchEnabled() == true) ||
						(mActionBarState.getActionBarActionUpItemsCount() > 0))
					{
						addActionBarCustomView(menu);
					}				
				}
			}
				
			addDownActionItems();
			actionBarCreated = true;
			
			// Default bars do not report their size to Native.
			if (!defaultActionBar)
				setBarsDimensions();
						
	        final ActionBar _actionBar = getSupportActionBar();
	        if(_actionBar != null && mActionBarState != null && mActionBarState.isActionBarEnabled())
	        {
	            // Posted so it runs after the current menu pass; the state is checked again
	            // because it may have been disabled in between, and the slide view is notified
	            // before the bar appears.
	            Runnable r = new Runnable() {
					public void run() {
						if (mActionBarState != null && mActionBarState.isActionBarEnabled())
						{
							if (GEMActionBarActivity.this instanceof MainMapActivity)
							{
								if (((MainMapActivity)GEMActionBarActivity.this).getSlideView() != null)
									((MainMapActivity)GEMActionBarActivity.this).getSlideView().onActionBarVisibilityUpdated();
							}

							if(!_actionBar.isShowing())
								_actionBar.show();
						}
					}
				};
				
				GEMApplication.getInstance().getUIHandler().post(r);

	        }

			
			return true;
		}
	}

	/**
	 * Relays out the existing custom view. With centre actions, the right-aligned container gets
	 * the width from getCenterActionsPadd again (for example after rotation) and the switch its
	 * left margin; without them the custom view spans the full width from the left. Requires a
	 * custom view, which the only caller has already checked.
	 */
	private void refreshActionBarCustomViewLayoutParams(){
		
		if(mActionBarState != null && mActionBarState.getActionBarCenterActionsCount() > 0)
		{
			int centerActionsPadd = getCenterActionsPadd(mActionBarState.getActionBarCenterActionsCount(), mActionBarState.actionBarHasCenterSwitchAction());
			
			Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
			
			RelativeLayout custom_bar_cont = (RelativeLayout) getSupportActionBar().getCustomView().findViewById(CUSTOM_VIEW_ID);
			if(custom_bar_cont != null) {
				RelativeLayout.LayoutParams custom_bar_cond_params = new RelativeLayout.LayoutParams(centerActionsPadd, ViewGroup.LayoutParams.MATCH_PARENT);
				custom_bar_cond_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				custom_bar_cont.setLayoutParams(custom_bar_cond_params);
				
				View custom_action_layout = custom_bar_cont.findViewById(ACTION_SWITCH_ID);
				if(custom_action_layout != null)
				{
					LinearLayout.LayoutParams custom_action_layout_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					custom_action_layout_layoutParams.setMargins(UIUtils.getSizeInPixelsFromRes(R.dimen.gem_marginBig), 0, 0, 0);
					custom_action_layout.setLayoutParams(custom_action_layout_layoutParams);
				}
			}
			
			getSupportActionBar().getCustomView().setLayoutParams(params);
		}
		else
		{
			Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);			
			getSupportActionBar().getCustomView().setLayoutParams(params);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        if (item == null)
            return false;

        switch (item.getItemId())
        {
            // In the map activity the up button behaves as the back button: Native may consume it,
            // and only otherwise does onBackPressed run; any other activity simply finishes.
            case android.R.id.home:
				if ((this instanceof MainMapActivity))
				{
                    if (!Native.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal()))
				    	onBackPressed();
                }
                else
                	finish();
				
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

	/**
	 * A new shared description replaces the current one and the bars are rebuilt through
	 * onPrepareOptionsMenu; nothing happens while no shared instance exists.
	 */
	@Override
	public void onActionBarUpdated()
	{
		if (GEMActionBarData.getInstance() != null)
		{
			mActionBarState = GEMActionBarData.getInstance();
			invalidateOptionsMenu();
		}
	}

	/**
	 * Updates a single item view in place instead of rebuilding the whole bar. The view is looked
	 * up by id in the top custom view for non-DOWN items, with the footer as fallback, and in the
	 * footer for DOWN items. Search fields get new text or hint and icons; icon items get bitmap,
	 * tint, badge and progress; text items get their upper-cased label.
	 */
	@Override
	public void onActionBarActionUpdated(ActionBarItem item, int id)
	{
		if (item == null)
			return;

		mActionBarState = GEMActionBarData.getInstance();

		View parentView = null;
		if (item.getActionBatItemPosition() != ActionBarItem.ActionBarItemPosition.DOWN)
		{
			try
			{
				if (getSupportActionBar() != null)
					parentView = getSupportActionBar().getCustomView();
			}
			catch (Exception ex) {}
		}
		else
			parentView = (LinearLayout) findViewById(R.id.footer);

		// fall back to the bottom bar
		if (parentView == null || parentView.findViewById(id) == null)
			parentView = (LinearLayout) findViewById(R.id.footer);

		if (parentView == null || parentView.findViewById(id) == null)
			return;

		View actionView = parentView.findViewById(id);

		// As in setActionBarSearchCustomView, hint mode clears the text and shows the microphone
		// only when a right filter icon id is set, while real text shows the clear icon.
		if (item.getActionBarItemType() == ActionBarItem.ActionBarItemType.SEARCH)
		{
			if (actionView == null || !(actionView instanceof EditText))
				return;

			EditText editTextSearch = (EditText)actionView;
			int iconId = 0;
			if (item.isActionBarItemLabelAsHint())
			{
				editTextSearch.setText("");
				editTextSearch.setHint(item.getActionBarItemLabel());
				if (mActionBarState != null && mActionBarState.getSearchBarRightFilterIconId() != 0)
					iconId = R.drawable.gem_microphone;
			}
			else
			{
				editTextSearch.setText(item.getActionBarItemLabel());
				iconId = R.drawable.gem_clear;
			}

			setSearchBarCompoundDrawables(editTextSearch, iconId);
		}
		else if (actionView != null)
		{
			if (item.getActionBarItemIcon() != null)
			{
				View iconView = actionView.findViewById(R.id.gem_actionBarIcon);
				if (iconView == null || !(iconView instanceof ImageView))
					return;

				ImageView actionIcon = (ImageView)iconView;
				actionIcon.setImageBitmap(item.getActionBarItemIcon());
				// Non-system-coloured icons lose any earlier tint so the bitmap shows its own
				// colours.
				if (item.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal())
				{
					if (item.isActionBarItemEnabled())
					{
						if (!ThemeManager.areNightColorsSet())
							actionIcon.setColorFilter(Color.DKGRAY);
						else
							actionIcon.setColorFilter(Color.WHITE);
					}
					else
						actionIcon.setColorFilter(getResources().getColor(R.color.light_gray));
				}
				else
					actionIcon.setColorFilter(null);

				if (item.hasBadgeNumber())
				{
					TextView badgeTextView = (TextView)actionView.findViewById(R.id.gem_badgeNumber);
					if (badgeTextView != null)
					{
						int badgeNumber = item.getBadgeNumber();
						// 1..99 shows the number and −1 shows "!"; any other value hides the
						// badge.
						if (badgeNumber > 0 && badgeNumber <= 99)
						{
							badgeTextView.setVisibility(View.VISIBLE);
							badgeTextView.setText(Integer.toString(badgeNumber));
						}
						else if (badgeNumber == -1)
						{
							badgeTextView.setVisibility(View.VISIBLE);
							badgeTextView.setText("!");
						}
						else
							badgeTextView.setVisibility(View.GONE);
					}
				}

				if (item.hasProgressBar())
				{
					ProgressBar progressBar = (ProgressBar)actionView.findViewById(R.id.progress_bar);
					if (progressBar != null)
					{
						float progress = item.getProgressBarValue();
						// The progress bar is visible only strictly between 0 and 1: 0.5 shows 50,
						// while 0 or 1 hides it.
						if (progress > 0 && progress < 1)
						{
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setProgress(Math.round(progress * 100));
						}
						else
							progressBar.setVisibility(View.GONE);
					}
				}
			}
			else
			{
				View labelView = actionView.findViewById(R.id.gem_actionLabel);
				if (labelView != null && labelView instanceof TextView)
					((TextView)labelView).setText(item.getActionBarItemLabel().toUpperCase(Locale.getDefault()));
			}
		}
	}

	/**
	 * Rebuilds the search field's icons after the filter icon changed; the field is found in the
	 * top custom view by the given id. A null item leaves no trailing icon.
	 */
	@Override
	public void onFilterIconUpdated(ActionBarItem item, int id)
	{
		View customView = null;
		try
		{
			if (getSupportActionBar() != null)
				customView = getSupportActionBar().getCustomView();
		}
		catch (Exception ex) {}

		if (customView == null)
			return;

		View searchView = customView.findViewById(id);
		if (searchView != null && searchView instanceof EditText)
		{
			mActionBarState = GEMActionBarData.getInstance();
			EditText editTextSearch = (EditText)searchView;

			int iconId = 0;
			if (item != null)
			{
				if (!item.isActionBarItemLabelAsHint())
					iconId = R.drawable.gem_clear;
				else if (mActionBarState.getSearchBarRightFilterIconId() != 0)
					iconId = R.drawable.gem_microphone;
			}

			setSearchBarCompoundDrawables(editTextSearch, iconId);
		}
	}

	/**
	 * Applies an enabled-state change to an existing item view: system-coloured icons are
	 * retinted, text labels change alpha, and the view's enabled flag is updated so taps follow
	 * the new state.
	 */
	@Override
	public void onActionBarActionStateUpdated(ActionBarItem item, int id)
	{
		if (GEMActionBarData.getInstance() == null || item == null)
			return;

		View parentView = null;
		if (item.getActionBatItemPosition() != ActionBarItem.ActionBarItemPosition.DOWN)
		{
			try
			{
				if (getSupportActionBar() != null)
					parentView = getSupportActionBar().getCustomView();
			}
			catch (Exception ex) {}
		}
		else
			parentView = (LinearLayout) findViewById(R.id.footer);

		if (parentView == null || parentView.findViewById(id) == null)
			return;

		View actionView = parentView.findViewById(id);
		if (item.getActionBarItemIcon() != null)
		{
			View iconView = actionView.findViewById(R.id.gem_actionBarIcon);
			if (iconView != null && iconView instanceof ImageView &&
				item.getImageColor() == ActionBarItem.TButtonImageColor.ESystemColor.ordinal())
			{
				ImageView actionIcon = (ImageView)iconView;
				if (item.isActionBarItemEnabled())
				{
					if (!ThemeManager.areNightColorsSet())
						actionIcon.setColorFilter(Color.DKGRAY);
					else
						actionIcon.setColorFilter(Color.WHITE);
				}
				else
					actionIcon.setColorFilter(getResources().getColor(R.color.light_gray));
			}
		}
		else
		{
			View labelView = actionView.findViewById(R.id.gem_actionLabel);
			if (labelView != null && labelView instanceof TextView)
				setLabelColor((TextView)labelView, item.isActionBarItemEnabled());
		}

		actionView.setEnabled(item.isActionBarItemEnabled());
	}

	/**
	 * Updates the first view with the progress bar id found in the top custom view, since
	 * findViewById returns only the first match.
	 */
	@Override
	public void onActionBarProgressUpdated(ActionBarItem item)
	{
		if (GEMActionBarData.getInstance() == null || item == null)
			return;

		View customView = null;
		try
		{
			if (getSupportActionBar() != null)
				customView = getSupportActionBar().getCustomView();
		}
		catch (Exception ex) {}

		if (customView == null)
			return;

		View view = customView.findViewById(R.id.gem_actionProgressBar);
		if (view != null)
		{
			ProgressBar progressBar = (ProgressBar)view;
			if (item.hasProgressBar())
			{
				if (item.progressBarIsVisible() && progressBar.getVisibility() != View.VISIBLE)
					progressBar.setVisibility(View.VISIBLE);
				else if (!item.progressBarIsVisible() && progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);

				progressBar.setProgress(Math.round(item.getProgressBarValue() * 100));
			}
			else
				progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActionBarResetDisplayOptions()
	{
		resetActionBarDisplayOption();
	}

	/**
	 * Hiding also slides the footer out and tells Native the new insets: the top becomes the
	 * status bar height when it is transparent and the app is not in full-screen mode, otherwise
	 * 0, and the bottom becomes 0.
	 */
	@Override
	public void onActionBarEnableStateChanged(boolean enabled)
	{
		if (getSupportActionBar() == null)
			return;

		if (enabled)
			getSupportActionBar().show();
		else
		{
			getSupportActionBar().hide();
			hideBottomActionBar(2);
			Native.setTopBarHeight(hasTransparentStatusBar && !GEMApplication.isFullScreenMode() ? getStatusBarHeight() : 0);
			Native.setBottomBarHeight(0);
		}
	}

	@Override
	public void onActionBarNavigationItemsChanged(boolean resetPosition)
	{
		// Without a position reset the home icon is hidden before the navigation list is rebuilt.
		if (!resetPosition && getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowHomeEnabled(false);

		setActionBarNavigationMode(resetPosition);
	}

	@Override
	public void onActionBarNavigationTypeChanged()
	{
		invalidateOptionsMenu();
	}
    
	/**
	 * Before API 13 the deprecated Display width and height getters are used; later the size comes
	 * from Display.getSize.
	 */
	public int getScreenWidth() 
	{
		if(android.os.Build.VERSION.SDK_INT < 13)
			return getWindow().getWindowManager().getDefaultDisplay().getWidth();
			
		Point size = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(size);
		return size.x;
	}
	
	public int getScreenHeight() 
	{
		if(android.os.Build.VERSION.SDK_INT < 13)
			return getWindow().getWindowManager().getDefaultDisplay().getHeight();
			
		Point size = new Point();
		this.getWindowManager().getDefaultDisplay().getSize(size);
		return size.y;
	}
		
	/**
	 * Reports the map insets to Native: left is the map activity's slider width; top is the bar
	 * height when enabled plus the status bar when it is transparent and the app is not in
	 * full-screen mode; bottom is the larger of footer height and slider height when the footer is
	 * visible, otherwise the slider height. Example: a 168 px bar, 12 px padding and 100 px slider
	 * give bottom max(144, 100) = 144, and a 72 px status bar gives top 240.
	 */
	protected void setBarsDimensions()
	{
		int topH = 0;
		boolean isMapActivity = this instanceof MainMapActivity;
		
		// left sider margin
		int leftSliderMargin = 0;
		// bottom logo bar height
		int bottomLogoBarHeight = isMapActivity ? ((MainMapActivity)this).getSliderHeight() : 0;
		int bottomH = bottomLogoBarHeight;
		
		if (isMapActivity)
			leftSliderMargin = ((MainMapActivity)this).getSliderWidth();
		
		if (hasActionBar == false)
			return;		
		
		if (mActionBarState.isActionBarEnabled())
		{
			// top bar release
			topH = getActionBarHeight(true);

			// calculate the bottom release
			if (mActionBarState.isActionBarBottomVisible())
			{
				int h = getActionBarHeight(false);
				h -= 2 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
				bottomH = Math.max(h, bottomLogoBarHeight);
			}	
		}
		
		// Stops a pending hide task so it cannot later overwrite the top height reported here.
		cancelHideTopBarTask();
		
		if (!GEMApplication.isFullScreenMode() && hasTransparentStatusBar)
		{
			int statusBarHeight = getStatusBarHeight();
			if (statusBarHeight == 0)
				statusBarHeight = toolbarStatusBarHeight;
			
			topH += statusBarHeight;
		}
		
		Native.setBarsDimension(leftSliderMargin, topH, 0, bottomH);
	}
	
	public enum EApplicationState
	{
		EASCarMode,
		EASNormal		
	}
	
	private EApplicationState appState = EApplicationState.EASNormal; 
	
	// @return natural device orientation (0 - landscape, 1 - portrait) of the mobile device
	public int getNaturalDeviceOrientation()
	{
		Display display = getWindow().getWindowManager().getDefaultDisplay();

		// Equal width and height also returns 1.
		if(display.getWidth() > display.getHeight())
			return 0;
		else return 1;
	}
	
	/**
	 * True when the display is not wider than tall, the SDK is above 10, or the screen is large or
	 * extra large.
	 */
	public boolean desiredScreenOrientationAndSize()
	{
		return getNaturalDeviceOrientation() != 0 || android.os.Build.VERSION.SDK_INT > 10 || desiredScreenSize();	
	}
	
	/**
	 * Compares only the screen-size bits of screenLayout, accepting the large and extra-large
	 * classes.
	 */
	public boolean desiredScreenSize()	
	{
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ||				
				(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean showSoftKeyboard(View view)
	{
		return showSoftKeyboard(view, null);
	}
	
	
	/**
	 * Only EditText views are handled: 200 ms later focus is cleared and requested again, then the
	 * keyboard is shown. The method returns true in every case, including when nothing was
	 * scheduled.
	 */
	public boolean forceSoftKeyboard(final View view) {
		
		if(view != null && view instanceof EditText)
		{
			view.postDelayed(new Runnable() {
				@Override
				public void run() 
				{
					view.clearFocus();
					view.requestFocus();
					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, 0);
				}
			}, 200);
		}
				
		return true;
	}
	
	/**
	 * In landscape the keyboard is not shown and false is returned, which makes
	 * setKeyboardVisibilityState hide it instead; a null config means the current configuration.
	 */
	public boolean showSoftKeyboard(View view, Configuration config)
	{
		if (isInLandscape(config))
			return false;
		
		return forceSoftKeyboard(view);
	}

	/**
	 * The window's soft-input mode is set to always hidden, and 100 ms later the keyboard is
	 * closed for the view's window token.
	 */
	public void hideKeyboard(final View v)
	{
		if (v == null)
			return;

		if (getWindow() != null)
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Runnable r = new Runnable() {
			public void run() 
			{
				InputMethodManager imm =
						(InputMethodManager) GEMActionBarActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);				
			}			
		};
		
		GEMApplication.getInstance().getUIHandler().postDelayed(r, 100);
	}
	
	public void setKeyboardVisibilityState(View view)
	{
		setKeyboardVisibilityState(view, null);
	}
	
	public void setKeyboardVisibilityState(View view, Configuration config)
	{
		if (!showSoftKeyboard(view, config))
			hideKeyboard(view); 
	}
	
	/**
	 * Adds the no-extract and no-fullscreen IME flags to the options already set, so the keyboard
	 * does not cover the screen with its own editor in landscape.
	 */
	public void setFieldImeOptions(EditText editText) {
		if (android.os.Build.VERSION.SDK_INT > 10 || desiredScreenSize())
			if (editText != null) {
				int options = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
				
				editText.setImeOptions(editText.getImeOptions() | options);
			}
	}
	
	/**
	 * Disables the bar in the state and hides it. In the map activity Native also gets the new top
	 * and bottom insets, the slide view is told while the bar still shows, and the footer slides
	 * out.
	 */
	public void hideActionBar()
	{
		mActionBarState.setActionBarEnabled(false);
		if (this instanceof MainMapActivity)
		{
			Native.setTopBarHeight(!GEMApplication.isFullScreenMode() && hasTransparentStatusBar ? getStatusBarHeight() : 0);
			Native.setBottomBarHeight(0);
			MainMapActivity mapActivity = ((MainMapActivity)this);
			
			if (mapActivity.getSlideView() != null && getSupportActionBar().isShowing())
				mapActivity.getSlideView().onActionBarVisibilityUpdated();
			
			hideBottomActionBar(1);
		}
		
		if(getSupportActionBar() != null)
			getSupportActionBar().hide();
	}
	
	/**
	 * Per-instance record of the full-screen flag set by enterFullScreenMode and
	 * exitFullScreenMode.
	 */
	private boolean isFullScreenMode = false;
	
	public void setFullScreenMode(boolean isFrmMode)
	{
		isFullScreenMode = isFrmMode;
	}
	
	public boolean getFullScreenMode()
	{
		return isFullScreenMode;
	}
		
	/**
	 * Leaving full-screen is skipped when it is already off or when the whole app runs in
	 * full-screen; entering always reapplies the window flag.
	 */
	public void executeFullScreenMode(boolean mode)
	{
		if ((getFullScreenMode() == mode) && (!mode))
			return;
		
		if ((!mode) && GEMApplication.getInstance().isFullScreenApp())
			return;
		
		if (mode)
			enterFullScreenMode();
		else
			exitFullScreenMode();		
	}
	
	protected void enterFullScreenMode()
	{
		if (getWindow() != null)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullScreenMode(true);
		}
	}
	
	protected void exitFullScreenMode()
	{
		if (GEMApplication.getInstance().isFullScreenApp())
			return;
		
		if (getWindow() != null)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullScreenMode(false);
		}
	}
	
	public boolean isInLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;		
	}

	protected boolean isInLandscape(Configuration config)
	{
		if (config == null)
			return isInLandscape();

		return config.orientation == Configuration.ORIENTATION_LANDSCAPE;		
	}

	/**
	 * Both flags are static and shared by every instance in the process.
	 */
	private static boolean forceShowWhenLocked;
	private static boolean progressViewVisible;
	
	private void setScreenBrightness()
	{
		setScreenBrightness(getScreenBrightnessLevel(), 0);
	}
	
	/**
	 * Sets the window brightness from a 0..100 level, optionally ramped over delay seconds. A
	 * non-negative level below the system level is ignored, so the screen is only brightened. A
	 * negative level returns to system brightness, at once when the window is not brighter than
	 * the system, otherwise ramped down. Nothing happens when the system brightness cannot be
	 * read.
	 */
	public void setScreenBrightness(int level, float delay)
	{		
		int[] b = getScreenBrightnessStatus();
		if (b == null || b.length < 1)
			return;

		// Ramp step per 2 ms tick: with system level 40, target 90 and a delay of 1, step = 50 / 1
		// / 500 = 0.1, so 500 ticks take about 1 second.
		float delta = (1f * 1000) / 2;

		int sLevel = b[0];
		if (level >= 0 && level < sLevel)
			return;
		
		// A window without an override reports −100 from getWindowBrightnessLevel, so it always
		// passes this test and resets immediately.
		if (level < 0 && sLevel >= getWindowBrightnessLevel())
		{
			setBrightness(-1);
			return;
		}
        
        if (level >= 0)
        { 
        	float brightness = level / 100f;
        	forceScreenBrightness = true;
        	if (delay > 0)
        		scheduleSetBrightness(sLevel, (level - sLevel) / delay / delta, level, false, 2);
        	else 
        		setBrightness(brightness);				        	
        }
        else 
        {
        	forceScreenBrightness = false;
            if (delay > 0)
            {
            	// Ramps down from the window's current level to the system level; reset = true
            	// then removes the override when the ramp ends.
            	int l = getWindowBrightnessLevel();
            	scheduleSetBrightness(l, - (l - sLevel) / delay / delta, sLevel, true, 2);
            }
            else
        		setBrightness(-1);
        }
	}	
	
	/**
	 * Timer task for one brightness ramp: brightness is kept in percent, advanced by step on each
	 * tick and applied on the UI thread as a 0..1 fraction. When its integer part equals level the
	 * task cancels its own timer and, when resetting, removes the override.
	 */
	class SetBrightnessTask extends TimerTask
	{
		float brightness;
		float step;
		int level;
		boolean reset;
		Timer ownTimer;
			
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
			final float cBrightness = brightness / 100;			
			
			AppUtils.runOnUIThread(new Runnable() {
				public void run() {
					setBrightness(cBrightness);}});
			
			if ((int)brightness == level)
			{
				// Uses the same monitor as the synchronized scheduleSetBrightness, so the shared
				// field is cleared only when it still holds this task's timer and not a newer
				// ramp's.
				synchronized (GEMActionBarActivity.this)
				{
					ownTimer.cancel();
					if (timer == ownTimer)
						timer = null;
				}
				
				if (reset)
				{
					AppUtils.runOnUIThread(new Runnable() {
						public void run() {
							setBrightness(-1);
							}
					});					
				}
			}
		}
	}	
	 
	protected Timer timer;
	
	/**
	 * Cancels any running ramp, then starts a new Timer that runs the task immediately and again
	 * every delay milliseconds.
	 */
	private synchronized void scheduleSetBrightness(float brightness, float step, int level, boolean reset, long delay)
	{		
	    if(timer != null)
	    {   
	    	timer.cancel();
			timer = null;	
	    }

	    SetBrightnessTask setBrightnessTask = new SetBrightnessTask(brightness, step, level, reset);	
	    
		timer = new Timer();
		setBrightnessTask.ownTimer = timer;
		timer.schedule(setBrightnessTask, 0, delay);
	}
	
	/**
	 * Values 0..1 set the window brightness, and −1 removes the override so the system setting
	 * applies.
	 */
	public void setBrightness(float level){
		if(getWindow() != null)
		{
			WindowManager.LayoutParams lp = getWindow().getAttributes();			
		    lp.screenBrightness = level;		
		    getWindow().setAttributes(lp);
		}
	}
	
	/**
	 * Returns the window override as a percentage: 0.55 gives 55 and the no-override value −1
	 * gives −100.
	 */
	private int getWindowBrightnessLevel()
	{
		return (int)(getWindow().getAttributes().screenBrightness * 100);		
	}
	
	/**
	 * Returns the system brightness as a percentage of 255 and the brightness mode, or null when
	 * either setting cannot be read: 128 gives (128 / 255) × 100 = 50.
	 */
	public int[] getScreenBrightnessStatus() {
		try {
			int screenBrightness = (int)((Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f) * 100);
			int mode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
			return new int[] {screenBrightness, mode};
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private int getScreenBrightnessLevel()
	{
		return Native.getScreenBrightnessLevel();
    }
	
	protected void setCurrentFontScale(float fontScale)
	{
		mCurrentFontScale = fontScale;		
	}
	
	/**
	 * Shows or hides a full-screen overlay with a spinner. The overlay is created once per
	 * activity, detached from any earlier parent because a view can have only one, and added to
	 * the content frame or, failing that, the decor view. Being clickable, it swallows touches
	 * meant for the views beneath.
	 */
	public void setProgressViewVisibility(boolean isVisible)
	{
		progressViewVisible = isVisible;
		if (isVisible)
		{
			if (progressView == null)
				createProgressView();
			
			ViewGroup viewGroup = (ViewGroup) progressView.getParent();
			if (viewGroup != null)
				viewGroup.removeView(progressView);
			
			FrameLayout v = (FrameLayout) findViewById(android.R.id.content);
			if (v != null)
				v.addView(progressView);
			else
			{
				View decorView = getWindow().getDecorView();
				((ViewGroup)decorView).addView(progressView);
			}
		
			progressView.setClickable(true);
		}
		else			
			hideProgressView();
	}
	
	private RelativeLayout progressView;
	
	/**
	 * Builds the overlay: a full-size RelativeLayout with an indeterminate ProgressBar. In a
	 * full-screen app outside the map activity the spinner is centred horizontally at 1.15 bar
	 * heights from the top (168 px gives 193 px); otherwise it is centred.
	 */
	private void createProgressView()
	{
		// main relative layout
		progressView = new RelativeLayout(this);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(l);
		
		// progress bar
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize), 
			UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize));
		
		if (!(this instanceof MainMapActivity) && GEMApplication.getInstance().isFullScreenApp())
		{
			r.addRule(RelativeLayout.CENTER_HORIZONTAL);					
			r.topMargin = (int)(getActionBarHeight(true) * 1.15f);
		}
		else
		r.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		progressBar.setLayoutParams(r);
		progressBar.setClickable(true);
		
		progressView.addView(progressBar);
	}
	
	private void hideProgressView()
	{
		if (progressView != null)
		{
			ViewGroup viewGroup = (ViewGroup) progressView.getParent();
			if (viewGroup != null)
				viewGroup.removeView(progressView);}	
	}
	
	/**
	 * isShown is true only while the overlay is attached and every ancestor is visible.
	 */
	public boolean isProgressViewVisible()
	{
		return progressView != null && progressView.isShown();
	}
	
	public void setForceShowWhenLocked(boolean forceShow) {		
		forceShowWhenLocked = forceShow;
	}
	
	public static boolean getForceShowWhenLocked()
	{
		return forceShowWhenLocked; 
	}
	
	/**
	 * The state is stored at once, but Native is updated only after the engine is initialized; car
	 * mode also switches on the car-kit state in Native.
	 */
	public void setApplicationState(EApplicationState applicationState)
	{
		appState = applicationState;
		
		if (!GEMApplication.getInstance().isEngineInitialized())
			return;
		
		Native.setPopoverGridViewVisibilityState(appState == EApplicationState.EASCarMode);
		
		if (appState == EApplicationState.EASCarMode)
			Native.smartMagneticCarKitState(true, false);
	}

	public EApplicationState getApplicationState()
	{
		return appState; 
	}	
	
	@Override
	public void onWindowAttributesChanged(android.view.WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);		
		verifyApplicationWindowMode(params);
	}
	
	/**
	 * Width and height both −1 (MATCH_PARENT) mean the window fills the screen and the app is
	 * recorded as single-window; any other size is recorded as multi-window.
	 */
	private void verifyApplicationWindowMode(android.view.WindowManager.LayoutParams params)
	{
		 if ((params.height == -1) && (params.width == -1))
			 GEMApplication.applicationWindowMode = GEMApplication.EApplicationWindowMode.EAWMSingleWindow;
		 else
			 GEMApplication.applicationWindowMode = GEMApplication.EApplicationWindowMode.EAWMMultiWindow;
	}
	
	/**
	 * Only logs the request and result codes before the usual dispatch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GEMLog.warn(this, "GEMActionBarActivity.onActivityResult(): requestCode = " + requestCode +
			", resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);		
	}	

	/**
	 * Before Marshmallow permissions are granted at install, so this returns true; a null
	 * permission returns false.
	 */
	public boolean checkPermission(String permission)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return true;
			
		if (permission != null)
		{
			int result = checkSelfPermission(permission);
			GEMLog.debug(this, "GEMActionBarActivity.checkPermission(): permission = " + permission + ", result = " + result);
			return result == PackageManager.PERMISSION_GRANTED;
		}
		
		return false;
	}	

	/**
	 * Returns a status code for a permission type: 4 when granted, before Marshmallow, with no
	 * application instance, for the activity type and for unknown types; 1 when a rationale should
	 * be shown and as the fallback; 2 when the stored denied preference for that permission is
	 * set.
	 */
	public int GetPermissionStatus(int permission)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return 4; 
			
		GEMApplication app = GEMApplication.getInstance();
		
		if (app == null)
			return 4;		
				
		if (permission == ePTGps)
		{
			if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION))  
				return 4;
			else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
				return 1;
			else if (app.getBooleanPreferenceValue("magicearth.permission.location.denied"))
				return 2;
			// fall back
			return 1;				
		}

		// Background location skips the rationale check and goes straight from the grant check to
		// the stored denial.
		if (permission == ePTBackgroundGps)
		{
			if (checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
				return 4;
			
			else if (app.getBooleanPreferenceValue("magicearth.permission.background.location.denied"))
				return 2;

			// fall back
			return 1;
		}

		else if (permission == ePTContacts)
		{
			if (checkPermission(Manifest.permission.READ_CONTACTS))  
				return 4;
			else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
				return 1;
			else if (app.getBooleanPreferenceValue("magicearth.permission.contacts.denied"))
				return 2;
			// fall back
			return 1;				
		}
		else if (permission == ePTCamera)
		{
			if (checkPermission(Manifest.permission.CAMERA))  
				return 4;
			else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
				return 1;
			else if (app.getBooleanPreferenceValue("magicearth.permission.camera.denied"))
				return 2;
			// fall back
			return 1;				
		}
		else if ((permission == ePTMicrophone) || (permission == ePTSpeechRecognition))
		{
			if (checkPermission(Manifest.permission.RECORD_AUDIO))  
				return 4;
			else if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
				return 1;
			else if (app.getBooleanPreferenceValue("magicearth.permission.microphone.denied"))
				return 2;
			// fall back
			return 1;				
		}
		else if (permission == ePTEmailAccounts)
		{
			if (checkPermission(Manifest.permission.GET_ACCOUNTS))  
				return 4;
			else if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS))
				return 1;
			else if (app.getBooleanPreferenceValue("magicearth.permission.google.accounts.denied"))
				return 2;
			// fall back
			return 1;				
		}
		else if (permission == ePTActivity)
		{
			return 4;
		}
		else if(permission == ePTReadExternal)
		{
			if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))  
				return 4;
			else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
				return 1;
			else if (app.getBooleanPreferenceValue("magicearth.permission.read.externalstorage.denied"))
				return 2;
			// fall back
			return 1;			
		}
		else if(permission == ePTWriteExternal)
		{
			if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))  
				return 4;
			else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				return 1;
			else if (app.getBooleanPreferenceValue("magicearth.permission.write.externalstorage.denied"))
				return 2;
			// fall back
			return 1;					
		}
		
		return 4;
	}
	
	public void requestPermission(String permission, int requestCode)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return; 
		
		requestPermissions(new String[]{permission}, requestCode);
	}
	
	/**
	 * Requests the system permission for a type code. Before Marshmallow Native gets an immediate
	 * grant. On API 29 location is requested together with background location; background
	 * location on older versions, which have no separate permission, replays a granted result
	 * locally. The activity type needs no system request.
	 */
	public void requestPermission(int permission)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			Native.sendPermissionRequestConfirmation(true, permission);
			return;
		}			
		
		switch (permission) 
		{
			case ePTGps:
				if (Build.VERSION.SDK_INT == 29 /* Build.VERSION_CODES.Q */)
					requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, PERMISSIONS_REQUEST_LOCATION_ACCESS);
				else
					requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSIONS_REQUEST_LOCATION_ACCESS);
				break;
			case ePTBackgroundGps:
				if (Build.VERSION.SDK_INT >= 29 /*Build.VERSION_CODES.Q*/)
					requestPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, PERMISSIONS_REQUEST_BACKGROUND_LOCATION_ACCESS);
				else
					onRequestPermissionsResult(PERMISSIONS_REQUEST_BACKGROUND_LOCATION_ACCESS, null, new int[]{PackageManager.PERMISSION_GRANTED});
				break;
			case ePTContacts:
				requestPermission(Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_CONTACTS_ACCESS);
				break;
			case ePTCamera:
				requestPermission(Manifest.permission.CAMERA, PERMISSIONS_REQUEST_CAMERA_ACCESS);
				break;
			// Grouped requests come back as one result array, which onRequestPermissionsResult
			// turns into a bitmask.
			case ePTCameraPlusWriteExternalPlusMicrophone:
				requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE);
				break;	
			case ePTCameraPlusWriteExternal:
				requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS);
				break;		
			case ePTMicrophone:
				requestPermission(Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_MICROPHONE_ACCESS);
				break;		
			case ePTSpeechRecognition:
				requestPermission(Manifest.permission.RECORD_AUDIO, PERMISSIONS_REQUEST_SPEECH_RECOGNITION);
				break;		
			case ePTEmailAccounts:
				requestPermission(Manifest.permission.GET_ACCOUNTS, PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS);
				break;				
			case ePTActivity:
				Native.sendPermissionRequestConfirmation(true, permission);
				break;				
			case ePTReadExternal:	
				requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_READ_STORAGE);
				break;	
			case ePTWriteExternal:	
				requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_STORAGE);
				break;	
		}
	}
	
	/**
	 * Opens this app's system details page via a package: URI, in a new task that is kept out of
	 * history and recents.
	 */
	public void openApplicationSettingsPage()
	{
		final Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	/**
	 * The settings screen's result only reaches onActivityResult, which logs it.
	 */
	public void openDeviceSettingsPage() 
	{
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivityForResult(intent, 111); 
	}	

	/**
	 * Inverse of the mapping used in requestPermission; unknown request codes give −1.
	 */
	private int getPermissionType(int permissionRequest)
	{
		switch (permissionRequest) {
		case PERMISSIONS_REQUEST_LOCATION_ACCESS:
			return ePTGps;
		case PERMISSIONS_REQUEST_BACKGROUND_LOCATION_ACCESS:
			return ePTBackgroundGps;
		case PERMISSIONS_REQUEST_CONTACTS_ACCESS:
			return ePTContacts;
		case PERMISSIONS_REQUEST_READ_STORAGE:
			return ePTReadExternal;
		case PERMISSIONS_REQUEST_WRITE_STORAGE:
			return ePTWriteExternal;
		case PERMISSIONS_REQUEST_CAMERA_ACCESS:
			return ePTCamera;
		case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS:
			return ePTCameraPlusWriteExternal;
		case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE:
			return ePTCameraPlusWriteExternalPlusMicrophone;	
		case PERMISSIONS_REQUEST_MICROPHONE_ACCESS:
			return ePTMicrophone;	
		case PERMISSIONS_REQUEST_SPEECH_RECOGNITION:
			return ePTSpeechRecognition;	
		case PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS:
			return ePTEmailAccounts;	
		}
		
		return -1;
	}
	
	/**
	 * Confirms each result to Native and records grant or denial in preferences that
	 * GetPermissionStatus reads. Single requests use only the first result; grouped requests send
	 * a bitmask. Some cases continue pending work: a contact pick, a contact insert, or the
	 * storage explanation dialog in the map activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return;
				
		GEMLog.error(this, "onRequestPermissionsResult()");
		if (grantResults == null)
			return;

		
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		
		if (requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS ||
			requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE)
		{			
			int mask = 0;
			
			// Bits follow the request order: 1 camera, 2 storage, 4 microphone. Camera and
			// microphone granted with storage denied give 1 | 4 = 5.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				mask |= 1;
			if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
				mask |= 2;
			
			if (requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS)	
				Native.sendPermissionsGroupRequestConfirmation(mask, ePTCameraPlusWriteExternal);
			else if (requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE)
			{
				if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED)
					mask |= 4;
				
				Native.sendPermissionsGroupRequestConfirmation(mask, ePTCameraPlusWriteExternalPlusMicrophone);
			}
		}		
		else
			Native.sendPermissionRequestConfirmation(granted, getPermissionType(requestCode));			
		
		switch (requestCode) {
		case PERMISSIONS_REQUEST_LOCATION_ACCESS:
			if (granted)
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.location.denied", false);
			else
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.location.denied", true);
			// On API 29 the location request also asked for background location as the second
			// entry.
			if(Build.VERSION.SDK_INT == 29) {
				boolean background_granted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
				if(background_granted) {
					GEMApplication.getInstance().setPreferenceValue("magicearth.permission.background.location.denied", false);
				} else {
					GEMApplication.getInstance().setPreferenceValue("magicearth.permission.background.location.denied", true);
				}
			}
			break;
		case PERMISSIONS_REQUEST_BACKGROUND_LOCATION_ACCESS:
			if (granted)
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.background.location.denied", false);
			else
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.background.location.denied", true);
			break;
		case PERMISSIONS_REQUEST_CONTACTS_ACCESS:
			
			if (granted)
			{
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.contacts.denied", false);
				
				// A contact pick waiting for this permission is resumed: its URI is queried with
				// an activity-managed cursor and the selection is handed to ContactsHelper 500 ms
				// later; a missing URI is reported to Native as a failed contacts view.
				if (pendingPickContactIntent != null)
				{
					Uri uri = pendingPickContactIntent.getData();
					pendingPickContactIntent = null;
					
					if (uri == null)
					{						
						Native.createUnmanagedViewFailed(Native.UnmanagedViewType.EUVTContacts.ordinal());
						return;
					}
					
					@SuppressWarnings("deprecation")
					final Cursor cursor = managedQuery(uri, null, null, null, null);
					Runnable r = new Runnable() {
						public void run() {
							ContactsHelper.getInstance().contactSelected(GEMActionBarActivity.this, cursor);
						}};
						
					GEMApplication.getInstance().getUIHandler().postDelayed(r, 500);
				}
				else
				{
					// A pending insert-contact request is resumed; on API 26+ READ_CONTACTS is
					// checked again and requested if still missing, keeping the pending data for
					// the next result.
					if (pendingContactDataField != null)
					{
						boolean showAction = true;
						if (android.os.Build.VERSION.SDK_INT >= 26)
						{
							showAction = checkPermission(Manifest.permission.READ_CONTACTS);
							if (!showAction)
								requestPermission(Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_CONTACTS_ACCESS);
						}
						
						if (showAction)
						{
							if (!ContactsUtil.startInsertContactActivity(this, RESULT_NEW_CONTACT_REQUEST, pendingContactDataField))
								Native.createUnmanagedViewFailed(pendingContactViewType);
						
							// Pending data is cleared only after the insert was attempted,
							// successful or not.
							pendingContactDataField = null;
							pendingContactViewType = -1;
						}						
					}
				}
				
			}
			else
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.contacts.denied", true);							
			break;
		case PERMISSIONS_REQUEST_CAMERA_ACCESS:
			if (granted)
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.camera.denied", false);
			else
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.camera.denied", true);	
			
			break;
		case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS:	
		case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE:	
			if (granted)
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.camera.denied", false);
			else
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.camera.denied", true);

			// The storage entry (second result) controls both the read and write storage denial
			// flags.
			if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
			{
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.write.externalstorage.denied", false);
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.read.externalstorage.denied", false);
			}
			else
			{
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.write.externalstorage.denied", true);
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.read.externalstorage.denied", true);	
			}			
			
			if (requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE)
			{
				if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED)
					GEMApplication.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", false);
				else
					GEMApplication.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", true);
			}			
			break;
		case PERMISSIONS_REQUEST_MICROPHONE_ACCESS:
		case PERMISSIONS_REQUEST_SPEECH_RECOGNITION:	
			if (granted)
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", false);
			else
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.microphone.denied", true);	
			break;
		case PERMISSIONS_REQUEST_WRITE_STORAGE:	
			if (granted)
			{
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.write.externalstorage.denied", false);
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.read.externalstorage.denied", false);
				// The storage grant path ends with AppUtils.init; onResume replays this case after
				// a return from the settings page.
				AppUtils.init();
			}
			else
			{
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.write.externalstorage.denied", true);
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.read.externalstorage.denied", true);	
				
				// Storage denial stops the map activity: the first time in the process a dialog
				// explains it, offering a new request when a rationale may be shown, or otherwise
				// the settings page, marking pendingStoragePermissionApproval so onResume checks
				// again. Declining, or any later denial, exits the application.
				if (this instanceof MainMapActivity)
				{
					if (!bDisplayedStoragePermissionDescription)
					{
						bDisplayedStoragePermissionDescription = true;
						
						if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									if (which == DialogInterface.BUTTON_POSITIVE)
										requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSIONS_REQUEST_WRITE_STORAGE);
									else
										GEMApplication.getInstance().exitApplication();
								}
							};

							String msg = "Magic Earth requires Storage access. Please press Retry to enable Storage permission.";
							String yes = UIUtils.getStringFromRes(R.string.eStrRetry);
							String no = UIUtils.getStringFromRes(R.string.eStrExit);

							AppUtils.showPositiveNegativeDialog(GEMActionBarActivity.this, msg, yes, no, listener);
						}
						else
						{
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									if (which == DialogInterface.BUTTON_POSITIVE)
									{								
										openApplicationSettingsPage();
										pendingStoragePermissionApproval = true;
									}
									else
										GEMApplication.getInstance().exitApplication();
								}
							};

							String msg = "Magic Earth requires Storage access. Please go to app permissions page and enable Storage permission.";
							String yes = UIUtils.getStringFromRes(R.string.eStrSettings);
							String no = UIUtils.getStringFromRes(R.string.eStrExit);

							AppUtils.showPositiveNegativeDialog(GEMActionBarActivity.this, msg, yes, no, listener);

						}
						
						
					}
					else
						GEMApplication.getInstance().exitApplication();
				}
			}
			break;
		
		case PERMISSIONS_REQUEST_READ_STORAGE:
			if (granted)
			{
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.write.externalstorage.denied", false);
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.read.externalstorage.denied", false);
			}
			else
			{
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.write.externalstorage.denied", true);
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.read.externalstorage.denied", true);	
			}
			break;
		case PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS:
			if (granted)
			{
				boolean showAction = true;
				
				// On API 26+ the account grant also needs READ_CONTACTS; it is requested with this
				// same code so its result returns to this case, and the denied flag is cleared
				// only once contacts is granted too.
				if (android.os.Build.VERSION.SDK_INT >= 26)
				{
					showAction = checkPermission(Manifest.permission.READ_CONTACTS);
					if (!showAction)
						requestPermission(Manifest.permission.READ_CONTACTS, PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS);
				}
				
				if (showAction)
					GEMApplication.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", false);
			}
			else
				GEMApplication.getInstance().setPreferenceValue("magicearth.permission.google.accounts.denied", true);	
			break;
		
		}		
	}
	
	/**
	 * Set when the user is sent to the settings page for storage; onResume consumes it.
	 */
	private boolean pendingStoragePermissionApproval = false;
	
	/**
	 * Set by subclasses before requesting contacts; consumed when the contacts permission is
	 * granted.
	 */
	private Intent pendingPickContactIntent = null;
	private int pendingContactViewType = -1;
	/**
	 * Insert-contact request waiting for the contacts permission, with the view type reported to
	 * Native if the insert cannot start; −1 means none.
	 */
	private ContactDataField pendingContactDataField = null;
	
	protected void setPendingPickContactIntent(Intent pickContactIntent)
	{
		pendingPickContactIntent = pickContactIntent;
	}
	
	public void setPendingContactDataField(int contactViewType, ContactDataField df)
	{
		pendingContactViewType = contactViewType;
		pendingContactDataField = df;
	}
	
	/////
	// SOCIAL NETWORKS
	/////		
	
	private static boolean socialNetworkRequestInProgress;
	
	public static boolean isSocialNetworkRequestInProgress()
	{
		return socialNetworkRequestInProgress;
	}
	
	/**
	 * True only for the email network type; other types are only logged.
	 */
	public boolean isEmailPermissionGranted(AppUtils.SocialNetworkType socialNetworkType)
	{
		GEMLog.debug(this, "GEMActionBarActivity.isEmailPermissionGranted(): socialNetworkType = " +
			(socialNetworkType != null ? socialNetworkType.toString() : ""));
		return socialNetworkType == AppUtils.SocialNetworkType.ESNTEmail;
	}

	/**
	 * Always sends Native a negative confirmation with empty strings, whatever the network type or
	 * retry flag.
	 */
	public void requestSocialNetworkConfirmation(AppUtils.SocialNetworkType socialNetworkType, boolean isRetry)
	{
		Native.sendSocialNetworkConfirmation(false, socialNetworkType, "", "", "", "");
	}

	public void promptForEmailPermission(AppUtils.SocialNetworkType socialNetworkType)
	{
	}
	
	public void postSocialNetworkMessage(AppUtils.SocialNetworkType socialNetworkType, String message)
	{
	}
	
	/////
	// SURFACE DESTROYED
	/////	
	
	protected boolean m_bSurfaceDestroyed = false;
	
	/**
	 * Marks the surface as gone and stops orientation-change handling in the background until
	 * onResume enables it again.
	 */
	public void onSurfaceDestroyed() {		
		m_bSurfaceDestroyed = true;
		m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = false;
	}
	
	/**
	 * Replaces any pending surface-changed task with a new one-shot task 1 second later on a fresh
	 * Timer thread.
	 */
	public void startSurfaceChangedTimer()
	{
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
	
	/**
	 * Returns the display rotation of the activity that Native reports as top, not necessarily
	 * this one; static, so callers need no instance.
	 */
	public static int getDeviceOrientation()
	{
		return Native.getTopActivity().getWindowManager().getDefaultDisplay().getRotation();
	}
	
	
	/**
	 * Cleared by onSurfaceDestroyed and set again in onResume; subclasses can also set it
	 * directly.
	 */
	private boolean m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;
	public boolean canHandleSurfaceOrientationChangeEventsWhenInBackground()
	{
		return m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground;
	}
	
	public void setCanHandleSurfaceOrientationChangeEventsWhenInBackground(boolean bValue)
	{
		m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = bValue;
	}	

	/**
	 * Replaces any pending destroy task with a new one-shot task 200 ms later on its own Timer
	 * thread.
	 */
	public void startDestroyActivityTimer()
	{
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
	 * Returns the footer height only while the bar is enabled and its bottom part visible; the
	 * value matches what setBarsDimensions reports and what addDownActionItems gives the footer.
	 */
	public int getBottomBarHeight()
	{
		if (hasActionBar == false)
			return 0;
		
		if (mActionBarState.isActionBarEnabled() && mActionBarState.isActionBarBottomVisible())
		{
			int h = getActionBarHeight(false);
			h -= 2 * UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding);
			return h;
		}
		else
			return 0;
	}	
	
	/**
	 * Set in onCreate when the smaller screen side exceeds 500 dp; it also widens custom-view
	 * margins and enables the up-icon refresh in onResume.
	 */
	private boolean largeDevice = false;
	public boolean isLargeDevice()
	{
		return largeDevice;
	}
	
	/**
	 * Set in onCreate when the smaller screen side is below 330 dp.
	 */
	protected boolean smallDevice = false;
	
	protected boolean m_bMapActivity;
	protected boolean m_bPublicTransportRoutesActivity;
	protected boolean m_bSupportsFiltering;
	protected boolean m_bGroupedStyle;
	
	/**
	 * The type flags are fixed here with instanceof, which already sees the runtime subclass;
	 * subclasses may assign the filtering and grouped flags in their own constructors, which run
	 * after this one and before onCreate.
	 */
	public GEMActionBarActivity() 
	{
       m_bMapActivity = this instanceof MainMapActivity;
       m_bPublicTransportRoutesActivity = this instanceof PublicTransportRoutesActivity;
       m_bSupportsFiltering = false; 
       m_bGroupedStyle = false;
	}	

	protected float multiWindowMinWidthScale = 0.7f;
	protected boolean layoutTypePortrait = false;
}
