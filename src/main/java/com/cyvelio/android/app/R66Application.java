/*
 * Acts as the process-wide application object and the hub between Android and the engine that the
 * code reaches through Native. onCreate compares the stored version string with the current one
 * and cleans up old files on a version change. It then starts an EngineThread and blocks until
 * that thread hands back its handler through setEngineHandler. System receivers and observers
 * forward card, call, locale, screen and hour-notation events to the engine, and an activity stack
 * kept here drives orientation updates, lookups and shutdown. Billing requests pass through a
 * queue in which one operation runs at a time on an IabHelper, and each IabHelper callback moves
 * on to the next queued operation. terminateApplication either destroys the engine and waits for
 * onEngineDestroyed, or goes straight to onApplicationReadyToTerminate, which finishes every
 * activity and exits the process.
 */
package com.cyvelio.android.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDexApplication;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.R66ActionBarActivity;
import com.cyvelio.android.engine.BackgroundDownloadService;
import com.cyvelio.android.engine.CommonUIRequestHandler;
import com.cyvelio.android.engine.CommonUIStartActivityHandler;
import com.cyvelio.android.engine.EngineManager;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.error.ApplicationUncaughtExceptionHandler;
import com.cyvelio.android.licenses.billing.IabHelper;
import com.cyvelio.android.licenses.billing.IabResult;
import com.cyvelio.android.licenses.billing.Inventory;
import com.cyvelio.android.licenses.billing.Purchase;
import com.cyvelio.android.logging.R66Log;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.ScreenReceiver;
import com.cyvelio.android.mvc.GenericWebViewActivity;
import com.cyvelio.android.network.NetworkingManager;
import com.cyvelio.android.network.OnlineModeHandler;
import com.cyvelio.android.sensors.CompassRotateListener;
import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.KillNotificationsService;
import com.cyvelio.android.util.R66Error;
import com.cyvelio.android.util.R66WakeLock;
import com.cyvelio.android.util.ThemeManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Implements IEngineDestroyedListener so that terminateApplication can pass this object to
 * engineManager.destroyEngine and be called back in onEngineDestroyed once the engine is gone.
 */
@SuppressWarnings("unused")
public class R66Application extends MultiDexApplication implements EngineManager.IEngineDestroyedListener {
	public static final String VARIANT_STRING = "Final";

	public static final byte VERSION_MAJOR = 7;
	public static final byte VERSION_MINOR = 1;
	public static final String BUILD_YEAR = "19";
	public static final String BUILD_WEEK = "40";
	public static final String BUILD_SHA1_SDK = "CB1CBC06";
	public static final String BUILD_SHA1_UI = "E3E23261";

	/**
	 * Joins major, minor, build year, build week, UI hash and SDK hash with dots, in that order.
	 * onCreate compares the whole string with the stored "VERSION" preference, so a change in any
	 * single part counts as a new version and triggers onFirstApplicationStart.
	 */
	public static final String VERSION_STRING = VERSION_MAJOR + "." + VERSION_MINOR + "." + BUILD_YEAR + "." + BUILD_WEEK + "." + BUILD_SHA1_UI + "." + BUILD_SHA1_SDK;
	public static final int VERSION_CODE = 2019093015;

	public static final String APPLICATION_NAME = "magicearth";
	public static final String APPLICATION_INTENT = "magicearth://";
	public static final String APPLICATION_WEBSITE = "www.cyvelio.com";
	public static final String APPLICATION_DISPLAY_NAME = "Magic Earth";
	public static final int APPLICATION_MIN_SDK_VERSION = 21;
	public static final int APPLICATION_TARGET_SDK_VERSION = 28;

	public static final String APP_MARKET_LINK = "market://details?id=";
	public static final String APP_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id=";

	// ================= Permissions ======================
	public static final String PHONE_STATE_PERMISSION_DENIED = "magicearth.permission.phone.state.denied";
	public static final String LOCATION_PERMISSION_DENIED = "magicearth.permission.location.denied";
	public static final String MICROPHONE_PERMISSION_DENIED = "magicearth.permission.microphone.denied";
	public static final String CAMERA_PERMISSION_DENIED = "magicearth.permission.camera.denied";
	public static final String CONTACTS_PERMISSION_DENIED = "magicearth.permission.contacts.denied";
	public static final String GOOGLE_ACCOUNTS_PERMISSION_DENIED = "magicearth.permission.google.accounts.denied";
	public static final String READ_EXTERNAL_STORAGE_PERMISSION_DENIED = "magicearth.permission.read.externalstorage.denied";
	public static final String WRITE_EXTERNAL_STORAGE_PERMISSION_DENIED = "magicearth.permission.write.externalstorage.denied";

	public static final int MIN_VAL = 0;
	public static final int MAX_VAL = 4;

	/**
	 * Device IDs live in this separate private preferences file rather than in the default shared
	 * preferences. The clear() that onCreate performs on a first install only touches the default
	 * file, so it never wipes a stored device ID.
	 */
	private static final String PRIVATE_PREFERENCES = "private_prefs";
	/**
	 * Key read by getPreferencesDeviceID and written by persistUUID; the value stored under it is
	 * the engine UUID reported in onEngineInit.
	 */
	private static final String PRIVATE_PREFERENCES_DEVICE_ID_KEY = "DEVICE_ID";

	public static final String ACTIVATE_MAGNETIC_FIELD_DETECTION = "magicearth.activate.magnetic.field.detection";

	public static final String USER_ACCOUNT = "magicearth.userAccount";
	public static final String USER_ACCOUNT_ID = "magicearth.userAccount.id";
	public static final String USER_ACCOUNT_TYPE = "magicearth.userAccount.type";
	public static final String USER_ACCOUNT_GOOGLE_PLUS = "magicearth.userAccount.googleplus";
	public static final String USER_ACCOUNT_GOOGLE_PLUS_ID = "magicearth.userAccount.googleplus.id";
	public static final String USER_ACCOUNT_GOOGLE_PLUS_EMAIL = "magicearth.userAccount.googleplus.email";
	public static final String USER_ACCOUNT_EMAIL = "magicearth.userAccount.email";
	public static final String USER_ACCOUNT_EMAIL_PLUS = "magicearth.userAccount.email.plus";
	public static final String USER_ACCOUNT_EMAIL_ID = "magicearth.userAccount.email.id";
	public static final String USER_ACCOUNT_TWITTER = "magicearth.userAccount.twitter";
	public static final String USER_ACCOUNT_TWITTER_ID = "magicearth.userAccount.twitter.id";
	public static final String USER_ACCOUNT_TWITTER_EMAIL = "magicearth.userAccount.twitter.email";
	public static final String USER_ACCOUNT_FACEBOOK = "magicearth.userAccount.facebook";
	public static final String USER_ACCOUNT_FACEBOOK_ID = "magicearth.userAccount.facebook.id";
	public static final String USER_ACCOUNT_FACEBOOK_EMAIL = "magicearth.userAccount.facebook.email";

	public static final String LAST_KNOWN_POSITION = "magicearth.lastKnownPosition";
	/**
	 * allowLoggingInReleaseMode reads this key as a string preference and accepts only the exact
	 * text "true", so the boolean setter must not be used for it.
	 */
	public static final String ALLOW_LOGGING_IN_RELEASE_MODE = "magicearth.allowLoggingInReleaseMode";

	/**
	 * Broadcast by setScreenState whenever the screen-off request does not come from the power
	 * button.
	 */
	public static final String ACTION_SET_SCREEN_OFF = "magicearth.action.SET_SCREEN_OFF";

	public static final String DEVICE_REAL_ORIENTATION = "com.magicearth.device.real.orientation";
	
	private static boolean s_isMapControlVisible = false;
	/**
	 * Holds a default until initializeSupportedFeatureFlags replaces it with the answer from
	 * AppUtils.isFeatureSupported; getSupportedFeatureFlag returns these cached values.
	 */
	private static boolean isCallFeatureSupported = true;
	private static boolean isPickContactFeatureSupported = false;
	private static boolean isEditContactFeatureSupported = false;
	private static boolean isMagneticFiedlDetectionSupported = true;
	private static boolean isFullScreenMode = false;

	public static boolean gpuTypeNotSet;
	public static boolean forcedGPUConfigDefaultValue = false;

	private static final String S24_HOUR_FORMAT = "24";

	/**
	 * Runs the engine loop; its handler is delivered back through setEngineHandler, and onCreate
	 * does not return until that has happened.
	 */
	private EngineThread engineThread;
	private EngineManager engineManager = new EngineManager(this);
	/**
	 * Written from the engine thread in setEngineHandler and read on the main thread, which first
	 * waits for it in onCreate's synchronized block.
	 */
	private EngineHandler engineHandler;
	private OnlineModeHandler onlineModeHandler;
	/**
	 * Ordered from oldest to newest, so index 0 is the bottom activity and the last element is the
	 * top one. getTopStackActivity, finishActivitiesBellow, updateRequestedOrientation and
	 * onApplicationReadyToTerminate all rely on this order.
	 */
	private List<Activity> activityStack = new ArrayList<Activity>();
	/**
	 * Copied before each notification in notifyLifeCycleObservers, so an observer may add or
	 * remove observers from inside its own callback.
	 */
	private List<ILifeCycleObserver> activityObservers = new ArrayList<ILifeCycleObserver>(0);
	/**
	 * Accessed only through synchronized getters and setters, because card, call and rendering
	 * checks can read it from threads other than the one that sets it.
	 */
	private boolean appInForeground = true;
	private CompassRotateListener compassRotateListener;
	private R66WakeLock r66WakeLock;

	private BackgroundDownloadService m_BackgroundDownloadService = null;
	private NetworkingManager networkingManager;
	private TelephonyManager telephonyManager;
	private PhoneStateListener listener;
	/**
	 * A single hand-off slot between activities: pushParameters overwrites it, and popParameters
	 * returns it and clears it, so a second pop returns null.
	 */
	private Object[] activityCallParameters;

	private boolean isSurfaceDestroyed = false;
	/**
	 * Static and shared by the card receiver and sdcardMounted. It ensures the removal dialog
	 * appears only once per removal, and a MEDIA_MOUNTED broadcast is acted on only while this
	 * flag is set.
	 */
	private static boolean showedCardWasRemovedWarning = false;
	private BroadcastReceiver mPowerManagementReceiver;
	private BroadcastReceiver mCardEventReceiver;
	private BroadcastReceiver mPhoneLanguageReceiver;
	private Use24HoursSettingContentObserver m_Use24HoursSettingContentObserver;

	/**
	 * The same key is passed to both IabHelper instances, the one that runs queued operations and
	 * the one that only checks support.
	 */
	protected static final String base64EncodedPublicKey = "";
	protected static final String TAG = "R66Application_In-appBilling";
	protected IabHelper mIabCheckHelper;
	private CommonUIRequestHandler commonUiRequestHandler;
	private CommonUIStartActivityHandler commonUiSAHandler;

	/**
	 * The billing operation now running; null means the queue is idle and the next registered
	 * operation starts at once instead of being queued.
	 */
	private R66BillingOperation currentBillingOperation;
	/**
	 * Created lazily by registerBillingOperation. Validations are added at the front and
	 * everything else at the back, and executeNextBillingOperation takes items from the front.
	 */
	private Deque<R66BillingOperation> billingOperations;

	/**
	 * Filled by resetCurrentOperation when it cancels a running buy. This lets
	 * handleBillingResponse still name the item if the purchase result arrives after the reset,
	 * and it is cleared once the result has been reported to the engine.
	 */
	private R66BillingOperation interruptedBuyOperation;
	protected IabHelper mHelper;
	private boolean mapViewSingleOnTop = true;
	/**
	 * Static so that the card receiver, failSDCardNotPresent and hideNoSDCardDialog all work on
	 * the same dialog, whichever activity created it.
	 */
	private static AlertDialog noSDCardDialog;
	private boolean wasScreenOff = false;

	private boolean lastNonDisplayedToastStatus;
	private boolean hasNonDisplayedToast;

	// Keys of the transaction JSON
	private final String SIGNATURE = "signature";
	private final String DATA = "data";

	public void setMapViewSingleOnTop(boolean mapViewSingleOnTop) {
		this.mapViewSingleOnTop = mapViewSingleOnTop;
	}

	public boolean isMapViewSingleOnTop() {
		return mapViewSingleOnTop;
	}

	public void setIsSurfaceDestroyed(boolean isSurfaceDestroyed) {
		this.isSurfaceDestroyed = isSurfaceDestroyed;
	}

	public boolean isSurfaceDestroyed() {
		return isSurfaceDestroyed;
	}
	
	public void setWasScreenOff(boolean wasScreenOff) {
		this.wasScreenOff = wasScreenOff;
	}
	
	public boolean wasScreenOff() {
		return wasScreenOff;
	}

	private static boolean defaultScreenStateON = true;
	
	/**
	 * Describes whether the application's windows run in single-window or multi-window mode;
	 * isApplicationInSingleWindowMode compares the static field below against it.
	 */
	public enum EApplicationWindowMode {
		/* This indicates that the Application windows works in single window mode. */
		EAWMSingleWindow,
		/* This indicates that the Application works in multi window mode. */ 
		EAWMMultiWindow
	};

	/**
	 * Starts in single-window mode; only the public static field changes it.
	 */
	public static EApplicationWindowMode applicationWindowMode = EApplicationWindowMode.EAWMSingleWindow;

	public void setLastNonDisplayedToastStatus(boolean status) {
		this.lastNonDisplayedToastStatus = status;		
	}
	
	public boolean getLastNonDisplayedToastStatus() {
		return lastNonDisplayedToastStatus;
	}
	
	public boolean hasNonDisplayedToast() {
		return hasNonDisplayedToast;
	}
	
	public void setHasNonDisplayedToast(boolean hasNonDisplayedToast) {
		this.hasNonDisplayedToast = hasNonDisplayedToast;
	}
	
	public static boolean isFullScreenMode() {
		return isFullScreenMode;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object. On
	 * Android that is the main thread, so messages posted through getUIHandler run on the UI
	 * thread.
	 */
	private Handler uiHandler =	new Handler(){};
	/**
	 * Recomputed from the accelerometer-rotation setting in onCreate and in
	 * updateRequestedOrientation; every activity on the stack is given this value.
	 */
	public static  int REQUESTED_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
	/**
	 * The value of the system accelerometer-rotation setting when auto-rotate is switched off.
	 */
	private static final int SCREEN_ROTATION_DISABLED = 0;
	/**
	 * Replaced in onCreate by the system screen-off timeout, raised to at least 15000 ms. For
	 * example, a setting of 10000 becomes 15000 and a setting of 120000 stays 120000. If the
	 * setting cannot be read, 60000 remains.
	 */
	private static int DEFAULT_SCREEN_OFF_TIMEOUT = 60000;
	private static final int MINIMUM_SCREEN_OFF_TIMEOUT = 1000;
	private ContentObserver screenRotationObserver;
	
	/**
	 * Defaults to ROTATION_90 until setNaturalDeviceOrientation stores the real value.
	 */
	private int naturalDeviceOrientation = Surface.ROTATION_90;
	/**
	 * Set to true by the first doLowMemoryCleaning that runs with the engine initialized and never
	 * set back in this class, so the low-memory dialog is shown at most once per process.
	 */
	private boolean bIsLowMemory = false;
	private boolean isDebuggable;
	private boolean m_bIsFullScreenApp = false;
	private static final String LOG_FILE_NAME = "applog.txt";
	/**
	 * Computed once by getLogFilePath and then reused, so marker files created later do not move
	 * the log.
	 */
	private String logFilePath = null;
	
	/**
	 * The constructor does not assign instance; onCreate does, right after super.onCreate. Any
	 * call that arrives earlier throws instead of returning null.
	 */
	public static R66Application getInstance() {
		if (instance != null) {
			return instance;
		} else {
			throw new IllegalStateException("Application not created yet!");
		}
	}

	/**
	 * Only the activity that Native reports as current may move the engine to the background.
	 * Stopping an activity that is already covered by another one does not pause the engine.
	 */
	public static void onStopApp(Activity activity) {
		if (activity == Native.getCurrentActivity()) {
			Native.onEnterBackground();
		}
	}

	/**
	 * Runs before onCreate. The logger gets its application reference and the uncaught-exception
	 * handler is attached first, so failures during the rest of startup are logged and caught.
	 */
	public R66Application() {
		R66Log.setApplication(this);
		
		ApplicationUncaughtExceptionHandler.attach();
		
		isFullScreenMode = false;
	}

	/**
	 * Returns the resource id of the application icon declared in the manifest.
	 */
	public final int getIconId() {
		return getApplicationInfo().icon;
	}

	private static boolean isInAppBillingSupported = true;
	private static R66Application instance;
	/**
	 * Stays null until onCreate decides; isNewVersionFirstRun treats null as false, so calls made
	 * before onCreate report no new version.
	 */
	private Boolean bIsNewVersionFirstRun = null; // true on the first run of this version
	private boolean bHasPreviousVersionInstalled = false;

	public EngineManager getEngineManager() {
		return engineManager;
	}

	/**
	 * Startup order matters here: version detection and cleanup run first, then the engine
	 * listener is registered, then the engine thread starts and is waited for, and only afterwards
	 * are settings read and storage initialized.
	 */
	@Override
	public void onCreate() {
		R66Log.debug(this, "R66Application.onCreate()");

		// An empty VmPolicy.Builder produces a policy with no checks enabled, which replaces any
		// VM policy set earlier in the process.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		// Computed before super.onCreate and before anything else, so activities created later can
		// read REQUESTED_ORIENTATION immediately.
		REQUESTED_ORIENTATION = getRequestedOrientation();
		
		super.onCreate();

		instance = this;

		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Null means no version was ever stored, which is treated as a first install.
		final String previousVersion = sharedPrefs.getString("VERSION", null);
		bHasPreviousVersionInstalled = (previousVersion != null);

		// For example, nothing stored gives bHasPreviousVersionInstalled false and
		// bIsNewVersionFirstRun true, and the preferences are cleared. A stored string that
		// differs from VERSION_STRING gives true for both flags and keeps the preferences. An
		// equal string gives false and skips cleanup.
		bIsNewVersionFirstRun = (previousVersion == null || !previousVersion.equals(VERSION_STRING));

		if (bIsNewVersionFirstRun) {
			if (previousVersion == null) {
				// Wipes the default preferences only on a first install, and does so before
				// onFirstApplicationStart stores VERSION, so the new version key survives. commit
				// is synchronous, so the clear is finished before that write.
				sharedPrefs.edit().clear().commit();
			}
			onFirstApplicationStart();
		}

		// Set after the version handling and before the engine starts, so that engine start-up
		// logs use the configured level.
		R66Log.setLogLevel(AppUtils.getLogLevel());

		// Registered before the engine thread starts, so the initialization-finished event cannot
		// fire before a listener exists. That event leads to onEngineInit, which stores the engine
		// UUID.
		engineManager.add(new EngineManager.EngineInitializationAdapter() {
			@Override
			public void onEngineInitializationFinished(int someErrorCode) {
				onEngineInit(someErrorCode);
			}
		});

		// Start engine thread
		engineThread = new EngineThread();
		engineThread.start();

		// Wait for the engine thread to provide its handler
		synchronized (this) {
			try {
				// Re-checked in a loop because wait can return without a notify, and because the
				// handler may already have been set before this thread reached wait.
				// setEngineHandler calls notifyAll on this same monitor. An interrupt ends the
				// wait and onCreate continues.
				while (engineHandler == null) {
					wait();
				}
			} catch (InterruptedException e) {
			}
		}

		// Caches the debuggable flag of the installed package. logDebug, the IabHelper debug
		// logging and the inventory dump all test this field.
		isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		// Process the default 'screen_off_timeout' setting
		try {
			final int screenOffTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
			// Keeps at least 15 seconds as the default timeout; the catch covers devices where the
			// setting does not exist.
			DEFAULT_SCREEN_OFF_TIMEOUT = Math.max(screenOffTimeout, 15000);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		AppUtils.setHasDataFolderOnInternalStorageRoot();

		// On API 23 and above, with the data folder on the internal storage root but without write
		// permission, onCreate returns before AppUtils.init. AppUtils.init therefore runs only
		// when storage access is granted or not needed.
		if (Build.VERSION.SDK_INT >= 23
				&& AppUtils.hasDataFolderOnInternalStorageRoot() 
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			R66Log.error(this, "R66Application.onCreate(): storage access not granted!");
			return;
		}

		AppUtils.init();
	}

	/**
	 * Cleans up after a version change: deletes old native libraries, GPS logs and the TrackGPS.txt file,
	 * then stores the current version.
	 */
	private final void onFirstApplicationStart() {
		// Called only from onCreate when the stored version differs from VERSION_STRING or is
		// missing.
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Delete all old native libraries
		File appNativeLibDir = AppUtils.getApplicationNativeLibraryDirectory(this);
		// Picks only files ending in ".so" from the application native library directory;
		// listFiles returns null when the directory cannot be listed, and the null check below
		// covers that.
		File[] nativeLibraries = appNativeLibDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.getName().endsWith(".so")) {
					return true;
				} else {
					return false;
				}
			}
		});

		// Each deletion is logged with its outcome. A failed deletion does not stop the loop or
		// the rest of the cleanup.
		if (nativeLibraries != null && nativeLibraries.length > 0) {
			for (int counter = 0; counter < nativeLibraries.length; counter++) {
				final File nativeLibrary = nativeLibraries[counter];
				final boolean nativeLibraryDeletionSuccess = nativeLibrary.delete();

				R66Log.warn(R66Application.class, "Native library ( " + nativeLibrary.getAbsolutePath() + " ) "
						+ (nativeLibraryDeletionSuccess ? "was successfully deleted." : "WAS NOT DELETED!"));
			}
		}

		// Log cleanup runs only when the memory-card resource path is known; the files removed are
		// those whose names start with "GpsLog_".
		if (AppUtils.APP_RES_PATH_MMC != null) {
			File appDataMMC = new File(AppUtils.APP_RES_PATH_MMC);
			File[] gpsLogFiles = appDataMMC.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("GpsLog_");
				}
			});
			if (gpsLogFiles != null && gpsLogFiles.length > 0) {
				for (File gpsLogFile : gpsLogFiles) {
					gpsLogFile.delete();
				}
			}
			// clean TrackGPS.txt from mmc if present
			File trackGpsTxtFile = new File(appDataMMC, "TrackGPS.txt");
			if (!trackGpsTxtFile.exists()) {
				try {
					trackGpsTxtFile.createNewFile();
				} catch (IOException e) {
					R66Log.error(R66Application.class, "ERROR! Could not create 'TrackGPS.txt' file!");
				}
			}
			if (trackGpsTxtFile.exists()) {
				trackGpsTxtFile.delete();
			}
		}

		// Edit a string value
		sharedPrefs.edit().putString("VERSION", VERSION_STRING).commit();
	}

	/**
	 * Unboxes the Boolean only after a null check, so calls made before onCreate return false
	 * instead of throwing.
	 */
	public boolean isNewVersionFirstRun() {
		return (bIsNewVersionFirstRun != null && bIsNewVersionFirstRun);
	}

	/**
	 * Not called from onCreate. Networking, the online-mode handler and StartUpRoutine exist only
	 * after some caller runs this, and until then getNetworkingManager and getOnlineModeHandler
	 * return null.
	 */
	public void init() {
		networkingManager = NetworkingManager.getInstance();
		
		onlineModeHandler = new OnlineModeHandler();
		StartUpRoutine.initInstance();
	}

	// This is fired when engine is initialized
	private final void onEngineInit(int someErrorCode) {
		// The error code is not examined. The UUID reported by the engine is logged and handed to
		// persistUUID, which keeps the first non-empty ID ever stored.
		final String deviceIdentification = Native.GetEngineUUID();
		R66Log.debug(R66Application.class, "Device ID: {0}", deviceIdentification);
		persistUUID(deviceIdentification);
	}

	public void pushParameters(final Object... someParamters) {
		// Overwrites any earlier parameters that were never popped.
		activityCallParameters = someParamters;
	}

	public Object[] popParameters() {
		// Read and clear together, so each pushed set of parameters is delivered to exactly one
		// popParameters call.
		final Object[] returnValue = activityCallParameters;
		activityCallParameters = null;
		return returnValue;
	}

	public boolean hasPendingParameters() {
		return activityCallParameters != null;
	}

	public CompassRotateListener getCompassSensor() {
		// Created once and reused, so setCompassSensorEnabled(false) unregisters the very listener
		// instance that was registered earlier.
		if (compassRotateListener == null) {
			compassRotateListener = new CompassRotateListener();
		}
		return compassRotateListener;
	}

	public void setCompassSensorEnabled(boolean someValue) {
		R66Log.info(this, "Compass sensor enabled " + someValue);

		SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Uses the first sensor of the orientation type. If the device has none, the call only
		// logs and neither registers nor unregisters.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

		if (sensors.size() <= 0) {
			R66Log.info(this, "Compass sensor not available");
			return;
		}

		Sensor compass = sensors.get(0);
		if (someValue) {
			R66Log.info(this, "Register compass listener");
			sensorManager.registerListener(getCompassSensor(), compass, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			R66Log.info(this, "Unregister compass listener");
			sensorManager.unregisterListener(getCompassSensor(), compass);
		}
	}

	public final NetworkingManager getNetworkingManager() {
		return networkingManager;
	}

	public final OnlineModeHandler getOnlineModeHandler() {
		return onlineModeHandler;
	}

	public Handler getUIHandler() {
		return uiHandler;
	}

	public final CommonUIRequestHandler getCommonUiRequestHandler() {
		if (commonUiRequestHandler == null) {
			commonUiRequestHandler = new CommonUIRequestHandler();
		}
		return commonUiRequestHandler;
	}

	public final CommonUIStartActivityHandler getCommonUIStartActivityHandler() {
		if (commonUiSAHandler == null) {
			commonUiSAHandler = new CommonUIStartActivityHandler();
		}
		return commonUiSAHandler;
	}

	public void setEngineHandler(EngineHandler aMessageHandler) {
		// The field is assigned before the notifyAll, so the waiting loop in onCreate sees a
		// non-null handler when it wakes.
		engineHandler = aMessageHandler;
		synchronized (this) {
			notifyAll();
		}
	}

	public EngineHandler getEngineHandler() {
		return engineHandler;
	}

	public R66WakeLock getR66WakeLock() {
		// Created on first use and then shared; terminateApplication turns its backlight off only
		// if it was ever created.
		if (r66WakeLock == null) {
			r66WakeLock = new R66WakeLock(this);
		}
		return r66WakeLock;
	}

	public void exitApplication() {
		// The icon is hidden and the engine is told the app is about to exit before
		// terminateApplication tears down receivers and the engine.
		AppUtils.hideApplicationIconInStatusBar();
		Native.setAppIsAboutToExit();
		terminateApplication();
	}

	public static boolean isSdCardPresent() {
		// True only for the MEDIA_MOUNTED state; read-only, shared or missing storage all count as
		// absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public void startPowerManagementReceiver() {
		// The null check makes repeated start calls register the screen on/off receiver only once.
		if (mPowerManagementReceiver == null) {
			// Register the receiver to this object for Power management
			IntentFilter powerIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			powerIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			mPowerManagementReceiver = new ScreenReceiver();
			registerReceiver(mPowerManagementReceiver, powerIntentFilter);
		}
	}

	public void stopPowerManagementReceiver() {
		if (mPowerManagementReceiver != null) {
			// Errors such as unregistering a receiver that is not registered are logged instead of
			// thrown, so terminateApplication keeps going.
			try {
				unregisterReceiver(mPowerManagementReceiver);
			} catch (Throwable someError) {
				String errorType = someError.getClass().getSimpleName();
				String errorDescription = someError.getMessage();
				R66Log.error(
						R66Application.class,
						"R66Application.stopPowerManagementReceiver() - Encountered error (" + errorType + "): "
								+ errorDescription);
			}
		}
	}

	public static boolean isNoSDCardDialogShowing() {
		return ((noSDCardDialog != null) && (noSDCardDialog
				.isShowing()));
	}

	public static void hideNoSDCardDialog() {
		// Dismisses only a dialog that is showing, but always drops the reference, so the next
		// card removal builds a new dialog.
		if (isNoSDCardDialogShowing())
			noSDCardDialog.dismiss();

		noSDCardDialog = null;
	}

	public static void sdcardMounted() {
		// The engine hears about the card only once it is initialized. The warning flag is then
		// reset so that a later removal warns again.
		if (getInstance().isEngineInitialized()) {
			Native.mediaCardEvent(true);
		}
		hideNoSDCardDialog();
		showedCardWasRemovedWarning = false;
		// Rendering restarts only if the engine is up, the app is in the foreground, the renderer
		// is stopped and the top activity is the map.
		if (getInstance().isEngineInitialized() && getInstance().isAppInForeground() && !Native.isRendererActive() && Native.getTopActivity() != null && Native.getTopActivity() instanceof MainMapActivity) {
			Native.startRendering();
		}
	}

	public void startCardEventReceiver() {
		if (mCardEventReceiver == null) {
			// Register the receiver to this object for card event
			IntentFilter mediaIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			mediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			mediaIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			mediaIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			mediaIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			// Media broadcasts carry file: URIs, and a filter without this data scheme would not
			// match them.
			mediaIntentFilter.addDataScheme("file");

			mCardEventReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();
					// A mount is handled only after a removal warning, so mounts that were never
					// preceded by a removal warning are ignored.
					if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						if (showedCardWasRemovedWarning) {
							R66Application.sdcardMounted();
						}
					} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED) || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
							|| action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_REMOVED)) {
						// Any of the four removal actions reports the card as gone to the engine
						// and then shows at most one warning dialog, and only when there is a top
						// activity to attach it to.
						if (R66Application.getInstance().isEngineInitialized()) {
							Native.mediaCardEvent(false);
						}
						Activity topActivity = Native.getTopActivity();
						if (topActivity != null) {
							if (!showedCardWasRemovedWarning) {
								showedCardWasRemovedWarning = true;
								AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
								builder.setMessage(R.string.eStrCardRemovedLenovo);
								builder.setCancelable(false);
								builder.setPositiveButton(R.string.eStrExit, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Exiting is the only choice offered, and the dialog
										// cannot be cancelled, so a removed card ends the session.
										getInstance().exitApplication();
										dialog.cancel();
									}
								});
								noSDCardDialog = builder.create();
								// Showing a dialog on a finishing activity would fail. The dialog
								// is still stored, so hideNoSDCardDialog can clear it.
								if (!topActivity.isFinishing()) {
									noSDCardDialog.show();
								}
							}
						}
					}
				}
			};

			registerReceiver(mCardEventReceiver, mediaIntentFilter);
		}
	}

	public void stopCardEventReceiver() {
		if (mCardEventReceiver != null) {
			try {
				unregisterReceiver(mCardEventReceiver);
			} catch (Throwable someError) {
				String errorType = someError.getClass().getSimpleName();
				String errorDescription = someError.getMessage();
				R66Log.error(R66Application.class, "R66Application.stopCardEventReceiver() - Encountered error (" + errorType
						+ "): " + errorDescription);
			}
		}
	}

	public void startTelephonyManager() {
		R66Log.debug(this, "R66Application.startTelephonyManager()");
		// Runs only once: the listener is attached the first time and later calls do nothing. If
		// getting the service or listening throws, the error is logged and the field may remain
		// null.
		if (telephonyManager == null) {
			try {
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				listener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						// Call state changes are forwarded to the engine only once it is
						// initialized; earlier changes are logged and dropped.
						R66Log.debug(this, "PhoneStateListener.onCallStateChanged(): state = " + state);
						if( R66Application.getInstance().isEngineInitialized() )
							Native.setPhoneCallState(state);
					}
				};
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			} catch (Throwable aThrowable) {
				R66Log.error(this, "R66Application.startTelephonyManager(): error = " + aThrowable.getMessage());
			}
		}
	}

	public TelephonyManager getTelephonyManager() {
		// Starts the listener on first access. The result is null if startTelephonyManager failed
		// before assigning the field.
		if (telephonyManager == null) {
			startTelephonyManager();
		}
		return telephonyManager;
	}

	public void startPhoneLanguageReceiver() {
		if (mPhoneLanguageReceiver == null) {
			// Register the receiver to this object for Phone Language
			mPhoneLanguageReceiver = new BroadcastReceiver() {

				// Captured when the receiver is created, so every later configuration change is
				// compared with the locale in effect at registration.
				private Locale oldLocale = getApplicationContext().getResources().getConfiguration().locale;

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
						final Locale currentLocale = context.getResources().getConfiguration().locale;

						// Only a locale change matters here; rotation or other configuration
						// changes keep the same locale and are ignored.
						if (!oldLocale.equals(currentLocale)) {
							// Reset a landscape orientation of the map before exiting
							if (Native.getTopActivity() != null && Native.getTopActivity() instanceof MainMapActivity) {
								MainMapActivity mainMapActivity = (MainMapActivity) Native.getTopActivity();
								int mapActivityOrientation = mainMapActivity.getRequestedOrientation();
								// A map forced to landscape is reset to unspecified before the
								// application exits.
								if (mapActivityOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
									mainMapActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								}
							}
							R66Application.this.exitApplication();
						}
					}
				}
			};

			registerReceiver(mPhoneLanguageReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
		}
	}

	public void stopPhoneLanguageReceiver() {
		if (mPhoneLanguageReceiver != null) {
			try {
				unregisterReceiver(mPhoneLanguageReceiver);
			} catch (Throwable someError) {
				String errorType = someError.getClass().getSimpleName();
				String errorDescription = someError.getMessage();
				R66Log.error(R66Application.class, "R66Application.stopPhoneLanguageReceiver() - Encountered error (" + errorType
						+ "): " + errorDescription);
			}
			// Cleared, unlike the power and card receivers, so startPhoneLanguageReceiver can
			// register a fresh receiver afterwards.
			mPhoneLanguageReceiver = null;
		}
	}

	public void startUse24HoursSettingObserver() {
		// Register the receiver to this object for 12/24 Hours changed
		if (m_Use24HoursSettingContentObserver == null) {
			// The observer is created once, but every call registers it again for the 12/24-hour
			// setting, including changes below that URI.
			m_Use24HoursSettingContentObserver = new Use24HoursSettingContentObserver(new Handler());
		}
		getApplicationContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.TIME_12_24), true, m_Use24HoursSettingContentObserver);
	}

	public void stopUse24HoursSettingObserver() {
		// Unregisters the observer only if it was ever created; the object itself is kept for
		// later starts.
		if (m_Use24HoursSettingContentObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(m_Use24HoursSettingContentObserver);
		}
	}

	@SuppressLint("NewApi")
	public final void printDeviceInfo() {
		R66Log.debug(this, "Build.BOARD = " + Build.BOARD);
		R66Log.debug(this, "Build.BRAND = " + Build.BRAND);
		R66Log.debug(this, "Build.CPU_ABI = " + Build.CPU_ABI);
		R66Log.debug(this, "Build.DEVICE = " + Build.DEVICE);
		R66Log.debug(this, "Build.DISPLAY = " + Build.DISPLAY);
		R66Log.debug(this, "Build.ID = " + Build.ID);
		R66Log.debug(this, "Build.MANUFACTURER = " + Build.MANUFACTURER);
		R66Log.debug(this, "Build.MODEL = " + Build.MODEL);
		R66Log.debug(this, "Build.PRODUCT = " + Build.PRODUCT);
		R66Log.debug(this, "Build.TYPE = " + Build.TYPE);

		R66Log.debug(this, "Build.VERSION.CODENAME = " + Build.VERSION.CODENAME);
		R66Log.debug(this, "Build.VERSION.INCREMENTAL = " + Build.VERSION.INCREMENTAL);
		R66Log.debug(this, "Build.VERSION.RELEASE = " + Build.VERSION.RELEASE);
		R66Log.debug(this, "Build.VERSION.SDK = " + Build.VERSION.SDK);
		R66Log.debug(this, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
	}

	public final void terminateApplication() {
		// Order matters: receivers and observers stop first, so no callback reaches the engine
		// during teardown. Then the backlight, networking, notifications and the notification
		// service are released. Last comes the engine.
		try {
			stopPowerManagementReceiver();
			stopCardEventReceiver();
			stopPhoneLanguageReceiver();
			stopUse24HoursSettingObserver();
			if (r66WakeLock != null) {
				r66WakeLock.setBacklightOn(false, true);
			}
			NetworkingManager.releaseInstance();
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.cancelAll();
			}
			KillNotificationsService.stop();
			// With an initialized engine, shutdown continues asynchronously in onEngineDestroyed;
			// otherwise it finishes at once.
			if (engineManager.isEngineInitialized()) {
				engineManager.destroyEngine(this);
			} else {
				onApplicationReadyToTerminate();
			}
		} catch (Exception e) {
			R66Log.error(this, "While terminating app the following error was encountered ");
			e.printStackTrace();
			// If anything in the normal path throws, the process still finishes through
			// onApplicationReadyToTerminate after the error is logged.
			super.onTerminate();
			onApplicationReadyToTerminate();
		}
	}

	@Override
	public void onEngineDestroyed() {
		onApplicationReadyToTerminate();
	}

	private final void onApplicationReadyToTerminate() {
		// Each sound component is released before the activities are finished and the process
		// exits.
		SoundManager.getInstance().getSoundSession().release();
		SoundManager.getInstance().getVoiceRecorder().release();
		SoundManager.getInstance().getTTSPlayer().release();
		SoundManager.getInstance().getPCMPlayer().release();
		if (activityStack != null) {
			// Finishes activities starting from the oldest and empties the stack as it goes.
			while (activityStack.size() > 0) {
				Activity activity = activityStack.remove(0);
				if (activity != null) {
					activity.finish();
				}
			}
		}
		R66Log.warn(R66Application.class, "R66Application.onApplicationReadyToTerminate()!");
		super.onTerminate();
		// Ends the process, so no code after this call runs, and activity finish callbacks queued
		// above may never be delivered.
		System.exit(0);
	}

	public static final void failSDCardNotPresent(final Activity activity) {
		// Shown by callers that detect missing storage. The dialog cannot be cancelled, and its OK
		// button calls terminateApplication.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.eStrStorageCardRemovedExitApp);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.eStrOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				getInstance().terminateApplication();
			}
		});
		// Stored in the shared static field so that hideNoSDCardDialog or a later mount can
		// dismiss it.
		noSDCardDialog = builder.create();
		noSDCardDialog.show();
	}

	/**
	 * @return ISO3 country code
	 */
	public final String getISO3CountryAtStartUp() {
		// Falls back in three steps: the configuration locale, then the network country, then the
		// SIM country. A non-empty country code replaces the locale. For example, a network
		// country of "us" gives new Locale("", "us"), whose ISO3 country is "USA". With no locale
		// at all the result is an empty string.
		Locale locale = null;

		if (getResources() != null) {
			if (getResources().getConfiguration() != null) {
				locale = getResources().getConfiguration().locale;
			}
		}

		// Determine network country ISO
		TelephonyManager telManager = getTelephonyManager();
		String countryISO = telManager.getNetworkCountryIso();

		// Check if null is returned, or for some reason it is an empty string
		if ((countryISO == null) || (countryISO.equals(""))) {
			// Network ISO code not valid, determine SIM card ISO
			countryISO = telephonyManager.getSimCountryIso();
		}

		if ((countryISO != null) && (!countryISO.equals(""))) {
			locale = new Locale("", countryISO);
		}

		if (locale != null)
			return locale.getISO3Country();
		else
			return "";
	}

	/**
	 * Get device serial number
	 * 
	 * @return Device serial number
	 */
	public final String getDeviceSerialNumber() {
		try {
			// android.os.SystemProperties is not public API, so it is reached by reflection. The
			// static get(String) is called with the Class as receiver, which invoke ignores for
			// static methods. Any reflection failure is logged and the method returns null.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			return (String) get.invoke(c, "ro.serialno");
		} catch (ClassNotFoundException e) {
			R66Log.error(R66Application.class, "ERROR! Unable to find class 'android.os.SystemProperties'", e);
		} catch (NoSuchMethodException e) {
			R66Log.error(R66Application.class, "ERROR! Unable to find static method 'get(String)' in class 'android.os.SystemProperties'", e);
		} catch (InvocationTargetException e) {
			R66Log.error(R66Application.class, "ERROR! Unable to invoke static method 'get(String)' in class 'android.os.SystemProperties'", e);
		} catch (IllegalAccessException e) {
			R66Log.error(R66Application.class, "ERROR! Access denied to static method 'get(String)' in class 'android.os.SystemProperties'", e);
		}
		return null;
	}

	/** Get MAC address of current device.
	 * 
	 * @return String representing the MAC address of the device.
	 */
	public final String getDeviceMAC() {
		String deviceMAC = null;
		try {
			// Read the hardware address of the "localhost" interface
			NetworkInterface localInterface = NetworkInterface.getByName("localhost");
			if (localInterface != null) {
				byte[] macAddress = localInterface.getHardwareAddress();
				if (macAddress != null) {
					StringBuilder deviceMACBuilder = new StringBuilder();
					for (int i = 0; i < macAddress.length; i++) {
						// Each byte becomes two uppercase hex digits with no separators; for
						// example the bytes 0x0A, 0x1B give "0A1B".
						deviceMACBuilder.append(String.format("%02X", macAddress[i]));
					}
					deviceMAC = deviceMACBuilder.toString();
				}
			}
		} catch (SocketException e) {
			R66Log.error(R66Application.class, "ERROR! Unable to retrieve device's MAC address!", e);
		}
		return deviceMAC;
	}

	public final String getRandomUuid() {
		// Returns a new uppercase UUID on every call; nothing is stored.
		return UUID.randomUUID().toString().toUpperCase();
	}

	/**
	 * Read the device ID stored in the private preferences
	 * 
	 * @return the stored device ID, or null
	 */
	public final String getPreferencesDeviceID() {
		return getSharedPreferences(PRIVATE_PREFERENCES, Context.MODE_PRIVATE).getString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, null);
	}

	public final void persistUUID(String identify) {
		String identifyFromStore = getPreferencesDeviceID();
		// Writes only when nothing, or an empty string, is stored, so the first ID saved stays.
		// apply writes in the background, so a read right afterwards still sees the in-memory
		// value.
		if (identifyFromStore == null || identifyFromStore.isEmpty()) {
			SharedPreferences prefs = getSharedPreferences(PRIVATE_PREFERENCES, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, identify);
			prefsEditor.apply();
		}
	}

	public final String getDeviceId_2() {

		String deviceId = getPreferencesDeviceID();
		
		// When no ID is stored yet, a fresh random UUID is returned but not saved. Calls before
		// the engine reports its UUID can therefore return a different value each time.
		if (deviceId == null) {
			deviceId = getRandomUuid();
		}
		
		return deviceId;
	}

	/**
	 * Device identification: the stored device ID, or a random UUID if none is stored
	 * 
	 * @return device identification
	 */
	public final String getDeviceIdentification() {
		return getDeviceId_2();
	}

	/**
	 * The legacy method for android device identification
	 */
	public final String getDeviceIdentificationOld() {
		// Normalizes the raw ID to exactly 16 characters. For example, "12345" (length 5) gets 11
		// leading zeros, and a 20-character ID keeps its last 16 characters. A null raw ID gives
		// sixteen zeros.
		String deviceIdentification = getRawDeviceIdentification();

		if (deviceIdentification != null) {
			int length = deviceIdentification.length();

			if (length == 16) {
				return deviceIdentification;
			}
			String zeroStr = "0000000000000000";
			String finalDeviceID = null;
			if (length < 16) {
				R66Log.warn(R66Application.class, "WARNING. Device identification string is shorter than required length.");
				finalDeviceID = zeroStr.substring(0, 16 - length) + deviceIdentification;
			} else {
				R66Log.warn(R66Application.class, "WARNING. Device identification string is longer than required length.");
				finalDeviceID = deviceIdentification.substring(length - 16);
			}
			return finalDeviceID.toString();
		} else {
			return "0000000000000000";
		}
	}

	public final String getLocaleDecimalSeparator() {
		// Returns the separator of the default locale as a one-character string, for example ","
		// under a German locale.
		return "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
	}

	public final String getLocaleGroupingSeparator() {
		return "" + DecimalFormatSymbols.getInstance(Locale.getDefault()).getGroupingSeparator();
	}

	/**
	 * Tries to read the IMEI, if it fails - the serial number. If it fails also, returns MAC address.
	 * 
	 * @return Raw device identification.
	 */
	private final String getRawDeviceIdentification() {
		// getDeviceIMEI always returns null, so in practice the chain always goes on to the serial
		// number and then to the MAC address. The result is null when all three are missing.
		String deviceIdentification = getDeviceIMEI();

		if (deviceIdentification != null) {
			R66Log.debug(R66Application.class, "Found device identification (IMEI): " + deviceIdentification);
		} else {
			R66Log.warn(this, "WARNING! - Device IMEI is null!");
			deviceIdentification = getDeviceSerialNumber();
			if (deviceIdentification != null) {
				R66Log.debug(R66Application.class, "Found device identification (Serial no.): " + deviceIdentification);
			} else {
				R66Log.warn(this, "WARNING! - Device serial no. is null!");
				deviceIdentification = getDeviceMAC();
				if (deviceIdentification != null) {
					R66Log.debug(R66Application.class, "Found device identification (MAC): " + deviceIdentification);
				} else {
					R66Log.warn(this, "WARNING! - No device identification method available!");
				}
			}
		}

		return deviceIdentification;
	}

	public boolean isEngineInitialized() {
		return engineManager.isEngineInitialized();
	}

	public boolean allowLoggingInReleaseMode() {
		String logOnRelease = getStringPreferenceValue(ALLOW_LOGGING_IN_RELEASE_MODE);
		// A missing preference yields null and counts as false; only the exact string "true"
		// enables logging.
		return (logOnRelease != null && logOnRelease.equals("true"));
	}

	public void addActivityToStack(Activity activity) {
		activityStack.add(activity);
	}

	public Activity removeActivityFromStack(Activity activity) {
		// Removes the first entry equal to the argument, if any, and returns the argument whether
		// or not it was on the stack.
		activityStack.remove(activity);
		return activity;
	}
		

	public WebView getMostRecentWebViewFromStack() {
		if (activityStack != null && activityStack.size() > 0) {
			// Scans from the top down, so the newest web-view activity wins when several are open.
			for (int i = activityStack.size() - 1; i >= 0; i--) {
				Activity activity = activityStack.get(i);
				if (activity instanceof GenericWebViewActivity) {
					return ((GenericWebViewActivity) activity).getWebView();
				}
			}
		}
		return null;
	}
	
	public MainMapActivity getBaseMapActivity() {
		if (activityStack != null && activityStack.size() > 0) {
			// Scans from the bottom up, so the oldest map activity is returned; null entries are
			// skipped.
			for (int i = 0; i < activityStack.size(); i++) {
				Activity activity = activityStack.get(i);
				if (activity != null) {
					if (activity instanceof MainMapActivity) {
						return (MainMapActivity) activity;
					}
				}
			}

		}
		return null;
	}

	public void finishActivitiesBellow(Activity activity) {
		if (activityStack.size() <= 0)
			return;
		// Removes activities from the top until one is left, stepping over the given activity.
		// With [A, B, C] and C, it removes B, then A, leaving [C]. With B, it removes C, then A,
		// leaving [B]. With an activity not on the stack, it removes C and B and leaves A.
		while (activityStack.size() > 1) {
			int index = activityStack.size() - 1;
			if (activityStack.get(index).equals(activity)) {
				index--;
			}
			Activity removedActivity = activityStack.remove(index);
			removedActivity.finish();
		}
	}

	/**
	 * @return number of activities on the stack.
	 */
	public final int getNrfOpenActivities() {
		return activityStack.size();
	}

	public Activity getTopStackActivity() {
		if (activityStack != null && activityStack.size() > 0) {
			// The top is the last element, because addActivityToStack appends.
			return activityStack.get(activityStack.size() - 1);
		}
		return null;
	}

	public void addLifeCycleObserver(ILifeCycleObserver observer) {
		activityObservers.add(observer);
	}

	public void removeLifeCycleObserver(ILifeCycleObserver observer) {
		activityObservers.remove(observer);
	}

	/**
	 * Notify life cycle observers
	 * 
	 * @param someStatusOn
	 *            to be passed to the update method
	 */
	public void notifyLifeCycleObservers(final boolean someStatusOn) {
		// The foreground flag is updated before any observer runs, so observers that query
		// isAppInForeground see the new state.
		setAppInForeground(someStatusOn);

		// this will prevent ConcurrentModificationException
		List<ILifeCycleObserver> tmpObservers = new ArrayList<ILifeCycleObserver>(activityObservers);

		Iterator<ILifeCycleObserver> iterObservers = tmpObservers.iterator();
		while (iterObservers.hasNext()) {
			ILifeCycleObserver observer = iterObservers.next();
			observer.activityOn(someStatusOn);
		}
	}

	/**
	 * Synchronized on the application object, which is the same monitor onCreate uses while it
	 * waits for the engine handler.
	 */
	public synchronized boolean isAppInForeground() {
		return appInForeground;
	}

	public synchronized void setAppInForeground(boolean appInForeground) {
		this.appInForeground = appInForeground;
	}

	public final boolean isFirstRun() {
		// A first run means no data folder existed at startup and no version string had been
		// stored before.
		return (!AppUtils.hasDataFolderAtStartup() && !bHasPreviousVersionInstalled);
	}

	public void setTimeIntervalForEngineThread(int interval) {
		// Does nothing if the engine thread has not been created yet.
		if (engineThread != null) {
			engineThread.setTimeInterval(interval);
		}
	}	

	public void setAllowNotifyObservers(boolean allowNotify) {
		if (engineThread != null) {
			engineThread.setAllowNotifyObservers(allowNotify);
		}
	}	

	/**
	 * Get the natural orientation of the device
	 * 
	 * @return natural orientation as constant from interval [0, 3], where 0 = ROTATION_0, 1 = ROTATION_90, 2 = ROTATION_180 and 3 = ROTATION_270
	 */
	public int getNaturalDeviceOrientation() {
		return naturalDeviceOrientation;
	}

	/**
	 * Set the natural orientation of the device
	 * 
	 * @param naturalOrientation
	 *            from interval [0, 3], where 0 = ROTATION_0, 1 = ROTATION_90, 2 = ROTATION_180 and 3 = ROTATION_270
	 */
	public void setNaturalDeviceOrientation(int naturalOrientation) {
		naturalDeviceOrientation = naturalOrientation;
	}

	@Override
	public void onLowMemory() {
		R66Log.debug(this, "onLowMemory()");
		super.onLowMemory();
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		// Cleans up only when the system itself reports low memory, not on every onLowMemory
		// callback.
		if (memoryInfo.lowMemory) {
			doLowMemoryCleaning();
		}
	}

	public void doLowMemoryCleaning() {
		// Runs once per process and only with the engine initialized. The dialog appears only if
		// the top activity is an R66Activity.
		if (isEngineInitialized() && !bIsLowMemory) {
			bIsLowMemory = true;
			if (activityStack != null) {
				Activity activity = Native.getTopActivity();
				if (activity != null && activity instanceof R66Activity) {
					((R66Activity) activity).showLowMemoryDialog();
				}
			}
		}
	}

	/**
	 * Returns the path to the application log file. For debuggable builds with a debug marker file the log is placed
	 * in the resource directory, otherwise in the private "logs" directory.
	 * 
	 * @return The path to the log file.
	 */
	public String getLogFilePath() {
		if (logFilePath == null) {
			String sdCardDirectory = AppUtils.APP_RES_PATH_PHONE != null ? AppUtils.APP_RES_PATH_PHONE : "";
			String mmcResPath = AppUtils.APP_RES_PATH_MMC != null ? AppUtils.APP_RES_PATH_MMC : "";

			// The log goes to a resource directory only in a debuggable build where one of the
			// marker files exists. The phone path is preferred over the memory-card path. In every
			// other case, or when both paths are empty, the private "logs" directory is used.
			if (isDebuggable(this) && 
					(new File(sdCardDirectory + "debug.txt").exists() 
							|| new File(mmcResPath + File.separator + "debug.txt").exists() 
							|| new File(sdCardDirectory + File.separator + "Debug.txt").exists() 
							|| new File(mmcResPath + File.separator + "Debug.txt").exists())
				) {
				if (sdCardDirectory.length() != 0) {
					logFilePath = sdCardDirectory + File.separator + LOG_FILE_NAME;
				} else if (mmcResPath.length() != 0) {
					logFilePath = mmcResPath + File.separator + LOG_FILE_NAME;
				}
			} 
			if (logFilePath == null) {
				logFilePath = getDir("logs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + LOG_FILE_NAME;
			}
		}
		return logFilePath;
	}

	public boolean isNetworkPositioningEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Returns false when the location service is unavailable rather than throwing.
		if (locationManager != null) {
			return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		return false;
	}

	public boolean isGPSPositioningEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager != null) {
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		return false;
	}

	/**
	 * True if either the GPS or the network provider is enabled, checked in that order.
	 */
	public boolean isPositioningEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager != null) {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				return true;
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				return true;
		}
		return false;
	}

	/**
	 * Returns current location mode.
	 * 
	 * @return int 0: off, 1: sensors only, 2: battery saving, 3: high accuracy.
	 */
	public int getLocationMode() {
		// On KitKat and newer, the secure LOCATION_MODE setting is returned directly, and a
		// missing setting falls through to OFF. On older systems, any non-empty list of allowed
		// providers is reported as high accuracy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				return android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException exception) {
				exception.printStackTrace();
			}
		} else {
			String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (!TextUtils.isEmpty(locationProviders)) {
				return Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			}
		}
		return Settings.Secure.LOCATION_MODE_OFF;
	}
	
	/**
	 * Returns a boolean value indicating whether or not it is allowed to get high accuracy positioning from GPS.
	 * 
	 * @return boolean true if it's allowed, false otherwise.
	 */
	public boolean isGPSPositioningHighAccuracyEnabled() {
		// The runtime permission check applies only from API 23; below that, permissions are
		// granted at install and count as allowed.
		final boolean allowedFineLocation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
				&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
				? false 
				: true;
		// Needs both fine-location permission and location mode HIGH_ACCURACY; any other mode
		// gives false.
		return (allowedFineLocation) ? (getLocationMode() == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) : false;
	}
	
	private boolean isDebuggable(Context context) {
		boolean debuggable = false;
		// Reads the flags through the package manager for the given context; getLogFilePath uses
		// this result instead of the cached isDebuggable field.
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
			debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			/* debuggable variable will remain false */
			e.printStackTrace();
		}
		return debuggable;
	}

	public static void setFullScreenMode(boolean newMode) {
		// The new mode is always applied to the current activity. The toolbar is rebuilt only when
		// the mode actually changed and a map activity exists.
		boolean change = isFullScreenMode != newMode;
		isFullScreenMode = newMode;
		executeFullScreenMode();

		if (change && Native.getMapActivity() != null) {
			Native.getMapActivity().setToolbar(ThemeManager.areNightColorsSet());
		}
	}

	public static void executeFullScreenMode() {
		// Expects the current activity to be an R66ActionBarActivity; the cast fails for any other
		// activity type.
		if (Native.getCurrentActivity() != null) {
			((R66ActionBarActivity) Native.getCurrentActivity()).executeFullScreenMode(isFullScreenMode);
		}
	}

	public String getStringPreferenceValue(String preferenceKey) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns null when the key is missing.
		return prefs.getString(preferenceKey, null);
	}

	public void setPreferenceValue(String preferenceKey, String value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(preferenceKey, value);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}

	public void setPreferenceValue(String preferenceKey, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(preferenceKey, value);
		editor.commit();
	}

	public boolean getBooleanPreferenceValue(String preferenceKey) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns false when the key is missing.
		return prefs.getBoolean(preferenceKey, false);
	}

	public void setPreferenceValue(String preferenceKey, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(preferenceKey, value).commit();
			}
		}
	}

	public int getIntPreferenceValue(String preferenceKey) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Returns -1 when the key is missing, so -1 cannot be told apart from a missing key.
		return prefs.getInt(preferenceKey, -1);
	}

	public double getDoublePreferenceValue(String preferenceKey) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferences has no double type, so the value is stored as its raw long bits. A
		// missing key yields bits 0, which decode to 0.0.
		long longValueToReturn = prefs.getLong(preferenceKey, 0);
		return Double.longBitsToDouble(longValueToReturn);
	}

	public void setPreferenceValue(String preferenceKey, double value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores the exact bit pattern, so any double, including NaN and negative zero, reads back
		// unchanged through getDoublePreferenceValue.
		editor.putLong(preferenceKey, Double.doubleToLongBits(value));
		editor.commit();
	}

	// Update requested orientation on changes
	public void registerScreenRotationObserver(){

		// The observer is created on first registration and reused. It watches only the exact
		// auto-rotate URI, not URIs below it.
		if(screenRotationObserver == null) {
			this.initContentObserver();
		}

		this.getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
				false, 
				screenRotationObserver);
	}

	public void unregisterScreenRotationObserver(){

		// Does nothing if the observer was never created.
		if(screenRotationObserver != null) {
			this.getContentResolver().unregisterContentObserver(screenRotationObserver);
		}
	}


	private void initContentObserver() {

		// The Handler binds to the looper of the calling thread, so onChange runs on the thread
		// that first registered the observer.
		screenRotationObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				updateRequestedOrientation();
			}
		};
	}

	public void updateRequestedOrientation() {
		// The new value is stored even when no activity is open, so activities created later still
		// pick it up.
		REQUESTED_ORIENTATION = getRequestedOrientation();
		
		if (activityStack == null || activityStack.size() == 0) {
			return;
		}

		// Every activity on the stack gets the new orientation, not just the top one.
		for (Activity activity : activityStack) {
			activity.setRequestedOrientation(REQUESTED_ORIENTATION);
		}
	}

	/**
	 * Get requested orientation.
	 * 
	 * @return SCREEN_ORIENTATION_USER if accelerometer_rotation == 0 and SCREEN_ORIENTATION_FULL_SENSOR otherwise.
	 */
	private int getRequestedOrientation() {
		int requestedOrientation;
		// Setting 0 means auto-rotate is off and gives SCREEN_ORIENTATION_USER. The values 1, or
		// -1 when the setting is missing, give FULL_SENSOR.
		int accelerometerRotation = getAccelerometerRotationSettingsValue();
		if (accelerometerRotation == SCREEN_ROTATION_DISABLED) {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
		} else {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		}

		return requestedOrientation;
	}

	private int getAccelerometerRotationSettingsValue() {
		// The default of -1 stands for a missing setting and leads to FULL_SENSOR above.
		return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
	}

	public static int getAndroidAPILevel() {
		return Build.VERSION.SDK_INT;
	}
	
	@TargetApi(24) 
	public static int[] getExclusiveCores () {
		// Starts as an empty array, which is returned below API 24 or when the platform call
		// throws a RuntimeException.
		int[] result = new int[] {};
		if(Build.VERSION.SDK_INT < 24) {
			R66Log.debug(R66Application.class, "R66Application.getExclusiveCores(): not supported on this device.", new Object[] {});
		} else {
			try {
				result = android.os.Process.getExclusiveCores();
			} catch (RuntimeException ex) {
				R66Log.error(R66Application.class, "R66Application.getExclusiveCores(): not supported on this device.");
			}
		}
		return result;
	}

	// Billing stuff
	private class R66BillingOperation {
		/**
		 * One queued billing request. For buy and validate, itemId is the SKU. For consume it is
		 * the SKU passed to the inventory query. For a full inventory query it is an empty string.
		 */
		private R66BillingOperationType type;
		private String itemId;
		/**
		 * Set only for validate operations; consumePurchase checks it to consume directly without
		 * queueing.
		 */
		private Purchase purchase;
		private boolean subscription;

		public R66BillingOperation(R66BillingOperationType type, String itemId, Purchase purchase, boolean subscription) {
			this.type = type;
			this.itemId = itemId;
			this.purchase = purchase;
			this.subscription = subscription;
		}

		public R66BillingOperationType getType() {
			return type;
		}

		public String getItemId() {
			return itemId;
		}

		public Purchase getPurchase() {
			return purchase;
		}

		/**
		 * @return the subscription
		 */
		public boolean isSubscription() {
			return subscription;
		}
	}

	private enum R66BillingOperationType {
		/**
		 * Consume and GetInventory both start with an inventory query in executeBillingOperation.
		 * What differs is the listener and whether a single SKU is queried.
		 */
		R66BOTBuy, R66BOTConsume, R66BOTGetInventory, R66BOTValidate
	}

	/**
	 * Request code passed to both purchase flows; the purchase result is later handed to
	 * handleBillingResponse.
	 */
	public static final int RC_REQUEST = 1001;

	public boolean currentOperationIsBuy() {
		return ((currentBillingOperation != null) && currentBillingOperation.getType() == R66BillingOperationType.R66BOTBuy);
	}
	
	public void resetCurrentOperation() {
		// A running buy is remembered before being dropped, so a late purchase result can still
		// report its item. Only the current operation is cleared; the queue is kept.
		if (currentOperationIsBuy()) {
			interruptedBuyOperation = currentBillingOperation;
		}
		currentBillingOperation = null;
		if (mHelper != null) {
			resetBillingHelper();
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Every owned in-app SKU becomes a validate operation added at the front of the queue
		// before moving on. Because each is added with offerFirst, SKUs A then B end up queued as
		// [B, A, ...], so B is validated first.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			logDebug("Query inventory finished.");

			if (result.isFailure()) {
				executeNextBillingOperation();
				return;
			}
			logDebug("Query inventory was successful.");

			if (isDebuggable) {
				displayPurchases(inventory);
			}

			// Do we have the product?
			validateOwnedInAppProduct(inventory);

			executeNextBillingOperation();
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	protected IabHelper.QueryInventoryFinishedListener mGotInventoryBySKUListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			logDebug("Query inventory finished.");

			// A consume callback continues the queue when a consume is started. Otherwise, on a
			// failed query or with nothing to consume, the queue continues here.
			if (result.isFailure() || !consumeOwnedInAppProduct(inventory)) {
				executeNextBillingOperation();
			}
		}
	};

	// Callback for when a purchase is finished
	protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			logDebug("Purchase finished: " + result + ", purchase: " + purchase);

			// A user cancel is not treated as an error. Either way the queue moves on, and no
			// validation starts here; validation is triggered by handleBillingResponse sending the
			// transaction to the engine.
			if (result.isFailure() && result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
				inAppMessage = getResources().getString(R.string.eNStrError);
				Activity topStackActivity = Native.getTopActivity();
				if (topStackActivity != null) {
					((R66Activity)topStackActivity).showBillingErrorDialog(150, inAppMessage);
				}
				executeNextBillingOperation();
				return;
			}
			logDebug("Purchase successful.");
			executeNextBillingOperation();
		}
	};

	protected IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// The queue continues whatever the consume result was.
			logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
			executeNextBillingOperation();
		}
	};
	
	protected IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			logDebug("Setup finished - result: " + result.toString());
			
			// A failed setup shows an error only when the pending operation is a buy, then drops
			// the helper, the current operation and the whole queue through iabSetupFailed.
			if (!result.isSuccess()) {
				if (currentBillingOperation != null && currentBillingOperation.getType() == R66BillingOperationType.R66BOTBuy) {
					if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
						inAppMessage = getResources().getString(R.string.eStrBillingServiceUnavailable);
					} else {
						inAppMessage = getResources().getString(R.string.eNStrError);
					}
					if (Native.getTopActivity() != null) {
						((R66Activity)Native.getTopActivity()).showBillingErrorDialog(149, inAppMessage);
					}
				}
				iabSetupFailed();
				return;
			}
			logDebug("Setup successful.");
			setupFinished();
		}
	};
	
	protected void setBillingHelper() {
		// The helper is created once and set up asynchronously; the queued work starts from
		// mIabSetupListener via setupFinished.
		if (mHelper == null) {
			mHelper = new IabHelper(this, base64EncodedPublicKey);

			// enable debug logging for debuggable builds
			mHelper.enableDebugLogging(isDebuggable);
		}

		if (!mHelper.setupDone()) {
			mHelper.startSetup(mIabSetupListener);
		}
	}

	private void resetBillingHelper()  {
		// dispose is called only after a successful setup; the reference is always cleared, so the
		// next operation creates a new helper.
		if (mHelper != null) {
			if (mHelper.setupDone()) {
				mHelper.dispose();
			}
			mHelper = null;
		}
	}

	private boolean registerBillingOperation(R66BillingOperationType aType, String anItemId) {
		return registerBillingOperation(aType, anItemId, null, false, false);
	}

	private boolean registerBillingOperation(R66BillingOperationType aType, String anItemId, Purchase aPurchase,
			boolean aSubscription, boolean atFront) {
		boolean returnValue = false;
		// Returns true only when the new operation became current immediately. executeOperation
		// uses that value to decide whether to run it now; a queued operation waits for
		// executeNextBillingOperation.
		if (currentBillingOperation == null) {
			returnValue = true;
			currentBillingOperation = new R66BillingOperation(aType, anItemId, aPurchase, aSubscription);
		} else {
			if (billingOperations == null) {
				billingOperations = new LinkedBlockingDeque<>();
			}
			if (atFront) { 
				billingOperations.offerFirst(new R66BillingOperation(aType, anItemId, aPurchase, aSubscription));
			} else {
				billingOperations.offerLast(new R66BillingOperation(aType, anItemId, aPurchase, aSubscription));
			}
		}
		return returnValue;
	}

	public void setupFinished() {
		executeBillingOperation();
	}

	public void iabSetupFailed() {
		// Everything pending is discarded; callers must register operations again once billing is
		// available.
		resetBillingHelper();
		currentBillingOperation = null;
		if (billingOperations != null) {
			billingOperations.clear();
		}
		billingOperations = null;
	}
	
	private void executeOperation(boolean executeIt) {
		// Without a helper, setup starts, and the current operation runs from setupFinished
		// whatever executeIt says. With a helper, it runs only when executeIt is true. For
		// example, buyItem while idle sets up the helper and later launches the flow; buyItem
		// while busy only queues.
		if (mHelper == null) {
			setBillingHelper();
		} else {
			if (executeIt) {
				executeBillingOperation();
			}
		}
	}

	private void executeBillingOperation() {
		// With nothing current, this asks for the next queued operation instead of doing nothing.
		if (currentBillingOperation == null) {
			executeNextBillingOperation();
		} else {
			switch (currentBillingOperation.getType()) {
			case R66BOTBuy:
				// A buy that cannot start, because there is no activity on the stack, is skipped
				// so the queue does not stall.
				if (!executeBuyItemOperation()) {
					executeNextBillingOperation();
				}
				break;
			case R66BOTConsume:
			case R66BOTGetInventory:
				executeGetInventoryOperation();
				break;
			case R66BOTValidate:
				executeValidatePurchaseOperation();
				break;
			}
		}
	}

	private void executeNextBillingOperation() {
		// An empty queue ends the session: the current operation is cleared and the helper
		// disposed.
		if (billingOperations == null || billingOperations.size() <= 0) {
			currentBillingOperation = null;
			resetBillingHelper();
			return;
		}
		// Takes the front of the queue; executeOperation(true) runs it at once when a helper
		// exists, or after a fresh setup otherwise.
		currentBillingOperation = billingOperations.poll();
		executeOperation(true);
	}

	private boolean executeBuyItemOperation() {
		if (currentBillingOperation != null) {
			R66Log.debug(this, "R66Application.executeBuyItemOperation(): itemId = " + currentBillingOperation.getItemId());
			R66Log.debug(this, "R66Application.executeBuyItemOperation(): subscription = " + currentBillingOperation.isSubscription());
			// Uses the top of this class's activity stack, not Native's top activity, as the host
			// of the purchase flow. The flow's result is delivered to that activity.
			Activity topStackActivity = getTopStackActivity();
			if (topStackActivity != null) {
				if (currentBillingOperation.isSubscription()) {
					mHelper.launchSubscriptionPurchaseFlow(topStackActivity, currentBillingOperation.getItemId(), RC_REQUEST,
							mPurchaseFinishedListener, "");
				} else {
					mHelper.launchPurchaseFlow(topStackActivity, currentBillingOperation.getItemId(), RC_REQUEST,
							mPurchaseFinishedListener, "");
				}
				return true;
			}
		}
		return false;
	}

	private void executeValidatePurchaseOperation() {
		if (currentBillingOperation != null) {
			// A validate operation without a purchase is skipped; with one, the engine is given
			// the transaction and the queue waits for validationCompleted.
			if (!validatePurchase(currentBillingOperation.getPurchase())) {
				executeNextBillingOperation();
			}
		}
	}

	public void executeGetInventoryOperation() {
		// When no query was started, the queue moves on immediately.
		if (!getPurchasedItems()) {
			executeNextBillingOperation();
		}
	}

	private boolean getPurchasedItems() {
		if (currentBillingOperation != null) {
			if (currentBillingOperation.getType() == R66BillingOperationType.R66BOTConsume) {
				String purchaseToken = currentBillingOperation.getItemId();
				// A consume without an item id cannot be queried, so false is returned and the
				// caller moves the queue on.
				if (purchaseToken != null && purchaseToken.length() > 0) {
					ArrayList<String> inAppSkus = new ArrayList<String>();
					inAppSkus.add(purchaseToken);
					mHelper.queryInventoryAsync(true, inAppSkus, mGotInventoryBySKUListener);
				} else {
					return false;
				}
			} else {
				// Any other type queries all owned items; that result arrives in
				// mGotInventoryListener.
				mHelper.queryInventoryAsync(true, mGotInventoryListener);
			}
			return true;
		}
		return false;
	}

	// Public API
	public void buyItem(String anItemId, boolean aSubscription) {
		// The boolean from registerBillingOperation tells executeOperation whether this buy became
		// current and may run now.
		executeOperation(registerBillingOperation(R66BillingOperationType.R66BOTBuy, anItemId, null, aSubscription, false));
	}

	// Public API
	public void consumePurchase(String anItemId) {
		// When the current operation already holds the purchase for this SKU, as after a
		// validation, it is consumed directly without queueing a new inventory query.
		if (currentBillingOperation != null && 
				currentBillingOperation.getPurchase() != null && 
				currentBillingOperation.getPurchase().getSku().equals(anItemId)) {
			consume(currentBillingOperation.getPurchase());
		} else {
			executeOperation(registerBillingOperation(R66BillingOperationType.R66BOTConsume, anItemId));
		}
	}

	public void validatePurchase(String anItemId, Purchase aPurchase) {
		// Validations go to the front of the queue, so they run before operations queued earlier.
		executeOperation(registerBillingOperation(R66BillingOperationType.R66BOTValidate, anItemId, aPurchase, false, true));
	}

	// Public API
	public void consumeOwnedProducts() {
		// An empty item id makes getPurchasedItems query all owned items rather than a single SKU.
		executeOperation(registerBillingOperation(R66BillingOperationType.R66BOTGetInventory, ""));
	}
	
	public void validationCompleted(String anItemId, int validationErrorCode, boolean isValid) {
		// Only a valid result with no error leads to consumption. For example, when the current
		// operation is the validate for this SKU, consumePurchase consumes its purchase directly.
		// Any other outcome just continues the queue.
		if (isValid && validationErrorCode == R66Error.KNoError.intValue) {
			consumePurchase(anItemId);
		} else {
			executeNextBillingOperation();
		}

	}

	/**
	 * Holds the last error text shown in a billing error dialog.
	 */
	private String inAppMessage;

	protected void handleBillingResponse(final int requestCode, final int resultCode, final Intent data) {
		logDebug("Handle Billing response.");
		if (mHelper != null) {
			// The helper is told its async operation ended before the result is examined, so the
			// next helper call is not rejected as overlapping.
			mHelper.endAsyncOperation();
		}
		// Without result data, the engine is given an empty transaction for the current item and
		// the purchase listener reports a failure, which also moves the queue on.
		if (data == null) {
			logDebug("Null data in IAB activity result.");
			IabResult result = new IabResult(IabHelper.IABHELPER_BAD_RESPONSE, "Null data in IAB result");
			if (currentBillingOperation != null) {
				String error = "";
				Native.validateTransaction(error, currentBillingOperation.getItemId());
			}
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
			return;
		}

		IabResult result = null;

		// A result that cannot be matched to a current or interrupted operation is reported as a
		// failure without contacting the engine.
		if (currentBillingOperation == null && interruptedBuyOperation == null) {
			logDebug("Problem purchashing item.");
			result = new IabResult(IabHelper.IABHELPER_ERROR_BASE, "Problem purchashing item.");
			if (mPurchaseFinishedListener != null) {
				mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
			}
			return;
		}

		int responseCode = IabHelper.getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(IabHelper.RESPONSE_INAPP_SIGNATURE);
		logDebug("IAB activity result - purchaseData: " + purchaseData);
		logDebug("IAB activity result - signature: " + signature);

		// Only a successful activity result with an OK billing response is passed on as a
		// transaction. The item id comes from the current operation, then from the interrupted
		// buy, else "-1".
		if (resultCode == Activity.RESULT_OK && responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK) {
			// Missing purchase data or signature still informs the engine, with an empty
			// transaction, so it is not left waiting.
			if (purchaseData == null || signature == null) {
				result = new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
				String itemId = currentBillingOperation != null ? currentBillingOperation.getItemId()
						: (interruptedBuyOperation != null ? interruptedBuyOperation.getItemId() : "-1");
				Native.validateTransaction("", itemId);
				interruptedBuyOperation = null;
				if (mPurchaseFinishedListener != null) {
					mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
				}
				return;
			}

			result = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, null);

			// The signature and purchase data are packed as a JSON object with the "signature" and
			// "data" keys and sent to the engine for validation.
			String transactionJSONAsString = getTransactionJSONAsString(signature, purchaseData);
			logDebug("IAB activity result - jObj: " + transactionJSONAsString);
			String itemId = currentBillingOperation != null ? currentBillingOperation.getItemId() : (interruptedBuyOperation != null ? interruptedBuyOperation
					.getItemId() : "-1");
			Native.validateTransaction(transactionJSONAsString, itemId);
			// The interrupted buy is consumed by this result and must not be used for later ones.
			interruptedBuyOperation = null;
		} else if (resultCode == Activity.RESULT_OK) {
			// A successful activity result with a failed billing response keeps that response code
			// in the reported result.
			result = new IabResult(responseCode, "Problem purchashing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "Purchase cancelled by user.");
		} else {
			result = new IabResult(IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}

		// Every path that reaches this point reports to the purchase listener, with a null
		// purchase, which moves the queue on.
		if (result != null && mPurchaseFinishedListener != null) {
			mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
		}
	}

	// Consumes an in-app purchase
	private void consume(Purchase purchase) {
		// Nothing to consume, so the queue moves on.
		if (purchase == null) {
			executeNextBillingOperation();
			return;
		}
		logDebug("Consume purchase - purchaseToken: " + purchase.getToken());
		// Ends any async operation the helper still records before consumeAsync starts; the result
		// arrives in mConsumeFinishedListener.
		mHelper.endAsyncOperation();
		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	}

	private void validateOwnedInAppProduct(Inventory inventory) {
		logDebug("Validate owned purchases");

		// An empty or missing inventory queues nothing; the caller moves the queue on either way.
		if (inventory == null) {
			logDebug("Validate owned purchases - inventory is NULL");
			return;
		}

		List<String> inAppProducts = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);

		if (inAppProducts == null || inAppProducts.size() == 0) {
			logDebug("Validate owned purchases - NO owned inApp products");
			return;
		}

		for (String inAppSKU : inAppProducts) {
			// Each validatePurchase here only queues, because a current operation exists, so the
			// validations run one by one afterwards.
			validatePurchase(inAppSKU, inventory.getPurchase(inAppSKU));
		}
	}

	private boolean consumeOwnedInAppProduct(Inventory inventory) {
		logDebug("Consume owned purchases");

		if (inventory == null) {
			logDebug("Consume owned purchases - inventory is NULL");
			return false;
		}

		List<String> inAppProducts = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);
		if (inAppProducts == null || inAppProducts.size() == 0) {
			logDebug("Consume owned purchases - NO owned inApp products");
			return false;
		}

		// Only the SKU named by the current operation is consumed. Returns true only when consume
		// started, because then mConsumeFinishedListener continues the queue.
		if (currentBillingOperation != null && currentBillingOperation.getItemId().length() > 0) {
			Purchase inAppPurchase = inventory.getPurchase(currentBillingOperation.getItemId());
			R66Log.debug(this, "R66Application.consumeOwnedInAppProduct(): inAppPurchase.SKU = "
					+ (inAppPurchase != null ? inAppPurchase.getSku() : null));
			R66Log.debug(this, "R66Application.consumeOwnedInAppProduct(): currentBillingOperation.ItemID = "
					+ currentBillingOperation.getItemId());
			if (inAppPurchase != null) {
				consume(inAppPurchase);
				return true;
			}
		}
		return false;
	}

	private boolean validatePurchase(Purchase purchase) {
		boolean returnValue = false;
		// A null purchase returns false so the caller skips it; otherwise the engine receives the
		// transaction JSON and the SKU.
		if (purchase != null) {
			String transactionJSONAsString = getTransactionJSONAsString(purchase.getSignature(), purchase.getOriginalJson());
			R66Log.debug(this, "R66Application.validatePurchase()");
			Native.validateTransaction(transactionJSONAsString, purchase.getSku());
			returnValue = true;
		}
		return returnValue;
	}

	private String getTransactionJSONAsString(String signature, String data) {
		// The JSON object is built in an instance initializer of an anonymous subclass, giving a
		// result such as {"signature":"…","data":"…"}. Putting a null value removes the key, so a
		// null signature or data leaves that key out.
		JSONObject purchaseResultJSONObject = new JSONObject() {
			{
				try {
					put(SIGNATURE, signature);
					put(DATA, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return purchaseResultJSONObject.toString();
	}

	// Helper functions
	private void displayPurchases(Inventory inventory) {
		// all purchases
		if (inventory != null) {
			List<String> allOwnedProducts = inventory.getAllOwnedSkus();
			if (allOwnedProducts != null) {
				logDebug("All [" + allOwnedProducts.size() + "] owned products: ");
				for (int i = 0; i < allOwnedProducts.size(); i++) {
					String product = allOwnedProducts.get(i);
					logDebug("     " + product);
				}
			}

			List<Purchase> allPurchases = inventory.getAllPurchases();
			if (allPurchases != null) {
				logDebug("All [" + allPurchases.size() + "] purchases: ");
				for (int i = 0; i < allPurchases.size(); i++) {
					logDebug("---------------------------------------------------------------------------");
					logDebug("     item type: " + allPurchases.get(i).getItemType());
					logDebug("     orderID: " + allPurchases.get(i).getOrderId());
					logDebug("     originalJson: " + allPurchases.get(i).getOriginalJson());
					logDebug("     purchase state: " + allPurchases.get(i).getPurchaseState());
					logDebug("     package name: " + allPurchases.get(i).getPackageName());
					logDebug("     signature: " + allPurchases.get(i).getSignature());
					logDebug("     sku: " + allPurchases.get(i).getSku());
					logDebug("     token: " + allPurchases.get(i).getToken());
				}
				logDebug("");
				logDebug("");
			}
		}
	}

	public void startMagneticFieldListener(boolean directStart) {
	}
	
	public void stopMagneticFieldListener() {
	}	

	public static boolean isInAppBillingSupported() {
		return isInAppBillingSupported;
	}

	protected IabHelper.OnIabSetupFinishedListener mIabSupportedListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			// Records whether setup succeeded, then disposes the check helper. The check never
			// touches mHelper or the operation queue.
			isInAppBillingSupported = result.isSuccess();

			if (mIabCheckHelper != null) {
				if (mIabCheckHelper.setupDone()) {
					mIabCheckHelper.dispose();
				}
				mIabCheckHelper = null;
			}
		
			R66Log.debug(this, "R66Application.OnIabSetupFinishedListener[mIabSupportedListener]: isInAppBillingSupported = " + isInAppBillingSupported);
		}
	};

	public void checkIfIabIsSupported() {
		// Uses its own helper so that a support check does not interfere with queued operations.
		// The answer arrives asynchronously, and until then the previous value, true by default,
		// is returned.
		if (mIabCheckHelper == null) {
			mIabCheckHelper = new IabHelper(this, base64EncodedPublicKey);

			// enable debug logging for debuggable builds
			mIabCheckHelper.enableDebugLogging(isDebuggable);
		}

		if (!mIabCheckHelper.setupDone()) {
			mIabCheckHelper.startSetup(mIabSupportedListener);
		}
	}
	
	public static void setIsInAppBillingSupported(boolean supported) {
		isInAppBillingSupported = supported;
	}

	void logDebug(String msg) {
		// Billing messages are logged only in debuggable builds.
		if (isDebuggable) {
			R66Log.debug(this, "R66Application_In-appBilling: " + msg);
		}
	}

	public String getFormattedDateTime(Date aReferenceDate, int eDTFormat, int eDTFormatBehavior) {
		if (aReferenceDate == null) {
			return null;
		}

		int style = EDateTimeFormat.eDTFShort.style;
		String formattedDateTime = "";

		// An index outside 0 to 5 falls back to the short style.
		if ((eDTFormat < 0) || (eDTFormat >= EDateTimeFormat.values().length)) {
			// Format doesn't exist, use default (short)
			eDTFormat = EDateTimeFormat.eDTFShort.ordinal();
		}
		
		if (EDateTimeFormat.values() != null) {
			style = EDateTimeFormat.values()[eDTFormat].style;
		}
		
		// The behavior argument is a bit set: 0x100 adds the date and 0x200 adds the time. For
		// example, format 1 with behavior 0x300 gives the MEDIUM date, a space, then the MEDIUM
		// time. The short style uses the system time format, so it follows the device's 12/24-hour
		// setting.
		if ((EDateTimeFormat.eDTFShowDate.style & eDTFormatBehavior) != 0) {
			final DateFormat df = SimpleDateFormat.getDateInstance(style, getResources().getConfiguration().locale);
			formattedDateTime += df.format(aReferenceDate);
		}
		
		if ((eDTFormatBehavior & EDateTimeFormat.eDTFShowTime.style) != 0) {
			final DateFormat tf = (style != EDateTimeFormat.eDTFShort.style) ? 
					SimpleDateFormat.getTimeInstance(style, getResources().getConfiguration().locale) :
						android.text.format.DateFormat.getTimeFormat(this);
			if (formattedDateTime.length() > 0)
				formattedDateTime += " ";
			formattedDateTime += tf.format(aReferenceDate);
		}

		R66Log.debug(R66Application.class, "FormattedDateTime: " + formattedDateTime);
		return formattedDateTime;
	}

	public boolean use24HoursFormat() {
		// Only the exact value "24" counts as 24-hour; a missing setting gives false.
		final String format = Settings.System.getString(this.getContentResolver(), Settings.System.TIME_12_24);
		if (format == null) {
			return false;
		}
		return S24_HOUR_FORMAT.equals(format);
	}

	/**
	 * Registered by startUse24HoursSettingObserver; each change of the 12/24-hour setting tells
	 * the engine to refresh its hour notation.
	 */
	class Use24HoursSettingContentObserver extends ContentObserver {

		public Use24HoursSettingContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Notify engine about hour notation change.
			Native.hourNotationChanged();
		}
	}

	private boolean serviceIsRunning(String className) {
		// Scans every running service for an exact class-name match.
		boolean returnValue = false;

		ActivityManager manager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * The first four constants wrap DateFormat styles, and their ordinals 0 to 3 are the format
	 * indices accepted by getFormattedDateTime. The last two are bit flags for its behavior
	 * argument.
	 */
	public enum EDateTimeFormat {
		eDTFShort  (DateFormat.SHORT),
		eDTFMedium (DateFormat.MEDIUM),
		eDTFLong   (DateFormat.LONG),
		eDTFFull   (DateFormat.FULL),
		eDTFShowDate(0x100),
		eDTFShowTime(0x200);
		
		int style;
		
		EDateTimeFormat(int style) {
			this.style = style;
		}
	}
			
	public void initializeSupportedFeatureFlags() {
		// Caches each feature answer once; getSupportedFeatureFlag returns these values without
		// asking AppUtils again, except for calls.
		isCallFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTCall.ordinal());
		isPickContactFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTViewContacts.ordinal());
		isEditContactFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTEditContacts.ordinal());
		isMagneticFiedlDetectionSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTMagneticFieldDetection.ordinal());		
	}

	public boolean getSupportedFeatureFlag(int aFeatureFlagValue) {
		boolean result = false;

		// An index outside FeatureType gives false.
		if (aFeatureFlagValue >= 0 && AppUtils.FeatureType.values().length > aFeatureFlagValue) {
			AppUtils.FeatureType eFeatureType = AppUtils.FeatureType.values()[aFeatureFlagValue];
			switch (eFeatureType) {
			case EFTViewContacts:
				result = isPickContactFeatureSupported;
				break;
			case EFTEditContacts:
				result = isEditContactFeatureSupported;
				break;
			case EFTCall:
				// The call flag is refreshed on the UI thread, but the value returned here is the
				// one cached before that refresh; the next call sees the update.
				AppUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						isCallFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTCall.ordinal());
					}
				});
				result = isCallFeatureSupported;
				break;
			case EFTMagneticFieldDetection:
				result = isMagneticFiedlDetectionSupported;
				break;
			case EFTAlert:
				result = true;
				break;
			case EFTHeadUpNotifications:
				// Head-up notifications are reported as supported from Lollipop on.
				result = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
				break;
			default:
				break;
			}
		}

		return result;
	}	
		
	public static void setScreenState(boolean isPowerButtonPressed) {
		// A screen-off caused by the power button is not broadcast; every other request sends
		// ACTION_SET_SCREEN_OFF.
		if (isPowerButtonPressed) {
			return;
		}
		Intent intent = new Intent(ACTION_SET_SCREEN_OFF);
		getInstance().sendBroadcast(intent);
	}
	
	public static boolean isDefaultScreenStateON() {
		return defaultScreenStateON;
	}

	public static void setDefaultScreenStateON(boolean defaultScreenStateON) {
		R66Application.defaultScreenStateON = defaultScreenStateON;
	}

	public static boolean isApplicationInSingleWindowMode() {
		return applicationWindowMode == EApplicationWindowMode.EAWMSingleWindow;
	}

	public static PowerManager.WakeLock fullWakeLock;
	
	public static void acquireFullLock(PowerManager powerManager) {
		if (powerManager == null) {
			return;
		}
		// Each call creates and stores a new lock that wakes the screen and is held without a
		// timeout until releaseFullWakeLock.
		fullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FULL WAKE LOCK");
		if (fullWakeLock != null) {
			fullWakeLock.acquire();
		}
	}
	
	public static void releaseFullWakeLock() {
		// Releases only the most recently created lock, and only while it is held.
		if (fullWakeLock != null && fullWakeLock.isHeld()) {
			fullWakeLock.release();
		}
	}

	public void SaveDeviceLog(final String deviceLogName) {

		// Copies the application log from the path chosen by getLogFilePath to the given name.
		String applicationLog = getInstance().getLogFilePath(); 
		AppUtils.copyFile(applicationLog, deviceLogName);
	}

	public boolean isAppDebuggable() {
		return (this.isDebuggable);
	}

	public boolean useMetricSystem() {
		final String iso3 = getISO3CountryAtStartUp();
		R66Log.debug(this, "useMetricSystem(): iso3 = " + iso3);
		// Only the United Kingdom and the United States get non-metric units. An empty or
		// unexpected code counts as metric, for example "" or "DEU" give true and "USA" gives
		// false.
		return ((iso3 == null) || (iso3.length() != 3) || (!iso3.equalsIgnoreCase("GBR") && !iso3.equalsIgnoreCase("USA")));
	}

	public void setIsFullScreenApp(boolean bFullScreen) {
		this.m_bIsFullScreenApp = bFullScreen;
	}
	
	public boolean isFullScreenApp() {
		return this.m_bIsFullScreenApp;
	}

	public static void setMapControlVisible(boolean state) {
		s_isMapControlVisible = state;
	}
	
	public static boolean isMapControlVisible() {
		return s_isMapControlVisible;
	}
	
	/**
	 * Returns the field as it stands; this class never assigns it, so it stays null unless set
	 * elsewhere.
	 */
	public BackgroundDownloadService getBackgroundDownloadService() {
		return this.m_BackgroundDownloadService;
	}

	/** Get the IMEI number of the current device.
	 * 
	 * @return always <b>null</b>; the IMEI is not read. */
	public final String getDeviceIMEI() {
		return null;
	}
	
	/** Get the display name of the application.
	 * 
	 * @return {@link java.lang.String} representing application's display name. */
	public final String getDisplayName() {
		return "Magic Earth";
	}
	
	/** Get the name of the application.
	 *
	 * @return {@link java.lang.String} representing application's name. */
	public final String getName() {
		return "magicearth";
	}

	public void onVolumeKeyPressed() {}

	public static int getGPUAntialiasingValue(String zoomPreference) {
		return 0;
	}

	public void setMagneticFieldListenerState(boolean aValue) {
	}
	
}
