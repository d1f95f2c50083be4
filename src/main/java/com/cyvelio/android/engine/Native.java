/*
 * Connects a native engine library to the Android app. It loads the library, declares the native
 * entry points, and offers static wrappers that hand work to the engine in one of two ways:
 * through EngineCall, whose execute() hands back the engine's result, or by posting a Runnable to
 * the engine handler. Another group of methods takes requests such as sound playback, dialogs,
 * sharing, permissions, account data and rendering, and mostly posts a Runnable to the UI handler
 * that acts on the top, current or map activity held in static fields. Those activity references,
 * the render and touch counters, the wake lock and the listener lists are shared state read from
 * several threads, which is why UI work reads them only when its Runnable runs. loadLibrary must
 * succeed before any native method is called, and setCurrentActivity releases tasks that were
 * queued while no activity was in the foreground.
 */
package com.cyvelio.android.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.webkit.WebView;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.sensors.MagneticSensorListener;
import com.cyvelio.android.app.ISocialNetworkListener;
import com.cyvelio.android.egl.GEMEgl;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.MainMapActivity;
import com.cyvelio.android.mvc.GEMGenericActivity;
import com.cyvelio.android.mvc.GenericWebViewActivity;
import com.cyvelio.android.mvc.SearchBarData;
import com.cyvelio.android.notifications.NotificationsWebViewActivity;
import com.cyvelio.android.search2.contacts.ContactDataField;
import com.cyvelio.android.search2.contacts.ContactsUtil;
import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.sound.TTSPlayer;
import com.cyvelio.android.taskscheduler.JobSchedulerUtil;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.ByteBufferUtils;
import com.cyvelio.android.util.CommonUIConstants;
import com.cyvelio.android.util.GEMError;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;
import com.cyvelio.android.web.WebAppInterface;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class Native
{
	/**
	 * Base name passed to System.loadLibrary. PLATFORM_LIBRARY_FILE_NAME below is its platform
	 * file form from System.mapLibraryName, which on Linux-based systems is "lib" + name + ".so",
	 * and the backup load paths build their file paths from it.
	 */
	public static final String NATIVE_LIBRARY_NAME = "MagicEarthNative";
	public static final String PLATFORM_LIBRARY_FILE_NAME    = System.mapLibraryName(NATIVE_LIBRARY_NAME);
    /**
     * Resolved once, when the class is initialized, from the application instance.
     * GEMApplication.getInstance() therefore has to be available the first time anything touches
     * Native, or this static initializer fails before any method can run.
     */
    public static final String APPLICATION_LIB_DIR = AppUtils.getApplicationNativeLibraryDirectory(GEMApplication.getInstance()).getAbsolutePath();
    private static final String TAG = Native.class.getSimpleName();

    /**
     * Runs after the static fields above it in textual order, so both logged values are already
     * computed here.
     */
    static
    {
        GEMLog.info(Native.class, "Found PLATFORM_LIBRARY_FILE_NAME = " + PLATFORM_LIBRARY_FILE_NAME);
        GEMLog.info(Native.class, "Found APPLICATION_LIB_DIR = " + APPLICATION_LIB_DIR);
    }
	
    /**
     * Guards Initialize so only the first call creates and initializes GEMEgl. UnInitialize sets
     * it back to false, while gemegl itself stays referenced.
     */
    private static boolean initialized = false;
    /**
     * Shared EGL helper used by the Egl* methods. Each of those methods returns false while this
     * is still null, and getGEMEgl creates it on demand.
     */
    private static GEMEgl  gemegl = null;
    /**
     * Once any load strategy succeeds this stays true, so later loadLibrary calls skip every
     * attempt and return KNoError straight away.
     */
    private static boolean libraryLoaded = false;

    /**
     * Activity that most UI-side requests act on, assigned only through setTopActivity. Runnables
     * posted to the UI handler read it when they run, not when they are posted, so they see
     * whatever activity is on top at that moment.
     */
    private static Activity topActivity = null;
    /**
     * Volatile, because it is read from posted Runnables and written by setCurrentActivity. A null
     * value is the "no activity in the foreground" state that popToMap and setCurrentActivity test
     * for.
     */
    private static volatile Activity currentActivity = null;
    private static boolean mapVisible = false;

    /**
     * Tasks that popToMap could not run because no activity was current. A copy-on-write list lets
     * executeTasksWaitingForForegroundSwitch remove entries while it iterates over a snapshot, and
     * lets a task add itself again while running.
     */
    private static List<Runnable> tasksWaitingForForegroundSwitch = new CopyOnWriteArrayList<>();
    /**
     * One-way flag set by setAppIsAboutToExit and never cleared here. Once set,
     * notifyWhenUiReadyForNextConfirmation stops notifying the engine and OnVideoRecordingSaved
     * goes on to perform the exit.
     */
    private static boolean appIsAboutToExit = false;

    /**
     * Listeners waiting for a social network answer. addSocialNetworkListener keeps each instance
     * at most once, by identity, and sendSocialNetworkConfirmation removes every listener whose
     * type matches the answer once it has notified it.
     */
    private static List<ISocialNetworkListener> socialNetworkListeners = new ArrayList<>();

    public static int surfaceWidth = 0;
    public static int surfaceHeight = 0;

	/**
	 * Tries up to three load strategies in order and stops at the first that succeeds:
	 * System.loadLibrary by base name, then System.load from the app's native library directory,
	 * then System.load from each directory in java.library.path. Every failure is caught as
	 * Throwable, because UnsatisfiedLinkError is an Error rather than an Exception, so nothing
	 * propagates to the caller. The result is KNotFound when all attempts fail and KNoError
	 * otherwise, including when the library was already loaded by an earlier call.
	 */
	public static GEMError loadLibrary()
	{
		if (libraryLoaded == false)
		{
            // The ABI is only written to the log, so a failed load can be matched against the ABI
            // the device reports.
            String nativeCpuAbi = Build.CPU_ABI;
            GEMLog.info(Native.class, "Native.loadLibrary() - Loading library ... ( " + nativeCpuAbi + " )");
			
			// The security manager check below only records and logs whether linking is allowed. A
			// failed check does not stop or skip any of the load attempts that follow.
			SecurityManager securityManager  = System.getSecurityManager();
            if (securityManager != null)
            { 
            	GEMLog.info(Native.class, "Native.loadLibrary() - Security manager present. Checking library loading permission.");
            	
            	boolean validPermission = true;
            	
            	try
            	{
            		// checkLink throws a SecurityException when linking the named library is not
            		// permitted. Catching Throwable also covers any other error the check raises,
            		// and every such case sets validPermission to false.
            		securityManager.checkLink(NATIVE_LIBRARY_NAME);            		
            	}
            	catch(Throwable t)
            	{
            		validPermission = false;
            		GEMLog.error(Native.class, "Native.loadLibrary() - Security manager reported exception. (" + t.getMessage() + ")");
            	}

            	GEMLog.info(Native.class, "Native.loadLibrary() - Security manager reported library loading permission as '" + validPermission + "'.");
            }
			
            // First attempt: the standard lookup by base name, which searches the runtime's usual
            // library locations.
            try
            {
                GEMLog.info(Native.class, "Native.loadLibrary() - Trying to load bundled library ...");
            	System.loadLibrary(NATIVE_LIBRARY_NAME);
            	GEMLog.info(Native.class, "Native.loadLibrary() - Successfully loaded bundled library.");
            	libraryLoaded = true;
            }
            catch(Throwable t)
            {
            	// The full stack trace is printed alongside the log line, so the underlying link
            	// error is still visible when the backups below succeed.
            	t.printStackTrace();
                GEMLog.error(Native.class, "Native.loadLibrary() - Library loading failed (reason: " + t.getMessage() + ").");
            }
            
            ///////////////////////////////////////////////////////////////////////////
            // [BACKUP 1]
            ///////////////////////////////////////////////////////////////////////////
            if(!libraryLoaded)
            {
            	GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to manually search and load native library [Application libraries directory].");
            	
            	// Search for the library just like as if it was located in the same bundling path
            	String platformLibFileName = APPLICATION_LIB_DIR + File.separatorChar + PLATFORM_LIBRARY_FILE_NAME;
            	
            	try
            	{
            		GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to load '" + platformLibFileName + "' ..");
            		System.load(platformLibFileName);
            		GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Successfully loaded library '" + platformLibFileName + "' from application libs directory !");
            		libraryLoaded = true;
            	}
            	catch(Throwable t)
            	{
            		GEMLog.warn(Native.class, "Native.loadLibrary() - [BACKUP] Could not load '" + platformLibFileName + "' !");
            	}
            }

            ///////////////////////////////////////////////////////////////////////////
            // [BACKUP 2]
            ///////////////////////////////////////////////////////////////////////////
            if(!libraryLoaded)
            {
            	GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to manually search and load noative library [System libraries directory].");
            	// Try some other call paths ..
            	
            	// Load library from the paths listed in 'java.library.path'
            	
            	String javaLibraryPath = System.getProperty("java.library.path", ".");
            	String pathSeparator   = System.getProperty("path.separator", ":");
            	String fileSeparator   = System.getProperty("file.separator", "/");
            	
                // split takes a regular expression, but ":" has no special meaning in one, so the
                // path splits literally. Example: "dirA:dirB/" gives ["dirA", "dirB/"]. An empty
                // property value yields a single empty entry, which then becomes just the
                // separator.
                String libPath[] = javaLibraryPath.split(pathSeparator);
                
                GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Found " + libPath.length + " library path(s).");
                for (int i = 0; i < libPath.length; i++)
                {
                    // Adds a trailing separator so that plain concatenation with the file name
                    // forms a valid path. In the example, "dirA" becomes "dirA/" while "dirB/" is
                    // left as it is.
                    if (!libPath[i].endsWith(fileSeparator))
                    {
                    	libPath[i] = libPath[i] + fileSeparator;
                    }

                    GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Looking in library path '" + libPath[i] + "'.");
                    
                    String platformLibFileName_Backup = libPath[i] + PLATFORM_LIBRARY_FILE_NAME;
                	
                	try
                	{
                		GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to load '" + platformLibFileName_Backup + "' ..");
                		System.load(platformLibFileName_Backup);
                		GEMLog.info(Native.class, "Native.loadLibrary() - [BACKUP] Successfully loaded library '" + platformLibFileName_Backup + "' from system libs directory !");
                		libraryLoaded = true;
                		// Leaves the loop at the first directory that loads, so later directories
                		// are never tried and the library is loaded at most once.
                		break;
                	}
                	catch(Throwable t)
                	{
                		GEMLog.warn(Native.class, "Native.loadLibrary() - [BACKUP] Could not load '" + platformLibFileName_Backup + "' !");
                	}
                }
            }
		}
		
        // Reached both after fresh attempts and when libraryLoaded was already true on entry. Only
        // the flag decides the returned error code.
        if (libraryLoaded == false)
        {
            return GEMError.KNotFound;
        }
		
        return GEMError.KNoError;
	}
	
    /**
     * Hands the single-on-top flag to the application on the UI thread through
     * AppUtils.runOnUIThread.
     */
    private static void SetMapViewSingleOnTop(final boolean singleOnTop)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                GEMLog.info(Native.class, "Native.SetMapViewSingleOnTop()");
                GEMApplication.getInstance().setMapViewSingleOnTop(singleOnTop);
            }
        });
    }

    /**
     * Starts MainMapActivity from whatever activity is on top when the posted Runnable runs.
     * Nothing happens when no top activity is set at that moment.
     */
    private static void ShowMapView()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Activity topActivity = Native.getTopActivity();
                if (topActivity != null)
                {
                    Intent newIntent = new Intent(topActivity, MainMapActivity.class);
                    topActivity.startActivity(newIntent);
                }
            }
        });
    }

    /**
     * Finishes the top activity only when it is the map activity. Any other top activity, or none
     * at all, leaves the screen unchanged.
     */
    private static void HideMapView()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Activity topActivity = Native.getTopActivity();
                if (topActivity != null && topActivity instanceof MainMapActivity)
                {
                    topActivity.finish();
                }
            }
        });
    }

    /**
     * Parses the string into a Uri and builds an ACTION_VIEW intent from it. The intent is started
     * only when resolveActivity finds a handler, so a URI that no installed app can open is
     * dropped quietly and no ActivityNotFoundException is thrown.
     */
    private static void SendIntent(final String intent)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Activity topActivity = Native.getTopActivity();
                if (topActivity != null)
                {
                    Uri uri = Uri.parse(intent);
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);

                    if (newIntent.resolveActivity(topActivity.getPackageManager()) != null)
                    {
                        topActivity.startActivity(newIntent);
                    }
                }
            }
        });
    }

    /**
     * Delivers data to JavaScript by calling "engineCallback" in one chosen web view. The top
     * activity's view is used when a GenericWebViewActivity is on top; otherwise the application's
     * most recent web view from its stack is used. Nothing is sent when neither exists.
     */
    public static void SendDataToWebView(final String data)
    {
        GEMLog.debug(Native.class, "SendDataToWebView: {0}", data);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                WebView wv = null;
                // IsInWebView checks the type of the top activity, which is what makes the cast on
                // the next line hold.
                if (IsInWebView())
                {
                    wv = ((GenericWebViewActivity) Native.getTopActivity()).getWebView();
                }
                else
                {
                    wv = GEMApplication.getInstance().getMostRecentWebViewFromStack();
                }
                if (wv != null)
                {
                    WebAppInterface.callJavaScript(wv, "engineCallback", data);
                }
            }
        });
    }
	
    /**
     * Passes the engine's listener ID on to the engine manager, so that the manager's answer can
     * be tied to this specific confirmation request.
     */
    private static void OnResourcesDownloadConfirmation(final int listenerID)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMLog.info(Native.class, "Native.OnResourcesDownloadConfirmation()");
                GEMApplication.getInstance().getEngineManager().resourcesDownloadConfirmation(listenerID);
            }
        });
    }
    
    /**
     * The download notifications (confirmation, started, progress, finished) all go through the
     * same UI handler. Posts made from one thread are run in the order they were posted, so the
     * manager sees started, progress and finished in the order they were called.
     */
    private static void OnResourcesDownloadStarted(final boolean hasProgress)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMLog.info(Native.class, "Native.OnResourcesDownloadStarted()");
                GEMApplication.getInstance().getEngineManager().downloadResourcesStarted(hasProgress);
            }
        });
    }
    
    /**
     * Forwards each progress value unchanged to the engine manager on the UI thread. It logs
     * nothing, unlike the started and confirmation notifications.
     */
    private static void OnResourcesDownloadProgress(final int progr)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().getEngineManager().downloadResourcesProgress(progr);
            }
        });
    }
    
    private static void OnResourcesDownloadFinished(final int result)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().getEngineManager().downloadResourcesFinished(result);
            }
        });
    }
    
    /**
     * Passes the engine's initialization result code unchanged to the engine manager, on the UI
     * thread.
     */
    private static void OnEngineInitFinished(final int result)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().getEngineManager().engineInitializationFinished(result);
            }
        });

    }

    /**
     * Acts only when the flag is true; a false value does nothing. The posted Runnable calls
     * mapReady once the map activity exists and is showing its startup dialog. Until then it
     * reposts itself every 300 ms, so an early notification is held back until the map screen can
     * take it.
     */
    private static void OnMapContentUpdated(boolean bOnlineModeOrValidOfflineModeContentExists)
    {
        if (bOnlineModeOrValidOfflineModeContentExists)
        {
            GEMApplication.getInstance().getUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mainMapActivity != null && mainMapActivity.isStartupDialogVisible())
                    {
                        mainMapActivity.mapReady();
                    }
                    else
                    {
                        // retry
                        GEMApplication.getInstance().getUIHandler().postDelayed(this, 300);
                    }
                }
            });
        }
    }

    /**
     * Nothing happens when no top activity is set. A set top activity must be a GEMActivity.
     */
    private static void BuyItem(final String itemId, final boolean subscription) {

        AppUtils.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (getTopActivity() != null) {
                    ((GEMActivity)getTopActivity()).buyItem(itemId, subscription);
                }
            }
        });
    }

    /**
     * Only a change to connected does anything: it consumes owned products on the UI thread. A
     * change to disconnected returns at once.
     */
    private static void OnShopConnectionStatusChanged(final boolean connected) {

        if (!connected) {return;}

        AppUtils.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                GEMApplication.getInstance().consumeOwnedProducts();
            }
        });
    }

    /**
     * Reads the topActivity field directly when the Runnable runs. The result reaches the
     * application only when that activity is a GEMActivity whose getGEMApplication() is non-null;
     * otherwise it is dropped.
     */
    private static void OnTransactionValidationCompleted(final String productId, final int responseCode, final boolean consumable) {
        GEMApplication.getInstance().getUIHandler().post(new Runnable() {

            @Override
            public void run() {

                if (topActivity != null && topActivity instanceof GEMActivity && ((GEMActivity)topActivity).getGEMApplication() != null) {
                    ((GEMActivity)topActivity).getGEMApplication().validationCompleted(productId, responseCode, consumable);
                }
            }
        });
    }

    native public static int JNIValidateTransaction(final String transactionData, final String itemId);

    /**
     * Runs the native validation through EngineCall and returns its integer code. It returns 0
     * when execute() yields null instead of a result.
     */
    public static int validateTransaction(final String transactionData, final String itemId) {

        EngineCall<Integer> task = new EngineCall<Integer>() {

            @Override
            protected Integer callEngine() {
                return JNIValidateTransaction(transactionData, itemId);
            }
        };

        Integer res = task.execute();

        return res != null ? res.intValue(): 0;
    }

    /**
     * Map activity registered through setMapActivity. Package-private, and read by many callbacks,
     * each of which checks it for null before using it.
     */
    static MainMapActivity mainMapActivity = null;
    /**
     * True from the moment a render is posted until that Runnable finishes. While it is set,
     * mapNeedsRender ignores further requests, so several requests collapse into one render.
     */
    private static volatile boolean bRenderInProgress = false;
    /**
     * Global gate for rendering. The render Runnable checks it before calling JNIRender;
     * disableRendering clears it and enableRendering sets it again.
     */
    public static boolean bCanRender = true;

    /**
     * Stops rendering only on the change from enabled to disabled. Repeated calls while already
     * disabled do not call stopRendering again.
     */
    public static void disableRendering()
    {
        if (bCanRender)
        {
            bCanRender = false;
            stopRendering();
        }
    }

    /**
     * Schedules re-enabling on the UI thread after delayMs milliseconds. Rendering is restarted
     * only when the map activity exists and reports itself visible; otherwise only the flag is
     * set.
     */
    public static void enableRendering( int delayMs )
    {
        if (!bCanRender)
        {
            AppUtils.runDelayedOnUIThread(() -> {
                // The flag is checked again inside the delayed task because two enable calls made
                // before the delay both schedule a task. The first to run sets the flag; the
                // second then finds it true and does nothing, so startRendering runs only once.
                if ( !bCanRender )
                {
                    bCanRender = true;
                    if (mainMapActivity != null && mainMapActivity.isVisible())
                    {
                        Native.startRendering();
                    }
                }

            }, delayMs);
        }
    }

    /**
     * Collapses render requests into one. Example: three calls before the UI thread gets to the
     * first one post a single Runnable, so JNIRender runs once; the next call after it finishes
     * posts again.
     */
    private static void mapNeedsRender()
    {
        if (!bRenderInProgress)
        {
            bRenderInProgress = true;

            GEMApplication.getInstance().getUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Rendering takes AppUtils.syncObj, the lock that startRendering,
                    // stopRendering and updateMapControl also hold around their native calls when
                    // rendering is on the UI thread, so those calls never overlap a frame.
                    synchronized (AppUtils.syncObj)
                    {
                        if (bCanRender)
                        {
                            JNIRender();
                        }
                        // Cleared even when rendering is disabled, so the next request can post a
                        // new render instead of being ignored forever.
                        bRenderInProgress = false;
                    }
                }
            });
        }
    }
    
    /**
     * Asks the engine whether the current voice is a TTS voice. It defaults to true when execute()
     * yields null.
     */
    public static boolean isTTSVoice()
    {
        Boolean tts = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIIsTTSVoice();
            }
        }.execute();
        if (tts != null)
        {
            return tts.booleanValue();
        }
        return true;
    }
    
    public static void setPhoneCallState(final int phoneCallState)
    {
        // Each notification wrapper follows this pattern: one native call inside EngineCall<Void>,
        // where callEngine must return null because Void has no other value, and the result of
        // execute() is ignored.
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetPhoneCallState(phoneCallState);
                return null;
            }
        }.execute();
    }

    public static final void ttsVoiceUpdated()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNITTSVoiceUpdated();
                return null;
            }
        }.execute();
    }
    
    public static void ttsPlayerNotifyFinished()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNITTSPlayerNotifyFinished();
                return null;
            }
        }.execute();
    }
    
    public static void ttsPlayerNotifyCancel()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNITTSPlayerNotifyCancel();
                return null;
            }
        }.execute();
    }
    
    /**
     * Posts the speak request to the UI thread. The player takes its arguments in a different
     * order from this method: stream type, then text, then volume.
     */
    private static void JNICallback_TTS_OnPlayerSpeak(final String text, final int streamType, final int volume)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().getTTSPlayer().speak(streamType, text, volume);
            }
        };
        GEMApplication.getInstance().getUIHandler().post(task);
    }
    
    /**
     * Posted to the same UI handler as speak, so a cancel runs after any speak request posted
     * before it.
     */
    private static void JNICallback_TTS_OnPlayerCancel()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().getTTSPlayer().cancel();
            }
        });
    }
    
    /**
     * Unlike speak and cancel, this and the TTS queries below call the player directly on the
     * calling thread and return its answer right away.
     */
    private static boolean JNICallback_TTS_IsPhonemeSupported()
    {
        return SoundManager.getInstance().getTTSPlayer().isPhonemeSupported();
    }
    
    /**
     * Compares the player's current language, as a three-letter ISO 639-2 code, with
     * language_code; sub_language_code is not used. Example: a German player locale gives "deu",
     * so "deu" returns true and "de" returns false. The result is false when the player has no
     * language set.
     */
    private static boolean JNICallback_TTS_IsLanguageSupportedByVoice(String language_code, String sub_language_code)
    {
        boolean res = false;
        TTSPlayer player = SoundManager.getInstance().getTTSPlayer();
        if(player.getLanguage() != null)
        {
            res = player.getLanguage().getISO3Language().equals(language_code);
        }

        if (res)
        {
            GEMLog.info(Native.class, "Native.JNICallback_TTS_IsLanguageSupportedByVoice(): Language supported. (languageCode = " + language_code + ")");
        }
        return res;
    }
    
    /**
     * Passes the player's default Locale through unchanged and synchronously, with no fallback of
     * its own.
     */
    private static Locale JNICallback_TTS_GetDefaultLanguage()
    {
    	return SoundManager.getInstance().getTTSPlayer().getDefaultLanguage();
    }
    
    private static Locale[] JNICallback_TTS_GetSupportedLanguages()
    {
    	return SoundManager.getInstance().getTTSPlayer().getSupportedLanguages();
    }
    
    private static boolean JNICallback_TTS_IsSpeaking()
    {
    	return SoundManager.getInstance().getTTSPlayer().isSpeaking();
    }
    
    /**
     * Sets the player language directly on the calling thread, without posting to the UI thread,
     * unlike the speak and cancel requests.
     */
    private static void JNICallback_TTS_SetLanguage(String language_code, String sub_language_code)
    {
    	SoundManager.getInstance().getTTSPlayer().setLanguage(language_code, sub_language_code);
    }
    
    private static Locale JNICallback_TTS_GetLanguage()
    {
    	return SoundManager.getInstance().getTTSPlayer().getLanguage();
    }
    
    /**
     * Tells the engine that MP3 playback has finished, using the same EngineCall<Void> pattern as
     * the TTS notifications.
     */
    public static void mp3PlayerNotifyFinished()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIMP3PlayerNotifyFinished();
                return null;
            }
        }.execute();
    }
    
    public static void mp3PlayerNotifyCancel()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIMP3PlayerNotifyCancel();
                return null;
            }
        }.execute();
    }
    
    /**
     * Posts MP3 playback of a file path to the UI thread. The player receives stream type, then
     * path, then volume.
     */
    private static void JNICallback_MP3_OnPlayerPlay(final String tmpMp3Path, final int streamType, final int volume)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().getMp3Player().play(streamType, tmpMp3Path, volume);
            }
        };
        GEMApplication.getInstance().getUIHandler().post(task);
    }
    
    /**
     * Posted to the same UI handler as play, so it runs after any play request posted earlier.
     */
    private static void JNICallback_MP3_OnPlayerCancel()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().getMp3Player().cancel();
            }
        });
    }
    
    /**
     * Queries the MP3 player synchronously on the calling thread rather than through the UI
     * handler.
     */
    private static boolean JNICallback_MP3_IsPlaying()
    {
    	return SoundManager.getInstance().getMp3Player().isPlaying();
    }
    
    public static void pcmPlayerNotifyFinished()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIPCMPlayerNotifyFinished();
                return null;
            }
        }.execute();
    }
    
    public static void pcmPlayerNotifyCancel()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIPCMPlayerNotifyCancel();
                return null;
            }
        }.execute();
    }
    
    /**
     * Posts raw PCM playback to the UI thread. The player receives the format details (channels,
     * sample rate, duration) along with the sound buffer and the volume.
     */
    private static void JNICallback_PCM_OnPlayerPlay(final byte[] sound, final int streamType, final int channels, final int sampleRate, final int duration, final int volume)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().getPCMPlayer().play(streamType, sound, channels, sampleRate, duration, volume);
            }
        };
        GEMApplication.getInstance().getUIHandler().post(task);
    }
    
    private static void JNICallback_PCM_OnPlayerCancel()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                SoundManager.getInstance().getPCMPlayer().cancel();
            }
        });
    }
    
    /**
     * Tells the engine that the speech-to-text setup has changed, through a blocking
     * EngineCall<Void>.
     */
    public static final void sttUpdated()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISTTUpdated();
                return null;
            }
        }.execute();
    }
    
    public static void voiceRecognizerNotifyStart()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISTTVoiceRecognizerNotifyStart();
                return null;
            }
        }.execute();
    }

    public static void voiceRecognizerNotifyCancel()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISTTVoiceRecognizerNotifyCancel();
                return null;
            }
        }.execute();
    }
    
    public static void voiceRecognizerNotifyError()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISTTVoiceRecognizerNotifyError();
                return null;
            }
        }.execute();
    }
    
    /**
     * Passes the recognizer's texts, confidences and language code to the engine unchanged in one
     * call. Nothing is checked or filtered here.
     */
    public static void voiceRecognizerNotifyFinished(final String[] texts, final float[] confidences, final String isoLanguage)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISTTVoiceRecognizerNotifyFinished(texts, confidences, isoLanguage);
                return null;
            }
        }.execute();
    }

    /**
     * The recognizer is started only while the map activity is on top. In every other case the
     * engine is sent voiceRecognizerNotifyError instead, so its start request still gets an
     * answer.
     */
    private static void JNICallback_STT_NotifyVoiceRecognizerStart()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Activity topActivity = getTopActivity();
                if (topActivity != null && topActivity instanceof MainMapActivity)
                {
                    SoundManager.getInstance().getVoiceRecognizer().startRecognizer();
                } 
                else
                {
                    voiceRecognizerNotifyError();
                }
            }
        });
    }
    
    /**
     * Cancelling follows the same rule as starting: with the map activity on top the recognizer is
     * cancelled, and in any other case the engine is told there was an error.
     */
    private static void JNICallback_STT_NotifyVoiceRecognizerCancel()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                Activity topActivity = getTopActivity();
                if (topActivity != null && topActivity instanceof MainMapActivity)
                {
                    SoundManager.getInstance().getVoiceRecognizer().cancelRecognizer();
                } 
                else
                {
                    voiceRecognizerNotifyError();
                }
            }
        });
    }
    
    /**
     * The recognizer's language queries and setter run synchronously on the calling thread, unlike
     * start and cancel, which are posted.
     */
    private static Locale[] JNICallback_STT_GetSupportedLanguages()
    {
    	return SoundManager.getInstance().getVoiceRecognizer().getSupportedLanguages();
    }
    
    private static Locale JNICallback_STT_GetDefaultLanguage()
    {
    	return SoundManager.getInstance().getVoiceRecognizer().getDefaultLanguage();
    }
    
    private static void JNICallback_STT_SetLanguage(String iso_language, String iso_sub_language)
    {
    	SoundManager.getInstance().getVoiceRecognizer().setLanguage(iso_language, iso_sub_language);
    }
    
    private static Locale JNICallback_STT_GetLanguage()
    {
    	return SoundManager.getInstance().getVoiceRecognizer().getLanguage();
    }
    
    /**
     * Recorder notifications go to the engine through EngineCall<Void>, in the same way as the
     * player notifications above.
     */
    public static void voiceRecorderNotifyStart()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIVoiceRecorderNotifyStart();
                return null;
            }
        }.execute();
    }
    
    public static void voiceRecorderNotifyError()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIVoiceRecorderNotifyError();
                return null;
            }
        }.execute();
    }
    
    /**
     * Hands the recorded bytes to the engine in a single native call once recording has finished.
     */
    public static void voiceRecorderNotifyFinished(final byte[] data)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {        
                JNIVoiceRecorderNotifyFinished(data);
                return null;
            }
        }.execute();
    }
    
    /**
     * Posts the recorder start to the UI thread with the sample rate, channel count and timeout
     * exactly as received.
     */
    private static void JNICallback_VoiceRecorder_Start(final int rate, final int channels, final int timeout)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {        
            @Override
            public void run()
            {
                SoundManager.getInstance().getVoiceRecorder().startRecorder(rate, channels, timeout);
            }
        });
    }
    
    /**
     * Posted to the same UI handler as the start, so a stop runs after any start that was posted
     * before it.
     */
    private static void JNICallback_VoiceRecorder_Stop()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {        
            @Override
            public void run()
            {
               SoundManager.getInstance().getVoiceRecorder().stopRecorder();
            }
        });
    }
    
    /**
     * Both branches pass true as the second argument to setBacklightOn; only the on or off state
     * in the first argument changes.
     */
    private static void OnSwitchBacklight(final boolean bOn)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (bOn)
                {
                    GEMApplication.getInstance().getGEMWakeLock().setBacklightOn(true, true);
                }
                else
                {
                    GEMApplication.getInstance().getGEMWakeLock().setBacklightOn(false, true);
                }
            }
        });
    }
    
    /**
     * Applies the engine's full-screen state through the application, on the UI thread.
     */
    private static void OnSetFullScreenMode(final boolean bState)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.setFullScreenMode(bState);
            }
        });
    }
    
    /**
     * Counts device accounts of every type whose name matches the standard email address pattern.
     * Example: names A (email form), B (not email form) and C (email form) give 2.
     */
    private static int GetEmailAccountsCount()
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accounts = AccountManager.get(GEMApplication.getInstance());
        Account[] accounts_words = accounts.getAccounts();
        int count = 0;
        for (Account account : accounts_words)
        {
            if (emailPattern.matcher(account.name).matches())
            {
                count++;
            }
        }
        GEMLog.debug(Native.class, "Native.GetEmailAccountsCount(): emailAccountsCount = " + count);
        return count;
    }
    
    /**
     * The index counts only email-shaped accounts, in the order getAccounts returns them. With the
     * names A, B and C above, index 0 returns A and index 1 returns C, because B is skipped and
     * does not advance i. An index outside 0 to count-1 returns null.
     */
    private static String GetEmailAccount(int index)
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accounts = AccountManager.get(GEMApplication.getInstance());
        Account[] accounts_words = accounts.getAccounts();
        int accountsCount = GetEmailAccountsCount();
        String emailAccount = null;
        int i = 0;

        // The range check relies on GetEmailAccountsCount, which reads the account list again
        // separately from the loop below.
        if ((index >= 0) && (index < accountsCount))
        {
            for (Account account : accounts_words)
            {
                if (emailPattern.matcher(account.name).matches())
                {
                    if (index == i)
                    {
                        emailAccount = account.name;
                        break;
                    }
                    i++;
                }
            }
            if (emailAccount != null)
            {
                GEMLog.debug(Native.class, "Native.GetEmailAccount(): index = " + index + ", emailAccount = " + emailAccount);
            }
        }

        return emailAccount;
    }
    
    /**
     * The four current-account getters read single stored preferences written by
     * SetCurrentUserAccountPlusEmail, with no conversion.
     */
    private static String GetCurrentUserAccountName()
    {
        return GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount");
    }
    
    private static String GetCurrentUserAccountId()
    {
        return GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.id");
    }
    
    private static int GetCurrentUserAccountType()
    {
        return GEMApplication.getInstance().getIntPreferenceValue("magicearth.userAccount.type");
    }
    
    private static String GetCurrentUserAccountEmail()
    {
        return GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.email.plus");
    }
    
    /**
     * Picks the preference key from the ordinal of SocialNetworkType. An ordinal with no branch
     * returns null. For the email type this reads the same key that GetUserAccountEmail reads, so
     * the stored name and email are one value.
     */
    private static String GetUserAccountName(int networkType)
    {
        String account = null;
        if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal())
        {
            account = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.facebook");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal())
        {
            account = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.twitter");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal())
        {
            account = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.googleplus");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal())
        {
            account = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.email");
        }
        GEMLog.debug(Native.class, "Native.GetUserAccountName(): networkType = " + networkType + ", account = " + (account != null ? account : ""));
        return account;
    }
    
    /**
     * Only the three non-email network types have an id key here, so the email type and unknown
     * ordinals both return null.
     */
    private static String GetUserAccountId(int networkType)
    {
        String id = null;
        if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal())
        {
            id = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.facebook.id");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal())
        {
            id = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.twitter.id");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal())
        {
            id = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.googleplus.id");
        }
        GEMLog.debug(Native.class, "Native.GetUserAccountId(): networkType = " + networkType + ", id = " + (id != null ? id : ""));
        return id;
    }
    
    /**
     * Same ordinal dispatch as GetUserAccountName. The email branch reads the email type's account
     * key, which SetUserAccountPlusEmail fills with the account argument.
     */
    private static String GetUserAccountEmail(int networkType)
    {
        String email = null;
        if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal())
        {
            email = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.facebook.email");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal())
        {
            email = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.twitter.email");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal())
        {
            email = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.googleplus.email");
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal())
        {
            email = GEMApplication.getInstance().getStringPreferenceValue("magicearth.userAccount.email");
        }

        GEMLog.debug(Native.class, "Native.GetUserAccountEmail(): networkType = " + networkType + ", email = " + (email != null ? email : ""));
        return email;
    }

    /**
     * Returns the map activity's current touch event as reported by its touch handler, or null
     * while no map activity is set.
     */
    private static String GetCurrentTouchEvent()
    {
        if (mainMapActivity != null)
        {
            return mainMapActivity.touchHandler.getCurrentTouchEvent();
        }
        return null;
    }
    
    /**
     * Overwrites all four current-account preferences on every call, null values included, with
     * the type stored as an integer.
     */
    private static void SetCurrentUserAccountPlusEmail(int networkType, String account, String id, String userEmail)
    {
        GEMLog.debug(Native.class, "Native.SetCurrentUserAccountPlusEmail(): accountType = " + networkType + ", accountName = " + account + ", accountId = " + id + ", accountEmail = " + userEmail);
        
        GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.type", networkType);
        GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount", account);
        GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.id", id);
        GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.email.plus", userEmail);
    }
    
    /**
     * Stores per-network account data by ordinal. The three non-email types each store name, id
     * and email. The email type stores the account under the key that both the name and email
     * getters read, and the id under its own key; userEmail is not stored for it. An unknown
     * ordinal writes nothing.
     */
    private static void SetUserAccountPlusEmail(int networkType, String account, String id, String userEmail)
    {
        GEMLog.debug(Native.class, "Native.SetUserAccountPlusEmail(): networkType = " + networkType + ", accountName = " + account + ", accountId = " + id + ", accountEmail = " + userEmail);
        
        if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal())
        {
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.facebook", account);
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.facebook.id", id);
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.facebook.email", userEmail);
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal())
        {
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.twitter", account);
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.twitter.id", id);
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.twitter.email", userEmail);
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal())
        {
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.googleplus", account);
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.googleplus.id", id);
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.googleplus.email", userEmail);
        }
        else if (networkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal())
        {
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.email", account);
            GEMApplication.getInstance().setPreferenceValue("magicearth.userAccount.email.id", id);
        }
    }

    /**
     * Stores the flag as the text "true" or "false", then recomputes and applies the log level
     * from AppUtils.getLogLevel on the UI thread, after the write.
     */
    private static void onEnableLoggingInReleaseMode(final boolean bEnable)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {

                String val = (bEnable) ? "true" : "false";
                GEMApplication.getInstance().setPreferenceValue(
                        "magicearth.allowLoggingInReleaseMode", val);
                GEMLog.setLogLevel(AppUtils.getLogLevel());
            }
        });
    }

    /**
     * Orientation lock and unlock are applied to the map activity only, on the UI thread, and are
     * skipped when no map activity is set.
     */
    private static void LockMapViewOrientation(final boolean isPortrait)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mainMapActivity != null)
                {
                    mainMapActivity.lockOrientation(isPortrait);
                }
            }
        });
    }

    private static void UnlockMapViewOrientation()
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mainMapActivity != null)
                {
                    mainMapActivity.unlockOrientation();
                }
            }
        });
    }
    
    /**
     * networkType must be a valid ordinal of SocialNetworkType, because values()[networkType]
     * throws an index exception otherwise. The request reaches the top activity only when it is a
     * GEMActionBarActivity.
     */
    private static void RequestSocialNetworkConfirmation(final int networkType, final boolean shouldConnectToNetwork)
    {
        AppUtils.runOnUIThread(new Runnable()
        {        
            @Override
            public void run()
            {
                AppUtils.SocialNetworkType socialNetworkType = AppUtils.SocialNetworkType.values()[networkType];
                String socialNetworkTypeStr = String.valueOf(socialNetworkType);
                GEMLog.debug(Native.class, "Native.RequestSocialNetworkConfirmation(): socialNetworkType = " + socialNetworkTypeStr);
                if (getTopActivity() != null && getTopActivity() instanceof GEMActionBarActivity)
                {
                    ((GEMActionBarActivity)getTopActivity()).requestSocialNetworkConfirmation(socialNetworkType, shouldConnectToNetwork);
                }
            }
        });
    }
    
    /**
     * Passes the permission type unchanged to the top GEMActionBarActivity on the UI thread. Any
     * other top activity, or none, means nothing is requested.
     */
    private static void RequestPermission(final int permissionType)
    {
        AppUtils.runOnUIThread(new Runnable()
        {        
            @Override
            public void run()
            {
                GEMLog.debug(Native.class, "Native.RequestPermission(): permissionType = " + permissionType);
                if (getTopActivity() != null && getTopActivity() instanceof GEMActionBarActivity)
                {
                    ((GEMActionBarActivity)getTopActivity()).requestPermission(permissionType);
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread and returns false when the top activity is not a
     * GEMActionBarActivity. The ordinal must be valid for SocialNetworkType.
     */
    private static boolean IsEmailPermissionGranted(final int networkType)
    {
        AppUtils.SocialNetworkType socialNetworkType = AppUtils.SocialNetworkType.values()[networkType];
        String socialNetworkTypeStr = String.valueOf(socialNetworkType);
        GEMLog.debug(Native.class, "Native.IsEmailPermissionGranted(): socialNetworkType = " + socialNetworkTypeStr);
        if (getTopActivity() != null && getTopActivity() instanceof GEMActionBarActivity)
        {
            return ((GEMActionBarActivity)getTopActivity()).isEmailPermissionGranted(socialNetworkType);
        }
        return false;
    }
    
    /**
     * The email-permission prompt, like the other social network requests, is delivered only to a
     * top GEMActionBarActivity.
     */
    private static void PromptForEmailPermission(final int networkType)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                AppUtils.SocialNetworkType socialNetworkType = AppUtils.SocialNetworkType.values()[networkType];
                String socialNetworkTypeStr = String.valueOf(socialNetworkType);
                GEMLog.debug(Native.class, "Native.PromptForEmailPermission(): socialNetworkType = " + socialNetworkTypeStr);
                if (getTopActivity() != null && getTopActivity() instanceof GEMActionBarActivity)
                {
                    ((GEMActionBarActivity)getTopActivity()).promptForEmailPermission(socialNetworkType);
                }
            }
        });
    }

    /**
     * Converts the ordinal to the enum type and posts the message through the top action bar
     * activity. When there is no such activity, the message is only logged.
     */
    private static void PostSocialNetworkMessage(final int socialNetworkType, final String message)
    {
        AppUtils.runOnUIThread(new Runnable()
        {        
            @Override
            public void run()
            {
                AppUtils.SocialNetworkType type = AppUtils.SocialNetworkType.values()[socialNetworkType];
                String typeStr = String.valueOf(type);
                String msg = message;
                GEMLog.debug(Native.class, "Native.PostSocialNetworkMessage() - " + "socialNetworkType: " + typeStr + "; message: " + msg);
                if (getTopActivity() != null && getTopActivity() instanceof GEMActionBarActivity)
                {
                    ((GEMActionBarActivity)getTopActivity()).postSocialNetworkMessage(type, message);
                }
            }
        });
    }
    
    /**
     * Both checks read the top activity and return false while none is set, because instanceof is
     * false for null.
     */
    private static boolean IsInMapView()
    {
        return (getTopActivity() != null && getTopActivity() instanceof MainMapActivity);
    }

    public static boolean IsInWebView()
    {
        return (getTopActivity() != null && getTopActivity() instanceof GenericWebViewActivity);
    }

    /**
     * Saves the device log to the given path through the application, on the UI thread; the path
     * is logged before posting.
     */
    private static void SaveDeviceLog(final String path)
    {
        GEMLog.debug(Native.class, "Native.SaveDeviceLog(): path = " + path);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().SaveDeviceLog(path);
            }
        });
    }

    private static void onChangeSearchBarHintValue(final long viewId)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                SearchBarData.didChangeHintValue(viewId);
            }
        });
    }
    
    /**
     * Looks up the activity by its ID. An index of -1 means it was not found and nothing is
     * closed; any other index closes every activity that GEMGenericActivity keeps after that
     * position.
     */
    private static void popToView(final long activityId)
    {
        AppUtils.runOnUIThread(new Runnable()
        {        
            @Override
            public void run()
            {
                int activityIndex = GEMGenericActivity.getActivityIndexById(activityId);
                if (activityIndex != -1)
                {
                    GEMGenericActivity.closeAllActivitiesAfterIndex(activityIndex);
                }
            }
        });
    }
    
    /**
     * With a current activity, shows the map for navigation from it straight away. Otherwise the
     * same Runnable is queued with waitForForegroundSwitch and runs again when setCurrentActivity
     * next sees the change from no activity to one.
     */
    private static void popToMap(final boolean bCloseResizableView)
    {
        AppUtils.runOnUIThread(new Runnable()
        {        
            @Override
            public void run()
            {
                if ( currentActivity != null ) {
                    MainMapActivity.showForNavigation(currentActivity, bCloseResizableView );
                }
                else
                {
                    waitForForegroundSwitch(this);
                }
            }
        });
    }

    /**
     * Reports the failure to the engine by posting it with postOnEngineThread, so UI code can call
     * this without making a blocking engine call.
     */
    public static void createUnmanagedViewFailed(final int viewType)
    {
        AppUtils.postOnEngineThread(() -> {
            JNICreateUnmanagedViewFailed(viewType);
        });
    }
    
    /**
     * The ordinals 0 to 4 are the integers exchanged with the engine for view types, so reordering
     * these constants changes what every caller's viewType means.
     */
    public static enum UnmanagedViewType
    {
        EUVTSendFeedback,
        EUVTContacts,
        EUVTSaveContacts,
        EUVTSendLandmark,
        EUVTCall
    }

    /**
     * Handles only SendFeedback and Contacts; any other type does nothing. For Contacts, a chooser
     * wrapping ACTION_PICK on the contacts list is started from the top activity, with the result
     * coming back under GEMActivity.PICK_CONTACT.
     */
    private static void createUnmanagedView(final int viewType)
    {
        GEMLog.debug(Native.class, "Native.createUnmanagedView(): viewType = " + viewType);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (viewType == UnmanagedViewType.EUVTSendFeedback.ordinal())
                {
                    if (getTopActivity() != null)
                    {
                        ((GEMActivity)getTopActivity()).sendFeedback(viewType);
                    }
                }
                else if (viewType == UnmanagedViewType.EUVTContacts.ordinal())
                {
                    if (getTopActivity() != null)
                    {
                        Intent intent = Intent
                                .createChooser(
                                        new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                                        getTopActivity().getResources().getString(R.string.eStrSelect));
                        getTopActivity().startActivityForResult(intent, GEMActivity.PICK_CONTACT);
                    }
                }
            }
        });
    }

    /**
     * Handles only the Call type. When makePhoneCall returns false, the engine is told through
     * createUnmanagedViewFailed.
     */
    private static void createUnmanagedView( final int viewType, final String sParam )
    {
        GEMLog.debug(Native.class, "Native.createUnmanagedView(): viewType = " + viewType + ", sParam = " + sParam);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (viewType == UnmanagedViewType.EUVTCall.ordinal())
                {
                    if (AppUtils.makePhoneCall(sParam, (GEMActivity)getTopActivity(), viewType) == false) {
                        createUnmanagedViewFailed(viewType);
                    }
                }
            }
        });
    }

    /**
     * SaveContacts parses the buffer on the UI thread, and a parse IOException reports failure to
     * the engine. SendLandmark formats the buffer on the calling thread before posting. Any other
     * type is ignored.
     */
    private static void createUnmanagedView(final int viewType, final byte[] buffer)
    {
        if (viewType == UnmanagedViewType.EUVTSaveContacts.ordinal())
        {
            GEMApplication.getInstance().getUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ContactDataField contactDataField = new ContactDataField();
                    try
                    {
                        contactDataField.readContactFromBuffer(buffer);
                        performAction(viewType,contactDataField);
                    }
                    catch (IOException e)
                    {
                        GEMLog.error(Native.class, e.getClass() + " in Get Contact Data ");
                        Native.createUnmanagedViewFailed(viewType);
                    }
                }
            });
        }
        else if (viewType == UnmanagedViewType.EUVTSendLandmark.ordinal())
        {
            String landmarkData = formatLandmarkDataForMessage(buffer);
            GEMApplication.getInstance().getUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    performAction(viewType,landmarkData);                
                }
            });
        }      
    }

    /**
     * Returns null for a null or empty buffer, or when no strings can be read from it. Otherwise
     * each string is followed by a line separator, then a blank line, then the app's display name
     * with a fixed suffix, another blank line, and a fixed web address. Example with "\n":
     * ["A","B"] gives "A\nB\n\n" then the name line.
     */
    private static String formatLandmarkDataForMessage(byte[] buffer)
    {
        if ( buffer == null || buffer.length == 0 ) {
            return null;
        }

        List<String> landmarkData = ByteBufferUtils.readStringListFromBuffer(buffer);

        if ( landmarkData.size() == 0 ) {
            return null;
        }

        // Uses the platform line separator, so the lines break correctly in whatever message app
        // receives the text.
        String separator = System.getProperty("line.separator");

        StringBuilder res = new StringBuilder();
        for (final String line : landmarkData)
        {
            res.append( line );
            res.append( separator );
        }
        res.append( separator );

        res.append( GEMApplication.getInstance().getDisplayName() + " 7.1.22.21.DB56A29F.892A73ED");
        res.append( separator );
        res.append( separator );
        res.append( "www.vendor.example" );

        return res.toString();
    }

    /**
     * Handles only SendLandmark. Its text may be null when the buffer was empty. A false result
     * from showSendLandmarkDialog reports failure to the engine.
     */
    private static void performAction(final int viewType, final String landmarkData)
    {
        if (viewType == UnmanagedViewType.EUVTSendLandmark.ordinal())
        {
            if ( getTopActivity() != null )
            {
                if (((GEMActivity)getTopActivity()).showSendLandmarkDialog(landmarkData, viewType) == false) {
                    createUnmanagedViewFailed(viewType);
                }
            }
        }      
    }
    
    /**
     * Saving needs WRITE_CONTACTS. When the permission is granted, the insert-contact activity
     * starts, with 1 as its request code, and a false result reports failure. When it is missing,
     * the contact is stored on the activity first and then the permission is requested with
     * request code 3.
     */
    private static void performAction(final int viewType, final ContactDataField contactDataField)
    {
        if (viewType == UnmanagedViewType.EUVTSaveContacts.ordinal())
        {
            if (topActivity != null && topActivity instanceof GEMActionBarActivity)
            {
                GEMActionBarActivity actionBarActivity = (GEMActionBarActivity) topActivity;
                if (actionBarActivity.checkPermission("android.permission.WRITE_CONTACTS"))
                {
                    if (ContactsUtil.startInsertContactActivity( (GEMActivity) getTopActivity(), 1,
                            contactDataField) == false)
                    {
                        createUnmanagedViewFailed(viewType);
                    }
                }
                else
                {
                    GEMApplication.getInstance().getUIHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((GEMActionBarActivity)topActivity).setPendingContactDataField(viewType, contactDataField);
                            ((GEMActionBarActivity)topActivity).requestPermission("android.permission.WRITE_CONTACTS", 3);
                        }
                    });
                }
            }
        }
    }

    /**
     * The contact-building calls below each post a single native call with postOnEngineThread and
     * return nothing, so calls from one thread reach the engine in the order they were made.
     */
    public static void searchContact()
    {
        AppUtils.postOnEngineThread(() -> {
            JNISetContactInfo();
        });
    }

    public static void startGroupOfFields()
    {
        AppUtils.postOnEngineThread(() -> {
            JNIStartGroupOfFields();
        });
    }

    public static void endGroupOfFields()
    {
        AppUtils.postOnEngineThread(() -> {
            JNIEndGroupOfFields();
        });
    }

    public static void createContactInfo()
    {
        AppUtils.postOnEngineThread(() -> {
            JNICreateContactInfo();
        });
    }

    public static void addField( final int field, final String value )
    {
        AppUtils.postOnEngineThread(() -> {
            JNIAddField( field, value );
        });
    }

    /**
     * Passes the URI to the engine through postOnEngineThread, without reading or checking it
     * here.
     */
    public static void handleIntentUri( final String uri )
    {
        AppUtils.postOnEngineThread(() -> {
            JNIHandleIntentURI( uri );
        });
    }

    public static MainMapActivity getMapActivity()
    {
        return mainMapActivity;
    }

    /**
     * Replaces the stored map activity reference, and null is accepted. Every callback that uses
     * mainMapActivity checks it for null first.
     */
    public static void setMapActivity(MainMapActivity activePresenterObj)
    {
        mainMapActivity = activePresenterObj;
    }

    public static void setAppIsAboutToExit()
    {
        appIsAboutToExit = true;
    }

    public static boolean isExitingApp()
    {
        return appIsAboutToExit;
    }

    /**
     * Lazily initializes on first use. After UnInitialize the finished object stays referenced, so
     * this returns it without calling Initialize again.
     */
    public static GEMEgl getGEMEgl()
    {
        if (gemegl == null) {
            Native.Initialize();
        }
        return gemegl;
    }

    /**
     * The flag is set before the object is created, so a second call skips creation even if
     * initialize() fails.
     */
    public static void Initialize()
    {
        if (!initialized) {
            initialized = true;
            gemegl = new GEMEgl(null);
            gemegl.initialize();
        }
    }

    /**
     * Finishes EGL but keeps the reference. It clears initialized, so a later Initialize call
     * creates a fresh GEMEgl.
     */
    public static void UnInitialize()
    {
        if (gemegl != null)
        {
            gemegl.finish();
        }
        initialized = false;
    }

    /**
     * Initializes an existing but uninitialized GEMEgl on demand and reports whether that worked.
     * It returns false while gemegl is null.
     */
    private static boolean EglInitialize()
    {
        if (gemegl == null)
            return false;
        if (gemegl.isInitialized() == false)
        {
            gemegl.initialize();
        }
        return gemegl.isInitialized();
    }

    private static boolean EglIsInitialize()
    {
        if (gemegl == null)
            return false;
        return (gemegl.isInitialized());
    }

    private static boolean EglMakeCurrent()
    {
        if (gemegl == null)
            return false;
        return gemegl.makeCurrent();
    }

    private static boolean EglDoneCurrent()
    {
        if (gemegl == null)
            return false;
        return gemegl.doneCurrent();
    }
    
    /**
     * Both native queries run inside one engine call. Simulation is queried only when navigation
     * is not active. The result is false when execute() yields null.
     */
    public static boolean isNavigatingOrSimulating()
    {
        Boolean isNavigatingOrSimulating = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                boolean res = JNIEngineIsNavigationActive();
                if (!res)
                {
                    res = JNIEngineIsSimulationActive();
                }
                return res;
            }
        }.execute();
        
        if (isNavigatingOrSimulating != null)
        {
            return isNavigatingOrSimulating.booleanValue();
        }
        return false;
    }
    
    public static boolean isNavigating()
    {
        Boolean isNavigating = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIEngineIsNavigationActive();
            }
        }.execute();
        if (isNavigating != null)
        {
            return isNavigating.booleanValue();
        }
        return false;
    }
    
    public static boolean isSimulating()
    {
        Boolean isSimulating = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIEngineIsSimulationActive();
            }
        }.execute();
        if (isSimulating != null)
        {
            return isSimulating.booleanValue();
        }
        return false;
    }

    /**
     * Asks the engine for the app's full-screen setting. It defaults to false when execute()
     * yields null.
     */
    public static boolean isFullScreenApp()
    {
        Boolean isFullScreenApp = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIIsFullScreenApp();
            }
        }.execute();
        if (isFullScreenApp != null)
        {
            return isFullScreenApp.booleanValue();
        }
        return false;
    }

    /**
     * AppUtils.renderOnUiThread selects one of two modes. With it set, the native call runs on the
     * calling thread under syncObj, the lock the render Runnable holds, so a frame and a start
     * never overlap. Without it, the call goes through EngineCall.
     */
    public static void startRendering()
    {
        if (AppUtils.renderOnUiThread)
        {
            synchronized (AppUtils.syncObj) 
            {
                JNIStartRendering();
            }   
        }
        else
        {
            new EngineCall<Void>()
            {
                @Override
                protected Void callEngine()
                {
                    JNIStartRendering();
                    return null;
                }
            }.execute();
        }
    }
    
    /**
     * Mirrors startRendering, so stops and starts use the same thread and lock as the frames
     * themselves.
     */
    public static void stopRendering()
    {
        if (AppUtils.renderOnUiThread)
        {
            synchronized (AppUtils.syncObj) 
            {
                JNIStopRendering();
            }   
        }
        else
        {
            new EngineCall<Void>()
            {
                @Override
                protected Void callEngine()
                {
                    JNIStopRendering();
                    return null;
                }
            }.execute();
        }
    }
    
    /**
     * Reports whether the renderer is active. It returns false when execute() yields null.
     */
    public static boolean isRendererActive()
    {
        Boolean isRendererActive = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIIsRendererActive();
            }
        }.execute();
        if (isRendererActive != null)
        {
            return isRendererActive.booleanValue();
        }
        return false;
    }

    /**
     * All four bar sizes are set inside one engine call, in the order left, top, right, bottom.
     */
    public static void setBarsDimension(final int left_width_bar, final int top_height_bar, final int right_width_bar, final int bottom_height_bar)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetLeftBarWidth(left_width_bar);
                JNISetTopBarHeight(top_height_bar);
                JNISetRightBarWidth(right_width_bar);
                JNISetBottomBarHeight(bottom_height_bar);
                return null;
            }
        }.execute();
    }
    
    /**
     * Updates only the left and bottom bars, in one engine call; the top and right values stay as
     * they were.
     */
    public static void setLeftBottomBarsDimension(final int left_width_bar, final int bottom_height_bar)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetLeftBarWidth(left_width_bar);
                JNISetBottomBarHeight(bottom_height_bar);
                return null;
            }
        }.execute();
    }
    
    public static void setTopBarHeight(final int bar_height)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetTopBarHeight(bar_height);
                return null;
            }
        }.execute();
    }
    
    public static void setBottomBarHeight(final int bar_height)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetBottomBarHeight(bar_height);
                return null;
            }
        }.execute();
    }
    
    /**
     * Passes the horizontal and vertical DPI to the engine together in one call.
     */
    public static void setDpi(final int dpiX, final int dpiY)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetDpi(dpiX, dpiY);
                return null;
            }
        }.execute();
    }
    
    /**
     * Skipped entirely once setAppIsAboutToExit has been called, so nothing more is queued on the
     * engine after exit has begun.
     */
    public static void notifyWhenUiReadyForNextConfirmation(final boolean isReady)
    {
        if (!appIsAboutToExit)
        {
            AppUtils.postOnEngineThread(() -> {
                JNIEngineNotifyWhenUiReadyForNextConfirmation(isReady);
            });
        }
    }
    
    /**
     * Number of touch Runnables posted but not yet run. It is read and changed only under the
     * Native.class lock.
     */
    static volatile int touchPending = 0;
    /**
     * The first pending touch goes to the front of the engine queue and later ones go to the back.
     * Example: with 0 pending, event 1 posts at the front and the count becomes 1; event 2 arrives
     * before 1 runs, so the count becomes 2 and it posts at the back. Running 1 then 2 brings the
     * count back to 0, keeping the order of events.
     */
    public static void updateMapControl(final int evt, final int penId, final int x, final int y)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                if (AppUtils.renderOnUiThread)
                {
                    synchronized (AppUtils.syncObj) 
                    {
                        // When rendering on the UI thread, the lock order is syncObj then
                        // Native.class, so the decrement never waits on a render.
                        synchronized (Native.class)
                        {
                            // Never decremented below zero, even if a Runnable runs when the count
                            // is already zero.
                            if (Native.touchPending != 0) Native.touchPending--;
                        }
                        JNIUpdateMapControl(evt, penId, x, y);
                    }    
                }
                else
                {
                    synchronized (Native.class)
                    {
                        if (Native.touchPending != 0) Native.touchPending--;
                    }
                    JNIUpdateMapControl(evt, penId, x, y);
                }
            }
        };
        
        boolean firstPending;
        synchronized (Native.class)
        {
            // The increment and the first-pending test happen together under the lock, so only one
            // of several concurrent callers sees the count reach 1.
            firstPending = (++touchPending == 1);
        }
        if (firstPending)
        {
            GEMApplication.getInstance().getEngineHandler().postAtFrontOfQueue(task);   
        }
        else
        {
            GEMApplication.getInstance().getEngineHandler().post(task);
        }  
    }

    /**
     * Records the light conditions, then works out the theme that now applies. The current
     * activity is restarted only when it is a themable GEMActivity whose theme ID differs, so an
     * unchanged theme causes no restart.
     */
    private static void onAutomaticColorsNotification(final boolean isLight)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()

        {
            @Override
            public void run()
            {

                ThemeManager.setCurrentLightConditions(isLight);

                int newThemeResourceId = ThemeManager.getApplicableThemeResourceId();

                if ((Native.currentActivity != null) && (Native.currentActivity instanceof GEMActivity))
                {
                    if (((GEMActivity) Native.currentActivity).isThemable())
                    {
                        if (newThemeResourceId != ((GEMActivity) Native.currentActivity).getThemeResourceId())
                        {
                            ((GEMActivity) Native.currentActivity).restart();
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the engine thread's time interval to the application on the UI thread.
     */
    private static void onUpdateTimeInterval(final int timeInterval)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().setTimeIntervalForEngineThread(timeInterval);
            }
        });
    }

    /**
     * Shows or hides the status bar icon through AppUtils, always on the UI thread.
     */
    private static void onDisplayApplicationIconInStatusBar()
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                AppUtils.displayApplicationIconInStatusBar(true);
            }
        });
    }

    private static void onHideApplicationIconInStatusBar()
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                AppUtils.hideApplicationIconInStatusBar();
            }
        });
    }
    
    /**
     * Screen lock held by turnOnScreen. It is released and cleared by turnOnScreen, turnOffScreen
     * and onScreenOff.
     */
    static PowerManager.WakeLock mWakeLock = null;
    /**
     * Deadline in milliseconds since the epoch, compared with System.currentTimeMillis; 0 means no
     * deadline. turnOffScreen and onScreenOff reset it to 0.
     */
    static long mCloseScreenTimeMs = 0;
    
    /**
     * Needs a top activity to reach the PowerManager. Any earlier lock is released first, so at
     * most one is held. The new lock combines full brightness with wake-up on acquire, and is
     * acquired without a timeout.
     */
    public static void turnOnScreen()
    {

        if (getTopActivity() != null)
        {
            if (mWakeLock != null)
            {
                mWakeLock.release();
                mWakeLock = null;
            }

            PowerManager pm = (PowerManager) getTopActivity().getSystemService(Context.POWER_SERVICE);
            if (pm != null)
            {
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
                if (mWakeLock != null)
                {
                    mWakeLock.acquire();
                }
            }
        }
    }
    
    /**
     * Acts only when a deadline is set and has passed, for example a deadline 5 s in the past. It
     * releases the screen lock, clears the deadline, then acquires and at once releases a partial
     * wake lock.
     */
    public static void turnOffScreen()
    {

        if (getTopActivity() != null)
        {
            if ((mCloseScreenTimeMs > 0) && (System.currentTimeMillis() > mCloseScreenTimeMs))
            {
                if (mWakeLock != null)
                {
                    mWakeLock.release();
                    mWakeLock = null;
                }

                PowerManager pm = (PowerManager) getTopActivity().getSystemService(Context.POWER_SERVICE);
                if (pm != null)
                {
                    mCloseScreenTimeMs = 0;
                    PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
                    if (lock != null)
                    {
                        lock.acquire();
                        lock.release();
                    }
                }
            }
        }
    }
    
    /**
     * Shows the text in the status bar for displayTimeMs milliseconds, through AppUtils on the UI
     * thread.
     */
    private static void onDisplayTextNotificationInStatusBar(final String text, final int displayTimeMs)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                AppUtils.displayNavigationInstructionInStatusBar(text, displayTimeMs);
            }
        });
    }
    
    /**
     * Only on Android 5.0 (API 21) and later; on older versions the call does nothing.
     */
    private static void displayHeadUpNotification(final String title, final String message, final int displayTimeMs)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                                    AppUtils.showHeadUpNotification(title, message, displayTimeMs);

                }});

        }
    }

    /**
     * Uses the same API 21 version check as displayHeadUpNotification before hiding the last
     * notification.
     */
    private static void hideLastHeadUpNotification()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.hideLastHeadUpNotification();
                }});

        }
    }
    
    /**
     * The ID and URL are only logged. If a web view activity is on top when the Runnable runs, it
     * reloads its page.
     */
    public static void onWebViewUpdateURL(long webViewID, String url)
    {
        GEMLog.debug(Native.class, "onWebViewUpdateURL: {0} {1}", webViewID, url);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (IsInWebView())
                {
                    ((GenericWebViewActivity) Native.getTopActivity()).loadWebPage();
                }
            }
        });
    }

    public static void setMapVisible(boolean visible)
    {
        mapVisible = visible;
    }

    public static boolean isMapVisible()
    {
        return mapVisible;
    }

    /**
     * data must be non-null, because replace is called on it. "\r\n" is replaced before "\n", so a
     * CRLF pair becomes one space rather than two and the log entry stays on one line.
     */
    public static void setWebAppData(final String data)
    {
        Log.d(TAG, "Native.setWebAppData(): data = " + data.replace("\r\n", " ").replace("\n", " "));

        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetWebAppData(data);
                return null;
            }
        }.execute();
    }

    /**
     * Returns the engine's metric setting, or true when execute() yields null.
     */
    public static boolean getUseMetric()
    {
        Boolean metric = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIGetUseMetric();
            }
        }.execute();

        if (metric != null)
        {
            return (boolean)metric;
        }
        return true;
    }

    /**
     * Posts the media card state to the engine with postOnEngineThread and returns at once.
     */
    public static void mediaCardEvent(final boolean bExists)
    {
        AppUtils.postOnEngineThread(() -> {
            JNIMediaCardEvent(bExists);
        });
    }

    /**
     * Returns the engine's subject text as is, including null when execute() yields none.
     */
    public static String getEmailSubject( final String sMessage, final int hasPosition )
    {
        return new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return JNIGetEmailSubject(sMessage,hasPosition);
            }
        }.execute();
    }
   
    /**
     * EGL is finished inside the same engine call, after the native side has uninitialized.
     */
    public static void uninitializePlatform()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIUninitializePlatform();

                UnInitialize();
                return null;
            }
        }.execute();
    }

    /**
     * The engine tells whether it handled the button. A null from execute() counts as not handled,
     * so the result is false.
     */
    public static boolean onHardwareButtonPressed(final int button)
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            public Boolean callEngine()
            {
                return JNIOnHardwareButtonPressed(button) ? true : false;
            }
        }.execute();

        if (result != null)
        {
            return result;
        }
        else
        {
            return false;
        }
    }

    public static void onScreenOn()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIOnScreenOn();
                return null;
            }
        }.execute();
    }
    
    /**
     * Notifies the engine first, then releases the screen lock and clears the deadline on the
     * calling thread.
     */
    public static void onScreenOff()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIOnScreenOff();
                return null;
            }
        }.execute();

        if (mWakeLock != null)
        {
            mWakeLock.release();
            mWakeLock = null;
        }

        mCloseScreenTimeMs = 0;
    }

    /**
     * Tells the engine the app went to the background, using the same EngineCall<Void> pattern as
     * the other notifications.
     */
    public static void onEnterBackground()
    {
        new EngineCall<Void>()
        {
            @Override
            public Void callEngine()
            {
                JNIOnEnterBackground();
                return null;
            }
        }.execute();
    }

    /**
     * Notifies the engine first. If a toast was not shown, its status is fetched and a check is
     * scheduled for 2000 ms later; the flag is cleared only if the app is still in the foreground
     * and the toast is still pending.
     */
    public static void onEnterForeground()
    {
        new EngineCall<Void>()
        {
            @Override
            public Void callEngine()
            {
                JNIOnEnterForeground();
                return null;
            }
        }.execute();

        final GEMApplication app = GEMApplication.getInstance();

        if (app.hasNonDisplayedToast())
        {
            app.getLastNonDisplayedToastStatus();
            Runnable clearLastNonDisplayedToast = new Runnable()
            {
                @Override
                public void run()
                {
                    if (app.isAppInForeground() && app.hasNonDisplayedToast())
                    {
                        app.setHasNonDisplayedToast(false);                        
                    }
                }
            };
            app.getUIHandler().postDelayed(clearLastNonDisplayedToast, 2000);
        }
    }

    public static void setTopActivity(Activity activity) 
    {
        topActivity = activity;
    }

    public static Activity getTopActivity() 
    {
        return topActivity;
    }

    /**
     * Passing null marks that no activity is in the foreground. Queued tasks run only on a change
     * from null to an activity, after the new value is stored, so a rerun popToMap sees it. A
     * switch from one activity to another runs nothing.
     */
    public static void setCurrentActivity(Activity activity) 
    {
        boolean foreground = (currentActivity == null);
        currentActivity = activity;
        if (foreground)
        {
            executeTasksWaitingForForegroundSwitch();
        }
    }

    public static void waitForForegroundSwitch(Runnable r)
    {
        tasksWaitingForForegroundSwitch.add(r);
    }

    /**
     * Iterates a snapshot of the copy-on-write list. Each task is removed before it runs, so a
     * task that queues itself again stays for the next switch. Exceptions are logged, so one
     * failing task does not stop the rest.
     */
    public static void executeTasksWaitingForForegroundSwitch()
    {
        for (Runnable r : tasksWaitingForForegroundSwitch)
        {
            // each waiting task runs once
            tasksWaitingForForegroundSwitch.remove(r);
            try
            {
                r.run();
            }
            catch(Exception e)
            {
                GEMLog.error(Native.class, "Native.executeTasksWaitingForForegroundSwitch(): error = ", e);
            }
        }
    }

    public static Activity getCurrentActivity() 
    {
        return currentActivity;
    }

    /**
     * Asks the application's request handler to take and handle the next queued common UI request.
     */
    public static void processLeftCommonUiRequests()
    {
        GEMApplication.getInstance().getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
    }
    
    /**
     * Returns the engine's URL for the given type, or null when execute() yields none.
     */
    public static String getURL(final int urlType)
    {
        return new EngineCall<String>()
        {
            @Override
            public String callEngine()
            {
                return JNIGetURL(urlType);
            }
        }.execute();
    }
    
    /**
     * Both web callbacks only log; onURLReceived logs the URL and onWebOperation logs without the
     * operation code.
     */
    private static void onWebOperation(int operation)
    {
        GEMLog.debug(Native.class, "onWebOperation" );
    }
    
    private static void onURLReceived(String URL)
    {
        GEMLog.debug(Native.class, "onURLReceived: {0}", URL);
    }
    
    /**
     * Passes the orientation, surface size and status bar height to the engine in one call.
     */
    public static void setSurfaceOrientation(final int orientation, final int width, final int height, final int statusBarHeight)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetSurfaceOrientation(orientation, width, height, statusBarHeight);
                return null;
            }
        }.execute();
    }
    
    /**
     * Passes the display type and text to the common UI request handler on the UI thread.
     */
    private static void DisplayMessage(final int displayType, final String messageText)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(displayType, messageText);
            }
        });
    }

    /**
     * Both network requests keep the engine's listener ID and pass it to the online mode handler
     * on the UI thread.
     */
    private static void OnStartupNetworkConnectionRequest(final int listener_id)
    {
        GEMLog.debug(Native.class, "Native.OnStartupNetworkConnectionRequest( listenerID: {0} ) ", listener_id);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().getOnlineModeHandler().onStartupNetworkConnectionRequest(listener_id);
            }
        });
    }

    private static void OnNetworkConnectionNeeded(final int listener_id)
    {
        GEMLog.debug(Native.class, "Native.OnNetworkConnectionNeeded(): listenerID: {0}", listener_id);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().getOnlineModeHandler().onNetworkConnectionRequest(listener_id);
            }
        });
    }

    /**
     * Passes the online mode connection state to the online mode handler on the UI thread.
     */
    @SuppressWarnings("unused")
    private static void JNICallback_OnlineModeConnectionStatusUpdate(final boolean connected)
    {
        GEMLog.debug(Native.class, "Native.JNICallback_OnlineModeConnectionStatusUpdate() connected: {0}", connected);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                GEMApplication.getInstance().getOnlineModeHandler().onOnlineModeConnectionStatusUpdate(connected);
            }
        });
    }

    /**
     * Waits, retrying every 300 ms, until the top activity is a GEMActivity with no common UI
     * request pending, so dialogs never stack. It then builds a yes/no request for the listener
     * and message.
     */
    private static void OnYesNoConfirmation(final int listener_id, final String message)
    {
        GEMLog.debug(Native.class, "Native.OnYesNoConfirmation(): listenerID: {0}; message: {1}", listener_id, message);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (topActivity == null || !(topActivity instanceof GEMActivity)
                                   || ((GEMActivity) topActivity).getCommonUIRequest() != null)
                {
                    GEMApplication.getInstance().getUIHandler().postDelayed(this, 300);
                }
                else
                {
                    YesNoCommonUIDialogRequest yesNoCommonUIDialogRequest;
                    yesNoCommonUIDialogRequest = new YesNoCommonUIDialogRequest(listener_id, 139, message)
                    {
                        @Override
                        public void sendUIResponse(CommonUIConstants.TConfirmationType confirmationType)
                        {
                            // The response goes to super first. A negative answer then also runs
                            // processLeftCommonUiRequests, to continue with requests that are
                            // still queued.
                            super.sendUIResponse(confirmationType);
                            if(confirmationType.equals(CommonUIConstants.TConfirmationType.ECTNegative))
                            {
                                processLeftCommonUiRequests();
                            }
                        }
                    };
              
                    GEMApplication.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(yesNoCommonUIDialogRequest);
                }
            }
        });
    }
    
    /**
     * Opens the URL only when getGEMEgl reports that its OpenGL requirements are met. That call
     * may create and initialize EGL first if it does not exist yet.
     */
    private static void onWebLBSLoadURL(final String url)
    {      
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {        
            @Override
            public void run()
            {
                if (getGEMEgl().oglRequirementsAreSatisfied())
                {
                    NotificationsWebViewActivity.openURL(url);
                }	                
            }
        });
    }
    
    private static void onWebLBSCloseWebView()
    {       
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {        
            @Override
            public void run()
            {
                NotificationsWebViewActivity.close();
            }
        });
    }
    
    /**
     * sendUIResponse and sendUIResponseUnsafe make the same native call; they differ only in which
     * AppUtils posting helper queues it on the engine thread.
     */
    public static final void sendUIResponse(final int requestID, final int userOperation)
    {
        AppUtils.postOnEngineThread(() -> {
            JNIConfirmCommonUIOperation(requestID, userOperation);
        });
    }

    public static final void sendUIResponseUnsafe(final int requestID, final int userOperation)
    {
        AppUtils.postUnsafeOnEngineThread(() -> {
            JNIConfirmCommonUIOperation(requestID, userOperation);
        });
    }

    /**
     * Both proxy types must be non-null, because ordinal() is called on them. For
     * java.net.Proxy.Type the ordinals are DIRECT 0, HTTP 1 and SOCKS 2.
     */
    public static final void connectionStatusChanged(   final int logicalNetworkType,
                                                        final Proxy.Type type1, final String host1, final int port1,
                                                        final Proxy.Type type2, final String host2, final int port2)
    {
        AppUtils.postOnEngineThread(() -> {
            JNIConnectionStatusChanged(logicalNetworkType, type1.ordinal(), host1, port1, type2.ordinal(), host2,
                    port2);
        });
    }

    /**
     * Returns whatever object the engine creates for the given width and height, without
     * inspecting it.
     */
    public static final Object setupDirectBuffer(final int w, final int h)
    {
        return new EngineCall<Object>()
        {
            @Override
            protected Object callEngine()
            {
                return JNISetupDirectBuffer(w, h);
            }
        }.execute();
    }

    /**
     * Asks the engine for a square icon at the generic icon size and decodes the bytes at that
     * same size, so the requested and decoded sizes always match.
     */
    public static Bitmap getDeleteIcon()
    {
        final int size = UIUtils.IconSizes.genericIcon.size;

        return UIUtils.createBitmap(new EngineCall<byte[]>()
        {
            @Override
            protected byte[] callEngine()
            {
                return JNIGetDeleteIcon(size, size);
            }
        }.execute(), size, size);
    }

    /**
     * The icon requests return only whether the engine succeeded, and false when execute() yields
     * null.
     */
    public static final boolean getIcon(final int iconId, final int width, final int height)
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIGetIcon(iconId, width, height);
            }
        }.execute();
        if (result != null)
        {
            return result;
        }
        return false;
    }
    
    public static final boolean getComposedIcon(final int downloadType, final int downloadValue,
                    final int badgeType, final int badgeValue, final int width, final int height)
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIGetComposedIcon(downloadType, downloadValue, badgeType, badgeValue, width, height);
            }
        }.execute();
        if (result != null)
        {
            return result.booleanValue();
        }
        return false;
    }
    
    public static final boolean getItemStatusIcon(final long downloadItemId, final int width, final int height)
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIGetItemStatusIcon(downloadItemId, width, height);
            }
        }.execute();
        if (result != null)
        {
            return result.booleanValue();
        }
        return false;
    }
    
    public static final boolean getCarPreviewIcon(final long downloadItemId)
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIGetCarPreviewIcon(downloadItemId);
            }
        }.execute();
        if (result != null)
        {
            return result.booleanValue();
        }
        return false;
    }

    /**
     * Returns the engine's flag image bytes for the ISO code, or null when execute() yields none.
     */
    public static final byte[] getCountryFlagByIso(final String iso)
    {
        return new EngineCall<byte[]>()
        {
            @Override
            protected byte[] callEngine()
            {
                return JNIGetCountryFlagByIso(iso);
            }
        }.execute();
    }

    public static final String getCountryNameByIso(final String iso)
    {
        return new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return JNIGetCountryNameByIso(iso);
            }
        }.execute();
    }
    
    public static final void setOrientation(final int orientation)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetOrientation(orientation);
                return null;
            }
        }.execute();
    }

    /**
     * Defaults to true when execute() yields null.
     */
    public static boolean isStatusBarShownInMapView()
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIIsStatusBarShownInMapView();
            }
        }.execute();
        if (result != null)
        {
            return result.booleanValue();
        }
        return true;
    }
    
    /**
     * Shows the progress view on the current activity, which is cast to GEMActionBarActivity. The
     * numeric argument is not used.
     */
    @SuppressWarnings("unused")
    private static void JNICallback_showBusyIndicator(long n)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (Native.currentActivity != null)
                {
                    ((GEMActionBarActivity)Native.currentActivity).setProgressViewVisibility(true);
                }
            }
        });
    }
    
    /**
     * Hides the progress view on the current activity, using the same cast as the show callback.
     */
    @SuppressWarnings("unused")
    private static void JNICallback_hideBusyIndicator(long n)
    {
        GEMLog.info(Native.class, "Native.JNICallback_hideBusyIndicator()");
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (Native.currentActivity != null)
                {
                    ((GEMActionBarActivity)Native.currentActivity).setProgressViewVisibility(false);
                }
            }
        });
    }
    
    /**
     * The visibility comes from the argument and is applied to the current activity when the
     * Runnable runs.
     */
    private static void ShowBusyIndicator(final boolean bshow)
    {
        GEMLog.info(Native.class, "Native.ShowBusyIndicator()");
    	GEMApplication.getInstance().getUIHandler().post(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			if (Native.currentActivity != null)
    			{
    				((GEMActionBarActivity)Native.currentActivity).setProgressViewVisibility(bshow);
    			}
    		}
    	});
    }
    
    public static final void webLBSNotifyBrowserClosed()
    {
        AppUtils.postOnEngineThread(() -> {
            JNIWebLBSNotifyBrowserClosed();
        });
    }

    /**
     * Passes the screen size, status bar height and orientation to the engine in one call.
     */
    public static final void setDeviceScreenProperties( final int screenWidth, final int screenHeight,
            final int statusBarHeight, final int deviceOrientation)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetDeviceScreenProperties( screenWidth, screenHeight, statusBarHeight, deviceOrientation);
                return null;
            }
        }.execute();
    }

    /**
     * canHandleUrl and isRoute66UriScheme both return false when execute() yields null.
     */
    public static boolean canHandleUrl( final String url)
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNICanHandleUrl(url);
            }
        }.execute();
        
        if (result != null)
        {
            return result.booleanValue();
        }
        return false;
    }
    
    public static boolean isRoute66UriScheme( final String url)
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIIsRoute66UriScheme(url);
            }
        }.execute();
        
        if (result != null)
        {
            return result.booleanValue();
        }
        return false;
    }

    /**
     * Hands the notification ID string to the engine unchanged, through a blocking
     * EngineCall<Void>.
     */
    public static void setRemoteNotificationId( final String notification_id)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetRemoteNotificationId(notification_id);
                return null;
            }
        }.execute();
    }

    public static void setPopoverGridViewVisibilityState(final boolean visibilityState)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetPopoverGridViewVisibilityState(visibilityState);
                return null;
            }
        }.execute();
    }

    public static void createBackgroundView()
    {
        GEMLog.debug(Native.class, "Native.createBackgroundView()");
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNICreateBackgroundView();
                return null;
            }
        }.execute();
    }

    /**
     * A null calendar returns null. Otherwise its Date is formatted by the application with the
     * engine's date and time flags.
     */
    private static String GetFormattedDateTime(Calendar calendar, final int showDate, final int showTime)
    {
        if (calendar == null)
        {
            return null;
        }
        Date dateTime = calendar.getTime();
        return GEMApplication.getInstance().getFormattedDateTime(dateTime, showDate, showTime);
    }
    
    /**
     * These locale queries answer synchronously from application settings, with no engine call.
     */
    private static boolean Use24HoursFormat()
    {
        return GEMApplication.getInstance().use24HoursFormat();
    }
    
    private static boolean UseMetricSystem()
    {
        return GEMApplication.getInstance().useMetricSystem();
    }
    
    private static String GetDeviceISO3Code()
    {
        return GEMApplication.getInstance().getISO3CountryAtStartUp();
    }
    
    public static void hourNotationChanged()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIHourNotationChanged();
                return null;
            }
        }.execute();
    }
    
    /**
     * Synchronous. It returns null when there is no current activity, and otherwise casts that
     * activity to GEMActionBarActivity.
     */
    private static int[] GetScreenBrightnessStatus()
    {
        if (getCurrentActivity() != null)
        {
            return ((GEMActionBarActivity)getCurrentActivity()).getScreenBrightnessStatus();
        }
        return null;
    }
    
    /**
     * Applies the level and duration to the current activity, cast to GEMActionBarActivity, on the
     * UI thread.
     */
    private static void SetScreenBrightness(final int screenBrightnessLevel, final float set_for_msec)
    {
        GEMLog.debug(Native.class, "Native.SetScreenBrightness(): screenBrightnessLevel = " + screenBrightnessLevel);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {        
            @Override
            public void run()
            {
                if (getCurrentActivity() != null)
                {
                    ((GEMActionBarActivity)getCurrentActivity()).setScreenBrightness(screenBrightnessLevel, set_for_msec);
                }
            }
        });
    }
    
    /**
     * Applies the engine's screen state through the application, on the UI thread.
     */
    private static void SetScreenState(final boolean state)
    {
        GEMLog.debug(Native.class, "Native.SetScreenState(): screenState = " + state);
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {        
            @Override
            public void run()
            {
                GEMApplication.setScreenState(state);
            }
        });
    }
    
    /**
     * Returns -1 when execute() yields null.
     */
    public static final int getScreenBrightnessLevel()
    {
        Integer brightness_level = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return JNIGetScreenBrightnessLevel();
            }
        }.execute();
        
        if (brightness_level !=null)
        {
            return brightness_level.intValue();
        }
        return -1;
    }
    
    /**
     * Each share or rate request uses the top activity at the time the Runnable runs, and does
     * nothing without one.
     */
    private static void ShareThisApp(final String title, final String provider_title)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getTopActivity() != null)
                {
                    AppUtils.shareThisApp(getTopActivity(), title, provider_title);
                }
            }
        });
    }
    
    private static void ShareLocation(final String title, final String provider_title, final String label_text, final double latit, final double longit)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getTopActivity() != null)
                {
                    AppUtils.shareLocation(getTopActivity(), title, provider_title, label_text, latit, longit);
                }
            }
        });
    }
    
    private static void ShareFile(final String title, final String provider_title, final String filepath)
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getTopActivity() != null)
                {
                    AppUtils.shareFile(getTopActivity(), title, provider_title, filepath);
                }
            }
        });
    }
    
    private static void RateThisApp(final boolean force_rate)
    {
        GEMApplication.getInstance().getUIHandler().post(() ->
        {
            if (getTopActivity() != null)
            {
                AppUtils.rateApplication(getTopActivity(), force_rate);
            }
        });
    }
    
    private static boolean IsFeatureSupported(final int feature_flag)
    {
        return GEMApplication.getInstance().getSupportedFeatureFlag(feature_flag);
    }
    
    /**
     * Returns 0 when the top activity is not a GEMActionBarActivity.
     */
    private static int GetPermissionStatus(final int permission_type)
    {
        if (topActivity != null && topActivity instanceof GEMActionBarActivity)
        {
            return ((GEMActionBarActivity)topActivity).GetPermissionStatus(permission_type);
        }
        return 0;
    }
    
    private static int GetAndroidAPILevel()
    {
        return GEMApplication.getAndroidAPILevel();
    }
    
    /**
     * Hands over the application's exclusive cores array unchanged, with no copying or checking
     * here.
     */
    public static int[] GetExclusiveCores()
    {
        return GEMApplication.getExclusiveCores();
    }

    /**
     * The audio queries read the sound session synchronously on the calling thread.
     */
    private static int GetNativeOutputSampleRate()
    {
        return SoundManager.getInstance().getSoundSession().GetNativeOutputSampleRate();
    }
    
    private static boolean IsAudioLowLatencySupported()
    {
        return SoundManager.getInstance().getSoundSession().IsAudioLowLatencySupported();
    }
    
    private static int GetAudioLowLatencyOutputFrameSize()
    {
        return SoundManager.getInstance().getSoundSession().GetAudioLowLatencyOutputFrameSize();
    }
    
    /**
     * The positioning queries answer synchronously from the application.
     */
    private static boolean IsNetworkPositioningEnabled()
    {
        return GEMApplication.getInstance().isNetworkPositioningEnabled();
    }
    
    private static boolean IsGPSPositioningEnabled()
    {
        return GEMApplication.getInstance().isGPSPositioningEnabled();
    }
    
    private static boolean IsGPSPositioningHighAccuracyEnabled()
    {
        return GEMApplication.getInstance().isGPSPositioningHighAccuracyEnabled();
    }

    private static boolean IsFullScreenModeSupported()
    {
        // Android 9+ (Pie)
        // Determine whether there is a cutout or not.
        // Disable full screen if a cutout is present
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P))
        {
            if(getTopActivity() != null)
            {
                // A null top activity, a null set of insets or a null cutout all fall through to
                // true.
                WindowInsets windowInsets = Native.getTopActivity().getWindow().getDecorView().getRootWindowInsets();
                if(windowInsets != null)
                {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null)
                    {
                        // Only the top and bottom safe insets are checked. Example: a cutout with
                        // top 0, bottom 0 and left 80 still returns true.
                        if  (displayCutout.getSafeInsetBottom() != 0 || displayCutout.getSafeInsetTop() != 0)
                        {
                            // Cutout detected
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    
    private static boolean IsPositioningEnabled()
    {
        return GEMApplication.getInstance().isPositioningEnabled();
    }

    /**
     * Opens the system location settings through AppUtils on the UI thread.
     */
    private static void OpenSystemLocationService()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {  
            @Override
            public void run()
            {
                AppUtils.openSystemLocationService();
            }
        });
    }
    
    /**
     * Both settings pages open only when a GEMActionBarActivity is on top.
     */
    private static void OpenAppPermissionsPage()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {  
            @Override
            public void run()
            {
                if (topActivity != null && topActivity instanceof GEMActionBarActivity)
                {
                    ((GEMActionBarActivity)topActivity).openApplicationSettingsPage();
                }
            }
        });
    }

    private static void OpenDeviceSettingsPage()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (topActivity != null && topActivity instanceof GEMActionBarActivity)
                {
                    ((GEMActionBarActivity)topActivity).openDeviceSettingsPage();
                }
            }
        });
    }

    /**
     * The ordinals are the sizes sent to the engine: Small 0, Normal 1, Large 2.
     */
    enum ETextSize
    {
        ETextSizeSmall,
        ETextSizeNormal,
        ETextSizeLarge
    }

    /**
     * Scales below 1.0 map to Small, scales above 1.1 to Large, and all others to Normal. Example:
     * 1.05 gives Normal, so 1 is sent, and 1.2 gives Large, so 2 is sent.
     */
    public static void setNavigationTextSize( final float scale )
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                ETextSize sz = ETextSize.ETextSizeNormal;
                if (scale < 1.0f)
                    sz = ETextSize.ETextSizeSmall;
                else
                    if (scale > 1.1f)
                        sz = ETextSize.ETextSizeLarge;
                JNISetNavigationTextSize ( sz.ordinal() );
                return null;
            }
        }.execute();
    }
   
    /**
     * Exits through the map activity on the UI thread, and only when a map activity is set.
     */
    public static void ExitApplication()
    {
        GEMApplication.getInstance().getUIHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getMapActivity() != null)
                {
                    getMapActivity().exitApplication();
                }
            }
        });
    }
    
    /**
     * Returns false when execute() yields null.
     */
    public static boolean makeKeyboardVisible()
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIMakeKeyboardVisible();
            }
        }.execute();
        
        if (result != null)
        {
            return result.booleanValue();
        }
        return false;
    }
    
    /**
     * Both default-state setters pass the flag to the engine unchanged.
     */
    public static void setDefaultScreenState(final boolean state)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetDefaultScreenState(state);
                return null;
            }
        }.execute();
    }
    
    public static void setDefaultApplicationState(final boolean state)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISetDefaultApplicationState(state);
                return null;
            }
        }.execute();
    }
    
    /**
     * Returns false when execute() yields null.
     */
    public static boolean showCarModeGridView()
    {
        Boolean res = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIShowCarModeGridView();
            }
        }.execute();

        if (res != null)
        {
            return res.booleanValue();
        }
        return false;
    }
    
    private static void OnTwoFingersTapEvent()
    {
    }
    
    private static void SetMagneticFieldDetectionState(boolean enable)
    {
        // the engine switches the magnetic car-kit detection: MagneticSensorListener listens while it is on
        Context context = GEMApplication.getInstance();
        // Uses an explicit intent for the listener service. stopService on a service that is not
        // running does nothing.
        Intent listener = new Intent(context, MagneticSensorListener.class);
        if (enable) {
            context.startService(listener);
        } else {
            context.stopService(listener);
        }
    }
  
    /**
     * Passes the attach state and the start-on-attach flag to the engine together.
     */
    public static void smartMagneticCarKitState(final boolean attached, final boolean startAppOnAttach)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISmartMagneticCarKitState(attached, startAppOnAttach);
                return null;
            }
        }.execute();
    }
    
    public static void getTwitterAccounts()
    {
    }

    private static void requestCloudSyncAuthorization()
    {
    }

    private static void requestCloudSyncDisconnect()
    {
    }

    /**
     * Every listener of the matching type is notified and removed through iterator.remove, which
     * is allowed during iteration; listeners of other types stay. The engine is told afterwards in
     * every case.
     */
    public static void sendSocialNetworkConfirmation(final boolean addAccount, final AppUtils.SocialNetworkType networkType, final String userName, final String userNickName, final String userId, final String userEmail)
    {
        String socialNetworkTypeStr = String.valueOf(networkType);
        GEMLog.debug(Native.class, "Native.socialNetworkConfirmation(): canUseSocialNetwork = " + addAccount + ", networkType = " + socialNetworkTypeStr + ", userName = " + userName + ", userNickName = " + userNickName + ", userId = " + userId + ", userEmail = " + userEmail);
        for (Iterator<ISocialNetworkListener> iterator = socialNetworkListeners.iterator(); iterator.hasNext();)
        {
            ISocialNetworkListener socialNetworkListener = iterator.next();
            if (socialNetworkListener.getType() == networkType)
            {
                socialNetworkListener.onSocialNetworkConfirmation(addAccount, userName);
                iterator.remove();
            }
        }
        int size = socialNetworkListeners.size();
        GEMLog.debug(Native.class, "Native.socialNetworkConfirmation(): socialNetworkListeners.size() = " + size);
        
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISendSocialNetworkConfirmation(addAccount, networkType.ordinal(), userName, userNickName, userId, userEmail);
                return null;
            }
        }.execute();
    }
    
    /**
     * Passes the grant result and permission type to the engine after logging them.
     */
    public static void sendPermissionRequestConfirmation(final boolean isGranted, final int permissionType)
    {
        GEMLog.debug(Native.class, "Native.sendPermissionRequestConfirmation(): permissionGranted = " + isGranted + ", permissionType = " + permissionType);
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISendPermissionRequestConfirmation(isGranted, permissionType);
                return null;
            }
        }.execute();
    }
    
    /**
     * Passes the group status and permission type to the engine after logging them.
     */
    public static void sendPermissionsGroupRequestConfirmation(final int status, final int permissionType)
    {
        GEMLog.debug(Native.class, "Native.sendPermissionsGroupRequestConfirmation(): response = " + status + ", permissionType = " + permissionType);
        
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISendPermissionsGroupRequestConfirmation(status, permissionType);
                return null;
            }
        }.execute();
    }
    
    /**
     * The duplicate check compares by reference, so an equal but different instance is still
     * added.
     */
    public static void addSocialNetworkListener(ISocialNetworkListener listener)
    {
        for (ISocialNetworkListener socialNetworkListener : socialNetworkListeners)
        {
            if (socialNetworkListener == listener)
            {
                return;
            }
        }
        socialNetworkListeners.add(listener);
        int size = socialNetworkListeners.size();
        GEMLog.debug(Native.class, "Native.addSocialNetworkListener(): socialNetworkListeners.size() = " + size);
    }
    
    /**
     * All slider parameters are forwarded to the map activity on the UI thread, and only while a
     * map activity is set.
     */
    private static void displayVideoLogSlider(final float timeStart,
                                              final float timeEnd,
                                              final float actualPosition,
                                              final String actualPositionLabel,
                                              final boolean isPLaying,
                                              final double speed,
                                              final boolean bDisplayPlayPauseButton,
                                              final int x, final int y, final int width)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mainMapActivity != null)
                {
                    mainMapActivity.displayVideoLogSlider(timeStart, timeEnd, actualPosition, actualPositionLabel, isPLaying, speed, bDisplayPlayPauseButton, x, y, width);
                }
            }
        });
    }
    
    private static void hideVideoLogSlider()
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mainMapActivity != null)
                {
                    mainMapActivity.hideVideoLogSlider();
                }
            }
        });
    }
    
    /**
     * Updates the slider value and its label on the map activity, on the UI thread.
     */
    private static void updateSliderValue(final float newValue, final String actualPositionLabel)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mainMapActivity != null)
                {
                    mainMapActivity.updateSliderValue(newValue, actualPositionLabel);
                }
            }
        });
    }
    
    private static void updatePlayPauseButtonState(final boolean bVideoLogIsPlaying)
    {
        AppUtils.runOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mainMapActivity != null)
                {
                    mainMapActivity.updatePlayPauseButtonState(bVideoLogIsPlaying);
                }
            }
        });
    }
    
    /**
     * The slider events below go to the engine in call order through EngineCall<Void>.
     */
    public static void onSliderUpdateStarted()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIOnSliderUpdateStarted();
                return null;
            }
        }.execute();
    }
    
    public static void onSliderUpdated(final float newValue)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIOnSliderUpdated(newValue);
                return null;
            }
        }.execute();
    }
    
    public static void onSliderUpdateCompleted()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIOnSliderUpdateCompleted();
                return null;
            }
        }.execute();
    }
    
    public static void onSliderUnexpectedClose()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNIOnSliderUnexpectedClose();
                return null;
            }
        }.execute();
    }
   
    /**
     * Returns the engine's UUID string, or null when execute() yields none.
     */
    public static String GetEngineUUID()
    {
        return new EngineCall<String>()
        {
            @Override
            protected String callEngine()
            {
                return JNIGetEngineUUID();
            }
        }.execute();
    }

    /**
     * Hands the low-memory report text to the engine in one native call.
     */
    public static void sendLowMemoryInfoReport(final String report)
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISendLowMemoryInfoReport(report);
                return null;
            }
        }.execute();
    }
    
    /**
     * Asks the engine to save the app state, through a blocking EngineCall<Void>.
     */
    public static void saveAppState()
    {
        new EngineCall<Void>()
        {
            @Override
            protected Void callEngine()
            {
                JNISaveAppState();
                return null;
            }
        }.execute();
    }
    
    /**
     * Returns the engine's play or pause answer, or false when execute() yields null.
     */
    public static boolean onVideoLogPlayPauseButtonPressed()
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNIOnVideoLogPlayPauseButtonPressed();
            }
        }.execute();
        if (result != null)
        {
            return result.booleanValue();
        }
        
        return false;
    }
    
    /**
     * Defaults to a speed of 1.0 when execute() yields null.
     */
    public static double onVideoLogSpeedButtonPressed()
    {
        Double result = new EngineCall<Double>()
        {
            @Override
            protected Double callEngine()
            {
                return JNIOnVideoLogSpeedButtonPressed();
            }
        }.execute();
        if (result != null)
        {
            return result.doubleValue();
        }
        
        return 1.0;
    }
    
    /**
     * Returns false when execute() yields null.
     */
    public static boolean saveVideoLogBeforeAppExit()
    {
        Boolean result = new EngineCall<Boolean>()
        {
            @Override
            protected Boolean callEngine()
            {
                return JNISaveVideoLogBeforeAppExit();
            }
        }.execute();
        
        if (result != null)
        {
            return result.booleanValue();
        }
        return false;
    }

    /**
     * Returns -1 when execute() yields null.
     */
    public static int getDistanceToDestination()
    {
        Integer res = new EngineCall<Integer>()
        {
            @Override
            protected Integer callEngine()
            {
                return JNIGetDistanceToDestination();
            }
        }.execute();

        if (res != null)
        {
            return res.intValue();
        }
        return -1;
    }

    /**
     * Completes the exit through the map activity, and only after setAppIsAboutToExit has been
     * called; otherwise the saved recording changes nothing.
     */
    private static void OnVideoRecordingSaved()
    {
        AppUtils.postOnUIThread(() -> {
            if ( Native.isExitingApp() )
            {
                if (mainMapActivity != null) {
                    mainMapActivity.performExitApplication();
                }
            }
        });
    }

    /**
     * Each download method delegates directly to the background download service on the calling
     * thread, passing values through unchanged.
     */
    public static long DownloadMapNow(final String sRegion, final String sUrl, final String sMapName,
            final String sTempFile, final String sCrc, final boolean bWifiOnly, final boolean bPrioritized)
    {
        return GEMApplication.getInstance().getBackgroundDownloadService()
                .DownloadMapNow( sRegion, sUrl, sMapName, sTempFile, sCrc, bWifiOnly, bPrioritized);
    }

    public static void CancelMapDownload(long nMapId)
    {
        GEMApplication.getInstance().getBackgroundDownloadService().CancelMapDownload(nMapId);
    }

    public static long getDownloadedBytesSoFar(long nId)
    {
        return GEMApplication.getInstance().getBackgroundDownloadService().getDownloadedBytesSoFar(nId);
    }

    public static int getDownloadStateForId( long nId )
    {
        return GEMApplication.getInstance().getBackgroundDownloadService().getDownloadStateForId(nId);
    }

    public static long getTotalBytesToDownload(long nId)
    {
        return GEMApplication.getInstance().getBackgroundDownloadService().getTotalToBeDownloaded(nId);
    }

    public static boolean AddDownloadID(long nId)
    {
        return GEMApplication.getInstance().getBackgroundDownloadService().AddId(nId);
    }

    public static void RemoveDownloadId(long nId)
    {
        GEMApplication.getInstance().getBackgroundDownloadService().RemoveId(nId);
    }

    public static void RequestStatusNotification()
    {
        GEMApplication.getInstance().getBackgroundDownloadService().RequestStatus();
    }

    /**
     * Starts the app's launch intent with the launcher category added. A null context, package
     * manager or launch intent makes it do nothing.
     */
    public static void ExecuteScheduledJob(Context context)
    {
        if ( context != null )
        {
            PackageManager manager = context.getPackageManager();
            if ( manager != null )
            {
                Intent launchIntent = manager.getLaunchIntentForPackage(context.getPackageName());
                if (launchIntent != null)
                {
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    context.startActivity(launchIntent);
                }
            }
        }
    }

    /**
     * The two values are passed unchanged as the job delay and the maximum allowed delay, and
     * scheduling runs on the UI thread.
     */
    private static void ScheduleUpdateDuringNight(int delayTime,int maxTimeDelayed)
    {
        final int delayToExecuteInSeconds = delayTime;
        final int maxTimeToBeDelayedInSeconds = maxTimeDelayed;
        AppUtils.postOnUIThread(new Runnable() {
            @Override
            public void run() {
                JobSchedulerUtil.scheduleJob(GEMApplication.getInstance().getApplicationContext(),
                        delayToExecuteInSeconds,maxTimeToBeDelayedInSeconds);
            }
        });
    }

	/**
	 * Always returns false.
	 */
	private static boolean EglIsSharing()
	{
		return false;
	}

    /**
     * Every native method requires a successful loadLibrary call first. Before that, calling any
     * of them throws UnsatisfiedLinkError.
     */
    public native static void JNIInitializePlatform
    (int       appRevisionNumber_,
     String	   resourceDir_,
     int       targetProcessorsCount_,
     boolean   needsSendDataToWebViewFunctionality_,
     boolean   needsSoundFunctionality_,
     boolean   needsPickNearestLocationFunctionality_,
     boolean   needsShowPoiOnOSMapFunctionality,
     String    resellerID_,
     AssetManager am,
	 String language,
     String appDataDir,
     String cacheDir,
     String packageName,
     String versionName,
     String deviceModel,
     String deviceManufacturer,
     String deviceOSVersionString,
     Context context,
     String displayNameApp,
     String appBackgroundID,
     String appBackgroundPrefix);

    public static native void JNIUninitializePlatform();
    public static native void JNIRender();
    private native static Object JNISetupDirectBuffer( int w, int h );
    public native static byte[] JNIEngineGetOGLRequirements();
    public native static void JNISetOGLParameters(byte[] params);
    
    public native static void JNISetContactInfo();
    public native static void JNIStartGroupOfFields();
    public native static void JNIEndGroupOfFields();
    public native static void JNICreateContactInfo();
    public native static void JNIAddField( int field, String value );

    public native static void JNISetEglSurface(int width, int height, int scale, int densityDpi);
    public native static void JNIResetRenderingArea();
    public native static void JNISetEglSurfaceWithoutRendering(int width, int height, int scale, int densityDpi);
    public native static void JNISetLogFilePath( String filePath );
    public native static void JNIStartRendering();
    public native static void JNIStopRendering();
    public native static boolean JNIIsRendererActive();
    public native static boolean JNIUpdateMapControl(int evt, int penId, int x, int y);
    public native static void JNISTTUpdated();
    public native static boolean JNIIsTTSVoice();
    public native static void JNISetLeftBarWidth(int barWidth);
    public native static void JNISetTopBarHeight(int barHeight);
    public native static void JNISetRightBarWidth(int barWidth);
    public native static void JNISetBottomBarHeight(int barHeight);
    public native static void JNISetDpi(int dpiX, int dpiY);

    public native static void JNITTSPlayerNotifyFinished();
    public native static void JNITTSPlayerNotifyCancel();
    
    public native static void JNITTSVoiceUpdated();
    
    public native static void JNIMP3PlayerNotifyFinished();
    public native static void JNIMP3PlayerNotifyCancel();
    
    public native static void JNIPCMPlayerNotifyFinished();
    public native static void JNIPCMPlayerNotifyCancel();
    
    public native static void JNISTTVoiceRecognizerNotifyStart();
    public native static void JNISTTVoiceRecognizerNotifyCancel();
    public native static void JNISTTVoiceRecognizerNotifyError();
    public native static void JNISTTVoiceRecognizerNotifyFinished(String[] texts, float[] confidences, String isoLanguage);
    
    public native static void JNIVoiceRecorderNotifyStart();
    public native static void JNIVoiceRecorderNotifyError();
    public native static void JNIVoiceRecorderNotifyFinished(byte[] data);
    
    public native static void JNISetPhoneCallState(int st);

    public native static void JNIEngineNotifyObservers();
    public native static void JNIEngineNotifyWhenUiReadyForNextConfirmation(boolean bReady);
    public native static byte[] JNIGetDeleteIcon( int width, int height );
    private native static boolean JNIGetIcon( int iconId, int width, int height );
    private native static boolean JNIGetComposedIcon( int downloadType, int downloadValue,
                                                      int badgeType, int badgeValue, int width, int height);
    private native static boolean JNIGetItemStatusIcon(long downloadItemId, int width, int height);
    private native static boolean JNIGetCarPreviewIcon(long downloadItemId);
    private native static byte[] JNIGetCountryFlagByIso(String iso);
    private native static String JNIGetCountryNameByIso(String iso);
    public native static boolean JNIIsFullScreenApp();
    public native static void JNISetNavigationTextSize(int size);
    public native static void JNIOnScreenOn();
    public native static void JNIOnScreenOff();
    public native static void JNISendSocialNetworkConfirmation(final boolean userConfirmation, final int networkType, final String userName, final String userNickName, final String userId, final String userEmail);
    public native static void JNISendPermissionRequestConfirmation(final boolean permissionGranted, final int permissionType);
    public native static void JNISendPermissionsGroupRequestConfirmation(final int response, final int permissionType);
    public native static void JNIConfirmCommonUIOperation( int responseType, int status );
    private native static void JNIConnectionStatusChanged(int connectionId, int proxyType1, String host1, int port1,
            int proxyType2, String host2, int port2);
    public native static String JNIGetEmailSubject( String sMessage, int hasPosition );
    public native static void JNIMediaCardEvent( boolean bAttached );
    public native static void JNISetWebAppData(String data);
    private static final native boolean JNIGetUseMetric();

    public native static boolean JNIIsRoute66UriScheme(String jUrl);
    public native static boolean JNICanHandleUrl(String jUrl);
    public native static void JNIHandleIntentURI(String jUrl);
    public native static void JNISetRemoteNotificationId(String jUrl);
    public native static void JNISetPopoverGridViewVisibilityState(boolean visibilityState);
    public native static void JNICreateBackgroundView();
    public native static void JNIHourNotationChanged();
    public native static void JNIOnEnterBackground();
    public native static void JNIOnEnterForeground();
    public native static void JNISmartMagneticCarKitState(boolean attached, boolean startAppOnAttach);
    public native static boolean JNIEngineIsNavigationActive();
    public native static boolean JNIEngineIsSimulationActive();
    public native static boolean JNIMakeKeyboardVisible();
    public native static String JNIGetURL(int urlType);
    public native static boolean JNIOnHardwareButtonPressed(int buttonKeyCode);
    public native static void JNIWebLBSNotifyBrowserClosed();
    public native static int JNIGetScreenBrightnessLevel();
    public native static boolean JNIIsStatusBarShownInMapView();
    public native static void JNISetDeviceScreenProperties(int device_screen_width, int device_screen_height,
                                                            int device_status_bar_height, int device_orientation);
    public native static void JNISetSurfaceOrientation(int orientation, int width, int height, int statusBarHeight);
    public native static void JNISetOrientation(int orientation);
    public native static void JNISetDefaultScreenState(boolean isShowMode);
    public native static void JNISetDefaultApplicationState(boolean isShowMode);
    public native static boolean JNIShowCarModeGridView();
    public native static void JNINotifyDownloadStatus(long downloadId, int status, long bytesDownloaded, long totalBytes);

    public native static void JNIPrintLog(int logLevel, String logMessage);

    /**
     * Posted straight to the engine handler without EngineCall, so the caller does not wait for
     * the heading, pitch and roll to be applied.
     */
    public static void setCompassData(final double TrueHeading, final double Pitch, final double Roll){
        GEMApplication.getInstance().getEngineHandler().post(new Runnable(){
            @Override
            public void run() {
                JNISetCompassData(TrueHeading, Pitch, Roll);
            }
        });
    }

    native public static void JNISetCompassData(double trueHeading,double pitch,double roll);

    /**
     * Posted to the same engine handler as setCompassData, so it takes effect after any compass
     * data posted before it.
     */
    public static void setCompassDataUnavailable(){
        GEMApplication.getInstance().getEngineHandler().post(new Runnable(){
            @Override
            public void run() {
                JNISetCompassDataUnavailable();
            }
        });
    }

    native public static void JNISetCompassDataUnavailable();

    public native static void JNISaveAppState();

    public native static void JNICreateUnmanagedViewFailed(int viewType);

    public native static boolean JNISaveVideoLogBeforeAppExit();

    public native static int JNIGetDistanceToDestination();

    public native static void JNISendLowMemoryInfoReport(String info);

    public native static String JNIGetEngineUUID();

    public native static double JNIOnVideoLogSpeedButtonPressed();

    public native static boolean JNIOnVideoLogPlayPauseButtonPressed();

    public native static void JNIOnSliderUpdateStarted();
    public native static void JNIOnSliderUpdated(float value);
    public native static void JNIOnSliderUpdateCompleted();
    public native static void JNIOnSliderUnexpectedClose();

}
