/*
 * Provides a base AppCompatActivity that draws an action bar and a footer row from an
 * R66ActionBarData model, and also handles the theme, status bar, screen brightness, soft
 * keyboard, a progress overlay and runtime permissions for the activities that extend it. onCreate
 * chooses the theme before super.onCreate, installs the day or night Toolbar, binds the shared
 * model and registers for its update callbacks. After that, each invalidateOptionsMenu runs
 * onPrepareOptionsMenu, which rebuilds the custom views from the model and reports bar sizes to
 * Native. The model's callbacks either rebuild the whole bar or patch single item views found by
 * their ids. Several static fields (progress overlay flag, forced brightness, last rotation,
 * cached drawables) are shared by all instances, and permission results go both to Native and into
 * denial preferences that GetPermissionStatus reads back.
 */
package com.cyvelio.android.actionbar;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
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
import androidx.appcompat.app.ActionBar.OnNavigationListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.data.ActionBarItem;
import com.cyvelio.android.actionbar.data.ActionBarItem.ActionBarItemType;
import com.cyvelio.android.actionbar.data.ActionBarItem.TButtonImageColor;
import com.cyvelio.android.actionbar.data.CustomSpinnerAdapter;
import com.cyvelio.android.actionbar.data.R66ActionBarData;
import com.cyvelio.android.actionbar.data.R66ActionBarData.OnUpdateActionBarListener;
import com.cyvelio.android.actionbar.data.R66ActionBarData.R66ActionBarItemsAlignment;
import com.cyvelio.android.actionbar.data.R66ActionBarData.R66ActionBarNavigationType;
import com.cyvelio.android.actionbar.data.R66ActionBarData.R66ActionBarType;
import com.cyvelio.android.app.R66Activity;
import com.cyvelio.android.app.R66Activity.THardwareButton;
import com.cyvelio.android.app.R66Application;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.R66Log;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.SurfaceChangedTask;
import com.cyvelio.android.mvc.CachedViewData;
import com.cyvelio.android.mvc.GenericWebViewActivity;
import com.cyvelio.android.mvc.UIGenericViewData;
import com.cyvelio.android.mvc.UIGenericViewData.EButtonsPosition;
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

public class R66ActionBarActivity extends AppCompatActivity
implements OnNavigationListener, OnUpdateActionBarListener {

	/**
	 * Bundle key whose int value setActivityTheme compares with the UIGenericViewData.TViewStyle
	 * ordinals to decide whether the activity is a dialog, menu or popover; a missing key reads as
	 * -1, which matches none of them.
	 */
	public static final String R66_ACTIVITY_TYPE = "r66.activity.type";
	/**
	 * Bundle key; when the saved state holds true under it, onCreate hides the support action bar
	 * right after the toolbar is installed, telling the map slide view first.
	 */
	public static final String R66_HIDE_ACTION_BAR = "r66.hide.action.bar";
	public static final String R66_PREFERENCES = "r66.preferences";
	public static final String R66_EGL_ATTRIBUTE = "r66.egl.attribute";
	public static final int FLAG_FULL_SCREEN_WINDOW = 768;

	/**
	 * View ids given to the containers built by addTopButtons, so that getTopButtonsView,
	 * updateTopButtonsAlignment and refreshActionBarCustomViewLayoutParams can find them again
	 * inside the action bar's custom view.
	 */
	private static final int CUSTOM_VIEW_ID = 51;
	private static final int LEFT_BUTTONS_VIEW_ID = 52;
	private static final int CENTER_BUTTONS_VIEW_ID = 53;
	private static final int RIGHT_BUTTONS_VIEW_ID = 54;

	/**
	 * Static, so a value set through any instance is what getForceShowWhenLocked reports for every
	 * activity.
	 */
	private static boolean forceShowWhenLocked = false;

	/**
	 * Id given to the switch button by addImageAction; refreshActionBarCustomViewLayoutParams and
	 * updateActionSwitch look the switch up by this id.
	 */
	private final int ACTION_SWITCH_ID = 11;
	/**
	 * Starts at zero and is shared by all instances; it changes only through setCurrentFontScale.
	 */
	private static float mCurrentFontScale = -0;
	/**
	 * Evaluated once per process from the platform version. When false, setActivityTheme requests
	 * FEATURE_NO_TITLE, and onConfigurationChanged runs its show-then-hide sequence on a disabled
	 * bar.
	 */
	private static boolean nativeActionBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Last display rotation sent to Native.setOrientation. Because it is static, an activity
	 * created after a rotation reports the rotation only if it differs from the value an earlier
	 * instance stored.
	 */
	private static int mCurrentOrientation;
	/**
	 * Shared overlay flag: setProgressViewVisibility writes it, and onResume re-applies it, so an
	 * overlay requested while another activity was in front shows up when this one resumes.
	 */
	private static boolean progressViewVisible;
	private static boolean socialNetworkRequestInProgress = false;

	/**
	 * Model read by all the menu and update callbacks. It is usually the shared R66ActionBarData
	 * instance and is replaced from getInstance() in several callbacks; it stays null when
	 * hasActionBar is false.
	 */
	protected R66ActionBarData mActionBarState;
	/**
	 * Result of setActivityTheme: false for dialog, menu or popover styles. In that case
	 * onPrepareOptionsMenu shows no menu, and setBarsDimensions and getBottomBarHeight report
	 * nothing.
	 */
	private boolean hasActionBar;
	/**
	 * True from onCreate; restart clears it just before finishing or recreating, so
	 * notifyCloseView tells callers whether a close is a real one or only a theme restart.
	 */
	private boolean mNotifyCloseView;
	/**
	 * Set true only by getR66DefaultActionBarState. When true, onPrepareOptionsMenu takes the
	 * short path for an existing custom view, bar sizes are not pushed to Native, and
	 * configuration changes always rebuild the menu.
	 */
	private boolean defaultActionBar;
	/**
	 * True while a window brightness override above the device level is in force; onCreate
	 * re-applies it, and onResume only clears a leftover override when it is false.
	 */
	private static boolean forceScreenBrightness = false;
	private boolean isFullScreenMode = false;
	/**
	 * Each Timer and task pair below is replaced instead of reused: the start methods cancel the
	 * previous pair and create a new one, because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	private Timer hideTopBarTimer;
	private HideTopBarTask hideTopBarTask;
	private Timer surfaceChangedTimer;
	private SurfaceChangedTask surfaceChangedTask;
	private Timer destroyActivityTimer;
	private DestroyActivityTask destroyActivityTask;
	/**
	 * Brightness fade timer owned by scheduleSetBrightness; it is cancelled on each new fade and
	 * in onDestroy.
	 */
	protected Timer timer;

	/**
	 * Width of the right button panel, measured once by a global-layout listener in right-to-left
	 * scripts and then used as the title's right margin so the title does not run under those
	 * buttons.
	 */
	int rightButtonsViewWidth;

	/**
	 * True once setToolbar finds a Toolbar in the layout; addActionBarCustomView then gives its
	 * custom view an explicit screen-based width instead of MATCH_PARENT.
	 */
	protected boolean hasAndroidToolbar = false;
	/**
	 * True once the status bar has been made translucent and the toolbar moved below it; from then
	 * on, every top bar height reported to Native includes the status bar height unless in
	 * full-screen mode.
	 */
	protected boolean hasTransparentStatusBar = false;
	/**
	 * Subclasses set this to always apply the night theme; onResume then skips its theme-change
	 * restart.
	 */
	protected boolean m_bForceNightMode = false;

	protected float multiWindowMinWidthScale = 0.7f;
	protected boolean layoutTypePortrait = false;

	/**
	 * Application mode kept by setApplicationState; car mode is also passed to Native as the
	 * popover grid visibility.
	 */
	public static enum EApplicationState {
		EASCarMode,
		EASNormal
	}
	private EApplicationState appState = EApplicationState.EASNormal;

	/**
	 * Subclasses return false to skip theme application in setActivityTheme and the theme-change
	 * restart in onResume.
	 */
	public boolean isThemable() {
		return true;
	}

	/**
	 * Set once onPrepareOptionsMenu has built the bar; updateTopButtonsAlignment does nothing
	 * before that, since there is no custom view to adjust yet.
	 */
	private boolean actionBarCreated = false;

	/**
	 * True while the footer's slide-out animation runs. The animation's end handler hides the
	 * footer only if the flag is still set, so addDownActionItems clearing it mid-animation keeps
	 * the footer visible.
	 */
	private boolean bottomActionBarIsHiding = false;

	/**
	 * Set when a storage denial sends the user to the settings page; onResume then checks the
	 * permission again and either replays a grant or exits the application.
	 */
	private boolean pendingStoragePermissionApproval = false;

	/**
	 * Pick contact intent kept until the contacts permission result arrives.
	 */
	private Intent pendingPickContactIntent = null;

	/**
	 * View type reported to native if the insert contact activity cannot be started.
	 */
	private int pendingContactViewType = -1;
	/**
	 * Data field used when creating a new contact after the contacts permission result arrives.
	 */
	private ContactDataField pendingContactDataField = null;

	// request codes used with requestPermissions()
	public final static int PERMISSIONS_REQUEST_LOCATION_ACCESS = 1;
	/**
	 * Each code is turned back into a permission type by getPermissionType and handled in the
	 * onRequestPermissionsResult switch, so a new code needs a case in both places and must differ
	 * from all the others.
	 */
	public final static int PERMISSIONS_REQUEST_CONTACTS_ACCESS = 3;
	public final static int PERMISSIONS_REQUEST_CAMERA_ACCESS = 2;
	public final static int PERMISSIONS_REQUEST_MICROPHONE_ACCESS = 4;
	public final static int PERMISSIONS_REQUEST_READ_PHONE_STATE = 5;
	public final static int PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS = 6;
	public final static int PERMISSIONS_REQUEST_READ_STORAGE = 7;
	public final static int PERMISSIONS_REQUEST_SPEECH_RECOGNITION = 8;
	public final static int PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS = 10;
	public final static int PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE = 11;
	public final static int PERMISSIONS_REQUEST_WRITE_STORAGE = 0;

	/**
	 * Static so each storage or phone-state explanation dialog appears at most once per process,
	 * however many denials arrive.
	 */
	private static boolean bDisplayedStoragePermissionDescription = false;
	private static boolean bDisplayedPhonePermissionDescription = false;

	/**
	 * Permission type numbers that GetPermissionStatus and requestPermission accept and that are
	 * sent back to Native with each confirmation; microphone is 3 and speech recognition 4, out of
	 * declaration order.
	 */
	private static final int ePTGps = 0;
	private static final int ePTContacts = 1;
	private static final int ePTCamera = 2;
	private static final int ePTSpeechRecognition = 4;
	private static final int ePTMicrophone = 3;
	private static final int ePTPhoneState = 5;
	private static final int ePTEmailAccounts = 6;
	private static final int ePTActivity = 7;
	private static final int ePTReadExternal = 8;
	private static final int ePTWriteExternal = 9;
	private static final int ePTCameraPlusWriteExternal = 10;
	private static final int ePTCameraPlusWriteExternalPlusMicrophone = 11;
	/**
	 * Loaded once and then reused by every instance, so the first activity that needs one pays the
	 * resource load.
	 */
	private static Drawable dayDrawable = null, nightDrawable = null;
	private static Drawable upArrowWhite = null, upArrowGray = null;

	/**
	 * Request code used when starting the insert contact activity.
	 */
	public final static int RESULT_NEW_CONTACT_REQUEST = 1;

	/**
	 * Cleared by onSurfaceDestroyed and set again on every onResume; subclasses read it through
	 * canHandleSurfaceOrientationChangeEventsWhenInBackground.
	 */
	private boolean m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;
	protected boolean m_bSurfaceDestroyed = false;
	/**
	 * Fixed when the instance is constructed; it selects raw-screen hit testing in the search box
	 * and the map button tint in day mode.
	 */
	protected boolean m_bMapActivity = this instanceof MainMapActivity;

	/**
	 * Set in onCreate when the smallest screen side exceeds 500 dp; addActionBarCustomView then
	 * narrows the custom view by four toolbar paddings.
	 */
	private boolean largeDevice = false;

	/**
	 * Set in onCreate when the smallest screen side is under 330 dp; only subclasses read it.
	 */
	protected boolean smallDevice = false;

	/**
	 * Subclasses set this for filterable list screens; it selects the darker day-style tints for
	 * the up arrow, back icon and top button icons.
	 */
	protected boolean m_bSupportsFiltering = false;
	/**
	 * Only used together with m_bSupportsFiltering, to paint the window decor with the
	 * grouped-form root colour when no toolbar is present.
	 */
	protected boolean m_bGroupedStyle = false;

	public static final String APP_STATE_CAR_MODE = "magicearth.application.state.car.mode";

	public static final String ACTION_NAVIGATE = "com.cyvelio.android.NAVIGATE_TO";

	/**
	 * Reports the top bar height to Native 150 ms later, on the timer's own thread; a new call
	 * cancels any pending run, so only the last request fires.
	 */
	private void startHideTopBarTask() {
		cancelHideTopBarTask();
		hideTopBarTimer = new Timer("Hide top bar timer");
		hideTopBarTask = new HideTopBarTask();
		hideTopBarTimer.schedule(hideTopBarTask, 150);
	}

	/**
	 * Cancels both the task and its Timer thread. setBarsDimensions calls this so that a pending
	 * status-bar-only report cannot overwrite the fuller height it has just sent.
	 */
	public void cancelHideTopBarTask() {
		if (hideTopBarTask != null) {
			hideTopBarTask.cancel();
			hideTopBarTask = null;
		}
		if (hideTopBarTimer != null) {
			hideTopBarTimer.cancel();
			hideTopBarTimer = null;
		}
	}

	/**
	 * Runs on the Timer thread. It reports only the status bar height as the top bar height, and
	 * only with a translucent status bar, outside full-screen mode and with the map control
	 * hidden; otherwise it reports 0.
	 */
	class HideTopBarTask extends TimerTask {
		@Override
		public void run() {
			int topBarHeight = 0;
			if (R66ActionBarActivity.this.hasTransparentStatusBar &&
					!R66Application.isFullScreenMode() &&
					!R66Application.isMapControlVisible()) {
				topBarHeight += R66ActionBarActivity.this.getStatusBarHeight();
			}
			Native.setTopBarHeight(topBarHeight);
		}
	}

	/**
	 * Uses the platform's status_bar_height dimension when it exists. Otherwise it estimates 24 dp
	 * (API 23 and later) or 25 dp times the density, rounded up. Example: density 2.75 on API 23
	 * gives ceil(66.0) = 66 px.
	 */
	public int getStatusBarHeight() {
		Resources resources = getResources();
		int statusBarHeight = 0;
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = resources.getDimensionPixelSize(resourceId);
		} else {
			int additionalPadding = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? 24: 25;
			float density = resources.getDisplayMetrics().density;
			statusBarHeight = (int) Math.ceil(additionalPadding * density);
		}
		return statusBarHeight;
	}

	/**
	 * Shows exactly one of the layout's day and night Toolbars, hides the other and installs the
	 * shown one as the support action bar. With a toolbar on API 19 and later, the status bar is
	 * made translucent and the toolbar is pushed below it. Without a toolbar, the window's own
	 * action bar and status bar are styled instead.
	 */
	public void setToolbar(boolean isNightMode) {

		Toolbar toolbar;
		// Alpha out of 255 applied to the status bar colour, roughly half opacity.
		final int ACTIONBAK_BACKGROUND_TRANSPARENCY = 128;

		if (isNightMode) {
			toolbar = (Toolbar) this.findViewById(R.id.toolbar);
			if (toolbar != null) {
				toolbar.setVisibility(View.INVISIBLE);
			}
			toolbar = (Toolbar) this.findViewById(R.id.toolbar_night);
		} else {
			toolbar = (Toolbar) this.findViewById(R.id.toolbar_night);
			if (toolbar != null) {
				toolbar.setVisibility(View.INVISIBLE);
			}
			toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		}

		if (toolbar != null) {
			// Drops any child views already in the toolbar before it becomes the support action
			// bar, so earlier custom views do not pile up.
			toolbar.removeAllViews();
			toolbar.setVisibility(View.VISIBLE);
			hasAndroidToolbar = true;

			this.setSupportActionBar(toolbar);
			if (Build.VERSION.SDK_INT >= 19) {
				Window window = this.getWindow();
				if (window != null) {
					if (Build.VERSION.SDK_INT >= 21) {
						int statusBarColor = window.getStatusBarColor();
						// Keeps the status bar's RGB and only replaces its alpha with 128, so
						// content drawn under the status bar shows through.
						statusBarColor = Color.argb(
								ACTIONBAK_BACKGROUND_TRANSPARENCY, Color.red(statusBarColor),
								Color.green(statusBarColor), Color.blue(statusBarColor));
						window.setStatusBarColor(statusBarColor);

						// LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content extend under the
						// status bar; that is why the toolbar needs the top margin set below.
						View decor = window.getDecorView();
						int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
						decor.setSystemUiVisibility(options);
					} else {
						window.setFlags(
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					}
					hasTransparentStatusBar = true;

					// place the toolbar below the status bar
					RelativeLayout.LayoutParams toolbarParams =
							(RelativeLayout.LayoutParams)toolbar.getLayoutParams();
					// In full-screen mode the status bar is hidden, so the toolbar sits at the
					// very top with no margin.
					if (R66Application.isFullScreenMode()) {
						toolbarParams.setMargins(0, 0, 0, 0);
					} else {
						toolbarParams.setMargins(0, getStatusBarHeight(), 0, 0);
					}
					toolbar.setLayoutParams(toolbarParams);
				}
			}
		}
		else {
			// No Toolbar in the layout: the window's built-in action bar is styled instead, with a
			// gray up arrow in day style for filtering screens.
			if (m_bSupportsFiltering) {
				if (m_bGroupedStyle) {
					this.getWindow().getDecorView().setBackgroundResource(
							ThemeManager.areNightColorsSet()?
									R.color.generic_form_view_root_night:
									R.color.generic_form_view_root);
				}
				if (!ThemeManager.areNightColorsSet()) {
					if (upArrowGray == null) {
						upArrowGray = this.getResources().getDrawable(
								R.drawable.ic_arrow_back_gray_24dp);
					}
					if (upArrowGray != null) {
						this.getSupportActionBar().setHomeAsUpIndicator(upArrowGray);
					}
				}
			}
			else if (!isNightMode) {
				// Day style without filtering: toolbar-coloured bar background and white up arrow,
				// plus an opaque status bar colour on API 21 and later.
				if (this.getSupportActionBar() != null) {
					this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(
							getResources().getColor(R.color.toolbar_bgnd_color)));
					if (upArrowWhite == null) {
						upArrowWhite = this.getResources().getDrawable(
								R.drawable.ic_arrow_back_white_24dp);
					}
					if (upArrowWhite != null) {
						this.getSupportActionBar().setHomeAsUpIndicator(upArrowWhite);
					}
				}
				if (Build.VERSION.SDK_INT >= 21) {
				    Window window = this.getWindow();
					// Translucency must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
					// the window to paint the colour given to setStatusBarColor.
					window.clearFlags(WindowManager.LayoutParams.
							FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.
							FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(ContextCompat.getColor(
							this, R.color.status_bar_color));
				}
			}
		}
	}

	/**
	 * Order matters: the theme is chosen before super.onCreate builds the window, and the toolbar
	 * is installed before setActionBarState and the tablet check call getSupportActionBar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Non-map activities lock their orientation at once; the map activity does so in onResume,
		// and only once the engine is initialized.
		if (!(this instanceof MainMapActivity)) {
			setRequestedOrientation(R66Application.REQUESTED_ORIENTATION);
		}
		mNotifyCloseView = true;
		hasActionBar = setActivityTheme(savedInstanceState);
		super.onCreate(savedInstanceState);
		setToolbar(ThemeManager.areNightColorsSet());

		// Restores a hidden bar from saved state. The map slide view is told first, while
		// isShowing still reports the bar as visible.
		if (savedInstanceState != null && savedInstanceState.getBoolean(R66_HIDE_ACTION_BAR, false)) {
			try {
				if (this.getSupportActionBar() != null) {
					if (this instanceof MainMapActivity) {
						if (((MainMapActivity)this).getSlideView() != null &&
								this.getSupportActionBar().isShowing()) {
							((MainMapActivity)this).getSlideView().onActionBarVisibilityUpdated();
						}
					}
					this.getSupportActionBar().hide();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Reset before setActionBarState, which sets it back to true only when it picks the
		// default split state.
		defaultActionBar = false;
		setActionBarState();
		// A forced brightness is static, so it is re-applied to each new activity window from the
		// engine's level.
		if (forceScreenBrightness) {
			setScreenBrightness();
		}
		if (this.getSupportActionBar() != null) {
			// auto detect tablet devices
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			float scaleFactor = metrics.density;
			if (scaleFactor > 0) {
				float widthDp = widthPixels / scaleFactor;
				float heightDp = heightPixels / scaleFactor;
				// The smallest screen side in dp decides the device class. Example: 1200x1920 px
				// at density 2.0 gives 600 dp, above 500, so the large back icon is used and
				// largeDevice is set; 720x1280 at 2.75 gives about 262 dp, below 330, so
				// smallDevice is set.
				float smallestWidth = Math.min(widthDp, heightDp);
				if (smallestWidth > 500) {
					Drawable drawable = getResources().getDrawable(R.drawable.r66_back);
					if (drawable != null) {
						// The back icon gets the dark day tint only on filtering screens in day
						// style; every other case tints it white.
						if (m_bSupportsFiltering && !ThemeManager.areNightColorsSet()) {
							drawable.setColorFilter(0xff444444, Mode.SRC_ATOP);
						}
						else {
							drawable.setColorFilter(0xffffffff, Mode.SRC_ATOP);
						}
						this.getSupportActionBar().setHomeAsUpIndicator(drawable);
					}
					largeDevice = true;
				}
				else if (smallestWidth < 330) {
					smallDevice = true;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = true;

		// Back from the settings page after a storage denial: a grant is replayed through
		// onRequestPermissionsResult with null permissions, and a still-missing permission exits
		// the application.
		if (pendingStoragePermissionApproval) {
			pendingStoragePermissionApproval = false;
			if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				int[] grantResults = new int[]{PackageManager.PERMISSION_GRANTED};
				onRequestPermissionsResult(PERMISSIONS_REQUEST_WRITE_STORAGE,
						null, grantResults);
			}
			else {
				R66Application.getInstance().exitApplication();
			}
		}

		// The map activity applies the requested orientation here, once the engine is ready,
		// instead of in onCreate.
		boolean isMapActivity = this instanceof MainMapActivity;
		if (isMapActivity &&
				R66Application.getInstance().isEngineInitialized()) {
			setRequestedOrientation(R66Application.REQUESTED_ORIENTATION);
		}

		// When the theme ThemeManager would apply now differs from the one recorded at creation,
		// the activity is restarted to pick it up; forced night mode is exempt.
		if (isThemable() && !m_bForceNightMode) {
			if (ThemeManager.getApplicableThemeResourceId() != themeResourceId) {
				restart();
			}
		}

		// -1 means the window follows the system brightness; any other leftover override is
		// dropped unless a forced level is active.
		if (!forceScreenBrightness && getWindow().getAttributes().screenBrightness != -1.0f) {
			setScreenBrightness(-1, 0);
		}

		// Non-map activities re-apply the shared overlay flag; the map activity only hides a
		// leftover overlay once the map is ready.
		if (!isMapActivity) {
			setProgressViewVisibility(progressViewVisible);
		}
		else if (progressViewVisible && MainMapActivity.isMapReady()) {
			setProgressViewVisibility(false);
		}
	}

	/**
	 * Removes the overlay and also clears the shared flag, so onResume only shows it again if some
	 * activity set it in the meantime.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setProgressViewVisibility(false);
	}

	/**
	 * Unregisters from R66ActionBarData so model updates stop reaching this destroyed activity,
	 * and stops the hide-top-bar, surface-changed and brightness timers.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		R66ActionBarData.unregisterOnUpdateActionBarListener(this);
		cancelHideTopBarTask();
		cancelSurfaceChangedTask();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public boolean nativeActionBar() {
		return R66ActionBarActivity.nativeActionBar;
	}

	/**
	 * Returns whether the activity gets an action bar. Saved dialog, menu or popover styles get
	 * none and keep their own theme, switched to the dark dialog theme for night dialogs. All
	 * other activities get ThemeManager's theme, whose id is kept in themeResourceId for
	 * onResume's comparison.
	 */
	private boolean setActivityTheme(Bundle savedInstanceState) {
		// we can set up here some special themes for some type of activities
		if (savedInstanceState != null) {
			int activityType = savedInstanceState.getInt(R66_ACTIVITY_TYPE, -1);
			if (isDialogTypeActivity(activityType)) {
				if (nightDialogThemeRequired(activityType)) {
					this.setTheme(R.style.ThemeDialogDark);
				}
				return false;
			}
		}
		if (isThemable()) {
			if (m_bForceNightMode) {
				themeResourceId = ThemeManager.applyNightTheme(this);
			} else {
				themeResourceId = ThemeManager.applyTheme(this, themeResourceId);
			}
			// no title bar without the native action bar
			if (!R66ActionBarActivity.nativeActionBar) {
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
		return true;
	}

	/**
	 * Matches the ordinals of the three popup view styles; -1, the value read when no type was
	 * saved, matches none of them.
	 */
	private boolean isDialogTypeActivity(int ordinal) {
		if (ordinal == UIGenericViewData.TViewStyle.EVSDialog.ordinal() ||
			ordinal == UIGenericViewData.TViewStyle.EVSMenu.ordinal() ||
			ordinal == UIGenericViewData.TViewStyle.EVSPopover.ordinal()) {
			return true;
		}
		return false;
	}

	/**
	 * The dark dialog theme applies only to plain dialogs, and only when the engine is initialized
	 * and night colours are set.
	 */
	private boolean nightDialogThemeRequired(int ordinal) {
		if (ordinal == UIGenericViewData.TViewStyle.EVSDialog.ordinal() &&
				R66Application.getInstance().isEngineInitialized() &&
				ThemeManager.areNightColorsSet()) {
			return true;
		}
		return false;
	}

	/**
	 * Integer.MIN_VALUE means no theme has been applied yet; it is passed to
	 * ThemeManager.applyTheme as the current id.
	 */
	private int themeResourceId = Integer.MIN_VALUE;
	public int getThemeResourceId() {
		return themeResourceId;
	}

	/**
	 * Normally binds the shared model (or an overlay fallback when none exists) and registers for
	 * its updates. When R66ActionBarData.defaultActionBar is set, it uses a standalone split model
	 * that is never registered. The window attributes that depend on the model are then applied.
	 */
	private void setActionBarState() {
		if (hasActionBar) {
			if (!R66ActionBarData.defaultActionBar) {
				if (R66ActionBarData.getInstance() != null) {
					mActionBarState = R66ActionBarData.getInstance();
				}
				else {
					mActionBarState = getR66TestActionBarState();
				}
				R66ActionBarData.registerOnUpdateActionBarListener(this);
			}
			else if (R66ActionBarData.defaultActionBar) {
				mActionBarState = getR66DefaultActionBarState();
			}
			setWindowActionBarAttributes();
		}
		// isActionBarVisibleAtActivityStartup returns true here, so only subclasses overriding it
		// start hidden; the flag is written into the model itself, which may be the shared
		// instance.
		if (!isActionBarVisibleAtActivityStartup() && mActionBarState != null &&
				R66ActionBarActivity.nativeActionBar) {
			mActionBarState.setActionBarEnabled(false);
		}
	}

	/**
	 * Returns the r66_action_bar_height dimension in pixels; callers subtract twice
	 * toolbar_padding from it to size the search field and the footer.
	 */
	@SuppressLint("InlinedApi")
	public int getActionBarHeight(boolean exterior) {
		new TypedValue();
		return getResources().getDimensionPixelSize(R.dimen.r66_action_bar_height);
	}

	// in case we want to enable/disable the action bar from our activities code
	// should call invalidateOptionsMenu() to take the desired changes in effect
	protected void setActionBarVisibility(boolean show) {
		// Sets the static forceActionBar flag as well as the model's enabled flag; invalidating
		// the menu then reruns onPrepareOptionsMenu, which shows or hides the bar.
		R66ActionBarData.forceActionBar = show;
		mActionBarState.setActionBarEnabled(show);
		invalidateOptionsMenu();
	}

	/**
	 * Web view activities are never restarted. Up to API 22 the activity relaunches its own intent
	 * without animation and finishes itself on a later UI-loop turn; later versions use recreate.
	 * In both paths mNotifyCloseView is cleared first, so the close is not reported as a real one.
	 */
	public void restart() {
		if (this instanceof GenericWebViewActivity) {
			return;
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Intent intent = this.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// turn off the transition animation
			this.overridePendingTransition(0, 0);
			startActivity(intent);
			Runnable runnable = new Runnable() {
				public void run() {
					R66ActionBarActivity.this.mNotifyCloseView = false;
					// turn off the transition animation
					R66ActionBarActivity.this.overridePendingTransition(0, 0);
					R66ActionBarActivity.this.finish();
				}
			};
			// Finishing is posted so that startActivity has already been issued for the
			// replacement before this instance goes away.
			R66Application.getInstance().getUIHandler().post(runnable);
		}
		else {
			mNotifyCloseView = false;
			this.recreate();
		}
	}

	public boolean notifyCloseView() {
		return mNotifyCloseView;
	}

	/**
	 * Maps the Insert key to Enter by injecting an Enter down and up pair.
	 * Instrumentation.sendKeyDownUpSync blocks and may not be called on the main thread, hence the
	 * worker thread.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_INSERT &&
				event.getAction() == KeyEvent.ACTION_DOWN) {
			new Thread(new Runnable() {
				public void run() {
					(new Instrumentation()).sendKeyDownUpSync(
							KeyEvent.KEYCODE_ENTER );
				}
			}).start();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Only sets the navigation mode; the items are built in onPrepareOptionsMenu. Returning true
	 * keeps the menu so that onPrepareOptionsMenu runs on each invalidation.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (this.getSupportActionBar() == null) {
			return super.onCreateOptionsMenu(menu);
		}

		if (mActionBarState != null) {
			if (mActionBarState.getR66ActionBarNavigationType() ==
					R66ActionBarNavigationType.STANDARD) {
				this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			} else {
				this.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			}
		}

		// return true so that the menu pop up is opened
		return true;
	}

	/**
	 * Rebuilds the bar from mActionBarState on each invalidation. A disabled bar is hidden and
	 * zero heights are sent; the default bar with an existing custom view only refreshes its title
	 * and layout; otherwise the menu is cleared and the custom views, footer and bar sizes are
	 * rebuilt, and a hidden enabled bar is shown on the next UI-loop turn.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false means no options menu is displayed.
		if (!hasActionBar) {
			return false;
		}

		if (mActionBarState != null && !mActionBarState.isActionBarEnabled()) {
			startHideTopBarTask();
			int topBarHeight = 0;
			int bottomBarHeight = 0;
			boolean isMapActivity = this instanceof MainMapActivity;
			if (isMapActivity) {
				// topBarHeight holds the map slider width here; it fills the same first argument
				// that setBarsDimensions fills with the slider width, and the top height passed is
				// 0. The status bar part follows from startHideTopBarTask 150 ms later.
				topBarHeight = ((MainMapActivity)this).getSliderWidth();
				bottomBarHeight = ((MainMapActivity)this).getSliderHeight();
			}
			Native.setBarsDimension(topBarHeight, 0, 0, bottomBarHeight);
			if (this.getSupportActionBar() != null) {
				if (isMapActivity) {
					if (((MainMapActivity)this).getSlideView() != null &&
							this.getSupportActionBar().isShowing()) {
						((MainMapActivity)this).getSlideView().onActionBarVisibilityUpdated();
					}
				}
				this.getSupportActionBar().hide();
			}
			hideBottomActionBar(3);
			actionBarCreated = true;
			return false;
		} else if (defaultActionBar && this.getSupportActionBar() != null &&
				this.getSupportActionBar().getCustomView() != null) {
			// Default-bar path: only the title flag and the custom view layout are refreshed; the
			// existing custom view is kept.
			this.getSupportActionBar().setDisplayShowTitleEnabled(
					mActionBarState.isActionBarTitleEnabled());
			if (mActionBarState != null &&
					!mActionBarState.isActionBarTitleEnabled()) {
				// Without a title, the custom view is right-aligned and given the center-actions
				// width, so the top buttons stay centered.
				refreshActionBarCustomViewLayoutParams();
			}
			actionBarCreated = true;
			return super.onPrepareOptionsMenu(menu);
		}

		// rebuild the menu
		menu.clear();

		//hide
		if (mActionBarState != null &&
				!mActionBarState.isActionBarEnabled() &&
				this.getSupportActionBar() != null &&
				this.getSupportActionBar().isShowing()) {
			if (this instanceof MainMapActivity) {
				if (((MainMapActivity)this).getSlideView() != null &&
						this.getSupportActionBar().isShowing()) {
					((MainMapActivity)this).getSlideView().onActionBarVisibilityUpdated();
				}
			}
			this.getSupportActionBar().hide();
			hideBottomActionBar(4);
			// The bar sizes are sent to Native 100 ms after the hide, and not at all for the
			// default bar.
			Runnable runnable = new Runnable() {
				public void run() {
					if (!R66ActionBarActivity.this.defaultActionBar) {
						R66ActionBarActivity.this.setBarsDimensions();
					}
				}
			};
			R66Application.getInstance().getUIHandler().postDelayed(runnable, 100);
			actionBarCreated = true;
			return super.onPrepareOptionsMenu(menu);
		}

		// show
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
		}

		if (mActionBarState != null && mActionBarState.isActionBarHomeEnabled()
				&& this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
			if (mActionBarState.isActionBarHomeAsUpEnabled()) {
				this.getSupportActionBar().setHomeButtonEnabled(true);
			}
		}
		if (mActionBarState != null &&
				this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowTitleEnabled(
					mActionBarState.isActionBarTitleEnabled());
		}

		// STANDARD bars place search either as a collapsible menu action or as a full-width custom
		// view; other bar types build one custom view that holds the search field and the up
		// items.
		if (mActionBarState != null) {
			if (mActionBarState.getR66ActionBarType() == R66ActionBarType.STANDARD) {
				if (mActionBarState.isActionBarSearchEnabled() &&
						mActionBarState.isActionBarSearchCollapsed()) {
					addActionBarSearchAction(menu);
				} else if (mActionBarState.isActionBarSearchEnabled()) {
					addActionBarSearchCustomView();
				}
			} else {
				if (mActionBarState.isActionBarSearchEnabled() ||
						mActionBarState.getActionBarActionUpItemsCount() > 0) {
					addActionBarCustomView(menu);
				}
			}
		}
		// add down action items
		addDownActionItems();
		// The footer row has just been rebuilt; marking the bar as created lets
		// updateTopButtonsAlignment act from now on.
		actionBarCreated = true;

		// The default bar leaves the sizes known to Native untouched.
		if (!defaultActionBar) {
			setBarsDimensions();
		}

		final ActionBar _actionBar = this.getSupportActionBar();
		if (_actionBar != null && mActionBarState != null &&
				mActionBarState.isActionBarEnabled() &&
				!_actionBar.isShowing()) {
			// show() is posted to run after menu preparation finishes, and the enabled flag is
			// checked again in case the model changed meanwhile.
			Runnable runnable = new Runnable() {
				public void run() {
					if (mActionBarState != null &&
							mActionBarState.isActionBarEnabled()) {
						if (R66ActionBarActivity.this instanceof MainMapActivity) {
							if (((MainMapActivity)R66ActionBarActivity.this).getSlideView() != null &&
									!_actionBar.isShowing()) {
								((MainMapActivity)R66ActionBarActivity.this).getSlideView().onActionBarVisibilityUpdated();
							}
						}
						_actionBar.show();
					}
				}
			};
			R66Application.getInstance().getUIHandler().post(runnable);
		}
		return true;
	}

	/**
	 * With center actions, the custom view gets right gravity and its CUSTOM_VIEW_ID container is
	 * sized by getCenterActionsPadd, and the switch, if any, gets a big start margin. Without
	 * center actions the custom view spans the full width from the left. Callers must have a
	 * custom view installed.
	 */
	private void refreshActionBarCustomViewLayoutParams() {
		if (mActionBarState != null &&
				mActionBarState.getActionBarCenterActionsCount() > 0) {
			int actionsCount = mActionBarState.getActionBarCenterActionsCount();
			boolean hasSwitch = mActionBarState.actionBarHasCenterSwitchAction();
			int actionsWidth = getCenterActionsPadd(actionsCount, hasSwitch);
			Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);

			RelativeLayout relativeContainer = (RelativeLayout) this.getSupportActionBar().
					getCustomView().findViewById(CUSTOM_VIEW_ID);
			if (relativeContainer != null) {
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						actionsWidth, LayoutParams.MATCH_PARENT);
				relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				relativeContainer.setLayoutParams(relativeParams);
				if (relativeContainer.findViewById(ACTION_SWITCH_ID) != null) {
					LinearLayout.LayoutParams swichButtonLayoutParams =
							new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					swichButtonLayoutParams.setMargins(
							UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginBig),
							0, 0, 0);
					relativeContainer.findViewById(ACTION_SWITCH_ID).setLayoutParams(
							swichButtonLayoutParams);
				}
			}
			this.getSupportActionBar().getCustomView().setLayoutParams(toolbarParam);
		}
		else {
			Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			this.getSupportActionBar().getCustomView().setLayoutParams(toolbarParam);
		}
	}

	/**
	 * Home or up: the map activity first offers it to the engine as a hardware back press and
	 * calls onBackPressed only if the engine did not handle it; other activities simply finish.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null) {
			return false;
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			if (this instanceof MainMapActivity) {
				if(!Native.onHardwareButtonPressed(THardwareButton.EHBBack.ordinal())){
					this.onBackPressed();
				}
			}
			else {
				this.finish();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public static float getCurrentFontScale() {
		return mCurrentFontScale;
	}

	/**
	 * Sends the new display rotation (a Surface rotation constant, 0 to 3) to Native only when it
	 * differs from the last value sent.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getWindowManager().getDefaultDisplay().getRotation() != mCurrentOrientation) {
			mCurrentOrientation = this.getWindowManager().getDefaultDisplay().getRotation();
			Native.setOrientation(mCurrentOrientation);
		}

		if (!hasActionBar) {
			return;
		}

		if (!defaultActionBar) {
			// Without a native action bar, a disabled bar is cleared, made transparent, shown and
			// hidden again; 200 ms later it gets the r66_black_transparent background.
			if (!R66ActionBarActivity.nativeActionBar &&
					this.getSupportActionBar() != null &&
					!mActionBarState.isActionBarEnabled()) {
				this.getSupportActionBar().setDisplayOptions(0);
				this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.r66_transparent));
				this.getSupportActionBar().show();
				this.getSupportActionBar().hide();
				Runnable runnable = new Runnable() {
					public void run() {
						R66ActionBarActivity.this.getSupportActionBar().setBackgroundDrawable(
								getResources().getDrawable(R.drawable.r66_black_transparent));
					}
				};
				R66Application.getInstance().getUIHandler().postDelayed(runnable, 200);
			}
			// An enabled custom bar is rebuilt for the new configuration; the default bar is
			// rebuilt in every case.
			if (this.getSupportActionBar() != null &&
					mActionBarState.isActionBarEnabled()) {
				this.invalidateOptionsMenu();
			}
		}
		else {
			this.invalidateOptionsMenu();
		}
	}

	/**
	 * Adds a collapsible search action whose expanded view is the search edit text; taps on the
	 * item or the text both reach onSearchClicked. Each step returns early on null, which can
	 * leave a partly configured item.
	 */
	private void addActionBarSearchAction(Menu menu) {
		MenuItem item = menu.add("Search");
		if (item == null) {
			return;
		}
		item.setIcon(R.drawable.abc_ic_search_api_material);
		item = MenuItemCompat.setActionView(item, R.layout.r66_action_bar_edit_text_search);
		if (item == null) {
			return;
		}
		item.setOnMenuItemClickListener(mOnSearchMenuItemClicked);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View searchView = MenuItemCompat.getActionView(item);
		if (searchView == null) {
			return;
		}
		searchView.setLayoutParams(toolbarParam);
		EditText searchEditText = (EditText) searchView.findViewById(R.id.r66_edit_text_search);
		if (searchEditText == null) {
			return;
		}
		searchEditText.setOnClickListener(mOnSearchViewClicked);
		setFieldImeOptions(searchEditText);
	}

	/**
	 * Puts the search icon on the start side and, unless the text is only a hint, a clear icon on
	 * the end side; the sides swap for right-to-left scripts. activeFilter 0 and 1 pick the
	 * offline and online search icons, any other value the plain one. The clear icon is tinted in
	 * both styles, the search icon only in day style.
	 */
	protected void setEditTextIcons(
			EditText editText, int activeFilter, boolean isHint) {
		if (editText != null) {
			int searchClearIcon = R.drawable.r66_search, clearIconId = R.drawable.r66_clear;
			if (isHint) {
				clearIconId = 0;
			}
			boolean dayStyle = !ThemeManager.areNightColorsSet();
			if (activeFilter == 0) {      // offline filter
				searchClearIcon = R.drawable.r66_search_offline;
			}
			else if (activeFilter == 1) { // online filter
				searchClearIcon = R.drawable.r66_search_online;
			}
			Bitmap searchIconBitmap = BitmapFactory.decodeResource(getResources(), searchClearIcon);
			Drawable searchIconDrawable = new BitmapDrawable(getResources(), searchIconBitmap);
			Drawable clearIconDrawable = null;
			if (clearIconId != 0) {
				clearIconDrawable = getResources().getDrawable(clearIconId);
				if (dayStyle) {
					clearIconDrawable.setColorFilter(0xff444444, Mode.SRC_ATOP);
				}
				else {
					clearIconDrawable.setColorFilter(0xffffffff, Mode.SRC_ATOP);
				}
			}
			if (dayStyle) {
				searchIconDrawable.setColorFilter(0xff444444, Mode.SRC_ATOP);
			}
			if (UIUtils.IS_LTR_SCRIPT) {
				editText.setCompoundDrawablesWithIntrinsicBounds(
						searchIconDrawable, null, clearIconDrawable, null);
			}
			else {
				editText.setCompoundDrawablesWithIntrinsicBounds(
						clearIconDrawable, null, searchIconDrawable, null);
			}
		}
	}

	/**
	 * Replaces the title with an editable search field as the custom view and returns the field so
	 * the caller can attach listeners; it returns null if the layout lacks the field. The field is
	 * focused, given its icons, and shows the text either as hint or as content.
	 */
	public EditText addFilteringToActionBar(
			String text, boolean textAsHint, int activeFilter, String textHint) {

		mActionBarState.setActionBarTitleEnabled(false);
		View view = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);
		EditText searchTxtView = (EditText)view.findViewById(R.id.r66_edit_text_search);
		if (searchTxtView == null) {
			return null;
		}
		boolean dayStyle = !ThemeManager.areNightColorsSet();
		searchTxtView.setBackground(getResources().getDrawable(
				dayStyle? 
						R.drawable.rounded_edge_background_day:
						R.drawable.rounded_edge_background_night));
		if (UIUtils.IS_LTR_SCRIPT) {
			searchTxtView.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
		}
		else {
			searchTxtView.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);
		}
		// The field is 75% of the bar height minus the top and bottom toolbar padding. Example: a
		// 168 px bar with 12 px padding gives (168 - 24) * 0.75 = 108 px.
		int editTextHeight = (int) ((getActionBarHeight(false) -
				(UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2)) * 0.75);
		searchTxtView.setHeight(editTextHeight);

		setFieldImeOptions(searchTxtView);
		searchTxtView.requestFocus();

		setEditTextIcons(searchTxtView, activeFilter, textAsHint);

		if (textAsHint) {
			searchTxtView.setHint(text);
		}
		else {
			searchTxtView.setText(text);
			if (textHint != null && textHint.length() > 0) {
				// set a different hint
				searchTxtView.setHint(textHint);
			}
		}
		if (!ThemeManager.areNightColorsSet()) {
			searchTxtView.setTextColor(0xff444444);
		}
		// Keeps the layout params from the inflated layout; weight-1 params are created only when
		// none exist.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)searchTxtView.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		}
		searchTxtView.setLayoutParams(params);

		Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT);
		// Display options are set before setCustomView so the custom view is displayed.
		setActionBarDisplayOption();
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setCustomView(view, toolbarParam);
			// The two shadow backgrounds are loaded once per process and shared by all instances.
			if (dayDrawable == null) {
				dayDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_generic_view);
			}
			if (nightDrawable == null) {
				nightDrawable = getResources().getDrawable(R.drawable.surround_shadow_background_night_generic_view);
			}
			this.getSupportActionBar().setBackgroundDrawable(
					ThemeManager.areNightColorsSet()?
							nightDrawable:
							dayDrawable);
			// Removes the start inset the toolbar keeps next to the navigation icon, so the field
			// begins right after it; any failure leaves the inset unchanged.
			try {
				ViewParent viewParent = this.getSupportActionBar().
						getCustomView().getParent();
				if (viewParent instanceof Toolbar) {
					Toolbar tToolbar = ((Toolbar)viewParent);
					tToolbar.setContentInsetStartWithNavigation(0);
				}
			}
			catch (Exception ex) {}
		}
		return searchTxtView;
	}

	/**
	 * Keeps the toolbar's left inset and sets the right inset to half of it. Example: a 48 px left
	 * inset gives a 24 px right inset. Failures, including a missing custom view, are ignored.
	 */
	protected void adjustToolbarRightInset() {
		if (this.getSupportActionBar() != null) {
			try {
				ViewParent viewParent = this.getSupportActionBar().getCustomView().getParent();
				if (viewParent instanceof Toolbar) {
					Toolbar tToolbar = ((Toolbar)viewParent);
					int contentInsetLeft = tToolbar.getContentInsetLeft();
					tToolbar.setContentInsetsAbsolute(tToolbar.getContentInsetLeft(),
							contentInsetLeft / 2);
				}
			}
			catch (Exception ex) {}
		}
	}

	/**
	 * Falls back to the app name string for a null or empty title; the title layout is
	 * right-aligned for right-to-left scripts and installed as a full-size custom view.
	 */
	public void addTitleToActionBar(String title) {
		if (title == null || title.length() == 0) {
			title = getResources().getString(R.string.eStrAppName);
		}
		if (title != null && title.length() > 0) {
			LinearLayout customTitle =
					(LinearLayout) getLayoutInflater().
					inflate(R.layout.r66_action_bar_title_view, null);
			if (customTitle != null) {
				TextView title_Txt = (TextView)customTitle.findViewById(R.id.r66_title);
				if (title_Txt != null) {
					title_Txt.setText(title);

					if (!UIUtils.IS_LTR_SCRIPT) {
						customTitle.setGravity(Gravity.RIGHT);
					}
					Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
					setActionBarDisplayOption();
					if (this.getSupportActionBar() != null) {
						this.getSupportActionBar().setCustomView(customTitle, toolbarParam);
					}
				}
			}
		}
	}

	/**
	 * Adds a bold TextView to the dialog's top bar container; an empty title or a missing
	 * container adds nothing. The padding goes on the start side, so it moves to the right for
	 * right-to-left scripts. Each call appends another view.
	 */
	@SuppressLint("InflateParams")
	public void addTitleToDialogView(String title) {
		if (title != null && title.length() > 0) {
			LinearLayout activityBar =
					(LinearLayout) findViewById(R.id.generic_activity_top_bar_container);
			if (activityBar != null) {
				TextView view = new TextView(this);

				int paddingLeft = UIUtils.getSizeInPixelsFromRes(R.dimen.listItemLeftPadding);
				int paddingTop = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);

				view.setText(title);
				view.setTextAppearance(this, R.style.Text);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.dialogTitleTextSize));
				view.setTypeface(null, Typeface.BOLD);

				if (!UIUtils.IS_LTR_SCRIPT) {
					view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
					view.setPadding(0, paddingTop, paddingLeft, 0);
					activityBar.setGravity(Gravity.END);
				}
				else {
					view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					view.setPadding(paddingLeft, paddingTop, 0, 0);
				}

				activityBar.addView(view);
			}
		}
	}

	/**
	 * Builds the single custom view for non-STANDARD bars: a plain search field, a two-line route
	 * overview or an empty horizontal row, into which addUpActionItems then puts the up actions.
	 * With the app's Toolbar the view is screen-wide (minus four toolbar paddings on large
	 * devices) and right-aligned.
	 */
	private void addActionBarCustomView(Menu menu) {
		EditText searchTxtView = null;
		// the view which gets the margins: the edit text or the route overview view
		View searchFieldView = null;
		LinearLayout layout = null;
		View searchView = null;
		LinearLayout.LayoutParams params = null;
		if (mActionBarState.isActionBarSearchEnabled()) {
			boolean dayStyle = !ThemeManager.areNightColorsSet();
			// Route overview: the whole inflated view takes the margins below, since it has no
			// single edit text.
			if (mActionBarState.searchBarHasRouteOverviewAppearance()) {
				searchView = getLayoutInflater().inflate(R.layout.
						r66_action_bar_edit_text_search_multiple_lines, null);
				setActionBarSearchCustomViewRouteOverview(searchView);
				searchFieldView = searchView;
			}
			else {
				searchView = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);
				searchTxtView = (EditText)searchView.findViewById(R.id.r66_edit_text_search);
				setActionBarSearchCustomView(searchTxtView);
				searchTxtView.setBackground(getResources().getDrawable(
						dayStyle?
								R.drawable.rounded_edge_background_day:
								R.drawable.rounded_edge_background_night));
				if (UIUtils.IS_LTR_SCRIPT) {
					searchTxtView.setPadding(UIUtils.getSizeInPixels(5), 0, 0, 0);
				}
				else {
					searchTxtView.setPadding(0, 0, UIUtils.getSizeInPixels(5), 0);
				}
				int editTextHeight = (int) ((getActionBarHeight(false) -
						(UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2)) * 0.75);
				searchTxtView.setHeight(editTextHeight);
				searchFieldView = searchTxtView;
			}
			if (searchView != null) {
				searchView.setOnClickListener(mOnSearchViewClicked);
			}

			// With no up actions the field takes all the remaining width, with a small start
			// margin and a medium end margin.
			if (searchFieldView != null) {
				int actionsCount = mActionBarState.getActionBarActionUpItemsCount();
				if (actionsCount <= 0) {
					params = new LinearLayout.LayoutParams(
							0, LayoutParams.MATCH_PARENT, 1.0f);
					params.setMargins(
							(int) this.getResources().getDimension(R.dimen.r66_marginSmall),
							0,
							(int) this.getResources().getDimension(R.dimen.r66_marginMedium),
							0);
					searchFieldView.setLayoutParams(params);
				}
				else if (actionsCount == 2) {
					// With exactly two actions, one that has neither label nor icon acts as a
					// spacer, and the field gets edit-text padding on that side: the end side for
					// an UP item, the start side otherwise.
					int startMargin = 0, endMargin = 0;
					for (int index = 0; index < actionsCount; index++) {
						ActionBarItem action = mActionBarState.getActionBarActionUpItem(index);
						if (action != null) {
							String itemLabel = action.getActionBarItemLabel();
							Bitmap iconBitmap = action.getActionBarItemIcon();
							boolean hasLabel = itemLabel != null && itemLabel.length() > 0? true: false;
							boolean hasIcon = iconBitmap != null;
							if (!hasLabel && !hasIcon) {
								if (action.getActionBatItemPosition() ==
										ActionBarItem.ActionBarItemPosition.UP) {
									endMargin = getResources().
											getDimensionPixelSize(R.dimen.r66_editText_padding);
								}
								else {
									startMargin = getResources().
											getDimensionPixelSize(R.dimen.r66_editText_padding);
								}
							}
						}
					}
					if (startMargin != 0 || endMargin != 0) {
						params = (LinearLayout.LayoutParams) searchFieldView.getLayoutParams();
						if (params != null) {
							params.setMargins(startMargin, 0, endMargin, 0);
							searchFieldView.setLayoutParams(params);
						}
					}
				}
			}
		}
		else {
			// Search disabled: an empty horizontal row only carries the up actions.
			layout = new LinearLayout(this.getBaseContext());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			searchView = layout;
		}
		Toolbar.LayoutParams toolbarParam;
		if (hasAndroidToolbar) {
			int deltaWidth = 0;
			if (largeDevice) {
				deltaWidth = UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 4;
			}
			toolbarParam = new Toolbar.LayoutParams(
					getScreenWidth() - deltaWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		}
		else {
			toolbarParam = new Toolbar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
		}
		// addUpActionItems needs a LinearLayout, so the inflated search layouts must have a
		// LinearLayout root.
		addUpActionItems((LinearLayout) searchView);
		setActionBarDisplayOption();
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setCustomView(searchView, toolbarParam);
		}
	}

	/**
	 * STANDARD bar search: a read-only field (see setActionBarSearchCustomView) centered at full
	 * screen width.
	 */
	private void addActionBarSearchCustomView() {
		View searchView = getLayoutInflater().inflate(R.layout.r66_action_bar_edit_text_search, null);
		EditText searchTxtView = (EditText)searchView.findViewById(R.id.r66_edit_text_search);
		setFieldImeOptions(searchTxtView);
		setActionBarSearchCustomView(searchTxtView);
		Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
				getScreenWidth(), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		setActionBarDisplayOption();
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setCustomView(searchView, toolbarParam);
		}
	}

	/**
	 * Draws two bitmaps side by side into one ARGB bitmap, each vertically centered against the
	 * taller one, with 2 dp between them and 3 dp of extra margin. If either bitmap is null the
	 * other is returned unchanged. Example at density 1: 24x24 and 30x30 give a 59x30 bitmap with
	 * the first drawn at y 3.
	 */
	public Bitmap combineImages(Bitmap arrowBitmap, Paint paint, Bitmap filterBitmap, Paint filterPaint) {
		if (arrowBitmap == null || filterBitmap == null) {
			if (arrowBitmap != null) {
				return arrowBitmap;
			}
			return filterBitmap;
		}
		// Sizes are scaled from each bitmap's own density to the screen density, so a bitmap
		// marked with a higher density takes fewer pixels.
		int arrowWidthPixels = arrowBitmap.getScaledWidth(getResources().getDisplayMetrics());
		int arrowHeightPixels = arrowBitmap.getScaledHeight(getResources().getDisplayMetrics());
		int filterWidthPixels = filterBitmap.getScaledWidth(getResources().getDisplayMetrics());
		int filterHeightPixels = filterBitmap.getScaledHeight(getResources().getDisplayMetrics());
		int paddingPixels = UIUtils.getSizeInPixels(2);
		int margin = UIUtils.getSizeInPixels(3);
		int arrowYOffset = 0;
		int filterYOffset = 0;
		int filterXOffset = 0;

		if (arrowHeightPixels < filterHeightPixels) {
			arrowYOffset = (filterHeightPixels - arrowHeightPixels) / 2;
		}
		else if (arrowHeightPixels > filterHeightPixels) {
			filterYOffset = (arrowHeightPixels - filterHeightPixels) / 2;
		}
		int totalWidth = arrowWidthPixels + paddingPixels + filterWidthPixels + margin;
		int totalHeight = Math.max(arrowHeightPixels, filterHeightPixels);
		Bitmap bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// In left-to-right scripts the first bitmap starts at x 0 and the margin trails; in
		// right-to-left scripts the margin leads.
		if (UIUtils.IS_LTR_SCRIPT) {
			canvas.drawBitmap(arrowBitmap, 0, arrowYOffset, paint);
			filterXOffset = arrowWidthPixels + paddingPixels;
			canvas.drawBitmap(filterBitmap, filterXOffset, filterYOffset, filterPaint);
		}
		else {
			filterXOffset = margin;
			canvas.drawBitmap(arrowBitmap, filterXOffset, arrowYOffset, paint);
			filterXOffset = margin + arrowWidthPixels + paddingPixels;
			canvas.drawBitmap(filterBitmap, filterXOffset, filterYOffset, filterPaint);
		}
		return bitmap;
	}

	/**
	 * Turns the field into a button: it is focused, has no cursor, uses TYPE_NULL input so no
	 * keyboard opens, and sends taps to onSearchClicked. It takes the search item's id so
	 * onActionBarActionUpdated and onFilterIconUpdated can find it. A label shown as hint gets the
	 * microphone icon only when a right filter icon id is set; a label shown as text gets the
	 * clear icon.
	 */
	private void setActionBarSearchCustomView(EditText searchTxtView) {
		if (searchTxtView != null) {
			searchTxtView.requestFocus();
			searchTxtView.setCursorVisible(false);
			searchTxtView.setOnClickListener(mOnSearchViewClicked);
			searchTxtView.setInputType(InputType.TYPE_NULL);
			int drawableID = 0;
			if (mActionBarState.getActionSearchItem() != null) {
				searchTxtView.setId(mActionBarState.getActionSearchItem().getActionBarItemId());
				if (mActionBarState.getActionSearchItem().isActionBarItemLabelAsHint()) {
					searchTxtView.setHint(mActionBarState.getActionSearchItem().getActionBarItemLabel());
					if (mActionBarState.getSearchBarRightFilterIconId() != 0) {
						drawableID = R.drawable.r66_microphone;
					}
				} else {
					searchTxtView.setText(mActionBarState.getActionSearchItem().getActionBarItemLabel());
					drawableID = R.drawable.r66_clear;
				}
			}
			setSearchBoxOnTouchListener(searchTxtView);
			setSearchBarCompoundDrawables(searchTxtView, drawableID);
		}
	}

	/**
	 * Chooses the start (filter) icon: a negative filter index uses the bitmap supplied by the
	 * model, 0 and 1 the offline and online icons, other values the plain search icon. A secondary
	 * icon is merged into it with combineImages. Resource icons are tinted; supplied bitmaps keep
	 * their colours unless merged. drawableID 0 means no end icon.
	 */
	public void setSearchBarCompoundDrawables(EditText searchTxtView, int drawableID) {
		float xdpi = getResources().getDisplayMetrics().xdpi;
		float ydpi = getResources().getDisplayMetrics().ydpi;
		// Supplied bitmaps get the larger screen dpi as their density, raised by 25% below 240
		// dpi, so they draw smaller. Example: 160 dpi becomes 200.
		int dpi = (int)Math.max(xdpi, ydpi);
		boolean bFilterImageSourceChanged = false;
		boolean nightStyle = ThemeManager.areNightColorsSet();
		boolean dayStyle = !nightStyle;
		int activeFilterIndex = mActionBarState.getSearchBarFilterIconId();
		int drawableFilterId = R.drawable.r66_search;
		if (activeFilterIndex == 0) {      // offline filter
			drawableFilterId = R.drawable.r66_search_offline;
		}
		else if (activeFilterIndex == 1) { // online filter
			drawableFilterId = R.drawable.r66_search_online;
		}
		Bitmap filterBitmap = null;
		if (activeFilterIndex < 0) {
			filterBitmap = mActionBarState.getSearchBarFilterIcon();
		}
		else {
			filterBitmap = BitmapFactory.decodeResource(getResources(), drawableFilterId);
		}
		if (activeFilterIndex >= 0) {
			bFilterImageSourceChanged = true;
		}
		Bitmap secondaryIcon = mActionBarState.getSearchBarSecondaryFilterIcon();
		if (secondaryIcon != null) {
			if (dpi < 240) {
				dpi = (int)(dpi * 1.25f);
			}
			secondaryIcon.setDensity((int)dpi);
			Paint paint = new Paint();
			paint.setColorFilter(
					dayStyle?
							new PorterDuffColorFilter(0xff444444, Mode.SRC_ATOP):
							new PorterDuffColorFilter(0xffffffff, Mode.SRC_ATOP));
			// In both orders the tinted paint goes to the filter icon and the secondary icon is
			// drawn unpainted; only the position of the two icons swaps.
			if (UIUtils.IS_LTR_SCRIPT) {
				filterBitmap = combineImages(filterBitmap, paint, secondaryIcon, null);
			}
			else {
				filterBitmap = combineImages(secondaryIcon, null, filterBitmap, paint);
			}
			// The tint is already baked into the merged bitmap, so the drawable tint below is
			// skipped.
			bFilterImageSourceChanged = false;
		}
		else if (filterBitmap != null) {
			if (activeFilterIndex < 0) {
				if (dpi < 240) {
					dpi = (int)(dpi * 1.25f);
				}
				filterBitmap.setDensity((int)dpi);
				searchTxtView.setCompoundDrawablePadding(UIUtils.getSizeInPixels(4));
			}
		}
		Drawable filterDrawable = new BitmapDrawable(getResources(), filterBitmap);
		if (bFilterImageSourceChanged) {
			if (dayStyle) {
				filterDrawable.setColorFilter(0xff444444, Mode.SRC_ATOP);
			}
			else {
				filterDrawable.setColorFilter(0xffffffff, Mode.SRC_ATOP);
			}
		}

		Drawable clearIconDrawable = null;
		if (drawableID != 0) {
			clearIconDrawable = getResources().getDrawable(drawableID);
			if (dayStyle) {
				clearIconDrawable.setColorFilter(0xff444444, Mode.SRC_ATOP);
			}
			else {
				clearIconDrawable.setColorFilter(0xffffffff, Mode.SRC_ATOP);
			}
		}

		if (UIUtils.IS_LTR_SCRIPT) {
			searchTxtView.setCompoundDrawablesWithIntrinsicBounds(
					filterDrawable, null, clearIconDrawable, null);
		}
		else {
			searchTxtView.setCompoundDrawablesWithIntrinsicBounds(
					clearIconDrawable, null, filterDrawable, null);
		}

		// Only day style sets the text colour; night style keeps the layout's colour.
		if (dayStyle) {
			searchTxtView.setTextColor(0xff444444);
		}
	}

	private OnClickListener mOnSearchViewClicked = new OnClickListener() {
		public void onClick(View v) {
			onSearchClicked();
		}
	};

	/**
	 * Returning true consumes the menu click so no other handling runs.
	 */
	private OnMenuItemClickListener mOnSearchMenuItemClicked = new OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			onSearchClicked();
			return true;
		}};

	/**
	 * Treats a touch-down on the end icon (right side in left-to-right scripts, left side
	 * otherwise) as a clear tap: the text is emptied and the event consumed. In map activities an
	 * already empty field instead triggers the filter button callback; otherwise an empty value
	 * change is reported and the end icon removed. Map activities compare raw screen x, others
	 * view-local x.
	 */
	public void setSearchBoxOnTouchListener(final EditText searchBox) {
		OnTouchListener listener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int DRAWABLE_LEFT = 0;
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Drawable[] drawables = searchBox.getCompoundDrawables();
					if (UIUtils.IS_LTR_SCRIPT) {
						if (drawables != null &&
								drawables.length > DRAWABLE_RIGHT &&
								drawables[DRAWABLE_RIGHT] != null) {
							if (drawables[DRAWABLE_RIGHT].getBounds() != null) {
								// Example, left-to-right, non-map: with the field's right edge at
								// 600 and a 48 px icon, a touch at x 552 or more counts as a clear
								// tap.
								if ((!m_bMapActivity && event.getX() >= (searchBox.getRight() - drawables[DRAWABLE_RIGHT]
										.getBounds().width())) ||
										(m_bMapActivity && event.getRawX() >= (searchBox.getRight() - drawables[DRAWABLE_RIGHT]
												.getBounds().width()))) {
									boolean applyFilter = false;
									if (m_bMapActivity) {
										Editable editable = searchBox.getText();
										if (editable != null) {
											String text = editable.toString();
											if (text != null && text.length() == 0) {
												applyFilter = true;
											}
										}
									}
									searchBox.setText("");
									if (m_bMapActivity && mActionBarState.getR66ActionBarListener() != null) {
										if (applyFilter) {
											mActionBarState.getR66ActionBarListener().onActionBarFilterButtonClicked();
										}
										else {
											mActionBarState.getR66ActionBarListener().onActionItemValueChanged("");
											searchBox.setCompoundDrawablesWithIntrinsicBounds(
													drawables[DRAWABLE_LEFT], null, null, null);
										}
									}
									return true;
								}
							}
						}
					}
					else {
						// Mirror of the branch above for right-to-left scripts: the clear icon
						// sits at DRAWABLE_LEFT and the hit area starts at the field's left edge.
						if (drawables != null &&
								drawables.length > DRAWABLE_RIGHT &&
								drawables[DRAWABLE_LEFT] != null) {
							if (drawables[DRAWABLE_LEFT].getBounds() != null) {
								if ((!m_bMapActivity && event.getX() <= (searchBox.getLeft() + drawables[DRAWABLE_LEFT]
										.getBounds().width())) ||
										(m_bMapActivity && event.getRawX() <= (searchBox.getLeft() + drawables[DRAWABLE_LEFT]
												.getBounds().width()))) {
									boolean applyFilter = false;
									if (m_bMapActivity) {
										Editable editable = searchBox.getText();
										if (editable != null) {
											String text = editable.toString();
											if (text != null && text.length() == 0) {
												applyFilter = true;
											}
										}
									}
									searchBox.setText("");
									if (m_bMapActivity && mActionBarState.getR66ActionBarListener() != null) {
										if (applyFilter) {
											mActionBarState.getR66ActionBarListener().onActionBarFilterButtonClicked();
										}
										else {
											mActionBarState.getR66ActionBarListener().onActionItemValueChanged("");
											searchBox.setCompoundDrawablesWithIntrinsicBounds(
													null, null, drawables[DRAWABLE_RIGHT], null);
										}
									}
									return true;
								}
							}
						}
					}
				}
				return false;
			}
		};

		searchBox.setOnTouchListener(listener);
	}

	/**
	 * Fills the two-line route view with the from text and the to text (plus via when present).
	 * Each part is built as main text then additional text, reversed for right-to-left scripts,
	 * with a coloured span on the main text and a bold span on the additional text. Main texts are
	 * cut at the first '%' unless it is the first character.
	 */
	private void setActionBarSearchCustomViewRouteOverview(View searchView) {
		if (searchView != null) {
			boolean dayStyle = !ThemeManager.areNightColorsSet();
			LinearLayout customView = (LinearLayout)searchView.findViewById(
					R.id.r66_actionBarIcon_multiple_lines_containter);
			TextView fromTxtView = (TextView)searchView.findViewById(R.id.r66_text_search_multiple_lines_1);
			TextView toTxtView = (TextView)searchView.findViewById(R.id.r66_text_search_multiple_lines_2);
			ImageView logoView = (ImageView)searchView.findViewById(R.id.r66_actionBarIcon_multiple_lines);
			if (customView != null &&
					fromTxtView != null &&
					toTxtView != null &&
					logoView != null) {
				String fromMainInfo = mActionBarState.getSearchBarFromValue(true);
				String fromAdditionalInfo = mActionBarState.getSearchBarFromValue(false);
				String toMainInfo = mActionBarState.getSearchBarToValue(true);
				String toAdditionalInfo = mActionBarState.getSearchBarToValue(false);
				// Without a from or a to main value the view is left as inflated.
				if (fromMainInfo == null || toMainInfo == null) {
					return; // will not create the route overview screen
				}
				customView.setBackground(getResources().getDrawable(
						dayStyle?
								R.drawable.rounded_edge_background_day:
								R.drawable.rounded_edge_background_night));
				fromTxtView.setTextColor(dayStyle? 0xff000000: 0xffffffff);
				toTxtView.setTextColor(dayStyle? 0xff000000: 0xffffffff);

				boolean hasVia = mActionBarState.searchBarHasVia();
				String viaMainInfo = null, viaAdditionalInfo = null;
				if (hasVia) {
					viaMainInfo = mActionBarState.getSearchBarViaValue(true);
					viaAdditionalInfo = mActionBarState.getSearchBarViaValue(false);
					// Via is shown only when both its parts exist.
					if (viaMainInfo == null || viaAdditionalInfo == null) {
						hasVia = false;
					}
					else {
						viaMainInfo = viaMainInfo.trim();
						viaAdditionalInfo = viaAdditionalInfo.trim();
						// Example: "Depot % 3" becomes "Depot"; a '%' at index 0 leaves the text
						// whole.
						int index = viaMainInfo.indexOf('%');
						if (index > 0) {
							viaMainInfo = viaMainInfo.substring(0, index).trim();
						}
					}
				}
				fromMainInfo = fromMainInfo.trim();
				toMainInfo = toMainInfo.trim();
				int index1 = fromMainInfo.indexOf('%');
				int index2 = toMainInfo.indexOf('%');
				if (index1 > 0) {
					fromMainInfo = fromMainInfo.substring(0, index1).trim();
				}
				String spannableTextViewFromTxt = "";
				if (UIUtils.IS_LTR_SCRIPT) {
					spannableTextViewFromTxt = fromMainInfo + " " + fromAdditionalInfo;
				}
				else {
					spannableTextViewFromTxt = fromAdditionalInfo + " " + fromMainInfo;
				}
				if (index2 > 0) {
					toMainInfo = toMainInfo.substring(0, index2).trim();
				}
				String spannableTextViewToTxt = "";
				if (UIUtils.IS_LTR_SCRIPT) {
					spannableTextViewToTxt = toMainInfo + " " + toAdditionalInfo;
					if (hasVia) {
						spannableTextViewToTxt += " " + viaMainInfo + " " + viaAdditionalInfo;
					}
				}
				else {
					spannableTextViewToTxt = toAdditionalInfo + " " + toMainInfo;
					if (hasVia) {
						spannableTextViewToTxt = viaAdditionalInfo + " " + viaMainInfo + " " + spannableTextViewToTxt;
					}
				}
				SpannableString fromTxt = new SpannableString(spannableTextViewFromTxt);
				SpannableString toTxt = new SpannableString(spannableTextViewToTxt);
				if (UIUtils.IS_LTR_SCRIPT) {
					fromTxt.setSpan(new ForegroundColorSpan(
							dayStyle? 0xff444444: 0xffcccccc),
							0, fromMainInfo.length(), 0);
					fromTxt.setSpan(new StyleSpan(Typeface.BOLD),
							fromMainInfo.length() + 1,
							spannableTextViewFromTxt.length(), 0);
				}
				else {
					fromTxt.setSpan(new ForegroundColorSpan(
							dayStyle? 0xff444444: 0xffcccccc),
							fromAdditionalInfo.length() + 1,
							spannableTextViewFromTxt.length(), 0);
					fromTxt.setSpan(new StyleSpan(Typeface.BOLD),
							0, 
							fromAdditionalInfo.length(), 0);
				}
				// Left-to-right via layout is toMain, toAdditional, viaMain, viaAdditional joined
				// by single spaces. Example with one-letter parts "B x C y": coloured [0,1), bold
				// [2,3), coloured [4,5), bold [6,7).
				if (UIUtils.IS_LTR_SCRIPT) {
					if (hasVia) {
						int startBoldMainInfo = toMainInfo.length() + 1;
						int endBoldMainInfo = startBoldMainInfo + toAdditionalInfo.length();
						int startBoldViaMainInfo = endBoldMainInfo + 1;
						int endBoldViaMainInfo = startBoldViaMainInfo + viaMainInfo.length();
						int startBoldViaSmallInfo = endBoldViaMainInfo + 1;
						int endBoldViaSmallInfo = spannableTextViewToTxt.length();
						toTxt.setSpan(new ForegroundColorSpan(
								dayStyle? 0xff444444: 0xffcccccc),
								0, toMainInfo.length(), 0);
						toTxt.setSpan(new StyleSpan(Typeface.BOLD), 
								startBoldMainInfo,
								endBoldMainInfo, 0);
						toTxt.setSpan(new ForegroundColorSpan(
								dayStyle? 0xff444444: 0xffcccccc),
								startBoldViaMainInfo, endBoldViaMainInfo, 0);
						toTxt.setSpan(new StyleSpan(Typeface.BOLD),
								startBoldViaSmallInfo,
								endBoldViaSmallInfo, 0);
					}
					else {
						toTxt.setSpan(new ForegroundColorSpan(
								dayStyle? 0xff444444: 0xffcccccc),
								0, toMainInfo.length(), 0);
						toTxt.setSpan(new StyleSpan(Typeface.BOLD),
								toMainInfo.length() + 1,
								spannableTextViewToTxt.length(), 0);
					}
				}
				else {
					// Right-to-left via layout is viaAdditional, viaMain, toAdditional, toMain
					// joined by single spaces; the offsets walk it from the start, alternating
					// bold and coloured spans.
					if (hasVia) {
						int startBoldViaSmallInfo = viaAdditionalInfo.length() + 1;
						int endBoldViaSmallInfo = startBoldViaSmallInfo + viaMainInfo.length();
						int startBoldViaMainInfo = endBoldViaSmallInfo + 1;
						int endBoldViaMainInfo = startBoldViaMainInfo + toAdditionalInfo.length();
						int startBoldMainInfo = endBoldViaMainInfo + 1;
						int endBoldMainInfo = spannableTextViewToTxt.length();
						toTxt.setSpan(new StyleSpan(Typeface.BOLD),
								0,
								viaAdditionalInfo.length(), 0);
						toTxt.setSpan(new ForegroundColorSpan(
								dayStyle? 0xff444444: 0xffcccccc),
								startBoldViaSmallInfo, endBoldViaSmallInfo, 0);
						toTxt.setSpan(new StyleSpan(Typeface.BOLD),
								startBoldViaMainInfo,
								endBoldViaMainInfo, 0);
						toTxt.setSpan(new ForegroundColorSpan(
								dayStyle? 0xff444444: 0xffcccccc),
								startBoldMainInfo, endBoldMainInfo, 0);
					}
					else {
						toTxt.setSpan(new ForegroundColorSpan(
								dayStyle? 0xff444444: 0xffcccccc),
								toAdditionalInfo.length() + 1,
								spannableTextViewToTxt.length(), 0);
						toTxt.setSpan(new StyleSpan(Typeface.BOLD),
								0,
								toAdditionalInfo.length(), 0);
					}
				}
				// Both lines are single-line; only left-to-right lines get an ellipsis.
				fromTxtView.setText(fromTxt);
				fromTxtView.setMaxLines(1);
				fromTxtView.setEllipsize(UIUtils.IS_LTR_SCRIPT? TruncateAt.END: null);
				toTxtView.setText(toTxt);
				toTxtView.setMaxLines(1);
				toTxtView.setEllipsize(UIUtils.IS_LTR_SCRIPT? TruncateAt.END: null);
				Bitmap image = mActionBarState.getSearchBarFilterIcon();
				if (image != null) {
					logoView.setImageBitmap(image);
					if (dayStyle) {
						logoView.setColorFilter(0xff444444);
					}
					else {
						logoView.setColorFilter(0xffffffff);
					}
				}
			}
		}
	}

	/**
	 * For SPLIT bars only DOWN items become menu items; other bar types add every action item.
	 */
	private void addActionItems(Menu menu) {
		for (int i = 0; i < mActionBarState.getActionBarActionItemsCount(); i++) {
			ActionBarItem tActionItem = mActionBarState.getActionBarActionItem(i);
			// split action bar case
			if (mActionBarState.getR66ActionBarType() == R66ActionBarType.SPLIT) {
				if (tActionItem.getActionBatItemPosition() ==
						ActionBarItem.ActionBarItemPosition.DOWN) {
					addMenuItem(menu, tActionItem);
				}
			} else {
				addMenuItem(menu, tActionItem);
			}
		}
	}

	/**
	 * Items marked always-as-action show in the bar, others in the overflow; an icon replaces the
	 * label when present, otherwise the label is shown as text. A tap reports the item id, bar
	 * type and view id to the model's listener.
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
				MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}

		item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (mActionBarState.getR66ActionBarListener() != null) {
					mActionBarState.getR66ActionBarListener().onActionBarItemClicked(
							itemAction.getActionBarItemId(),
							itemAction.getActionBarItemBarType(),
							itemAction.getViewId());
				}
				return true;
			}
		});
	}

	/**
	 * Fills the row, right-aligned. With no up-left items and a title but no search, a title label
	 * goes first, indented unless the home icon shows. Justified alignment uses small side padding
	 * and puts weight-1 spacers between items; otherwise each side gets toolbar_padding plus four
	 * toolbar_deflate.
	 */
	@SuppressLint("DefaultLocale")
	private void addUpActionItems(LinearLayout layout) {
		layout.setGravity(Gravity.RIGHT);
		int actionItemsCount = mActionBarState.getActionBarActionUpLeftItemsCount();

		if (actionItemsCount == 0) {
			if (mActionBarState.isActionBarTitleEnabled() &&
					!mActionBarState.isActionBarSearchEnabled()) {
				RelativeLayout textView = (RelativeLayout) getLayoutInflater().
						inflate(R.layout.r66_action_bar_simple_textview, null);
				TextView actionText = (TextView)textView.findViewById(R.id.r66_actionLabel);
				RelativeLayout.LayoutParams params =
						new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT);
				int leftMargin = mActionBarState.isActionBarHomeEnabled() ? 0 : (int) this.getResources().getDimension(R.dimen.r66_marginMedium);
				params.setMargins(leftMargin, 0, 0, 0);

				actionText.setLayoutParams(params);
				actionText.setText(this.getTitle());
				textView.setGravity(Gravity.LEFT);
				layout.addView(textView);
			}
		}

		actionItemsCount = mActionBarState.getActionBarActionUpItemsCount();
		boolean justifiedActionBar = false;
		justifiedActionBar = mActionBarState.getR66ActionBarItemsAlignment(true) ==
				R66ActionBarItemsAlignment.EJustify;

		if (justifiedActionBar) {
			layout.setPadding(UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding),
					0, UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding), 0);
		}
		else {
			// Example: toolbar_padding 16 px and toolbar_deflate 2 px give 24 px on each side.
			int padding = this.getResources().getDimensionPixelSize(
					R.dimen.toolbar_padding) + (this.getResources().
							getDimensionPixelSize(R.dimen.toolbar_deflate) * 4);
			layout.setPadding(padding, 0, padding, 0);
		}
		// Spacers go only between items, so n items get n - 1 spacers.
		for (int i = 0; i < actionItemsCount; i++) {
		   ActionBarItem actionItem = mActionBarState.getActionBarActionUpItem(i);

		   addActionItemToCustomView(layout, actionItem);
		   if (i < mActionBarState.getActionBarActionUpItemsCount() - 1) {
			   if (justifiedActionBar) {
				   addActionItemsSeparator(layout);
			   }
		   }
		}
	}

	/**
	 * Rebuilds the footer (R.id.footer) from the DOWN items, or slides it out when there are none.
	 * Its height is the bar height minus two toolbar paddings, spacers go only between items in
	 * justified mode, and the slide-in runs only if the footer was hidden. The footer consumes all
	 * touches so they do not reach the views under it.
	 */
	private void addDownActionItems() {
		if (mActionBarState != null &&
				mActionBarState.getActionBarActionDownItemsCount() > 0) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.footer);
			if (layout != null) {
				// Clearing the flag and the running animation stops a slide-out in progress; its
				// end handler then sees the flag cleared and leaves the footer visible.
				if (bottomActionBarIsHiding) {
					bottomActionBarIsHiding = false;
				}
				layout.clearAnimation();
				boolean justifiedActionBar =
						mActionBarState.getR66ActionBarItemsAlignment(false) ==
						R66ActionBarItemsAlignment.EJustify;
			    boolean wasVisible = layout.getVisibility() == View.VISIBLE;
			    layout.removeAllViews();
			    if (ThemeManager.areNightColorsSet()) {
			    	layout.setBackground(getResources().getDrawable(
			    			R.drawable.top_shadow_background_night));
			    }
			    else {
			    	layout.setBackground(getResources().getDrawable(
			    			R.drawable.top_shadow_background));
			    }
				if (justifiedActionBar) {
					int padding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionItemPadding);
					layout.setPadding(padding, 0, padding, 0);
				}
				else {
					layout.setPadding(0, 0, 0, 0);
				}
				int actionItemsCount = mActionBarState.getActionBarActionDownItemsCount();
				int lastItemIndex = actionItemsCount - 1;
				int layoutHeight = getActionBarHeight(false) -
						(UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2);
				if (layout.getLayoutParams() != null) {
					// The height is set through whichever of the two params types the footer's
					// parent uses.
					if (layout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
						((RelativeLayout.LayoutParams)layout.getLayoutParams()).height = layoutHeight;
					}
					else {
						((LinearLayout.LayoutParams)layout.getLayoutParams()).height = layoutHeight;
					}
				}
				for (int i = 0; i < actionItemsCount; i++) {
		           ActionBarItem actionItem = mActionBarState.getActionBarActionDownItem(i);
		           if (actionItem != null) {
		        	   addDownActionItemToCustomView(layout, actionItem);
		        	   // the separator should be added only if it has more descendants
		        	   if (justifiedActionBar) {
		        		   if (i < lastItemIndex) {
		        			   addActionItemsSeparator(layout);
		        		   }
		        	   }
		           }
				}
				if (!wasVisible) {
				  animate(layout, true, 0);
				}
				layout.setOnTouchListener(new View.OnTouchListener() { // catch the touch events
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return true;
					}
				});
			}
		}
		else if (!bottomActionBarIsHiding) {
			hideBottomActionBar(0);
		}
	}

	/**
	 * Starts a 500 ms slide-out only when the footer is currently visible.
	 */
	void hideBottomActionBar(int behaviorIndex) {
		LinearLayout layout = (LinearLayout) findViewById(R.id.footer);
	    if (layout != null && layout.getVisibility() == View.VISIBLE) {
	    	bottomActionBarIsHiding = true;
	        animate(layout, false, 500);
	    }
	}

	/**
	 * Slide-in makes the view visible before animating. Slide-out leaves it visible until the end
	 * and then sets it GONE, but only if no rebuild has cleared bottomActionBarIsHiding in
	 * between. A negative duration keeps the animation resource's own duration; 0 ends it at once.
	 */
	public void animate(final LinearLayout ll, final boolean slideIn, int duration) {
		Animation animation = null;
		if (ll != null) {
			if (slideIn) {
				ll.setVisibility(View.VISIBLE);
				animation = AnimationUtils.loadAnimation(this, R.anim.r66_anim_bottom_bar_slide_in);
			} else {
				animation = AnimationUtils.loadAnimation(this, R.anim.r66_anim_bottom_bar_slide_out);
			}
			if (animation == null) {
				return;
			}
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ll.clearAnimation();
					if (!slideIn && R66ActionBarActivity.this.bottomActionBarIsHiding) {
						ll.setVisibility(View.GONE);
					}
					R66ActionBarActivity.this.bottomActionBarIsHiding = false;
				}
			});
			if (duration >= 0) {
				animation.setDuration(duration);
			}
			ll.startAnimation(animation);
		}
	}

	/**
	 * Measures the view at the parent's exact width (unbounded if the parent has no width yet) to
	 * find its natural height, then grows it from 0 to that height; the last frame sets
	 * WRAP_CONTENT so later content changes still resize it. Example: target 200 px, at
	 * interpolated time 0.25 the height is 50. The view needs layout params already set.
	 */
	public static void expand(final View v, int duration) {
		if (v != null && duration >= 0) {
			int parentWidth = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
			v.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			final int targetHeight = v.getMeasuredHeight();

			v.getLayoutParams().height = 0;
			v.setVisibility(View.VISIBLE);

			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					v.getLayoutParams().height = interpolatedTime == 1.0f ?
							LayoutParams.WRAP_CONTENT : (int)(targetHeight *
									interpolatedTime);
					v.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			a.setDuration(duration);
			v.startAnimation(a);
		}
	}

	/**
	 * Shrinks from the last measured height to 0 and sets the view GONE on the final frame.
	 * Example: from 200 px, at interpolated time 0.75 the height is 50.
	 */
	public static void collapse(final View v, int duration) {
		if (v != null && duration >= 0) {
			final int initialHeight = v.getMeasuredHeight();

			Animation a = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					if(interpolatedTime == 1){
						v.setVisibility(View.GONE);
					}else{
						v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
						v.requestLayout();
					}
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			a.setDuration(duration);
			v.startAnimation(a);
		}
	}

	/**
	 * A zero-width, weight-1 empty view; all spacers in a row share the leftover width equally,
	 * spreading the items out.
	 */
	private void addActionItemsSeparator(LinearLayout layout) {
		LinearLayout actionItemSeparator = new LinearLayout(this.getBaseContext());
		LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(
			0, LayoutParams.MATCH_PARENT, 1.0f);
		actionItemSeparator.setLayoutParams(separatorLayoutParams);
		layout.addView(actionItemSeparator);
	}

	/**
	 * Only in full-screen app mode: the button gets a solid highlight while pressed and turns
	 * transparent on release. Returning false lets the click listener still run.
	 */
	private void setCustomButtonBackgroundColor(final View action) {
		if (action != null && R66Application.getInstance().isFullScreenApp()) {
			action.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int actionTouch = event.getAction();
					switch (actionTouch) {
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

	/**
	 * Icon items inflate the up-action layout; system-colour icons are gray when disabled and get
	 * the map tint when enabled on the map in day style. UP_LEFT items go first and turn the home
	 * icon off in the model. Text items use the title, progress or plain layout, with plain labels
	 * upper-cased; an empty plain label adds no view and, for UP items, sets end padding on the
	 * row instead.
	 */
	private void addActionItemToCustomView(LinearLayout layout, final ActionBarItem itemAction) {
		if (itemAction.getActionBarItemIcon() != null) {
			RelativeLayout action = (RelativeLayout) getLayoutInflater().
					inflate(R.layout.r66_action_bar_up_action, null);
			if (action != null) {
				ImageView icon = (ImageView)action.findViewById(R.id.r66_actionBarIcon);
				action.setEnabled(itemAction.isActionBarItemEnabled());
				if (icon != null) {
					icon.setImageBitmap(itemAction.getActionBarItemIcon());
					if (itemAction.getImageColor() ==
							TButtonImageColor.ESystemColor.ordinal()) {
						if (!itemAction.isActionBarItemEnabled()) {
							icon.setColorFilter(getResources().getColor(R.color.light_gray));
						}
						else {
							if (!ThemeManager.areNightColorsSet() && m_bMapActivity) {
								icon.setColorFilter(
										getResources().getColor(R.color.day_map_buttons_color));
							}
						}
					}
				}
				action.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mActionBarState.getR66ActionBarListener() != null) {
							mActionBarState.getR66ActionBarListener().onActionBarItemClicked(
									itemAction.getActionBarItemId(),
									itemAction.getActionBarItemBarType(),
									itemAction.getViewId());
						}
					}
				});
				setCustomButtonBackgroundColor(action);
				// The item id becomes the view id, which is how the update callbacks find this
				// view later.
				action.setId(itemAction.getActionBarItemId());
				if (itemAction.getActionBatItemPosition() ==
						ActionBarItem.ActionBarItemPosition.UP_LEFT) {
					layout.addView(action, 0);
					mActionBarState.setActionBarHomeEnabled(false);
				}
				else {
					layout.addView(action);
				}
			}
		}
		else {
			RelativeLayout actionText = null;
			boolean withProgress = itemAction.hasProgressBar();
			if (itemAction.hasTitleStyle()) {
				actionText = getActionOfTypeTitle(itemAction.getActionBarItemLabel(),
						itemAction.getActionBarItemId());
			} else if (withProgress) {
				actionText = getActionOfTypeTextWithProgress(itemAction);
			} else {
				actionText = getActionOfTypeText(
						itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()),
						itemAction.getActionBarItemId(),
						-1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
			}
			if (actionText != null) {
				actionText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mActionBarState.getR66ActionBarListener() != null) {
							mActionBarState.getR66ActionBarListener().onActionBarItemClicked(
									itemAction.getActionBarItemId(),
									itemAction.getActionBarItemBarType(),
									itemAction.getViewId());
						}
					}
				});
				ProgressBar upActionProgress = (ProgressBar) actionText.findViewById(
						R.id.r66_actionProgressBar);
				if (upActionProgress != null)
				{
					if (itemAction.progressBarIsVisible() && upActionProgress.getVisibility() != View.VISIBLE)
						upActionProgress.setVisibility(View.VISIBLE);
					else if (!itemAction.progressBarIsVisible() && upActionProgress.getVisibility() == View.VISIBLE)
						upActionProgress.setVisibility(View.GONE);
					// The progress value is a 0 to 1 fraction mapped to 0 to 100. Example: 0.426
					// gives 43.
					int progress = Math.round(itemAction.getProgressBarValue() * 100);
					upActionProgress.setProgress(progress);
				}

				setCustomButtonBackgroundColor(actionText);
				if (itemAction.getActionBatItemPosition() ==
						ActionBarItem.ActionBarItemPosition.UP_LEFT) {
					mActionBarState.setActionBarHomeEnabled(false);
					layout.addView(actionText, 0);
				}
				else {
					layout.addView(actionText);
				}
			}
			else if (itemAction.getActionBatItemPosition() ==
					ActionBarItem.ActionBarItemPosition.UP) {
				layout.setPadding(0, 0,
						UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0);
			}
		}
	}

	/**
	 * Like the up version, but items with a badge use the badge layout. Badges show 1 to 99 as the
	 * number and -1 as "!"; other values leave the badge hidden. Items without an icon become
	 * upper-cased text buttons, and empty labels add nothing.
	 */
	@SuppressLint("DefaultLocale")
	private void addDownActionItemToCustomView(LinearLayout layout, final ActionBarItem itemAction) {
		if (itemAction == null) {
			return;
		}
		if (itemAction.getActionBarItemIcon() != null) {
			RelativeLayout action = null;
			int badgeNumber = itemAction.getBadgeNumber();
			boolean hasBadge = itemAction.hasBadgeNumber();
			if (hasBadge) {
				action = (RelativeLayout) getLayoutInflater().
						inflate(R.layout.r66_action_bar_up_badge_action, null);
			}
			else {
				action = (RelativeLayout) getLayoutInflater().
						inflate(R.layout.r66_action_bar_up_action, null);
			}
			if (action != null) {
				ImageView icon = (ImageView)action.findViewById(R.id.r66_actionBarIcon);
				action.setId(itemAction.getActionBarItemId());
				action.setEnabled(itemAction.isActionBarItemEnabled());
				if (icon != null) {
					icon.setImageBitmap(itemAction.getActionBarItemIcon());
					if (itemAction.getImageColor() ==
							TButtonImageColor.ESystemColor.ordinal()) {
						if (!itemAction.isActionBarItemEnabled()) {
							icon.setColorFilter(getResources().getColor(R.color.light_gray));
						}
						else {
							if (!ThemeManager.areNightColorsSet() && m_bMapActivity) {
								icon.setColorFilter(
										getResources().getColor(R.color.day_map_buttons_color));
							}
						}
					}
				}
				action.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mActionBarState.getR66ActionBarListener() != null) {
							mActionBarState.getR66ActionBarListener().onActionBarItemClicked(
									itemAction.getActionBarItemId(),
									itemAction.getActionBarItemBarType(),
									itemAction.getViewId());
						}
					}
				});

				if (hasBadge &&
						(badgeNumber > 0 && badgeNumber <= 99 || badgeNumber == -1)) {
					TextView text = (TextView)action.findViewById(R.id.r66_badgeNumber);
					if (text != null) {
						text.setVisibility(View.VISIBLE);
						// Two-digit numbers shrink the badge text to 75% so they fit.
						if (badgeNumber >= 10) {
							text.setTextSize(
									android.util.TypedValue.COMPLEX_UNIT_PX,
									text.getTextSize() * 0.75f);
						}
						if (badgeNumber == -1) {
							text.setText("!");
						}
						else {
							text.setText(Integer.toString(badgeNumber));
						}
					}
				}

				setCustomButtonBackgroundColor(action);
				layout.addView(action);
			}
		}
		else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout actionText = getActionOfTypeText(
					itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault()),
					itemAction.getActionBarItemId(),
					-1, itemAction.isActionBarItemEnabled(), itemAction.isActionBarItemHighlighted());
			if (actionText != null) {
				actionText.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mActionBarState.getR66ActionBarListener() != null) {
							mActionBarState.getR66ActionBarListener().onActionBarItemClicked(
									itemAction.getActionBarItemId(),
									itemAction.getActionBarItemBarType(),
									itemAction.getViewId());
						}
					}
				});
				setCustomButtonBackgroundColor(actionText);
				actionText.setLayoutParams(params);
				layout.addView(actionText);
			}
		}
	}

	/**
	 * Split bars request split-when-narrow; overlay mode switches to the overlay theme (its partly
	 * transparent variant if asked), and LIST navigation installs the spinner. It runs from
	 * onCreate, after super.onCreate.
	 */
	private void setWindowActionBarAttributes() {
		// add split attr for the window
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (mActionBarState.getR66ActionBarType() == R66ActionBarType.SPLIT) {
				this.getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
			}
		}
		if (mActionBarState.isActionBarInOverlayMode() &&
				isThemable() && canUseTransparentToolbar()) {
			if (mActionBarState.isActionBarPartialTransparent()) {
				this.setTheme(R.style.ThemeActionBarOverlayPartialTransparent);
			}
			else {
				this.setTheme(R.style.ThemeActionBarOverlay);
			}
		}
		if (mActionBarState.getR66ActionBarNavigationType() ==
				R66ActionBarNavigationType.LIST) {
			setActionBarNavigationMode(true);
		}
	}

	/**
	 * Turns on custom view display and mirrors the model's home and up flags; callers run it
	 * before or after setCustomView so the custom view is shown.
	 */
	protected void setActionBarDisplayOption() {
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowCustomEnabled(true);
			this.getSupportActionBar().setDisplayShowHomeEnabled(mActionBarState.isActionBarHomeEnabled());
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(mActionBarState.isActionBarHomeAsUpEnabled());
		}
	}

	/**
	 * Turns off custom view display. With home enabled, the display options are replaced by home
	 * or home-plus-up; with home disabled, the other options stay as they were.
	 */
	private void resetActionBarDisplayOption() {
		if (this.getSupportActionBar() == null) {
			return;
		}
		int option = ActionBar.DISPLAY_SHOW_CUSTOM;
		this.getSupportActionBar().setDisplayShowCustomEnabled(false);
		if (mActionBarState.isActionBarHomeEnabled()) {
			option = mActionBarState.isActionBarHomeAsUpEnabled() ?
		    		ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME :
		    			ActionBar.DISPLAY_SHOW_HOME;
			this.getSupportActionBar().setDisplayOptions(option);
		}
	}

	/**
	 * Installs a spinner adapter over the model's navigation items and selects item 0; isList only
	 * goes to the adapter. With no items the navigation mode is left unchanged.
	 */
	private void setActionBarNavigationMode(boolean isList) {
		if (this.getSupportActionBar() == null) {
			return;
		}

		if (mActionBarState.getActionBarNavigationItemsCount() <= 0) {
			return;
		}

		ArrayList<ActionBarItem> array = mActionBarState.getActionBarNavigationItems();

		if (array == null || array.size() == 0) {
			return;
		}

		CustomSpinnerAdapter  mSpinnerAdapter = new CustomSpinnerAdapter(
				this.getBaseContext(), R.layout.r66_action_bar_simple_spinner_item, array, isList);
		mSpinnerAdapter.setDropDownViewResource(R.layout.r66_action_bar_simple_spinner_item);

		this.getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		this.getSupportActionBar().setListNavigationCallbacks(
				mSpinnerAdapter, this);
		this.getSupportActionBar().setSelectedNavigationItem(0);
	}

	/**
	 * Builds the custom view for a generic view: a RelativeLayout with the top and right button
	 * panels from addTopButtons and, only when hasTitle is false and there are no top buttons, the
	 * view's title aligned to the start. In right-to-left scripts the title keeps a right margin
	 * equal to the right panel width once it has been measured.
	 */
	public void addTopButtonsToActionBar(CachedViewData viewsData, boolean hasTitle) {
		if ((this.getSupportActionBar() == null) || (viewsData == null)) {
			return;
		}
		boolean displayTitle = false;
		// show the generic title only when there are no top buttons
		if (!hasTitle && viewsData != null &&
				viewsData.getButtonsCount(EButtonsPosition.EBPTop.ordinal()) == 0) {
			displayTitle = true;
		}

		mActionBarState.setActionBarTitleEnabled(displayTitle);
		this.getSupportActionBar().setDisplayShowTitleEnabled(displayTitle);

		RelativeLayout container = new RelativeLayout(this.getBaseContext());
	    addTopButtons((RelativeLayout) container, viewsData, hasTitle);

	    if (displayTitle) {
	    	String title = viewsData.getTitle();
	    	if ((title != null) && (title.length() > 0)) {
	            LinearLayout customTitle = (LinearLayout) getLayoutInflater().inflate(R.layout.r66_action_bar_title_view, null);
	            TextView title_Txt = (TextView)customTitle.findViewById(R.id.r66_title);
	            if (title_Txt != null) {
	            	title_Txt.setText(title);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					if (UIUtils.IS_LTR_SCRIPT) {
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					}
					else {
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

						if (rightButtonsViewWidth > 0) {
							// force the title to be placed to the left side of the buttons panel.
							LinearLayout.LayoutParams layoutParams =
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT);
							layoutParams.setMargins(0, 0, rightButtonsViewWidth, 0);
							title_Txt.setLayoutParams(layoutParams);
						}
					}
					customTitle.setLayoutParams(params);
	                container.addView(customTitle);
	            }
	        }
	    }

		Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
				Toolbar.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);

		this.getSupportActionBar().setCustomView(container, toolbarParam);
		setActionBarDisplayOption();
	}

	/**
	 * Replaces the custom view with a right-aligned container built by the caller plus an optional
	 * start-aligned title. The old custom view is first detached from its parent.
	 */
	public void addTopButtonsToActionBar(LinearLayout container, String title) {
		if (this.getSupportActionBar() == null) {
            return;
		}
		View childContainer = this.getSupportActionBar().getCustomView();
		if (childContainer != null) {
			ViewGroup parent = (ViewGroup) childContainer.getParent();
			if (parent != null) {
				 parent.removeView(childContainer);
			}
		}
		RelativeLayout mainContainer = new RelativeLayout(this.getBaseContext());
		RelativeLayout.LayoutParams subContainerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		subContainerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container.setLayoutParams(subContainerParam);
		mainContainer.addView(container);
		mActionBarState.setActionBarTitleEnabled(true);
        setActionBarDisplayOption();
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);
        if ((title != null) && (title.length() > 0)) {
            LinearLayout customTitle =
            		(LinearLayout) getLayoutInflater().
            		inflate(R.layout.r66_action_bar_title_view, null);
            TextView title_Txt = (TextView)customTitle.findViewById(R.id.r66_title);
            if (title_Txt != null) {
            	title_Txt.setText(title);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				if (UIUtils.IS_LTR_SCRIPT) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				else {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				customTitle.setLayoutParams(params);
				mainContainer.addView(customTitle);
            }
		}

		Toolbar.LayoutParams toolbarParam = new Toolbar.LayoutParams(
				Toolbar.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
		this.getSupportActionBar().setCustomView(mainContainer, toolbarParam);
	}

	/**
	 * Refreshes one button, whose view id is its index. Icon buttons get a new bitmap and enabled
	 * state; top buttons also get the segment background (left for id 0, right for the last id,
	 * middle otherwise) and the selected tint. Example with 3 top buttons: id 0 left, id 2 right,
	 * id 1 middle. Text buttons get the upper-cased label and the alpha for their state.
	 */
	public void updateButton(CachedViewData viewsData, int index, View custom_view) {
		if (viewsData == null || custom_view == null) {
			return;
		}

		Bitmap icon = viewsData.getButtonIcon(index, custom_view.getId());
		if (icon != null) {
			ImageView icon_img = (ImageView)custom_view.findViewById(R.id.r66_actionIcon);
			if (icon_img == null) {
				return;
			}
			icon_img.setImageBitmap(icon);
			custom_view.setEnabled(viewsData.isButtonEnabled(index, custom_view.getId()));
			if (index == EButtonsPosition.EBPTop.ordinal()) {
				View img_container = (View)custom_view.findViewById(R.id.r66_img_container);
				if (img_container != null) {
					int lastElement = viewsData.getButtonsCount(
							EButtonsPosition.EBPTop.ordinal()) - 1;
					int customViewId = custom_view.getId();
					boolean isSelected = viewsData.isButtonSelected(index, customViewId);
					if (customViewId == 0) {  // the first one from the left side
						if (isSelected) {
							img_container.setBackgroundResource(R.drawable.button_left_selected);
						}
						else {
							img_container.setBackgroundResource(R.drawable.button_left_not_selected);
						}
					}
					else if (customViewId == lastElement) { // the last one
						if (isSelected) {
							img_container.setBackgroundResource(R.drawable.button_right_selected);
						}
						else {
							img_container.setBackgroundResource(R.drawable.button_right_not_selected);
						}
					}
					else {
						if (isSelected) {
							img_container.setBackgroundResource(R.drawable.button_middle_selected);
						}
						else {
							img_container.setBackgroundResource(R.drawable.button_middle_not_selected);
						}
					}
					if (isSelected) {
						if (ThemeManager.areNightColorsSet()) {
							icon_img.setColorFilter(0xff444444);
						}
						else {
							icon_img.setColorFilter(
									getResources().getColor(R.color.toolbar_bgnd_color));
						}
					}
					else {
						icon_img.setColorFilter(0xffffffff);
					}
				}
			}
		}
		else {
			TextView txt_button = (TextView)custom_view.findViewById(R.id.r66_actionLabel);
			if (txt_button == null) {
				return;
			}
			txt_button.setText(viewsData.getButtonLabel(index, custom_view.getId()).
					toUpperCase(Locale.getDefault()));
			setLabelColor(txt_button, index,
					viewsData.isButtonSelected(index, custom_view.getId()),
					viewsData.isButtonEnabled(index, custom_view.getId()));
			custom_view.setEnabled(viewsData.isButtonEnabled(index, custom_view.getId()));
		}
	}

	/**
	 * Looks up the single button by its index inside the panel for buttonsType; a missing panel or
	 * button is ignored.
	 */
	public void updateTopButton(CachedViewData viewsData, int buttonsType, int buttonIndex) {
		View container = getTopButtonsView(buttonsType);
		if (container != null && container.findViewById(buttonIndex) != null) {
			updateButton(viewsData, buttonsType, container.findViewById(buttonIndex));
		}
	}

	/**
	 * Refreshes every button of the panel, looking up ids 0 to count - 1.
	 */
	public void updateAllTopButtons(CachedViewData viewsData, int buttonsType) {
		View container = getTopButtonsView(buttonsType);
		if (container != null) {
			for (int index = 0; index < viewsData.getButtonsCount(buttonsType); index++) {
				if (container.findViewById(index) != null) {
					updateButton(viewsData, buttonsType, container.findViewById(index));
				}
			}
		}
	}

	/**
	 * The top position maps to the center panel and the right position to the right panel; other
	 * positions, or no custom view, give null.
	 */
	private View getTopButtonsView(int buttonsType) {
		if (this.getSupportActionBar() == null) {
			return null;
		}
		View childContainer = this.getSupportActionBar().getCustomView();
		if (childContainer == null) {
			return null;
		}

		View container = null;
		if (buttonsType == EButtonsPosition.EBPTop.ordinal()) {
			container = (View)childContainer.findViewById(CENTER_BUTTONS_VIEW_ID);
		}
		else if (buttonsType == EButtonsPosition.EBPRight.ordinal()) {
			container = (View)childContainer.findViewById(RIGHT_BUTTONS_VIEW_ID);
		}

		return container;
	}

	/**
	 * Only the switch icon changes, to the bitmap for the switch's current state.
	 */
	public void updateActionSwitch(CachedViewData viewsData) {
		if (viewsData == null || this.getSupportActionBar() == null) {
			return;
		}
		View childContainer = this.getSupportActionBar().getCustomView();
		if (childContainer == null) {
			return;
		}
		RelativeLayout container = (RelativeLayout) childContainer.findViewById(ACTION_SWITCH_ID);
		if (container != null) {
			ImageView icon_img = (ImageView)container.findViewById(R.id.r66_actionIcon);
			if (icon_img != null) {
				icon_img.setImageBitmap(
						viewsData.getSwitchButtonIconForState(viewsData.getSwitchButtonState()));
			}
		}
	}

	/**
	 * Width of the right-aligned container whose left edge holds the top buttons: half a button
	 * width per button (one more and half a big margin with a switch) plus half the screen or
	 * window width, which places the buttons centered. Example: 96 px buttons, 3 of them, 1080 px
	 * screen, no switch: 48 * 3 + 540 = 684 px.
	 */
	private int getCenterActionsPadd(int buttonsCount, boolean addSwitch) {
		float actionsWidth = 0;
		final float width = getResources().
				getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth) / 2f;
		actionsWidth = addSwitch ? ((width * (buttonsCount + 1)) +
				UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginBig) / 2) :
					(width * buttonsCount);
		int screenWidth = 0;
		if (R66Application.isApplicationInSingleWindowMode()) {
			screenWidth = getScreenWidth();
		}
		else {
			screenWidth = getWindow().getAttributes().width;
		}
		return (int) (actionsWidth + (screenWidth / 2));
	}

	/**
	 * Recomputes that container width after the top button count changes; it does nothing before
	 * the bar is first built.
	 */
	public void updateTopButtonsAlignment(CachedViewData viewsData, boolean hasTitle) {
		if (!actionBarCreated) {
			return;
		}
		int actionsCount = viewsData.getButtonsCount(EButtonsPosition.EBPTop.ordinal());
		boolean addSwitch = false;
		int actionsWidth = getCenterActionsPadd(actionsCount, addSwitch);
		if (this.getSupportActionBar() == null) {
			return;
		}
		View childContainer = this.getSupportActionBar().getCustomView();
		if (childContainer == null || !(childContainer instanceof RelativeLayout)) {
			return;
		}
		View container = ((RelativeLayout) childContainer).findViewById(CUSTOM_VIEW_ID);
		if (container != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					actionsWidth, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			container.setLayoutParams(params);
		}
	}

	/**
	 * Records the center button count (and no switch) in the model for later relayout, builds the
	 * top buttons into CENTER_BUTTONS_VIEW_ID and the right buttons into RIGHT_BUTTONS_VIEW_ID,
	 * and wraps both in CUSTOM_VIEW_ID sized by getCenterActionsPadd. Returns the right panel
	 * width, the direction width times the number of right buttons.
	 */
	public int addTopButtons(RelativeLayout container,
			CachedViewData viewsData, boolean hasTitle) {
		if (viewsData == null) {
			return 0;
		}
		final int actionsCount =
				viewsData.getButtonsCount(EButtonsPosition.EBPTop.ordinal());
		mActionBarState.setActionBarCenterActionsCount(actionsCount);
		boolean addSwitch = false;
		mActionBarState.setActionBarHasCenterSwitchAction(addSwitch);
		final int actionsWidth = getCenterActionsPadd(actionsCount, addSwitch);

		LinearLayout containerActions = null;
		if (actionsCount > 0) {
			containerActions = new LinearLayout(this.getBaseContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			containerActions.setLayoutParams(params);
			containerActions.setId(CENTER_BUTTONS_VIEW_ID);
			addTopButtonsToView(containerActions, viewsData, EButtonsPosition.EBPTop.ordinal(),
					actionsCount);
		}

		LinearLayout rightActionsLayout = null;
		final int rightActionsCount =
				viewsData.getButtonsCount(EButtonsPosition.EBPRight.ordinal());
		final int rightPanelWidth = getResources().
				getDimensionPixelSize(R.dimen.r66_actionItemDirectionWidth) * rightActionsCount;
		if (rightActionsCount > 0) {
			rightActionsLayout = new LinearLayout(this.getBaseContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightActionsLayout.setLayoutParams(params);
			rightActionsLayout.setId(RIGHT_BUTTONS_VIEW_ID);
			// In right-to-left scripts the right panel is measured on its first layout, once per
			// activity; the listener removes itself and re-lays the title out with that right
			// margin.
			if (rightButtonsViewWidth == 0 && !UIUtils.IS_LTR_SCRIPT) {
				final LinearLayout rightButtonsViewLL = rightActionsLayout;
				final ViewTreeObserver rightButtonsLLObserver = rightButtonsViewLL.getViewTreeObserver();
				if (rightButtonsLLObserver != null) {
					rightButtonsLLObserver.addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {
								@Override
							    public void onGlobalLayout() {
									rightButtonsViewLL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									R66ActionBarActivity.this.rightButtonsViewWidth =
											rightButtonsViewLL.getMeasuredWidth();
									TextView title_Txt =
											(TextView) R66ActionBarActivity.this.findViewById(R.id.r66_title);
									if (title_Txt != null) {
										LinearLayout.LayoutParams layoutParams =
												new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.MATCH_PARENT,
														LinearLayout.LayoutParams.MATCH_PARENT);
										layoutParams.setMargins(0, 0,
												R66ActionBarActivity.this.rightButtonsViewWidth, 0);
										title_Txt.setLayoutParams(layoutParams);
									}
								}
							});
				}
			}
			addTopButtonsToView(rightActionsLayout, viewsData,
					EButtonsPosition.EBPRight.ordinal(), rightActionsCount);
		}

		RelativeLayout relativeLayout = new RelativeLayout(this.getBaseContext());
		RelativeLayout.LayoutParams relativeParams =
				new RelativeLayout.LayoutParams(
						actionsWidth, LayoutParams.MATCH_PARENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayout.setLayoutParams(relativeParams);
		relativeLayout.setId(CUSTOM_VIEW_ID);

		if (containerActions != null) {
			relativeLayout.addView(containerActions);
		}
		if (rightActionsLayout != null) {
			relativeLayout.addView(rightActionsLayout);
		}

		container.addView(relativeLayout);

		return rightPanelWidth;
	}

	/**
	 * Adds one view per button, with the index as the view id, which is how updateButton and
	 * findViewById(index) find them. Several top buttons outside the map form a segmented control;
	 * otherwise icons are only tinted in day style. Taps report the position and the tapped view's
	 * id to viewsData.onPushButton.
	 */
	public void addTopButtonsToView(LinearLayout container, CachedViewData viewsData,
			int buttonsType, int actionsCount) {
		if (actionsCount <= 0 || container == null || viewsData == null) {
			return;
		}

		boolean dayStyle = !ThemeManager.areNightColorsSet();
		// use default style
		boolean defaultStype = true;
		if (buttonsType == EButtonsPosition.EBPTop.ordinal() &&
				actionsCount > 1 && !m_bMapActivity) {
			defaultStype = false;
		}

		int lastElement = actionsCount - 1;
		for (int i = 0; i < actionsCount; i++) {
			Bitmap buttonIcon = viewsData.getButtonIcon(buttonsType, i);
			if (buttonIcon != null) {
				RelativeLayout actionelm = (RelativeLayout) getLayoutInflater().
						inflate(R.layout.r66_action_bar_directions_action, null);
			    if (actionelm != null) {
			    	boolean isSelected = viewsData.isButtonSelected(buttonsType, i);
			    	ImageView icon_img =
			    			(ImageView)actionelm.findViewById(R.id.r66_actionIcon);
			    	if (icon_img != null) {
			    		icon_img.setImageBitmap(buttonIcon);
						if (!defaultStype) {
							View img_container =
									(View)actionelm.findViewById(R.id.r66_img_container);
							if (img_container != null) {
								if (i == 0) {
									if (isSelected) {
										img_container.setBackgroundResource(
												R.drawable.button_left_selected);
									}
									else {
										img_container.setBackgroundResource(
												R.drawable.button_left_not_selected);
									}
								}
								else if (i == lastElement) {
									if (isSelected) {
										img_container.setBackgroundResource(
												R.drawable.button_right_selected);
									}
									else {
										img_container.setBackgroundResource(
												R.drawable.button_right_not_selected);
									}
								}
								else {
									if (isSelected) {
										img_container.setBackgroundResource(
												R.drawable.button_middle_selected);
									}
									else {
										img_container.setBackgroundResource(
												R.drawable.button_middle_not_selected);
									}
								}
								if (isSelected) {
									if (dayStyle) {
										icon_img.setColorFilter(
												getResources().
												getColor(R.color.toolbar_bgnd_color));
									}
									else {
										icon_img.setColorFilter(0xff444444);
									}
								}
								else {
									icon_img.setColorFilter(0xffffffff);
								}
							}
						}
						else if (dayStyle) {
							if (m_bMapActivity) {
								icon_img.setColorFilter(
										getResources().
										getColor(R.color.day_map_buttons_color));
							}
							else if (m_bSupportsFiltering) {
								icon_img.setColorFilter(0xff444444);
							}
							else {
								icon_img.setColorFilter(0xffffffff);
							}
						}
			        }
			        actionelm.setId(i);
			        final int indx = i;
			        final int position = buttonsType;
				    actionelm.setOnClickListener(new OnClickListener() {
				        @Override
				        public void onClick(View v) {
				            viewsData.onPushButton(position, v.getId());
				        }
				    });
				    setCustomButtonBackgroundColor(actionelm);
				    actionelm.setEnabled(viewsData.isButtonEnabled(position, indx));
				    container.addView(actionelm);
			    }
			}
			else {
				RelativeLayout actionelm = getActionOfTypeText(
						viewsData.getButtonLabel(buttonsType, i).toUpperCase(Locale.getDefault()),
						i, buttonsType,
						viewsData.isButtonEnabled(buttonsType, i),
						viewsData.isButtonSelected(buttonsType, i));
				if (actionelm != null) {
					final int position = buttonsType;
					actionelm.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							viewsData.onPushButton(position, v.getId());
						}
					});
					setCustomButtonBackgroundColor(actionelm);
					container.addView(actionelm);
				}
			}
		}
	}

	/**
	 * Creates an enabled, selected text button; position -1 selects the enabled-only alpha rule.
	 */
	public RelativeLayout getActionBarButton(String label, int id) {
		return getActionOfTypeText(label.toUpperCase(Locale.getDefault()), id, -1, true, true);
	}

	/**
	 * Returns null for a null or empty label. Position -1 uses the two-argument setLabelColor,
	 * other values the position-aware one. The map day tint is set before the alpha rule, which
	 * keeps that tint's RGB.
	 */
	private RelativeLayout getActionOfTypeText(
			String label, int id, int position, boolean isEnable, boolean isSelected) {
		if (label == null || label.length() == 0) {
			return null;
		}
		RelativeLayout actionText = (RelativeLayout) getLayoutInflater().
				inflate(R.layout.r66_action_bar_simple_textview, null);
		if (actionText != null) {
			actionText.setId(id);
			actionText.setEnabled(isEnable);
			TextView actionTextView = (TextView)actionText.findViewById(R.id.r66_actionLabel);
			if (actionTextView != null) {
				int hPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding);
				actionTextView.setText(label);
				actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(R.integer.actionBarItemTextSize));
				actionTextView.setPadding(hPadding, 0, hPadding, 0);
				if (m_bMapActivity && !ThemeManager.areNightColorsSet()) {
					actionTextView.setTextColor(
							getResources().getColor(R.color.day_map_buttons_color));
				}
				if (position == -1) {
					setLabelColor(actionTextView, isEnable);
				} else {
					setLabelColor(actionTextView, position, isSelected, isEnable);
				}           
			}
		}
		return actionText;
	}
	
	/**
	 * Returns null for a missing or empty label. The progress bar shows the item's 0 to 1 value as
	 * 0 to 100 and is hidden when the item says it is not visible.
	 */
	private RelativeLayout getActionOfTypeTextWithProgress(ActionBarItem itemAction) {
		if (itemAction == null || itemAction.getActionBarItemLabel() == null) {
			return null;
		}

		String label = itemAction.getActionBarItemLabel().toUpperCase(Locale.getDefault());
		int id = itemAction.getActionBarItemId();
		boolean isEnabled = itemAction.isActionBarItemEnabled();
		boolean isSelected = itemAction.isActionBarItemHighlighted();

		if (label == null || label.length() == 0) {
			return null;
		}
		RelativeLayout actionText = (RelativeLayout) getLayoutInflater().
				inflate(R.layout.r66_action_bar_simple_textview_with_progress_bar, null);
		if (actionText != null) {
			actionText.setId(id);
			actionText.setEnabled(isEnabled);
			TextView actionTextView = (TextView)actionText.findViewById(R.id.r66_actionLabel);
			if (actionTextView != null) {
				int hPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding);
				actionTextView.setText(label);
				actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(R.integer.actionBarItemTextSize));
				actionTextView.setPadding(hPadding, 0, hPadding, 0);
				if (m_bMapActivity && !ThemeManager.areNightColorsSet()) {
					actionTextView.setTextColor(
							getResources().getColor(R.color.day_map_buttons_color));
				}
				setLabelColor(actionTextView, isEnabled);
				
				// Progress
				ProgressBar progressBar = (ProgressBar)actionText.findViewById(R.id.r66_actionProgressBar);
				if (progressBar != null && itemAction.hasProgressBar()) {
					int progress = Math.round(itemAction.getProgressBarValue() * 100);
					progressBar.setProgress(progress);
					progressBar.setPadding(hPadding, 0, hPadding, 0);
					if (!itemAction.progressBarIsVisible())
						progressBar.setVisibility(ProgressBar.GONE);
				}
			}
		}
		return actionText;
	}

	/**
	 * A disabled title label: standard text size, no forced capitals, opaque black text in day
	 * style, then the disabled alpha.
	 */
	private RelativeLayout getActionOfTypeTitle(String label, int id) {
		RelativeLayout actionText = (RelativeLayout) getLayoutInflater().
				inflate(R.layout.r66_action_bar_simple_textview, null);
		if (actionText != null) {
			actionText.setId(id);
			actionText.setEnabled(false);
			TextView actionTextView = (TextView)actionText.findViewById(R.id.r66_actionLabel);
			if (actionTextView != null) {
				actionTextView.setText(label);
				actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(R.integer.standardTextSize));
				actionTextView.setPadding(
						UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0,
						UIUtils.getSizeInPixelsFromRes(R.dimen.r66_actionTextItemPadding), 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					actionTextView.setAllCaps(false);
				}
				if (!ThemeManager.areNightColorsSet()) {
					actionTextView.setTextColor(0xff000000);
				}
				setLabelColor(actionTextView, false);
			}
		}
		return actionText;
	}

	/**
	 * Adds the switch button with ACTION_SWITCH_ID and a big start margin; taps go to
	 * onPushSwitchButton.
	 */
	private void addImageAction(Bitmap buttonIcon, CachedViewData viewsData,
			LinearLayout container) {
		if (viewsData == null || container == null) {
			return;
		}
		RelativeLayout actionelm = (RelativeLayout) getLayoutInflater().
				inflate(R.layout.r66_action_bar_directions_action, null);
		if (actionelm == null) {
			return;
		}

		ImageView icon_img =
				(ImageView)actionelm.findViewById(R.id.r66_actionIcon);
		if (icon_img == null) {
			return;
		}
		icon_img.setImageBitmap(buttonIcon);
		actionelm.setId(ACTION_SWITCH_ID);
		actionelm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewsData.onPushSwitchButton();                    
			}                
		});
		// buttons padding
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(
				UIUtils.getSizeInPixelsFromRes(R.dimen.r66_marginBig), 0, 0, 0);
		container.addView(actionelm, params);
	}

	/**
	 * Keeps the RGB and sets the alpha to 255 or 145. Top buttons are opaque when selected, other
	 * positions when enabled. Example: an unselected top button gets alpha 145, about 57% opacity.
	 * The alpha is replaced, not scaled, so repeated calls do not fade the label further.
	 */
	private void setLabelColor(TextView txtView, int position, boolean isSelected, boolean isEnable) {
		int currentColor = txtView.getCurrentTextColor();
		if ((position == UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && isSelected) ||
				(position != UIGenericViewData.EButtonsPosition.EBPTop.ordinal() && isEnable)) {
			txtView.setTextColor(Color.argb(255, Color.red(currentColor),
					Color.green(currentColor), Color.blue(currentColor)));
		} else {
			txtView.setTextColor(Color.argb(145, Color.red(currentColor),
					Color.green(currentColor), Color.blue(currentColor)));
		}       
	}

	/**
	 * Same alpha rule driven only by the enabled state: 255 when enabled, 145 otherwise.
	 */
	private void setLabelColor(TextView txtView, boolean isEnable) {
		int currentColor = txtView.getCurrentTextColor();
		if (isEnable) {
			txtView.setTextColor(Color.argb(255, Color.red(currentColor),
					Color.green(currentColor), Color.blue(currentColor)));
		} else {
			txtView.setTextColor(Color.argb(145, Color.red(currentColor),
					Color.green(currentColor), Color.blue(currentColor)));
		}       
	}

	/**
	 * Spinner item 0 is a placeholder and does nothing. Other positions are reported shifted down
	 * by one, and the spinner returns to 0 so the same entry can be picked again. Example:
	 * position 3 is reported as 2.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		if (mActionBarState.getR66ActionBarListener() != null) {
			if (position == 0) { // nothing
				return true;
			}
			mActionBarState.getR66ActionBarListener().
				onActionBarItemClicked(position - 1);
			if (this.getSupportActionBar() != null) {
				this.getSupportActionBar().setSelectedNavigationItem(0);
			}
		}
		return true;
	}

	public void onSearchClicked() {
		if (mActionBarState != null && mActionBarState.getR66ActionBarListener() != null) {
			mActionBarState.getR66ActionBarListener().onActionBarSearchClicked();
		}
	}

	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false so the
	 * overflow button appears on devices with a menu key; failures are only logged.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.
					getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Action bar state used when no shared state is available.
	 */
	private R66ActionBarData getR66TestActionBarState() {
		// The fallback is in overlay and partly transparent mode, so setWindowActionBarAttributes
		// picks the partly transparent overlay theme for it.
		R66ActionBarData mActionBarState = new R66ActionBarData();
		mActionBarState.setActionBarOverlayMode(true);
		mActionBarState.setActionBarPartialTransparent(true);

		return mActionBarState;
	}

	/**
	 * Default split action bar state.
	 */
	private R66ActionBarData getR66DefaultActionBarState() {
		// Setting defaultActionBar here switches onPrepareOptionsMenu and onConfigurationChanged
		// to their default-bar paths.
		defaultActionBar = true;
		R66ActionBarData mActionBarState = new R66ActionBarData(R66ActionBarType.SPLIT,
				R66ActionBarNavigationType.STANDARD, R66ActionBarItemsAlignment.ERight,
				true, false, true, true, true, false);
		return mActionBarState;
	}

	/**
	 * Rebuilds the whole bar through onPrepareOptionsMenu, but only when a shared model exists.
	 */
	@Override
	public void onActionBarUpdated() {
		if (R66ActionBarData.getInstance() != null) {
			mActionBarState = R66ActionBarData.getInstance();
			this.invalidateOptionsMenu();
		}
	}

	/**
	 * Updates one action in place. It is found by id in the footer for DOWN items, otherwise in
	 * the custom view, falling back to the footer. Search items get their text or hint and icons
	 * refreshed; icon items get bitmap, tint, badge and progress; text items get the upper-cased
	 * label.
	 */
	@Override
	public void onActionBarActionUpdated(ActionBarItem actionItem, int position) {
		if (actionItem == null) {
			return;
		}
		View actionView = null;
		mActionBarState = R66ActionBarData.getInstance();
		if (actionItem.getActionBatItemPosition() ==
				ActionBarItem.ActionBarItemPosition.DOWN) {
			actionView = (LinearLayout) findViewById(R.id.footer);
		}
		else {
			try {
				if (this.getSupportActionBar() != null) {
					actionView = this.getSupportActionBar().getCustomView();
				}
			}
			catch (Exception e) {
				actionView = null;
			}
		}
		if (actionView == null || actionView.findViewById(position) == null) {
			actionView = (LinearLayout) findViewById(R.id.footer);
		}
		if (actionView != null && actionView.findViewById(position) != null) {
			if (actionItem.getActionBarItemType() == ActionBarItemType.SEARCH) {
				View childContainer = actionView.findViewById(position);
				if (childContainer == null ||
						!(childContainer instanceof EditText)) {
					return;
				}
				EditText searchTxtView = (EditText)childContainer;
				if (searchTxtView != null) {
					int compoundDrawableResId = 0;
					if (actionItem.isActionBarItemLabelAsHint()) {
						searchTxtView.setText("");
						searchTxtView.setHint(actionItem.getActionBarItemLabel());
						if (mActionBarState != null && mActionBarState.getSearchBarRightFilterIconId() != 0) {
							compoundDrawableResId = R.drawable.r66_microphone;
						}
					}
					else {
						searchTxtView.setText(actionItem.getActionBarItemLabel());
						compoundDrawableResId = R.drawable.r66_clear;
					}
					setSearchBarCompoundDrawables(searchTxtView, compoundDrawableResId);
				}
			}
			else {
				View action = actionView.findViewById(position);
				if (action != null) {
					if (actionItem.getActionBarItemIcon() != null) {
						View upActionIcon = action.findViewById(R.id.r66_actionBarIcon);
						if (upActionIcon == null || !(upActionIcon instanceof ImageView)) {
							return;
						}
						ImageView icon = (ImageView)upActionIcon;
						if (icon != null) {
							icon.setImageBitmap(actionItem.getActionBarItemIcon());
							if (actionItem.getImageColor() ==
									TButtonImageColor.ESystemColor.ordinal()) {
								if (actionItem.isActionBarItemEnabled()) {
									if (!ThemeManager.areNightColorsSet()) {
										icon.setColorFilter(0xff444444);
									}
									else {
										icon.setColorFilter(0xffffffff);
									}
								}
								else {
									icon.setColorFilter(getResources().getColor(R.color.light_gray));
								}
							}
							else {
								icon.setColorFilter(null);
							}
						}
						boolean hasBadge = actionItem.hasBadgeNumber();
						boolean hasProgressBar = actionItem.hasProgressBar();
						
						if (hasBadge) {
							TextView text = (TextView)action.findViewById(R.id.r66_badgeNumber);
							if (text != null) {
								int badgeNumber = actionItem.getBadgeNumber();
								// Badges show 1 to 99 as the number and -1 as "!"; any other value
								// hides the badge.
								if (badgeNumber > 0 && badgeNumber <= 99) {
									text.setVisibility(View.VISIBLE);
									text.setText(Integer.toString(badgeNumber));
								}
								else if (badgeNumber == -1) {
									text.setVisibility(View.VISIBLE);
									text.setText("!");
								}
								else {
									text.setVisibility(View.GONE);
								}
							}
						}
						if (hasProgressBar) {
							ProgressBar progressBar =
									(ProgressBar)action.findViewById(R.id.progress_bar);
							if (progressBar != null) {
								float progressValue = actionItem.getProgressBarValue();
								// Progress shows only strictly between 0 and 1, so 0 or 1 hides
								// it. Example: 0.5 shows 50.
								if (progressValue > 0.0f && progressValue < 1.0f) {
									progressBar.setVisibility(ProgressBar.VISIBLE);
									int progress = Math.round(progressValue * 100);
									progressBar.setProgress(progress);
								}
								else
									progressBar.setVisibility(ProgressBar.GONE);
							}
						}
					}
					else {
						View upActionTxt = action.findViewById(R.id.r66_actionLabel);
						if (upActionTxt == null || !(upActionTxt instanceof TextView)) {
							return;
						}
						TextView txt = (TextView)upActionTxt;
						if (txt != null) {
							txt.setText(actionItem.getActionBarItemLabel().
									toUpperCase(Locale.getDefault()));
						}
					}
				}
			}
		}
	}

	/**
	 * Refreshes the icons of the search field with the given id in the custom view; a null item
	 * leaves only the filter icon and no end icon.
	 */
	@Override
	public void onFilterIconUpdated(ActionBarItem actionItem, int position) {
		View actionView = null;
		try {
			if (this.getSupportActionBar() != null) {
				actionView = this.getSupportActionBar().getCustomView();
			}
		}
		catch (Exception e) {
			actionView = null;
		}
		if (actionView != null) {
			View childContainer = actionView.findViewById(position);
			if (childContainer == null || !(childContainer instanceof EditText)) {
				return;
			}
			mActionBarState = R66ActionBarData.getInstance();
			EditText searchTxtView = (EditText) childContainer;
			int compoundDrawableResId = 0;
			if (actionItem != null) {
				if (actionItem.isActionBarItemLabelAsHint()) {
					if (mActionBarState.getSearchBarRightFilterIconId() != 0) {
						compoundDrawableResId = R.drawable.r66_microphone;
					}
				}
				else {
					compoundDrawableResId = R.drawable.r66_clear;
				}
			}
			setSearchBarCompoundDrawables(searchTxtView, compoundDrawableResId);
		}
	}

	/**
	 * Enabled-state change only: system-colour icons are re-tinted, text labels get the enabled or
	 * disabled alpha, and the view's enabled flag is set.
	 */
	@Override
	public void onActionBarActionStateUpdated(ActionBarItem actionItem, int position) {
		if (R66ActionBarData.getInstance() == null || actionItem == null) {
			return;
		}
		View actionView = null;
		if (actionItem.getActionBatItemPosition() ==
				ActionBarItem.ActionBarItemPosition.DOWN) {
			actionView = (LinearLayout) findViewById(R.id.footer);
		}
		else {
			try {
				if (this.getSupportActionBar() != null) {
					actionView = this.getSupportActionBar().getCustomView();
				}
			}
			catch (Exception e) {
				actionView = null;
			}
		}

		if (actionView != null && actionView.findViewById(position) != null) {
			View action = actionView.findViewById(position);
			if (actionItem.getActionBarItemIcon() != null) {
				View upActionIcon = action.findViewById(R.id.r66_actionBarIcon);
				if (upActionIcon != null && upActionIcon instanceof ImageView) {
					if (actionItem.getImageColor() ==
							TButtonImageColor.ESystemColor.ordinal()) {
						ImageView icon = (ImageView)upActionIcon;
						if (actionItem.isActionBarItemEnabled()) {
							if (!ThemeManager.areNightColorsSet()) {
								icon.setColorFilter(0xff444444);
							}
							else {
								icon.setColorFilter(0xffffffff);
							}
						}
						else {
							icon.setColorFilter(getResources().getColor(R.color.light_gray));
						}
					}
				}
			}
			else {
				View upActionTxt = action.findViewById(R.id.r66_actionLabel);
				if (upActionTxt != null && upActionTxt instanceof TextView) {
					setLabelColor((TextView)upActionTxt, actionItem.isActionBarItemEnabled());
				}
			}
			action.setEnabled(actionItem.isActionBarItemEnabled());
		}
	}

	/**
	 * Updates the first progress bar found in the custom view, showing or hiding it to match the
	 * item; items without progress hide it.
	 */
	@Override
	public void onActionBarProgressUpdated(ActionBarItem actionItem) {
		if (R66ActionBarData.getInstance() == null || actionItem == null) {
			return;
		}
		View actionView = null;
		try {
			if (this.getSupportActionBar() != null) {
				actionView = this.getSupportActionBar().getCustomView();
			}
		}
		catch (Exception e) {
			actionView = null;
		}

		if (actionView != null) {
			View action = actionView.findViewById(R.id.r66_actionProgressBar);
			if (action != null) {
				ProgressBar progressBar = (ProgressBar)action;
				if (progressBar != null) {
					if (actionItem.hasProgressBar()) {
						if (actionItem.progressBarIsVisible() && progressBar.getVisibility() != View.VISIBLE)
							progressBar.setVisibility(View.VISIBLE);
						else if (!actionItem.progressBarIsVisible() && progressBar.getVisibility() == View.VISIBLE)
							progressBar.setVisibility(View.GONE);
						int progress = Math.round(actionItem.getProgressBarValue() * 100);
						progressBar.setProgress(progress);
					}
					else
						progressBar.setVisibility(View.GONE);
					}
			}
		}
	}

	@Override
	public void onActionBarResetDisplayOptions() {
		resetActionBarDisplayOption();
	}

	/**
	 * Hiding also tells Native that the top bar is only the status bar (when translucent and
	 * outside full screen) and that the bottom bar is 0; showing reports nothing.
	 */
	@Override
	public void onActionBarEnableStateChanged(boolean isEnabled) {
		if (this.getSupportActionBar() != null) {
			if (isEnabled) {
				this.getSupportActionBar().show();
			}
			else {
				this.getSupportActionBar().hide();
				hideBottomActionBar(2);
				int topBarHeight = 0;
				if (hasTransparentStatusBar && !R66Application.isFullScreenMode()) {
					topBarHeight += getStatusBarHeight();
				}
				Native.setTopBarHeight(topBarHeight);
				Native.setBottomBarHeight(0);
			}
		}
	}

	/**
	 * Without items the home icon is hidden; the spinner is reinstalled either way and stays
	 * unchanged when the list is empty.
	 */
	@Override
	public void onActionBarNavigationItemsChanged(boolean hasItems) {
		if (!hasItems && this.getSupportActionBar() != null) {
			this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		setActionBarNavigationMode(hasItems);
	}

	@Override
	public void onActionBarNavigationTypeChanged() {
		this.invalidateOptionsMenu();
	}

	/**
	 * Width of the whole default display in pixels, not of this window.
	 */
	public int getScreenWidth()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
			return this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		else {
			Point size = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(size);
			return size.x;
		}
	}

	public int getScreenHeight()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
			return this.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		else {
			Point size = new Point();
			this.getWindowManager().getDefaultDisplay().getSize(size);
			return size.y;
		}
	}

	/**
	 * Sends the slider width, top bar height, 0 and bottom bar height to Native. The top height is
	 * the bar height when enabled, plus the status bar when translucent outside full screen. The
	 * bottom height is at least the map slider height. Example: 168 px bar, 12 px padding, 100 px
	 * slider gives max(144, 100) = 144.
	 */
	private void setBarsDimensions() {
		boolean isMapActivity = this instanceof MainMapActivity;
		int sliderWidth = 0, bottomBarHeight = 0;
		if (isMapActivity) {
			bottomBarHeight = ((MainMapActivity)this).getSliderHeight();
		}

		if (isMapActivity) {
			sliderWidth = ((MainMapActivity)this).getSliderWidth();
		}
		if (!hasActionBar) {
			return;
		}
		int topBarHeight = 0;
		if (mActionBarState.isActionBarEnabled()) {
			topBarHeight = getActionBarHeight(true);
			if (mActionBarState.isActionBarBottomVisible()) {
				bottomBarHeight = Math.max(getActionBarHeight(false) -
						(UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2), bottomBarHeight);
			}
		}
		// Cancels any pending top-bar report first, so it cannot overwrite these values.
		cancelHideTopBarTask();
		if (!R66Application.isFullScreenMode() && hasTransparentStatusBar) {
			topBarHeight += getStatusBarHeight();
		}
		Native.setBarsDimension(sliderWidth, topBarHeight,
				0, bottomBarHeight);
	}

	// 0: landscape, 1: portrait
	public int getNaturalDeviceOrientation() {
		// Returns 0 when the display is currently wider than tall and 1 otherwise; a square
		// display counts as 1.
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		return display.getWidth() > display.getHeight()? 0: 1;
	}

	/**
	 * True except on a wide display before API 11, where a large or xlarge screen is also
	 * required.
	 */
	public boolean desiredScreenOrientationAndSize() {
		boolean desired = true;
		if (getNaturalDeviceOrientation() == 0) {
			if (Build.VERSION.SDK_INT > 10) {
				desired = true;
			}
			else {
				desired = desiredScreenSize();
			}
		}
		return desired;
	}

	public boolean desiredScreenSize() {
		return (getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) ==
		Configuration.SCREENLAYOUT_SIZE_XLARGE ||
		(getResources().getConfiguration().screenLayout &
		Configuration.SCREENLAYOUT_SIZE_MASK) ==
		Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean showSoftKeyboard(final View v) {
		return showSoftKeyboard(v, null);
	}

	/**
	 * Refocuses an EditText and asks for the soft keyboard 200 ms later; other views get nothing.
	 * It returns true in every case.
	 */
	public boolean forceSoftKeyboard(final View v) {
		if ((v != null) && (v instanceof EditText)) {
			v.postDelayed(new Runnable() {
				public void run() {
					v.clearFocus();
					v.requestFocus();
					((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, 0);
				}
			}, 200);
			return true;
		}

		return true;
	}

	/**
	 * Landscape returns false without showing the keyboard, and setKeyboardVisibilityState then
	 * hides it; a null configuration means the current one.
	 */
	public boolean showSoftKeyboard(final View v, Configuration newConfig) {
		boolean showSoftKb = true;

		if (this.isInLandscape(newConfig)) {
			showSoftKb = false;
		}
		else {
			showSoftKb = forceSoftKeyboard(v);
		}

		return showSoftKb;
	}

	/**
	 * Sets the window to always hide the soft input and, 100 ms later, hides it for the view's
	 * window. The soft input mode stays set afterwards.
	 */
	public void hideKeyboard(final View v) {
		if (v == null) {
			return;
		}

		if (getWindow() != null) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.
					SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		Runnable runnable = new Runnable() {
			public void run() {
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		};

		R66Application.getInstance().getUIHandler().postDelayed(runnable, 100);
	}

	public void setKeyboardVisibilityState(View view) {
		setKeyboardVisibilityState(view, null);
	}

	public void setKeyboardVisibilityState(View view, Configuration newConfig) {
		boolean isKeyboardVisible = this.showSoftKeyboard(view, newConfig);

		if (!isKeyboardVisible) {
			this.hideKeyboard(view);
		}
	}

	/**
	 * Adds the no-extract-UI and no-fullscreen flags to the existing options, so the keyboard does
	 * not cover the screen with its own editor in landscape. Before API 11 this only happens on
	 * large screens.
	 */
	public void setFieldImeOptions(EditText editText) {
		if ((Build.VERSION.SDK_INT > 10 || desiredScreenSize()) && (editText != null)) {
			editText.setImeOptions(
					editText.getImeOptions() |
					EditorInfo.IME_FLAG_NO_EXTRACT_UI |
					EditorInfo.IME_FLAG_NO_FULLSCREEN);
		}
	}

	/**
	 * Marks the model disabled and hides the bar. Map activities also report a zero bottom height
	 * and a status-bar-only top height, notify the slide view while the bar still shows, and slide
	 * the footer out.
	 */
	public void hideActionBar() {
		mActionBarState.setActionBarEnabled(false);
		if (this instanceof MainMapActivity) {
			int topBarHeight = 0;
			if (!R66Application.isFullScreenMode() && hasTransparentStatusBar) {
				topBarHeight += getStatusBarHeight();
			}
			Native.setTopBarHeight(topBarHeight);
			Native.setBottomBarHeight(0);
			if (((MainMapActivity)this).getSlideView() != null &&
					this.getSupportActionBar().isShowing()) {
				((MainMapActivity)this).getSlideView().onActionBarVisibilityUpdated();
			}
			hideBottomActionBar(1);
		}
		if (this.getSupportActionBar() != null) {
			this.getSupportActionBar().hide();
		}
	}

	public void setFullScreenMode(boolean value) {
		isFullScreenMode = value;
	}

	public boolean getFullScreenMode() {
		return isFullScreenMode;
	}

	/**
	 * Leaving full screen is skipped when already out of it or when the app is full-screen only;
	 * entering always applies the flag again.
	 */
	public void executeFullScreenMode(boolean fullScreen) {
		if (getFullScreenMode() == fullScreen && !fullScreen) {
			return;
		}
		if (!fullScreen && R66Application.getInstance().isFullScreenApp()) {
			return;
		}
		if (fullScreen) {
			enterFullScreenMode();
		} else {
			exitFullScreenMode();
		}
	}

	protected void enterFullScreenMode() {
		if (this.getWindow() != null) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullScreenMode(true);
		}
	}

	protected void exitFullScreenMode() {
		if (R66Application.getInstance().isFullScreenApp()) {
			return;
		}
		if (this.getWindow() != null) {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullScreenMode(false);
		}
	}

	public boolean isInLandscape() {
		return getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE;
	}

	protected boolean isInLandscape(Configuration newConfig) {
		if (newConfig == null) {
			return this.isInLandscape();
		}
		return (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Applies the engine's brightness level at once, with no fade.
	 */
	private void setScreenBrightness() {
		setScreenBrightness(getScreenBrightnessLevel(), 0);
	}

	/**
	 * brightnessValue is a 0 to 100 percentage; a negative value releases the override. Levels
	 * below the device's own are ignored. Releasing when the device is at least as bright as the
	 * window just drops the override. With seconds > 0 the change is stepped by a timer instead of
	 * applied at once.
	 */
	public void setScreenBrightness(int brightnessValue,
			float seconds) {
		int[] deviceStatus = getScreenBrightnessStatus();

		if (deviceStatus == null || deviceStatus.length < 1) {
			return;
		}
		// The task runs every 2 ms, 500 times a second, so step = difference / seconds / 500.
		// Example: device 40, target 80, 2 seconds gives 40 / 2 / 500 = 0.04 per tick, over 1000
		// ticks.
		final float updateRate = (1000l / 2);
		int deviceBrightness = deviceStatus[0];

		// never set the window brightness below the device brightness
		if (brightnessValue >=0 && brightnessValue < deviceBrightness) {
			return;
		}

		// With no override the window level reads -100, so this branch always returns here in that
		// case.
		if (brightnessValue < 0 && deviceBrightness >= getWindowBrightnessLevel()) {
			setBrightness(-1.0f);
			return;
		}

		// set window brightness
		if (brightnessValue >= 0) {
			float brightness = ((float) brightnessValue) / 100f;
			forceScreenBrightness = true;

			if (seconds > 0) {
				float step = (float) (brightnessValue - deviceBrightness) /
						seconds / updateRate;

				scheduleSetBrightness(deviceBrightness, step, brightnessValue, false, 2);
			}
			else {
				setBrightness(brightness);
			}
		}
		else {
			forceScreenBrightness = false;
			if (seconds > 0) {
				int windowBrightness = getWindowBrightnessLevel();
				float step = (float)(windowBrightness - deviceBrightness) /
						seconds / updateRate;

				// Fades down from the window level to the device level and then drops the
				// override.
				scheduleSetBrightness(windowBrightness, -step, deviceBrightness, true, 2);
			}
			else {
				setBrightness(-1.0f);
			}
		}
	}

	/**
	 * Runs on the Timer thread: each tick moves the percentage by step and posts the window update
	 * to the UI thread. Once the truncated percentage equals level the timer stops, and with reset
	 * the override is then dropped.
	 */
	class SetBrightnessTask extends TimerTask {

		float brightness;
		float step;
		int level;
		boolean reset;
		Timer fadeTimer;

		public SetBrightnessTask(float brightness, float step,
				int level, boolean reset) {
			this.brightness = brightness;
			this.step = step;
			this.level = level;
			this.reset = reset;
		}

		@Override
		public void run() {
			brightness += step;
			final float cBrightness = brightness / 100f;

			AppUtils.runOnUIThread(new Runnable() {
				public void run() {
					setBrightness(cBrightness);
				}
			});

			if ((int)brightness == level) {
				fadeTimer.cancel();
				if (reset) {
					AppUtils.runOnUIThread(new Runnable() {
						public void run() {
							setBrightness(-1.0f);
						}
					});
				}
			}
		}
	}

	/**
	 * Cancels any running fade so only one runs. fadeTimer is assigned before scheduling because
	 * the first tick runs with no delay.
	 */
	private void scheduleSetBrightness(float brightness, float step, int toLevel,
			boolean reset, long period) {
		if (timer != null)	{
			timer.cancel();
			timer = null;
		}
		SetBrightnessTask task = new SetBrightnessTask(brightness, step, toLevel, reset);
		timer = new Timer();
		task.fadeTimer = timer;
		timer.schedule(task, 0, period);
	}

	/**
	 * Window brightness from 0 to 1; -1 makes the window follow the system setting.
	 */
	public void setBrightness(float brightness) {
		if (getWindow() != null) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = brightness;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Window brightness as a percentage; -100 when there is no override.
	 */
	private int getWindowBrightnessLevel() {
		return (int) (getWindow().getAttributes().screenBrightness * 100f);
	}

	/**
	 * Returns {system brightness scaled from 0-255 to 0-100, brightness mode}, or null if either
	 * setting is missing. Example: 128 gives 50.
	 */
	public int[] getScreenBrightnessStatus() {
		try {
			int brightness =
					android.provider.Settings.System.getInt(getContentResolver(),
							android.provider.Settings.System.SCREEN_BRIGHTNESS);

			brightness = (int) ((float) brightness / 255.0f * 100.0f);

			return new int[] {
					brightness, android.provider.Settings.System.getInt(
							getContentResolver(),
							android.provider.Settings.System.
							SCREEN_BRIGHTNESS_MODE)
			};
		}
		catch (SettingNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	private int getScreenBrightnessLevel() {
		return Native.getScreenBrightnessLevel();
	}

	protected void setCurrentFontScale(float currentFontScale) {
		R66ActionBarActivity.mCurrentFontScale = currentFontScale;
	}

	/**
	 * Shows a full-size overlay with a spinner on top of the content frame (the decor when there
	 * is none) and makes it swallow taps. The view is created once per activity and detached from
	 * any old parent before being added. The flag written here is shared by all activities.
	 */
	public void setProgressViewVisibility(boolean visible) {
		progressViewVisible = visible;
		if (visible) {
			if (progressView == null) {
				createProgressView();
			}
			ViewGroup godParent = (ViewGroup)progressView.getParent();
			if (godParent != null) {
				godParent.removeView(progressView);
			}
			FrameLayout contentView = (FrameLayout)this.findViewById(android.R.id.content);
			if (contentView != null) {
				contentView.addView(progressView);
			}
			else {
				ViewGroup decorView = (ViewGroup)getWindow().getDecorView();
				decorView.addView(progressView);
			}
			progressView.setClickable(true);
		}
		else {
			hideProgressView();
		}
	}

	/**
	 * In full-screen apps outside the map the spinner is horizontally centered 1.15 bar heights
	 * from the top; otherwise it is centered in the overlay.
	 */
	private void createProgressView() {
		progressView = new RelativeLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressView.setLayoutParams(params);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setIndeterminate(true);
		
		RelativeLayout.LayoutParams progressbarParams =
				new RelativeLayout.LayoutParams(
						UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize),
						UIUtils.getSizeInPixelsFromRes(R.dimen.genericProgressBarSize));
		if (!(this instanceof MainMapActivity) &&
				R66Application.getInstance().isFullScreenApp()) {
			progressbarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			progressbarParams.topMargin = (int) (getActionBarHeight(true) * 1.15f);
		}
		else {
			progressbarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		progressBar.setLayoutParams(progressbarParams);
		progressBar.setClickable(true);
		progressView.addView(progressBar);
	}

	private void hideProgressView() {
		if (progressView != null) {
			ViewGroup decorView = (ViewGroup)progressView.getParent();
			if (decorView != null) {
				decorView.removeView(progressView);
			}
		}
	}

	private RelativeLayout progressView;

	/**
	 * isShown is true only while the overlay is attached and it and all its ancestors are visible.
	 */
	public boolean isProgressViewVisible() {
		return progressView != null && progressView.isShown();
	}

	public void setForceShowWhenLocked(boolean value) {
		forceShowWhenLocked = value;
	}

	public static boolean getForceShowWhenLocked() {
		return forceShowWhenLocked;
	}

	/**
	 * Stores the state and, with the engine running, passes car mode to Native as the popover grid
	 * visibility; entering car mode also calls smartMagneticCarKitState(true, false).
	 */
	public void setApplicationState(
			EApplicationState appState) {
		this.appState = appState;
		if (R66Application.getInstance().isEngineInitialized()) {
			Native.setPopoverGridViewVisibilityState(
					this.appState == EApplicationState.EASCarMode);
			if (this.appState == EApplicationState.EASCarMode) {
				Native.smartMagneticCarKitState(true, false);
			}
		}
	}

	public EApplicationState getApplicationState() {
		return appState;
	}

	/**
	 * Each window attribute change re-derives the application's window mode.
	 */
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		verifyApplicationWindowMode(params);
	}

	/**
	 * A window that matches the parent in both width and height is single-window; anything else
	 * counts as multi-window.
	 */
	private void verifyApplicationWindowMode(WindowManager.LayoutParams params) {
		if (params.height == WindowManager.LayoutParams.MATCH_PARENT &&
				params.width == WindowManager.LayoutParams.MATCH_PARENT) {
			R66Application.applicationWindowMode =
					R66Application.EApplicationWindowMode.EAWMSingleWindow;
		}
		else {
			R66Application.applicationWindowMode =
					R66Application.EApplicationWindowMode.EAWMMultiWindow;
		}
	}

	protected void setPendingPickContactIntent(Intent pendingPickContactIntent) {
		this.pendingPickContactIntent = pendingPickContactIntent;
	}

	/**
	 * Kept until the contacts permission result, when the insert-contact screen is started with
	 * this field; the view type is reported to Native if that fails.
	 */
	public void setPendingContactDataField(int pendingContactViewType,
			ContactDataField pendingContactDataField) {
		this.pendingContactViewType = pendingContactViewType;
		this.pendingContactDataField = pendingContactDataField;
	}

	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data) {
		R66Log.warn(this, "R66ActionBarActivity.onActivityResult(): requestCode = " +
						requestCode + ", resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Before API 23 every permission counts as granted; from API 23 a null permission counts as
	 * not granted.
	 */
	public boolean checkPermission(String permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (permission != null) {
				int result = checkSelfPermission(permission);
				R66Log.debug(this, "R66ActionBarActivity.checkPermission(): permission = " +
						permission + ", result = " + result);
				return result == PackageManager.PERMISSION_GRANTED;
			}
		}
		else {
			return true;
		}
		return false;
	}

	// returned status: 4 granted, 1 can be requested, 2 denied
	public int GetPermissionStatus(int perm) {
		// Per type: granted gives 4; a wanted rationale gives 1; otherwise 2 if a denial was
		// recorded in preferences (refused for good), else 1 (never asked). The activity type and
		// unknown types give 4, as does every type before API 23 or without an application
		// instance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			R66Application app = R66Application.getInstance();
			if (app == null) {
				return 4;
			}
			if (perm == ePTGps) {
				if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.location.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			else if (perm == ePTContacts) {
				if (checkPermission(Manifest.permission.READ_CONTACTS)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.contacts.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			else if (perm == ePTCamera) {
				if (checkPermission(Manifest.permission.CAMERA)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.camera.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			else if (perm == ePTMicrophone || perm == ePTSpeechRecognition) {
				if (checkPermission(Manifest.permission.RECORD_AUDIO)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.microphone.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			else if (perm == ePTPhoneState) {
				if (checkPermission(Manifest.permission.READ_PHONE_STATE)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.phone.state.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			else if (perm == ePTEmailAccounts) {
				if (checkPermission(Manifest.permission.GET_ACCOUNTS)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.google.accounts.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			else if (perm == ePTActivity) {
				return 4;
			}
			else if (perm == ePTReadExternal) {
				if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.read.externalstorage.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			else if (perm == ePTWriteExternal) {
				if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					return 4;
				}
				if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					return 1;
				}
				else {
					if (app.getBooleanPreferenceValue("magicearth.permission.write.externalstorage.denied")) {
						return 2;
					}
					else {
						return 1;
					}
				}
			}
			return 4;
		}
		return 4;
	}

	/**
	 * Does nothing before API 23, when permissions are granted at install time.
	 */
	public void requestPermission(String permission, int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{ permission }, requestCode);
		}
	}

	/**
	 * Maps a type to its manifest permission or permissions and request code. Microphone and
	 * speech recognition ask for the same permission under different codes, so the result reports
	 * the right type. The activity type needs no request and is confirmed to Native at once, as is
	 * every type before API 23; unknown types do nothing.
	 */
	public void requestPermission(int permission) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			switch (permission) {
				case ePTGps:
					requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
							PERMISSIONS_REQUEST_LOCATION_ACCESS);
					break;
				case ePTContacts:
					requestPermission(Manifest.permission.READ_CONTACTS,
							PERMISSIONS_REQUEST_CONTACTS_ACCESS);
					break;
				case ePTCamera:
					requestPermission(Manifest.permission.CAMERA,
							PERMISSIONS_REQUEST_CAMERA_ACCESS);
					break;
				case ePTMicrophone:
					requestPermission(Manifest.permission.RECORD_AUDIO,
							PERMISSIONS_REQUEST_MICROPHONE_ACCESS);
					break;
				case ePTSpeechRecognition:
					requestPermission(Manifest.permission.RECORD_AUDIO,
							PERMISSIONS_REQUEST_SPEECH_RECOGNITION);
					break;
				case ePTPhoneState:
					requestPermission(Manifest.permission.READ_PHONE_STATE,
							PERMISSIONS_REQUEST_READ_PHONE_STATE);
					break;
				case ePTEmailAccounts:
					requestPermission(Manifest.permission.GET_ACCOUNTS,
							PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS);
					break;
				case ePTReadExternal:
					requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
							PERMISSIONS_REQUEST_READ_STORAGE);
					break;
				case ePTWriteExternal:
					requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
							PERMISSIONS_REQUEST_WRITE_STORAGE);
					break;
				case ePTActivity:
					Native.sendPermissionRequestConfirmation(true, permission);
					break;
				case ePTCameraPlusWriteExternal:
					requestPermissions(
							new String[] {
									Manifest.permission.CAMERA,
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS);
					break;
				case ePTCameraPlusWriteExternalPlusMicrophone:
					requestPermissions(
							new String[] {
									Manifest.permission.CAMERA,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.RECORD_AUDIO
							}, PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE);
					break;
			}
		}
		else {
			Native.sendPermissionRequestConfirmation(true, permission);
		}
	}

	/**
	 * Opens this app's system details page in a new task, kept out of history and recents.
	 */
	public void openApplicationSettingsPage() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + this.getPackageName()));

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		this.startActivity(intent);
	}

	/**
	 * Request code 111 only reaches onActivityResult, which just logs it.
	 */
	public void openDeviceSettingsPage() {
		final int SETTINGS_PAGE_REQ_CODE = 111;
		startActivityForResult(new Intent(Settings.ACTION_SETTINGS),
				SETTINGS_PAGE_REQ_CODE);
	}

	/**
	 * Reports the outcome to Native first, then records the denial flags GetPermissionStatus reads
	 * and runs any follow-up. Single requests use only the first grant result. onResume also calls
	 * this with null permissions to replay a storage grant.
	 */
	@Override
	public void onRequestPermissionsResult(
			int requestCode, String permissions[], int[] grantResults) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		R66Log.error(this, "onRequestPermissionsResult()");
		if (grantResults == null) {
			return;
		}
		boolean permissionApproved =
				grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS ||
				requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE ) {
			// bit flags: 1 camera, 2 storage, 4 microphone
			int permissionsGranted = permissionApproved ? 1 : 0;
			// Example: camera granted, storage denied, microphone granted gives 1 | 4 = 5.
			if (grantResults.length > 1 &&
					grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				permissionsGranted |= 2;
			}
			if (requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS) {
				Native.sendPermissionsGroupRequestConfirmation(
						permissionsGranted, ePTCameraPlusWriteExternal);
			}
			else {
				if (grantResults.length > 2 &&
						grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					permissionsGranted |= 4;
				}
				Native.sendPermissionsGroupRequestConfirmation(
						permissionsGranted, ePTCameraPlusWriteExternalPlusMicrophone);
			}
		}
		else {
			// Unknown request codes are reported as type -1.
			Native.sendPermissionRequestConfirmation(
					permissionApproved, getPermissionType(requestCode));
		}
		switch (requestCode) {
			case PERMISSIONS_REQUEST_LOCATION_ACCESS:
				if (permissionApproved) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.location.denied", false);
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.location.denied", true);
				}
				break;
			case PERMISSIONS_REQUEST_CAMERA_ACCESS:
				if (permissionApproved) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.camera.denied", false);
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.camera.denied", true);
				}
				break;
			case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE:
			case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS:
				// Group requests take the camera flag from the first result and both storage flags
				// from the second.
				if (permissionApproved) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.camera.denied", false);
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.camera.denied", true);
				}
				if (grantResults.length > 1 &&
						grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.write.externalstorage.denied", false);
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.read.externalstorage.denied", false);
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.write.externalstorage.denied", true);
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.read.externalstorage.denied", true);
				}
				if (requestCode == PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE) {
					if (grantResults.length > 2 &&
							grantResults[2] == PackageManager.PERMISSION_GRANTED) {
						R66Application.getInstance().setPreferenceValue(
								"magicearth.permission.microphone.denied", false);
					}
					else {
						R66Application.getInstance().setPreferenceValue(
								"magicearth.permission.microphone.denied", true);
					}
				}
				break;
			case PERMISSIONS_REQUEST_CONTACTS_ACCESS:
				if (permissionApproved) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.contacts.denied", false);
					// A pending pick-contact intent is completed now: its URI is queried through
					// managedQuery, so the cursor follows this activity's lifecycle, and the
					// cursor goes to ContactsHelper 500 ms later. A missing URI reports the
					// contacts view as failed.
					if (pendingPickContactIntent != null) {
						Uri contentUri = pendingPickContactIntent.getData();
						pendingPickContactIntent = null;
						if (contentUri == null) {
							Native.createUnmanagedViewFailed(
									Native.UnmanagedViewType.EUVTContacts.ordinal());
							return;
						}
						final Cursor c =
								managedQuery(contentUri, null, null, null, null);
						// deliver the selected contact after a short delay
						Runnable runnable = new Runnable() {
							public void run() {
								ContactsHelper.getInstance().
										contactSelected(R66ActionBarActivity.this, c);
							}
						};
						R66Application.getInstance().getUIHandler().
								postDelayed(runnable, 500);
					}
					else if (pendingContactDataField != null) {
						// On API 26 and later READ_CONTACTS is checked again and requested if
						// missing; the pending field is kept, so the next result retries the
						// insert screen.
						boolean canContinue = true;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							canContinue = checkPermission(Manifest.permission.READ_CONTACTS);
							if (!canContinue) {
								requestPermission(Manifest.permission.READ_CONTACTS,
										PERMISSIONS_REQUEST_CONTACTS_ACCESS);
							}
						}
						if (canContinue) {
							boolean bStartActivity =
									ContactsUtil.startInsertContactActivity(
											this, RESULT_NEW_CONTACT_REQUEST, pendingContactDataField);
							if (!bStartActivity) {
								Native.createUnmanagedViewFailed(pendingContactViewType);
							}
							pendingContactDataField = null;
							pendingContactViewType = -1;
						}
					}
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.contacts.denied", true);
				}
				break;
			case PERMISSIONS_REQUEST_MICROPHONE_ACCESS:
			case PERMISSIONS_REQUEST_SPEECH_RECOGNITION:
				if (permissionApproved) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.microphone.denied", false);
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.microphone.denied", true);
				}
				break;
			// A grant starts the telephony manager; the first denial in a process that still
			// allows a rationale shows one retry dialog.
			case PERMISSIONS_REQUEST_READ_PHONE_STATE:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.phone.state.denied", false);
					R66Application.getInstance().startTelephonyManager();
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.phone.state.denied", true);
					if (!bDisplayedPhonePermissionDescription) {
						bDisplayedPhonePermissionDescription = true;
						if (shouldShowRequestPermissionRationale(
								Manifest.permission.READ_PHONE_STATE)) {
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										requestPermission(
												Manifest.permission.READ_PHONE_STATE,
												PERMISSIONS_REQUEST_READ_PHONE_STATE);
									}
								}
							};
							AppUtils.showPositiveNegativeDialog(this,
									"Magic Earth requires Phone State access to can adjust volume level when a phone call is received. " +
									"Please press Retry to enable Phone permission.",
									UIUtils.getStringFromRes(R.string.eStrRetry),
									UIUtils.getStringFromRes(R.string.eStrCancel), listener);
						}
					}
				}
				break;
			case PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS: {
				// On API 26 and later a grant also needs READ_CONTACTS, requested under this same
				// code, so the accounts-denied flag is cleared only once both are granted.
				boolean contactsPermissionApproved = true;
				if (permissionApproved) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						contactsPermissionApproved = checkPermission(Manifest.permission.READ_CONTACTS);
						if (!contactsPermissionApproved) {
							requestPermission(Manifest.permission.READ_CONTACTS,
									PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS);
						}
					}
					if (contactsPermissionApproved) {
						R66Application.getInstance().setPreferenceValue(
								"magicearth.permission.google.accounts.denied", false);
					}
				} else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.google.accounts.denied", true);
				}
				break;
			}
			case PERMISSIONS_REQUEST_READ_STORAGE:
				if (permissionApproved) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.read.externalstorage.denied", false);
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.read.externalstorage.denied", true);
				}
				break;
			// A grant clears both storage flags and runs AppUtils.init. A denial in the map
			// activity shows, the first time, a retry dialog if a rationale is allowed, or else a
			// settings dialog that sets pendingStoragePermissionApproval for onResume; either
			// dialog exits the app on its negative button. Later denials exit directly.
			case PERMISSIONS_REQUEST_WRITE_STORAGE:
				if (permissionApproved) {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.write.externalstorage.denied", false);
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.read.externalstorage.denied", false);
					AppUtils.init();
				}
				else {
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.write.externalstorage.denied", true);
					R66Application.getInstance().setPreferenceValue(
							"magicearth.permission.read.externalstorage.denied", true);
					if (this instanceof MainMapActivity) {
						if (!bDisplayedStoragePermissionDescription) {
							bDisplayedStoragePermissionDescription = true;
							if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
													PERMISSIONS_REQUEST_WRITE_STORAGE);
										}
										else {
											R66Application.getInstance().exitApplication();
										}
									}
								};
								AppUtils.showPositiveNegativeDialog(
										this, "Magic Earth requires Storage access. Please press Retry to enable Storage permission.",
										UIUtils.getStringFromRes(R.string.eStrRetry),
										UIUtils.getStringFromRes(R.string.eStrExit), listener);
							}
							else {
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											openApplicationSettingsPage();
											pendingStoragePermissionApproval = true;
										}
										else {
											R66Application.getInstance().exitApplication();
										}
									}
								};
								AppUtils.showPositiveNegativeDialog(
										this, "Magic Earth requires Storage access. Please go to app permissions page and enable Storage permission.",
										UIUtils.getStringFromRes(R.string.eStrSettings),
										UIUtils.getStringFromRes(R.string.eStrExit), listener);
							}
						}
						else {
							R66Application.getInstance().exitApplication();
						}
					}
				}
				break;
		}
	}

	/**
	 * Reverse of the request codes; the two combined codes map to their group types and unknown
	 * codes to -1.
	 */
	private int getPermissionType(int requestCode) {
		switch (requestCode) {
			case PERMISSIONS_REQUEST_LOCATION_ACCESS:
				return ePTGps;
			case PERMISSIONS_REQUEST_CONTACTS_ACCESS:
				return ePTContacts;
			case PERMISSIONS_REQUEST_CAMERA_ACCESS:
				return ePTCamera;
			case PERMISSIONS_REQUEST_MICROPHONE_ACCESS:
				return ePTMicrophone;
			case PERMISSIONS_REQUEST_SPEECH_RECOGNITION:
				return ePTSpeechRecognition;
			case PERMISSIONS_REQUEST_READ_PHONE_STATE:
				return ePTPhoneState;
			case PERMISSIONS_REQUEST_READ_EMAIL_ACCOUNTS:
				return ePTEmailAccounts;
			case PERMISSIONS_REQUEST_READ_STORAGE:
				return ePTReadExternal;
			case PERMISSIONS_REQUEST_WRITE_STORAGE:
				return ePTWriteExternal;
			case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS:
				return ePTCameraPlusWriteExternal;
			case PERMISSIONS_REQUEST_CAMERA_STORAGE_ACCESS_MICROPHONE:
				return ePTCameraPlusWriteExternalPlusMicrophone;
		}
		return -1;
	}

	public static boolean isSocialNetworkRequestInProgress() {
		return socialNetworkRequestInProgress;
	}

	/**
	 * True only for the email type; every call is logged.
	 */
	public boolean isEmailPermissionGranted(AppUtils.SocialNetworkType socialNetworkType) {
		R66Log.debug(this, "R66ActionBarActivity.isEmailPermissionGranted(): socialNetworkType = " +
							(socialNetworkType != null? socialNetworkType.toString(): ""));
		return socialNetworkType == AppUtils.SocialNetworkType.ESNTEmail;
	}

	public void promptForEmailPermission(AppUtils.SocialNetworkType socialNetworkType) {}

	public void postSocialNetworkMessage(AppUtils.SocialNetworkType type, String initialText) {}

	/**
	 * Reports a declined confirmation with empty strings to Native whatever granted says.
	 */
	public void requestSocialNetworkConfirmation(AppUtils.SocialNetworkType type, boolean granted) {
		Native.sendSocialNetworkConfirmation(false, type, "", "", "", "");
	}

	private void googlePlusLogIn(boolean simpleLogin) {
		R66Activity.requestGooglePlusAuthorization(simpleLogin);
	}

	/**
	 * Marks the surface as destroyed and stops orientation change handling in the background until
	 * the next onResume.
	 */
	public void onSurfaceDestroyed() {
		m_bSurfaceDestroyed = true;
		m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = false;
	}

	/**
	 * Runs SurfaceChangedTask one second later on a new timer thread; a new call cancels the
	 * pending one.
	 */
	public void startSurfaceChangedTimer() {
		cancelSurfaceChangedTask();
		surfaceChangedTimer = new Timer("Surface changed timer");
		surfaceChangedTask = new SurfaceChangedTask(this);
		surfaceChangedTimer.schedule(surfaceChangedTask, 1000);
	}

	public void cancelSurfaceChangedTask() {
		if (surfaceChangedTask != null) {
			surfaceChangedTask.cancel();
			surfaceChangedTask = null;
		}
		if (surfaceChangedTimer != null) {
			surfaceChangedTimer.cancel();
			surfaceChangedTimer = null;
		}
	}

	/**
	 * Uses the rotation of the top activity's display, as returned by Native.getTopActivity, which
	 * need not be this activity.
	 */
	public int getMapOrientation() {
		return R66ActionBarActivity.getDeviceOrientation();
	}

	public static int getDeviceOrientation() {
	    return Native.getTopActivity().getWindowManager().
	    		getDefaultDisplay().getRotation();
	}

	public boolean canHandleSurfaceOrientationChangeEventsWhenInBackground() {
		return m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground;
	}

	public void setCanHandleSurfaceOrientationChangeEventsWhenInBackground(boolean value) {
		m_bCanHandleSurfaceOrientationChangeEventsWhenInBackground = value;
	}

	public void destroyActivity() {}

	/**
	 * Runs DestroyActivityTask 200 ms later on a new timer thread; a new call cancels the pending
	 * one.
	 */
	public void startDestroyActivityTimer() {
		cancelDestroyActivityTimer();
		destroyActivityTimer = new Timer("Destroy activity");
		destroyActivityTask = new DestroyActivityTask(this);
		destroyActivityTimer.schedule(destroyActivityTask, 200);
	}

	public void cancelDestroyActivityTimer() {
		if (destroyActivityTask != null) {
			destroyActivityTask.cancel();
			destroyActivityTask = null;
		}
		if (destroyActivityTimer != null) {
			destroyActivityTimer.cancel();
			destroyActivityTimer = null;
		}
	}

	/**
	 * Subclasses return false to start with the bar disabled; setActionBarState reads this once
	 * during onCreate.
	 */
	public boolean isActionBarVisibleAtActivityStartup() {
		return true;
	}

	/**
	 * Same footer height as setBarsDimensions without the map slider part; 0 with no bar, a
	 * disabled bar or a hidden bottom bar. Example: 168 px bar and 12 px padding give 144.
	 */
	public int getBottomBarHeight() {
		if (!hasActionBar) {
			return 0;
		}
		int bottomBarHeight = 0;
		if (mActionBarState.isActionBarEnabled()) {
			if (mActionBarState.isActionBarBottomVisible()) {
				bottomBarHeight = getActionBarHeight(false) -
						(UIUtils.getSizeInPixelsFromRes(R.dimen.toolbar_padding) * 2);
			}
		}
		return bottomBarHeight;
	}

	/**
	 * Subclasses return false to keep the normal theme even when the model asks for overlay mode.
	 */
	protected boolean canUseTransparentToolbar() {
		return true;
	}
}
