/*
 * Central Android Application object that links the app's native engine to device services and the
 * activity lifecycle. onCreate checks the stored version string for a first run of a new build,
 * starts a dedicated engine thread and blocks until that thread hands back its handler;
 * terminateApplication unregisters everything and ends the process, after engine destruction if
 * the engine is running. In between, it keeps a stack of live activities, registers receivers and
 * observers for screen, storage card, battery, locale, volume, call state and rotation, and
 * forwards their events to Native. In-app billing runs as a serial queue: one current operation,
 * the rest waiting in a deque, each step advancing through executeNextBillingOperation. Small
 * helpers cover device identifiers, typed preferences, date formatting, wake locks and audio
 * capture.
 */
package com.cyvelio.magicearth.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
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
import android.content.res.Resources;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.config.AppConfig;
import com.cyvelio.magicearth.engine.CommonUIRequestHandler;
import com.cyvelio.magicearth.engine.CommonUIStartActivityHandler;
import com.cyvelio.magicearth.engine.EngineManager;
import com.cyvelio.magicearth.engine.Native;
import com.cyvelio.magicearth.error.ApplicationUncaughtExceptionHandler;
import com.cyvelio.magicearth.gps.GpsService;
import com.cyvelio.magicearth.licenses.billing.IabHelper;
import com.cyvelio.magicearth.licenses.billing.IabResult;
import com.cyvelio.magicearth.licenses.billing.Inventory;
import com.cyvelio.magicearth.licenses.billing.Purchase;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.map.ScreenReceiver;
import com.cyvelio.magicearth.network.NetworkingManager;
import com.cyvelio.magicearth.network.OnlineModeHandler;
import com.cyvelio.magicearth.sensors.CompassRotateListener;
import com.cyvelio.magicearth.sensors.MagneticSensorListener;
import com.cyvelio.magicearth.settings.voices.VoicesManager;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.R66Error;
import com.cyvelio.magicearth.util.R66WakeLock;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * Also implements the engine-destroyed callback, so terminateApplication can pass itself to
 * destroyEngine and finish the shutdown in onEngineDestroyed once the engine is gone.
 */
public class R66Application extends Application implements
        EngineManager.IEngineDestroyedListener
{
    public static boolean gpuTypeNotSet = false;
    public static boolean forcedGPUConfigDefaultValue = false;

    // Device real orientation
    public static final String DEVICE_REAL_ORIENTATION = "com.magicearth.device.real.orientation";

    public static final int    MIN_VAL = 0;
    public static final int    MAX_VAL = 4;

    public static final String BUILD_WEEK                  = "48";
    public static final String BUILD_YEAR                  = "15";
    private static final String DEFAULT_APPLICATION_NAME    = "Magic Maps";
    public static final String BUILD_SHA1_SDK              = "ADA02A5";
    public static final String BUILD_SHA1_UI               = "EE8174A";

    public static final byte   VERSION_MAJOR               = 7;
    public static final byte   VERSION_MINOR               = 0;

    public static final int    VERSION_CODE                = 2015112314;
    /**
     * Joins six parts with dots, in the order major, minor, build year, build week, UI hash and
     * SDK hash. onCreate compares it with the stored "VERSION" preference to detect the first run
     * of a new build, so changing any of these constants makes onFirstApplicationStart run on the
     * next launch.
     */
    public static final String VERSION_STRING =
            VERSION_MAJOR + "." + VERSION_MINOR + "." + BUILD_YEAR + "." + BUILD_WEEK + "." + BUILD_SHA1_UI + "." + BUILD_SHA1_SDK;

    public final static byte   kNoActFlag                  = 0;
    public final static byte   kNavFlag                    = 1;
    public final static byte   kSimFlag                    = 2;

    public static final int CORE_APPLICATION_MIN_SDK_VERSION = 9;
    public static final int CORE_APPLICATION_TARGET_SDK_VERSION = 9;

    public static final String APP_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id=";
    public static final String APP_MARKET_LINK = "market://details?id=";
    public static final String APPLICATION_WEBSITE = "www.mapvendor.example";

    public static final String CLIENT_MAGICEARTH = "magicearth";

    public static final String LAST_KNOWN_POSITION  = "magicearth.lastKnownPosition";
    public static final String USER_ACCOUNT         = "magicearth.userAccount";
    public static final String USER_ACCOUNT_ID      = "magicearth.userAccount.id";
    public static final String USER_ACCOUNT_TYPE    = "magicearth.userAccount.type";

    public static final String USER_ACCOUNT_EMAIL                  = "magicearth.userAccount.email";
    public static final String USER_ACCOUNT_EMAIL_ID               = "magicearth.userAccount.email.id";
    public static final String USER_ACCOUNT_FACEBOOK               = "magicearth.userAccount.facebook";
    public static final String USER_ACCOUNT_FACEBOOK_ID            = "magicearth.userAccount.facebook.id";
    public static final String USER_ACCOUNT_GOOGLE_PLUS            = "magicearth.userAccount.googleplus";
    public static final String USER_ACCOUNT_GOOGLE_PLUS_ID         = "magicearth.userAccount.googleplus.id";
    public static final String USER_ACCOUNT_TWITTER                = "magicearth.userAccount.twitter";
    public static final String USER_ACCOUNT_TWITTER_ID             = "magicearth.userAccount.twitter.id";
    public static final String ACTIVATE_MAGNETIC_FIELD_DETECTION   = "magicearth.activate.magnetic.field.detection";
    public static final String ACTION_SET_SCREEN_OFF               = "magicearth.action.SET_SCREEN_OFF";
    public static final String ALLOW_LOGGING_IN_RELEASE_MODE       = "magicearth.allowLoggingInReleaseMode";

    // In-app billing request code
    public static final int RC_REQUEST    = 1001;

    /**
     * Prefix that logDebug puts in front of every billing debug message.
     */
    protected static final String TAG = "R66Application_In-appBilling";
    protected static final String base64EncodedPublicKey = "";

    /**
     * Separate private preference file for the device ID, kept apart from the default preferences,
     * so the clear() that onCreate runs when no version is stored does not erase the persisted ID.
     */
    private static final String PRIVATE_PREFERENCES             = "private_prefs";
    private static final String PRIVATE_PREFERENCES_DEVICE_ID_KEY = "DEVICE_ID";

    /**
     * File name appended to whichever directory getLogFilePath picks.
     */
    private static final String LOG_FILE_NAME = "applog.txt";

    private static final String ADRENO = "adreno";

    public static final String CORE_APPLICATION_NAME = "Magic Earth 7";
    private static final String DEFAULT_APPLICATION_DISPLAY_NAME = "Magic Earth 7";
    /**
     * VARIANT and CLIENT are final statics and are assigned exactly once, in the static
     * initializer below.
     */
    public static final Variant VARIANT;
    public static final String CLIENT;

    /**
     * Both auxiliary values start as null, so both fallbacks apply: VARIANT becomes the generic
     * variant and CLIENT gets the same text as CLIENT_MAGICEARTH.
     */
    static
    {
        // Build variants
        Variant buildVariantAux = null;
        String clientStringAux = null;

        if (buildVariantAux == null)
            buildVariantAux = Variant.VARIANT_ROUTE66_GENERIC;

        if (clientStringAux == null)
            clientStringAux = "magicearth";

        VARIANT = buildVariantAux;
        CLIENT = clientStringAux;
    }

    /**
     * Set in onCreate; getInstance throws until then, so static helpers must not run before the
     * Application has been created.
     */
    private static R66Application instance = null;
    /**
     * Shared by all activities; setFullScreenMode updates it and executeFullScreenMode pushes it
     * to the current activity.
     */
    private static boolean isFullScreenMode = false;

    /**
     * Started in onCreate; setTimeIntervalForEngineThread and setAllowNotifyObservers forward to
     * it and do nothing while it is null.
     */
    private EngineThread engineThread;

    /**
     * Cached feature flags with built-in defaults, used until initializeSupportedFeatureFlags
     * replaces them with the values reported by AppUtils.
     */
    private static boolean isCallFeatureSupported = true;
    private static boolean isPickContactFeatureSupported = false;
    private static boolean isEditContactFeatureSupported = false;
    private static boolean isMagneticFiedlDetectionSupported = true;

    // configure screen locking
    public static PowerManager.WakeLock fullWakeLock;

    /**
     * Static screen-on default, read and written only through isDefaultScreenStateON and
     * setDefaultScreenStateON.
     */
    private static boolean defaultScreenStateON = true;
    /**
     * Orientation applied to every stacked activity; recomputed in onCreate and whenever the
     * accelerometer rotation setting changes.
     */
    public static int REQUESTED_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;

    /**
     * Created lazily by getR66WakeLock; terminateApplication turns the backlight off through it
     * only if it was ever created.
     */
    private R66WakeLock r66WakeLock;

    private AudioManager androidAudioManager;
    private SettingsContentObserver mSettingsContentObserver;
    private TelephonyManager telephonyManager;
    private TelephonyManager telephonyManagerMap;
    private boolean engineCreated = false;
    private PhoneStateListener listener;
    private PhoneStateListener serviceStateListener;
    /**
     * The pending volume-restore task and its timer are replaced together by startSetVolumeTask
     * and dropped together by cancelSetVolumeTask, so at most one restore is scheduled.
     */
    private SetVolumeTask setVolumeTask;
    private Timer setVolumeTimer;
    private final int MSG = 1;
    private boolean halt = false;

    private GpsService gpsService;
    private CompassRotateListener compassRotateListener;
    private NetworkingManager networkingManager;
    private OnlineModeHandler onlineModeHandler;
    private DisplayMetrics displayMetrics;
    /**
     * Static so both the card-removed dialog and failSDCardNotPresent store the dialog in one
     * place for isNoSDCardDialogShowing and hideNoSDCardDialog to reach.
     */
    private static AlertDialog noSDCardDialog;

    /**
     * Ordered oldest first: the last element is the top activity, and the cleanup loops finish
     * activities from index 0 upward.
     */
    private List<Activity> activityStack = new ArrayList<Activity>();
    /**
     * Observers told about foreground and background changes by notifyLifeCycleObservers.
     */
    private List<ILifeCycleObserver> activityObservers = new ArrayList<ILifeCycleObserver>(0);

    private boolean appInForeground = true;
    private boolean bSettingsNeedsToBeApplyed = false;
    /**
     * Cached music-stream volume: -1 until onEngineInit reads it, then kept current by
     * SettingsContentObserver. A value of 0 means the engine has been muted.
     */
    private int m_nMusicStreamVolume = -1;
    /**
     * Last call state seen by the call listener; -1 means no state has been reported yet, which is
     * treated like idle when detecting an incoming call.
     */
    private int m_nPhoneCallState = -1;
    /**
     * Music volume saved when a call starts ringing or goes off-hook; SetVolumeTask restores it
     * when the call ends.
     */
    private int m_nVolumeBeforeCallFade = -1;

    private boolean isSurfaceDestroyed = false;
    private boolean wasScreenOff = false;

    private boolean hasNonDisplayedToast;
    private boolean lastNonDisplayedToastStatus;

    /**
     * Static flag that limits the card-removed dialog to one showing per removal; it is set when
     * the dialog is built and cleared in sdcardMounted.
     */
    private static boolean showedCardWasRemovedWarning = false;

    /**
     * Built during field initialization, before onCreate, with this Application as its context.
     */
    private EngineManager engineManager = new EngineManager(this);

    public boolean isSurfaceDestroyed() {
        return isSurfaceDestroyed;
    }

    public void setIsSurfaceDestroyed( boolean value) {
        isSurfaceDestroyed = value;
    }

    public boolean wasScreenOff() {
        return wasScreenOff;
    }

    public void setWasScreenOff(boolean value) {
        this.wasScreenOff = value;
    }

    public void setLastNonDisplayedToastStatus(boolean status) {
        lastNonDisplayedToastStatus = status;
    }

    public boolean getLastNonDisplayedToastStatus() {
        return lastNonDisplayedToastStatus;
    }

    public boolean hasNonDisplayedToast() {
        return hasNonDisplayedToast;
    }

    public void setHasNonDisplayedToast(boolean newStatus) {
        hasNonDisplayedToast = newStatus;
    }

    /**
     * Stays null until onCreate has compared versions; isNewVersionFirstRun reports false while it
     * is null.
     */
    private Boolean bIsNewVersionFirstRun = null;
    private boolean bHasPreviousVersionInstalled = false;

    /**
     * Created while the Application is constructed, so it is bound to the main thread's Looper;
     * posts through getUIHandler run on that thread.
     */
    private Handler uiHandler = new Handler()
    {
    };

    private boolean bPhoneIsCharging = false;
    /**
     * Time in milliseconds of the last low-battery position save; -1 means none yet. It throttles
     * saves in handleBateryInfoNotification.
     */
    private long positionSaveTimestamp = -1;

    private int naturalDeviceOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean bIsLowMemory = false;
    private boolean isDebuggable = false;
    private MediaRecorder mRecorder = null;
    /**
     * Cache for getLogFilePath; once set, the chosen path never changes for the life of the
     * process.
     */
    private String logFilePath = null;

    private ContentObserver screenRotationObserver;
    private Use24HoursSettingContentObserver mUse24HoursSettingContentObserver;

    private static final String AMD = "amd";
    private static final String VIDEOCORE = "videocore";

    /**
     * Value of the accelerometer rotation setting that means auto-rotate is off.
     */
    private static final int SCREEN_ROTATION_DISABLED = 0;
    /**
     * Value of the system time_12_24 setting that selects 24-hour notation.
     */
    private static final String S24_HOUR_FORMAT = "24";

    private static final int MINIMUM_SCREEN_OFF_TIMEOUT = 1000;
    /**
     * Fallback of 60 seconds, replaced in onCreate by the system screen-off timeout, raised to at
     * least 15 seconds.
     */
    private static int DEFAULT_SCREEN_OFF_TIMEOUT = 60000;

    public static boolean isFullScreenMode() {
        return isFullScreenMode;
    }

    /**
     * Only the activity that Native considers current may put the engine into background, so a
     * stop from any other activity during a transition is ignored.
     */
    public static void onStopApp(Activity activity) {
        if (activity == Native.getCurrentActivity())
            Native.onEnterBackground();
    }

    /**
     * Static window mode of the app; applicationWindowMode holds it and starts as single window.
     */
    public enum EApplicationWindowMode
    {
        EAWMSingleWindow,
        EAWMMultiWindow;
    }

    public final String APPLICATION_NAME;
    public final String APPLICATION_DISPLAY_NAME;

    /**
     * The base context is not attached until after construction, so resource access here is
     * guarded and falls back to the default display name.
     */
    public R66Application()
    {
        // The logger gets the application first, so any logging further down in the constructor
        // already has its context.
        R66Log.setApplication(this);

        APPLICATION_NAME = CORE_APPLICATION_NAME;

        // The display name may point to a string resource ("@string/<name>")
        final String displayNameValue = "Magic Earth";
        String applicationDisplayName;

        // A value that contains "@string/" is treated as a reference to a string resource; any
        // other value is used as the display name as it stands.
        int index = displayNameValue.indexOf("@string/");
        if (index == -1)
        {
            applicationDisplayName = displayNameValue;
        }
        else
        {
            Resources resources = null;

            // getResources can fail this early because the base context is not yet attached; a
            // failure leaves resources null and leads to the default name.
            try
            {
                resources = getResources();
            }
            catch (Throwable t)
            {
                R66Log.error(R66Application.class, "Unable to retrieve application context resources!");
            }

            // The resource name is the text after the eight-character prefix; for example
            // "@string/app_name" gives "app_name".
            String appNameRes = displayNameValue.substring("@string/".length(), displayNameValue.length());
            int appNameResId = 0;

            if (resources != null)
                appNameResId = resources.getIdentifier(appNameRes, "string", getPackageName());

            // getIdentifier returns 0 when the name is not found or resources were unavailable,
            // and that case uses the default display name.
            if (appNameResId == 0)
                applicationDisplayName = DEFAULT_APPLICATION_DISPLAY_NAME;
            else
                applicationDisplayName = getString(appNameResId);
        }

        APPLICATION_DISPLAY_NAME = applicationDisplayName;

        // The uncaught-exception handler is attached during construction, so it also covers
        // failures in onCreate.
        ApplicationUncaughtExceptionHandler.attach();
        isFullScreenMode = false;
    }

    /**
     * Throws IllegalStateException until onCreate has stored the instance, so static code must not
     * call it during construction.
     */
    public static R66Application getInstance()
    {
        if (instance == null)
            throw new IllegalStateException("Application not created yet!");

        return instance;
    }

    public final String getName()
    {
        return APPLICATION_NAME;
    }

    public final String getDisplayName()
    {
        return APPLICATION_DISPLAY_NAME;
    }

    public final int getIconId()
    {
        // Icon resource ID taken from the manifest's application entry.
        return getApplicationInfo().icon;
    }

    public EngineManager getEngineManager()
    {
        return this.engineManager;
    }

    /**
     * Order matters: the version check runs before the engine thread starts, and onCreate does not
     * return until the engine thread has published its handler.
     */
    @Override
    public void onCreate()
    {
        // Computed from the accelerometer rotation setting before super.onCreate, so
        // REQUESTED_ORIENTATION is ready before any activity asks for it.
        REQUESTED_ORIENTATION = this.getRequestedOrientation();
        super.onCreate();

        R66Log.debug(this, "R66Application.onCreate()");

        // Published before AppUtils.init and the engine setup, since code reached from them may
        // call getInstance.
        instance = this;

        AppUtils.init();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // For example, a stored "VERSION" equal to VERSION_STRING gives an ordinary start; any
        // other stored value, or none, marks the first run of a new version. A missing value also
        // means that no previous version was installed.
        String lastVersion = prefs.getString("VERSION", null);
        bHasPreviousVersionInstalled = (lastVersion != null);
        bIsNewVersionFirstRun = lastVersion == null || !lastVersion.equals(VERSION_STRING);

        if (bIsNewVersionFirstRun)
        {
            // The clear() only happens when no version was ever stored; an upgrade keeps the
            // user's preferences.
            if (lastVersion == null)
            {
                // No stored version: start from an empty preferences file
                prefs.edit().clear().commit();
            }

            // Perform the tasks associated with the first run of a new version of the application
            onFirstApplicationStart();
        }

        // Applied after the first-run cleanup, so that cleanup logs with the logger's default
        // level.
        R66Log.setLogLevel(AppConfig.getInstance().getLogLevel());

        // Volume tracking and device-ID persistence run once the engine reports that
        // initialization has finished.
        this.engineManager.add(new EngineManager.EngineInitializationAdapter() {
            @Override
            public void onEngineInitializationFinished(int result) {
                onEngineInit(result);
            }
        });

        // The engine thread hands its handler back through setEngineHandler, which notifies this
        // monitor.
        this.engineThread = new EngineThread();
        this.engineThread.start();

        // Wait until the engine thread has provided its handler
        synchronized (this)
        {
            try
            {
                // The loop re-checks after each wake-up, so a spurious wake-up does not end the
                // wait. An interrupt ends the wait silently, and engineHandler may then still be
                // null.
                while( this.engineHandler == null )
                {
                    this.wait();
                }
            }
            catch( InterruptedException e )
            {
            }
        }


        // Read from the ApplicationInfo flags; it controls debug logging in IabHelper and logDebug
        // and the inventory dump.
        isDebuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        try {
            // Example: a system timeout of 30000 ms is kept, while 10000 ms is raised to 15000. If
            // the setting is missing, the 60000 ms default stays.
            final int sysDefaultTimeout = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
            DEFAULT_SCREEN_OFF_TIMEOUT = Math.max(sysDefaultTimeout, 15000);
        }
        catch (android.provider.Settings.SettingNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * <p>
     * Runs on the first start of a new version of the application: removes the
     * obsolete native libraries and GPS logs and stores the current version.
     * </p>
     */
    private final void onFirstApplicationStart()
    {
        // Uses the same default preferences as onCreate; the version string is written last, so if
        // a step throws, the cleanup runs again on the next start.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Remove obsolete native libraries
        final File librariesDir = AppUtils.getApplicationNativeLibraryDirectory(this);
        // Only files ending in ".so" are selected. Each deletion result is logged and a failed
        // delete does not stop the loop.
        File[] libs = librariesDir.listFiles(
                new FileFilter()
                {
                    @Override
                    public boolean accept(File file)
                    {
                        return file.getName().endsWith(".so");
                    }
                });

        // listFiles returns null when the directory is missing or unreadable, so both null and
        // empty skip the loop.
        if ((libs != null) && (libs.length > 0))
	    {                                                                               
            for (File lib : libs)
            {
                final boolean deleted = lib.delete();
                R66Log.warn(R66Application.class, "Native library ( " + lib.getAbsolutePath() + " ) " + (deleted ? "was successfully deleted." : "WAS NOT DELETED!") );
            }
        }

        // The card data path may be unset, in which case the GPS log and trace-file cleanup is
        // skipped.
        if (AppUtils.APP_RES_PATH_MMC != null)
        {
            final String DIR_MM7_DATA = AppUtils.APP_RES_PATH_MMC;
            File mmdDir = new File(DIR_MM7_DATA);

            // Clear Gps Logs
            File[] gpsLogs = mmdDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename)
                {
                    return (filename.startsWith("GpsLog_"));
                }
            });
            // Delete Gps Logs from Card
            if ((gpsLogs != null) && (gpsLogs.length > 0))
            {
                for (File logFile : gpsLogs) {
                    logFile.delete();
                }
            }
            // Delete activation file
            File trackGpsFile = new File(mmdDir, "TrackGPS.txt");
            // The trace file is removed only if it exists, so the call is harmless on devices
            // where it was never created.
            if (trackGpsFile.exists())
                trackGpsFile.delete();
        }

        // Save current version
        prefs.edit().putString("VERSION", VERSION_STRING).commit();
    }

    /**
     * Check whether this is the first run of a new version of the application.
     * @return A boolean value that indicates whether this is the first
     *          run of a new version of the application.
     */
    public boolean isNewVersionFirstRun()
    {
        // Safe to call before onCreate: a null value counts as false.
        return (bIsNewVersionFirstRun != null && bIsNewVersionFirstRun.booleanValue());
    }

    /**
     * Must run before the engine finishes initializing: onEngineInit only sets up volume tracking
     * when androidAudioManager is already set. It also creates the roaming listener that
     * setAllowRoaming needs.
     */
    public void init()
    {
        getTelephonyManager();

        androidAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        networkingManager = NetworkingManager.getInstance();
        onlineModeHandler = new OnlineModeHandler();
        StartUpRoutine.initInstance();
    }

    /**
     * Ignored while the app is exiting, before engine init or before init(), since each of these
     * would leave a required object missing.
     */
    public void onVolumeKeyPressed()
    {
        if (Native.isExitingApp() || !isEngineInitialized() || androidAudioManager == null)
            return;

        int nMaxVolume = androidAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int nVolume = androidAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // SettingsContentObserver only acts when the volume changes, so this handles a key press
        // while the music stream already sits at its maximum and the cache matches it. For
        // example, with a maximum of 15, a current volume of 15 and a cached 15 in the foreground,
        // the engine is unmuted.
        if (nVolume == nMaxVolume &&
                m_nMusicStreamVolume == nMaxVolume &&
                isAppInForeground())
        {
            Native.setMute(false);
        }
    }

    /**
     * Runs from the engine-initialization callback; the status value is not inspected.
     */
    private final void onEngineInit(int status)
    {
        if (androidAudioManager != null)
        {
            // Watches the whole Settings.System URI tree, because volume changes appear there, and
            // the observer filters for changes to the music stream.
            mSettingsContentObserver = new SettingsContentObserver(new Handler());
            getApplicationContext().getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true, mSettingsContentObserver);

            // Seeds the cache that the observer compares against; a silent stream at startup mutes
            // the engine right away.
            m_nMusicStreamVolume = androidAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (m_nMusicStreamVolume == 0)
                Native.setMute(true);
        }

        // The engine's UUID is stored only if no device ID has been persisted yet.
        persistUUID(Native.GetEngineUUID());
    }

    /**
     * One-slot handoff of arguments between the code that starts an activity and the activity that
     * reads them.
     */
    private Object[] activityCallParameters;

    /**
     * Overwrites any parameters not yet popped; only the most recent push survives.
     */
    public void pushParameters(Object... args)
    {
        this.activityCallParameters = args;
    }

    /**
     * Returns the parameters and clears the slot, so a second pop returns null.
     */
    public Object[] popParameters()
    {
        Object[] result = this.activityCallParameters;
        this.activityCallParameters = null;
        return result;
    }

    public boolean hasPendingParameters()
    {
        return this.activityCallParameters != null;
    }

    private EngineHandler engineHandler;

    /**
     * Creates and starts the service on first use; after stopGpsService has cleared it, the next
     * call starts a new one.
     */
    public GpsService getGPSService() {
        if ( gpsService == null )
        {
            gpsService = new GpsService( this );
            gpsService.startService();
        }
        return gpsService;
    }

    /**
     * Created lazily, so register and unregister in setCompassSensorEnabled act on the same
     * listener instance.
     */
    public CompassRotateListener getCompassSensor() {
        if ( compassRotateListener == null )
        {
            compassRotateListener = new CompassRotateListener();
        }
        return compassRotateListener;
    }

    /**
     * Uses the first sensor of orientation type; on a device without one, only a log line is
     * written and nothing is registered.
     */
    public void setCompassSensorEnabled( boolean enabled )
    {
        R66Log.info( this, "Compass sensor enabled " + enabled );
        SensorManager m = (SensorManager)getSystemService( SENSOR_SERVICE );

        final List<Sensor> listOfSensorsO = m.getSensorList( Sensor.TYPE_ORIENTATION );
        if ( listOfSensorsO.size() <= 0 )
            R66Log.info( this, "Compass sensor not available" );
        else {
            final Sensor s = listOfSensorsO.get(0);
            if ( enabled )
            {
                R66Log.info( this, "Register compass listener" );
                // Normal sensor delay rate; the listener object is shared, so an enable followed
                // by a disable removes exactly this registration.
                m.registerListener( getCompassSensor(), s, SensorManager.SENSOR_DELAY_NORMAL );
            }
            else {
                R66Log.info( this, "Unregister compass listener" );
                m.unregisterListener( getCompassSensor(), s );
            }
        }
    }

    public final NetworkingManager getNetworkingManager()
    {
        return networkingManager;
    }

    public final OnlineModeHandler getOnlineModeHandler()
    {
        return onlineModeHandler;
    }

    // GPS
    public void stopGpsService() {
        // Errors from stopping are logged and swallowed so that shutdown continues, and the
        // reference is cleared in every case.
        if (gpsService != null) {
            try {
                gpsService.stopService();
            } catch (Throwable t) {
                R66Log.error(R66Application.class, "R66Application.stopGpsService() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
            }
            gpsService = null;
        }
    }

    public Handler getUIHandler()
    {
        return uiHandler;
    }

    private CommonUIRequestHandler commonUiRequestHandler;
    /**
     * Created lazily on first request and reused afterwards.
     */
    public final CommonUIRequestHandler getCommonUiRequestHandler()
    {
        if ( commonUiRequestHandler == null )
        {
            commonUiRequestHandler = new CommonUIRequestHandler();
        }
        return commonUiRequestHandler;
    }

    private CommonUIStartActivityHandler commonUiSAHandler;
    /**
     * Created lazily on first request and reused afterwards.
     */
    public final CommonUIStartActivityHandler getCommonUIStartActivityHandler()
    {
        if ( commonUiSAHandler == null )
        {
            commonUiSAHandler = new CommonUIStartActivityHandler();
        }
        return commonUiSAHandler;
    }

    /**
     * Called from the engine thread; notifyAll wakes onCreate, which is blocked in wait() until
     * this field becomes non-null.
     */
    public void setEngineHandler( EngineHandler handler )
    {
        this.engineHandler = handler;
        synchronized (this) {
            notifyAll();
        }
    }

    public EngineHandler getEngineHandler()
    {
        return this.engineHandler;
    }

    /**
     * Lazily created on first request.
     */
    public R66WakeLock getR66WakeLock()
    {
        if (r66WakeLock == null)
            r66WakeLock = new R66WakeLock(this);

        return r66WakeLock;
    }

    /**
     * Hides the status-bar icon and tells the engine that exit has begun before the shutdown
     * sequence, so engine code can see the exit flag while receivers are torn down.
     */
    public void exitApplication()
    {
        AppUtils.hideApplicationIconInStatusBar();
        Native.setAppIsAboutToExit();
        terminateApplication();
    }

    public static boolean isSdCardPresent()
    {
        // True only for a mounted, readable and writable state; read-only or unmounted storage
        // returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private BroadcastReceiver mPowerManagementReceiver;

    /**
     * Registers a screen on and off receiver only when none exists; repeated calls do not stack
     * receivers.
     */
    public void startPowerManagementReceiver()
    {
        if (mPowerManagementReceiver == null)
        {
            IntentFilter ifPwr = new IntentFilter( Intent.ACTION_SCREEN_ON );
            ifPwr.addAction( Intent.ACTION_SCREEN_OFF );
            mPowerManagementReceiver = new ScreenReceiver(); 
            registerReceiver( mPowerManagementReceiver, ifPwr );
        }
    }

    /**
     * Unregister errors, such as a receiver that is not registered, are logged and swallowed.
     */
    public void stopPowerManagementReceiver()
    {
        if (mPowerManagementReceiver != null)
        {
            try {
                unregisterReceiver( mPowerManagementReceiver );
            }
            catch (Throwable t)
            {
                R66Log.error(R66Application.class, "R66Application.stopPowerManagementReceiver() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
            }
        }
    }

    /**
     * True only when a dialog exists and is currently visible.
     */
    public static boolean isNoSDCardDialogShowing()
    {
        return (noSDCardDialog != null && noSDCardDialog.isShowing());
    }

    /**
     * Dismisses a visible dialog and always drops the reference, so a new dialog can be created
     * later.
     */
    public static void hideNoSDCardDialog()
    {
        if (isNoSDCardDialogShowing())
            noSDCardDialog.dismiss();

        noSDCardDialog = null;
    }

    /**
     * Called when a card comes back after the removal warning: it notifies the engine, closes the
     * warning and resets the flag so the next removal warns again.
     */
    public static void sdcardMounted()
    {
        if (getInstance().isEngineInitialized())
            Native.mediaCardEvent(true);

        hideNoSDCardDialog();

        showedCardWasRemovedWarning = false;

        // Rendering restarts only when the engine is up, the app is in front, the renderer is
        // stopped and the map screen is on top.
        if (getInstance().isEngineInitialized() && getInstance().isAppInForeground() && !Native.isRendererActive())
            if (Native.getTopActivity() != null && Native.getTopActivity() instanceof MainMapActivity)
                Native.startRendering();
    }

    private BroadcastReceiver mCardEventReceiver;

    /**
     * Registers once for mount, unmount, eject, bad-removal and removed broadcasts.
     */
    public void startCardEventReceiver()
    {
        if (mCardEventReceiver == null)
        {
            IntentFilter ifPwr = new IntentFilter( Intent.ACTION_MEDIA_MOUNTED );
            ifPwr.addAction( Intent.ACTION_MEDIA_UNMOUNTED );
            ifPwr.addAction( Intent.ACTION_MEDIA_EJECT );
            ifPwr.addAction( Intent.ACTION_MEDIA_BAD_REMOVAL );
            ifPwr.addAction( Intent.ACTION_MEDIA_REMOVED );
            // Media broadcasts carry a file: URI, so the filter needs this data scheme or none of
            // these actions would match.
            ifPwr.addDataScheme("file");

            mCardEventReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive( Context context, Intent intent )
                {
                    String action = intent.getAction();
                    // A mount is acted on only after a removal warning was shown; other mounts are
                    // ignored here.
                    if ( action.equals( Intent.ACTION_MEDIA_MOUNTED ) )
                    {
                        if (showedCardWasRemovedWarning)
                        {
                            sdcardMounted();
                        }
                    }
                    else if ( action.equals( Intent.ACTION_MEDIA_UNMOUNTED ) ||
                            action.equals( Intent.ACTION_MEDIA_BAD_REMOVAL ) ||
                            action.equals( Intent.ACTION_MEDIA_EJECT ) ||
                            action.equals( Intent.ACTION_MEDIA_REMOVED ) )
                    {
                        // Every removal-type action tells the engine the card is gone, provided
                        // the engine is initialized.
                        if (getInstance().isEngineInitialized())
                            Native.mediaCardEvent(false);

                        Activity top = Native.getTopActivity();
                        if ( top != null )
                        {
                            // The static flag makes repeated removal broadcasts produce a single
                            // dialog until the card is mounted again.
                            if (!showedCardWasRemovedWarning)
                            {
                                showedCardWasRemovedWarning = true;

                                AlertDialog.Builder builder = new AlertDialog.Builder( top );
                                // The dialog cannot be cancelled and its only button exits the
                                // application.
                                builder.setMessage(R.string.eStrCardRemovedLenovo).setCancelable(false);

                                builder.setPositiveButton(R.string.eStrExit,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                R66Application.getInstance().exitApplication();
                                                dialog.cancel();
                                            }
                                        });

                                noSDCardDialog = builder.create();
                                // The dialog is stored even when the top activity is finishing and
                                // not shown, so the flag stays set and no further dialog appears.
                                if (!top.isFinishing())
                                    noSDCardDialog.show();
                            }
                        }
                    }
                }
            };
            registerReceiver( mCardEventReceiver, ifPwr );
        }
    }

    public void stopCardEventReceiver()
    {
        if (mCardEventReceiver != null)
        {
            try {
                unregisterReceiver( mCardEventReceiver );
            }
            catch (Throwable t)
            {
                R66Log.error(R66Application.class, "R66Application.stopCardEventReceiver() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
            }
        }
    }

    /**
     * Any pending restore is cancelled first; the new one fires once, 1000 ms later, on a fresh
     * timer thread.
     */
    public void startSetVolumeTask()
    {
        cancelSetVolumeTask();
        setVolumeTimer = new Timer("Set volume timer");
        setVolumeTask = new SetVolumeTask();
        setVolumeTimer.schedule(setVolumeTask, 1000);
    }

    /**
     * Cancels both task and timer and clears them, so calling it with nothing pending does
     * nothing.
     */
    public void cancelSetVolumeTask()
    {
        if (setVolumeTask != null)
        {
            setVolumeTask.cancel();
            setVolumeTask = null;
        }
        if (setVolumeTimer != null)
        {
            setVolumeTimer.cancel();
            setVolumeTimer = null;
        }
    }

    /**
     * Attaches the call-state listener once; later calls do nothing while telephonyManagerMap is
     * set.
     */
    public void startTelephonyManagerMap()
    {
        if (telephonyManagerMap == null)
        {
            IntentFilter action = new IntentFilter( Intent.ACTION_CALL );

            action.addAction( Intent.ACTION_DIAL );
            action.addAction( "android.intent.action.ANSWER" );

            telephonyManagerMap = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            listener = new PhoneStateListener()
            {
                public void onCallStateChanged(int state, String incomingNumber) {
                    R66Log.debug(this, "PhoneStateListener.onCallStateChanged(): state = " + state + ", incomingNumber = " + incomingNumber);
                    if (!getInstance().isEngineInitialized())
                        return;

                    // A call begins when the previous state was unknown or idle and the new one is
                    // ringing or off-hook.
                    boolean bRinging = (m_nPhoneCallState == -1 || m_nPhoneCallState == TelephonyManager.CALL_STATE_IDLE) &&
                            (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK);

                    // Fading applies only when there is audible volume to protect.
                    boolean bFade = (bRinging && m_nMusicStreamVolume > 0);
                    // A call ends when the previous state was ringing or off-hook, the new one is
                    // idle or -1, and a saved volume exists. Example: volume 7, idle to ringing
                    // saves 7 and cancels any restore; ringing to off-hook changes nothing;
                    // off-hook to idle schedules a restore of 7 after one second.
                    boolean bUnFade = (m_nPhoneCallState == TelephonyManager.CALL_STATE_RINGING ||
                            m_nPhoneCallState == TelephonyManager.CALL_STATE_OFFHOOK) &&
                            (state == TelephonyManager.CALL_STATE_IDLE || state == -1) &&
                            m_nVolumeBeforeCallFade > 0;

                    // The saved volume is overwritten at each call start, even when the current
                    // volume is 0.
                    if (bRinging)
                        m_nVolumeBeforeCallFade = m_nMusicStreamVolume;

                    R66Log.debug(this, "PhoneStateListener.onCallStateChanged(): bRinging = " + bRinging + ", bFade = " + bFade + ", bUnFade = " + bUnFade);
                    R66Log.debug(this, "PhoneStateListener.onCallStateChanged(): m_nVolumeBeforeCallFade = " + m_nVolumeBeforeCallFade + ", m_nMusicStreamVolume = " + m_nMusicStreamVolume);

                    // A new call cancels any restore still pending from a previous call.
                    if (bFade)
                        cancelSetVolumeTask();
                    else if (bUnFade && androidAudioManager != null && m_nVolumeBeforeCallFade != 0)
                        startSetVolumeTask();

                    // Stored before the engine is notified, so the next callback compares against
                    // this state.
                    m_nPhoneCallState = state;

                    Native.setPhoneCallState(state);
                }
            };
            telephonyManagerMap.listen(listener, PhoneStateListener.LISTEN_CALL_STATE); 
        }
    }

    /**
     * Lazily builds the telephony manager and the roaming listener together; both must exist
     * before setAllowRoaming is used.
     */
    public TelephonyManager getTelephonyManager()
    {
        if (telephonyManager == null || serviceStateListener == null)
        {
            telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            serviceStateListener = new PhoneStateListener() {         
                @Override
                public void onServiceStateChanged( ServiceState serviceState )
                {
                    final String operatorNameStr = serviceState.getOperatorAlphaLong();

                    // A toast naming the operator appears only while the service state reports
                    // roaming.
                    if (serviceState.getRoaming())
                    {
                        Toast t = Toast.makeText(getApplicationContext(),String.format(getApplicationContext().getString(R.string.eStrTempRoamingSwitchedTo),operatorNameStr),Toast.LENGTH_LONG);
                        t.show();
                    }
                }              
            };
        }
        return telephonyManager;
    }

    /**
     * Requires getTelephonyManager (run by init) to have been called, since it uses both fields
     * directly. Passing false replaces the subscription with LISTEN_NONE.
     */
    public void setAllowRoaming(boolean selected)
    {
        if (selected)
            telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        else
            telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Saves the last known position when the battery is nearly empty and not charging, at most
     * once a minute; the low-battery broadcast saves immediately.
     */
    void handleBateryInfoNotification(Intent intent)
    {
        final String action = intent.getAction();
        if (action.equals(Intent.ACTION_BATTERY_CHANGED))
        {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Example: level 4 with scale 100 gives 4 percent and level 9 with scale 200 also
            // gives 4, both below the 5 percent threshold. The integer division rounds down.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            bPhoneIsCharging = (chargePlug != 0);

            if ((level * 100 / scale) < 5 && !bPhoneIsCharging)
            {
                long now = System.currentTimeMillis();
                // The first save happens at once; later ones need more than 60000 ms since the
                // previous save.
                if (positionSaveTimestamp == -1 || now - positionSaveTimestamp > 60 * 1000)
                {
                    positionSaveTimestamp = now;
                    Native.saveLastKnownPosition();
                }
            }
        }
        else if (action.equals(Intent.ACTION_BATTERY_LOW))
        {
            // The low-battery save also resets the timestamp, so the throttle on battery-changed
            // events counts from here.
            R66Log.info( this, "Received low battery notification" );
            positionSaveTimestamp = System.currentTimeMillis();
            Native.saveLastKnownPosition();
        }
    }

    private BroadcastReceiver mBatInfoReceiver;

    public void startBatteryInfoReceiver()
    {
        if (mBatInfoReceiver == null)
        {
            // Battery events before engine initialization are ignored, because the save goes
            // through Native.
            mBatInfoReceiver = new BroadcastReceiver(){
                public void onReceive( Context arg0, Intent intent ) {
                    if ( !getInstance().isEngineInitialized() )
                        return;

                    handleBateryInfoNotification(intent);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_BATTERY_LOW);
            registerReceiver( mBatInfoReceiver, filter );
        }
    }

    public void stopBatteryInfoReceiver()
    {
        if (mBatInfoReceiver != null )
        {
            try {
                unregisterReceiver( mBatInfoReceiver );
            }
            catch (Throwable t)
            {
                R66Log.error(R66Application.class, "R66Application.stopBatteryInfoReceiver() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
            }
            mBatInfoReceiver = null;
        }
    }

    private BroadcastReceiver mPhoneLanguageReceiver;

    /**
     * Registered once. It captures the locale at creation and exits the app when a configuration
     * change reports a different locale.
     */
    public void startPhoneLanguageReceiver()
    {
        if (mPhoneLanguageReceiver == null)
        {
            mPhoneLanguageReceiver = new BroadcastReceiver(){
                // Field initializer evaluated when the receiver is built, so the comparison is
                // against the locale in effect at registration.
                private Locale currentLocale = getApplicationContext().getResources().getConfiguration().locale;

                @Override
                public void onReceive( Context newContext, Intent intent ) {
                    if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED))
                    {
                        Locale newLocale = newContext.getResources().getConfiguration().locale;
                        // Configuration changes that keep the locale, such as rotation, are
                        // ignored.
                        if (!currentLocale.equals(newLocale))
                        {
                            // Unlock a landscape-locked map screen before exiting
                            if (Native.getTopActivity() != null)
                            {
                                if (Native.getTopActivity() instanceof MainMapActivity)
                                {
                                    MainMapActivity mapActivity = (MainMapActivity)Native.getTopActivity();
                                    if (mapActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                                        mapActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }
                            // A locale change ends the whole application rather than reloading
                            // resources.
                            exitApplication();
                        }
                    }
                }
            };
            registerReceiver( mPhoneLanguageReceiver, new IntentFilter( Intent.ACTION_CONFIGURATION_CHANGED ) );
        }
    }

    public void stopPhoneLanguageReceiver()
    {
        if (mPhoneLanguageReceiver != null)
        {
            try {
                unregisterReceiver( mPhoneLanguageReceiver );
            }
            catch (Throwable t)
            {
                R66Log.error(R66Application.class, "R66Application.stopPhoneLanguageReceiver() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
            }
            mPhoneLanguageReceiver = null;
        }
    }

    /**
     * The observer object is reused, but each call registers it again; the change is forwarded to
     * Native.hourNotationChanged.
     */
    public void startUse24HoursSettingObserver() {
        if (mUse24HoursSettingContentObserver == null)
            mUse24HoursSettingContentObserver = new Use24HoursSettingContentObserver(new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor(Settings.System.TIME_12_24), true, mUse24HoursSettingContentObserver);
    }

    /**
     * Keeps the observer object after unregistering, so a later start reuses it.
     */
    public void stopUse24HoursSettingObserver() {
        if (mUse24HoursSettingContentObserver != null) {
            getApplicationContext().getContentResolver().unregisterContentObserver(mUse24HoursSettingContentObserver);
        }
    }

    /**
     * Writes the Build fields to the debug log, one line each.
     */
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

    /**
     * Tears down receivers, GPS, observers and networking before the engine; when the engine is
     * running, the final step waits for onEngineDestroyed.
     */
    public final void terminateApplication()
    {
        try
        {
            stopPowerManagementReceiver();
            stopCardEventReceiver();
            stopBatteryInfoReceiver();
            stopPhoneLanguageReceiver();
            stopGpsService();
            stopUse24HoursSettingObserver();

            // The backlight is released only if the wake-lock wrapper was ever created.
            if (r66WakeLock != null)
                r66WakeLock.setBacklightOn(false, true);

            this.halt = true;
            NetworkingManager.releaseInstance();

            if (mSettingsContentObserver != null)
                getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);

            // Engine destruction calls back into onEngineDestroyed; without an initialized engine
            // the process ends at once.
            if (engineManager.isEngineInitialized())
                engineManager.destroyEngine(this);
            else
                onApplicationReadyToTerminate();
        }
        catch (Exception e)
        {
            // On any exception the engine step is skipped and the process is ended directly, so a
            // failing teardown still exits.
            R66Log.error(this, "While terminating app the following error was encountered ");
            e.printStackTrace();
            super.onTerminate();
            onApplicationReadyToTerminate();
        }
    }

    /**
     * Callback from EngineManager after destroyEngine completes; it finishes the shutdown that
     * terminateApplication started.
     */
    @Override
    public void onEngineDestroyed()
    {
        onApplicationReadyToTerminate();
    }

    /**
     * Final shutdown step: closes text-to-speech, finishes every tracked activity and kills the
     * process.
     */
    private final void onApplicationReadyToTerminate()
    {
        VoicesManager.getInstance().getTTSPlayer().close();

        if (activityStack != null)
        {
            // Removes from the bottom of the stack until it is empty; null entries are skipped.
            while (activityStack.size() > 0)
            {
                Activity a = activityStack.remove(0);
                if (a != null)
                    a.finish();
            }
        }

        R66Log.warn(R66Application.class, "R66Application.onApplicationReadyToTerminate()!");
        super.onTerminate();
        // System.exit stops the process, so nothing after this runs.
        System.exit(0);
    }

    /**
     * Shows a non-cancellable dialog on the given activity whose only button terminates the
     * application; it also replaces the stored card dialog.
     */
    public static final void failSDCardNotPresent(Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(R.string.eStrStorageCardRemovedExitApp).setCancelable(false);

        builder.setPositiveButton(R.string.eStrOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getInstance().terminateApplication();
                    }
                });

        noSDCardDialog = builder.create();
        noSDCardDialog.show();
    }

    /**
     * Prefers the network country, then the SIM country, then the UI language locale; for example,
     * a network ISO of "de" yields "DEU".
     */
    public final String getISO3CountryAtStartUp()
    {
        Locale langLocale = getResources().getConfiguration().locale;
        Locale networkCountryLoc = null;

        // Try to get the Locale of the country, which is provided by network provider
        String networkCountry = getTelephonyManager().getNetworkCountryIso();
        // getTelephonyManager has already set telephonyManager, so the SIM lookup can use the
        // field directly.
        if (networkCountry == null || networkCountry.equals(""))
        {
            networkCountry = telephonyManager.getSimCountryIso();
        }

        if (networkCountry != null && !networkCountry.equals(""))
        {
            networkCountryLoc = new Locale("", networkCountry);
        }

        // An empty or null country from both sources falls back to the language locale's country.
        return ((networkCountryLoc != null) ? networkCountryLoc : langLocale).getISO3Country();
    }

    public final String getDeviceIMEI()
    {
        return getTelephonyManager().getDeviceId();
    }

    /**
     * Reads the system property for the serial number through reflection; any reflection failure
     * is logged and null is returned.
     */
    public final String getDeviceSerialNumber()
    {
        try
        {
            // The class is looked up by name at run time, and get is static, so the receiver
            // passed to invoke is ignored.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(c, "ro.serialno");
        }
        catch (ClassNotFoundException e)
        {
            R66Log.error(R66Application.class, "ERROR! Unable to find class 'android.os.SystemProperties'", e);
        }
        catch (NoSuchMethodException e)
        {
            R66Log.error(R66Application.class, "ERROR! Unable to find static method 'get(String)' in class 'android.os.SystemProperties'", e);
        }
        catch (InvocationTargetException e)
        {
            R66Log.error(R66Application.class, "ERROR! Unable to invoke static method 'get(String)' in class 'android.os.SystemProperties'", e);
        }
        catch (IllegalAccessException e)
        {
            R66Log.error(R66Application.class, "ERROR! Access denied to static method 'get(String)' in class 'android.os.SystemProperties'", e);
        }
        return null;
    }

    /**
     * Returns the hardware address of the named interface as uppercase hex, or null when the
     * interface or address is missing or a socket error occurs.
     */
    public final String getDeviceMAC()
    {
        try
        {
            NetworkInterface iface = NetworkInterface.getByName("localhost");
            if (iface != null)
            {
                byte[] bMAC = iface.getHardwareAddress();
                if (bMAC != null)
                {
                    StringBuilder sbMAC = new StringBuilder();
                    // Each byte becomes two uppercase hex digits with no separator; for example
                    // bytes 0x0A and 0xFF give "0AFF", and a negative byte prints as its unsigned
                    // value.
                    for (int i = 0; i < bMAC.length; i++)
                    {
                        sbMAC.append(String.format("%02X", bMAC[i]));
                    }
                    return sbMAC.toString();
                }
            }
        }
        catch (SocketException e)
        {
            R66Log.error(R66Application.class, "ERROR! Unable to retrieve device's MAC address!", e);
        }

        return null;
    }

    /**
     * A new random UUID in its standard 36-character text form on every call.
     */
    public final String getRandomUuid() {
        UUID random = UUID.randomUUID();

        return random.toString();
    }

    /**
     * Returns null when no device ID has been stored in the private preferences.
     */
    public final String getPreferencesDeviceID()
    {
        SharedPreferences settings = getSharedPreferences(PRIVATE_PREFERENCES, MODE_PRIVATE);
        return settings.getString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, null);
    }

    /**
     * Writes the ID only when nothing, or an empty value, is stored; an existing ID is kept and
     * the new one is only logged. apply() writes asynchronously.
     */
    public final void persistUUID(String newDeviceId)
    {
        String preferencesDevId = getPreferencesDeviceID();

        if (preferencesDevId == null || preferencesDevId.isEmpty())
        {
            R66Log.debug(R66Application.class, "Persisting device id: {}", newDeviceId);
            SharedPreferences settings = getSharedPreferences(PRIVATE_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor persister = settings.edit();
            persister.putString(PRIVATE_PREFERENCES_DEVICE_ID_KEY, newDeviceId);
            persister.apply();
        }
        else
        {
            R66Log.debug(R66Application.class, "New device ID is the same as preferences: {}", newDeviceId);
        }
    }

    /**
     * Returns the stored ID, otherwise a freshly generated random UUID.
     */
    public final String getDeviceId_2()
    {
        String preferencesDevId = getPreferencesDeviceID();
        if (preferencesDevId == null)
            preferencesDevId = getRandomUuid();

        return preferencesDevId;
    }

    public final String getDeviceIdentification()
    {
        final String ID = getDeviceId_2();

        R66Log.debug(R66Application.class, "[getDeviceIdentification] Device ID: {0}", ID);
        return ID;
    }

    /**
     * Normalizes the raw identifier to exactly 16 characters.
     */
    public final String getDeviceIdentificationOld()
    {
        String ID = getRawDeviceIdentification();
        if ( ID != null )
        {
            int IDlen = ID.length();
            final int IDdtLen = 16;

            // Shorter IDs get leading zeros and longer ones keep only their last 16 characters.
            // Example: "12345" becomes eleven zeros followed by "12345"; a 20-character ID drops
            // its first four.
            if ( IDlen != IDdtLen )
            {
                if ( IDlen < IDdtLen )
                {
                    R66Log.warn(R66Application.class, "WARNING. Device identification string is shorter than required length.");
                    final String IDdt = "0000000000000000";

                    // The zero prefix has exactly 16 minus the ID length characters, so the result
                    // has length 16.
                    ID = IDdt.substring(0, IDdtLen - IDlen ) + ID;
                }
                else
                {
                    R66Log.warn(R66Application.class, "WARNING. Device identification string is longer than required length.");

                    // Keeps the trailing 16 characters.
                    ID = ID.substring(IDlen - IDdtLen);
                }
            }
        }
        else
            ID = "0000000000000000";

        return ID;
    }

    /**
     * The default locale's decimal separator as a one-character string, for example "," for German
     * and "." for US English.
     */
    public final String getLocaleDecimalSeparator()
    {
        Locale loc = Locale.getDefault();

        return "" + java.text.DecimalFormatSymbols.getInstance(loc).getDecimalSeparator();
    }

    public final String getLocaleGroupingSeparator()
    {
        Locale loc = Locale.getDefault();

        return "" + java.text.DecimalFormatSymbols.getInstance(loc).getGroupingSeparator();
    }

    /**
     * Tries IMEI, then serial number, then MAC address, and stops at the first non-null value;
     * null means none of them was available.
     */
    private final String getRawDeviceIdentification()
    {
        String ID = getDeviceIMEI();
        if ( ID != null )
            R66Log.debug(R66Application.class, "Found device identification (IMEI): " + ID, new Object[0]);
        else {
            R66Log.warn( this, "WARNING! - Device IMEI is null!" );

            ID = getDeviceSerialNumber();
            if ( ID != null )
                R66Log.debug(R66Application.class, "Found device identification (Serial no.): " + ID, new Object[0]);
            else {
                R66Log.warn( this, "WARNING! - Device serial no. is null!" );

                ID = getDeviceMAC();
                if ( ID != null )
                    R66Log.debug(R66Application.class, "Found device identification (MAC): " + ID, new Object[0]);
                else {
                    R66Log.warn( this, "WARNING! - No device identification method available!" );
                    ID = null;
                }
            }
        }

        return ID;
    }

    public boolean isEngineInitialized()
    {
        return engineManager.isEngineInitialized();
    }

    /**
     * Only the exact string "true" enables it; a missing key or any other value counts as false.
     */
    public boolean allowLoggingInReleaseMode()
    {
        String value = getStringPreferenceValue(ALLOW_LOGGING_IN_RELEASE_MODE);
        return ((value != null) && (value.equals("true")));
    }

    /**
     * Appends, making the activity the new top; duplicates are not checked.
     */
    public void addActivityToStack(Activity r66Activity)
    {
        activityStack.add(r66Activity);
    }

    /**
     * Removes the first matching entry and returns its argument unchanged; an activity not in the
     * stack leaves it as it was.
     */
    public Activity removeActivityFromStack(Activity r66Activity)
    {
        activityStack.remove(r66Activity);
        return r66Activity;
    }

    /**
     * Finishes everything except the given activity and stops when one entry is left. Example:
     * [A,B,C] with target C removes B then A; with target B it removes C then A. With an unknown
     * target only the bottom entry survives.
     */
    public void finishActivitiesBellow(Activity r66Activity)
    {
        if (activityStack.size() > 0)
        {
            // When the top is the target, the entry below it is removed instead, so the target
            // moves down until it is the single survivor.
            while (activityStack.size() > 1) {
                int last = activityStack.size() - 1;
                if (activityStack.get(last).equals(r66Activity))
                    last--;
                activityStack.remove(last).finish();
            }
        }
    }

    public final int getNrfOpenActivities()
    {
        return activityStack.size();
    }

    /**
     * Last added activity, or null when the stack is empty.
     */
    public Activity getTopStackActivity()
    {
        if (activityStack != null && activityStack.size() > 0)
            return activityStack.get(activityStack.size() - 1);
        else
            return null;
    }

    public void addLifeCycleObserver(ILifeCycleObserver obs)
    {
        activityObservers.add(obs);
    }

    public void removeLifeCycleObserver(ILifeCycleObserver obs)
    {
        activityObservers.remove(obs);
    }

    /**
     * The foreground flag is updated before observers run, so each observer already sees the new
     * state.
     */
    public void notifyLifeCycleObservers(boolean on)
    {
        setAppInForeground(on);

        // Iterates over a copy so observers may add or remove observers during the callback
        // without a ConcurrentModificationException.
        List<ILifeCycleObserver> copy = new ArrayList<ILifeCycleObserver>(activityObservers);
        for ( ILifeCycleObserver obs : copy )
        {
            obs.activityOn(on);
        }
    }

    /**
     * Synchronized because the flag is read from listener callbacks and written from lifecycle
     * code.
     */
    public synchronized boolean isAppInForeground()
    {
        return appInForeground;
    }

    public synchronized void setAppInForeground(boolean appInForeground)
    {
        this.appInForeground = appInForeground;
    }

    /**
     * A first run needs both no data folder at startup and no version string left by an earlier
     * install.
     */
    public final boolean isFirstRun()
    {
        return (!AppUtils.hasDataFolderAtStartup() && !bHasPreviousVersionInstalled);
    }

    public boolean phoneIsCharging()
    {
        return bPhoneIsCharging;
    }

    /**
     * Ignored when the engine thread has not been created.
     */
    public void setTimeIntervalForEngineThread(int timeInterval)
    {
        if (engineThread != null)
            engineThread.setTimeInterval(timeInterval);
    }

    /**
     * Ignored when the engine thread has not been created.
     */
    public void setAllowNotifyObservers(boolean allowNotifyObservers)
    {
        if (engineThread != null)
            engineThread.setAllowNotifyObservers(allowNotifyObservers);
    }

    public int getNaturalDeviceOrientation()
    {
        return naturalDeviceOrientation;
    }

    public void setNaturalDeviceOrientation(int orientation)
    {
        naturalDeviceOrientation = orientation;
    }

    @Override
    public void onLowMemory()
    {
        R66Log.debug(this, "onLowMemory()");

        super.onLowMemory();

        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(android.app.Activity.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // The system callback alone is not enough; cleanup only happens when ActivityManager also
        // reports low memory.
        if (mi.lowMemory)
            doLowMemoryCleaning();
    }

    /**
     * Does nothing before engine initialization. It otherwise sets the low-memory flag, finishes
     * all but the newest activity and asks the top activity to show the low-memory dialog.
     */
    public void doLowMemoryCleaning()
    {
        if (!isEngineInitialized())
            return;

        bIsLowMemory = true;

        if (activityStack != null)
        {
            try
            {
                // Leave only one activity
                while (activityStack.size() > 1)
                {
                    // Removes from the bottom, so the most recently added activity is the one
                    // kept.
                    Activity a = activityStack.remove(0);
                    if (a != null)
                        a.finish();
                }
            }
            catch (Throwable e)
            {
            }

            // The dialog is shown only when Native's top activity is an R66Activity; other
            // activity types are skipped.
            Activity topActivity = Native.getTopActivity();
            if (topActivity != null && topActivity instanceof R66Activity)
            {
                ((R66Activity)topActivity).showLowMemoryDialog();
            }
        }
    }

    public boolean isLowMemory()
    {
        return bIsLowMemory;
    }

    public void setLowMemory(boolean bIsLowMemory)
    {
        this.bIsLowMemory = bIsLowMemory;
    }

    /**
     * Computed once and cached. Debuggable builds with a debug.txt or Debug.txt marker on phone or
     * card storage log to that storage, preferring the phone path; all other cases use the app's
     * private logs directory.
     */
    public String getLogFilePath()
    {
        if (logFilePath == null)
        {
            String logPath = "";
            String phonePath = (AppUtils.APP_RES_PATH_PHONE != null) ? AppUtils.APP_RES_PATH_PHONE : "";
            String mmcPath = (AppUtils.APP_RES_PATH_MMC != null) ? AppUtils.APP_RES_PATH_MMC : "";

            // Checks the debuggable flag through the package manager at each first computation,
            // not the cached field.
            if (isDebuggable(this))
            {
                if (new File(phonePath + "debug.txt").exists() ||
                        new File(mmcPath + File.separator + "debug.txt").exists() ||
                        new File(phonePath + File.separator + "Debug.txt").exists() ||
                        new File(mmcPath + File.separator + "Debug.txt").exists() )
                {
                    // Example: a phone path of "/p" with a marker found gives "/p" + separator +
                    // "applog.txt"; the card path is used only when the phone path is empty.
                    if (phonePath.length() != 0)
                    {
                        logPath = phonePath;
                        logFilePath = logPath + File.separator + LOG_FILE_NAME;
                    } else if (mmcPath.length() != 0)
                    {
                        logPath = mmcPath;
                        logFilePath = logPath + File.separator + LOG_FILE_NAME;
                    }
                }
            }
            // Also reached when a marker exists but both storage paths are empty. getDir creates
            // the private directory if needed.
            if (logFilePath == null)
            {
                File logsDir = getDir("logs", MODE_PRIVATE);
                logFilePath = logsDir.getAbsolutePath() + File.separator + LOG_FILE_NAME;
            }
        }

        return logFilePath;
    }

    public boolean isNetworkPositioningEnabled()
    {
        LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (mlocManager == null)
            return false;

        boolean isNetwork = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isNetwork;
    }

    public boolean isGPSPositioningEnabled()
    {
        LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (mlocManager == null)
            return false;

        boolean isGPS = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isGPS;
    }

    /**
     * GPS is checked first and short-circuits; network location alone also counts as enabled.
     */
    public boolean isPositioningEnabled()
    {
        LocationManager mlocManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (mlocManager == null)
            return false;

        boolean isGPS = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPS)
            return true;

        boolean isNetwork = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isNetwork;
    }

    /**
     * Reads the flag from a fresh ApplicationInfo for the context's package; a lookup failure
     * returns false.
     */
    private boolean isDebuggable(Context ctx)
    {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(),0);
            debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return debuggable;
    }

    /**
     * Stores the state before applying it, so the current activity reads the new value.
     */
    public static void setFullScreenMode(boolean bState)
    {
        isFullScreenMode = bState;
        executeFullScreenMode();
    }

    /**
     * Requests transient audio focus on the music stream with no focus listener; playSoundEnd
     * abandons it.
     */
    public void playSoundBegin() {
        if (androidAudioManager != null)
            androidAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void playSoundEnd() {
        if (androidAudioManager != null)
            androidAudioManager.abandonAudioFocus(null);
    }

    /**
     * Acts only when the cached volume is 0 and sets the stream to half its maximum, rounded up: a
     * maximum of 15 gives 8 and 7 gives 4.
     */
    public void unmute() {
        if (androidAudioManager != null && m_nMusicStreamVolume == 0)
            androidAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (androidAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + 1) / 2,
                    AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Reacts to any system settings change by comparing the live music volume with the cached one
     * and muting or unmuting the engine.
     */
    class SettingsContentObserver extends ContentObserver
    {
        public SettingsContentObserver( Handler handler )
        {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            int musicStreamIdx = AudioManager.STREAM_MUSIC;
            // Needs androidAudioManager, which is guaranteed because onEngineInit registers this
            // observer only when it is set.
            int nMusicStreamVolume = androidAudioManager.getStreamVolume(musicStreamIdx);
            int nPrevMusicStreamVolume = m_nMusicStreamVolume;

            if (nMusicStreamVolume != nPrevMusicStreamVolume)
            {
                R66Log.debug(this, "SettingsContentObserver.onChange(): nMusicStreamVolume = " + nMusicStreamVolume +
                        ", nPrevMusicStreamVolume = " + nPrevMusicStreamVolume + ", isAppInForeground = " + isAppInForeground());

                m_nMusicStreamVolume = nMusicStreamVolume;
                // Zero mutes the engine in any state. A non-zero volume unmutes only in the
                // foreground; a background change just updates the cache.
                if (nMusicStreamVolume == 0)
                {
                    Native.setMute(true);
                }
                else if (isAppInForeground())
                {
                    Native.setMute(false);
                }
            }
        }
    }

    /**
     * One-shot task scheduled by startSetVolumeTask to restore the volume saved before a call.
     */
    class SetVolumeTask extends TimerTask
    {
        public void run()
        {
            // Re-checks the engine, exit state, audio manager and saved volume when it fires,
            // because a second has passed since scheduling.
            if (getInstance().isEngineInitialized() && !Native.isExitingApp() && androidAudioManager != null && m_nVolumeBeforeCallFade != 0)
            {
                androidAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nVolumeBeforeCallFade, AudioManager.FLAG_PLAY_SOUND);
                R66Log.debug(this, "SetVolumeTask.run(): unfade, m_nVolumeBeforeCallFade = " + m_nVolumeBeforeCallFade + ", m_nMusicStreamVolume = " + m_nMusicStreamVolume);
            }
        }
    }

    /**
     * Forwards changes of the 12/24-hour system setting to the engine.
     */
    class Use24HoursSettingContentObserver extends ContentObserver {
        public Use24HoursSettingContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            Native.hourNotationChanged();
        }
    }

    // SCREEN SETTINGS
    public static void setScreenState(boolean on) {
        // Only switching off does anything: it broadcasts the screen-off action; true is ignored.
        if (!on) {
            Intent turnScreenOffIntent = new Intent(ACTION_SET_SCREEN_OFF);
            getInstance().sendBroadcast(turnScreenOffIntent);
        }
    }

    /**
     * The current activity must be an R66ActionBarActivity, since it is cast without a check; a
     * null activity is skipped.
     */
    public static void executeFullScreenMode()
    {
        if( Native.getCurrentActivity() != null )
            ((R66ActionBarActivity)Native.getCurrentActivity()).executeFullScreenMode( isFullScreenMode );
    }

    public String getStringPreferenceValue(String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(key, null);
    }

    public void setPreferenceValue(String key, String value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setPreferenceValue(String key, boolean value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as false.
     */
    public boolean getBooleanPreferenceValue(String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getBoolean(key, false);
    }

    public void setPreferenceValue(String key, int value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null)
            {
                editor.putInt(key, value).commit();
            }
        }
    }

    /**
     * Missing keys read as -1.
     */
    public int getIntPreferenceValue(String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getInt(key, -1);
    }

    /**
     * Doubles are stored as their raw 64-bit pattern in a long preference; a missing key gives
     * bits 0, which decode to 0.0.
     */
    public double getDoublePreferenceValue(String key)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return Double.longBitsToDouble(sharedPreferences.getLong(key, 0));
    }

    /**
     * Stores the exact bit pattern, so reading with getDoublePreferenceValue returns the identical
     * double.
     */
    public void setPreferenceValue(String key, double value)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, Double.doubleToLongBits(value));
        editor.commit();
    }

    /**
     * Creates the observer on first use and registers it for the auto-rotate setting only, not its
     * descendants.
     */
    public void registerScreenRotationObserver()
    {
        if (screenRotationObserver == null)
            initContentObserver();

        getContentResolver().registerContentObserver(android.provider.Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false, screenRotationObserver);
    }

    public void unregisterScreenRotationObserver()
    {
        if (screenRotationObserver != null)
            getContentResolver().unregisterContentObserver(screenRotationObserver);
    }

    private void initContentObserver()
    {
        screenRotationObserver = new ContentObserver(new Handler())
        {
            @Override
            public void onChange(boolean selfChange)
            {
                updateRequestedOrientation();
            }
        };
    }

    /**
     * Recomputes the orientation from the current auto-rotate setting and applies it to every
     * stacked activity; the static value is updated even when the stack is empty.
     */
    public void updateRequestedOrientation()
    {
        REQUESTED_ORIENTATION = this.getRequestedOrientation();
        if (activityStack == null)
            return;

        if (activityStack.size() == 0)
            return;

        for (Activity r66Activity : activityStack)
            r66Activity.setRequestedOrientation(REQUESTED_ORIENTATION);
    }

    /**
     * Auto-rotate off gives SCREEN_ORIENTATION_USER; any other value, including -1 for a missing
     * setting, gives full sensor rotation.
     */
    private int getRequestedOrientation()
    {
        int accelerometer_rotation = getAccelerometerRotationSettingsValue();
        return accelerometer_rotation == SCREEN_ROTATION_DISABLED ?
                ActivityInfo.SCREEN_ORIENTATION_USER : ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR ;
    }

    private int getAccelerometerRotationSettingsValue()
    {
        // Returns -1 when the setting is missing.
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
    }

    public static int getAndroidAPILevel()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Billing operations waiting behind the current one, run in deque order; created on the first
     * queued operation.
     */
    private Deque<R66BillingOperation> billingOperations;
    /**
     * The single operation in progress; null means the queue is idle.
     */
    private R66BillingOperation currentBillingOperation;
    /**
     * A buy dropped by resetCurrentOperation, kept so a late purchase result can still find its
     * item ID.
     */
    private R66BillingOperation interruptedBuyOperation;
    private String inAppMessage;

    protected IabHelper mHelper;
    protected IabHelper mIabCheckHelper;
    /**
     * Static and true until checkIfIabIsSupported's setup reports a result.
     */
    private static boolean isInAppBillingSupported = true;

    /**
     * False when no operation is current.
     */
    public boolean currentOperationIsBuy()
    {
        return currentBillingOperation != null ?
                currentBillingOperation.getType() == R66BillingOperationType.R66BOTBuy : false;
    }

    /**
     * Drops the current operation and releases the purchase helper. A buy is remembered as
     * interrupted so handleBillingResponse can still match a result that arrives later.
     */
    public void resetCurrentOperation()
    {
        if (currentOperationIsBuy())
            interruptedBuyOperation = currentBillingOperation;

        currentBillingOperation = null;
        if (mHelper != null)
            resetBillingHelper();
    }

    /**
     * Uses a separate helper only to probe support; mIabSupportedListener records the result and
     * disposes of that helper.
     */
    public void checkIfIabIsSupported()
    {
        if (mIabCheckHelper == null)
        {
            mIabCheckHelper = new IabHelper(this, base64EncodedPublicKey);
            // Enable debug logging (for a production application, you should set this to false).
            mIabCheckHelper.enableDebugLogging(isDebuggable);
        }

        if (!mIabCheckHelper.setupDone())
            mIabCheckHelper.startSetup(mIabSupportedListener);
    }

    /**
     * Creates the purchase helper if needed and starts its setup; a successful setup continues
     * through setupFinished to the current operation.
     */
    protected void setBillingHelper()
    {
        if (mHelper == null)
        {
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            // Enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(isDebuggable);
        }

        if (!mHelper.setupDone())
            mHelper.startSetup(mIabSetupListener);
    }

    /**
     * Disposes of the helper only when its setup completed, and always clears the reference so the
     * next operation builds a new one.
     */
    private void resetBillingHelper()
    {
        if (mHelper != null)
        {
            if (mHelper.setupDone())
                mHelper.dispose();

            mHelper = null;
        }
    }

    private boolean registerBillingOperation(R66BillingOperationType operationType, String itemId)
    {
        return registerBillingOperation(operationType, itemId, null, false, false);
    }

    /**
     * Returns true when the operation became current and should run now; otherwise it waits in the
     * deque and false is returned.
     */
    private boolean registerBillingOperation(R66BillingOperationType operationType, String itemId, Purchase purchase, boolean isSubscription, boolean forceFistOccurance)
    {
        boolean executeOperation = false;

        if (currentBillingOperation == null)
        {
            currentBillingOperation = new R66BillingOperation(operationType, itemId, purchase, isSubscription);
            executeOperation = true;
        }
        else
        {
            if (billingOperations == null)
                billingOperations = new LinkedBlockingDeque<R66BillingOperation>();

            // Forced operations jump to the front of the queue; the others wait at the back.
            if (forceFistOccurance)
            {
                billingOperations.offerFirst(new R66BillingOperation(operationType, itemId, purchase, isSubscription));
            }
            else
            {
                billingOperations.offerLast(new R66BillingOperation(operationType, itemId, purchase, isSubscription));
            }
        }

        return executeOperation;
    }

    /**
     * Called after a successful helper setup; runs the current operation, or the next queued one
     * if none is current.
     */
    public void setupFinished()
    {
        executeBillingOperation();
    }

    /**
     * A failed setup discards the helper, the current operation and every queued one, so nothing
     * waits on a helper that cannot work.
     */
    public void iabSetupFailed()
    {
        resetBillingHelper();

        currentBillingOperation = null;

        if (billingOperations != null)
        {
            billingOperations.clear();
        }

        billingOperations = null;
    }

    /**
     * Without a helper, setup is started and its callback runs the current operation later. With a
     * helper, the operation runs only if it just became current, since queued ones run when their
     * turn comes.
     */
    private void executeOperation(boolean executeOp)
    {
        if (mHelper == null)
            setBillingHelper();
        else
            if (executeOp)
                executeBillingOperation();
    }

    /**
     * Dispatches the current operation by type; an operation that cannot start moves the queue
     * forward at once.
     */
    private void executeBillingOperation()
    {
        if (currentBillingOperation == null)
        {
            executeNextBillingOperation();
        }
        else
        {
            switch (currentBillingOperation.getType())
            {
                case R66BOTBuy:

                    if (!executeBuyItemOperation())
                        executeNextBillingOperation();

                    break;

                // Consume and inventory share one path; getPurchasedItems picks the query by type.
                case R66BOTConsume:
                case R66BOTGetInventory:

                    executeGetInventoryOperation();

                    break;

                case R66BOTValidate:

                    executeValidatePurchaseOperation();

                    break;

                default:

                    break;
            }
        }
    }

    /**
     * Takes the next queued operation and runs it; an empty queue clears the current slot and
     * releases the helper.
     */
    private void executeNextBillingOperation()
    {
        if (billingOperations != null && billingOperations.size() > 0)
        {
            currentBillingOperation = billingOperations.poll();
            executeOperation(true);
        }
        else
        {
            currentBillingOperation = null;
            resetBillingHelper();
        }
    }

    /**
     * Needs a top stack activity to host the purchase flow; without one, false makes the caller
     * move to the next operation.
     */
    private boolean executeBuyItemOperation()
    {
        boolean executed = false;

        if (currentBillingOperation != null)
        {
            R66Log.debug(this, "R66Application.executeBuyItemOperation(): itemId = " + currentBillingOperation.getItemId());
            R66Log.debug(this, "R66Application.executeBuyItemOperation(): subscription = " + currentBillingOperation.isSubscription());

            Activity a = getTopStackActivity();
            // Subscriptions and one-time items use different flows, both reporting to
            // mPurchaseFinishedListener with request code RC_REQUEST.
            if (a != null)
            {
                String payload = "";

                if (currentBillingOperation.isSubscription())
                {
                    mHelper.launchSubscriptionPurchaseFlow(a, currentBillingOperation.getItemId(), RC_REQUEST, mPurchaseFinishedListener, payload);	
                }
                else
                {
                    mHelper.launchPurchaseFlow(a, currentBillingOperation.getItemId(), RC_REQUEST, mPurchaseFinishedListener, payload);
                }

                executed = true;
            }
        }

        return executed;
    }

    /**
     * Sends the stored purchase to the engine; the queue advances later through
     * validationCompleted, or at once if there is no purchase.
     */
    private void executeValidatePurchaseOperation()
    {
        if (currentBillingOperation != null)
        {
            if (!validatePurchase(currentBillingOperation.getPurchase()))
                executeNextBillingOperation();
        }
    }

    /**
     * When no query could be started, the queue moves on immediately.
     */
    public void executeGetInventoryOperation()
    {
        if (!getPurchasedItems())
            executeNextBillingOperation();
    }

    /**
     * Consume queries only its own SKU; a null or empty SKU starts nothing and returns false.
     * Inventory queries everything owned.
     */
    private boolean getPurchasedItems()
    {
        boolean operationStarted = false;

        if (currentBillingOperation != null)
        {
            if (currentBillingOperation.getType() == R66BillingOperationType.R66BOTConsume)
            {
                String sku = currentBillingOperation.getItemId();
                if ((sku != null) && (sku.length() > 0))
                {
                    final ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(sku);
                    mHelper.queryInventoryAsync(true, skuList, mGotInventoryBySKUListener);

                    operationStarted = true;
                }
            }
            else
            {
                mHelper.queryInventoryAsync(true, mGotInventoryListener);

                operationStarted = true;
            }
        }

        return operationStarted;
    }

    /**
     * Queued at the back like any ordinary operation; it runs at once only when nothing else is in
     * progress.
     */
    public void buyItem(String itemId, boolean isSubscription)
    {
        boolean executeOperation = registerBillingOperation(R66BillingOperationType.R66BOTBuy, itemId, null, isSubscription, false);
        executeOperation(executeOperation);
    }

    /**
     * When the current operation already holds this SKU's purchase, for example after a
     * validation, the consume starts directly without another inventory query.
     */
    public void consumePurchase(String sku)
    {
        // If we already have the purchase because of validate operation add Consume after Validate
        if (currentBillingOperation != null && currentBillingOperation.getPurchase() != null && currentBillingOperation.getPurchase().getSku().equals(sku))
        {
            consume(currentBillingOperation.getPurchase());

            return;
        }

        boolean executeOperation = registerBillingOperation(R66BillingOperationType.R66BOTConsume, sku);
        executeOperation(executeOperation);
    }

    /**
     * Forced to the front of the queue, so validations run before operations queued earlier.
     */
    public void validatePurchase(String sku, Purchase purchase)
    {
        boolean executeOperation = registerBillingOperation(R66BillingOperationType.R66BOTValidate, sku, purchase, false, true);
        executeOperation(executeOperation);
    }

    /**
     * Queues an inventory query with no item ID; its listener then queues validations for each
     * owned product.
     */
    public void consumeOwnedProducts()
    {
        boolean executeOperation = registerBillingOperation(R66BillingOperationType.R66BOTGetInventory, "");
        executeOperation(executeOperation);
    }

    /**
     * A consumable item that validated without error is consumed next; every other outcome moves
     * to the next queued operation.
     */
    public void validationCompleted(String itemId, int responseCode, boolean consumable)
    {
        if (consumable && (responseCode == R66Error.KNoError.intValue))
        {
            consumePurchase(itemId);
        }
        else
        {
            // The item was consumed/validated or purchased, or it has failed!
            // Execute next operation
            executeNextBillingOperation();
        }
    }

    // Listener that's called when the billing helper setup is finished
    protected IabHelper.OnIabSetupFinishedListener mIabSetupListener = new IabHelper.OnIabSetupFinishedListener() {
        // Setup failure during a buy shows a billing error to the user; failure of any other
        // operation type just clears the queue.
        @Override
        public void onIabSetupFinished(IabResult result) {
            logDebug("Setup finished - result: " + result.toString());

            if (!result.isSuccess())
            {
                if (currentBillingOperation != null && currentBillingOperation.getType() == R66BillingOperationType.R66BOTBuy)
                {
                    // Response 3: billing service unavailable
                    if (result.getResponse() == 3)
                        inAppMessage = getResources().getString(R.string.eStrBillingServiceUnavailable);
                    else
                        inAppMessage = getResources().getString(R.string.eNStrError);

                    if (Native.getTopActivity() != null)
                        ((R66Activity)Native.getTopActivity()).showBillingErrorDialog(149, inAppMessage);
                }

                // Also drops any queued operations, so later billing calls start a new helper
                // setup.
                iabSetupFailed();
            }
            else
            {
                logDebug("Setup successful.");
                setupFinished();
            }
        }
    };

    // Listener that records whether in-app billing is supported
    protected IabHelper.OnIabSetupFinishedListener mIabSupportedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // Records the result in the static flag, then disposes of the probe helper so it does
            // not stay bound.
            isInAppBillingSupported = result.isSuccess();

            if (mIabCheckHelper != null)
            {
                if (mIabCheckHelper.setupDone())
                    mIabCheckHelper.dispose();

                mIabCheckHelper = null;
            }

            R66Log.debug(this, "R66Application.OnIabSetupFinishedListener[mIabSupportedListener]: isInAppBillingSupported = " + isInAppBillingSupported);
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            logDebug("Query inventory finished.");

            if (result.isFailure()) {
                // On failure, continue with the remaining operations
                executeNextBillingOperation();
            }
            else
            {
                logDebug("Query inventory was successful.");

                if (isDebuggable)
                    displayPurchases(inventory);
                // Queues a validation for each owned in-app product at the front of the queue,
                // then starts the first one. Example: owned [a, b] are put in front as b, then a,
                // so b runs first.
                validateOwnedInAppProduct(inventory);
                executeNextBillingOperation();
            }
        }
    };

    /**
     * Result of the single-SKU query for a consume; when no matching purchase is found, the queue
     * moves on.
     */
    protected IabHelper.QueryInventoryFinishedListener mGotInventoryBySKUListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            logDebug("Query inventory finished.");

            if (result.isFailure()) {
                executeNextBillingOperation();
            }
            else
            {
                if (!consumeOwnedInAppProduct(inventory))
                    executeNextBillingOperation();
            }

        }
    };

    // Callback for when a purchase is finished
    protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Every outcome, success, user cancel or error, advances the queue; only errors other than
        // a user cancel show a dialog.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            logDebug("Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                // On failure other than user cancel (response 1), show an error and continue with the next operation
                if (result.getResponse() != 1) {
                    inAppMessage = getResources().getString(R.string.eNStrError);

                    if(Native.getTopActivity() != null)
                        ((R66Activity)Native.getTopActivity()).showBillingErrorDialog(150, inAppMessage);
                    executeNextBillingOperation();
                }
                else
                {
                    logDebug("Purchase successful.");
                    executeNextBillingOperation();
                }
            }
            else
            {
                logDebug("Purchase successful.");

                executeNextBillingOperation();
            }
        }
    };

    /**
     * The queue advances whether the consume succeeded or failed.
     */
    protected IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);

            executeNextBillingOperation();
        }
    };

    /**
     * Handles the purchase activity's result, reports the transaction to the engine, then passes a
     * result to mPurchaseFinishedListener, which advances the queue. requestCode is not inspected.
     */
    protected void handleBillingResponse(int requestCode, int resultCode, Intent data)
    {
        logDebug("Handle Billing response.");

        // Ends the helper's running async operation first, because the purchase flow finishes here
        // rather than inside the helper.
        if (mHelper != null)
            mHelper.endAsyncOperation();

        // Without result data the engine still gets the current item ID with no transaction, so it
        // can mark the purchase as failed.
        if (data == null)
        {
            logDebug("Null data in IAB activity result.");
            IabResult result = new IabResult(-1002, "Null data in IAB result");

            // Pass the transaction to the engine for validation
            if (currentBillingOperation != null)
                Native.validateTransaction("", currentBillingOperation.getItemId());

            if (mPurchaseFinishedListener != null)
                mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
        }
        else if (currentBillingOperation == null && interruptedBuyOperation == null)
        {
            // No current or interrupted buy means there is no item to match the result to, so only
            // a failure is reported.
            logDebug("Problem purchashing item.");
            IabResult result = new IabResult(-1000, "Problem purchashing item.");
            if (mPurchaseFinishedListener != null)
                mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
        }
        else
        {
            // Purchase data and signature come from the result intent extras used by the in-app
            // billing service.
            int responseCode = IabHelper.getResponseCodeFromIntent(data);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            logDebug("IAB activity result - purchaseData: " + purchaseData);
            logDebug("IAB activity result - signature: " + dataSignature);

            IabResult result = null;
            // Only RESULT_OK with response code 0 counts as a purchase; the other branches turn
            // the codes into failure results.
            if (resultCode == Activity.RESULT_OK && responseCode == 0)
            {
                if (purchaseData == null || dataSignature == null)
                {
                    // Null result 'purchaseData' or 'dataSignature'
                    IabResult fResult = new IabResult(-1008,
                            "IAB returned null purchaseData or dataSignature");

                    // Pass the transaction to the engine for validation
                    String sku = "-1";

                    if (currentBillingOperation != null)
                    {
                        sku = currentBillingOperation.getItemId();
                    }
                    else if (interruptedBuyOperation != null)
                    {
                        sku = interruptedBuyOperation.getItemId();
                    }

                    Native.validateTransaction("", sku);
                    interruptedBuyOperation = null;

                    if (mPurchaseFinishedListener != null)
                        mPurchaseFinishedListener.onIabPurchaseFinished(fResult, null);

                    return;
                }

                result = new IabResult(0, null);

                String jObj = getTransactionJSONAsString(dataSignature, purchaseData);
                logDebug("IAB activity result - jObj: " + jObj);

                // Pass the transaction to the engine for validation
                String sku = "-1";

                // The SKU comes from the current operation, else from the interrupted buy, else
                // stays "-1".
                if (currentBillingOperation != null)
                    sku = currentBillingOperation.getItemId();
                else if (interruptedBuyOperation != null)
                    sku = interruptedBuyOperation.getItemId();

                Native.validateTransaction(jObj, sku);
                // The interrupted buy is cleared once its result has been handed to the engine.
                interruptedBuyOperation = null;
            }
            else if (resultCode == Activity.RESULT_OK)
            {
                // result we have is not Success, but Error
                result = new IabResult(responseCode, "Problem purchashing item.");
            }
            else if (resultCode == Activity.RESULT_CANCELED)
            {
                // purchase canceled from Google Play Store window (Back button from the phone was pressed)
                result = new IabResult(-1005, "Purchase cancelled by user.");
            }
            else
            {
                result = new IabResult(-1006, "Unknown purchase response.");
            }

            if (result != null && mPurchaseFinishedListener != null)
                mPurchaseFinishedListener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * A null purchase just advances the queue; otherwise the consume callback advances it.
     */
    private void consume(Purchase purchaseToConsume)
    {
        if (purchaseToConsume == null)
        {
            executeNextBillingOperation();
        }
        else
        {
            logDebug("Consume purchase - purchaseToken: " + purchaseToConsume.getToken());

            // Ends any async operation the helper still has marked as running before starting the
            // consume.
            mHelper.endAsyncOperation();
            mHelper.consumeAsync(purchaseToConsume, mConsumeFinishedListener);
        }
    }

    /**
     * Only "inapp" items are validated; subscriptions are not touched. A null inventory or no
     * owned products queues nothing.
     */
    private void validateOwnedInAppProduct(Inventory inventory)
    {
        logDebug("Validate owned purchases");

        if (inventory == null)
        {
            logDebug("Validate owned purchases - inventory is NULL");
        }
        else
        {
            ArrayList<String> ownedInAppProducts = (ArrayList<String>)inventory.getAllOwnedSkus("inapp");
            if (ownedInAppProducts == null || ownedInAppProducts.size() == 0)
            {
                logDebug("Validate owned purchases - NO owned inApp products");
            }
            else
            {
                // Each validatePurchase call goes to the front of the queue, so products are
                // validated in reverse of this loop's order.
                for (String productSku : ownedInAppProducts)
                {
                    Purchase inAppPurchase = inventory.getPurchase(productSku);
                    validatePurchase(productSku, inAppPurchase);
                }
            }
        }
    }

    /**
     * Consumes only the purchase matching the current operation's SKU and returns true when a
     * consume was started.
     */
    private boolean consumeOwnedInAppProduct(Inventory inventory)
    {
        boolean consumeStarted = false;

        logDebug("Consume owned purchases");

        if (inventory == null)
        {
            logDebug("Consume owned purchases - inventory is NULL");
        }
        else
        {
            ArrayList<String> ownedInAppProducts = (ArrayList<String>)inventory.getAllOwnedSkus("inapp");
            if (ownedInAppProducts == null || ownedInAppProducts.size() == 0)
            {
                logDebug("Consume owned purchases - NO owned inApp products");
            }
            else
            {
                // An empty current item ID means there is nothing specific to consume, so false
                // lets the caller move on.
                if ((currentBillingOperation != null) && (currentBillingOperation.getItemId().length() > 0))
                {
                    Purchase inAppPurchase = inventory.getPurchase(currentBillingOperation.getItemId());
                    R66Log.debug(this, "R66Application.consumeOwnedInAppProduct(): inAppPurchase.SKU = " + (inAppPurchase != null ? inAppPurchase.getSku() : null));
                    R66Log.debug(this, "R66Application.consumeOwnedInAppProduct(): currentBillingOperation.ItemID = " + currentBillingOperation.getItemId());

                    if (inAppPurchase != null)
                    {
                        consume(inAppPurchase);

                        consumeStarted = true;
                    }
                }
            }
        }

        return consumeStarted;
    }

    /**
     * Returns false for a null purchase, so the caller advances the queue itself; otherwise the
     * engine receives the signature and original JSON.
     */
    private boolean validatePurchase(Purchase purchaseToValidate)
    {
        boolean validated = false;

        if (purchaseToValidate != null)
        {
            String jObj = getTransactionJSONAsString(purchaseToValidate.getSignature(), purchaseToValidate.getOriginalJson());

            R66Log.debug(this, "R66Application.validatePurchase()");
            Native.validateTransaction(jObj, purchaseToValidate.getSku());

            validated = true;
        }

        return validated;
    }

    private final String SIGNATURE = "signature";
    private final String DATA = "data";

    /**
     * Builds a JSON object with two keys, "signature" and "data"; the try is there because put can
     * throw the checked JSONException.
     */
    private String getTransactionJSONAsString(final String signature, final String data)
    {
        JSONObject jObj = new JSONObject() {{
            try {
                put(SIGNATURE, signature);
                put(DATA, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }};

        return jObj.toString();
    }

    /**
     * Debug-only dump, called just when the app is debuggable.
     */
    private void displayPurchases(Inventory inventory)
    {
        if (inventory != null)
        {
            ArrayList<String> ownedProducts = (ArrayList<String>)inventory.getAllOwnedSkus();
            if (ownedProducts != null)
            {
                logDebug("All [" + ownedProducts.size() + "] owned products: ");
                for (int i = 0; i < ownedProducts.size(); i++)
                    logDebug("     " + ownedProducts.get(i));
            }

            ArrayList<Purchase> purchases = (ArrayList<Purchase>)inventory.getAllPurchases();
            if (purchases != null)
            {
                logDebug("All [" + purchases.size() + "] purchases: ");
                for (int i = 0; i < purchases.size(); i++)
                {
                    logDebug("---------------------------------------------------------------------------");
                    logDebug("     item type: " + purchases.get(i).getItemType());
                    logDebug("     orderID: " + purchases.get(i).getOrderId());
                    logDebug("     originalJson: " + purchases.get(i).getOriginalJson());
                    logDebug("     purchase state: " + purchases.get(i).getPurchaseState());
                    logDebug("     package name: " + purchases.get(i).getPackageName());
                    logDebug("     signature: " + purchases.get(i).getSignature());
                    logDebug("     sku: " + purchases.get(i).getSku());
                    logDebug("     token: " + purchases.get(i).getToken());
                }

                logDebug("");
                logDebug("");
            }
        }
    }
    /**
     * Tells if we can buy in-app items.<br>
     * The value is set from the result of the in-app billing setup check.
     */
    public static boolean isInAppBillingSupported()
    {
        return isInAppBillingSupported;
    }

    /**
     * Logs only in debuggable builds and prefixes each message with TAG.
     */
    void logDebug(String msg)
    {
        if (isDebuggable)
            R66Log.debug(this, TAG + ": " + msg);
    }

    /**
     * Immutable record of a queued billing step: type, item ID, optional purchase and whether it
     * is a subscription.
     */
    private class R66BillingOperation
    {
        private R66BillingOperationType type;
        private String itemId;
        private Purchase purchase;
        private boolean subscription;

        public R66BillingOperation(R66BillingOperationType type, String itemId, Purchase purchase, boolean subscription)
        {
            this.type = type;
            this.itemId = itemId;
            this.purchase = purchase;
            this.subscription = subscription;
        }

        public R66BillingOperationType getType()
        {
            return type;
        }

        public String getItemId()
        {
            return itemId;
        }

        public Purchase getPurchase()
        {
            return purchase;
        }

        public boolean isSubscription()
        {
            return subscription;
        }
    }

    /**
     * Kinds of billing step that executeBillingOperation dispatches on.
     */
    private enum R66BillingOperationType
    {
        R66BOTBuy,
        R66BOTConsume,
        R66BOTGetInventory,
        R66BOTValidate
    }

    /**
     * The first four constants carry DateFormat styles; the last two carry bit flags for the
     * showDateTimeOptions argument.
     */
    public enum EDateTimeFormat
    {
        eDTFShort( DateFormat.SHORT ),
        eDTFMedium( DateFormat.MEDIUM ),
        eDTFLong( DateFormat.LONG ),
        eDTFFull( DateFormat.FULL ),
        /**
         * Bit 0x100 asks for the date and bit 0x200 for the time, so 0x300 asks for both.
         */
        eDTFShowDate( 0x100 ),
        eDTFShowTime( 0x200 );

        int style;

        EDateTimeFormat( int style )
        {
            this.style = style;
        }
    }

    /**
     * Formats the date and/or time as selected by the option bits, in the configured locale; null
     * input gives null and no selected bit gives "".
     */
    public String getFormattedDateTime( Date date, int dtFormat, int showDateTimeOptions )
    {
        if ( date == null )
        {
            return null;
        }

        String result = "";

        int _style;

        // Out-of-range indexes fall back to index 0, the short style.
        if ( dtFormat < 0 || dtFormat >= EDateTimeFormat.values().length )
        {
            dtFormat = 0;
        }

        if ( EDateTimeFormat.values() != null )
        {
            _style = EDateTimeFormat.values()[dtFormat].style;
        }
        else
        {
            _style = DateFormat.SHORT;
        }

        // Example: options 0x300 with the short style give the short date, one space, then the
        // time.
        if ( ( EDateTimeFormat.eDTFShowDate.style & showDateTimeOptions ) != 0 )
        {
            DateFormat df = SimpleDateFormat.getDateInstance( _style,  getResources().getConfiguration().locale );

            result += df.format( date );
        }

        if ( ( EDateTimeFormat.eDTFShowTime.style & showDateTimeOptions ) != 0 )
        {
            DateFormat df;
            // The short time style uses the system time format, which follows the 12/24-hour user
            // setting; other styles use the locale's format.
            if ( _style == EDateTimeFormat.eDTFShort.style )
            {
                df = android.text.format.DateFormat.getTimeFormat( this );
            }
            else
            {
                df = SimpleDateFormat.getTimeInstance( _style, getResources().getConfiguration().locale );
            }

            if ( result.length() > 0 )
            {
                result += " ";
            }

            result += df.format( date );
        }

        R66Log.debug( R66Application.class, "FormattedDateTime: " + result, new Object[0] );
        return result;
    }

    /**
     * Only the exact value "24" selects 24-hour notation; a missing setting gives false.
     */
    public boolean use24HoursFormat()
    {
        String timeNotation = android.provider.Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        return (timeNotation == null) ? false : S24_HOUR_FORMAT.equals(timeNotation);
    }

    /**
     * Returns 0 for any input.
     */
    public static int getGPUAntialiasingValue( String gpuType ) {

        return 0;
    }

    // ================================================================================
    // BATTERY STATE
    // ================================================================================

    private BroadcastReceiver batteryStateReceiver = null;

    /**
     * The engine receives these ordinals, so changing the order changes the values sent to
     * Native.updateBatteryStatus.
     */
    enum TBatteryStatus
    {
        eBSDeviceBatteryStateUnknown,
        eBSDeviceBatteryStateUnplugged,
        eBSDeviceBatteryStateCharging,
        eBSDeviceBatteryStateNotCharging,
        eBSDeviceBatteryStateFull
    };

    /**
     * Reports the current level and status right away, then pushes level changes only at multiples
     * of updateStep below 100, and status on every battery or power broadcast.
     */
    public void registerBatteryStateListener(final int updateStep)
    {
        batteryStateReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent)
            {
                if(intent != null)
                {
                    // Only battery change intents update the level
                    if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
                    {
                        // Power connect and disconnect broadcasts carry no level, so only
                        // battery-changed broadcasts update it.
                        getBatteryState(updateStep, intent, false);
                    }
                    // Broadcasts without a status extra give -1, which updateBatteryStatus
                    // ignores.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    updateBatteryStatus(status);
                }
            }
        };


        IntentFilter iFilter = getBatteryStateReceiverFilter();

        registerReceiver(batteryStateReceiver, iFilter);
        // Sends the initial state right after registering, so the engine does not wait for the
        // next broadcast.
        setCurrentBatteryLevel();
    }

    /**
     * Safe to call repeatedly; the field is cleared after unregistering.
     */
    public void unregisterBatteryStateListener()
    {
        if(batteryStateReceiver != null)
        {
            unregisterReceiver(batteryStateReceiver);
            batteryStateReceiver = null;
        }
    }

    private IntentFilter getBatteryStateReceiverFilter()
    {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        iFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

        return iFilter;
    }

    /**
     * With setCurrentState the level and status are sent as they are; otherwise the level is
     * filtered by needBatteryLevelUpdate and status is left to the caller.
     */
    private void getBatteryState(int updateStep, Intent batteryStatus, boolean setCurrentState)
    {
        if(setCurrentState)
        {
            Native.setBatteryLevel(getBatteryLevel(batteryStatus));
            updateBatteryStatus(batteryStatus);
        }
        else
        {
            int batteryLevel = getBatteryLevel(batteryStatus);
            if(needBatteryLevelUpdate(batteryLevel, updateStep))
                Native.setBatteryLevel(batteryLevel);
        }
    }

    /**
     * Returns -1 for a null intent. Example: level 45 with scale 50 gives 0.9, which becomes 90.
     */
    private int getBatteryLevel(Intent batteryStatus)
    {
        int batteryLevel = -1;
        if(batteryStatus != null)
        {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            float batteryPct = (float) level / (float) scale;

            batteryLevel = (int) (batteryPct*100.f);
        }

        return batteryLevel;
    }

    private void updateBatteryStatus(Intent batteryStatus)
    {
        if(batteryStatus != null)
        {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            updateBatteryStatus(status);
        }
    }

    /**
     * -1, meaning no status extra, sends nothing.
     */
    private void updateBatteryStatus(int status)
    {
        if (status != -1)
            Native.updateBatteryStatus(getBatteryStatus(status));
    }

    /**
     * Converts the platform battery status to the engine's enum ordinal; unknown or unlisted codes
     * map to the unknown state.
     */
    private int getBatteryStatus(int extraBatteryVal)
    {
        int batteryStatus;
        switch(extraBatteryVal)
        {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryStatus = TBatteryStatus.eBSDeviceBatteryStateCharging.ordinal();
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatus = TBatteryStatus.eBSDeviceBatteryStateNotCharging.ordinal();
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatus = TBatteryStatus.eBSDeviceBatteryStateUnplugged.ordinal();
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatus = TBatteryStatus.eBSDeviceBatteryStateFull.ordinal();
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            default:
                batteryStatus = TBatteryStatus.eBSDeviceBatteryStateUnknown.ordinal();
                break;
        }

        return batteryStatus;
    }

    private boolean needBatteryLevelUpdate(int batteryLevel, int upsateStep)
    {
        R66Log.debug(this, "R66Application.needBatteryLevelUpdate(): batteryLevel = " + batteryLevel +
                ", upsateStep = " + upsateStep + ", mod = " + (upsateStep > 0 ? ((100 - batteryLevel) % upsateStep) : 0));
        // Example with step 5: level 85 gives 15 % 5 = 0, so it updates; 87 gives 3 and does not;
        // 100 never updates. A step of 0 or less disables updates.
        return upsateStep > 0 && batteryLevel != 100 && ((100 - batteryLevel) % upsateStep) == 0;
    }

    private void setCurrentBatteryLevel()
    {
        IntentFilter iFilter = getBatteryStateReceiverFilter();
        // Registering a null receiver for battery-changed returns the sticky last battery intent
        // without subscribing.
        Intent currentState = registerReceiver(null, iFilter);
        getBatteryState(0, currentState, true);
    }

    // ------------------------------------------------------------------------------------------

    public void startMagneticFieldListener(boolean forceStart) {
        // Starts the service only if it is not already running; forceStart restarts a running one.
        if (!serviceIsRunning(MagneticSensorListener.class.getName()))
        {
            Intent startListenerIntent = new Intent(getApplicationContext(), MagneticSensorListener.class);
            // Logs go to the card path when it is set and non-empty, otherwise to the phone path.
            startListenerIntent.putExtra("logFilePath", (AppUtils.APP_RES_PATH_MMC != null && !AppUtils.APP_RES_PATH_MMC.isEmpty()) ? AppUtils.APP_RES_PATH_MMC : AppUtils.APP_RES_PATH_PHONE);
            startService(startListenerIntent);
        }
        else if (forceStart) {
            // Restart by stopping and then calling again without force; the second call starts it
            // if the stop has already taken effect.
            stopMagneticFieldListener();
            startMagneticFieldListener(false);
        }
    }

    public void stopMagneticFieldListener() {
        if (serviceIsRunning(MagneticSensorListener.class.getName())) {
            Intent stopListenerIntent = new Intent(getApplicationContext(), MagneticSensorListener.class);
            stopService(stopListenerIntent);
        }
    }

    /**
     * The preference is saved before the service is started or stopped, so the choice persists
     * even if that step fails.
     */
    public void setMagneticFieldListenerState(boolean state) {
        setPreferenceValue(ACTIVATE_MAGNETIC_FIELD_DETECTION, state);
        if (state)
            startMagneticFieldListener(true);
        else
            stopMagneticFieldListener();
    }

    /**
     * Compares the given class name with every running service of any app, as reported by
     * ActivityManager.
     */
    private boolean serviceIsRunning(String s) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (s.equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Caches the four feature flags that getSupportedFeatureFlag returns.
     */
    public void initializeSupportedFeatureFlags()
    {
        isCallFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTCall.ordinal());
        isPickContactFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTViewContacts.ordinal());
        isEditContactFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTEditContacts.ordinal());
        isMagneticFiedlDetectionSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTMagneticFieldDetection.ordinal());
    }

    /**
     * Indexes outside FeatureType or unlisted types give false; alerts are always supported.
     */
    public boolean getSupportedFeatureFlag(int iType)
    {
        boolean isSupported = false;

        if ((iType >= 0) && (AppUtils.FeatureType.values().length > iType))
        {
            AppUtils.FeatureType eFeatureType = AppUtils.FeatureType.values()[iType];

            switch (eFeatureType)
            {
                case EFTViewContacts:
                    isSupported = isPickContactFeatureSupported;
                    break;
                case EFTEditContacts:
                    isSupported = isEditContactFeatureSupported;
                    break;
                case EFTCall:
                    // Schedules a refresh on the UI thread but returns the cached value now, so a
                    // changed call capability shows up on a later call.
                    AppUtils.runOnUIThread(new Runnable() {
                        @Override
                        public
                        void run()
                        {
                            isCallFeatureSupported = AppUtils.isFeatureSupported(AppUtils.FeatureType.EFTCall.ordinal());
                        }
                    });
                    isSupported = isCallFeatureSupported;
                    break;
                case EFTMagneticFieldDetection:
                    isSupported = isMagneticFiedlDetectionSupported;
                    break;
                case EFTAlert:
                    isSupported = true;
                    break;
                default:
                    isSupported = false;
                    break;
            }
        }

        return isSupported;
    }

    public static boolean isDefaultScreenStateON()
    {
        return defaultScreenStateON;
    }

    public static void setDefaultScreenStateON(boolean defaultScreenStateON)
    {
        R66Application.defaultScreenStateON = defaultScreenStateON;
    }

    public static boolean isApplicationInSingleWindowMode()
    {
        return applicationWindowMode == EApplicationWindowMode.EAWMSingleWindow;
    }

    /**
     * Static mode shared by the app; isApplicationInSingleWindowMode compares against it.
     */
    public static EApplicationWindowMode applicationWindowMode = EApplicationWindowMode.EAWMSingleWindow;

    /**
     * Creates a new full wake lock that also turns the screen on, stores it statically and
     * acquires it; a null PowerManager does nothing.
     */
    public static void acquireFullLock(PowerManager powerManager) {
        if (powerManager != null)
        {
            // Initialize the wakelock
            fullWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "FULL WAKE LOCK");
            // Acquire wakelock
            if (fullWakeLock != null)
                fullWakeLock.acquire();
        }
    }

    /**
     * Releases only a lock that exists and is currently held.
     */
    public static void releaseFullWakeLock()
    {
        if (fullWakeLock != null && fullWakeLock.isHeld())
        {
            fullWakeLock.release();
        }
    }

    /**
     * Records microphone audio to a 3GPP file with the AMR narrowband encoder; the setters follow
     * the order MediaRecorder requires before prepare.
     */
    public void StartAudioCapture(String recordPath)
    {
        // Any capture in progress is stopped and released first, so only one recorder is active.
        StopAudioCapture();

        mRecorder = new MediaRecorder();

        try
        {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(recordPath);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
        }
        catch (IOException e)
        {
            // A prepare failure releases the recorder and clears it, so the start below is
            // skipped.
            R66Log.error(this, "R66Application.StartAudioCapture(): exception = " + ((e != null) ? e.toString() : ""));
            mRecorder.release();
            mRecorder = null;
        }

        if (mRecorder != null)
            mRecorder.start();
    }

    /**
     * Stops and releases the recorder only if one exists; the field is cleared for the next
     * capture.
     */
    public void StopAudioCapture()
    {
        if (mRecorder != null)
        {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Copies the current log file, as chosen by getLogFilePath, to the given path.
     */
    public void SaveDeviceLog(String recordPath)
    {
        String logFilePath = R66Application.getInstance().getLogFilePath();
        AppUtils.copyFile(logFilePath, recordPath);
    }

    public boolean isAppDebuggable()
    {
        return isDebuggable;
    }

    /**
     * Build variants, each with a unique name and numeric value; the static initializer picks the
     * active one.
     */
    public static enum Variant
    {
        VARIANT_ROUTE66_GENERIC ("VARIANT_ROUTE66_GENERIC", 0x00100010),
        VARIANT_ROUTE66_CHINA ("VARIANT_ROUTE66_CHINA", 0x00200010),
        VARIANT_ROUTE66_SAMSUNG ("VARIANT_ROUTE66_SAMSUNG", 0x00400010),
        VARIANT_ROUTE66_SONYERICSSON ("VARIANT_ROUTE66_SONYERICSSON", 0x00500010),
        VARIANT_ROUTE66_ZTE ("VARIANT_ROUTE66_ZTE", 0x00600010),
        VARIANT_ROUTE66_TEST ("VARIANT_ROUTE66_TEST", 0x00F00010);

        /**
         * Unique name
         */
        public final String NAME;

        /**
         * Unique value
         */
        public final int VALUE;

        private Variant(String name, int value)
        {
            NAME = name;
            VALUE = value;
        }

        /**
         * Linear search by exact name; returns null when no variant matches.
         */
        public static final Variant getByName(String name)
        {
            for (Variant variant : Variant.values())
            {
                if (variant.NAME.equals(name))
                {
                    return variant;
                }
            }
            return null;
        }

        /**
         * Linear search by numeric value; returns null when no variant matches.
         */
        public static final Variant getByValue(int value)
        {
            for (Variant variant : Variant.values())
            {
                if (variant.VALUE == value)
                {
                    return variant;
                }
            }
            return null;
        }

        @Override
        public String toString()
        {
            // Example: a value of 0x00100010 prints as "0x100010", because toHexString drops
            // leading zeros.
            return NAME + " ( 0x" + Integer.toHexString(VALUE) + " )";
        }


    }

}
