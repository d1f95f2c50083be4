/*
 * Connects the Java side of the app with a native engine library. It loads that library with
 * several fallbacks, wraps native methods in static Java calls, and gives the engine static entry
 * points into Android UI, sound, accounts, preferences and system services. Calls going into the
 * engine either run through EngineCall.execute() or are posted to the engine handler. Requests
 * coming out for the UI are posted to the UI handler or passed to AppUtils.runOnUIThread, so each
 * side's work is queued on its own handler. Shared static state tracks the top, current and map
 * activities, the EGL wrapper, a screen wake lock, pending touch events, tasks waiting for the
 * return to the foreground, and social network listeners.
 */
package com.R66.android.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Patterns;
import android.webkit.WebView;

import com.R66.android.R;
import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.app.ISocialNetworkListener;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.config.AppConfig;
import com.R66.android.egl.R66Egl;
import com.R66.android.logging.R66Log;
import com.R66.android.map.MainMapActivity;
import com.R66.android.mvc.GenericWebViewActivity;
import com.R66.android.mvc.R66GenericActivity;
import com.R66.android.mvc.SearchBarData;
import com.R66.android.notifications.NotificationsWebViewActivity;
import com.R66.android.search2.contacts.ContactDataField;
import com.R66.android.search2.contacts.ContactsUtil;
import com.R66.android.sound.SoundManager;
import com.R66.android.sound.TTSPlayer;
import com.R66.android.taskscheduler.JobSchedulerUtil;
import com.R66.android.util.AppUtils;
import com.R66.android.util.ByteBufferUtils;
import com.R66.android.util.CommonUIConstants;
import com.R66.android.util.R66Error;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.web.WebAppInterface;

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

/**
 * Every member is static, so the state below is process-wide and shared by all activities and
 * threads that use this class. Native methods can only be called after loadLibrary has returned
 * KNoError; before that the JVM cannot link them.
 */
public class Native {
	
	/**
	 * Base name of the engine library. loadLibrary passes it to System.loadLibrary as is, and
	 * System.mapLibraryName turns it into the platform file name, which on Android has the form
	 * lib<name>.so.
	 */
	public static final String NATIVE_LIBRARY_NAME = "MagicEarthNative";
	/**
	 * Log tag used only by setWebAppData, which logs through android.util.Log rather than R66Log.
	 */
	private static final String TAG = Native.class.getSimpleName();
	
	/**
	 * Set by setAppIsAboutToExit and never cleared here. Once it is true,
	 * notifyWhenUiReadyForNextConfirmation stops posting to the engine.
	 */
	private static boolean appIsAboutToExit = false;
	
	/**
	 * Only the ordinals of these constants reach the engine, through setNavigationTextSize, so the
	 * order Small = 0, Normal = 1, Large = 2 is part of the native contract. Reordering or
	 * inserting constants would change the values sent.
	 */
	static enum ETextSize{
		ETextSizeSmall,
		ETextSizeNormal,
		ETextSizeLarge
	}
	
	/**
	 * Created lazily by Initialize. UnInitialize finishes it but does not clear the field, so
	 * getR66Egl keeps returning the same object afterwards, while a later Initialize replaces it
	 * with a new one.
	 */
	private static R66Egl r66egl = null;
	/**
	 * Guards Initialize so that repeated calls create only one R66Egl. UnInitialize clears it so
	 * that the next Initialize builds a fresh wrapper.
	 */
	private static boolean initialized;
	/**
	 * Becomes true only after one of the load attempts succeeds. Later calls to loadLibrary then
	 * return KNoError at once without touching the file system.
	 */
	private static boolean libraryLoaded;
	
	/**
	 * Set through setMapActivity. The slider, orientation, touch-event, startup and exit callbacks
	 * check it for null and do nothing while no map activity is registered.
	 */
	static MainMapActivity mainMapActivity;
	
	public static int surfaceWidth;
	public static int surfaceHeigth;
	
	/**
	 * Plain flag with a setter and a getter. Nothing in this class reads it except isMapVisible.
	 */
	private static boolean mapVisible;
	
	/**
	 * Tries three ways in turn and returns KNoError at the first success: System.loadLibrary by
	 * name, System.load from the app's native library directory, then System.load from each
	 * java.library.path entry. KNotFound is returned only after every attempt has thrown. Each
	 * attempt catches Throwable, so an UnsatisfiedLinkError or SecurityException is logged and the
	 * next fallback is tried instead of the error reaching the caller.
	 */
	public static R66Error loadLibrary(){		
		if(!libraryLoaded){
			
			String cpuABI = Build.CPU_ABI;
			R66Log.info(Native.class, "Native.loadLibrary() - Loading library ... ( " + cpuABI + " )" );
			
			// Check security permission before attempting to load the library...
			SecurityManager securityManager = System.getSecurityManager();
			// The security manager check only logs whether checkLink passed. Loading goes ahead
			// either way, so a denial shows up later as an exception caught by the load attempts.
			if(securityManager != null){
				R66Log.info(Native.class, "Native.loadLibrary() - Security manager present. Checking library loading permission." );
				boolean libraryLoadingPermission = false;
				try{ securityManager.checkLink(NATIVE_LIBRARY_NAME); libraryLoadingPermission = true; }
				catch(Throwable throwable){ 
					String exceptionMessage = throwable.getMessage();
					R66Log.error(Native.class, "Native.loadLibrary() - Security manager reported exception. (" + exceptionMessage + ")" );
				}
				R66Log.info(Native.class, "Native.loadLibrary() - Security manager reported library loading permission as " + "'" + libraryLoadingPermission + "'." );
			}
			
			// Load the bundled library...
			try {
				R66Log.info(Native.class, "Native.loadLibrary() - Trying to load bundled library ..." );
				// System.loadLibrary looks up the mapped file name in the loader's library
				// directories, so it needs no path.
				System.loadLibrary(NATIVE_LIBRARY_NAME);
				R66Log.info(Native.class, "Native.loadLibrary() - Successfully loaded bundled library." );
				libraryLoaded = true;
				return R66Error.KNoError;
			}
			catch (Throwable exception) {	
				exception.printStackTrace();
				String exceptionMessage = exception.getMessage();	
				R66Log.error(Native.class, "Native.loadLibrary() - Library loading failed (reason: " + exceptionMessage + ")." );
			}
			
			// Second attempt. System.load needs an absolute path, built here as
			// APPLICATION_LIB_DIR, the platform separator and the mapped file name, for example
			// <libdir>/lib<name>.so.
			if(!libraryLoaded){ // Manually search it ? [Application libraries directory] ...
				R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to manually search and load native library [Application libraries directory].");
				// Manually search it in the application libraries directory ...
				String libraryFilePath =  APPLICATION_LIB_DIR + File.separatorChar + PLATFORM_LIBRARY_FILE_NAME; 
				try{
					R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to load '" + libraryFilePath + "' .." );
					System.load(libraryFilePath);
					R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Successfully loaded library " + "'" + libraryFilePath + "' from application libs directory !");
					libraryLoaded = true;
					return R66Error.KNoError;
				}
				catch(Throwable throwable){ 
					R66Log.warn(Native.class, "Native.loadLibrary() - [BACKUP] Could not load " + "'" + libraryFilePath + "' !");
				}
			}
			
			// Manually search it ? [system libraries directory] ...	
			if(!libraryLoaded){
				R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to manually search and load noative library [System libraries directory].");
				// Manually search it in the path directory/ies ...
				String path = System.getProperty("java.library.path", ".");
				String pathSeparator = System.getProperty("path.separator", ":");
				String fileSeparator = System.getProperty("file.separator", "/");
				// String.split treats the separator as a regex. ":" and ";" have no special
				// meaning there, so for example "/a/lib:/b/lib" yields the two entries "/a/lib"
				// and "/b/lib".
				String libraryPathsDirectories[] = path.split(pathSeparator); 
				int libraryPathsCount = libraryPathsDirectories.length;
				R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Found " + libraryPathsCount +" library path(s)." );
				// for each path directory...
				for(int index = 0; (index < libraryPathsDirectories.length); index++){
					// Adds a trailing separator so that appending the file name gives a valid
					// path: "/a/lib" becomes "/a/lib/", then "/a/lib/lib<name>.so". An empty entry
					// becomes "/" and so tries the root directory.
					if(!libraryPathsDirectories[index].endsWith(fileSeparator)){
						libraryPathsDirectories[index] += fileSeparator;
					}
					String libraryPathsDirectory = libraryPathsDirectories[index]; 
					R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Looking in library path " + "'" + libraryPathsDirectory + "'.");
					String libraryFilePath = libraryPathsDirectories[index] + PLATFORM_LIBRARY_FILE_NAME; 
					// attempt to load native library...
					try{
						R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Trying to load '" + libraryFilePath + "' .." );
						System.load(libraryFilePath);
						R66Log.info(Native.class, "Native.loadLibrary() - [BACKUP] Successfully loaded library " + "'" + libraryFilePath + "' from system libs directory !");
						libraryLoaded = true;
						return R66Error.KNoError;
					}
					catch(Throwable throwable){ 
						R66Log.warn(Native.class, "Native.loadLibrary() - [BACKUP] Could not load " + "'" + libraryFilePath + "' !");
					}
				}
			}
			// Reached only when no attempt succeeded. libraryLoaded stays false, so a later call
			// repeats all three attempts.
			return R66Error.KNotFound;
		}
		else {
			return R66Error.KNoError;
		}
	}
	
	/**
	 * Both constants are final and assigned in the static block below. PLATFORM_LIBRARY_FILE_NAME
	 * is the mapped file name, and APPLICATION_LIB_DIR is the absolute path of the app's native
	 * library directory.
	 */
	public final static String PLATFORM_LIBRARY_FILE_NAME;
	public final static String APPLICATION_LIB_DIR;
	static {
		PLATFORM_LIBRARY_FILE_NAME = System.mapLibraryName(NATIVE_LIBRARY_NAME);
		APPLICATION_LIB_DIR = AppUtils.getApplicationNativeLibraryDirectory(R66Application.getInstance()).getAbsolutePath();
		R66Log.info(Native.class, "Found PLATFORM_LIBRARY_FILE_NAME = " + PLATFORM_LIBRARY_FILE_NAME );
		R66Log.info(Native.class, "Found APPLICATION_LIB_DIR = " + APPLICATION_LIB_DIR );
	}
	
	
	
	native public static void JNIPrintLog(int level, String text);
	
	private static void OnTwoFingersTapEvent() {
	}
	
	/**
	 * Captures the flag and applies it to the application through AppUtils.runOnUIThread, so the
	 * change happens on the UI thread whatever thread calls this.
	 */
	private static void SetMapViewSingleOnTop(final boolean singleOnTop) {
		
		AppUtils.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				
				R66Log.info(Native.class, "Native.SetMapViewSingleOnTop()");
				
				R66Application.getInstance().setMapViewSingleOnTop(singleOnTop);
				
			}
		});
	}
	
	/**
	 * The top activity is read inside the runnable, not at call time. If no activity is on top
	 * when the post runs, the request is dropped and nothing is retried.
	 */
	private static void ShowMapView(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				Activity topActivity = Native.getTopActivity();
				if (topActivity != null) {
					
					Intent itent = new Intent(topActivity, MainMapActivity.class);
					topActivity.startActivity(itent);
				}
				
			}
		});
	}

	/**
	 * Finishes the top activity only when it is a MainMapActivity. On any other screen, or with no
	 * top activity, the request is ignored.
	 */
	private static void HideMapView(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				Activity topActivity = Native.getTopActivity();
				if (topActivity != null && topActivity instanceof MainMapActivity) {
					
					topActivity.finish();
				}
				
			}
		});
	}
	
	/**
	 * aData is parsed as a Uri and opened with ACTION_VIEW. resolveActivity returns null when no
	 * installed app handles the Uri, and the intent is then dropped silently instead of
	 * startActivity throwing ActivityNotFoundException.
	 */
	private static void SendIntent(final String aData){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				Activity topActivity = Native.getTopActivity();
				if (topActivity != null) {
					
					Uri uri = Uri.parse(aData);
					Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
					if (sendIntent.resolveActivity(topActivity.getPackageManager()) != null) {
						topActivity.startActivity(sendIntent);
					}	
				}
				
			}
		});
	}
	
	/**
	 * Sends aData to JavaScript in a WebView by calling the function engineCallback. The target
	 * view is chosen on the UI handler, not in the calling thread.
	 */
	public static void SendDataToWebView(final String aData) {
		
		R66Log.debug(Native.class, "SendDataToWebView: {0}", aData);
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				WebView webView;
				// When the top activity is a GenericWebViewActivity its own WebView is used;
				// otherwise the most recent WebView kept by the application is used. If both are
				// absent, the data is discarded.
				if (Native.IsInWebView()) {
					webView = ((GenericWebViewActivity)Native.getTopActivity()).getWebView();
				} else {
					webView = R66Application.getInstance().getMostRecentWebViewFromStack();
				}
				if (webView != null) {
					WebAppInterface.callJavaScript(webView, "engineCallback", aData);
				}
				
			}
		});
	}
	
	/**
	 * The listener ID is passed through unchanged to the engine manager, which matches the
	 * confirmation to the waiting request.
	 */
	private static void OnResourcesDownloadConfirmation(final int listenerID) {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				R66Log.info(Native.class, "Native.OnResourcesDownloadConfirmation()");
				
				R66Application.getInstance().getEngineManager().resourcesDownloadConfirmation(listenerID);
				
			}
		});
	}
	
	/**
	 * Wall-clock deadline in milliseconds, compared with System.currentTimeMillis. 0 means no
	 * deadline; turnOffScreen acts only after a positive deadline has passed, and both
	 * turnOffScreen and onScreenOff reset it to 0.
	 */
	static long mCloseScreenTimeMs;
	/**
	 * The screen wake lock taken by turnOnScreen. It is held until turnOffScreen or onScreenOff
	 * releases it and sets the field back to null.
	 */
	static PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * The download callbacks (started, progress, finished) are all posted to the same UI handler.
	 * The engine manager therefore sees them in the order the engine reported them.
	 */
	private static void OnResourcesDownloadStarted(final boolean hasProgress) {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				R66Log.info(Native.class, "Native.OnResourcesDownloadStarted()");
				
				R66Application.getInstance().getEngineManager().downloadResourcesStarted(hasProgress);
				
			}
		});
	}
	
	static int missingResourcesDownloadProgress; 
	
	private static void OnResourcesDownloadProgress(final int progr) {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				R66Application.getInstance().getEngineManager().downloadResourcesProgress(progr);
				
			}
		});
	}
	
	static boolean missingExtrasDownloadFinished; 
	static boolean missingExtrasDownloadStarted; 

	static DialogInterface.OnCancelListener missingResourcesCancelListener;
	
	private static void OnResourcesDownloadFinished(final int result) {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				R66Application.getInstance().getEngineManager().downloadResourcesFinished(result);
				
			}
		});
	}
	
	/**
	 * Hands the engine's initialization result code, unchanged, to the engine manager on the UI
	 * handler.
	 */
	private static void OnEngineInitFinished(final int res){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				R66Application.getInstance().getEngineManager().engineInitializationFinished(res);
				
			}
		});
	}
	
	/**
	 * A false value is ignored before anything is posted. For true, the runnable polls: it calls
	 * mapReady once a map activity exists with its startup dialog visible, and otherwise posts
	 * itself again after 300 ms. The polling never stops while that condition stays false.
	 */
	private static void OnMapContentUpdated(final boolean updated) {
		
		if (!updated) {return;}
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				if (mainMapActivity != null && mainMapActivity.isStartupDialogVisible()) {
					mainMapActivity.mapReady();
				} else {
					R66Application.getInstance().getUIHandler().postDelayed(this, 300);
				}
				
			}
		});
	}
	
	/**
	 * Asks the engine whether the current voice is a TTS voice. A null from execute() is treated
	 * as true, so the caller assumes a TTS voice when the engine gives no answer.
	 */
	public static boolean isTTSVoice(){
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
	      	
			@Override
	        protected Boolean callEngine() {
				return JNIIsTTSVoice();
	      	}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result.booleanValue() : true;
	}
	
	
	native public static boolean JNIIsTTSVoice();
	
	/**
	 * Like the other void wrappers in this class, this builds an EngineCall whose callEngine makes
	 * a single native call and returns null; execute()'s result is ignored. The argument is
	 * captured as a final local so that the anonymous class can read it.
	 */
	public static void setPhoneCallState(final int phoneCallState){
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNISetPhoneCallState(phoneCallState);
	      		return null;
	      	}
		};
		
		task.execute();
	}
	
	native public static void JNISetPhoneCallState(int phoneCallState);
	
	public static final void ttsVoiceUpdated(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNITTSVoiceUpdated();
	      		return null;
	      	}
		};
		
		task.execute();
	}
	
	native public static void JNITTSVoiceUpdated();
	
	public static void ttsPlayerNotifyFinished(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNITTSPlayerNotifyFinished();
	      		return null;
	      	}
		};
		
		task.execute();
	}
	
	native public static void JNITTSPlayerNotifyFinished();
	
	public static void ttsPlayerNotifyCancel(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNITTSPlayerNotifyCancel();
	      		return null;
	      	}
		};
		
		task.execute();
	}
	
	native public static void JNITTSPlayerNotifyCancel();
	
	
	/**
	 * The engine supplies the text, stream type and volume. Playback is posted to the UI handler
	 * so the TTS player is driven from there; note the order speak(streamType, text, volume)
	 * differs from this method's parameter order.
	 */
	private static void JNICallback_TTS_OnPlayerSpeak(final String text, final int streamType, final int volume){
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				SoundManager.getInstance().getTTSPlayer().speak(streamType, text, volume);
			}
		};
		
		R66Application.getInstance().getUIHandler().post(r);
	}
	
	private static void JNICallback_TTS_OnPlayerCancel(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				SoundManager.getInstance().getTTSPlayer().cancel();
			}
		});
	}
	
	/**
	 * Query callbacks such as this one call the player directly on the calling thread, because a
	 * value must be returned at once. Command callbacks like speak and cancel are posted instead.
	 */
	private static boolean JNICallback_TTS_IsPhonemeSupported(){
		
		return SoundManager.getInstance().getTTSPlayer().isPhonemeSupported();
	}
	
	/**
	 * Compares only the three-letter ISO 639-2 code of the player's current language with
	 * languageCode. For example, a current Locale("fr") yields "fra", which matches "fra" but
	 * never the two-letter "fr". With no current language the answer is false.
	 */
	private static boolean JNICallback_TTS_IsLanguageSupportedByVoice(String languageCode, String voiceId){
		
		boolean isSupported = false;
		
		TTSPlayer ttsPlayer = SoundManager.getInstance().getTTSPlayer();
		
		if(ttsPlayer.getLanguage() != null){
			Locale language = ttsPlayer.getLanguage();
			
			
			isSupported = language.getISO3Language().equals(languageCode);
		}
		
		if(isSupported){
			R66Log.info(Native.class, "Native.JNICallback_TTS_IsLanguageSupportedByVoice(): Language supported. (languageCode = " + languageCode + ")");
		}
		
		return isSupported;
	}
	
	private static Locale JNICallback_TTS_GetDefaultLanguage(){
		
		return SoundManager.getInstance().getTTSPlayer().getDefaultLanguage();
	}
	
	private static Locale[] JNICallback_TTS_GetSupportedLanguages(){
		
		return SoundManager.getInstance().getTTSPlayer().getSupportedLanguages();
	}
	
	private static boolean JNICallback_TTS_IsSpeaking(){
		
		return SoundManager.getInstance().getTTSPlayer().isSpeaking();
	}
	
	private static void JNICallback_TTS_SetLanguage(String languageCode, String country){
		
		SoundManager.getInstance().getTTSPlayer().setLanguage(languageCode, country);
	}
	
	private static Locale JNICallback_TTS_GetLanguage(){
		
		return SoundManager.getInstance().getTTSPlayer().getLanguage();
	}
	
	//MP3Player
	public static void mp3PlayerNotifyFinished(){
	
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
			protected Void callEngine() {
				
				JNIMP3PlayerNotifyFinished();
				
				return null;
      		}
      	};
		
		task.execute();
	}
	
	native public static void JNIMP3PlayerNotifyFinished();
	
	
	public static void mp3PlayerNotifyCancel(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
			protected Void callEngine() {
				JNIMP3PlayerNotifyCancel();
	      		
				return null;
      		}
      	};
		
		task.execute();
	}
	
	native public static void JNIMP3PlayerNotifyCancel();
	
	/**
	 * tmpMp3Path is passed to the MP3 player as given. Playback starts on the UI handler, so the
	 * engine thread returns before playing begins.
	 */
	private static void JNICallback_MP3_OnPlayerPlay(final String tmpMp3Path, final int streamType, final int volume){
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				SoundManager.getInstance().getMp3Player().play(streamType, tmpMp3Path, volume);
			}
		};
		
		R66Application.getInstance().getUIHandler().post(r);
	}
	
	
	private static void JNICallback_MP3_OnPlayerCancel(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				SoundManager.getInstance().getMp3Player().cancel();
			}
		});
	}
	
	/**
	 * Synchronous query on the calling thread, like the TTS queries above.
	 */
	private static boolean JNICallback_MP3_IsPlaying(){
		
		return SoundManager.getInstance().getMp3Player().isPlaying();
	}
	
	//PCMPlayer
	public static void pcmPlayerNotifyFinished(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
			protected Void callEngine() {		
				JNIPCMPlayerNotifyFinished();
	      		
				return null;
			}
		};
		
		task.execute();
	}
	
	native public static void JNIPCMPlayerNotifyFinished();
	
	public static void pcmPlayerNotifyCancel(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
			protected Void callEngine() {
				
				JNIPCMPlayerNotifyCancel();
	      		
				return null;
			}
		};
		
		task.execute();
	}
	
	native public static void JNIPCMPlayerNotifyCancel();
	
	/**
	 * Forwards raw PCM samples with their format (channel count, sample rate), duration and volume
	 * to the PCM player. Playback starts later on the UI handler, while the engine call returns at
	 * once.
	 */
	private static void JNICallback_PCM_OnPlayerPlay(final byte[] sound, final int streamType, final int channelCount, final int sampleRate, final int duration, final int volume){

		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				SoundManager.getInstance().getPCMPlayer().play(streamType, sound, channelCount, sampleRate, duration, volume);
			}
		};
		
		R66Application.getInstance().getUIHandler().post(r);
	 }
	
	private static void JNICallback_PCM_OnPlayerCancel(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				SoundManager.getInstance().getPCMPlayer().cancel();
			}
		});
	}
	
	//STT
	public static final void sttUpdated(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {	        		
				JNISTTUpdated();
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNISTTUpdated();
	
	public static void voiceRecognizerNotifyStart(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {	        		
				JNISTTVoiceRecognizerNotifyStart();
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNISTTVoiceRecognizerNotifyStart();
	
	public static void voiceRecognizerNotifyCancel(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {	        		
				JNISTTVoiceRecognizerNotifyCancel();
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNISTTVoiceRecognizerNotifyCancel();
	
	public static void voiceRecognizerNotifyError(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {	        		
				JNISTTVoiceRecognizerNotifyError();
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNISTTVoiceRecognizerNotifyError();
	
	public static void voiceRecognizerNotifyFinished(final String[] matches, final float[] confidence, final String language){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {
					JNISTTVoiceRecognizerNotifyFinished(matches, confidence, language);
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNISTTVoiceRecognizerNotifyFinished(String[] matches, float[] confidence, String language);
	
	/**
	 * The recognizer starts only when the map screen is on top. On any other screen the engine is
	 * told at once through voiceRecognizerNotifyError, so it always gets either a start or an
	 * error.
	 */
	private static void JNICallback_STT_NotifyVoiceRecognizerStart(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {			
			@Override
			public void run() {
				Activity topActivity = Native.getTopActivity();
				if (topActivity != null && topActivity instanceof MainMapActivity) {
					SoundManager.getInstance().getVoiceRecognizer().startRecognizer();
				} else {
					Native.voiceRecognizerNotifyError();
				}
				
			}
		});
	}
	
	/**
	 * Same rule as the start request: cancelling is done only on the map screen, and any other
	 * screen produces an error notification back to the engine.
	 */
	private static void JNICallback_STT_NotifyVoiceRecognizerCancel(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {			
			@Override
			public void run() {
				Activity topActivity = Native.getTopActivity();
				if (topActivity != null && topActivity instanceof MainMapActivity) {
					SoundManager.getInstance().getVoiceRecognizer().cancelRecognizer();
				} else {
					Native.voiceRecognizerNotifyError();
				}
				
			}
		});
	}
	
	/**
	 * These language queries go directly to the voice recognizer on the calling thread so that
	 * their values can be returned.
	 */
	private static Locale[] JNICallback_STT_GetSupportedLanguages() {
		
		return SoundManager.getInstance().getVoiceRecognizer().getSupportedLanguages();
	}
	
	private static Locale JNICallback_STT_GetDefaultLanguage() {
		
		return SoundManager.getInstance().getVoiceRecognizer().getDefaultLanguage();
	}
	
	private static void JNICallback_STT_SetLanguage(String languageCode, String country) {
		
		SoundManager.getInstance().getVoiceRecognizer().setLanguage(languageCode, country);
	}
	
	private static Locale JNICallback_STT_GetLanguage() {
		
		return SoundManager.getInstance().getVoiceRecognizer().getLanguage();
	}
	
	public static void voiceRecorderNotifyStart(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {
				JNIVoiceRecorderNotifyStart();
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNIVoiceRecorderNotifyStart();
	
	public static void voiceRecorderNotifyError(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {
				JNIVoiceRecorderNotifyError();
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNIVoiceRecorderNotifyError();
	
	/**
	 * pcmData is handed to the engine inside the EngineCall. Recorder errors and successes reach
	 * the engine through separate native calls.
	 */
	public static void voiceRecorderNotifyFinished(final byte[] pcmData){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
	        protected Void callEngine() {
				JNIVoiceRecorderNotifyFinished(pcmData);
	        	return null;
	        }
		};
		
		task.execute();
	}
	
	native public static void JNIVoiceRecorderNotifyFinished(byte[] pcmData);
	
	/**
	 * rate, channelCount and timeout go straight to the recorder on the UI handler. The outcome
	 * comes back later through voiceRecorderNotifyFinished or voiceRecorderNotifyError.
	 */
	private static void JNICallback_VoiceRecorder_Start(final int rate, final int channelCount, final int timeout){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {			
			@Override
			public void run() {
				SoundManager.getInstance().getVoiceRecorder().startRecorder(rate, channelCount, timeout);
			}
		});
	}
	
	private static void JNICallback_VoiceRecorder_Stop(){
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {			
			@Override
			public void run() {
				SoundManager.getInstance().getVoiceRecorder().stopRecorder();
			}
		});
	}
	
	/**
	 * The second argument true is passed unchanged to the application's wake lock helper along
	 * with the requested backlight state.
	 */
	private static void OnSwitchBacklight(final boolean bOn){

		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {	
				R66Application.getInstance().getR66WakeLock().setBacklightOn(bOn, true);
			}
		});
	}
	
	private static void OnSetFullScreenMode(final boolean bState) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {			

			@Override
			public void run() {
				R66Application.setFullScreenMode(bState);
			}
		});
	}

	private static int GetEmailAccountsCount() {
		
		int emailAccountsCount = 0;
		
		Pattern emailChecker = Patterns.EMAIL_ADDRESS;
		
		AccountManager manager = AccountManager.get(R66Application.getInstance()); 
		Account[] accounts = manager.getAccounts(); 
		
		// Counts only accounts whose name matches Patterns.EMAIL_ADDRESS. The application is used
		// as the context for AccountManager.
		for (Account account: accounts) { 
			String possibleEmail = account.name;
			if (emailChecker.matcher(possibleEmail).matches()){
				emailAccountsCount++;
			}
		}
		
		R66Log.debug(Native.class, "Native.GetEmailAccountsCount(): emailAccountsCount = " + emailAccountsCount);
		
		return emailAccountsCount;
	}
	
	private static String GetEmailAccount(int index) {
		
		String emailAccount = null;
		
		Pattern emailChecker = Patterns.EMAIL_ADDRESS;
		
		AccountManager manager = AccountManager.get(R66Application.getInstance());
		Account[] accounts = manager.getAccounts(); 
		
		// The bound is taken from GetEmailAccountsCount, which reads the account list a second
		// time. An index that passes the check is then looked up in the list read above.
		int emailAccountsCount = GetEmailAccountsCount();
		
		if ((index >= 0) && (index < emailAccountsCount)) {
			
			int emailAccountIndex = 0;
			
			for (Account account: accounts) {
				String possibleEmail = account.name;
				if (emailChecker.matcher(possibleEmail).matches()){
					if (index == emailAccountIndex) {
						emailAccount = account.name;
						break;
					} else {
						emailAccountIndex++;
					}
				}
			}
			
			if (emailAccount != null) {
				R66Log.debug(Native.class, "Native.GetEmailAccount(): index = " + index + ", emailAccount = " + emailAccount);
			}
			
		} 
			
		return emailAccount;
	}

	/**
	 * Requests an auth token for every account of the type named by the account type constant,
	 * using the top activity as context. When the result bundle carries a KEY_INTENT, that intent
	 * is started from the top activity with request code 0. Failures are only logged.
	 */
	public static void getTwitterAccounts() {
		
		final String TWITTER_NEW_TOKEN_TYPE = "com.twitter.android.oauth.token";
		final String COM_TWITTER_ANDROID_AUTH_LOGIN = "com.twitter.android.auth.login";
				
		AccountManager am = AccountManager.get(Native.getTopActivity());
		
		Account[] accounts = am.getAccountsByType(COM_TWITTER_ANDROID_AUTH_LOGIN);
		
		if (accounts == null) {
			R66Log.debug(Native.class, "Native.getTwitterAccounts(): accounts is null");
			return;
		} else {
			
			for (int i = 0; i < accounts.length; i++){
				int accounts_length = accounts.length;
				R66Log.debug(Native.class, "Native.getTwitterAccounts(): accounts.length = " + accounts_length);
				Account acct = accounts[i];
				if (acct != null && Native.getTopActivity() != null){
					// fetch proper token
					AccountManager.get(Native.getTopActivity()).getAuthToken(acct, TWITTER_NEW_TOKEN_TYPE, null, Native.getTopActivity(),
						new AccountManagerCallback<Bundle>() {
							
							@Override
							public void run(AccountManagerFuture<Bundle> future) {
								try {
									Bundle result = future.getResult();
									if (result != null && Native.getTopActivity() != null){
										
										String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
										R66Log.debug(Native.class, "Native.getTwitterAccounts(): auth token received, name = " + name);
										final Intent intent = (Intent) result.get(AccountManager.KEY_INTENT);
										if (intent != null) { 
											Native.getTopActivity().startActivityForResult(intent, 0); 
										}
									}
								} catch (Exception e) {
									String s = String.valueOf(e);
									R66Log.debug(Native.class, "Native.getTwitterAccounts(): exception e = " + s);
								}
							}
						}, null);
				}
		    }
		}
	}
	
	/**
	 * The top activity is read on the UI thread and cast to R66Activity, so a purchase must only
	 * be requested while an R66Activity is on top.
	 */
	private static void BuyItem(final String itemId, final boolean subscription) {
		
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (getTopActivity() != null) {
					((R66Activity)getTopActivity()).buyItem(itemId, subscription);
				}
			}
		});
	}
	
	/**
	 * Only a change to connected does anything: owned products are then consumed on the UI thread.
	 * A disconnect is ignored.
	 */
	private static void OnShopConnectionStatusChanged(final boolean connected) {
		
		if (!connected) {return;}
		
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				R66Application.getInstance().consumeOwnedProducts();
			}
		});
	}
	
	public static void setAppIsAboutToExit() {
		
		appIsAboutToExit = true;
	}
	
	public static boolean isExitingApp(){
		
		return appIsAboutToExit;
	}
	
	/**
	 * Creates and initializes the EGL wrapper on first use, so callers never get null after the
	 * first call. This also happens after UnInitialize, because the old object is kept.
	 */
	public static R66Egl getR66Egl() {
		if (r66egl == null) {
			Initialize();
		}
		
		return r66egl;
	}

	/**
	 * Does nothing while initialized is true. Otherwise it creates a new R66Egl and initializes it
	 * at once, so the EGL setup runs on the calling thread.
	 */
	public static void Initialize() {	
		if (!initialized) {
			initialized = true;
			
			r66egl = new R66Egl(null);
			r66egl.initialize();
		}
	}

	/**
	 * EGL is finished only when AppConfig enables OpenGL and a wrapper exists. The initialized
	 * flag is cleared in every case, so the next Initialize creates a fresh wrapper.
	 */
	public static void UnInitialize() {
		
		if (AppConfig.getInstance().useOpenGl() && r66egl != null) {
			r66egl.finish();
		}
		initialized = false;
	}

	/**
	 * Returns false when no wrapper exists, because it never creates one. Otherwise it initializes
	 * the wrapper if needed and reports whether it is now initialized.
	 */
	private static boolean EglInitialize(){
		if (r66egl == null) {
			return false;
		}
		
		if (!r66egl.isInitialized()) {			
			r66egl.initialize();
		}
		
		return r66egl.isInitialized();
	}

	private static boolean EglIsInitialize(){
		if (r66egl == null) {
			return false;
		}
		
		return r66egl.isInitialized();
	}

	/**
	 * Returns false instead of throwing when no wrapper exists. Otherwise it returns the wrapper's
	 * own result.
	 */
	private static boolean EglMakeCurrent() {
		if (r66egl == null) {
			return false;
		}

		return r66egl.makeCurrent();
	}

	/**
	 * Clears the application's wasScreenOff flag, which onScreenOff sets, before releasing the
	 * context. The first release after the screen goes off therefore also resets that flag.
	 */
	private static boolean EglDoneCurrent() {
		if (r66egl == null) {
			return false;
		}
		if(R66Application.getInstance().wasScreenOff()){
			R66Application.getInstance().setWasScreenOff(false);
		}
		
		return r66egl.doneCurrent();
	}

	/**
	 * Always false, whatever the wrapper's state.
	 */
	private static boolean EglIsSharing() {
		return false;
	}

	native public static byte[] JNIEngineGetOGLRequirements();

	native public static void JNISetOGLParameters(byte[] rawData);

	native public static void JNIResetRenderingArea();

	public native static void JNISetEglSurface(int columns, int rows, int width, int height);

	public native static void JNISetEglSurfaceWithoutRendering(int columns, int rows, int width, int height);
	
	native public static void JNIUninitializePlatform();
	
	/**
	 * Uses || logic inside one EngineCall: simulation is queried only when navigation is not
	 * active. A null result from execute() counts as false.
	 */
	public static boolean isNavigatingOrSimulating(){
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				
				boolean isNavigating = JNIEngineIsNavigationActive();
				
				return isNavigating ? isNavigating: JNIEngineIsSimulationActive();
			}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	public static boolean isNavigating(){
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				
				return JNIEngineIsNavigationActive();
			}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}

	public static boolean isSimulating(){
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				
				return JNIEngineIsSimulationActive();
			}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	native public static boolean JNIEngineIsNavigationActive();
	
	native public static boolean JNIEngineIsSimulationActive();
	
	public static boolean isFullScreenApp(){
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				
				return JNIIsFullScreenApp();
			}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	native public static boolean JNIIsFullScreenApp();
	
	public static void startRendering(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNIStartRendering();
	      		return null;
	      	}
		};
		
		task.execute();
	}
	
	native public static void JNIStartRendering();
	
	public static void stopRendering(){
		
		EngineCall<Void> task = new EngineCall<Void>() {      	
			
			@Override
	        protected Void callEngine() {
				JNIStopRendering();	      		
				return null;
	      	}
		};
		
		task.execute();
	}
	
	native public static void JNIStopRendering();
	
	public static boolean isRendererActive(){
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
	      	
			@Override
	        protected Boolean callEngine() {
				return JNIIsRendererActive();
	      	}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	native public static boolean JNIIsRendererActive();

	/**
	 * All four sizes are set inside one EngineCall in the fixed order left, top, right, bottom, so
	 * the engine receives them together rather than as four separate queued tasks.
	 */
	public static void setBarsDimension(final int leftBarWidth, final int topBarHeight, final int rightBarWidth, final int bottomBarHeight) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNISetLeftBarWidth(leftBarWidth);
				JNISetTopBarHeight(topBarHeight);
				JNISetRightBarWidth(rightBarWidth);
				JNISetBottomBarHeight(bottomBarHeight);
				
				return null;
	      	}
		};
		
		task.execute();
	}
	
	public static void setTopBarHeight(final int topBarHeight){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
			protected Void callEngine() {
			JNISetTopBarHeight(topBarHeight);
				
				return null;
			}
		};
		
		task.execute();
	}
	
	public static void setBottomBarHeight(final int height){
		
		EngineCall<Void> task = new EngineCall<Void>() {
      	
			@Override
			protected Void callEngine() {
				JNISetBottomBarHeight(height);
				
				return null;
			}
		};
		
		task.execute();
	}
	
	/**
	 * fixTime and method go to the engine unchanged, together with the coordinates and accuracy.
	 */
	public static void setLastKnownLocation(final double latitude, final double longitude, final double accuracy, final long fixTime, final int method) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNISetLastKnownLocation(latitude, longitude, accuracy, fixTime, method);
		      	return null;
	      	}
		};
		
		task.execute();
	}

	public static void setDpi(final int xDpi, final int yDpi) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNISetDpi(xDpi, yDpi);
		      	return null;
	      	}
		};
		
		task.execute();
	}

	/**
	 * Posted to the engine handler. Once setAppIsAboutToExit has been called, the request is
	 * dropped without ever reaching the engine.
	 */
	public static void notifyWhenUiReadyForNextConfirmation(final boolean value) {
		
		if(!appIsAboutToExit){
			
			R66Application.getInstance().getEngineHandler().post(new Runnable(){
			
				@Override
				public void run() {
					JNIEngineNotifyWhenUiReadyForNextConfirmation(value);
				}
			});
		}
	}

	native public static void JNIEngineNotifyWhenUiReadyForNextConfirmation(boolean value);
	
	native public static void JNIEngineNotifyObservers();
	
	native public static int JNIEngineShowSearchResultOnMap(byte[] landmarkData, int itemStatus);
		
	native public static void JNISetLeftBarWidth(int leftbarWidth);
	
	native public static void JNISetTopBarHeight(int topBarHeight);
	
	native public static void JNISetRightBarWidth(int rightBarWidth);
	
	native public static void JNISetBottomBarHeight(int bottomBarHeight);
	
	native public static void JNISetLastKnownLocation(double latitude, double longitude, double accuracy, long fixTime, int method);
	
	native public static void JNISetDpi(int xDpi, int yDpi);
	
	/**
	 * Counts touch events that have been posted to the engine handler but not yet run. It is
	 * volatile and changed only while holding Native.class.
	 */
	static volatile int touchPending; 
	/**
	 * Forwards a touch event to the engine. When the queue holds no other touch, the event jumps
	 * ahead of other engine tasks; later touches keep their order behind it. Example: three quick
	 * events give counts 1, 2 and 3, so the first is put at the front and the next two at the
	 * back, and each run lowers the count by one.
	 */
	public static void updateMapControl(final int evt, final int penId, final int x, final int y) {
		Runnable r = new Runnable() {
			public void run() {
				// Lowered under the same lock that raises it, and never below zero.
				synchronized (Native.class) {
					if ( touchPending != 0) touchPending--;
				}
				// The native call is made outside the lock, so the counter is not held while the
				// engine handles the event.
				Native.JNIUpdateMapControl(evt, penId, x, y);
			}	
		};
		int pending;
		synchronized (Native.class) {
			pending = ++touchPending;
		}
		// the first pending touch event jumps ahead of the other engine tasks
		if (pending == 1) R66Application.getInstance().getEngineHandler().postAtFrontOfQueue(r);
		else R66Application.getInstance().getEngineHandler().post(r);
	}
	
	native public static boolean JNIUpdateMapControl(int evt, int penId, int x, int y);

	native public static String JNIGetURL(int t_type);

	private static void onWebOperation(int type) {
		R66Log.debug(Native.class, "onWebOperation");
	}
	
	private static void onURLReceived(String url) {
		R66Log.debug(Native.class, "onURLReceived: {0}", url);
	}
	
	/**
	 * Hands the message code and title to the common UI request handler on the UI handler. The
	 * meaning of the code is left to that handler.
	 */
	private static void DisplayMessage(final int messageCode, final String title) {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				
				R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(messageCode, title);
			}
		});
	}

	private static void OnStartupNetworkConnectionRequest(final int id) {
		R66Log.debug(Native.class, "Native.OnStartupNetworkConnectionRequest( listenerID: {0} ) ", id);
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				R66Application.getInstance().getOnlineModeHandler().onStartupNetworkConnectionRequest(id);
			}
		});
	}
	
	/**
	 * The listener ID is forwarded so that the online mode handler can answer the engine's waiting
	 * request.
	 */
	private static void OnNetworkConnectionNeeded(final int id) {
		R66Log.debug(Native.class, "Native.OnNetworkConnectionNeeded(): listenerID: {0}", id);
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				R66Application.getInstance().getOnlineModeHandler().onNetworkConnectionRequest(id);
			}
		});
	}
	
	/**
	 * The connection state is logged on the calling thread and passed on to the online mode
	 * handler on the UI handler.
	 */
	private static void JNICallback_OnlineModeConnectionStatusUpdate(final boolean connected) {
		R66Log.debug(Native.class, "Native.JNICallback_OnlineModeConnectionStatusUpdate() connected: {0}" , connected);
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				R66Application.getInstance().getOnlineModeHandler().onOnlineModeConnectionStatusUpdate(connected);
			}
		});
	}

    /**
     * Shows a yes/no dialog only when the top activity is an R66Activity with no common UI request
     * showing and no GPS dialog. Otherwise the same runnable is posted again after 300 ms, so the
     * request is kept until a free screen appears, however long that takes.
     */
    private static void OnYesNoConfirmation(final int listenerId, final String message) {
    	
    	R66Log.debug(Native.class, "Native.OnYesNoConfirmation(): listenerID: {0}; message: {1}", listenerId, message);
    	
    	R66Application.getInstance().getUIHandler().post(new Runnable() {

			@Override
			public void run() {
				
				if (topActivity != null && topActivity instanceof R66Activity && ((R66Activity)topActivity).getCommonUIRequest() == null
						&& !((R66Activity)topActivity).isShowingGPSDialog()) {
					
					// The listener ID, the value 139 and the message go into the request as they
					// stand. The anonymous subclass adds behavior only after the normal response
					// has been sent.
					YesNoCommonUIDialogRequest dr = new YesNoCommonUIDialogRequest(listenerId, 139, message) {

						@Override
						public void sendUIResponse(CommonUIConstants.TConfirmationType responseType) {
							
							super.sendUIResponse(responseType);
							
							// After a negative answer the queued common UI requests are processed
							// next. Any other answer leaves the queue alone.
							if (responseType.equals(CommonUIConstants.TConfirmationType.ECTNegative)) {
								Native.processLeftCommonUiRequests();
							}
							
						}
					};
					R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequest(dr);
					
				} else {
					R66Application.getInstance().getUIHandler().postDelayed(this, 300);
				}
			}
		});
	}
    

	native public static void JNISendPermissionRequestConfirmation(boolean confirmed, int permissionType);
	
	native public static void JNISendSocialNetworkConfirmation(boolean confirmed, int socialNetworkType, String aUserName, String aUserNickName, String aUserAccountId, String aUserEmail);
	
	public native static void JNIConfirmCommonUIOperation(final int l_id, final int l_confirmation);

	/**
	 * The enabled flag is applied through the application on the UI handler.
	 */
	private static void JNICallback_SetCompassSensorEnabled(final boolean enabled) {
		R66Log.info(Native.class, "Native.JNICallback_SetCompassSensorEnabled(enabled = " + enabled + " )");
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				R66Application.getInstance().setCompassSensorEnabled(enabled);
			}
		});
	}
	
	private static void ShowBackgroundView(final boolean aShow) {
	}
	
	/**
	 * Records the light condition first, so that ThemeManager's applicable theme reflects it. The
	 * current activity is restarted only if it is a themable R66Activity whose theme resource
	 * differs, so repeating the same condition causes no restart.
	 */
	private static void onAutomaticColorsNotification(final boolean bIsLight) {
		R66Application.getInstance().getUIHandler().post(new Runnable() { 
			
			@Override
			public void run() {		
				
				ThemeManager.setCurrentLightConditions(bIsLight);
				
				int apliccableThemeResourceId = ThemeManager.getApplicableThemeResourceId();
				
				if (currentActivity != null && currentActivity instanceof R66Activity && ((R66Activity)currentActivity).isThemable()) {
					
					if (apliccableThemeResourceId != ((R66Activity)currentActivity).getThemeResourceId()) {
						
						((R66Activity)currentActivity).restart();
					}
				}
			}
		});
	}	
	
	/**
	 * The interval value is passed unchanged to the application on the UI handler.
	 */
	private static void onUpdateTimeInterval(final int timeInterval) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				R66Application.getInstance().setTimeIntervalForEngineThread(timeInterval);
			}
		});
	}
	
	private static void onDisplayApplicationIconInStatusBar() {	
		AppUtils.runOnUIThread(new Runnable() {		
			@Override
			public void run() {
				AppUtils.displayApplicationIconInStatusBar(true);
			}
		});	
	}
	
	private static void onHideApplicationIconInStatusBar() {		
		AppUtils.runOnUIThread(new Runnable() {		
			@Override
			public void run() {
				AppUtils.hideApplicationIconInStatusBar();
			}
		});	
	}
	
	/**
	 * Releases any earlier screen lock before creating a new one, so at most one is held.
	 * SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it bright
	 * until the lock is released. Without a top activity nothing happens.
	 */
	public static void turnOnScreen() {
		if (getTopActivity() != null) {
			if(mWakeLock!=null){
				mWakeLock.release();
				mWakeLock = null;
			}
			PowerManager mPowerManager = (PowerManager) getTopActivity().getSystemService(Context.POWER_SERVICE);
			if (mPowerManager != null) {
				mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
							   
				if (mWakeLock != null) {
					mWakeLock.acquire();  
				} 
			}
		}
	}
	
	/**
	 * Acts only with a top activity and a positive deadline that has passed. It then drops the
	 * screen lock, resets the deadline to 0 so this runs once per deadline, and acquires and
	 * releases a partial wake lock.
	 */
	public static void turnOffScreen() {
		if (getTopActivity() != null && mCloseScreenTimeMs > 0 && System.currentTimeMillis() > mCloseScreenTimeMs) {
			if(mWakeLock!=null){
				mWakeLock.release();
				mWakeLock = null;
			}
			PowerManager mPowerManager = (PowerManager) getTopActivity().getSystemService(Context.POWER_SERVICE);
			if (mPowerManager != null) {
				mCloseScreenTimeMs = 0L;
				PowerManager.WakeLock mLocalWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag");
				if (mLocalWakeLock != null) {
					mLocalWakeLock.acquire();
					mLocalWakeLock.release();  
				} 
			}
		}
	}
	
	private static void onDisplayTextNotificationInStatusBar(final String strText, final int displayInterval) {
		AppUtils.runOnUIThread(new Runnable() {		
			@Override
			public void run() {
				AppUtils.displayNavigationInstructionInStatusBar(strText, displayInterval);
			}
		});	
	}
	
	/**
	 * Head-up notifications are used only on API 21 (LOLLIPOP) and later. On older devices the
	 * call returns before anything is posted.
	 */
	private static void displayHeadUpNotification(final String strTitle, final String strText, final int displayInterval) {	
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
		
		AppUtils.runOnUIThread(new Runnable() {		
			@Override
			public void run() {
				AppUtils.showHeadUpNotification(strTitle, strText, displayInterval);
			}
		});	
	}
	
	private static void hideLastHeadUpNotification() {	
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
		
		AppUtils.runOnUIThread(new Runnable() {		
			@Override
			public void run() {
				AppUtils.hideLastHeadUpNotification();
			}
		});	
	}
	
	/**
	 * The result goes to the application owned by the top activity, and only when that activity is
	 * an R66Activity with a non-null application. Otherwise it is dropped.
	 */
	private static void OnTransactionValidationCompleted(final String productId, final int responseCode, final boolean consumable) {
		R66Application.getInstance().getUIHandler().post(new Runnable() { 
			
			@Override
			public void run() {
				
				if (topActivity != null && topActivity instanceof R66Activity && ((R66Activity)topActivity).getR66Application() != null) {
					((R66Activity)topActivity).getR66Application().validationCompleted(productId, responseCode, consumable);
				}
			}
		});
	}
	
	/**
	 * These getters answer the engine synchronously on the calling thread by reading values from
	 * R66Application.
	 */
	private static int GetAndroidAPILevel() {
		return R66Application.getAndroidAPILevel();
	}
	
	private static boolean IsGoogleWalletSupported() {
		return R66Application.isInAppBillingSupported();
    }

	/**
	 * Returns the top activity's own status for the permission. It returns 0 when the top activity
	 * is absent or is not an R66ActionBarActivity.
	 */
	private static int GetPermissionStatus(int aPermission) {
		
		if (topActivity != null && topActivity instanceof R66ActionBarActivity) {
			return ((R66ActionBarActivity)topActivity).GetPermissionStatus(aPermission);
		}
		
		return 0;
	}
	
	private static boolean IsFeatureSupported(int featureId) {
		return R66Application.getInstance().getSupportedFeatureFlag(featureId);
	}
	
	private static boolean IsNetworkPositioningEnabled() {
		return R66Application.getInstance().isNetworkPositioningEnabled();
	}
	
	private static boolean IsGPSPositioningEnabled() {
		return R66Application.getInstance().isGPSPositioningEnabled();
	}
	
	private static boolean IsPositioningEnabled() {
		return R66Application.getInstance().isPositioningEnabled();
	}
	
	/**
	 * Opening the settings pages is posted to the UI handler. The app and device page requests do
	 * nothing unless an R66ActionBarActivity is on top when the post runs.
	 */
	private static void OpenSystemLocationService() {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				AppUtils.openSystemLocationService();
			}
		});
	}
	
	private static void OpenAppPermissionsPage() {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (topActivity != null && topActivity instanceof R66ActionBarActivity) {
					((R66ActionBarActivity)topActivity).openApplicationSettingsPage();
				}
			}
		});
	}
	
	private static void OpenDeviceSettingsPage() {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (topActivity != null && topActivity instanceof R66ActionBarActivity) {
					((R66ActionBarActivity)topActivity).openDeviceSettingsPage();
				}
			}
		});
	}
	
	/**
	 * The share and rate requests read the top activity inside the runnable and are dropped if
	 * none is present then.
	 */
	private static void ShareThisApp(final String subject, final String message) {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {			
			
			@Override
			public void run() {
				if (getTopActivity() != null) {
					AppUtils.shareThisApp(getTopActivity(), subject, message);
				}
			}
		});
	}
	
	private static void ShareLocation(final String subject, final String message) {

		R66Application.getInstance().getUIHandler().post(new Runnable() {			
			
			@Override
			public void run() {
				if (getTopActivity() != null) {
					AppUtils.shareLocation(getTopActivity(), subject, message);
				}
			}
		});
	}
	
	private static void RateThisApp() {

		R66Application.getInstance().getUIHandler().post(new Runnable() {			
		
			@Override
			public void run() {
				if (getTopActivity() != null) {
					AppUtils.rateApplication(getTopActivity());
				}
			}
		});
	}
	
	/**
	 * The state is applied to the application on the UI handler after being logged.
	 */
	private static void SetScreenState(final boolean screenState) {
		R66Log.debug(Native.class, "Native.SetScreenState(): screenState = " + screenState);
		R66Application.getInstance().getUIHandler().post(new Runnable() {			

			@Override
			public void run() {
				R66Application.setScreenState(screenState);
			}
		});
	}
	
	/**
	 * Applies the brightness level and fade value through the current activity, which is cast to
	 * R66ActionBarActivity. With no current activity the request is ignored.
	 */
	private static void SetScreenBrightness(final int screenBrightnessLevel, final float screenBrightnessFade) {
		R66Log.debug(Native.class, "Native.SetScreenBrightness(): screenBrightnessLevel = " + screenBrightnessLevel);
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (getCurrentActivity() != null) {
					((R66ActionBarActivity)getCurrentActivity()).setScreenBrightness(screenBrightnessLevel, screenBrightnessFade);
				}
			}
		});
	}
	
	/**
	 * Runs synchronously on the calling thread. It returns null when no activity is in the
	 * foreground.
	 */
	private static int[] GetScreenBrightnessStatus() {
	
		if (getCurrentActivity() != null) {
			return ((R66ActionBarActivity)getCurrentActivity()).getScreenBrightnessStatus();
		}
		return null;
	}
	
	/**
	 * Asks the engine for its brightness level; -1 marks a null result from execute().
	 */
	public static final int getScreenBrightnessLevel() {
		
		EngineCall<Integer> task = new EngineCall<Integer>() {
			
			@Override
			protected Integer callEngine() {
				return JNIGetScreenBrightnessLevel();
			}
		};
		
		Integer result = task.execute();
		
		return (result != null) ? result: -1;
	}
	
	public native static int JNIGetScreenBrightnessLevel();
	
	
	/**
	 * The device ISO3 code, metric setting and 24-hour format come from R66Application and are
	 * returned synchronously.
	 */
	private static String GetDeviceISO3Code() {
		return R66Application.getInstance().getISO3CountryAtStartUp();
	}
	
	private static boolean UseMetricSystem() {
		return R66Application.getInstance().useMetricSystem();
	}
	
	private static boolean Use24HoursFormat() {
		return R66Application.getInstance().use24HoursFormat();
	}
	
	/**
	 * A null Calendar returns null. Otherwise only its Date is used, so the calendar's own time
	 * zone is not passed on.
	 */
	private static String GetFormattedDateTime(Calendar date, int timeStyle, int dateStyle) {
		
		if (date == null) { return null;}
		
		Date time = date.getTime();
		
		return R66Application.getInstance().getFormattedDateTime(time, timeStyle, dateStyle);		
	}
	
	public static void hourNotationChanged() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				
				JNIHourNotationChanged();
				
				return null;
			}
		};
		
		task.execute();
	}
	
	public native static void JNIHourNotationChanged();
	
	/**
	 * Hands both values unchanged to JobSchedulerUtil.scheduleJob on the UI thread, using the
	 * application context so that no activity is needed.
	 */
	private static void ScheduleUpdateDuringNight(int executeAfter, int maxExecuteDelay) {
		
		final int schedule = executeAfter;
		final int delayDelta = maxExecuteDelay;
		AppUtils.runOnUIThread(new Runnable() {		
			
			@Override
			public void run() {
				JobSchedulerUtil.scheduleJob(R66Application.getInstance().getApplicationContext(), schedule, delayDelta);
			}
		});
	}
	
	native public static void JNIInitializePlatform(int desktopWidth, int desktopHeight, boolean loggingEnabled, boolean isTablet, boolean bFirstRun, String dataPath,
			String resourcesPath, String temfPath, String version, String deviceName, String OSVersion, String languageCode, String deviceRegion, String deviceCountryCode,
			Context ctx, String appId, String path, String localizationIso3Lang);
	
	native public static void JNIOnScreenOn();
	
	native public static void JNIOnScreenOff();
	
	native public static void JNIOnEnterBackground();
	
	native public static void JNIOnEnterForeground();
	
	public static void onEnterBackground() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			public Void callEngine() {
				
				JNIOnEnterBackground();
				
				return null;
			}
		};
		
		task.execute();
		
	}
	
	/**
	 * Tells the engine first. Then, if a toast was left undisplayed, it checks again 2000 ms later
	 * and clears that flag only if the app is still in the foreground, so a quick return to the
	 * background keeps the toast pending.
	 */
	public static void onEnterForeground() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			public Void callEngine() {
				
				JNIOnEnterForeground();
				
				return null;
			}
		};
		
		task.execute();
		
		final R66Application instance = R66Application.getInstance();
		
		if (instance.hasNonDisplayedToast()) {
			
			instance.getLastNonDisplayedToastStatus();

			Runnable endCheckNonDisplayedRunnable = new Runnable() {
				
				@Override
				public void run() {
					
					if(instance.isAppInForeground()) {
						if (instance.hasNonDisplayedToast()) {
							instance.setHasNonDisplayedToast(false);
						}
					}
				}
			};
			
			instance.getUIHandler().postDelayed(endCheckNonDisplayedRunnable, 2000);
		}
	}
	
	public static void onScreenOn() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				
				JNIOnScreenOn();
				
				return null;
			}
		};
		
		task.execute();
	}
	
	/**
	 * After telling the engine, it marks the screen as off for EglDoneCurrent, releases any screen
	 * lock taken by turnOnScreen, and clears the deadline used by turnOffScreen.
	 */
	public static void onScreenOff() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				
				JNIOnScreenOff();
				
				return null;
			}
		};
		
		task.execute();
		
		R66Application.getInstance().setWasScreenOff(true);
		
		// release the screen lock, if acquired
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		mCloseScreenTimeMs = 0;
	}
	
	native private static Object JNISetupDirectBuffer(int w, int h);

	/**
	 * Returns the engine's object as is; a null from execute() is passed straight to the caller.
	 */
	public static final Object setupDirectBuffer(final int w, final int h) {
		
		EngineCall<Object> task = new EngineCall<Object>() {
	      	
			@Override
	        protected Object callEngine() {
				return JNISetupDirectBuffer(w, h);
	      	}
		};
		
		return task.execute();
	}
	
	native public static byte[] JNIGetDeleteIcon(int w, int h);
	
	/**
	 * The icon is square, with both sides equal to the generic icon size, and the same w and h are
	 * used to decode the bytes the engine returns into a Bitmap.
	 */
	public static Bitmap getDeleteIcon() {
		
		final int w = UIUtils.IconSizes.genericIcon.size;
		final int h = UIUtils.IconSizes.genericIcon.size;
		
		EngineCall<byte[]> task = new EngineCall<byte[]>() {
	      	
			@Override
	        protected byte[] callEngine() {
				return JNIGetDeleteIcon(w, h);
	      	}
		};
		
		return UIUtils.createBitmap(task.execute(), w, h);
	}
	
	native private static boolean JNIGetComposedIcon(final int compositionA, final int idA, final int compositionB, final int idB, int w, int h);
	
	/**
	 * The icon getters below return the engine's success flag, with a null from execute() counted
	 * as false.
	 */
	public static final boolean getComposedIcon(final int compositionA, final int idA, final int compositionB, final int idB, final int w, final int h) {
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
	      	
			@Override
	        protected Boolean callEngine() {
				return JNIGetComposedIcon(compositionA, idA, compositionB, idB, w, h);
	      	}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	native private static boolean JNIGetItemStatusIcon(final long itemId, final int w, final int h);
	
	public static final boolean getItemStatusIcon(final long itemId, final int w, final int h) {
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
	      	
			@Override
	        protected Boolean callEngine() {
				return JNIGetItemStatusIcon(itemId, w, h);
	      	}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	native private static boolean JNIGetIcon(final int iconId, final int w, final int h);
	
	public static final boolean getIcon(final int iconId, final int w, final int h) {
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
	      	
			@Override
	        protected Boolean callEngine() {
				return JNIGetIcon(iconId, w, h);
	      	}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	native private static boolean JNIGetCarPreviewIcon(final long id);
	
	public static final boolean getCarPreviewIcon(final long id) {
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
	      	
			@Override
	        protected Boolean callEngine() {
				return JNIGetCarPreviewIcon(id);
	      	}
		};
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	native private static byte[] JNIGetCountryFlagByIso(final String iso);
	
	/**
	 * The flag bytes and the country name are returned without any check, so a null from execute()
	 * reaches the caller.
	 */
	public static final byte[] getCountryFlagByIso(final String iso) {
		
		EngineCall<byte[]> task = new EngineCall<byte[]>() {
	      	
			@Override
	        protected byte[] callEngine() {
				return JNIGetCountryFlagByIso(iso);
	      	}
		};
		
		return task.execute();
	}
	
	native private static String JNIGetCountryNameByIso(final String iso);
	
	public static final String getCountryNameByIso(final String iso) {
		
		EngineCall<String> task = new EngineCall<String>() {
	      	
			@Override
	        protected String callEngine() {
				return JNIGetCountryNameByIso(iso);
	      	}
		};
		
		return task.execute();
	}
	
	public static final void setOrientation(final int orientation) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISetOrientation(orientation);
				return null;
			}
		};
		
		task.execute();
	}
	
	native public static void JNISetOrientation(int orientation);
	
	native public static byte[] JNIEngineGetGpsPosAsLandmark();
	
	/**
	 * Returns the engine's encoded landmark for the current GPS position. It may be null when
	 * execute() yields nothing.
	 */
	public static byte[] getGpsPosAsLandmark(){

		EngineCall<byte[]> task = new EngineCall<byte[]> (){
			
			@Override
			protected byte[] callEngine() {
			
				return JNIEngineGetGpsPosAsLandmark();
			}	
		};
		
		return task.execute();
	}
	
	/**
	 * Joins the strings decoded from the landmark buffer, one per line, then adds a blank line,
	 * the display name with a fixed build string, another blank line and a fixed site string. A
	 * null or empty array, or an empty decoded list, returns null. Example: ["Name", "Street"]
	 * gives "Name", "Street", a blank line, then the name line.
	 */
	private static String formatLandmarkDataForMessage(byte[] aLandMark) {
		
		if (aLandMark != null && aLandMark.length != 0) {
			
			List<String> list = ByteBufferUtils.readStringListFromBuffer(aLandMark);
			
			if (list.size() == 0) { return null; }
			
			// Uses the platform line separator, so the text matches the device's line endings.
			String lineSeparator = System.getProperty("line.separator");
			
			StringBuilder formattedLandmark = new StringBuilder();
			
			for (String item: list) {	
				formattedLandmark.append(item);
				formattedLandmark.append(lineSeparator);
			}
			
			// application name and version
			formattedLandmark.append(lineSeparator);
			formattedLandmark.append(R66Application.getInstance().getDisplayName() + " 7.1.18.28.2312F199.E132FC4F");
			formattedLandmark.append(lineSeparator);
			formattedLandmark.append(lineSeparator);
			formattedLandmark.append("www.vendor.example");
			
			return formattedLandmark.toString();
		}

		return null;
	}
	
	native private static byte[] JNIFormatLandmarkForMessage(byte[] aLandMark);
	
	
	/**
	 * The activity on top as last set through setTopActivity. Many callbacks check it for null and
	 * cast it, so it must be updated whenever the visible activity changes.
	 */
	private static Activity topActivity = null;
	
	public static void setTopActivity(Activity act) {
		topActivity = act;
	}
	
	public static Activity getTopActivity(){
		
		return topActivity;
	}

	/**
	 * Volatile so that engine threads see updates. null means no activity in the foreground, which
	 * setCurrentActivity treats as the app being in the background.
	 */
	private static volatile Activity currentActivity;
	/**
	 * CopyOnWriteArrayList lets executeTasksWaitingForForegroundSwitch remove tasks while it
	 * iterates over them.
	 */
	private static List<Runnable> tasksWaitingForForegroundSwitch = new CopyOnWriteArrayList<Runnable>();
	
	/**
	 * A change from null to an activity counts as a return to the foreground and runs the waiting
	 * tasks at once, on the caller's thread. Setting one activity after another runs nothing.
	 */
	public static void setCurrentActivity(Activity currentActivity) {
		
		boolean switchedFromBackground = Native.currentActivity == null;
		Native.currentActivity = currentActivity;
		if (switchedFromBackground) {
			executeTasksWaitingForForegroundSwitch();
		}
	}
	
	public static Activity getCurrentActivity(){
		
		return currentActivity;
	}
	
	/**
	 * Adds the task without checking for duplicates, so a task queued twice runs twice at the next
	 * switch.
	 */
	public static void waitForForegroundSwitch(Runnable task) {

		tasksWaitingForForegroundSwitch.add(task);
	}
	
	/**
	 * Iterates over a snapshot of the list and removes each task before running it. A task that
	 * queues itself again while running (as popToMap does) therefore stays queued for the next
	 * switch instead of looping. An exception from one task is logged and does not stop the rest.
	 */
	public static void executeTasksWaitingForForegroundSwitch() {
		for (Runnable task : tasksWaitingForForegroundSwitch) {
			tasksWaitingForForegroundSwitch.remove(task);
			try {
				task.run();
			} catch (Exception error) {
				R66Log.error(Native.class, "Native.executeTasksWaitingForForegroundSwitch(): error = ", error);
			}
		}
	}
	
	native public static void JNISetLogFilePath(String path);
	
	/**
	 * Posted to the engine handler, so the URI is handled after engine tasks already queued.
	 */
	public static void handleIntentUri(final String uri) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {

			@Override
			public void run() {
				JNIHandleIntentURI(uri);
			}
		});
	}
	
	native public static void JNIHandleIntentURI(String intentUri);

	public static void processLeftCommonUiRequests() {
		R66Application.getInstance().getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
	}
	
	native public static int JNIValidateTransaction(final String transactionData, final String itemId);
	
	/**
	 * Returns the engine's validation code for the transaction; 0 when execute() yields null.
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
	
	public static void setSurfaceOrientation(final int aOrientation, final int aDisplayWidth, final int aDisplayHeigth, final int statusBarHeight) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
	      	
			@Override
	        protected Void callEngine() {
				JNISetSurfaceOrientation(aOrientation, aDisplayWidth, aDisplayHeigth, statusBarHeight);
	      		return null;
	      	}
		};
		
		task.execute();
	}
	
	native public static void JNISetSurfaceOrientation(int orientation, int displayWidth, int displayHeight, int statusBarHeight);
	
	/**
	 * Returns the engine's URL for the tag, or null when execute() yields nothing.
	 */
	public static String getURL(final int aTag) {
		
		EngineCall<String> task = new EngineCall<String>() {
			
			@Override
			public String callEngine() {
				return JNIGetURL(aTag);
			}
		};
		
		return task.execute();
	}
	
	/**
	 * proxyType is turned into its ordinal inside the runnable, for example DIRECT 0, HTTP 1,
	 * SOCKS 2. It must not be null, or the failure happens on the engine handler rather than in
	 * the caller.
	 */
	public final static void connectionStatusChanged(final int connectionStatus, final Proxy.Type proxyType, final String proxyHost, final int proxyPort) {
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				JNIConnectionStatusChanged(connectionStatus, proxyType.ordinal(), proxyHost, proxyPort);
			}
		});
	}
	
	native private static void JNIConnectionStatusChanged(int connectionStatus, int proxyType, String proxyHost, int proxyPort);
	
	/**
	 * Calling getR66Egl may create the EGL wrapper if none exists yet. The URL is opened only when
	 * the OpenGL requirements are met; otherwise it is dropped.
	 */
	private static void onWebLBSLoadURL(final String url) {	
		
		 R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (Native.getR66Egl().oglRequirementsAreSatisfied()) {
					NotificationsWebViewActivity.openURL(url);
				}
			}
		});
	}
	
	private static void onWebLBSCloseWebView() {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				NotificationsWebViewActivity.close();
			}
		});
	}
	
	/**
	 * Posts the listener's response to the engine handler with post; sendUIResponseUnsafe sends
	 * the same call through postUnsafe instead.
	 */
	public final static void sendUIResponse(final int listenerID, final int response){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				
				JNIConfirmCommonUIOperation(listenerID, response);
			}
		});
		
	}
	
	public final static void sendUIResponseUnsafe(final int listenerID, final int response){
		
		R66Application.getInstance().getEngineHandler().postUnsafe(new Runnable() {
			
			@Override
			public void run() {
				
				JNIConfirmCommonUIOperation(listenerID, response);
			}
		});
		
	}
	
	/**
	 * The SIM, network and operator values are each posted separately to the engine handler, so
	 * they reach the engine in the order these setters are called.
	 */
	public final static void setSimMobileCountryCode(final int simMobileCountryCode){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				JNISetSimMobileCountryCode(simMobileCountryCode);
			}
		});
	}
	
	public final static void setMobileCountryCode(final int mobileCountryCode){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				JNISetMobileCountryCode(mobileCountryCode);
			}
		});
	}
	
	public final static void setSimOperator(final String simOperator){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				JNISetSimOperator(simOperator);
			}
		});
	}
	
	public final static void setNetworkOperator(final String networkOperator){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				JNISetNetworkOperator(networkOperator);
			}
		});
	}

	public final static void setNetworkImsi(final String networkImsi){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				JNISetNetworkImsi(networkImsi);
			}
		});
	}

	native private static void JNISetSimMobileCountryCode(int simMobileCountryCode);
	
	native private static void JNISetMobileCountryCode(int mobileCountryCode);
	
	native private static void JNISetSimOperator(String simOperator);
	
	native private static void JNISetNetworkOperator(String networkOperator);
	
	native private static void JNISetNetworkImsi(String networkImsi);
	
	
	native public static void JNICancelDownloadingMissingExtrasContent();
	
	public final static void CancelDownloadingMissingExtrasContent(){
		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			
			@Override
			public void run() {
				JNICancelDownloadingMissingExtrasContent();
			}
		});
	}
	
	/**
	 * The current-account getters read stored preferences synchronously; their values are written
	 * by SetCurrentUserAccountPlusEmail.
	 */
	private static String GetCurrentUserAccountName() {
		return R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount");
	}
	
	private static String GetCurrentUserAccountId() {
		return R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.id");
	}
	
	private static int GetCurrentUserAccountType() {
		return R66Application.getInstance().getIntPreferenceValue("magicearth.userAccount.type");
	}
	
	private static String GetCurrentUserAccountEmail() {
		return R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.email.plus");
	}
	
	/**
	 * Picks the stored account name by comparing the int with the ordinals of
	 * AppUtils.SocialNetworkType. The e-mail type shares its key with GetUserAccountEmail, and any
	 * other value returns null.
	 */
	private static String GetUserAccountName(int nSocialNetworkType) {
		
		String account = null;
		
		if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.facebook");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.twitter");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.googleplus");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			account =  R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.email");
		}
		
		R66Log.debug(Native.class, "Native.GetUserAccountName(): networkType = " + nSocialNetworkType + ", account = " + ((account != null) ? account : ""));
		
		return account;
	}
	
	/**
	 * Only the three branches listed have an ID key here. The e-mail type and every other value
	 * return null.
	 */
	private static String GetUserAccountId(int nSocialNetworkType) {
		
		String accountId = null;
		
		if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			accountId = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.facebook.id");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			accountId = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.twitter.id");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			accountId = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.googleplus.id");
		} 
		
		R66Log.debug(Native.class, "Native.GetUserAccountId(): networkType = " + nSocialNetworkType + ", id = " + ((accountId != null) ? accountId : ""));
		
		return accountId;
	}
	
	/**
	 * Same mapping as GetUserAccountName, with an e-mail key per network. For the e-mail type this
	 * reads the same key that GetUserAccountName reads.
	 */
	private static String GetUserAccountEmail(int nSocialNetworkType) {
		
		String accountEmail = null;
		if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			accountEmail = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.facebook.email");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			accountEmail = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.twitter.email");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			accountEmail = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.googleplus.email");
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			accountEmail = R66Application.getInstance().getStringPreferenceValue("magicearth.userAccount.email");
		}
		R66Log.debug(Native.class, "Native.GetUserAccountEmail(): networkType = " + nSocialNetworkType + ", email = " + ((accountEmail != null) ? accountEmail : ""));
		
		return accountEmail;
	}
	
	
	/**
	 * Returns the map activity's current touch event, or null while no map activity is registered.
	 */
	private static String GetCurrentTouchEvent(){
		
		String s = null;
		
		if(mainMapActivity != null){
			s = mainMapActivity.touchHandler.getCurrentTouchEvent();
		}
		
		return s;
	}
	
	/**
	 * Cloud sync authorization and disconnect are run on the UI thread. Disconnect is skipped when
	 * no cloud sync instance exists.
	 */
	private static void requestCloudSyncAuthorization() {
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				R66Activity.requestCloudSyncAuthorization();
			}
		});
	}
	
	private static void requestCloudSyncDisconnect() {
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (R66Activity.getCloudSyncInstance() != null) {
					R66Activity.getCloudSyncInstance().requestDisconnect();
				}
			}
		});
	}
	
	/**
	 * Writes the four current-account preferences at once on the calling thread, unlike
	 * SetLastKnownPosition, which posts its write.
	 */
	private static void SetCurrentUserAccountPlusEmail(final int userAccountLoginType,final String userAccountName, final String userAccountId, final String userAccountEmail){
		
		R66Log.debug(Native.class, "Native.SetCurrentUserAccountPlusEmail(): accountType = " + userAccountLoginType + ", accountName = " + userAccountName + ", accountId = " + userAccountId + ", accountEmail = " + userAccountEmail);
		
		R66Application.getInstance().setPreferenceValue("magicearth.userAccount.type", userAccountLoginType);		
		R66Application.getInstance().setPreferenceValue("magicearth.userAccount", userAccountName);
		R66Application.getInstance().setPreferenceValue("magicearth.userAccount.id", userAccountId);
		R66Application.getInstance().setPreferenceValue("magicearth.userAccount.email.plus", userAccountEmail);
	}
	
	/**
	 * Stores name, ID and e-mail under the keys of the matching network type; unknown values store
	 * nothing.
	 */
	private static void SetUserAccountPlusEmail(final int nSocialNetworkType, final String socialNetworkAccount, final String socialNetworkAccountId, final String socialNetworkAccountEmail) {
		
		R66Log.debug(Native.class, "Native.SetUserAccountPlusEmail(): networkType = " + nSocialNetworkType + ", accountName = " + socialNetworkAccount + ", accountId = " + socialNetworkAccountId + ", accountEmail = " + socialNetworkAccountEmail);
		
		if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.facebook", socialNetworkAccount);
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.facebook.id", socialNetworkAccountId);
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.facebook.email", socialNetworkAccountEmail);
			
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTTwitter.ordinal()) {
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.twitter", socialNetworkAccount);
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.twitter.id", socialNetworkAccountId);
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.twitter.email", socialNetworkAccountEmail);
		
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTGooglePlus.ordinal()) {
			
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.googleplus", socialNetworkAccount);
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.googleplus.id", socialNetworkAccountId);
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.googleplus.email", socialNetworkAccountEmail);
		
		} else if (nSocialNetworkType == AppUtils.SocialNetworkType.ESNTEmail.ordinal()) {
			
			// For the e-mail type, the account is saved under the key that both GetUserAccountName
			// and GetUserAccountEmail read, and socialNetworkAccountEmail is not stored.
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.email", socialNetworkAccount);
			R66Application.getInstance().setPreferenceValue("magicearth.userAccount.email.id", socialNetworkAccountId);
		}
	}

	
	private static String GetLastKnownPosition(){
		
		return R66Application.getInstance().getStringPreferenceValue("magicearth.lastKnownPosition");
	}
	
	/**
	 * The write is posted to the UI thread, so a GetLastKnownPosition call made right after this
	 * may still read the old value.
	 */
	private static void SetLastKnownPosition(final String lastKnownPosition){
		
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				R66Application.getInstance().setPreferenceValue("magicearth.lastKnownPosition", lastKnownPosition);
			}
		});
	}
	
	/**
	 * Stores the flag as the string "true" or "false", then sets R66Log's level again from
	 * AppConfig.
	 */
	private static void onEnableLoggingInReleaseMode(final boolean bEnable) {
		
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				String allowLoggingInReleaseModeValue = bEnable ? "true" : "false";
				
				R66Application.getInstance().setPreferenceValue("magicearth.allowLoggingInReleaseMode", allowLoggingInReleaseModeValue);
				
				R66Log.setLogLevel(AppConfig.getInstance().getLogLevel());
			}
		});
	}
	
	/**
	 * Both orientation requests run on the UI thread and are ignored while no map activity is
	 * registered.
	 */
	private static void LockMapViewOrientation(final boolean bPortrait) {
		AppUtils.runOnUIThread(new Runnable() {
			
	        public void run() {
				if (mainMapActivity != null) {
					mainMapActivity.lockOrientation(bPortrait);
				}
	        }
		});
	}
	
	private static void UnlockMapViewOrientation() {
		AppUtils.runOnUIThread(new Runnable() {
			
	        public void run() {
				if (mainMapActivity != null) {
					mainMapActivity.unlockOrientation();
				}
	        }
		});
	}
	
	/**
	 * nSocialNetworkType is used as an index into SocialNetworkType.values(), so it must be a
	 * valid ordinal or the runnable throws on the UI thread. The request then goes only to an
	 * R66ActionBarActivity on top.
	 */
	private static void RequestSocialNetworkConfirmation(final int nSocialNetworkType, final boolean forceSignIn) {
		AppUtils.runOnUIThread(new Runnable() {
			
	        public void run() {
				AppUtils.SocialNetworkType socialNetworkType = AppUtils.SocialNetworkType.values()[nSocialNetworkType];
				String socialNetwork = String.valueOf(socialNetworkType); 
				R66Log.debug(Native.class, "Native.RequestSocialNetworkConfirmation(): socialNetworkType = " + socialNetwork);
				if (getTopActivity() != null && getTopActivity() instanceof R66ActionBarActivity) {
					((R66ActionBarActivity)getTopActivity()).requestSocialNetworkConfirmation(socialNetworkType, forceSignIn);
				}
	        }
		});
	}
	
	/**
	 * Forwarded on the UI thread only when an R66ActionBarActivity is on top; the reply comes back
	 * through sendPermissionRequestConfirmation.
	 */
	private static void RequestPermission(final int permissionType) {
		AppUtils.runOnUIThread(new Runnable() {
			
	        public void run() {
				R66Log.debug(Native.class, "Native.RequestPermission(): permissionType = " + permissionType);
				if (getTopActivity() != null && getTopActivity() instanceof R66ActionBarActivity) {
					((R66ActionBarActivity)getTopActivity()).requestPermission(permissionType);
				}
	        }
		});
	}
	
	/**
	 * Runs synchronously on the calling thread. The type index must be a valid ordinal, and the
	 * answer is false when no R66ActionBarActivity is on top.
	 */
	private static boolean IsEmailPermissionGranted(int nSocialNetworkType) {
		AppUtils.SocialNetworkType socialNetworkType = AppUtils.SocialNetworkType.values()[nSocialNetworkType];
		String socialNetwork = String.valueOf(socialNetworkType); 
		R66Log.debug(Native.class, "Native.IsEmailPermissionGranted(): socialNetworkType = " + socialNetwork);
		if (getTopActivity() != null && getTopActivity() instanceof R66ActionBarActivity) {
			return ((R66ActionBarActivity)getTopActivity()).isEmailPermissionGranted(socialNetworkType);
		}
		return false;
	}
	
	private static void PromptForEmailPermission(final int nSocialNetworkType) {
		AppUtils.runOnUIThread(new Runnable() {
			
	        public void run() {
				AppUtils.SocialNetworkType socialNetworkType = AppUtils.SocialNetworkType.values()[nSocialNetworkType];
				String socialNetwork = String.valueOf(socialNetworkType); 
				R66Log.debug(Native.class, "Native.PromptForEmailPermission(): socialNetworkType = " + socialNetwork);
				if (getTopActivity() != null && getTopActivity() instanceof R66ActionBarActivity) {
					((R66ActionBarActivity)getTopActivity()).promptForEmailPermission(socialNetworkType);
				}
	        }
		});
	}
	
	/**
	 * Uses the same ordinal lookup as the other social network requests and is dropped unless an
	 * R66ActionBarActivity is on top.
	 */
	private static void PostSocialNetworkMessage(final int nSocialNetworkType, final String message) {
	
		AppUtils.runOnUIThread(new Runnable() {
			
	        public void run() {
				AppUtils.SocialNetworkType socialNetworkType = AppUtils.SocialNetworkType.values()[nSocialNetworkType];
				
				String socialNetwork = String.valueOf(socialNetworkType); 
				
				R66Log.debug(Native.class, "Native.PostSocialNetworkMessage() - socialNetworkType: " + socialNetwork + "; message: " + message);
				
				if (getTopActivity() != null && getTopActivity() instanceof R66ActionBarActivity) {
					((R66ActionBarActivity)getTopActivity()).postSocialNetworkMessage(socialNetworkType, message);
				}
	        }
		});
	}
	
	/**
	 * Both checks read the top activity at the moment of the call; a null top activity gives
	 * false.
	 */
	private static boolean IsInMapView() {
		
		return getTopActivity() != null && getTopActivity() instanceof MainMapActivity;
	}
	
	public static boolean IsInWebView() {
		
		return getTopActivity() != null && getTopActivity() instanceof GenericWebViewActivity;
	}
	
	
	/**
	 * The path is logged at once, and the log is saved later through the application on the UI
	 * handler.
	 */
	private static void SaveDeviceLog(final String sFilePath) {
		R66Log.debug(Native.class, "Native.SaveDeviceLog(): path = " + sFilePath);
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				R66Application.getInstance().SaveDeviceLog(sFilePath);
			}
		});
	}

	
	public static MainMapActivity getMapActivity() {
		
		return mainMapActivity;
	}
	
	/**
	 * Registers the map activity that the map-related callbacks use; passing null turns those
	 * callbacks into no-ops.
	 */
	public static void setMapActivity(MainMapActivity activity) {
		
		Native.mainMapActivity = activity;
	}
	
	native public static void JNISetContactInfo();

	native public static void JNIStartGroupOfFields();

	native public static void JNIEndGroupOfFields();

	native public static void JNICreateContactInfo();

	/**
	 * Callers compare plain ints with these ordinals, so the order SendFeedback 0, Contacts 1,
	 * SaveContacts 2, SendLandmark 3, Call 4 is fixed by the engine.
	 */
	public enum UnmanagedViewType {
		EUVTSendFeedback, EUVTContacts,  EUVTSaveContacts, EUVTSendLandmark,EUVTCall
    }
	
	public native static void JNICreateUnmanagedViewFailed (final int unmanagedViewType);
	
	native public static void JNIAddField(int id, String data);
    
    /**
     * Handles the two view types that come with landmark bytes: save-contact and send-landmark.
     * Any other type is ignored here and gets no failure report.
     */
    private static void createUnmanagedView(final int unmanagedViewType, byte [] landmarkData) {	
    	
    	if (unmanagedViewType ==  UnmanagedViewType.EUVTSaveContacts.ordinal()) {
			R66Application.getInstance().getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					ContactDataField contactFieldData = new ContactDataField();
					try {
					    // A buffer that cannot be read as a contact raises IOException; the engine
					    // is then told about the failure instead of a contact screen opening.
					    contactFieldData.readContactFromBuffer(landmarkData);
						
						performAction(unmanagedViewType, contactFieldData);
						
					} catch (IOException e) {
						String error = String.valueOf(e.getClass());
						R66Log.error(Native.class, error + " in Get Contact Data ");
						createUnmanagedViewFailed(unmanagedViewType);
					}
				}
			});
    	}
    	else if (unmanagedViewType == UnmanagedViewType.EUVTSendLandmark.ordinal()) { 
    		
        	// The landmark text is built on the calling thread before posting. It may be null, and
        	// it is still passed on to performAction.
        	final String destination = formatLandmarkDataForMessage(landmarkData);
        	
			R66Application.getInstance().getUIHandler().post(new Runnable() {
				@Override
				public void run() {
					performAction(unmanagedViewType, destination);
				}
			});
    	}
	}
    
    /**
     * Reports a failed view back to the engine on the engine handler, so the engine hears about it
     * after tasks already queued.
     */
    public static void createUnmanagedViewFailed(final int unmanagedViewType) {
    	
    	R66Application.getInstance().getEngineHandler().post(new Runnable() {
			@Override
			public void run() {
				JNICreateUnmanagedViewFailed(unmanagedViewType);
			}
		});
    }

	
	
	/**
	 * Handles the feedback and contact-picker types; other types are ignored. Feedback requires
	 * the top activity to be an R66Activity because of the cast.
	 */
	private static void createUnmanagedView(final int unmanagedViewType) {
		R66Log.debug(Native.class, "Native.createUnmanagedView(): viewType = " + unmanagedViewType);
		 final int viewType = unmanagedViewType;
    	R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				
				if(viewType == UnmanagedViewType.EUVTSendFeedback.ordinal()){
					if (getTopActivity() != null) {
						((R66Activity)getTopActivity()).sendFeedback(viewType);
					}
				} else if(viewType == UnmanagedViewType.EUVTContacts.ordinal()){
				
					if (getTopActivity() != null) {
            		
						// Opens a chooser for picking a contact and starts it with request code
						// 100, so the activity can recognize the result.
						Intent intent = Intent.createChooser(new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI), getTopActivity().getResources().getString(R.string.eStrSelect));
						getTopActivity().startActivityForResult(intent,100);
					}
				}

			}
		});
	}
	
	/**
	 * Only the call type is handled. When makePhoneCall reports false, the engine receives a
	 * failure for that view type.
	 */
	private static void createUnmanagedView(final int unmanagedViewType, final String uri) {
		R66Log.debug(Native.class, "Native.createUnmanagedView(): viewType = " + unmanagedViewType + ", sParam = " + uri);
    	R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if(unmanagedViewType == UnmanagedViewType.EUVTCall.ordinal()) {
	    			boolean result = AppUtils.makePhoneCall(uri,(R66Activity)getTopActivity(), unmanagedViewType);
	    			if(!result) {
					    createUnmanagedViewFailed(unmanagedViewType);
					}
				}	
			}
		});
	}
	
	/**
	 * With WRITE_CONTACTS granted, the insert-contact screen starts at once with request code 1,
	 * and a false result is reported as a failure. Without it, the contact is stored as pending on
	 * the activity before the permission is requested with request code 3. Nothing happens unless
	 * an R66ActionBarActivity is on top.
	 */
	private static void performAction(int view_type, ContactDataField contact_data_field) {
		if (view_type ==  UnmanagedViewType.EUVTSaveContacts.ordinal()) {
			if (topActivity != null && topActivity instanceof R66ActionBarActivity) {
				
				final int viewType = view_type;
				final ContactDataField contactData = contact_data_field;
				
				if (((R66ActionBarActivity)topActivity).checkPermission("android.permission.WRITE_CONTACTS")) {
					boolean result = ContactsUtil.startInsertContactActivity((R66Activity)getTopActivity(), 1, contact_data_field); 
					if(!result){
						createUnmanagedViewFailed(view_type);
					}
				} else {
					R66Application.getInstance().getUIHandler().post(new Runnable() {
						
						public void run() {
							((R66ActionBarActivity)topActivity).setPendingContactDataField(viewType, contactData);
				            ((R66ActionBarActivity)topActivity).requestPermission("android.permission.WRITE_CONTACTS", 3);
				        }
					});
				}
			}
		}
	}
	/**
	 * Opens the send-landmark dialog on the top activity, which must be an R66Activity, and
	 * reports a failure when the dialog returns false. With no top activity nothing is reported.
	 */
	private static void performAction(int view_type, String landmakData) {
		if (view_type ==  UnmanagedViewType.EUVTSendLandmark.ordinal()) {
			if (getTopActivity() != null) {
				boolean res = ((R66Activity)getTopActivity()).showSendLandmarkDialog(landmakData, view_type);
				if(!res){ 
					createUnmanagedViewFailed(view_type);
				}
			}
		}
	}
	
	/**
	 * The contact building calls are all posted to the engine handler, so they run in call order,
	 * for example startGroupOfFields, several addField calls, endGroupOfFields.
	 */
	public static void searchContact() {

		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			@Override
			public void run() {
				JNISetContactInfo();
			}
		});
	}
	
	public static void startGroupOfFields() {

		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			@Override
			public void run() {
				JNIStartGroupOfFields();
			}
		});
	}
	
	public static void endGroupOfFields() {

		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			@Override
			public void run() {
				JNIEndGroupOfFields();
			}
		});
	}
	
	public static void createContactInfo() {

		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			@Override
			public void run() {
				JNICreateContactInfo();
			}
		});
	}
	
	public static void addField(final int id, final String data) {

		R66Application.getInstance().getEngineHandler().post(new Runnable() {
			@Override
			public void run() {
				JNIAddField(id, data);
			}
		});
	}
	
	/**
	 * The ID is only logged. A top web view activity reloads its page, and any other screen
	 * ignores the update.
	 */
	public static void onWebViewUpdateURL(long id, final String url) {
		R66Log.debug(Native.class, "onWebViewUpdateURL: {0} {1}", id, url);
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				
				if(IsInWebView()) {
					((GenericWebViewActivity) getTopActivity()).loadWebPage();
				}
			}
		});
	}
	
	/**
	 * Returns the engine's answer, or false when execute() yields null.
	 */
	public static boolean makeKeyboardVisible() {
		
		Boolean result = null;
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				
				return JNIMakeKeyboardVisible();
			} 
		};
		
		result = task.execute();
		
		 return (result != null) ? result.booleanValue(): false;
	}
	
	native public static boolean JNIMakeKeyboardVisible();
	
	public static void setMapVisible(boolean aVisibility) {
		mapVisible = aVisibility;
	}
	
	public static boolean isMapVisible() {
		return mapVisible;
	}
	
	
	
/**
 * data must not be null, because replace is called on it for logging. The line breaks are replaced
 * by spaces so the log stays on one line; the engine receives the original text.
 */
public static void setWebAppData(final String data) {
		
		Log.d(TAG, "Native.setWebAppData(): data = " + data.replace("\r\n", " ").replace("\n", " "));
				
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				
				JNISetWebAppData(data);
				
				return null;
			}
		};
		
		task.execute();
	}
	
	native public static void JNISetWebAppData(String data);
	
	/**
	 * Returns the engine's setting, with 0 for a null result.
	 */
	public static int getMapColorSetting() {
		Integer value;
		
	EngineCall<Integer> task = new EngineCall<Integer>() {
			
			@Override
			protected Integer callEngine() {
		
				return JNIGetMapColorSetting();
			}
		};
			
		value = task.execute();	
		
		return (value != null) ? value: 0;
	}
	
	native public static int JNIGetMapColorSetting();
	
	/**
	 * Defaults to true when execute() yields null, the same fallback as isTTSVoice.
	 */
	public static boolean getUseMetric() {
		Boolean value;
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
				
				@Override
				protected Boolean callEngine() {
			
					return JNIGetUseMetric();
				}
			};
				
		value = task.execute();	
		
		return (value != null) ? value: true;
	}
	
	native private static final boolean JNIGetUseMetric();
	
	public static void mediaCardEvent(final boolean bEnable) {
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){
			
			@Override
			public void run() {
				
				JNIMediaCardEvent(bEnable);
				
			}
		});
	}
	
	
	native public static void JNIMediaCardEvent(boolean bEnable);
	
	public static void saveLastKnownPosition(){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){
			
			@Override
			public void run() {
				
				JNISaveLastKnownPosition();	
			}
		});
	}
	
	native public static void JNISaveLastKnownPosition();
	
	public static String getEmailSubject(final String uiRevision, final int emailType){

		EngineCall<String> task = new EngineCall<String>() {
			
			@Override
			protected String callEngine() {
					
				return JNIGetEmailSubject(uiRevision, emailType);
			}
		};
				
		String value = task.execute();	
		
		return value;	
	}
	
	native public static String JNIGetEmailSubject(String uiRevision, int emailType);
	
	
	/**
	 * Shuts down the native platform first and then the EGL wrapper, both inside one EngineCall,
	 * so the EGL state outlives the platform teardown.
	 */
	public static void uninitializePlatform(){
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
					
				JNIUninitializePlatform();
				UnInitialize();
				
				return null;
			}
		};
				
				task.execute();	
	}
	
	/**
	 * The return type is a Boolean object, but a null result is turned into false, so callers
	 * never receive null.
	 */
	public static Boolean isFirstAppRun(){
		
		Boolean value;
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
					
				return JNIIsFirstAppRun();
			}
		};
				
		value = task.execute();	
		
		return (value != null) ? value.booleanValue(): false;
	}
	
	native public static boolean JNIIsFirstAppRun();

	public static void initializeGps(){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){

			@Override
			public void run() {
				JNIInitializeGps();
			}
		});
	}
	
	native public static void JNIInitializeGps();
	
	public static void synchronizeKeys(){ 
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
					
				JNISynchronizeKeys();
				return null;
			}
		};
				
				task.execute();	
	}
		
	native private static void JNISynchronizeKeys();

	/**
	 * Returns the engine's answer for the button ID, with false when execute() yields null.
	 */
	public static boolean onHardwareButtonPressed(final int buttonId) {
		Boolean value;
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			public Boolean callEngine() {
			
				return JNIOnHardwareButtonPressed(buttonId) ? Boolean.TRUE: Boolean.FALSE;
			}
		}; 
		
		value = task.execute();
		
		 return (value != null) ? value.booleanValue(): false;
	}
	
	native public static boolean JNIOnHardwareButtonPressed(int buttonId);
	
	/**
	 * Each has... flag tells the engine whether the matching value is meaningful. All values are
	 * captured and posted together so they arrive as one fix.
	 */
	public static void setGpsPosition(final long fixTimeMs, final long deltaTimeMs, final double latitudeDeg, final double longitudeDeg,
			final boolean hasAltitude,final double altitudeMeters,
			final boolean hasAccuracy, final double accuracyMeters,
			final boolean hasBearing, final double bearingDeg,
			final boolean hasSpeed, final double speedMetersPerSec,
			final int method){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){

			@Override
			public void run() {

				JNISetGpsPosition(fixTimeMs, deltaTimeMs, latitudeDeg, longitudeDeg, hasAltitude, altitudeMeters, hasAccuracy, accuracyMeters, hasBearing, bearingDeg, hasSpeed, speedMetersPerSec, method);
				
			}
		});
	}
		
	native public static void JNISetGpsPosition(long fixTimeMs, long deltaTimeMs, double latitudeDeg, double longitudeDeg,
			boolean hasAltitude, double altitudeMeters,
			boolean hasAccuracy, double accuracyMeters,
			boolean hasBearing, double bearingDeg,
			boolean hasSpeed, double speedMetersPerSec,
			int method);
		
	public static void setGpsStatus(final int gpsStatus){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){

			@Override
			public void run() {

				JNISetGpsStatus(gpsStatus);
			}
		});
	}
		
	native public static void JNISetGpsStatus(int status);

	public static void startGpsSatellite(){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){

			@Override
			public void run() {
				
				JNIStartGpsSatellite();
			}
		});
	}
	
	native public static void JNIStartGpsSatellite();

	
	
	/**
	 * Posted to the engine handler like startGpsSatellite, so the two run in call order.
	 */
	public static void setGpsSatellite(final int prn, final double azimuth, final double elevation, final double strength, final boolean inFix){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){

			@Override
			public void run() {
				
				JNISetGpsSatellite(prn, azimuth, elevation, strength, inFix);
			}
		});
	}

	native public static void JNISetGpsSatellite(int prn, double azimuth, double elevation, double strength, boolean inFix);
	
	/**
	 * The engine's int result is ignored because the call runs later on the engine handler.
	 */
	public static void showSearchResultOnMap(final byte[] landmarkData, final int itemStatus){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){

			@Override
			public void run() {
				JNIEngineShowSearchResultOnMap(landmarkData,itemStatus);
			}
		});
	}

	public static native void JNISetDeviceScreenProperties(final int w, final int h, int statusBar, int mDevicePrefferedOrientation);
	
	/**
	 * The four values reach the engine inside one EngineCall.
	 */
	public static final void setDeviceScreenProperties(final int w, final int h, int statusBar, int mDevicePrefferedOrientation){
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
					
				JNISetDeviceScreenProperties(w, h, statusBar, mDevicePrefferedOrientation);
				
				return null;
			}
		};
				
		task.execute();	
	}
	
	native public static boolean JNIIsStatusBarShownInMapView();
	
	/**
	 * Assumes the status bar is shown (true) when execute() yields null.
	 */
	public static boolean isStatusBarShownInMapView() {
		Boolean shown;
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
					
				return JNIIsStatusBarShownInMapView();
			}
		};
				
		shown = task.execute();	
		
		return (shown != null) ? shown: true;
	}
	
	/**
	 * Heading, pitch and roll are posted together; setCompassDataUnavailable goes through the same
	 * handler, so their relative order is kept.
	 */
	public static void setCompassData(final double TrueHeading, final double Pitch, final double Roll){
	
		R66Application.getInstance().getEngineHandler().post(new Runnable(){
			
			@Override
			public void run() {
				JNISetCompassData(TrueHeading, Pitch, Roll);
			}
		});
	}
	
	native public static void JNISetCompassData(double trueHeading,double pitch,double roll);
	
	public static void setCompassDataUnavailable(){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){		
			@Override
			public void run() {
				JNISetCompassDataUnavailable();
			}
		});	
	} 
	
	native public static void JNISetCompassDataUnavailable();
	
	/**
	 * Runs the hint change for the given search bar ID on the UI thread.
	 */
	private static void onChangeSearchBarHintValue(long searchBarId) {
		
		AppUtils.runOnUIThread(new Runnable() {
			
	        public void run() {
	        	SearchBarData.didChangeHintValue(searchBarId);
	        }
		});
	}
	
	/**
	 * Finds the activity with the given ID; -1 means not found, and then nothing is closed.
	 * Otherwise every activity above that index is closed.
	 */
	private static void popToView(final long activityId) {
		
		AppUtils.runOnUIThread(new Runnable() {
		
			@Override
			public void run() {
				final int index = R66GenericActivity.getActivityIndexById(activityId);
				if (index != -1) {
					R66GenericActivity.closeAllActivitiesAfterIndex(index);
				}
				
			}
		});
	}
	
	/**
	 * Shows the map from the current activity when one is in the foreground. While the app is in
	 * the background, the same runnable is queued and runs again when setCurrentActivity next
	 * switches from null.
	 */
	private static void popToMap() {
		
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if(currentActivity != null) {
					MainMapActivity.showForNavigation(currentActivity, true);
				} else {
					waitForForegroundSwitch(this);
				}
			}
		});
	}
	
	public static void setRemoteNotificationId(final String id) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISetRemoteNotificationId(id);
				return null;
			}
		};
		
		task.execute();
	}
	
	public static native void JNISetRemoteNotificationId(String id);
	
	public static void setBackgroundViewVisibilityState(final boolean visibilityState) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISetBackgroundViewVisibilityState(visibilityState);
				return null;
			}
		};
		
		task.execute();
	}
	
	public static void setPopoverGridViewVisibilityState(final boolean visibilityState) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISetPopoverGridViewVisibilityState(visibilityState);
				return null;
			}
		};
		
		task.execute();
	}
	
	public static void createBackgroundView() {
		
		R66Log.debug(Native.class, "Native.createBackgroundView()");
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNICreateBackgroundView();
				return null;
			}
		};
		
		task.execute();
	}
	
	public static native void JNICreateBackgroundView();
	
	public static native void JNISmartMagneticCarKitState(final boolean state, final boolean withAction);
	
	public static native boolean JNIShowCarModeGridView();
	
	public static native void JNISetBackgroundViewVisibilityState(final boolean visibilityState);
	
	public static native void JNISetPopoverGridViewVisibilityState(boolean visibilityState);
	
	/**
	 * Maps the font scale to a size class: below 1.0 is small, above 1.1 is large, and anything in
	 * between, 1.0 and 1.1 included, is normal. Example: 0.85 sends 0, 1.05 sends 1, 1.15 sends 2.
	 */
	public static void setNavigationTextSize(final float fontScale) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				
				int textSize = ETextSize.ETextSizeNormal.ordinal();
				if (fontScale < 1.0f) {
					textSize = ETextSize.ETextSizeSmall.ordinal();
				}
				if (fontScale > 1.1f) {
					textSize = ETextSize.ETextSizeLarge.ordinal();
				}
				JNISetNavigationTextSize(textSize);
				
				return null;
			}
		};
		
		task.execute();
	}
	
	public static native void JNISetNavigationTextSize(int textSize);
	
	/**
	 * Exit is handled by the map activity on the UI handler; with no map activity the request does
	 * nothing.
	 */
	public static void ExitApplication() {
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (getMapActivity() != null) {
					getMapActivity().exitApplication();
				}
			}
		});
	}
	
	/**
	 * Returns the engine's answer, or false when execute() yields null; showCarModeGridView
	 * follows the same rule.
	 */
	public static boolean magneticFieldDetectionIsDesired() {
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
					
				return JNIMagneticFieldDetectionIsDesired();
			}
		};
				
		Boolean value = task.execute();	
		
		return (value != null) ? value.booleanValue(): false;
	}
	
	native public static boolean JNIMagneticFieldDetectionIsDesired();
	
	public static void setDefaultScreenState(final boolean defaultScreenState) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISetDefaultScreenState(defaultScreenState);
				return null;
			}
		};
		
		task.execute();
	}
	
	public static void setDefaultApplicationState(final boolean defaultApplicationState) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISetDefaultApplicationState(defaultApplicationState);
				return null;
			}
		};
		
		task.execute();
	}
	
	public static boolean showCarModeGridView() {
		
		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				return JNIShowCarModeGridView();
			}
		};
		
		Boolean value = task.execute();
		
		return (value != null) ? value.booleanValue(): false;
	}
	
	public static void smartMagneticCarKitState(final boolean state, final boolean withAction) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISmartMagneticCarKitState(state, withAction);
				return null;
			}
		};
		
		task.execute();
	}
	
	public native static void JNISetDefaultScreenState(boolean state);

	public native static void JNISetDefaultApplicationState(boolean state);

	private static void SetMagneticFieldDetectionState(final boolean state) {
	}
	
	/**
	 * Each listener waits for one confirmation of its network type and is removed once notified.
	 */
	private static List<ISocialNetworkListener> socialNetworkListeners = new ArrayList<ISocialNetworkListener>();
	
	/**
	 * Notifies the listeners whose type equals networkType and removes them, using the iterator so
	 * removal is allowed during the loop. Only after that is the engine told, through an
	 * EngineCall, with the network's ordinal.
	 */
	public static void sendSocialNetworkConfirmation(final boolean canUseSocialNetwork, final AppUtils.SocialNetworkType networkType, final String userName, final String userNickName, final String userId, final String userEmail) {
		
		String socialNetwork = String.valueOf(networkType);
		R66Log.debug(Native.class, "Native.socialNetworkConfirmation(): canUseSocialNetwork = " + canUseSocialNetwork + ", networkType = " + socialNetwork + ", userName = " + userName + ", userNickName = " + userNickName + ", userId = " + userId + ", userEmail = " + userEmail);
		
		// notify and drop the listeners registered for this network
		Iterator<ISocialNetworkListener> iterator = socialNetworkListeners.iterator();
		while (iterator.hasNext()) {
			ISocialNetworkListener listener = iterator.next();
			if (listener.getType() == networkType) {
				listener.onSocialNetworkConfirmation(canUseSocialNetwork, userName);
				iterator.remove();
			}
		}
		
		int listenersCount = socialNetworkListeners.size();
		R66Log.debug(Native.class, "Native.socialNetworkConfirmation(): socialNetworkListeners.size() = " + listenersCount);
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISendSocialNetworkConfirmation(canUseSocialNetwork, networkType.ordinal(), userName, userNickName, userId, userEmail);
				return null;
			}
		};
		
		task.execute();
	}
	
	public static void sendPermissionRequestConfirmation(final boolean permissionGranted, final int permissionType) {
		
		R66Log.debug(Native.class, "Native.sendPermissionRequestConfirmation(): permissionGranted = " + permissionGranted + ", permissionType = " + permissionType);
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNISendPermissionRequestConfirmation(permissionGranted, permissionType);
				return null;
			}
		};
		
		task.execute();
	}
	
	/**
	 * Uses identity, not equals, to skip a listener that is already registered, so adding the same
	 * object twice keeps a single entry.
	 */
	public static void addSocialNetworkListener(ISocialNetworkListener listener) {
		
		for (ISocialNetworkListener registeredListener : socialNetworkListeners) {
			if (registeredListener == listener) {
				return;
			}
		}
		
		socialNetworkListeners.add(listener);
		
		int listenersCount = socialNetworkListeners.size();
		R66Log.debug(Native.class, "Native.addSocialNetworkListener(): socialNetworkListeners.size() = " + listenersCount);
	}
	
	/**
	 * All slider requests run on the UI thread and are ignored while no map activity is
	 * registered.
	 */
	private static void displaySlider(final float minValue, final float maxValue, final float crtValue, final String crtLabel, final boolean play, final double speed, final boolean bDisplayPlayPauseButton, final int x, final int y, final int width) {
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (mainMapActivity != null) {
					mainMapActivity.displaySlider(minValue, maxValue, crtValue, crtLabel, play, speed, bDisplayPlayPauseButton, x, y, width);
				}
			}
		});
	}
	
	private static void hideSlider() {
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (mainMapActivity != null) {
					mainMapActivity.hideSlider();
				}
			}
		});
	}
	
	private static void updateSliderValue(final float value, final String label) {
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (mainMapActivity != null) {
					mainMapActivity.updateSliderValue(value, label);
				}
			}
		});
	}
	
	private static void updatePlayPauseButtonState(final boolean bVideoLogIsPlaying) {
		AppUtils.runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				if (mainMapActivity != null) {
					mainMapActivity.updatePlayPauseButtonState(bVideoLogIsPlaying);
				}
			}
		});
	}
	
	/**
	 * User slider changes go back to the engine as started, updated and completed calls, each in
	 * its own EngineCall.
	 */
	public static void onSliderUpdateStarted() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNIOnSliderUpdateStarted();
				return null;
			}
		};
		
		task.execute();
	}
	
	public static void onSliderUpdated(final float value) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNIOnSliderUpdated(value);
				return null;
			}
		};
		
		task.execute();
	}
	
	public static void onSliderUpdateCompleted() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				JNIOnSliderUpdateCompleted();
				return null;
			}
		};
		
		task.execute();
	}
	
	public static native void JNIOnSliderUpdateStarted();
	
	public static native void JNIOnSliderUpdated(float value);
	
	public static native void JNIOnSliderUpdateCompleted();
	
	public native static void JNINotifyUpdateDuringNightTriggered();
	
	/**
	 * Always answers true after logging; the engine is never told the GPS service cannot be
	 * enabled.
	 */
	static private boolean JNICallback_EnableGpsService() {
		R66Log.info(Native.class, "Native.JNICallback_EnableGpsService()" );
		return true;
	}
	
	static private void JNICallback_DisableGpsService() {
		R66Log.info(Native.class, "Native.JNICallback_DisableGpsService()" );
	}
	
	static private boolean JNICallback_IsPositionSourceAvailable() {
		R66Log.info(Native.class, "Native.JNICallback_IsPositionSourceAvailable()" );
		return true;
	}

	/**
	 * The busy indicator callbacks cast the current activity to R66ActionBarActivity on the UI
	 * handler, and they do nothing while no activity is in the foreground.
	 */
	static private void JNICallback_showBusyIndicator(long l)
	{
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (currentActivity != null) {
					((R66ActionBarActivity)currentActivity).setProgressViewVisibility(true);
				}
			}
		});
	}

	static private void JNICallback_hideBusyIndicator(long l)
	{
		R66Log.info(Native.class, "Native.JNICallback_hideBusyIndicator()" );
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (currentActivity != null) {
					((R66ActionBarActivity)currentActivity).setProgressViewVisibility(false);
				}
			}
		});
	}
	
	/**
	 * A single entry point that shows or hides the progress view according to bShow.
	 */
	private static void ShowBusyIndicator(final boolean bShow) {
		R66Log.info(Native.class, "Native.ShowBusyIndicator()" );
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				if (currentActivity != null) {
					((R66ActionBarActivity)currentActivity).setProgressViewVisibility(bShow);
				}
			}
		});
	}

	native public final static void JNIGpsAvailabilityUpdated();

	public final static void gpsAvailabilityUpdated(){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){		
			
			@Override
			public void run() {
				
				JNIGpsAvailabilityUpdated();
			}
		});
	}

	native public static void JNIWebLBSNotifyBrowserClosed();

	public final static void webLBSNotifyBrowserClosed(){
		
		R66Application.getInstance().getEngineHandler().post(new Runnable(){		
			
			@Override
			public void run() {
				
				JNIWebLBSNotifyBrowserClosed();
			}
		});
	}
	
	/**
	 * Returns the engine's answer, with false on a null result; isRoute66UriScheme uses the same
	 * fallback.
	 */
	public static boolean canHandleUrl(final String url) {

		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				
				return JNICanHandleUrl(url);
			}
		}; 
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	public static native boolean JNICanHandleUrl(String url);
	
	public static boolean isRoute66UriScheme(final String url) {

		EngineCall<Boolean> task = new EngineCall<Boolean>() {
			
			@Override
			protected Boolean callEngine() {
				
				return JNIIsRoute66UriScheme(url);
				
			}
		}; 
		
		Boolean result = task.execute();
		
		return (result != null) ? result: false;
	}
	
	public static native boolean JNIIsRoute66UriScheme(String url);
	
	/**
	 * Returns the engine's identifier, or null when execute() yields nothing.
	 */
	public static String GetEngineUUID() {
		
		String result = null;
		
		EngineCall<String> task = new EngineCall<String>() {
			
			@Override
			protected String callEngine() {
				
				return JNIGetEngineUUID();
			}
		}; 
		
		result = task.execute();
		
		return result;
	}
	
	public static native String JNIGetEngineUUID();
	
	public static void sendLowMemoryInfoReport(final String report) {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				
				JNISendLowMemoryInfoReport(report);
				
				return null;
			}
		};
		
		task.execute();
	}
	
	public static native void JNISendLowMemoryInfoReport(String report);
	
	/**
	 * Saves the engine's state through one EngineCall; the caller does not get a result.
	 */
	public static void saveAppState() {
		
		EngineCall<Void> task = new EngineCall<Void>() {
			
			@Override
			protected Void callEngine() {
				
				JNISaveAppState();
				
				return null;
			}
		};
		
		task.execute();
	}
	
	public static native void JNISaveAppState();
	
	/**
	 * Runs on the calling thread and casts the top activity to R66Activity, so an R66Activity must
	 * be on top.
	 */
	public static void sendReportByMail(final String report) {
		
		((R66Activity)topActivity).sendNativeCrashEmail(report);
	}
	/**
	 * The download methods pass their arguments straight to the application's background download
	 * service and return its results unchanged.
	 */
	public static long DownloadMapNow(String mapName, String url, String absoluteFolderDestination, String filename, String checksum, boolean isWifiNeeded, boolean isResumeNeeded) {
		return (R66Application.getInstance().getBackgroundDownloadService().DownloadMapNow(mapName, url, absoluteFolderDestination, filename, checksum, isWifiNeeded, isResumeNeeded));
	}
	public static void CancelMapDownload(long downloadID) {
		R66Application.getInstance().getBackgroundDownloadService().CancelMapDownload(downloadID);
	}
	public static long getDownloadedBytesSoFar(long downloadID) {
		return R66Application.getInstance().getBackgroundDownloadService().getDownloadedBytesSoFar(downloadID);
	}
	public static int getDownloadStateForId(long downloadID) {
		return R66Application.getInstance().getBackgroundDownloadService().getDownloadStateForId(downloadID);
	}
	public static long getTotalBytesToDownload(long downloadID) {
		return R66Application.getInstance().getBackgroundDownloadService().getTotalToBeDownloaded(downloadID);
	}	
	
	public static native void JNINotifyDownloadStatus(long downloadID, int downloadState,long downloadedBytesSoFar, long totalToBedownloadedBytes);
	
	/**
	 * Starts the app's own launch intent with the launcher category added. A null context, package
	 * manager or launch intent means nothing is started.
	 */
	public static void ExecuteScheduledJob(Context context) {
		if (context != null) {
			PackageManager pm = context.getPackageManager();
	        if (pm != null) {
	            Intent launchIntent = pm.getLaunchIntentForPackage(
	            		context.getPackageName());
	            if (launchIntent != null) {
	            	launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	                context.startActivity(launchIntent);
	            }
	        }
		}
	}
	/**
	 * Returns the service's answer for registering the download ID.
	 */
	public static boolean AddDownloadID(long downloadID) {
		return (R66Application.getInstance().getBackgroundDownloadService().AddId(downloadID));
	}
	public static void RemoveDownloadId(long downloadID) {
		R66Application.getInstance().getBackgroundDownloadService().RemoveId(downloadID);
	}
	
	public static void RequestStatusNotification() {
		R66Application.getInstance().getBackgroundDownloadService().RequestStatus();
	}

}
