package com.cyvelio.android.app;

import android.Manifest;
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
import android.content.res.Configuration;
import android.database.ContentObserver;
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
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.multidex.MultiDexApplication;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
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
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.map.ScreenReceiver;
import com.cyvelio.android.mvc.GenericWebViewActivity;
import com.cyvelio.android.network.NetworkingManager;
import com.cyvelio.android.network.OnlineModeHandler;
import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.GEMError;
import com.cyvelio.android.util.GEMWakeLock;
import com.cyvelio.android.util.KillNotificationsService;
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
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Application object for the app: it owns the engine thread, the system broadcast receivers and
 * observers, the activity stack and shutdown. Most static helpers reach it through getInstance(),
 * so they work only after onCreate() has run.
 */
public class GEMApplication extends MultiDexApplication implements
		EngineManager.IEngineDestroyedListener {

	
	/**
	 * Throws until onCreate() has assigned the instance after super.onCreate(). Code that runs
	 * from the constructor or from super.onCreate() must not call this.
	 */
	public static GEMApplication getInstance() {
		if (instance == null)
			throw new IllegalStateException(
					"Application not created yet!");
		return instance;
	}

	private static GEMApplication instance = null;

	/**
	 * Starts at 60000 ms. onCreate() replaces it with the system screen-off timeout, raised to at
	 * least 15 * MINIMUM_SCREEN_OFF_TIMEOUT = 15000 ms. If the setting is missing, it stays at
	 * 60000 ms.
	 */
	private static int DEFAULT_SCREEN_OFF_TIMEOUT = 1000 * 60;
	private static final int MINIMUM_SCREEN_OFF_TIMEOUT = 1000;
	
	public final int getIconId() {
		return this.getApplicationInfo().icon;
	}

	// Path to the log file.
	private String logFilePath = null;
	
	public EngineManager getEngineManager() {
		return engineManager;
	}

	static private boolean isCallFeatureSupported = true;

	static private boolean isEditContactFeatureSupported = false;

	static private boolean isPickContactFeatureSupported = false;

	static private boolean isMagneticFiedlDetectionSupported = true;

	public static final String ALLOW_LOGGING_IN_RELEASE_MODE = "magicearth.allowLoggingInReleaseMode";
	
	public static final String USER_ACCOUNT = "magicearth.userAccount";
	public static final String USER_ACCOUNT_TYPE = "magicearth.userAccount.type";
	public static final String USER_ACCOUNT_GOOGLE_PLUS = "magicearth.userAccount.googleplus";
	public static final String USER_ACCOUNT_GOOGLE_PLUS_EMAIL = "magicearth.userAccount.googleplus.email";
	public static final String USER_ACCOUNT_GOOGLE_PLUS_ID = "magicearth.userAccount.googleplus.id";
	public static final String USER_ACCOUNT_FACEBOOK = "magicearth.userAccount.facebook";
	public static final String USER_ACCOUNT_FACEBOOK_EMAIL = "magicearth.userAccount.facebook.email";
	public static final String USER_ACCOUNT_FACEBOOK_ID = "magicearth.userAccount.facebook.id";
	public static final String USER_ACCOUNT_TWITTER = "magicearth.userAccount.twitter";
	public static final String USER_ACCOUNT_TWITTER_EMAIL = "magicearth.userAccount.twitter.email";
	public static final String USER_ACCOUNT_TWITTER_ID = "magicearth.userAccount.twitter.id";
	public static final String USER_ACCOUNT_EMAIL = "magicearth.userAccount.email";
	public static final String USER_ACCOUNT_EMAIL_ID = "magicearth.userAccount.email.id";
	public static final String USER_ACCOUNT_EMAIL_PLUS = "magicearth.userAccount.email.plus";
	public static final String USER_ACCOUNT_ID = "magicearth.userAccount.id";
	
	// Broadcast sent to switch the screen off.
	public static final String ACTION_SET_SCREEN_OFF = "magicearth.action.SET_SCREEN_OFF";
	
	// intent to notify application that device orientation has been changed
	public static final String DEVICE_REAL_ORIENTATION = "com.magicearth.device.real.orientation";
	
	/**
	 * Indicates the requested orientation for all Activities.
	 */
	public static int REQUESTED_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

	private static final String PRIVATE_PREFERENCES = "private_prefs";
	private static final String PRIVATE_PREFERENCES_DEVICE_ID_KEY = "DEVICE_ID";

	private ContentObserver screenRotationObserver;

	public static final String APP_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id=";
	public static final String APP_MARKET_LINK = "market://details?id=";
	
	// Permission related strings.
	public static final String LOCATION_PERMISSION_DENIED = "magicearth.permission.location.denied";
	public static final String BACKGROUND_LOCATION_PERMISSION_DENIED = "magicearth.permission.background.location.denied";
	public static final String CAMERA_PERMISSION_DENIED = "magicearth.permission.camera.denied";
	public static final String MICROPHONE_PERMISSION_DENIED = "magicearth.permission.microphone.denied";
	public static final String WRITE_EXTERNAL_STORAGE_PERMISSION_DENIED = "magicearth.permission.write.externalstorage.denied";
	public static final String READ_EXTERNAL_STORAGE_PERMISSION_DENIED = "magicearth.permission.read.externalstorage.denied";
	public static final String GOOGLE_ACCOUNTS_PERMISSION_DENIED = "magicearth.permission.google.accounts.denied";
	public static final String CONTACTS_PERMISSION_DENIED = "magicearth.permission.contacts.denied";
	
	// Power manager and wake lock.
	public static PowerManager.WakeLock fullWakeLock = null;
	
	// X.Y.Z.A.VERSION_STRING
	// X - major (absolute difference due to changes in user functionality)
	// Y - minor (visible functionality differences)
	// Z - year
	// A - week (in the year)
	// VERSION_CODE - is the internal version of the application
	public static final int MIN_VAL = 0;
	public static final int MAX_VAL = 4;
	public static final byte VERSION_MAJOR = 7;
	public static final byte VERSION_MINOR = 1;
	public static final String BUILD_YEAR = "22";
	public static final String BUILD_WEEK = "21";
	public static final String BUILD_SHA1_UI = "DB56A29F";
	public static final String BUILD_SHA1_SDK = "892A73ED";
	public static final String VARIANT_STRING = "Final";
	/**
	 * With the constants above this yields "7.1.22.21.DB56A29F.892A73ED". onCreate() compares it
	 * with the stored "VERSION" preference, so changing any part triggers
	 * onFirstApplicationStart() on the next launch.
	 */
	public static final String VERSION_STRING = VERSION_MAJOR + "."
			+ VERSION_MINOR + "." + BUILD_YEAR + "." + BUILD_WEEK + "."
			+ BUILD_SHA1_UI +"."+BUILD_SHA1_SDK;
	public static final int VERSION_CODE = 2022062479;

 	public static final int APPLICATION_TARGET_SDK_VERSION = 30;
 	public static final int APPLICATION_MIN_SDK_VERSION = 16;
 	public static final String APPLICATION_INTENT = "magicearth://";
	public static final String APPLICATION_NAME = "magicearth";
	public static final String APPLICATION_DISPLAY_NAME = "Magic Earth";
	public static final String APPLICATION_WEBSITE = "www.mapsvendor.example";

	private static boolean isFullScreenMode;
	private static AlertDialog noSDCardDialog;
	private static boolean showedCardWasRemovedWarning;
	private boolean hasNonDisplayedToast;
	private boolean lastNonDisplayedToastStatus;
	private boolean mapViewSingleOnTop = true;
	private Boolean bIsNewVersionFirstRun = null;
	private boolean bHasPreviousVersionInstalled = false;
	private boolean bIsLowMemory = false;
	private boolean isSurfaceDestroyed = false;
	private boolean isDebuggable = false;

	private TelephonyManager telephonyManager;

	// Broadcast Receivers.
	private Use24HoursSettingContentObserver mUse24HoursSettingContentObserver;
	private BroadcastReceiver mPowerManagementReceiver;
	private BroadcastReceiver mCardEventReceiver;
	private BroadcastReceiver mDistanceToDestinationReceiver;
	private BroadcastReceiver mPhoneLanguageReceiver;
	private PhoneStateListener listener;

	private OnlineModeHandler onlineModeHandler;

	private NetworkingManager networkingManager;

	// application activity stack
	private List<Activity> activityStack = new ArrayList<Activity>();

	public enum EApplicationWindowMode {
		EAWMSingleWindow, 
		EAWMMultiWindow
	}
	public static EApplicationWindowMode applicationWindowMode = EApplicationWindowMode.EAWMSingleWindow;
	
	// list of {@link ILifeCycleObserver} observers that will respond to
	// activities state changes of the application
	private List<ILifeCycleObserver> activityObservers = new ArrayList<ILifeCycleObserver>(
			0);

	private CommonUIRequestHandler commonUiRequestHandler;

	private CommonUIStartActivityHandler commonUiSAHandler;

	// indicates current state of the application - whether it's in foreground
	// or in background
	// this flag shall be used by all activities of the applications to validate
	// whether they are in background or foreground. e.g. Activities shall
	// update their states in their onResume() method only if they are in
	// foreground
	private boolean appInForeground = true;

	private EngineManager engineManager = new EngineManager(this);

	private EngineThread engineThread;

	private EngineHandler engineHandler;

	private GEMWakeLock gemWakeLock;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. The
	 * Application is constructed on the main thread, so anything posted here runs there.
	 */
	private Handler uiHandler = new Handler() {
	};
	
   private int naturalDeviceOrientation = Configuration.ORIENTATION_PORTRAIT;

	// Indicates that the application is running in testing mode.
	public static boolean isInTestingMode = false;
	
	public static boolean gpuTypeNotSet;
	public static boolean forcedGPUConfigDefaultValue;

	public boolean isMapViewSingleOnTop() {
		return mapViewSingleOnTop;
	}

	public void setMapViewSingleOnTop(boolean mapViewSingleOnTop) {
		this.mapViewSingleOnTop = mapViewSingleOnTop;
	}

	public boolean isSurfaceDestroyed() {
		return isSurfaceDestroyed;
	}

	public void setIsSurfaceDestroyed(boolean isSurfaceDestroyed) {
		this.isSurfaceDestroyed = isSurfaceDestroyed;
	}

	public void setLastNonDisplayedToastStatus(boolean lastNonDisplayedToastStatus) {
		this.lastNonDisplayedToastStatus = lastNonDisplayedToastStatus;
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
	 * Only the activity the native side treats as current sends the app to background. Stopping an
	 * activity that is covered by another one does nothing.
	 */
	public static void onStopApp(Activity activity) {
		if(activity == Native.getCurrentActivity()) {
			Native.onEnterBackground();
		}
	}

	/**
	 * The logger and the uncaught-exception handler are attached here, before onCreate(), so
	 * failures during the rest of startup are logged as well.
	 */
	public GEMApplication() {
		super();

		GEMLog
				.setApplication(this);

		// attaching an application-wide uncaught exceptions handler
		ApplicationUncaughtExceptionHandler.attach();

		isFullScreenMode = false;
	}

	/**
	 * Initializes the networking related instances.
	 */
	public void init() {
		networkingManager = NetworkingManager.getInstance();
		onlineModeHandler = new OnlineModeHandler();
		StartUpRoutine.initInstance();
	}

	/**
	 * called right after the application engine is initialized.
	 */
	private final void onEngineInit(int errorCode) {

		String engineUUID = Native.GetEngineUUID();
		GEMLog.debug(GEMApplication.class, "Device ID: {0}",
				engineUUID);
		
		this.persistUUID(engineUUID);
	}

	/**
	 * Returns the {@link NetworkingManager}
	 * 
	 */
	public final NetworkingManager getNetworkingManager() {
		return networkingManager;
	}

	/**
	 * Returns the {@link OnlineModeHandler}
	 * 
	 */
	public final OnlineModeHandler getOnlineModeHandler() {
		return onlineModeHandler;
	}

	public Handler getUIHandler() {
		return uiHandler;
	}

	/**
	 * Gets the {link {@link #commonUiRequestHandler}
	 */
	public final CommonUIRequestHandler getCommonUiRequestHandler() {
		if (commonUiRequestHandler == null)
			commonUiRequestHandler = new CommonUIRequestHandler();

		return commonUiRequestHandler;
	}

	public final CommonUIStartActivityHandler getCommonUIStartActivityHandler() {
		if (commonUiSAHandler == null)
			commonUiSAHandler = new CommonUIStartActivityHandler();

		return commonUiSAHandler;
	}

	/**
	 * Pairs with the wait loop in onCreate(). The field is set first and all waiters are then
	 * woken under this object's lock, so the loop sees a non-null handler when it re-checks.
	 */
	public void setEngineHandler(EngineHandler engineHandler) {
		this.engineHandler = engineHandler;
		synchronized (this) {
			notifyAll();
		}
	}

	public EngineHandler getEngineHandler() {
		return engineHandler;
	}

	public GEMWakeLock getGEMWakeLock() {

		if (gemWakeLock == null) {
			gemWakeLock = new GEMWakeLock(this);
		}
		return gemWakeLock;
	}

	/**
	 * Exit the application.
	 */
	public void exitApplication() {
		// The icon is hidden and the native side is told the app is about to exit before teardown
		// starts. terminateApplication() ends in System.exit(0), so nothing after it runs.
		AppUtils.hideApplicationIconInStatusBar();
		Native.setAppIsAboutToExit();
		this.terminateApplication();
	}

	/**
	 * Checks if an SD card is mounted in a device.
	 * 
	 * @return True if there is an SD card present in the device.
	 */
	public static boolean isSdCardPresent() {

		String state = Environment.getExternalStorageState();

		// If it is mounted.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Starts the power management broadcast receiver.
	 */
	public void startPowerManagementReceiver() {

		// Registers at most once while the field is non-null, so repeated start calls do not add
		// duplicate registrations.
		if (mPowerManagementReceiver == null) {

			// Intent filter that filters what actions and data the receiver
			// reacts to.
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

			mPowerManagementReceiver = new ScreenReceiver();
			registerReceiver(mPowerManagementReceiver, intentFilter);
		}
	}

	/**
	 * Stops the power management broadcast receiver.
	 */
	public void stopPowerManagementReceiver() {

		if (mPowerManagementReceiver != null) {

			try {
				unregisterReceiver(mPowerManagementReceiver);
			} catch (Throwable err) {
				GEMLog.error(GEMApplication.class, "GEMApplication.stopPowerManagementReceiver() - Encountered error (" + err.getClass().getSimpleName() + "): " + err.getMessage());
			}
		}
	}

	/**
	 * Checks if the no SD card dialog is showing.
	 * 
	 * @return True if the dialog is showing.
	 */
	public static boolean isNoSDCardDialogShowing() {
		return noSDCardDialog != null && noSDCardDialog.isShowing();
	}

	/**
	 * Hide the no SD card dialog.
	 */
	public static void hideNoSDCardDialog() {

		// The reference is dropped even when the dialog was not showing, so the next removal event
		// builds a new dialog.
		if (isNoSDCardDialogShowing()) {
			noSDCardDialog.dismiss();
		}
		noSDCardDialog = null;
	}

	/**
	 * Check if SD card has been inserted.
	 */
	public static void sdcardMounted() {

		// The native side is told only once the engine exists. Before that, the event is not
		// forwarded.
		if (GEMApplication.getInstance().isEngineInitialized()) {
			Native.mediaCardEvent(true);
		}

		// SD card insertion - dismiss dialog
		hideNoSDCardDialog();
		showedCardWasRemovedWarning = false;
		
		// Rendering is restarted only when all of these hold: the engine is up, the app is in
		// foreground, the renderer is stopped, and the top activity is the map. Other screens keep
		// their own rendering state.
		if (getInstance().isEngineInitialized()
				&& getInstance().isAppInForeground()
				&& !Native.isRendererActive()) {
			
			Activity activity = Native.getTopActivity();
			if (activity != null) {
				if (activity instanceof MainMapActivity) {
					Native.startRendering();
				}
			}
		}
	}

	/**
	 * Starts the card event broadcast receiver.
	 */
	public void startCardEventReceiver() {

		if (mCardEventReceiver == null) {

			// Intent filter that filters what actions and data the receiver
			// reacts to.
			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
			intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
			// Media broadcasts carry a file: URI. Without this scheme the filter would match none
			// of the actions above.
			intentFilter.addDataScheme("file");

			mCardEventReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();

					// A mount counts only after a removal warning was shown. A mount broadcast
					// with no earlier removal leaves the engine and dialogs alone.
					if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

						// Call the mediaCardEvent() only if the 'Card Removed'
						// warning was displayed.
						if (showedCardWasRemovedWarning) {
							sdcardMounted();
						}
					}
					else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
							|| action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
							|| action.equals(Intent.ACTION_MEDIA_EJECT)
							|| action.equals(Intent.ACTION_MEDIA_REMOVED)) {
						if (getInstance().isEngineInitialized()) {
							Native.mediaCardEvent(false);
						}

						final Activity activity = Native.getTopActivity();

						if (activity != null)
						{
							// Only the first removal event shows the dialog. Later unmount, eject
							// or removal broadcasts are ignored until sdcardMounted() clears the
							// flag. The flag is set even when the activity is finishing and no
							// dialog is shown.
							if (showedCardWasRemovedWarning == false)
							{
								showedCardWasRemovedWarning = true;

								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage(R.string.eStrCardRemovedLenovo);
								builder.setCancelable(false);
								builder.setPositiveButton(R.string.eStrExit,
										new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int id) {
												GEMApplication.getInstance().exitApplication();
												dialog.cancel();
											}
										});

								// The dialog is stored statically so that hideNoSDCardDialog() can
								// dismiss it when the card comes back.
								noSDCardDialog = builder.create();
								if (!activity.isFinishing())
									noSDCardDialog.show();
							} // showedCardWasRemovedWarning
						} // activity != null
					} // Check for action
				}
			};

			registerReceiver(mCardEventReceiver, intentFilter);
		}
	}

	/**
	 * Stops listening to the card event.
	 */
	public void stopCardEventReceiver() {

		if (mCardEventReceiver != null) {
			try {
				unregisterReceiver(mCardEventReceiver);
			} catch (Throwable err) {
				GEMLog.error(GEMApplication.class, "GEMApplication.stopCardEventReceiver() - Encountered error (" + err.getClass().getSimpleName() + "): " + err.getMessage());
			}
		}
	}

	/**
	 * Starts the telephone manager and the phone state listener.
	 */
	public void startTelephonyManager() {
		GEMLog.debug(this, "GEMApplication.startTelephonyManager()");
		
		// The listener is created only once, on the first call. getTelephonyManager() calls this
		// lazily, so any early caller also installs the call-state listener.
		if (telephonyManager == null) {

			try {
				telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

				// Create a telephony state listener.
				listener = new PhoneStateListener() {

					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
						GEMLog.debug(this, "PhoneStateListener.onCallStateChanged(): state = " + state);
						
						// Notify the core with the new phone call state.
						if (getInstance().isEngineInitialized()) {
							Native.setPhoneCallState(state);
						}
					}
				};
				// Only call-state changes are listened for. Each one is forwarded to the native
				// side, but only once the engine is initialized.
				telephonyManager.listen(
						listener, 
						PhoneStateListener.LISTEN_CALL_STATE);
			}
			catch (Throwable err) {
				GEMLog.error(this, "GEMApplication.startTelephonyManager(): error = " + err.getMessage());
			}
		}
	}

	/**
	 * Gets the telephone manager.
	 * 
	 * @return Telephone manager.
	 */
	public TelephonyManager getTelephonyManager() {
		// If getSystemService failed inside startTelephonyManager(), the error is only logged and
		// this can still return null.
		if (telephonyManager == null) {
			startTelephonyManager();
		}
		return telephonyManager;
	}

	/**
	 * Starts the phone language broadcast receiver.
	 */
	public void startPhoneLanguageReceiver() {

		if (mPhoneLanguageReceiver == null) {

			// Create a language receiver.
			mPhoneLanguageReceiver = new BroadcastReceiver() {

				// Keep the current application locale.
				private Locale currentLocale = getApplicationContext().getResources()
						.getConfiguration().locale;
				
				@Override
				public void onReceive(Context context, Intent intent) {
					
					if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {

						// Check if the language has changed.
						Configuration config = context.getResources().getConfiguration();
						Locale newLocale = config.locale;
						// currentLocale is captured when the receiver is created and is never
						// updated. Any configuration change whose locale differs from it exits the
						// whole app, and other configuration changes are ignored.
						if (!currentLocale.equals(newLocale)) {
							// Release a forced landscape orientation of the map activity.
							Activity currentActivity = Native.getTopActivity();
							if (currentActivity != null
									&& currentActivity instanceof MainMapActivity) {
								MainMapActivity mainMapActivity = (MainMapActivity) currentActivity;
								// A forced landscape request on the map activity is reset to
								// unspecified before the app exits.
								if (mainMapActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
									mainMapActivity
											.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								}
							}
							
							// Completely exit the application.
							exitApplication();
						}
					}
				}
			};

			// Create an intent filter, specify that the receiver reacts
			// only to configuration changes and register the receiver.
			IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
			registerReceiver(mPhoneLanguageReceiver, filter);
		}
	}

	/**
	 * Stops listening to the phone language change.
	 */
	public void stopPhoneLanguageReceiver() {

		if (mPhoneLanguageReceiver != null) {
			try {
				unregisterReceiver(mPhoneLanguageReceiver);
			} catch (Throwable err) {
				GEMLog.error(GEMApplication.class, "GEMApplication.stopPhoneLanguageReceiver() - Encountered error (" + err.getClass().getSimpleName() + "): " + err.getMessage());
			}
			mPhoneLanguageReceiver = null;
		}
	}

	/**
	 * Starts the distance to destination receiver.
	 */
	public void startDistanceToDestinationReceiver() {

		if (mDistanceToDestinationReceiver == null) {

			// Create a receiver for distance to destination queries.
			mDistanceToDestinationReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();
					// The request is answered with a
					// "com.cyvelio.magicearth.DISTANCE_TO_DESTINATION" broadcast. Its int
					// extra "distance" holds whatever Native.getDistanceToDestination() returns.
					if (action != null
							&& action.equals("com.cyvelio.magicearth.GET_DISTANCE_TO_DESTINATION")) {

						// Get the distance and send the
						// "DISTANCE_TO_DESTINATION" broadcast.
						int distance = Native.getDistanceToDestination();
						Intent newIntent = new Intent(
								"com.cyvelio.magicearth.DISTANCE_TO_DESTINATION");
						newIntent.putExtra("distance", distance);
						sendBroadcast(newIntent);
					}
				}
			};

			// Create an intent filter that filters what actions and data
			// the receiver reacts to and register the receiver.
			IntentFilter filter = new IntentFilter(
					"com.cyvelio.magicearth.GET_DISTANCE_TO_DESTINATION");
			registerReceiver(mDistanceToDestinationReceiver, filter);
		}
	}

	/**
	 * Stops the distance to destination receiver.
	 */
	public void stopDistanceToDestinationReceiver() {

		if (mDistanceToDestinationReceiver != null) {
			try {
				unregisterReceiver(mDistanceToDestinationReceiver);
			} catch (Throwable e) {
			}
			mDistanceToDestinationReceiver = null;
		}
	}

	public void startUse24HoursSettingObserver() {

		if (mUse24HoursSettingContentObserver == null) {
			// One observer instance is reused, and it is registered again on every call.
			// stopUse24HoursSettingObserver() unregisters that same instance.
			mUse24HoursSettingContentObserver = new Use24HoursSettingContentObserver(new Handler());
		}

		// notifyForDescendants is true, so changes under the TIME_12_24 URI also reach the
		// observer.
		this.getApplicationContext().
			getContentResolver().
				registerContentObserver(Settings.System.getUriFor(Settings.System.TIME_12_24), true, mUse24HoursSettingContentObserver);
	}
	
	public void stopUse24HoursSettingObserver(){
		if (mUse24HoursSettingContentObserver != null) {
			this.getApplicationContext().getContentResolver().unregisterContentObserver(mUse24HoursSettingContentObserver);
		}
	}
	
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
			
			Native.hourNotationChanged();
		}
	}

	/**
	 * Prints some device info to the log.
	 */
	public final void printDeviceInfo() {

		GEMLog.debug(this, "Build.BOARD = " + Build.BOARD);
		GEMLog.debug(this, "Build.BRAND = " + Build.BRAND);
		GEMLog.debug(this, "Build.CPU_ABI = " + Build.CPU_ABI);
		GEMLog.debug(this, "Build.DEVICE = " + Build.DEVICE);
		GEMLog.debug(this, "Build.DISPLAY = " + Build.DISPLAY);
		GEMLog.debug(this, "Build.ID = " + Build.ID);
		GEMLog.debug(this, "Build.MANUFACTURER = " + Build.MANUFACTURER);
		GEMLog.debug(this, "Build.MODEL = " + Build.MODEL);
		GEMLog.debug(this, "Build.PRODUCT = " + Build.PRODUCT);
		GEMLog.debug(this, "Build.TYPE = " + Build.TYPE);
		GEMLog.debug(this, "Build.VERSION.CODENAME = " + Build.VERSION.CODENAME);
		GEMLog.debug(this, "Build.VERSION.INCREMENTAL = " + Build.VERSION.INCREMENTAL);
		GEMLog.debug(this, "Build.VERSION.RELEASE = " + Build.VERSION.RELEASE);
		GEMLog.debug(this, "Build.VERSION.SDK = " + Build.VERSION.SDK);
		GEMLog.debug(this, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
	}

	/**
	 * Terminates the application.
	 */
	public final void terminateApplication() {
		// Teardown order: receivers and observers are stopped, then the backlight is turned off,
		// then networking is released and notifications are cleared, and only then is the engine
		// destroyed.
		try {
			// Stop receivers and observers.
			stopPowerManagementReceiver();
			stopCardEventReceiver();
			stopPhoneLanguageReceiver();
			stopUse24HoursSettingObserver();
			stopDistanceToDestinationReceiver();
			if (gemWakeLock != null) {
				gemWakeLock.setBacklightOn(false, true);
			}

			// Clear all notifications in every case.
			NetworkingManager.releaseInstance();
			NotificationManager mgr = (NotificationManager) getSystemService(
							Context.NOTIFICATION_SERVICE);
			if (mgr != null) {
				mgr.cancelAll();
			}

			KillNotificationsService.stop();

			// Check whether the engine is initialized.
			if (engineManager.isEngineInitialized()) {
				// When the engine is up, shutdown finishes through the onEngineDestroyed()
				// callback. Otherwise onApplicationReadyToTerminate() is called directly, so both
				// paths end in the same place.
				engineManager.destroyEngine(this);
			} else {
				onApplicationReadyToTerminate();
			}
		} catch (Exception ex) {
			// On any exception, shutdown still goes ahead and ends in
			// onApplicationReadyToTerminate(), so the process exits regardless.
			GEMLog.error(this,
					"While terminating app the following error was encountered ");
			ex.printStackTrace();
			super.onTerminate();
			onApplicationReadyToTerminate();
		}
	}
	
	@Override
	public void onEngineDestroyed() {
		//if this callback is received
		//onApplicationReadyToTerminate should be called at the end
		//in all other cases you shall call it explicitly (e.g. in GEMApplication.terminateApplication)
		onApplicationReadyToTerminate();
	}
	
	/**
	 * Last step of every shutdown path. Sound resources are released first, then the tracked
	 * activities are finished, and System.exit(0) ends the process.
	 */
	private final void onApplicationReadyToTerminate() {
		// Release SoundSession and sound players resources
		SoundManager.getInstance().getSoundSession().release();
		SoundManager.getInstance().getVoiceRecorder().release();
		SoundManager.getInstance().getTTSPlayer().release();
		SoundManager.getInstance().getPCMPlayer().release();
		
		if (activityStack != null) {
			while (activityStack.size() > 0) {
				Activity activity = activityStack.remove(0);
				if (activity != null) {
					activity.finish();
				}
			}
		}
		GEMLog.warn(GEMApplication.class,"GEMApplication.onApplicationReadyToTerminate()!");
		super.onTerminate();
        // Nothing after this call runs. Callers of terminateApplication() or exitApplication()
        // never get control back.
        System.exit(0);
	}

	/**
	 * Issues a "fail" message for the scenario when no SD card is present on
	 * the device.
	 * 
	 * @param activity
	 *            The activity in which the message will be displayed.
	 */
	public static final void failSDCardNotPresent(Activity activity) {

		// Shares the static noSDCardDialog slot with the removal warning. Pressing OK terminates
		// the whole application, not just this activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.eStrStorageCardRemovedExitApp);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.eStrOk,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						GEMApplication.getInstance().terminateApplication();
					}
				});
		noSDCardDialog = builder.create();
		noSDCardDialog.show();
	}

	/**
	 * Returns the ISO 3166-1 alpha-3 format of the country code
	 * as it was at application's startup.
	 * @return String representing the 
	 * ISO 3166-1 alpha-3 format of the country code
	 * as it was at application's startup.
	 */
	public final String getISO3CountryAtStartUp() {
				
		// Source priority: network country, then SIM country, then the configuration locale. A
		// non-empty telephony code replaces the locale country.
		Locale loc = null;
		if (getResources() != null
				&& getResources().getConfiguration() != null) {
			loc = getResources().getConfiguration().locale;
		}
		
		String networkCountryISO = getTelephonyManager().getNetworkCountryIso();
		if (networkCountryISO == null || networkCountryISO.equals("")) {
			networkCountryISO = telephonyManager.getSimCountryIso();
		}
		if (networkCountryISO != null && !networkCountryISO.equals("")) {
			// for comparisons like "US" and "GB" case does not matter
			loc = new Locale("", networkCountryISO);
		}
		
		// Locale.getISO3Country() throws MissingResourceException when no three-letter code exists
		// for the country. If no locale was found at all, the result is "".
		return loc != null ? loc.getISO3Country() : "";
	}

	/**
	 * Returns the serial number of this device.
	 * 
	 * The "ro.serialno" system property is read through a static method of
	 * the hidden android.os.SystemProperties class.
	 * 
	 */
	public final String getDeviceSerialNumber() {
		// Variables to preserve and initialize.
		Method methodGet;
		Object methodGetReceiver;
		Object methodGetArgs[];

		// android.os.SystemProperties is a hidden platform class, so it is reached through
		// reflection. Each of the four listed failures is logged and falls through to return null.
		try {
			// Get the class.
			Class<?> classSystemProperties = Class
					.forName("android.os.SystemProperties");

			// Get the method of interest
			methodGet = classSystemProperties.getMethod("get", String.class);

			// The receiver is ignored for a static method
			methodGetReceiver = classSystemProperties;

			// Prepare the parameters to pass to 'get(String)' method.
			methodGetArgs = new Object[1];
			methodGetArgs[0] = "ro.serialno"; // Serial number property of the
												// device.

			// Invoke the static method 'get(String)' of class 'android.os.SystemProperties'
			// and return the result.
			return (String) methodGet.invoke(methodGetReceiver, methodGetArgs);
		} catch (ClassNotFoundException e) {
			GEMLog.error(GEMApplication.class,
					"ERROR! Unable to find class 'android.os.SystemProperties'",
					e);
		} catch (NoSuchMethodException e) {
			GEMLog
					.error(GEMApplication.class,
							"ERROR! Unable to find static method 'get(String)' in class 'android.os.SystemProperties'",
							e);
		} catch (InvocationTargetException e) {
			GEMLog
					.error(GEMApplication.class,
							"ERROR! Unable to invoke static method 'get(String)' in class 'android.os.SystemProperties'",
							e);
		} catch (IllegalAccessException e) {
			GEMLog
					.error(GEMApplication.class,
							"ERROR! Access denied to static method 'get(String)' in class 'android.os.SystemProperties'",
							e);
		}

		// If not successful (exception thrown or something...),
		// return null to indicate - no serial number available.
		return null;
	}

	/**
	 * Always returns null. getRawDeviceIdentification() therefore moves on to the serial number.
	 */
	public final String getDeviceIMEI() {
		return null;
	}

	/**
	 * Returns the MAC address of the "localhost" network interface, written in
	 * capital letters. The result is returned in the following format:
	 * "001B62E52527";
	 * 
	 * @return The MAC address or null if not available.
	 */
	public final String getDeviceMAC() {
		// Returns null when there is no "localhost" interface or it has no hardware address. A
		// SocketException is logged and also gives null.
		String result;
		try {
			// Get the network interface.
			NetworkInterface networkInterface = NetworkInterface.getByName("localhost");

			if (networkInterface != null) {
				// Variable to hold the MAC address.
				byte[] b = networkInterface.getHardwareAddress();

				if (b != null) {
					StringBuilder sb = new StringBuilder();

					// Append each byte as two hex digits.
					for (int i = 0; i < b.length; i++) {
						// Each byte becomes two uppercase hex digits, e.g. bytes 0x00 0x1B give
						// "001B". A 6-byte address gives 12 characters.
						sb.append(String.format("%02X", b[i]));
					}

					result = sb.toString();
					return result;
				}
			}
		}
		catch (SocketException e) {
			GEMLog.error(GEMApplication.class,
					"ERROR! Unable to retrieve device's MAC address!", e);
		}

		return null;
	}
	
	/**
	 * Uppercase form of a fresh random UUID, 36 characters including the dashes. It is different
	 * on every call.
	 */
	public final String getRandomUuid() {
		String uuid = UUID.randomUUID().toString();
		uuid = uuid.toUpperCase();
		return uuid;
	}
	
	public final String getPreferencesDeviceID () {
		SharedPreferences preferences = getSharedPreferences(PRIVATE_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, null); 
	}
	
	/**
	 * Writes only when nothing non-empty is stored yet, so the first engine UUID to arrive is kept
	 * from then on. A stored empty string counts as missing and is overwritten.
	 */
	public final void persistUUID(String persistedUUID) {
		String uuid = getPreferencesDeviceID();
		
		if (uuid == null || uuid.isEmpty()) {
			SharedPreferences preferences = getSharedPreferences(PRIVATE_PREFERENCES,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, persistedUUID);
			editor.apply();
		}
	}
	
	/**
	 * Only null triggers the fallback, so a stored empty string is returned as is. The random UUID
	 * is not saved, so until persistUUID() runs, each call returns a different value.
	 */
	public final String getDeviceId_2() {
		String deviceId = getPreferencesDeviceID();
		
		if (deviceId == null) {
			deviceId = getRandomUuid();
		}
		
		return deviceId;
	}
	
	/**
	 * @return The persisted device ID or, if none was persisted, a random UUID.
	 */
	public final String getDeviceIdentification() {
		return getDeviceId_2();
	}

	/**
	 * @return The device IMEI (if available), the serial no (if IMEI is not
	 *         available) or MAC address (if both IMEI and serial no are not
	 *         available), fitted to 16 characters. If all methods fail,
	 *         "0000000000000000" is returned instead.
	 */
	public final String getDeviceIdentificationOld() {
		// The result is always exactly 16 characters. Shorter IDs are left-padded with '0' and
		// longer IDs keep their last 16 characters.
		String deviceID = getRawDeviceIdentification();

		final int DEVICE_ID_REQUIRED_LENGTH = 16;

		if (deviceID==null)
			return "0000000000000000";

		final int deviceIDLength = deviceID.length();

		if (deviceIDLength==DEVICE_ID_REQUIRED_LENGTH)
			return deviceID;

		if (deviceIDLength<DEVICE_ID_REQUIRED_LENGTH) {
			GEMLog.warn(GEMApplication.class, "WARNING. Device identification string is shorter than required length.");
			// For example, "ABC123" (6 chars) gets 10 zeros prepended and becomes
			// "0000000000ABC123".
			return "0000000000000000".substring(0, DEVICE_ID_REQUIRED_LENGTH - deviceIDLength) + deviceID;
		}

		// Otherwise the device identification string must be longer than the required length (i.e. 16 digits)
		GEMLog.warn(GEMApplication.class, "WARNING. Device identification string is longer than required length.");
		// For example, a 20-character ID drops its first 4 characters and keeps characters 4 to
		// 19.
		return deviceID.substring(deviceIDLength - DEVICE_ID_REQUIRED_LENGTH);
	}

	public final String getLocaleDecimalSeparator() {
		DecimalFormatSymbols symbols = DecimalFormatSymbols
				.getInstance(Locale.getDefault());
		// The char separator is returned as a one-character String.
		return "" + symbols.getDecimalSeparator();
	}

	public final String getLocaleGroupingSeparator() {
		DecimalFormatSymbols symbols = DecimalFormatSymbols
				.getInstance(Locale.getDefault());
		return "" + symbols.getGroupingSeparator();
	}

	/**
	 * @return Device identification number or null, if none available.
	 */
	private final String getRawDeviceIdentification() {

		String deviceId;

		// First try to get the IMEI.
		deviceId = getDeviceIMEI();
		// getDeviceIMEI() returns null, so in practice the serial number is the first source that
		// can succeed, and the MAC address is the last.
		if (deviceId!=null) {
			GEMLog.debug(GEMApplication.class, "Found device identification (IMEI): " + deviceId);
			return deviceId;
		}

		GEMLog.warn(this, "WARNING! - Device IMEI is null!");

		// If an IMEI is not available, try to get the device's
		// serial number.
		deviceId = getDeviceSerialNumber();
		if (deviceId!=null) {
			GEMLog.debug(GEMApplication.class, "Found device identification (Serial no.): " + deviceId);
			return deviceId;
		}

		GEMLog.warn(this, "WARNING! - Device serial no. is null!");

		// As a last resort, use the MAC address.
		deviceId = getDeviceMAC();
		if (deviceId!=null) {
			GEMLog.debug(GEMApplication.class, "Found device identification (MAC): " + deviceId);
			return deviceId;
		}

		// Otherwise return this anomaly.
		GEMLog.warn(this, "WARNING! - No device identification method available!");
		return null;
	}

	/**
	 * Returns the application display name.
	 */
	public final String getDisplayName() {
		return APPLICATION_DISPLAY_NAME;
	}

	/**
	 * Returns the application name.
	 */
	public final String getName() {
		return APPLICATION_NAME;
	}

	/**
	 * Checks if the Engine is initialized.
	 * 
	 * @return True if the Engine is initialized.
	 */
	public boolean isEngineInitialized() {
		return engineManager.isEngineInitialized();
	}

	public boolean allowLoggingInReleaseMode() {
		String prefVal = getStringPreferenceValue(ALLOW_LOGGING_IN_RELEASE_MODE);
		
		// Only the exact, case-sensitive value "true" enables logging. A missing key or any other
		// value disables it.
		if (prefVal != null && prefVal.equals("true")) {
			return true;
		} 
		
		return false;
	}

	/**
	 * adds an activity to the application event stack.
	 * 
	 */
	public void addActivityToStack(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes an activity from the application stack
	 */
	public Activity removeActivityFromStack(Activity activity) {
		// Removes the first equal entry, if any. The argument is returned whether or not it was in
		// the stack.
		activityStack.remove(activity);
		
		return activity;
	}

	/**
	 * gets the most recently opened WebView of all on the activity stack
	 * 
	 * @return new most recent WebView or null
	 */
	public WebView getMostRecentWebViewFromStack() {
		WebView result = null;
		if (null == activityStack || activityStack.size() <= 0) {
			return result;
		}

		// Scans from the top of the stack down, so the most recently added web view activity wins.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity act = activityStack.get(i);
			if (act instanceof GenericWebViewActivity) {
				result = ((GenericWebViewActivity) act).getWebView();
				break;
			}
		}
		return result;
	}

	/**
	 * searches stack for the bottom-most MainMapActivity
	 * @return {@link MainMapActivity} or null
	 *         if no map available in the current activity stack
	 * 
	 */
	public MainMapActivity getBaseMapActivity() {
		MainMapActivity currentMapActivity = null;
		if (null == activityStack || activityStack.size() <= 0) {
			return currentMapActivity;
		}
		// Scans from the bottom of the stack up, so the oldest map activity is returned, not the
		// most recent one.
		for (int i = 0; i < activityStack.size(); i++) {
			Activity activity = activityStack.get(i);
			if ((activity != null) && (activity instanceof MainMapActivity)) {
				currentMapActivity = (MainMapActivity) activity;
				break;
			}
		}

		return currentMapActivity;
	}

	/**
	 * goes down the activity stack and finishes all activities that are beneath 
	 * <code>actBellow</code> act whereas if <code>actBellow</code> is found in the stack
	 * it won't be finished
	 * @param actBellow
	 */
	public void finishActivitiesBellow(Activity actBellow) {
		// Activities are removed and finished until exactly one remains. If actBellow is in the
		// stack, that one is actBellow; otherwise it is the bottom-most activity. Activities above
		// actBellow are finished as well.
		if (activityStack.size() <= 0) {
			return;
		}
		while(activityStack.size() > 1){
			int position = activityStack.size() - 1;
			Activity act = activityStack.get(position);
			// When actBellow is on top, the entry just under it is taken instead, so actBellow is
			// never removed.
			if (act.equals(actBellow)) {
				position --;
			}
			Activity targetActivity = activityStack.remove(position);
			
			targetActivity.finish();
		}
	}
	
	public final int getNrfOpenActivities() {
		return activityStack.size();
	}
	
	/**
	 * Returns the top most activity from application activity stack.
	 */
	public Activity getTopStackActivity() {
		
		if (activityStack != null && activityStack.size() > 0) {
			
			return activityStack.get(activityStack.size() - 1);
		}
		
		return null;
	}
	
	
	/**
	 * adds a {@link ILifeCycleObserver} observer to the application.
	 * Every time an activity enters (foreground or background state) 
	 * all observers regarding this activity will be informed of this change
	 */
	public void addLifeCycleObserver(ILifeCycleObserver observer) {
		activityObservers.add(observer);
	}
	

	/**
	 * removes a {@link ILifeCycleObserver} observer from the application
	 */
	public void removeLifeCycleObserver(ILifeCycleObserver observer) {
		activityObservers.remove(observer);
	}
	

	/**
	 * Stores the foreground state and notifies all observers by calling
	 * {@link ILifeCycleObserver#activityOn(boolean)}.
	 * 
	 * @param notify
	 *            true if the application is in foreground, false otherwise
	 */
	public void notifyLifeCycleObservers(boolean notify) {
		// The foreground flag is set before any observer runs, so observers that query
		// isAppInForeground() see the new state.
		setAppInForeground(notify);

		// Work with a copy of the list.
		List<ILifeCycleObserver> observers = new ArrayList<ILifeCycleObserver>(activityObservers);
		// Iterates over a copy, so observers can add or remove observers from inside activityOn()
		// without a ConcurrentModificationException.
		for (ILifeCycleObserver lifeCycleObserver : observers) {
			lifeCycleObserver.activityOn(notify);
		}
		
	}

	/**
	 * Synchronized because the flag is read and written from different threads. Activities rely on
	 * it to decide whether to update state in onResume().
	 */
	public synchronized boolean isAppInForeground() {
		return appInForeground;
	}

	public synchronized void setAppInForeground(boolean appInForeground) {
		this.appInForeground = appInForeground;
	}

	/**
	 * @return true if no data folder existed at startup and no previous
	 * version of the application was installed
	 */
	public final boolean isFirstRun() {
		// Both conditions must hold: no data folder existed at startup and no "VERSION" preference
		// was found. An upgrade is therefore not a first run, even though isNewVersionFirstRun()
		// is true for it.
		return (AppUtils.hasDataFolderAtStartup() == false && bHasPreviousVersionInstalled == false);
	}
	
	/**
	 * runs when a new version of the application starts for the first time
	 */
	private final void onFirstApplicationStart()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);		

		// Remove native libraries if available.
		File nativeLibDirective = AppUtils.getApplicationNativeLibraryDirectory(this);
		
		File[] fileArr = nativeLibDirective.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".so");
			}
		});
		
		if (fileArr != null && fileArr.length > 0) {
			for (File libFile : fileArr) {
				// Each .so file in the app's native library directory is deleted, and every
				// result, success or failure, is logged.
				boolean isDeleted = libFile.delete();
				GEMLog.warn(GEMApplication.class, 
						"Native library ( " + libFile.getAbsolutePath() + " ) "
						+ (isDeleted ? "was successfully deleted." : "WAS NOT DELETED!"));
			}
		}
		
        // This step is skipped when the card resource path was never initialized, for example when
        // AppUtils.init() did not run.
        if (AppUtils.APP_RES_PATH_MMC != null) { 
			// Remove the GPS log file if available
			File gpsLogDir = new File(AppUtils.APP_RES_PATH_MMC);
			fileArr = gpsLogDir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return filename.startsWith("GpsLog_");
				}
			});
			
			if (fileArr != null && fileArr.length > 0) {
				for (File file : fileArr) {
					file.delete();
				}
			}
			
			// Remove TrackGPS.txt.
			File trackGpsFile = new File(gpsLogDir, "TrackGPS.txt");
			// The file is created if missing and then deleted, so after this block it is absent
			// whether or not it existed before.
			if (!trackGpsFile.exists()) {
				try {
					trackGpsFile.createNewFile();
				} catch (IOException e) {
					GEMLog.error(GEMApplication.class, "ERROR! Could not create 'TrackGPS.txt' file!");
				}
			}
			if (trackGpsFile.exists()) {
				trackGpsFile.delete();
			}
        }
		
		// Set VERSION in preferences to prevent application from calling onFirstApplicationStart() next time
		// unless Version is changed in the sources
		preferences.edit().putString("VERSION", VERSION_STRING).commit();
	}
	
	/**
	 * @return true if application runs first time after install or upgrade or false in all other cases
	 */
	public boolean isNewVersionFirstRun() {
		return (bIsNewVersionFirstRun!= null && bIsNewVersionFirstRun);
	}

	@Override
	public void onCreate() {

		GEMLog.debug(this, "GEMApplication.onCreate()");

		// This runs before super.onCreate() and before the instance is set, so nothing here may
		// call getInstance().
		AppUtils.renderOnUiThread = true;
		
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			   .build());
		
		// Read before super.onCreate(): 0 for the auto-rotate setting gives
		// SCREEN_ORIENTATION_USER, any other value gives FULL_SENSOR.
		REQUESTED_ORIENTATION = this.getRequestedOrientation();

		// The static instance is assigned only after this call returns. getInstance() still throws
		// while super.onCreate() is running.
		super.onCreate();

		// use GEMApplication.getInstance() to get
		// the instance of the application
		instance = this;

		// Determine first run by the available VERSION key in the preferences.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing "VERSION" key means a fresh install or data written without it. A different
		// value means an upgrade or downgrade. Either way the first-start cleanup runs.
		final String currentVersion = preferences.getString("VERSION", null);
		// Recorded before the preferences may be cleared below, so isFirstRun() reflects the state
		// found at launch.
		bHasPreviousVersionInstalled = (currentVersion != null);
		
		boolean bIsINewFirstRun = false;
		if (currentVersion == null 
				|| !currentVersion.equals(VERSION_STRING)) {
			bIsINewFirstRun = true;
			// Only when no version was stored are all default preferences wiped. An upgrade keeps
			// the user's preferences.
			if (currentVersion == null) {
				// VERSION value not found in preferences.
				// Clear all values to check for update
				preferences.edit().clear().commit();
			}
				
			// VERSION is written at the end of onFirstApplicationStart(). If the cleanup crashes
			// before that point, it runs again on the next launch.
			onFirstApplicationStart();
		}
		bIsNewVersionFirstRun = bIsINewFirstRun;

		GEMLog.setLogLevel(AppUtils.getLogLevel());

		// The listener is registered before the engine thread starts, so the
		// initialization-finished callback cannot fire before anyone is listening.
		engineManager.add(new EngineManager.EngineInitializationAdapter() {

			@Override
			public void onEngineInitializationFinished(int errorCode) {
				GEMApplication.this.onEngineInit(errorCode);
			}
		});

		// start a separate thread for the engine & call onCreate
		engineThread = new EngineThread();
		engineThread.start();
		
		// Wait the engine handler to be initialized
		// if the engine handler is not initialized, access to it may result a crash
		// but the engine handler has to be initialized BEFORE
		// the application activities are ready (GEMApplication.onCreate()
		// is called before the startup activities are created)!
		synchronized (this) {
			// Blocks the main thread until EngineThread publishes its handler through
			// setEngineHandler(). Activities created after onCreate() depend on it. On
			// interruption the wait ends and startup continues, possibly with a null handler.
			try {
				while(engineHandler == null) {
					this.wait();
				}
			} catch (InterruptedException e) {
				// we continue with the execution
			}
		}

		// Initialize isDebugabble flag.
		isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		try {
			// Worked values: a system timeout of 10000 ms becomes 15000 ms, while 120000 ms stays
			// 120000 ms.
			DEFAULT_SCREEN_OFF_TIMEOUT =
				Math.max(
						Settings.System.getInt(
								this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT),
						MINIMUM_SCREEN_OFF_TIMEOUT * 15);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		AppUtils.setHasDataFolderOnInternalStorageRoot();
		// On API 23 and later, with a data folder on the storage root, the app paths are set up
		// only if WRITE_EXTERNAL_STORAGE is granted. Otherwise AppUtils.init() is skipped and the
		// error is logged.
		if (Build.VERSION.SDK_INT >= 23 && AppUtils.hasDataFolderOnInternalStorageRoot()) {
			
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				GEMLog.error(this, "GEMApplication.onCreate(): storage access not granted!");
			} else {
				// init app paths
				AppUtils.init();
			}
		} else {
			// init app paths
			AppUtils.init();
		}		
	}

	/**
	 * Sets the engine timeout.
	 * @hide
	 * 
	 * @param timeInterval The time interval.
	 */
	public void setTimeIntervalForEngineThread(int timeInterval) {
		// Both setters do nothing until onCreate() has created the engine thread.
		if (engineThread != null) {
			engineThread.setTimeInterval(timeInterval);
		}
	}

	/**
	 * Allows or disallows notifying the engine notification observers.
	 * @hide
	 * 
	 * @param allowNotifyObservers True to allow notifying of the engine notification observers.
	 */
	public void setAllowNotifyObservers(boolean allowNotifyObservers) {
		if (engineThread != null) {
			engineThread.setAllowNotifyObservers(allowNotifyObservers);
		}
	}

	/**
	 * Returns the natural device orientation.
	 */
	public int getNaturalDeviceOrientation() {
		return naturalDeviceOrientation;
	}

	/**
	 * Sets the natural screen orientation (when it's considered that the device is not rotated)
	 */
	public void setNaturalDeviceOrientation(int naturalDeviceOrientation) {
		this.naturalDeviceOrientation = naturalDeviceOrientation;
	}
	
	/**
	 * Low memory state handling.
	 */
	@Override
	public void onLowMemory() {
		
		GEMLog.debug(this, "onLowMemory()");
		
		super.onLowMemory();
		
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		// Cleaning happens only when the system itself reports low memory, not on every
		// onLowMemory() callback.
		if (memoryInfo.lowMemory) {
			doLowMemoryCleaning();
		}
	}
	
	/**
	 * Perform low memory cleaning.
	 */
	public void doLowMemoryCleaning() {
		
		// bIsLowMemory is set here and never cleared, so this runs at most once per process. It is
		// set even when the top activity is not a GEMActivity and no dialog is shown.
		if (isEngineInitialized() && !bIsLowMemory) {
			
			bIsLowMemory = true;
			
			if (null != activityStack) {
				Activity topActivity = Native.getTopActivity();
				if (null != topActivity && topActivity instanceof GEMActivity) {
					
					GEMActivity activity = (GEMActivity) topActivity;
					activity.showLowMemoryDialog();
				}
			}
		}
	}

	public String getLogFilePath() {
		// The value is computed once and cached. A debuggable build that finds a debug.txt or
		// Debug.txt marker logs to phone storage first, then to card storage.
		if (logFilePath == null) {
			String resPathPhone = AppUtils.APP_RES_PATH_PHONE != null ? AppUtils.APP_RES_PATH_PHONE : "";
			String resPathMmc = AppUtils.APP_RES_PATH_MMC != null ? AppUtils.APP_RES_PATH_MMC : "";

			if (isDebuggable(this) && 
				(new File(resPathPhone + "debug.txt").exists()
				|| new File(resPathMmc + File.separator + "debug.txt").exists()
				|| new File(resPathPhone + File.separator + "Debug.txt").exists()
				|| new File(resPathMmc + File.separator + "Debug.txt").exists())) {
				
				// Prefer phone storage.
				if (resPathPhone.length() != 0) {
					logFilePath = resPathPhone + File.separator + LOG_FILE_NAME;
				}
				else if (resPathMmc.length() != 0) {
					logFilePath = resPathMmc + File.separator + LOG_FILE_NAME;
				}
			}
			
			// When no marker is found, or neither storage path is known, the log goes to the app's
			// private "logs" directory.
			if (logFilePath == null) {
				// in case we did not find the debug file in the previous steps
				// we use the application's private logs directory
				logFilePath = this.getDir("logs", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + LOG_FILE_NAME;
			}
		}

		return logFilePath;
	}

	private static final String LOG_FILE_NAME = "applog.txt";

	/**
	 * Checks whether the network positioning is enabled.
	 * 
	 * @return True if the network positioning is enabled.
	 */
	public boolean isNetworkPositioningEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}

		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Checks whether the GPS positioning is enabled.
	 * 
	 * @return True if the GPS positioning is enabled.
	 */
	public boolean isGPSPositioningEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}

		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Checks whether the GPS or Network positioning is enabled.
	 * 
	 * @return True if the GPS or Network positioning is enabled.
	 */
	public boolean isPositioningEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}

		// True if either provider is enabled. A null LocationManager gives false in all three
		// checks.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public int getLocationMode() {
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		String locationProviders;

		// From KitKat on, the LOCATION_MODE setting is read; a missing setting leaves 0, which is
		// the "off" value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);

			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

		} else {
			locationProviders = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// Before KitKat, any non-empty list of allowed providers counts as high accuracy.
			if (!TextUtils.isEmpty(locationProviders)) {
				locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			}
		}
		return locationMode;
	}

	public boolean isGPSPositioningHighAccuracyEnabled() {

		// Below API 23 there is no runtime permission check, so only the location mode decides.
		boolean permissionResult = true;

		// To determine this info, the application should have ACCESS_FINE_LOCATION
		// permission but for all older versions we should return TRUE.
		if (Build.VERSION.SDK_INT >= 23) {
			permissionResult = (PackageManager.PERMISSION_GRANTED == checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
		}

		if (permissionResult) {
			// High accuracy is reported only when both the fine location permission is granted and
			// the location mode is HIGH_ACCURACY.
			return (Settings.Secure.LOCATION_MODE_HIGH_ACCURACY == getLocationMode());
		}

		return false;
	}

	/**
	 * Checks if Application is debuggable.
	 */
	private boolean isDebuggable(Context context) {
	    boolean debuggable = false;

	    PackageManager pm = context.getPackageManager();
	    try {
	        ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
	        debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
	    } catch (PackageManager.NameNotFoundException e) {
	        /* debuggable variable will remain false (exception caught) */
	       e.printStackTrace();
	    }
	    return debuggable;        
	}
	
	/**
	 * sets the full screen mode according to the application windows focus
	 * @param hasFocus
	 */
	public static void setFullScreenMode(boolean hasFocus) {
		// The map toolbar is redrawn only when the mode actually changes. The mode itself is
		// applied to the current activity on every call.
		boolean needToRedrawUI = (isFullScreenMode != hasFocus);
		isFullScreenMode = hasFocus;
		executeFullScreenMode();
		if (needToRedrawUI && Native.getMapActivity() != null) {
			Native.getMapActivity().setToolbar(ThemeManager.areNightColorsSet());
		}
	}

	/**
	 * applies the current full screen mode to the current activity
	 */
	public static void executeFullScreenMode() {
		// Precondition: the current native activity must be a GEMActionBarActivity, or this cast
		// throws ClassCastException.
		if (Native.getCurrentActivity() != null) {
			((GEMActionBarActivity) Native.getCurrentActivity()).executeFullScreenMode(isFullScreenMode);
		}
	}

	/**
	 * Sets a String preference.
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceValue(String key, String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Sets a boolean preference.
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceValue(String key, boolean value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Sets an integer preference.
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceValue(String key, int value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(key, value).commit();
			}
		}
	}

	/**
	 * Sets a double preference.
	 * 
	 * @param key
	 * @param value
	 */
	public void setPreferenceValue(String key, double value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// Doubles are stored as their raw long bits, so the key must be read back with
		// getDoublePreferenceValue(), not as a long.
		editor.putLong(key, Double.doubleToLongBits(value));
		editor.commit();
	}

	/**
	 * Retrieves the integer preference by key.
	 * 
	 * @param key
	 * @return the integer value of this preference or -1, if the current
	 *         preference is not available
	 */
	public int getIntPreferenceValue(String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// -1 stands for "missing", so a stored value of -1 cannot be told apart from an absent
		// key.
		return preferences.getInt(key, -1);
	}

	/**
	 * Retrieves the double preference by key.
	 * 
	 * @return the double value of this preference or 0, if the current
	 *         preference is not available
	 */
	public double getDoublePreferenceValue(String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing key reads as bits 0, which is 0.0.
		return Double.longBitsToDouble(preferences.getLong(key, 0));
	}

	/**
	 * Retrieves the boolean preference by key.
	 * 
	 * @param key
	 * @return the boolean value of this preference or false, if the current
	 *         preference is not available
	 */
	public boolean getBooleanPreferenceValue(String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return preferences.getBoolean(key, false);
	}

	/**
	 * Retrieves the String preference by key.
	 * 
	 * @param key
	 * @return the String value of this preference or NULL if there's no such
	 */
	public String getStringPreferenceValue(String key) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		return preferences.getString(key, null);
	}
	
	/**
	 * @param key
	 * @return TRUE if the preferences contain the given key and a value is stored
	 */
	public boolean hasPreferenceValue(String key) {
		boolean bRes = false;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// A null or empty key returns false without touching the preferences.
		if (preferences != null && key != null && key.length() > 0) {
			bRes = preferences.contains(key);
		}

		return bRes;
	}

	/**
	 * Registers a content observer.
	 */
	public void registerScreenRotationObserver() {
		// The observer is created once and then reused for every later registration.
		if (screenRotationObserver == null) {
			initContentObserver();
		}

		// notifyForDescendants is false, so only the exact ACCELEROMETER_ROTATION URI triggers
		// updates.
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
				false, screenRotationObserver);

	}

	
	/**
	 * Unregisters the screen rotation observer.
	 */
	public void unregisterScreenRotationObserver() {
		if (screenRotationObserver != null) {	
			getContentResolver().unregisterContentObserver(screenRotationObserver);
		}
	}

	/**
	 * Initializes the content observer used for screen rotation,
	 * notifying when system's accelerometer_rotation property change occurs.
	 */
	private void initContentObserver() {
		screenRotationObserver = new ContentObserver(new Handler()) {
			
			@Override
			public void onChange(boolean selfChange) {
				updateRequestedOrientation();
			}
		};
	}

	/**
	 * Updates the GEMApplication.REQUESTED_ORIENTATION
	 * and sets the new requested orientation to all activities in the stack.
	 */
	public void updateRequestedOrientation() {
		// The new orientation is stored statically first, so activities created later pick it up
		// too, and then it is pushed to every activity already on the stack.
		REQUESTED_ORIENTATION = this.getRequestedOrientation();

		if (activityStack == null 
				|| activityStack.size() == 0)
			return;
		
		for (Activity activity : activityStack) {
			activity.setRequestedOrientation(REQUESTED_ORIENTATION);
		}
	}
	
	private int getRequestedOrientation() {
		// Only 0 (auto-rotation off) selects USER. Both 1 and -1 (setting unavailable) select
		// FULL_SENSOR.
		if (0 == getAccelerometerRotationSettingsValue()) {
			return ActivityInfo.SCREEN_ORIENTATION_USER;
		} else {
			return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		}
	}
	
	/**
	 * @return	System's screen rotation integer value
	 * 0 - auto-rotation is off
	 * 1 - auto-rotation is on
	 * -1 - the setting is not available
	 */
	private int getAccelerometerRotationSettingsValue() {
        return Settings.System.getInt(this.getContentResolver(),
        		Settings.System.ACCELEROMETER_ROTATION, -1);
	}
	
	public static int getAndroidAPILevel() {
		return Build.VERSION.SDK_INT;
	}
	
	public static int[] getExclusiveCores () {
		// Starts as an empty array, which is returned before API 24 or when the platform call
		// throws.
		int[] exclusiveCores = new int[0];
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				exclusiveCores = android.os.Process.getExclusiveCores();
			} catch (RuntimeException ex) {
				GEMLog.error(GEMApplication.class, "GEMApplication.getExclusiveCores(): not supported on this device.");
			}
		} else {
			GEMLog.debug(GEMApplication.class, "GEMApplication.getExclusiveCores(): not supported on this device.");
		}
		
		return exclusiveCores;
	}
	

	/**
	 * Enumeration of date-time formatting styles.
	 * 
	 */
	public static enum EDateTimeFormat {
		eDTFShort (DateFormat.SHORT),	// Datetime format: 9/28/13 7:27 PM
		eDTFMedium (DateFormat.MEDIUM),	// Datetime format: 28-Sep-2013 7:27:20 PM
		eDTFLong (DateFormat.LONG),		// Datetime format: 28 September 2013 7:27:20 PM EEST
		eDTFFull (DateFormat.FULL),		// Datetime format: Saturday, 28 September 2013 7:27:20 o'clock PM EEST
		/**
		 * 256 and 512 are bit flags for the typeOfDateTime argument of getFormattedDateTime(), not
		 * DateFormat styles. They lie outside the 0 to 3 style range.
		 */
		eDTFShowDate (256),				// Return date.
		eDTFShowTime (512);				// Return time.
		

		int style;
		EDateTimeFormat(int arg) {
			style = arg;
		}
	}
	
	/**
	 * Returns the date and time corresponding to the specified {@link EDateTimeFormat}.
	 * 
	 * @param date The date to format
	 * @param formatStyle {@link EDateTimeFormat}
	 * @param typeOfDateTime EDTFShowDate or EDTFShowTime{@link DateFormat}.
	 * @return the formatted Date and Time.
	 * @hide 
	 */
	public String getFormattedDateTime(Date date, int formatStyle, int typeOfDateTime) {
		
		// A null date gives null. The result is "" when typeOfDateTime sets neither flag.
		if (date == null) {
			return null;
		}

		int finalFormat = DateFormat.SHORT;
		// formatStyle is an ordinal of EDateTimeFormat. Out-of-range values such as -1 or 6 fall
		// back to 0, which is eDTFShort.
		if (formatStyle < 0 || formatStyle >= EDateTimeFormat.values().length) {
			formatStyle = 0;
		}

		finalFormat =  (EDateTimeFormat.values() == null)
				? DateFormat.SHORT
				: EDateTimeFormat.values()[formatStyle].style;
		 
		String dateTimeStr = "";
		// typeOfDateTime is a bitmask: 256 gives the date only, 512 the time only, and 768 both,
		// as "date time".
		if (0 != (EDateTimeFormat.eDTFShowDate.style & typeOfDateTime)) {
			// Get the return date style.
			DateFormat df = SimpleDateFormat.getDateInstance(
					finalFormat,
					getResources().getConfiguration().locale);
			dateTimeStr += df.format(date);
		}
		
		// The short time style follows the device's 12/24-hour setting. The other styles use the
		// configuration locale.
		if (0 != (EDateTimeFormat.eDTFShowTime.style & typeOfDateTime)) {
			// Return time corresponding to the given device time format. 
			DateFormat df = (finalFormat == EDateTimeFormat.eDTFShort.style) 
					? android.text.format.DateFormat.getTimeFormat(this)
					: SimpleDateFormat.getTimeInstance(
							finalFormat,
							getResources().getConfiguration().locale);
			if (dateTimeStr.length() > 0) {
				dateTimeStr += " ";
			}

			dateTimeStr += df.format(date);
		}

		GEMLog.debug(GEMApplication.class, "FormattedDateTime: " + dateTimeStr);
		return dateTimeStr;
	}

	/**
	 * @return The device 24/12 hours format.
	 */
	public boolean use24HoursFormat() {

		return android.text.format.DateFormat.is24HourFormat(this);
	}
	
	/**
	 * Indicates whether a service is running
	 * @param className
	 * @return {@code true} if a service with the given class name is running
	 */
	private boolean serviceIsRunning(String className) {
	    ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	    // Matches by fully qualified class name against every running service.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (className.equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Updates the static feature flags in {@link GEMApplication} according to the supported features
	 */
	public void initializeSupportedFeatureFlags() {
		isCallFeatureSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTCall.ordinal());

		isPickContactFeatureSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTViewContacts.ordinal());

		isEditContactFeatureSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTEditContacts.ordinal());

		isMagneticFiedlDetectionSupported = AppUtils
				.isFeatureSupported(AppUtils.FeatureType.EFTMagneticFieldDetection
						.ordinal());
	}
	

	public boolean getSupportedFeatureFlag(int nFeature) {
		// Out-of-range ordinals report the feature as unsupported.
		if (nFeature < 0 || AppUtils.FeatureType.values().length <= nFeature) {
			return false;
		}
		final AppUtils.FeatureType featureType = AppUtils.FeatureType.values()[nFeature];
		
		switch (featureType) {
		case EFTCall:
			// The cached call flag is refreshed through runOnUIThread. The value returned is
			// whatever the flag holds when that call comes back, which may still be the result of
			// the previous check.
			AppUtils.runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					isCallFeatureSupported = AppUtils
							.isFeatureSupported(AppUtils.FeatureType.EFTCall
									.ordinal());
				}
			});

			return isCallFeatureSupported;
		case EFTViewContacts:
			return isPickContactFeatureSupported;
		case EFTEditContacts:
			return isEditContactFeatureSupported;
		case EFTMagneticFieldDetection:
			return isMagneticFiedlDetectionSupported;
		case EFTHeadUpNotifications:
			// Heads-up notifications are reported as supported from Lollipop on, and alerts are
			// always supported.
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		case EFTAlert:
			return true;
		default:
			break;
		}

		return false;
	}
	
	/**
	 * Set the current state of the screen.
	 * Only switching the screen off is handled, by sending
	 * the {@link #ACTION_SET_SCREEN_OFF} broadcast.
	 * @param screenON
	 * 			{@code true} if the backlight should be switched ON
	 */
	public static void setScreenState(boolean screenON) {
		// Only switching off is acted on, through the ACTION_SET_SCREEN_OFF broadcast. Passing
		// true does nothing.
		if (screenON) {
			return;
		}

		Intent intent = new Intent(ACTION_SET_SCREEN_OFF);
		getInstance().sendBroadcast(intent);
	}
	
	private static boolean defaultScreenStateON = true;
	
	/**
	 * Specify default state for the screen i.e.
	 * in which state should the screen be when the app is in IDLE mode.
	 * @param ON
	 * 			{@code true} for ON, {@code false} for OFF.
	 */
	public static void setDefaultScreenStateON(boolean ON) {
		defaultScreenStateON = ON;
	}
		
	public static boolean isDefaultScreenStateON() {
		return defaultScreenStateON;
	}
	
	public static boolean isApplicationInSingleWindowMode() {
		return (applicationWindowMode == EApplicationWindowMode.EAWMSingleWindow);
	}
	
	
	/**
	 * Returns the GPU antialiasing value for the given renderer (always 0).
	 */
	public static int getGPUAntialiasingValue(String openGLRenderer) {
		return 0;
	}

	
	public static void acquireFullLock(PowerManager powerManager) {
		if(powerManager != null) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
			// held until releaseFullWakeLock() is called.
			fullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FULL WAKE LOCK");
			if(fullWakeLock != null) {
				fullWakeLock.acquire();
			}
		}
	}
	
	public static void releaseFullWakeLock() {
		// Releasing only a held lock avoids the exception that release() throws on a lock that is
		// not held.
		if(fullWakeLock != null && fullWakeLock.isHeld()) {
			fullWakeLock.release();
		}
	}
	
	public void SaveDeviceLog(String strFileName) {
		AppUtils.copyFile(GEMApplication.getInstance().getLogFilePath(), strFileName);
	}

	public boolean isAppDebuggable() {
		return isDebuggable;
	}
	
	private boolean m_bIsFullScreenApp = false;
	
	public void setIsFullScreenApp(boolean a_bIsFullScreenApp) {
		m_bIsFullScreenApp = a_bIsFullScreenApp;
	}
	
	public boolean isFullScreenApp() {
		return m_bIsFullScreenApp;
	}

	/**
	 * @return true if working in COUNTRY with metric system. False otherwise.
	 * @hide
	 */
	public boolean useMetricSystem() {
		
		final String COUNTRY_WITH_IMPERIAL_SYSTEM_1 = "GBR";
		final String COUNTRY_WITH_IMPERIAL_SYSTEM_2 = "USA";
		
		String iso3Country = getISO3CountryAtStartUp();
		
		String methodName = "useMetricSystem()";
		GEMLog.debug(this, methodName + ": iso3 = " + iso3Country);
		
		// A blank or malformed ISO3 code, for example "" when no locale was found, defaults to
		// metric.
		if (iso3Country == null || iso3Country.length() != 3) {
			return true;
		}
		
		// Only "GBR" and "USA" use imperial units, compared case-insensitively.
		if (  iso3Country.equalsIgnoreCase(COUNTRY_WITH_IMPERIAL_SYSTEM_1)
		   || iso3Country.equalsIgnoreCase(COUNTRY_WITH_IMPERIAL_SYSTEM_2)) {
			return false;
		}

		return true;
	}
	
	/** BackgroundDownloadService */
	private BackgroundDownloadService m_BackgroundDownloadService = null;
	
	public BackgroundDownloadService getBackgroundDownloadService() {
		// Created on the engine's first download call.
		if (m_BackgroundDownloadService == null) {
			m_BackgroundDownloadService = new BackgroundDownloadService(this);
		}
		return m_BackgroundDownloadService;
	}
	
	private static boolean s_isMapControlVisible = false;

	public static void setMapControlVisible(boolean a_isVisible) {
		s_isMapControlVisible = a_isVisible;
	}

	public static boolean isMapControlVisible() {
		return s_isMapControlVisible;
	}
	
	public void onVolumeKeyPressed() {}

	// In-app billing (brought in from R66Application, the older copy): the queue of billing operations run one at a
	// time through IabHelper; the engine validates each purchase (Native.validateTransaction).
	private final String SIGNATURE = "signature";
	private final String DATA = "data";
	protected static final String base64EncodedPublicKey = "";
	protected static final String TAG = "GEMApplication_In-appBilling";
	protected IabHelper mIabCheckHelper;
	private GEMBillingOperation currentBillingOperation;
	private Deque<GEMBillingOperation> billingOperations;
	private GEMBillingOperation interruptedBuyOperation;
	protected IabHelper mHelper;
	private static boolean isInAppBillingSupported = true;

	// Billing stuff
	private class GEMBillingOperation {
		private GEMBillingOperationType type;
		private String itemId;
		private Purchase purchase;
		private boolean subscription;

		public GEMBillingOperation(GEMBillingOperationType type, String itemId, Purchase purchase, boolean subscription) {
			this.type = type;
			this.itemId = itemId;
			this.purchase = purchase;
			this.subscription = subscription;
		}

		public GEMBillingOperationType getType() {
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

	private enum GEMBillingOperationType {
		GEMBOTBuy, GEMBOTConsume, GEMBOTGetInventory, GEMBOTValidate
	}

	public static final int RC_REQUEST = 1001;

	public boolean currentOperationIsBuy() {
		return ((currentBillingOperation != null) && currentBillingOperation.getType() == GEMBillingOperationType.GEMBOTBuy);
	}
	
	public void resetCurrentOperation() {
		if (currentOperationIsBuy()) {
			// The interrupted buy is kept so that a purchase result arriving later in
			// handleBillingResponse can still be reported against its item id.
			interruptedBuyOperation = currentBillingOperation;
		}
		currentBillingOperation = null;
		if (mHelper != null) {
			resetBillingHelper();
		}
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			logDebug("Query inventory finished.");

			if (result.isFailure()) {
				executeNextBillingOperation();
				return;
			}
			logDebug("Query inventory was successful.");

			// The full purchase dump is logged only for debuggable builds.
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

			// On success with an owned matching purchase, consumption starts and the queue
			// advances later from mConsumeFinishedListener. Every other outcome advances it here.
			if (result.isFailure() || !consumeOwnedInAppProduct(inventory)) {
				executeNextBillingOperation();
			}
		}
	};

	// Callback for when a purchase is finished
	protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			logDebug("Purchase finished: " + result + ", purchase: " + purchase);

			// A user cancel counts as a normal end: no dialog is shown. Both paths advance the
			// queue. The top activity must be a GEMActivity for the dialog cast.
			if (result.isFailure() && result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
				inAppMessage = getResources().getString(R.string.eNStrError);
				Activity topStackActivity = Native.getTopActivity();
				if (topStackActivity != null) {
					((GEMActivity)topStackActivity).showBillingErrorDialog(150, inAppMessage);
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
			logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
			executeNextBillingOperation();
		}
	};
	
	protected IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			logDebug("Setup finished - result: " + result.toString());
			
			// The error dialog is shown only when the failed setup was for a buy. Validations and
			// inventory queries fail silently.
			if (!result.isSuccess()) {
				if (currentBillingOperation != null && currentBillingOperation.getType() == GEMBillingOperationType.GEMBOTBuy) {
					if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
						inAppMessage = getResources().getString(R.string.eStrBillingServiceUnavailable);
					} else {
						inAppMessage = getResources().getString(R.string.eNStrError);
					}
					if (Native.getTopActivity() != null) {
						((GEMActivity)Native.getTopActivity()).showBillingErrorDialog(149, inAppMessage);
					}
				}
				// A failed setup drops the current operation and the whole queue, not just the
				// current item.
				iabSetupFailed();
				return;
			}
			logDebug("Setup successful.");
			setupFinished();
		}
	};
	
	protected void setBillingHelper() {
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
		if (mHelper != null) {
			// dispose() is called only after setup has completed. A helper whose setup never
			// finished is simply dropped.
			if (mHelper.setupDone()) {
				mHelper.dispose();
			}
			mHelper = null;
		}
	}

	private boolean registerBillingOperation(GEMBillingOperationType aType, String anItemId) {
		return registerBillingOperation(aType, anItemId, null, false, false);
	}

	/**
	 * Rule of the billing queue: at most one operation is current at a time. The method returns
	 * true only when the new operation became current right away. Otherwise it is queued, at the
	 * front when atFront is set (validations use this) and at the back for everything else.
	 */
	private boolean registerBillingOperation(GEMBillingOperationType aType, String anItemId, Purchase aPurchase,
			boolean aSubscription, boolean atFront) {
		boolean returnValue = false;
		if (currentBillingOperation == null) {
			returnValue = true;
			currentBillingOperation = new GEMBillingOperation(aType, anItemId, aPurchase, aSubscription);
		} else {
			if (billingOperations == null) {
				billingOperations = new LinkedBlockingDeque<>();
			}
			if (atFront) { 
				billingOperations.offerFirst(new GEMBillingOperation(aType, anItemId, aPurchase, aSubscription));
			} else {
				billingOperations.offerLast(new GEMBillingOperation(aType, anItemId, aPurchase, aSubscription));
			}
		}
		return returnValue;
	}

	public void setupFinished() {
		executeBillingOperation();
	}

	public void iabSetupFailed() {
		resetBillingHelper();
		currentBillingOperation = null;
		if (billingOperations != null) {
			billingOperations.clear();
		}
		billingOperations = null;
	}
	
	/**
	 * executeIt is the result of registerBillingOperation. With no helper, setup is started and
	 * mIabSetupListener runs whatever is current once setup succeeds, whatever executeIt was. With
	 * a helper, a merely queued operation is not started here; executeNextBillingOperation picks
	 * it up when the current one ends.
	 */
	private void executeOperation(boolean executeIt) {
		if (mHelper == null) {
			setBillingHelper();
		} else {
			if (executeIt) {
				executeBillingOperation();
			}
		}
	}

	private void executeBillingOperation() {
		if (currentBillingOperation == null) {
			executeNextBillingOperation();
		} else {
			switch (currentBillingOperation.getType()) {
			case GEMBOTBuy:
				if (!executeBuyItemOperation()) {
					executeNextBillingOperation();
				}
				break;
			case GEMBOTConsume:
			case GEMBOTGetInventory:
				executeGetInventoryOperation();
				break;
			case GEMBOTValidate:
				executeValidatePurchaseOperation();
				break;
			}
		}
	}

	/**
	 * Every billing operation must end by reaching this method, directly or through a listener, or
	 * the queue stalls. When the queue is empty it clears the current operation and disposes the
	 * helper, so the next request starts a fresh setup.
	 */
	private void executeNextBillingOperation() {
		if (billingOperations == null || billingOperations.size() <= 0) {
			currentBillingOperation = null;
			resetBillingHelper();
			return;
		}
		currentBillingOperation = billingOperations.poll();
		executeOperation(true);
	}

	private boolean executeBuyItemOperation() {
		if (currentBillingOperation != null) {
			GEMLog.debug(this, "GEMApplication.executeBuyItemOperation(): itemId = " + currentBillingOperation.getItemId());
			GEMLog.debug(this, "GEMApplication.executeBuyItemOperation(): subscription = " + currentBillingOperation.isSubscription());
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
		// When validatePurchase() returns true, the queue waits for validationCompleted() before
		// moving on.
		if (currentBillingOperation != null) {
			if (!validatePurchase(currentBillingOperation.getPurchase())) {
				executeNextBillingOperation();
			}
		}
	}

	public void executeGetInventoryOperation() {
		if (!getPurchasedItems()) {
			executeNextBillingOperation();
		}
	}

	private boolean getPurchasedItems() {
		if (currentBillingOperation != null) {
			// Consume and GetInventory share this path. Consume queries only its own item id, and
			// an empty id returns false so the caller moves on. GetInventory queries all owned
			// items.
			if (currentBillingOperation.getType() == GEMBillingOperationType.GEMBOTConsume) {
				String purchaseToken = currentBillingOperation.getItemId();
				if (purchaseToken != null && purchaseToken.length() > 0) {
					ArrayList<String> inAppSkus = new ArrayList<String>();
					inAppSkus.add(purchaseToken);
					mHelper.queryInventoryAsync(true, inAppSkus, mGotInventoryBySKUListener);
				} else {
					return false;
				}
			} else {
				mHelper.queryInventoryAsync(true, mGotInventoryListener);
			}
			// true means an async query is in flight and its listener will advance the queue.
			return true;
		}
		return false;
	}

	// Public API
	public void buyItem(String anItemId, boolean aSubscription) {
		executeOperation(registerBillingOperation(GEMBillingOperationType.GEMBOTBuy, anItemId, null, aSubscription, false));
	}

	// Public API
	public void consumePurchase(String anItemId) {
		// If the current operation already holds the purchase for this SKU, it is consumed
		// directly. Otherwise a consume operation is queued, and that operation first queries the
		// inventory for the item.
		if (currentBillingOperation != null && 
				currentBillingOperation.getPurchase() != null && 
				currentBillingOperation.getPurchase().getSku().equals(anItemId)) {
			consume(currentBillingOperation.getPurchase());
		} else {
			executeOperation(registerBillingOperation(GEMBillingOperationType.GEMBOTConsume, anItemId));
		}
	}

	public void validatePurchase(String anItemId, Purchase aPurchase) {
		executeOperation(registerBillingOperation(GEMBillingOperationType.GEMBOTValidate, anItemId, aPurchase, false, true));
	}

	// Public API
	public void consumeOwnedProducts() {
		executeOperation(registerBillingOperation(GEMBillingOperationType.GEMBOTGetInventory, ""));
	}
	
	/**
	 * Only a valid result with KNoError leads to consumption. Anything else skips to the next
	 * queued operation.
	 */
	public void validationCompleted(String anItemId, int validationErrorCode, boolean isValid) {
		if (isValid && validationErrorCode == GEMError.KNoError.intValue) {
			consumePurchase(anItemId);
		} else {
			executeNextBillingOperation();
		}

	}

	private String inAppMessage;

	/**
	 * Every path reports to mPurchaseFinishedListener with a null Purchase, so the listener never
	 * receives purchase details. The purchase data reaches the engine only through
	 * Native.validateTransaction.
	 */
	protected void handleBillingResponse(final int requestCode, final int resultCode, final Intent data) {
		logDebug("Handle Billing response.");
		if (mHelper != null) {
			mHelper.endAsyncOperation();
		}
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

		// With no current and no interrupted buy, the result cannot be matched to an item and is
		// reported as a failure.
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

		// Success needs both the activity result RESULT_OK and billing response OK. RESULT_OK with
		// any other response is reported with that response code.
		if (resultCode == Activity.RESULT_OK && responseCode == IabHelper.BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || signature == null) {
				result = new IabResult(IabHelper.IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
				// Item id precedence: current operation, then the interrupted buy, then "-1" when
				// neither exists.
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

			String transactionJSONAsString = getTransactionJSONAsString(signature, purchaseData);
			logDebug("IAB activity result - jObj: " + transactionJSONAsString);
			// Same item id precedence as the null-data branch: current operation, then interrupted
			// buy, then "-1".
			String itemId = currentBillingOperation != null ? currentBillingOperation.getItemId() : (interruptedBuyOperation != null ? interruptedBuyOperation
					.getItemId() : "-1");
			Native.validateTransaction(transactionJSONAsString, itemId);
			// The interrupted buy is consumed once its result has been forwarded, so a later
			// result cannot reuse it.
			interruptedBuyOperation = null;
		} else if (resultCode == Activity.RESULT_OK) {
			result = new IabResult(responseCode, "Problem purchashing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IabHelper.IABHELPER_USER_CANCELLED, "Purchase cancelled by user.");
		} else {
			result = new IabResult(IabHelper.IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}

		if (result != null && mPurchaseFinishedListener != null) {
			mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
		}
	}

	// Consumes an in-app purchase
	private void consume(Purchase purchase) {
		if (purchase == null) {
			executeNextBillingOperation();
			return;
		}
		logDebug("Consume purchase - purchaseToken: " + purchase.getToken());
		// The helper's async state is ended before consumeAsync is started from inside an
		// inventory callback.
		mHelper.endAsyncOperation();
		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	}

	private void validateOwnedInAppProduct(Inventory inventory) {
		logDebug("Validate owned purchases");

		if (inventory == null) {
			logDebug("Validate owned purchases - inventory is NULL");
			return;
		}

		List<String> inAppProducts = inventory.getAllOwnedSkus(IabHelper.ITEM_TYPE_INAPP);

		if (inAppProducts == null || inAppProducts.size() == 0) {
			logDebug("Validate owned purchases - NO owned inApp products");
			return;
		}

		// Each validation is queued at the front while the inventory operation is still current,
		// so owned SKUs run in reverse order. For example, SKUs [a, b] leave the queue as [b, a,
		// ...], and both run before any buy that was already waiting.
		for (String inAppSKU : inAppProducts) {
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

		if (currentBillingOperation != null && currentBillingOperation.getItemId().length() > 0) {
			Purchase inAppPurchase = inventory.getPurchase(currentBillingOperation.getItemId());
			GEMLog.debug(this, "GEMApplication.consumeOwnedInAppProduct(): inAppPurchase.SKU = "
					+ (inAppPurchase != null ? inAppPurchase.getSku() : null));
			GEMLog.debug(this, "GEMApplication.consumeOwnedInAppProduct(): currentBillingOperation.ItemID = "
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
		if (purchase != null) {
			String transactionJSONAsString = getTransactionJSONAsString(purchase.getSignature(), purchase.getOriginalJson());
			GEMLog.debug(this, "GEMApplication.validatePurchase()");
			Native.validateTransaction(transactionJSONAsString, purchase.getSku());
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Output shape: {"signature":"<signature>","data":"<data>"}. A null argument leaves its key
	 * out, because JSONObject.put() with a null value removes the mapping.
	 */
	private String getTransactionJSONAsString(String signature, String data) {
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

	public static boolean isInAppBillingSupported() {
		return isInAppBillingSupported;
	}

	protected IabHelper.OnIabSetupFinishedListener mIabSupportedListener = new IabHelper.OnIabSetupFinishedListener() {
		// One-shot check: the helper exists only to learn whether billing is available and is
		// disposed as soon as setup reports.
		public void onIabSetupFinished(IabResult result) {
			isInAppBillingSupported = result.isSuccess();

			if (mIabCheckHelper != null) {
				if (mIabCheckHelper.setupDone()) {
					mIabCheckHelper.dispose();
				}
				mIabCheckHelper = null;
			}
		
			GEMLog.debug(this, "GEMApplication.OnIabSetupFinishedListener[mIabSupportedListener]: isInAppBillingSupported = " + isInAppBillingSupported);
		}
	};

	public void checkIfIabIsSupported() {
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
		if (isDebuggable) {
			GEMLog.debug(this, TAG + ": " + msg);
		}
	}
}
