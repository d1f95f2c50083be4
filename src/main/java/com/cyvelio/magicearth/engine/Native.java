/*
 * Bridges the app's Java side and a native engine library. It loads that library, keeps static UI
 * state the engine relies on (top, current and map activity, the EGL wrapper, a touch counter,
 * deferred tasks and social network listeners), and carries calls in both directions.
 * Java-to-engine calls go through JNI declarations: they are either posted to the engine handler
 * when no answer is needed, or wrapped in EngineCall.execute() when a value comes back, with a
 * null result replaced by a per-method default. The private static hooks, which nothing in this
 * class calls, are entry points for the native library; most of them move onto the UI handler or
 * AppUtils.runOnUIThread before touching activities, preferences or services. loadLibrary must
 * succeed before any JNI method is used, and hooks that need an activity skip, poll or queue their
 * work until the setters have registered one.
 */
package com.cyvelio.magicearth.engine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;

import com.cyvelio.magicearth.R;
import com.cyvelio.magicearth.actionbar.R66ActionBarActivity;
import com.cyvelio.magicearth.app.ISocialNetworkListener;
import com.cyvelio.magicearth.app.R66Activity;
import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.config.AppConfig;
import com.cyvelio.magicearth.egl.MapView;
import com.cyvelio.magicearth.egl.R66Egl;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.map.MainMapActivity;
import com.cyvelio.magicearth.mvc.R66GenericActivity;
import com.cyvelio.magicearth.mvc.SearchBarData;
import com.cyvelio.magicearth.network.OnlineModeHandler;
import com.cyvelio.magicearth.notifications.NotificationsWebViewActivity;
import com.cyvelio.magicearth.search2.contacts.ContactDataField;
import com.cyvelio.magicearth.search2.contacts.ContactsUtil;
import com.cyvelio.magicearth.settings.voices.VoicesManager;
import com.cyvelio.magicearth.tts.TTSPlayer;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.ByteBufferUtils;
import com.cyvelio.magicearth.util.CommonUIConstants;
import com.cyvelio.magicearth.util.R66Error;
import com.cyvelio.magicearth.util.ThemeManager;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class Native {
	/**
	 * These three constants are fixed once by the static initializer below.
	 * PLATFORM_LIBRARY_FILE_NAME is the file name System.mapLibraryName builds from
	 * NATIVE_LIBRARY_NAME, for example libNAME.so on Linux-based systems, and APPLICATION_LIB_DIR
	 * is the absolute directory searched by the first fallback in loadLibrary.
	 */
	public static final String NATIVE_LIBRARY_NAME;
	public static final String PLATFORM_LIBRARY_FILE_NAME;
	public static final String APPLICATION_LIB_DIR;
	private static final String DEFAULT_NATIVE_LIBRARY_NAME = "MagicEarthNative";
	/**
	 * Guards Initialize so that only the first call builds an R66Egl; UnInitialize sets it back to
	 * false.
	 */
	private static boolean initialized = false;
	private static boolean mapVisible = false;
	private static R66Egl r66egl = null;
	/**
	 * Becomes true after any load path succeeds, and from then on loadLibrary returns KNoError at
	 * once without trying again.
	 */
	private static boolean libraryLoaded = false;
	/**
	 * A plain static written only by setTopActivity. Posted UI runnables read it when they run,
	 * not when they are posted, so it may have changed in between; every use first checks it for
	 * null.
	 */
	private static Activity topActivity = null;
	static int missingResourcesDownloadProgress;
	/**
	 * Volatile because it is read from engine callbacks as well as the UI thread; a change away
	 * from null is what releases the tasks queued by waitForForegroundSwitch.
	 */
	private static volatile Activity currentActivity = null;
	/**
	 * Copy-on-write, so executeTasksWaitingForForegroundSwitch can remove entries while it
	 * iterates over a snapshot, and tasks may be added from any thread during that loop.
	 */
	private static List<Runnable> tasksWaitingForForegroundSwitch = new CopyOnWriteArrayList<Runnable>();
	/**
	 * A one-way flag: setAppIsAboutToExit sets it and nothing here clears it; once set,
	 * notifyWhenUiReadyForNextConfirmation stops posting to the engine.
	 */
	private static boolean appIsAboutToExit = false;
	private static boolean m_bUseSplitView = false;
	/**
	 * Listeners waiting for a single confirmation each: sendSocialNetworkConfirmation removes
	 * every listener it notifies, and addSocialNetworkListener refuses a listener that is already
	 * present, compared by identity.
	 */
	private static List<ISocialNetworkListener> socialNetworkListeners = new ArrayList<ISocialNetworkListener>();

	public static int surfaceWidth = 0;
	public static int surfaceHeigth = 0;

	/**
	 * Set through setMapActivity; the camera, startup, exit and touch hooks all check it for null
	 * before using it.
	 */
	static MainMapActivity mainMapActivity = null;
	/**
	 * Number of map-control tasks posted by updateMapControl that have not started yet; every read
	 * and write happens under the Native.class lock, and the task decrements it before it calls
	 * into the engine.
	 */
	static volatile int touchPending = 0;
	static boolean missingExtrasDownloadStarted = false;
	static boolean missingExtrasDownloadFinished = false;
	static DialogInterface.OnCancelListener missingResourcesCancelListener = null;

	static {
		// Runs once, when the class is loaded. It resolves the library name, the platform file
		// name and the application's native library directory, and logs the last two.
		String nativeLibraryName = DEFAULT_NATIVE_LIBRARY_NAME;
		if (nativeLibraryName == null) {
			nativeLibraryName = DEFAULT_NATIVE_LIBRARY_NAME;
		}
		NATIVE_LIBRARY_NAME = nativeLibraryName;
		PLATFORM_LIBRARY_FILE_NAME = System
				.mapLibraryName(NATIVE_LIBRARY_NAME);
		// Needs R66Application.getInstance() to return the live application, so nothing may touch
		// Native before the application object exists.
		APPLICATION_LIB_DIR = AppUtils.getApplicationNativeLibraryDirectory(
				R66Application.getInstance()).getAbsolutePath();

		R66Log.info(Native.class, "Found PLATFORM_LIBRARY_FILE_NAME = "
				+ PLATFORM_LIBRARY_FILE_NAME);
		R66Log.info(Native.class, "Found APPLICATION_LIB_DIR = "
				+ APPLICATION_LIB_DIR);
	}

	/**
	 * Only the exact ABI string "armeabi-v7a" yields 7; any other primary ABI yields 5. The value
	 * is used only in the log line of loadLibrary.
	 */
	public static final int getLibraryArmVersion() {
		if (Build.CPU_ABI.equals("armeabi-v7a")) {
			return 7;
		}
		return 5;
	}

	/**
	 * Loads the native library, falling back to explicit paths in the
	 * application and system library directories.
	 */
	public static R66Error loadLibrary() {
		// Tries three ways in order: the bundled library by its bare name, then an absolute path
		// in APPLICATION_LIB_DIR, then every entry of java.library.path. The first success sets
		// libraryLoaded; the result is KNoError on success and KNotFound when every attempt
		// failed.
		R66Error result = R66Error.KNoError;

		// Skips all loading once an earlier call has succeeded, so repeated calls are cheap and
		// never load the library twice.
		if (false == libraryLoaded) {
			R66Log.info(Native.class,
					"Native.loadLibrary() - Loading library ... ( ARMv"
							+ getLibraryArmVersion() + " )");

			// If a security manager is present, check whether it allows
			// linking the library. The outcome is only logged; loading is
			// attempted either way.
			SecurityManager sManager = System.getSecurityManager();
			if (null != sManager) {
				R66Log
						.info(Native.class,
								"Native.loadLibrary() - Security manager present. Checking library loading permission.");
				boolean bAllowLoadLibrary = false;
				try {
					// checkLink throws when linking is refused; any Throwable only leaves
					// bAllowLoadLibrary false, and loading still goes ahead below.
					sManager.checkLink(NATIVE_LIBRARY_NAME);
					bAllowLoadLibrary = true;
				} catch (Throwable t) {
					R66Log
							.error(
									Native.class,
									"Native.loadLibrary() - Security manager reported exception. ("
											+ t.getMessage() + ")");
				}

				R66Log
						.info(Native.class,
								"Native.loadLibrary() - Security manager reported library loading permission as '"
										+ bAllowLoadLibrary + "'.");
			}

			try {
				R66Log
						.info(Native.class,
								"Native.loadLibrary() - Trying to load bundled library ...");

				// Resolves the library through the platform's normal search by its bare name.
				// Catching Throwable, which includes UnsatisfiedLinkError, lets the fallbacks
				// below run instead of the error escaping.
				System.loadLibrary(NATIVE_LIBRARY_NAME);

				R66Log
						.info(Native.class,
								"Native.loadLibrary() - Successfully loaded bundled library.");

				libraryLoaded = true;
			} catch (Throwable t) {
				t.printStackTrace();
				R66Log
						.error(
								Native.class,
								"Native.loadLibrary() - Library loading failed (reason: "
										+ t.getMessage() + ").");
			}

			// If the bundled library could not be loaded, fall back to
			// loading it from the application libraries directory.
			if (false == libraryLoaded) {
				// Try searching for the lib file and loading it explicitly.
				R66Log
						.info(Native.class,
								"Native.loadLibrary() - [BACKUP] Trying to manually search and load native library [Application libraries directory].");

				// System.load needs a full path rather than a bare name, so the directory, the
				// separator and the mapped file name are joined here, giving
				// APPLICATION_LIB_DIR/libNAME.so.
				String applicationLibPath = APPLICATION_LIB_DIR
						+ File.separatorChar + PLATFORM_LIBRARY_FILE_NAME;
				try {
					R66Log.info(Native.class,
							"Native.loadLibrary() - [BACKUP] Trying to load '"
									+ applicationLibPath + "' ..");
					System.load(applicationLibPath);

					R66Log.info(Native.class,
							"Native.loadLibrary() - [BACKUP] Successfully loaded library '"
									+ applicationLibPath
									+ "' from application libs directory !");
					libraryLoaded = true;

					// Returns at once so the system-path search is never tried once this attempt
					// works.
					return R66Error.KNoError;
				} catch (Throwable t) {
					R66Log.warn(Native.class,
							"Native.loadLibrary() - [BACKUP] Could not load '"
									+ applicationLibPath + "' !");
				}
			}

			// Last fallback: search the system library paths.
			if (false == libraryLoaded) {
				// Try searching for the lib file and loading it explicitly.
				R66Log
						.info(Native.class,
								"Native.loadLibrary() - [BACKUP] Trying to manually search and load noative library [System libraries directory].");

				// Defaults apply when a property is unset: "." for the path list, ":" for the path
				// separator and "/" for the file separator.
				String pathList = System.getProperty("java.library.path", ".");
				String pathSep = System.getProperty("path.separator", ":");
				String fileSep = System.getProperty("file.separator", "/");
				// split treats pathSep as a regular expression. With ":" a list "a:b/" gives the
				// two entries "a" and "b/", and an empty list gives a single empty entry.
				String[] libPaths = pathList.split(pathSep);

				R66Log.info(Native.class,
						"Native.loadLibrary() - [BACKUP] Found "
								+ libPaths.length + " library path(s).");
				for (int i = 0; i < libPaths.length; i++) {
					// Just add a separator since the library path doesn't have
					// it.
					if (false == libPaths[i].endsWith(fileSep)) {
						// Given the entries "a" and "b/", this step turns "a" into "a/" and leaves
						// "b/" alone, so the candidate paths become "a/libNAME.so" and
						// "b/libNAME.so".
						libPaths[i] += fileSep;
					}

					R66Log.info(Native.class,
							"Native.loadLibrary() - [BACKUP] Looking in library path '"
									+ libPaths[i] + "'.");

					String fullLibPath = libPaths[i] + PLATFORM_LIBRARY_FILE_NAME;
					try {
						R66Log.info(Native.class,
								"Native.loadLibrary() - [BACKUP] Trying to load '"
										+ fullLibPath + "' ..");

						System.load(fullLibPath);

						R66Log.info(Native.class,
								"Native.loadLibrary() - [BACKUP] Successfully loaded library '"
										+ fullLibPath
										+ "' from system libs directory !");
						libraryLoaded = true;

						// Stops at the first directory whose file loads; later entries are not
						// tried.
						return R66Error.KNoError;
					} catch (Throwable t) {
						R66Log.warn(Native.class,
								"Native.loadLibrary() - [BACKUP] Could not load '"
										+ fullLibPath + "' !");
					}
				}
			}
		}

		// Reached when the library was already loaded, when the bundled load worked, or when every
		// fallback failed; only the last case maps to KNotFound.
		result = libraryLoaded ? R66Error.KNoError : R66Error.KNotFound;
		return result;
	}

	/**
	 * This hook and the download and init hooks after it only forward their argument to the engine
	 * manager inside a UI-handler runnable. The calling thread returns before the manager has seen
	 * the value.
	 */
	private static void OnResourcesDownloadConfirmation(final int listenerID) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Log
								.info(Native.class,
										"Native.OnResourcesDownloadConfirmation()");
						R66Application.getInstance().getEngineManager()
								.resourcesDownloadConfirmation(listenerID);
					}
				});
	}

	private static void OnResourcesDownloadStarted(final boolean hasProgress) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Log.info(Native.class,
								"Native.OnResourcesDownloadStarted()");
						R66Application.getInstance().getEngineManager()
								.downloadResourcesStarted(hasProgress);
					}
				});
	}

	private static void OnResourcesDownloadProgress(final int progress) {
		// progr is just a second final copy of progress, which the runnable captures.
		final int progr = progress;
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance().getEngineManager()
								.downloadResourcesProgress(progr);
					}
				});
	}

	private static void OnResourcesDownloadFinished(final int result) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance().getEngineManager()
								.downloadResourcesFinished(result);

					}
				});
	}

	private static void OnEngineInitFinished(final int result) {
		final int res = result;
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance().getEngineManager()
								.engineInitializationFinished(res);
					}
				});
	}

	/**
	 * Unmutes through the application on the UI thread; the calling thread does not wait for it.
	 */
	private static void OnUnmute() {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				R66Application.getInstance().unmute();
			}
		});
	}

	/**
	 * Does nothing unless firstTime is true, so only the first content update can signal that the
	 * map is ready.
	 */
	private static void OnMapContentUpdated(final boolean firstTime) {
		if (firstTime) {
			R66Application.getInstance().getUIHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							// Waits until the map activity is registered and its startup dialog is
							// showing; only then is mapReady called.
							if ( (mainMapActivity != null) &&
								 (mainMapActivity.isStartupDialogVisible() ) ) {
								mainMapActivity.mapReady();
							} else {
								// Re-posts this same runnable every 300 ms until both conditions
								// hold, with no limit on the number of retries.
								R66Application.getInstance().getUIHandler()
										.postDelayed(this, 300);
							}
						}
					});

		}
	}

	/**
	 * Speak and cancel are posted to the UI handler. The TTS queries that follow run directly on
	 * the calling thread and return the player's answer at once.
	 */
	private static void JNICallback_TTS_OnPlayerSpeak(final String text) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						VoicesManager.getInstance().getTTSPlayer().speak(text);
					}
				});
	}

	private static void JNICallback_TTS_OnPlayerCancel() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						VoicesManager.getInstance().getTTSPlayer().cancel();
					}
				});
	}

	private static boolean JNICallback_TTS_IsPhonemeSupported() {
		return VoicesManager.getInstance().getTTSPlayer().isPhonemeSupported();
	}

	/**
	 * Compares the three-letter ISO language of the player's current language with
	 * languageISOCode; countryISOCode is ignored. An English locale gives "eng", which matches
	 * "eng" but not "en", and a player with no language yields false.
	 */
	private static boolean JNICallback_TTS_IsLanguageSupportedByVoice(
			String languageISOCode, String countryISOCode) {
		boolean result = false;
		TTSPlayer player = VoicesManager.getInstance().getTTSPlayer();
		if (player.getLanguage() != null) {
			result = player.getLanguage().getISO3Language().equals(
					languageISOCode);
		}

		if (result) {
			R66Log
					.info(
							Native.class,
							"Native.JNICallback_TTS_IsLanguageSupportedByVoice(): Language supported. (languageCode = "
									+ languageISOCode + ")");
		}
		return result;
	}

	private static Locale JNICallback_TTS_GetSelectedEngineLanguage() {
		return VoicesManager.getInstance().getTTSPlayer().getSelectedLanguage();
	}

	private static Locale[] JNICallback_TTS_GetSupportedLanguages() {
		return VoicesManager.getInstance().getTTSPlayer()
				.getSupportedLanguages();
	}

	/**
	 * Reports the player's state at the moment of the call; a speak that is still waiting on the
	 * UI handler is not counted yet.
	 */
	private static boolean JNICallback_TTS_IsSpeaking() {
		return VoicesManager.getInstance().getTTSPlayer().isSpeaking();
	}

	private static void JNICallback_TTS_SetLanguage(String languageISO2Code,
			String countryISO2Code) {
		VoicesManager.getInstance().getTTSPlayer().setLanguage(languageISO2Code,
				countryISO2Code);
	}

	private static Locale JNICallback_TTS_GetLanguage() {
		return VoicesManager.getInstance().getTTSPlayer().getLanguage();
	}

	/**
	 * The switch runs later on the UI thread through the application's wake lock; the hook returns
	 * at once.
	 */
	private static void OnSwitchBacklight(final boolean bOn) {
		R66Application.getInstance().getUIHandler().post(new Runnable() {
			@Override
			public void run() {
				R66Application.getInstance().getR66WakeLock()
					.setBacklightOn(bOn, true);
			}
		});
	}

	private static void OnSetFullScreenMode(final boolean bState) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.setFullScreenMode(bState);
					}
				});
	}

	/**
	 * Counts the device accounts whose names match Patterns.EMAIL_ADDRESS, using the current top
	 * activity as the AccountManager context.
	 */
	private static int GetEmailAccountsCount() {
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager
				.get(getTopActivity());
		Account[] accounts = accountManager.getAccounts();

		int emailAccountsCount = 0;
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				++emailAccountsCount;
			}
		}

		R66Log.debug(Native.class,
				"Native.GetEmailAccountsCount(): emailAccountsCount = "
						+ emailAccountsCount);
		return emailAccountsCount;
	}

	/**
	 * Returns the index-th account whose name is an email address, counting only matching
	 * accounts. With three accounts of which only the second and third match, index 0 gives the
	 * second, index 1 the third, and index 2 gives null because the count is 2.
	 */
	private static String GetEmailAccount(int index) {
		String emailAccount = null;

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager
				.get(getTopActivity());
		Account[] accounts = accountManager.getAccounts();

		// The count comes from a second getAccounts() query; an index below zero or at least the
		// count returns null without scanning.
		int emailAccountsCount = GetEmailAccountsCount();

		if ((index < 0) || (index >= emailAccountsCount)) {
			return emailAccount;
		}

		int nEmailAccountIt = 0;
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				// nEmailAccountIt advances only on matching accounts, so accounts whose names are
				// not email addresses never shift the index.
				if (index == nEmailAccountIt) {
					emailAccount = account.name;
					break;
				} else {
					nEmailAccountIt++;
				}
			}
		}

		if (null != emailAccount) {
			R66Log.debug(Native.class,
					"Native.GetEmailAccount(): index = " + index
							+ ", emailAccount = " + emailAccount);
		}

		return emailAccount;
	}

	/**
	 * For each account of the given type it requests an auth token with the top activity as host.
	 * The callback, registered with a null handler, runs on the main thread and only logs the
	 * account name or, when a launch intent comes back, starts it.
	 */
	public static void getTwitterAccounts() {
		AccountManager accountManager = AccountManager
				.get(getTopActivity());
		Account[] accounts = accountManager
				.getAccountsByType("com.twitter.android.auth.login");
		if (accounts == null) {
			R66Log
					.debug(Native.class,
							"Native.getTwitterAccounts(): accounts is null");
		} else {
			for (int i = 0; i < accounts.length; i++) {
				R66Log.debug(Native.class,
						"Native.getTwitterAccounts(): accounts.length = "
								+ accounts.length);
				Account account = accounts[i];
				// The top activity is checked again for each account because it can change between
				// iterations.
				if ((account != null) && (getTopActivity() != null)) {
					accountManager.getAuthToken(account,
							"com.twitter.android.oauth.token", null,
							getTopActivity(),
							new AccountManagerCallback<Bundle>() {
								public void run(
										AccountManagerFuture<Bundle> future) {
									try {
										Bundle b = future.getResult();
										if ((b != null)&& (getTopActivity() != null)) {
											R66Log.debug(Native.class,
													"Native.getTwitterAccounts(): auth token received, name = "
															+ b
																	.getString("authAccount"));
											// A result carrying KEY_INTENT means the authenticator
											// needs the user; starting it with request code 0
											// hands control to that screen.
											Intent launch = (Intent) b
													.get(AccountManager.KEY_INTENT);
											if (launch != null)
												getTopActivity()
														.startActivityForResult(
																launch, 0);
										}

									} catch (Exception e) {
										// Cancellation, authenticator and IO failures from
										// getResult are only logged at debug level; the caller
										// gets no signal.
										R66Log
												.debug(
														Native.class,
														"Native.getTwitterAccounts(): exception e = "
																+ e);
									}
								}
							}, null);
				}
			}
		}
	}

	/**
	 * The purchase runs on the UI thread through the top activity, which is cast to R66Activity;
	 * when no top activity exists the request is dropped without notice.
	 */
	private static void BuyItem(final String itemId, final boolean subscription) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (getTopActivity() != null) {
					((R66Activity) getTopActivity()).buyItem(itemId,
							subscription);
				}
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * Only a connect event does anything: it consumes owned products on the UI thread. A
	 * disconnect is ignored.
	 */
	private static void OnShopConnectionStatusChanged(final boolean connected) {
		if (connected) {
			Runnable r = new Runnable() {
				public void run() {
					R66Application.getInstance()
							.consumeOwnedProducts();
				}
			};
			AppUtils.runOnUIThread(r);
		}
	}

	/**
	 * The current account's name, id and type live under three fixed preference keys, which
	 * SetCurrentUserAccount writes together.
	 */
	private static String GetCurrentUserAccountName() {
		return R66Application.getInstance().getStringPreferenceValue(
				"magicearth.userAccount");
	}

	private static String GetCurrentUserAccountId() {
		return R66Application.getInstance().getStringPreferenceValue(
				"magicearth.userAccount.id");
	}

	private static int GetCurrentUserAccountType() {
		return R66Application.getInstance().getIntPreferenceValue(
				"magicearth.userAccount.type");
	}

	/**
	 * Maps an ordinal of AppUtils.SocialNetworkType to the matching preference key. Any other
	 * value leaves account null; a null account is logged as an empty string but still returned as
	 * null.
	 */
	private static String GetUserAccountName(int networkType) {
		String account = null;
		if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			account = R66Application.getInstance()
					.getStringPreferenceValue(
							"magicearth.userAccount.facebook");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter
				.ordinal()) {
			account = R66Application.getInstance()
					.getStringPreferenceValue(
							"magicearth.userAccount.twitter");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus
				.ordinal()) {
			account = R66Application.getInstance()
					.getStringPreferenceValue(
							"magicearth.userAccount.googleplus");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTEmail
				.ordinal()) {
			account = R66Application.getInstance().getStringPreferenceValue(
					"magicearth.userAccount.email");
		}
		R66Log.debug(Native.class,
				"Native.GetUserAccountName(): networkType = " + networkType
						+ ", account = " + ((null != account) ? account : ""));
		return account;
	}

	/**
	 * There is no email branch here, so the email type and any unmatched value both return null,
	 * even though SetUserAccount writes an email id key.
	 */
	private static String GetUserAccountId(int networkType) {
		String id = null;
		if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			id = R66Application.getInstance().getStringPreferenceValue(
					"magicearth.userAccount.facebook.id");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter
				.ordinal()) {
			id = R66Application.getInstance().getStringPreferenceValue(
					"magicearth.userAccount.twitter.id");
		} else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus
				.ordinal()) {
			id = R66Application.getInstance().getStringPreferenceValue(
					"magicearth.userAccount.googleplus.id");
		}
		R66Log.debug(Native.class, "Native.GetUserAccountId(): networkType = "
				+ networkType + ", id = " + ((null != id) ? id : ""));
		return id;
	}

	/**
	 * Null when no map activity is registered; otherwise it asks the map activity's touch handler.
	 */
	private static String GetCurrentTouchEvent() {
		return (mainMapActivity != null) ? mainMapActivity.touchHandler
				.getCurrentTouchEvent() : null;
	}

	/**
	 * Writes the three preferences on the calling thread, unlike SetLastKnownPosition, which
	 * defers its write to the UI thread.
	 */
	private static void SetCurrentUserAccount(final int accountType,
			final String accountName, final String accountId) {
		R66Log.debug(Native.class,
				"Native.SetCurrentUserAccount(): accountType = " + accountType
						+ ", accountName = " + accountName + ", accountId = "
						+ accountId);
		R66Application.getInstance().setPreferenceValue(
				"magicearth.userAccount.type", accountType);
		R66Application.getInstance().setPreferenceValue(
				"magicearth.userAccount", accountName);
		R66Application.getInstance().setPreferenceValue(
				"magicearth.userAccount.id", accountId);
	}

	/**
	 * Writes name and id under the keys for the given network; an ordinal that matches no branch
	 * writes nothing.
	 */
	private static void SetUserAccount(final int networkType,
			final String accountName, final String accountId) {
		R66Log
				.debug(
						Native.class,
						"Native.SetSocialNetworkUserAccount(): networkType = "
								+ networkType + ", accountName = "
								+ accountName + ", accountId = " + accountId);

		if (networkType == AppUtils.SocialNetworkType.ESNTFacebook.ordinal()) {
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.facebook", accountName);
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.facebook.id", accountId);
		} else if (networkType == AppUtils.SocialNetworkType.ESNTTwitter
				.ordinal()) {
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.twitter", accountName);
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.twitter.id", accountId);
		} else if (networkType == AppUtils.SocialNetworkType.ESNTGooglePlus
				.ordinal()) {
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.googleplus", accountName);
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.googleplus.id", accountId);
		} else if (networkType == AppUtils.SocialNetworkType.ESNTEmail
				.ordinal()) {
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.email", accountName);
			R66Application.getInstance().setPreferenceValue(
					"magicearth.userAccount.email.id", accountId);
		}
	}

	private static String GetLastKnownPosition() {
		return R66Application.getInstance().getStringPreferenceValue(
				"magicearth.lastKnownPosition");
	}

	/**
	 * The write runs through AppUtils.runOnUIThread, so a GetLastKnownPosition call made right
	 * after this one may still return the previous value.
	 */
	private static void SetLastKnownPosition(final String lastKnownPosition) {
		Runnable r = new Runnable() {
			public void run() {
				R66Application.getInstance().setPreferenceValue(
						"magicearth.lastKnownPosition", lastKnownPosition);
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * Stores the flag as the string "true" or "false", then sets the log level from AppConfig in
	 * the same runnable, so the new preference is already written when the level is read.
	 */
	private static void onEnableLoggingInReleaseMode(final boolean bEnable) {
		Runnable r = new Runnable() {
			public void run() {
				String s = (bEnable) ? "true" : "false";
				R66Application.getInstance().setPreferenceValue(
						"magicearth.allowLoggingInReleaseMode", s);
				R66Log.setLogLevel(AppConfig.getInstance().getLogLevel());
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * The geofence is added on the UI thread; alertId is the key that onDeleteAlert later uses to
	 * remove it.
	 */
	private static void onAddAlert(final double latitude,
			final double longitude, final int radius, final String alertId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				R66Log.debug(Native.class, "Native.onAddAlert() id: "
						+ alertId);
				AppUtils.addGeofence(latitude, longitude, radius, alertId);
			}
		};
		AppUtils.runOnUIThread(r);
	}

	private static void onDeleteAlert(final String alertId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				R66Log.debug(Native.class, "Native.onDeleteAlert() id: "
						+ alertId);
				AppUtils.removeGeofence(alertId);
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * The int becomes an enum through values()[socialNetworkType], so an ordinal outside the
	 * enum's range throws inside the UI runnable and not in the caller.
	 */
	private static void RequestSocialNetworkConfirmation(
			final int socialNetworkType, final boolean forceSignIn) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				AppUtils.SocialNetworkType snt = AppUtils.SocialNetworkType
						.values()[socialNetworkType];
				R66Log
						.debug(
								Native.class,
								"Native.RequestSocialNetworkConfirmation() - socialNetworkType: "
										+ snt);
				if (getTopActivity() != null) {
					((R66ActionBarActivity) getTopActivity())
							.requestSocialNetworkConfirmation(snt,
									forceSignIn);
				}
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * Unlike RequestSocialNetworkConfirmation, this checks the type with instanceof, so a top
	 * activity of another type simply drops the message.
	 */
	private static void PostSocialNetworkMessage(final int socialNetworkType,
			final String message) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				AppUtils.SocialNetworkType snt = AppUtils.SocialNetworkType
						.values()[socialNetworkType];
				R66Log.debug(Native.class,
						"Native.PostSocialNetworkMessage() - socialNetworkType: "
								+ snt + "; message: " + message);
				if (getTopActivity() instanceof R66ActionBarActivity) {
					((R66ActionBarActivity) getTopActivity())
							.postSocialNetworkMessage(snt, message);
				}
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * True only while the top activity is the map activity; a null top activity yields false.
	 */
	private static boolean IsInMapView() {
		return (getTopActivity() != null)
				&& (getTopActivity() instanceof MainMapActivity);
	}

	/**
	 * Audio capture starts and stops later on the UI thread, through the application object.
	 */
	private static void StartAudioCapture(final String path) {
		R66Log.debug(Native.class,
				"Native.StartAudioCapture(): path = " + path);

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance().StartAudioCapture(
								path);
					}
				});
	}

	private static void StopAudioCapture() {
		R66Log.debug(Native.class, "Native.StopAudioCapture()");

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance().StopAudioCapture();
					}
				});
	}

	private static void SaveDeviceLog(final String path) {
		R66Log.debug(Native.class, "Native.SaveDeviceLog(): path = " + path);

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance()
								.SaveDeviceLog(path);
					}
				});
	}

	/**
	 * The search bar is told about the hint change on the UI thread; viewId is passed through
	 * unchanged.
	 */
	private static void onChangeSearchBarHintValue(final long viewId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				SearchBarData.didChangeHintValue(viewId);
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * Looks the activity id up in R66GenericActivity's list. -1 means not found and nothing is
	 * closed; otherwise every activity after that index is closed.
	 */
	private static void popToView(final long activityId) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (R66GenericActivity.getInstance() != null) {
					int index = R66GenericActivity
							.getActivityIndexById(activityId);

					if (index != -1) {
						R66GenericActivity.closeAllActivitiesAfterIndex(index);
					}
				}
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * If no current activity exists yet, the runnable queues itself with waitForForegroundSwitch
	 * and runs again when setCurrentActivity receives one.
	 */
	private static void popToMap() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (currentActivity != null) {
					MainMapActivity.showForNavigation(currentActivity, true);
				} else {
					Native.waitForForegroundSwitch(this);
				}
			}
		};
		AppUtils.runOnUIThread(r);
	}

	/**
	 * Handles two view types on the UI thread: feedback goes to the top activity, and contacts
	 * opens a system contact picker. Any other type is ignored and no failure is reported.
	 */
	private static void createUnmanagedView(final int viewType) {
		R66Log
				.debug(Native.class,
						"Native.createUnmanagedView(): viewType = "
								+ viewType);

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (viewType == UnmanagedViewType.EUVTSendFeedback
								.ordinal()) {
							if (getTopActivity() != null) {
								((R66Activity) getTopActivity())
										.sendFeedback(viewType);
							}
						} else if (viewType == UnmanagedViewType.EUVTContacts
								.ordinal()) {
							if (getTopActivity() != null) {
								// The picker is wrapped in a chooser whose title comes from
								// resources and is started for result with request code 100 on the
								// top activity.
								Intent openUnmanagedView = new Intent(
										Intent.ACTION_PICK,
										ContactsContract.Contacts.CONTENT_URI);
								Intent chooser = Intent.createChooser(
										openUnmanagedView, getTopActivity()
												.getResources().getString(
														R.string.eStrSelect));
								getTopActivity().startActivityForResult(
										chooser, 100);
							}
						}
					}
				});
	}

	/**
	 * Only EUVTCall is handled. When makePhoneCall returns false the engine is told through
	 * createUnmanagedViewFailed; every other type does nothing.
	 */
	private static void createUnmanagedView(final int viewType,
			final String sParam) {
		R66Log.debug(Native.class,
				"Native.createUnmanagedView(): viewType = " + viewType
						+ ", sParam = " + sParam);

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (viewType == UnmanagedViewType.EUVTCall
								.ordinal()
								&& !AppUtils.makePhoneCall(sParam,
										(R66Activity) getTopActivity(),
											viewType)) {
							createUnmanagedViewFailed(viewType);
						}
					}
				});
	}

	/**
	 * Handles only the save-contact and send-landmark types; any other viewType returns without
	 * posting anything.
	 */
	private static void createUnmanagedView(final int viewType,
			final byte[] buffer) {
		if (viewType == UnmanagedViewType.EUVTSaveContacts.ordinal()) {
			R66Application.getInstance().getUIHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							ContactDataField contact = new ContactDataField();
							try {
								// Parses the contact on the UI thread; an IOException during
								// parsing is reported to the engine as a failed view.
								contact.readContactFromBuffer(buffer);
								performAction(viewType, contact);
							} catch (IOException e) {
								R66Log.error(Native.class,
										e.getClass() + " in Get Contact Data ");
								createUnmanagedViewFailed(viewType);
							}
						}
					});
		} else if (viewType == UnmanagedViewType.EUVTSendLandmark.ordinal()) {
			// The landmark text is formatted on the calling thread before posting, so only the
			// finished string, possibly null, reaches the UI runnable.
			final String landmarkData = formatLandmarkDataForMessage(buffer);
			R66Application.getInstance().getUIHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							performAction(viewType, landmarkData);
						}
					});
		}
	}

	/**
	 * Posted to the engine handler rather than the UI handler, because it reports back to the
	 * engine from whichever thread found the failure.
	 */
	public static void createUnmanagedViewFailed(final int viewType) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNICreateUnmanagedViewFailed(viewType);
					}
				});
	}

	/**
	 * Returns null when the buffer is null or empty, or when it decodes to an empty string list.
	 */
	private static String formatLandmarkDataForMessage(byte[] messageDataBuffer) {
		if (messageDataBuffer == null || messageDataBuffer.length == 0) {
			return null;
		}

		List<String> messageData = ByteBufferUtils
				.readStringListFromBuffer(messageDataBuffer);
		if (messageData.size() == 0) {
			return null;
		}

		String lineSeparator = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		for (String data : messageData) {
			sb.append(data).append(lineSeparator);
		}
		// For the strings "Name" and "Street" with line separator "\n", the result is
		// "Name\nStreet\n\n" followed by the display name and the build label, then "\n\n" and the
		// fixed footer text.
		sb.append(lineSeparator);
		sb
				.append(
						R66Application.getInstance().getDisplayName()
								+ " 7.0.15.48.EE8174A.ADA02A5").append(
						lineSeparator);
		sb.append(lineSeparator);
		sb.append("www.mapmaker.example");
		return sb.toString();
	}

	/**
	 * A failure is reported only when a top activity exists and its showSendLandmarkDialog returns
	 * false; with no top activity nothing is shown and nothing is reported.
	 */
	private static void performAction(int viewType, String landmarkData) {
		if (viewType == UnmanagedViewType.EUVTSendLandmark.ordinal()) {
			if ((getTopActivity() != null)&&
				!((R66Activity) getTopActivity()).showSendLandmarkDialog(
					landmarkData,
					viewType)) {
				// failed to open
				Native.createUnmanagedViewFailed(viewType);
			}
		}
	}

	/**
	 * Request code 1 is passed to the insert-contact activity. Any false return from
	 * startInsertContactActivity is reported to the engine as a failure.
	 */
	private static void performAction(int viewType, ContactDataField contact) {
		if (viewType == UnmanagedViewType.EUVTSaveContacts.ordinal()) {
			if (!ContactsUtil.startInsertContactActivity(
					(R66Activity) getTopActivity(), 1, contact)) {
				// failed to open
				Native.createUnmanagedViewFailed(viewType);
			}
		}
	}

	/**
	 * This method and the three after it only post their JNI call to the engine handler and return
	 * at once, so the caller never sees a result or completion.
	 */
	public static void searchContact() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetContactInfo();
					}
				});
	}

	public static void startGroupOfFields() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIStartGroupOfFields();
					}
				});
	}

	public static void endGroupOfFields() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIEndGroupOfFields();
					}
				});
	}

	public static void createContactInfo() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNICreateContactInfo();
					}
				});
	}

	/**
	 * A null result from execute() becomes 0.
	 */
	public static int validateTransaction(final String transactionData,
			final String itemId) {

		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return JNIValidateTransaction(transactionData, itemId);
			}
		};

		Integer result = engineCall.execute();
		return (result != null) ? result.intValue() : 0;
	}

	public static void addField(final int fieldId, final String fieldValue) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIAddField(fieldId, fieldValue);
					}
				});
	}

	public static void handleIntentUri(final String intentUri) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIHandleIntentURI(intentUri);
					}
				});
	}

	public static MainMapActivity getMapActivity() {
		return mainMapActivity;
	}

	public static void setMapActivity(MainMapActivity mainActivity) {
		mainMapActivity = mainActivity;
	}

	/**
	 * One-way: nothing in this class resets the flag.
	 */
	public static void setAppIsAboutToExit() {
		appIsAboutToExit = true;
	}

	public static boolean isExitingApp() {
		return appIsAboutToExit;
	}

	public static boolean useSplitView() {
		return m_bUseSplitView;
	}

	/**
	 * Creates and initializes the EGL wrapper lazily on first use. After UnInitialize the old
	 * instance stays in r66egl and is returned again.
	 */
	public static R66Egl getR66Egl() {
		if (r66egl == null) {
			Initialize();
		}
		return r66egl;
	}

	/**
	 * The flag is set before the wrapper is built, so later calls never build a second R66Egl
	 * until UnInitialize clears the flag.
	 */
	public static void Initialize() {

		if (false == initialized) {
			initialized = true;
			r66egl = new R66Egl(null);
			r66egl.initialize();
		}
	}

	/**
	 * finish() is called only when AppConfig enables OpenGL and a wrapper exists. r66egl itself is
	 * not cleared.
	 */
	public static void UnInitialize() {

		if (AppConfig.getInstance().useOpenGl() && (r66egl != null)) {
			r66egl.finish();
		}

		initialized = false;
	}

	public static final boolean isAugmentedRealityActivated() {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNIIsARMode();
			}
		};

		// A null result from execute() is treated as AR being off.
		Boolean value = call.execute();
		return (value != null) ? value : false;
	}

	public static final boolean isCameraViewPlacedOnTheRightSide() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNIIsCameraViewPlacedOnTheRightSide();
			}
		};

		Boolean value = call.execute();
		// Unlike most queries here, a null result from execute() defaults to true.
		return (value != null) ? value : true;
	}

	/**
	 * The Egl hooks let the native renderer drive the shared R66Egl. Each returns false when no
	 * wrapper exists instead of creating one; this one initializes an existing wrapper on demand.
	 */
	private static boolean EglInitialize() {
		if (r66egl == null)
			return false;
		if (!r66egl.isInitialized())
			r66egl.initialize();
		return r66egl.isInitialized();
	}

	private static boolean EglIsInitialize() {
		if (r66egl == null)
			return false;
		return r66egl.isInitialized();
	}

	private static boolean EglIsSharing() {
		// Always false; no sharing state is consulted.
		return false;
	}

	private static boolean EglMakeCurrent() {
		if (r66egl == null)
			return false;
		return r66egl.makeCurrent();
	}

	private static boolean EglDoneCurrent() {
		if (r66egl == null)
			return false;
		boolean ok;
		// notify needs the monitor held; it wakes one thread waiting on MapView.redrawMonitor
		// before the context is released.
		synchronized (MapView.redrawMonitor) {
			MapView.redrawMonitor.notify();
		}
		// Clears the screen-off mark that onScreenOff sets, so the first finished frame after the
		// screen comes back resets it.
		if (R66Application.getInstance().wasScreenOff()) {
			R66Application.getInstance().setWasScreenOff(false);
		}
		ok = r66egl.doneCurrent();
		return ok;
	}

	public static boolean isNavigatingOrSimulating() {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				// Asks about simulation only when navigation is not active, so both JNI calls run
				// only in the false case.
				boolean isOnRoute = JNIEngineIsNavigationActive();
				if (!isOnRoute) {
					isOnRoute = JNIEngineIsSimulationActive();
				}

				return isOnRoute;
			}
		};

		Boolean value = call.execute();
		return (value != null) ? value : false;
	}

	public static boolean isNavigating() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNIEngineIsNavigationActive();
			}
		};

		Boolean value = call.execute();
		return (value != null) ? value : false;
	}

    public static boolean isSimulating() {
        EngineCall<Boolean> call = new EngineCall<Boolean>() {
            @Override
            protected Boolean callEngine() {
                return JNIEngineIsSimulationActive();
            }
        };

        Boolean value = call.execute();
        return (value != null) ? value : false;
    }

	/**
	 * Void engine calls return null from callEngine and ignore the result of execute(). Unlike the
	 * posted setters, they go through EngineCall.
	 */
	public static void ttsPlayerNotifyFinished() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNITTSPlayerNotifyFinished();
				return null;
			}
		};
		call.execute();
	}

	public static void ttsPlayerNotifyCancel() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNITTSPlayerNotifyCancel();
				return null;
			}
		};
		call.execute();
	}

	public static void startRendering() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNIStartRendering();
				return null;
			}
		};
		call.execute();
	}

	public static void stopRendering() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNIStopRendering();
				return null;
			}
		};
		call.execute();
	}

	public static boolean isRendererActive() {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNIIsRendererActive();
			}
		};

		Boolean value = call.execute();
		return (value != null) ? value : false;
	}

	public static void releaseCamSurface() {
		R66Log.debug(Native.class, "Native.releaseCamSurface()");

		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNIReleaseCamSurface();
				return null;
			}
		};
		call.execute();
	}

	public static void setBarsDimension(final int leftBarWidth,
			final int topBarHeight, final int rightBarWidth,
			final int bottomBarHeight) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				// All four bar sizes are sent inside one callEngine, in the order left, top,
				// right, bottom.
				JNISetLeftBarWidth(leftBarWidth);
				JNISetTopBarHeight(topBarHeight);
				JNISetRightBarWidth(rightBarWidth);
				JNISetBottomBarHeight(bottomBarHeight);
				return null;
			}
		};
		call.execute();
	}

	public static void setTopBarHeight(final int topBarHeight) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetTopBarHeight(topBarHeight);
				return null;
			}
		};
		call.execute();
	}

	public static void setBottomBarHeight(final int bottomBarHeight) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetBottomBarHeight(bottomBarHeight);
				return null;
			}
		};
		call.execute();
	}

	public static void setPhoneCallState(final int phoneCallState) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetPhoneCallState(phoneCallState);
				return null;
			}
		};
		call.execute();
	}

	public static void setMute(final boolean bMute) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetMute(bMute);
				return null;
			}
		};
		call.execute();
	}

	public static void setLastKnownLocation(final double latitude,
			final double longitude, final double accuracy, final long fixTime,
			final int method) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetLastKnownLocation(latitude, longitude, accuracy, fixTime,
						method);
				return null;
			}
		};
		call.execute();
	}

	public static void setDpi(final int xDpi, final int yDpi) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetDpi(xDpi, yDpi);
				return null;
			}
		};
		call.execute();
	}

	public static void notifyWhenUiReadyForNextConfirmation(final boolean value) {
		// Once the app is exiting, the request is dropped and nothing is posted to the engine.
		if (!appIsAboutToExit) {
			R66Application.getInstance().getEngineHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							JNIEngineNotifyWhenUiReadyForNextConfirmation(value);
						}
					});
		}
	}

	/**
	 * Forwards touch events in a way that lets a lone event jump the engine queue while a burst
	 * keeps its order. touchPending counts events posted but not yet started.
	 */
	public static void updateMapControl(final int evt, final int penId,
			final int x, final int y) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				synchronized (Native.class) {
					// The guard keeps the counter from going below zero; the decrement happens
					// before the JNI call, so an event that arrives during that call can go to the
					// front again.
					if(touchPending != 0) {
						touchPending--;
					}
				}
				// The boolean result of JNIUpdateMapControl is not used.
				JNIUpdateMapControl(evt, penId, x, y);
			}
		};
		int pending;
		synchronized (Native.class) {
			pending = ++touchPending;
		}
		// With three fast events the counter reads 1, 2 and 3: the first goes to the front of the
		// engine queue and the next two go to the back in arrival order. If the first starts
		// before the second arrives, the count falls back to 0 and the second also goes to the
		// front.
		if (pending == 1) {
			R66Application.getInstance().getEngineHandler()
					.postAtFrontOfQueue(task);
		} else {
			R66Application.getInstance().getEngineHandler().post(task);
		}
	}

	private static void JNICallback_SetCompassSensorEnabled(boolean enabled) {
		R66Log.info(Native.class,
				"Native.JNICallback_SetCompassSensorEnabled(enabled = "
						+ enabled + " )");
		final boolean enabledFinal = enabled;
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance()
								.setCompassSensorEnabled(enabledFinal);
					}
				});
	}

	/**
	 * Stores the light condition, then restarts the current activity only if it is a themable
	 * R66Activity whose theme id differs from the newly applicable one, so unchanged themes cause
	 * no restart.
	 */
	private static void onAutomaticColorsNotification(final boolean bIsLight) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						ThemeManager.setCurrentLightConditions(bIsLight);
						int crtThemeId = ThemeManager
								.getApplicableThemeResourceId();
						if ((currentActivity != null)&&
							(currentActivity instanceof R66Activity)&&
							(((R66Activity) currentActivity).isThemable())&&
							(crtThemeId != ((R66Activity) currentActivity)
										.getThemeResourceId())) {
							((R66Activity) currentActivity).restart();
						}
					}
				});
	}

	private static void onUpdateTimeInterval(final int interval) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance()
								.setTimeIntervalForEngineThread(interval);
					}
				});
	}

	/**
	 * begin selects the start sound and false selects the end sound; both play on the UI thread.
	 */
	private static void onPlaySound(final boolean begin) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (begin) {
							R66Application.getInstance().playSoundBegin();
						} else {
							R66Application.getInstance().playSoundEnd();
						}
					}
				});
	}

	/**
	 * These three hooks only move status bar icon and text changes onto the UI thread through
	 * AppUtils.
	 */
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

	private static void onDisplayTextNotificationInStatusBar(
			final String text, final int displayTimeMs) {
		AppUtils.runOnUIThread(new Runnable() {

			@Override
			public void run() {
				AppUtils.displayNavigationInstructionInStatusBar(text,
						displayTimeMs);
			}
		});
	}

	/**
	 * Reads topActivity when the runnable runs; if it is not an R66Activity with an application,
	 * the validation result is dropped.
	 */
	private static void OnTransactionValidationCompleted(
		final String productId, final int resultCode, final boolean consumable) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (topActivity != null && topActivity instanceof R66Activity &&
							((R66Activity) topActivity).getR66Application() != null) {
							((R66Activity) topActivity).getR66Application()
									 .validationCompleted(productId, resultCode,
													      consumable);
						}
					}
				});
	}

	public static void setMapVisible(boolean value) {
		mapVisible = value;
	}

	public static boolean isMapVisible() {
		return mapVisible;
	}

	/**
	 * Converts a locale to three-letter ISO codes. A MissingResourceException from either
	 * conversion falls back to "eng" and "USA".
	 */
	public static void setAPILanguage(Locale currentLocale) {
		String iso3Language;
		String iso3Country;
		try {
			iso3Language = currentLocale.getISO3Language();
			iso3Country = currentLocale.getISO3Country();
		} catch (MissingResourceException ex) {
			ex.printStackTrace();
			iso3Language = "eng";
			iso3Country = "USA";
		}
		// The fallback applies only when both codes are empty, as for the root locale; a locale
		// with only a language keeps its empty country code.
		if (iso3Language.equals("") && iso3Country.equals("")) {
			iso3Language = "eng";
			iso3Country = "USA";
		}
		setAPILanguage(iso3Language, iso3Country);
	}

	public static final void setAPILanguage(final String iso3Language,
			final String iso3Country) {
		R66Log.debug(Native.class,
				"Native.setAPILanguage(): iso3Language = " + iso3Language
						+ ", iso3Country = " + iso3Country);

		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetAPILanguage(iso3Language, iso3Country);
				return null;
			}
		};
		call.execute();
	}

	public static final void ttsVoiceUpdated() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNITTSVoiceUpdated();
				return null;
			}
		};
		call.execute();
	}

	public static int getMapColorSetting() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return JNIGetMapColorSetting();
			}
		};
		Integer result = engineCall.execute();
		// A null result from execute() becomes 0.
		return (result != null) ? result.intValue() : 0;
	}

	public static boolean getUseMetric() {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNIGetUseMetric();
			}
		};

		Boolean value = call.execute();
		// A null result from execute() defaults to metric (true).
		return (value != null) ? value.booleanValue() : true;
	}

	/**
	 * The media card, battery and save-position calls after it are posted to the engine handler
	 * without waiting for the engine.
	 */
	public static void mediaCardEvent(final boolean mounted) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						JNIMediaCardEvent(mounted);
					}
				});
	}

	public static void setBatteryLevel(final int level) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetBatteryLevel(level);
					}
				});
	}

	public static void updateBatteryStatus(final int status) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						JNIUpdateBatteryStatus(status);
					}
				});
	}

	public static void saveLastKnownPosition() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						JNISaveLastKnownPosition();
					}
				});
	}

	public static byte[] getGpsPosAsLandmark() {
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return JNIEngineGetGpsPosAsLandmark();
			}
		};
		// The array is returned as execute() gave it, so callers must handle null.
		return call.execute();
	}

	public static String getEmailSubject(final String uiRevision,
			final int emailType) {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return JNIGetEmailSubject(uiRevision, emailType);
			}
		};
		return call.execute();
	}

	public static void uninitializePlatform() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				// Native shutdown comes first, then the EGL wrapper is finished inside the same
				// engine call.
				JNIUninitializePlatform();
				UnInitialize();
				return null;
			}
		};
		call.execute();
	}

	public static Boolean isFirstAppRun() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIIsFirstAppRun();
			}
		};
		Boolean b = call.execute();
		// Returns a boxed Boolean that is never null; a null from execute() becomes false.
		return (b != null) ? b : Boolean.valueOf(false);
	}

	public static void initializeGps() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						JNIInitializeGps();
					}
				});
	}

	public static void synchronizeKeys() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISynchronizeKeys();
				return null;
			}
		};
		call.execute();
	}

	public static boolean onHardwareButtonPressed(final int button) {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			public Boolean callEngine() {
				return JNIOnHardwareButtonPressed(button) ? Boolean.TRUE
						: Boolean.FALSE;
			}
		};
		Boolean processed = call.execute();
		// A null result from execute() means the button counts as not handled.
		return (processed != null) ? processed.booleanValue() : false;
	}

	public static void onScreenOn() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNIOnScreenOn();
				return null;
			}
		};
		call.execute();
	}

	public static void onScreenOff() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNIOnScreenOff();
				return null;
			}
		};
		call.execute();
		// The screen-off mark is set only after the engine call returns; EglDoneCurrent clears it
		// again.
		R66Application.getInstance().setWasScreenOff(true);
	}

	public static void onEnterBackground() {
		EngineCall<Void> call = new EngineCall<Void>() {

			@Override
			public Void callEngine() {
				JNIOnEnterBackground();
				return null;
			}
		};
		call.execute();
	}

	public static void onEnterForeground() {
		EngineCall<Void> call = new EngineCall<Void>() {

			@Override
			public Void callEngine() {
				JNIOnEnterForeground();
				return null;
			}
		};

		call.execute();

		final R66Application instance = R66Application.getInstance();

		// The online or offline toast is shown only if one was held back while the app was in the
		// background.
		if (instance.hasNonDisplayedToast()) {
			// The status is captured now, so the toast reflects the state at foreground time, not
			// at display time.
			final boolean status = instance.getLastNonDisplayedToastStatus();
			Runnable onlineToastTask = new Runnable() {

				@Override
				public void run() {
					// The check is repeated after the delay because the app may have left the
					// foreground, or the toast may already have been shown, in those two seconds.
					if (instance.isAppInForeground() && instance.hasNonDisplayedToast()) {
						AppUtils.showToastShort(instance, instance.getString(status ?
								R.string.eStrOnline : R.string.eStrOffline));
						instance.setHasNonDisplayedToast(false);
					}
				}
			};
			// 2 * 1000 ms, which is two seconds after the engine foreground call.
			final int delay = ( 2*1000 );
			instance.getUIHandler().postDelayed(onlineToastTask, delay);
		}
	}

	/**
	 * All thirteen values are captured and posted to the engine handler in the same order as the
	 * JNI signature.
	 */
	public static void setGpsPosition(final long fixTime,
			final long deviceTime, final double latitude,
			final double longitude, final boolean hasAltitude,
			final double altitude, final boolean hasAccuracy,
			final double accuracy, final boolean hasBearing,
			final double bearing, final boolean hasSpeed, final double speed,
			final int method) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					public void run() {
						Native.JNISetGpsPosition(fixTime, deviceTime, latitude,
								longitude, hasAltitude, altitude, hasAccuracy,
								accuracy, hasBearing, bearing, hasSpeed, speed,
								method);
					}
				});
	}

	public static void setGpsStatus(final int status) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					public void run() {
						Native.JNISetGpsStatus(status);
					}
				});
	}

	public static void startGpsSatellite() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					public void run() {
						Native.JNIStartGpsSatellite();
					}
				});
	}

	public static void setGpsSatellite(final int prn, final double azimuth,
			final double elevation, final double signal, final boolean usedInFix) {

		// One satellite per call; startGpsSatellite is posted on the same engine handler.
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					public void run() {
						Native.JNISetGpsSatellite(prn, azimuth, elevation,
								signal, usedInFix);
					}
				});
	}

	public static void showSearchResultOnMap(final byte[] landmark,
			final int iconId) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					public void run() {
						Native.JNIEngineShowSearchResultOnMap(
								landmark, iconId);
					}
				});

	}

	public static void setCompassData(final double heading, final double pitch,
			final double roll) {

		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					public void run() {
						Native.JNISetCompassData(heading, pitch, roll);
					}
				});
	}

	public static void setCompassDataUnavailable() {

		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					public void run() {
						Native.JNISetCompassDataUnavailable();
					}
				});

	}

	/**
	 * A plain assignment with no side effects, unlike setCurrentActivity.
	 */
	public static void setTopActivity(Activity a) {
		topActivity = a;
	}

	public static Activity getTopActivity() {
		return topActivity;
	}

	public static void setCurrentActivity(Activity a) {
		// Deferred tasks run whenever the previous value was null, which includes a null-to-null
		// call; changing from one activity to another runs nothing.
		boolean needToResumeTasks = (currentActivity == null);
		currentActivity = a;
		if (needToResumeTasks) {
			executeTasksWaitingForForegroundSwitch();
		}
	}

	/**
	 * The task runs once on the thread that next calls setCurrentActivity or
	 * executeTasksWaitingForForegroundSwitch.
	 */
	public static void waitForForegroundSwitch(Runnable task) {
		tasksWaitingForForegroundSwitch.add(task);
	}

	public static void executeTasksWaitingForForegroundSwitch() {
		// Iterates over a snapshot of the list. Each task is removed before it runs, so a task
		// that queues itself again, as popToMap does, waits for the next pass instead of looping
		// here.
		for (Runnable task : tasksWaitingForForegroundSwitch) {
			// each waiting task runs only once
			tasksWaitingForForegroundSwitch.remove(task);
			try {
				task.run();
			} catch (Exception ex) {
				R66Log
						.error(Native.class,
								"Native.executeTasksWaitingForForegroundSwitch(): error = ",
								ex);
			}
		}
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Asks the common UI request handler to take the next request from its queue.
	 */
	public static void processLeftCommonUiRequests() {
		R66Application.getInstance()
				.getCommonUiRequestHandler().handleCommonUIRequestFromQueue();
	}

	public static String getURL(final int type) {
		EngineCall<String> call = new EngineCall<String>() {

			@Override
			public String callEngine() {
				return JNIGetURL(type);
			}
		};

		return call.execute();
	}

	/**
	 * Both of these hooks only log; the operation number and the URL are not used further.
	 */
	private static void onWebOperation(int no) {
		R66Log.debug(Native.class, "onWebOperation");
	}

	private static void onURLReceived(String url) {
		R66Log.debug(Native.class, "onURLReceived: {0}", url);
	}

	/**
	 * Passes the request to the map activity's camera view on the UI thread, if both exist then.
	 */
	private static void onGetImageBuffer() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if ((mainMapActivity != null)
								&& (mainMapActivity.cameraView != null)) {
							mainMapActivity.cameraView.onGetImageBuffer();
						}
					}
				});
	}

	// returns true if opening the camera was scheduled
	private static boolean onStartCamera() {
		boolean rc = false;
			// An identity check: the map activity must itself be the top activity. The check runs
			// on the caller thread; the camera opens later on the UI thread.
			if ((mainMapActivity != null) && mainMapActivity == topActivity) {
				R66Application.getInstance().getUIHandler()
						.post(new Runnable() {
							@Override
							public void run() {
								R66Log
										.debug(Native.class,
												"Native.onStartCamera(): MapActivity.doOpenCamera()");
								mainMapActivity.doOpenCamera();
							}
						});
				rc = true;
			} else
				R66Log
						.debug(Native.class,
								"Native.onStartCamera(): top activity is not map activity");
		return rc;
	}

	private static void onStopCamera() {
		R66Log.debug(Native.class, "Native.onStopCamera()");

			R66Application.getInstance().getUIHandler()
					.post(new Runnable() {
						@Override
						public void run() {
							if (mainMapActivity != null) {
								R66Log.debug(Native.class,
										"Native.onStopCamera(): closeCamera()");
								mainMapActivity.closeCamera();
							}
						}
					});
	}

	/**
	 * Close then open, in that order, inside one UI runnable, so nothing else on the UI thread
	 * runs between them.
	 */
	private static void onRestartCamera() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (mainMapActivity != null) {
							R66Log.debug(Native.class,
									"Native.onRestartCamera()");
							mainMapActivity.closeCamera();
							mainMapActivity.doOpenCamera();
						}
					}
				});
	}

	/**
	 * The buffer arrives as an Object and is cast to ByteBuffer when the runnable runs; a missing
	 * map activity or camera view is only logged.
	 */
	private static void setSharedBuffer(final Object buffer) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if ((mainMapActivity != null)
								&& (mainMapActivity.cameraView != null)) {
							mainMapActivity.cameraView
									.setSharedBuffer((ByteBuffer) buffer);
						} else {
							R66Log.error(Native.class,
									"Native.setSharedBuffer() failed");
						}
					}
				});
	}

	private static void enableCameraPreview(final boolean enable) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if ((mainMapActivity != null)
								&& (mainMapActivity.cameraView != null)) {
							// Runs only when the camera view exists, though the call goes to the
							// map activity rather than to the view.
							mainMapActivity.enableCameraPreview(enable);
						}
					}
				});
	}

	public static final int getLeftSplitViewSize() {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return JNIGetLeftSplitViewSize();
			}
		};
		Integer value = call.execute();
		// A null result from execute() becomes 0.
		return (value != null) ? value.intValue() : 0;
	}

	public static void setSurfaceOrientation(final int orientation,
			final int displayWidth, final int displayHeight,
			final int statusBarHeight) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetSurfaceOrientation(orientation, displayWidth,
						displayHeight, statusBarHeight);
				return null;
			}
		};
		call.execute();
	}

	/**
	 * The ordinals 0, 1 and 2 are the int values sent to JNISetNavigationTextSize.
	 */
	enum ETextSize {
		ETextSizeSmall, ETextSizeNormal, ETextSizeLarge
	}

	public static void setNavigationTextSize(final float fontScale) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				// Maps the font scale to a size: 0.85 gives Small (0), exactly 1.0 stays Normal
				// (1), and 1.3 gives Large (2).
				int size = ETextSize.ETextSizeNormal.ordinal();
				if (fontScale < 1.0) {
					size = ETextSize.ETextSizeSmall.ordinal();
				}
				if (fontScale > 1.0) {
					size = ETextSize.ETextSizeLarge.ordinal();
				}
				JNISetNavigationTextSize(size);
				return null;
			}
		};
		call.execute();
	}

	/**
	 * Exits through the map activity on the UI thread; if none is registered when the runnable
	 * runs, nothing happens.
	 */
	public static void ExitApplication() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (getMapActivity() != null) {
							getMapActivity().exitApplication();
						}
					}
				});
	}

	public static boolean magneticFieldDetectionIsDesired() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIMagneticFieldDetectionIsDesired();
			}
		};
		Boolean result = call.execute();
		// A null result from execute() means not desired.
		return (null != result) ? result.booleanValue() : false;
	}

	public static boolean makeKeyboardVisible() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIMakeKeyboardVisible();
			}
		};
		Boolean result = call.execute();
		// A null result from execute() becomes false, as in the other boolean queries that follow.
		return (null != result) ? result.booleanValue() : false;
	}

	/**
	 * Turns the magnetic field listener on or off later on the UI thread.
	 */
	private static void SetMagneticFieldDetectionState(final boolean state) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {

					@Override
					public void run() {
						R66Application.getInstance()
								.setMagneticFieldListenerState(state);
					}
				});
	}

	public static void setDefaultScreenState(final boolean defaultScreenState) {
		EngineCall<Void> engineCall = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				Native.JNISetDefaultScreenState(defaultScreenState);
				return null;
			}
		};
		engineCall.execute();
    }

	public static void setDefaultApplicationState(
			final boolean defaultApplicationState) {
		EngineCall<Void> engineCall = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				Native
						.JNISetDefaultApplicationState(defaultApplicationState);
				return null;
			}
		};
		engineCall.execute();
	}

	public static boolean showCarModeGridView() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIShowCarModeGridView();
			}
		};
		Boolean result = call.execute();
		return (null != result) ? result.booleanValue() : false;
	}

	public static void smartMagneticCarKitState(final boolean state,
			final boolean enable) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISmartMagneticCarKitState(state, enable);
				return null;
			}
		};
		call.execute();
	}

	public static void notifyAlertTransition(final int state,
			final String alertId) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNINotifyAlertTransition(state, alertId);
				return null;
			}
		};
		call.execute();
	}

	/**
	 * Notifies, then removes, every listener registered for this network type, and then forwards
	 * the same confirmation to the engine whether or not any listener matched.
	 */
	public static void sendSocialNetworkConfirmation(
			final boolean canUseSocialNetwork,
			final AppUtils.SocialNetworkType networkType,
			final String userName, final String userNickName,
			final String userId) {
		R66Log.debug(Native.class,
				"Native.socialNetworkConfirmation(): canUseSocialNetwork = "
						+ canUseSocialNetwork + ", networkType = "
						+ networkType + ", userName = " + userName
						+ ", userNickName = " + userNickName
						+ ", userId = " + userId);

		Iterator<ISocialNetworkListener> iter = socialNetworkListeners
				.iterator();
		while (iter.hasNext()) {
			ISocialNetworkListener socialNetworkListener = iter.next();
			if (socialNetworkListener.getType() == networkType) {
				socialNetworkListener.onSocialNetworkConfirmation(
						canUseSocialNetwork, userName);
				// Removal goes through the iterator, which is the only way ArrayList allows
				// removal during iteration without a ConcurrentModificationException.
				iter.remove();
			}
		}

		R66Log.debug(Native.class,
				"Native.socialNetworkConfirmation(): socialNetworkListeners.size() = "
						+ socialNetworkListeners.size());

		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				// The enum is sent to the engine as its ordinal.
				JNISendSocialNetworkConfirmation(
						canUseSocialNetwork, networkType.ordinal(),
						userName, userNickName, userId);
				return null;
			}
		};
		call.execute();
	}

	public static void addSocialNetworkListener(
			ISocialNetworkListener listener) {

		// An identity scan, so the same listener object is never added twice, while equal but
		// distinct objects are.
		for (ISocialNetworkListener it : socialNetworkListeners) {
			if (it == listener) {
				return;
			}
		}

		socialNetworkListeners.add(listener);
		R66Log.debug(Native.class,
				"Native.addSocialNetworkListener(): socialNetworkListeners.size() = "
						+ socialNetworkListeners.size());
	}

	/**
	 * Both cloud sync hooks run on the UI thread; disconnect is skipped when there is no cloud
	 * sync instance.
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
	
	public static String GetEngineUUID() {
		
		EngineCall<String> engineCall = new EngineCall<String>() {

			@Override
			protected String callEngine() {
				return Native.JNIGetEngineUUID();
			}
		};

		// Passed through as execute() gave it, so the result may be null.
		return engineCall.execute();
	}

	public static void setUseSplitView() {
		m_bUseSplitView = true;
	}

	/**
	 * The JNI declarations below bind to the library loaded by loadLibrary; calling any of them
	 * before a successful load throws UnsatisfiedLinkError.
	 */
	public static native String JNIGetEmailSubject(String uiRevision,
			int emailType);

	public static native byte[] JNIEngineGetGpsPosAsLandmark();

	private static native byte[] JNIFormatLandmarkForMessage(
			byte[] messageDataBuffer);

	public static native int JNIEngineShowSearchResultOnMap(
			byte[] landmark, int iconId);

	public static final native void JNIGpsAvailabilityUpdated();

	public static native void JNIInitializePlatform(int option,
			int pathNameToLandmarks, boolean makeIntermitentWAVECapture,
			boolean disableDayNight, boolean makeWAVECapturePersistent,
			boolean marketApp, String lite, String engineUserName,
			String appLevel, String skinsStr, String skinId,
			String tunnelsPath, String dataDir, String guideUrl, String visiCardPartnerCode);
	
	public static native void JNIStartGroupOfFields();

	public static native void JNIEndGroupOfFields();

	public static native void JNICreateContactInfo();

	public static native void JNICreateBackgroundView();

	public static native void JNIHandleIntentURI(String intentUri);

	public static native void JNIPrintLog(int level, String msg);

	public static native void JNISetLogFilePath(String logFilePath);

	private static native void JNISetSimMobileCountryCode(
			int simMobileCountryCode);

	private static native void JNISetMobileCountryCode(int mobileCountryCode);

	private static native void JNISetSimOperator(String simOperator);

	private static native void JNISetNetworkOperator(String networkOperator);

	private static native void JNISetNetworkImsi(String networkImsi);

	public static native void JNICancelDownloadingMissingExtrasContent();

	private static native Object JNISetupDirectBuffer(int width, int height);

	private static native boolean JNIGetItemStatusIcon(long itemId, int width,
			int height);

	private static native boolean JNIGetCarPreviewIcon(long carStoreItemId);

	private static native byte[] JNIGetCountryFlagByIso(String iso);

	private static native String JNIGetCountryNameByIso(String iso);

	public static native void JNISetOrientation(int orientation);

	public static native void JNIMediaCardEvent(boolean isMounted);

	public static native void JNIInitializeGps();

	public static native void JNISetAPILanguage(String iso3Language,
			String iso3Country);

	public static native void JNITTSVoiceUpdated();

	public static native String JNIGetURL(int nParam);

	public static native String JNIGetEngineUUID();

	public static native void JNIResetRenderingArea();

	public static native void JNISetEglSurfaceWithoutRendering(int x, int y,
			int width, int height);

	public static native void JNISetEglSurface(int x, int y, int width,
			int height);

	public static native int JNIGetMapColorSetting();

	public static native void JNIEnableAugmentedReality(boolean enable);

	public static native void JNISetCameraProperties(int width, int height,
			int rotation, boolean yAndUvBuffersAreI420Format,
			Object previewBuffer, float hFov, float vFov, float xPreviewFov,
			float yPreviewFov);

	public static native void JNIEngineSetCanUseCameraImageBuffer();

	public static native void JNIEngineSetCameraPreviewRotation(int rotation);

	public static native boolean JNIUpdateMapControl(int evt, int penId, int x,
			int y);

	public static native void JNISetDpi(int xDpi, int yDpi);

	private static native boolean JNIGetIcon(int iconID, int width, int height);

	private static native boolean JNIGetComposedIcon(int downloadType,
			int downloadValue, int badgeType, int badgeValue, int width,
			int height);

	public static native void JNIReleaseCamSurface();

	public static native void JNISetNavigationTextSize(int size);

	public static native boolean JNIEngineIsNavigationActive();

	public static native boolean JNIEngineIsSimulationActive();

	public static native void JNIEngineNotifyWhenUiReadyForNextConfirmation(boolean notifyWhenUiReadyForNextConfirmation);

	private static final native boolean JNIGetUseMetric();

	public static native boolean JNICanHandleUrl(String url);

	public static native boolean JNIIsRendererActive();

	public static native void JNISetOGLParameters(byte[] parameters);

	public static native byte[] JNIEngineGetOGLRequirements();

	public static native void JNITTSPlayerNotifyFinished();

	public static native void JNITTSPlayerNotifyCancel();

	public static native void JNISetUsePhoneme(boolean usePhoneme);

	public static native void JNISetLeftBarWidth(int left);

	public static native void JNISetTopBarHeight(int top);

	public static native void JNISetRightBarWidth(int right);

	public static native void JNISetBottomBarHeight(int bottom);

	public static native void JNISetRemoteNotificationId(String id);

	public static native void JNIStartRendering();

	public static native void JNIStopRendering();

	public static native void JNIEngineNotifyObservers();

	public static native void JNISetMute(boolean bMute);

	public static native void JNISetPhoneCallState(int state);

	public static native void JNISetLastKnownLocation(double latitude,
			double longitude, double accuracy, long nFixTimeMillis, int method);

	public static native void JNISetGpsStatus(int status);

	public static native void JNIStartGpsSatellite();

	public static native void JNIUpdateBatteryStatus(int status);

	public static native void JNISetBatteryLevel(int level);

	public static native void JNISaveLastKnownPosition();

	public static native void JNISetBackgroundViewVisibilityState(
			boolean visibilityState);

	public static native void JNISetPopoverGridViewVisibilityState(
			boolean visibilityState);

	public static native void JNISetGpsPosition(long fixTime, long deviceTime,
			double latitude, double longitude, boolean hasAltitude,
			double altitude, boolean hasAccuracy, double accuracy,
			boolean hasBearing, double bearing, boolean hasSpeed,
			double speed, int method);

	public static native void JNISetGpsSatellite(int prn, double azimuth,
			double elevation, double signal, boolean usedInFix);

	public static native void JNISetCompassData(double heading, double pitch,
			double roll);

	public static native void JNISetCompassDataUnavailable();

	public static native void JNIOnEnterBackground();

	public static native void JNIOnEnterForeground();

	public static native void JNIOnScreenOn();

	public static native void JNIOnScreenOff();

	public static native boolean JNIOnHardwareButtonPressed(int button);

	private static native void JNISynchronizeKeys();

	public static native boolean JNIIsFirstAppRun();

	public static native void JNIUninitializePlatform();

	public static native boolean JNIIsTTSVoice();

	public static native boolean JNIIsRoute66UriScheme(String url);

	public static native boolean JNIIsARMode();

	public static native boolean JNIIsCameraViewPlacedOnTheRightSide();

	public static native void JNISetSurfaceOrientation(int orientation,
			int displayWidth, int displayHeight, int statusBarHeight);

	public static native int JNIGetScreenBrightnessLevel();

    public static native boolean JNIMagneticFieldDetectionIsDesired();

	public static native boolean JNIMakeKeyboardVisible();

	public static native void JNISetDefaultScreenState(
			boolean defaultScreenState);

	public static native void JNISetDefaultApplicationState(
			boolean defaultApplicationState);

	public static native boolean JNIShowCarModeGridView();

	public static native void JNISmartMagneticCarKitState(boolean state,
			boolean withAction);

	public static native void JNINotifyAlertTransition(int state, String alertId);

	public static native void JNISendSocialNetworkConfirmation(
			boolean canUseSocialNetwork, int networkType, String userName,
			String userNickName, String userId);

	public static native void JNISetContactInfo();

	public static native void JNIAddField(int field, String string);

	public static native void JNICreateUnmanagedViewFailed(int viewType);

	public static native boolean JNIIsStatusBarShownInMapView();

	public static native void JNISetDeviceScreenProperties(int displayWidth,
			int displayHeight, int statusBarHeight,
			int naturalDeviceOrientation);

	public static native int JNIValidateTransaction(String transactionData, String itemId);

    public static native int JNIGetLeftSplitViewSize();

    public static native void JNIHourNotationChanged();

	public static native void JNIWebLBSNotifyBrowserClosed();
	
	/**
	 * viewId is not used; the runnable casts the current activity to R66ActionBarActivity and
	 * shows its progress view if there is a current activity when it runs.
	 */
	private static void JNICallback_showBusyIndicator(final long viewId) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (currentActivity != null) {
							((R66ActionBarActivity) currentActivity)
									.setProgressViewVisibility(true);
						}
					}
				});
	}

	private static void JNICallback_hideBusyIndicator(final long viewId) {
		R66Log.info(Native.class, "Native.JNICallback_hideBusyIndicator()");
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (currentActivity != null) {
							((R66ActionBarActivity) currentActivity)
									.setProgressViewVisibility(false);
						}
					}
				});
	}

	/**
	 * The same UI-thread progress toggle as the two callbacks above, with visibility taken from
	 * show.
	 */
	private static void ShowBusyIndicator(final boolean show) {
		R66Log.info(Native.class, "Native.ShowBusyIndicator()");
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (currentActivity != null) {
							((R66ActionBarActivity) currentActivity)
									.setProgressViewVisibility(show);
						}
					}
				});
	}

	/**
	 * Despite the method name, it calls showMenu on the map activity with the flag, if a map
	 * activity is registered.
	 */
	private static void ShowBackgroundView(final boolean showMenu) {
		R66Log.info(Native.class, "Native.ShowBackgroundView(): " + showMenu);
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (getMapActivity() != null) {
							getMapActivity().showMenu(showMenu);
						}
					}
				});
	}

	/**
	 * Returns true at once, before the GPS service has started; the start runs later on the UI
	 * thread with the application's main looper.
	 */
	private static boolean JNICallback_EnableGpsService() {
		R66Log.info(Native.class, "Native.JNICallback_EnableGpsService()");
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance().getGPSService()
								.startGps(R66Application.getInstance().getMainLooper());
					}
				});
		return true;
	}

	private static void JNICallback_DisableGpsService() {
		R66Log.info(Native.class, "Native.JNICallback_DisableGpsService()");
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance().getGPSService()
								.stopGps();
					}
				});

	}

	/**
	 * Runs synchronously on the calling thread and reflects whether the GPS service has already
	 * started, so it can still read false right after JNICallback_EnableGpsService.
	 */
	private static boolean JNICallback_IsPositionSourceAvailable() {
		R66Log.info(Native.class,
				"Native.JNICallback_IsPositionSourceAvailable()");
		boolean result = R66Application.getInstance().getGPSService()
				.isStarted();
		return result;
	}

	public static native void JNIConfirmCommonUIOperation(
			int operationId, int confirmationType);

	private static native void JNIConnectionStatusChanged(int mode, int type,
			String proxyAddress, int port);

	public static final void webLBSNotifyBrowserClosed() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIWebLBSNotifyBrowserClosed();
					}
				});
	}

	public static final void setDeviceScreenProperties(final int displayWidth,
			final int displayHeight, final int statusBarHeight,
			final int naturalDeviceOrientation) {
		EngineCall<Void> engineCall = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				Native.JNISetDeviceScreenProperties(displayWidth,
						displayHeight, statusBarHeight,
						naturalDeviceOrientation);
				return null;
			}
		};
		engineCall.execute();
	}

	public static boolean isTTSVoice() {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNIIsTTSVoice();
			}
		};

		Boolean value = call.execute();
		// A null result from execute() defaults to true.
		return (value != null) ? value : true;
	}

	public static boolean canHandleUrl(final String url) {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNICanHandleUrl(url);
			}
		};

		Boolean value = call.execute();
		// Both URL checks treat a null result from execute() as false.
		return (value != null) ? value : false;
	}

	public static boolean isRoute66UriScheme(final String url) {

		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				return JNIIsRoute66UriScheme(url);
			}
		};

		Boolean value = call.execute();
		return (value != null) ? value : false;
	}

	public static void setRemoteNotificationId(final String id) {

		EngineCall<Void> engineCall = new EngineCall<Void>() {

			@Override
			protected Void callEngine() {
				Native.JNISetRemoteNotificationId(id);
				return null;
			}
		};
		engineCall.execute();
	}

	public static void setBackgroundViewVisibilityState(
			final boolean visibilityState) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetBackgroundViewVisibilityState(visibilityState);
				return null;
			}
		};
		call.execute();
	}

	public static void setPopoverGridViewVisibilityState(
			final boolean visibilityState) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetPopoverGridViewVisibilityState(visibilityState);
				return null;
			}
		};
		call.execute();
	}

	public static void createBackgroundView() {
		R66Log.debug(Native.class, "Native.createBackgroundView()");

		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNICreateBackgroundView();
				return null;
			}
		};
		call.execute();
	}

	private static String GetFormattedDateTime(final Calendar calendar,
			final int formatStyle, final int formatContent) {

		// A null calendar gives null; otherwise the application formats the calendar's Date with
		// the given style and content codes.
		if (calendar == null) {
			return null;
		}

		Date date = calendar.getTime();
		String s = R66Application.getInstance().getFormattedDateTime(
				date, formatStyle, formatContent);
		return s;
	}

	private static boolean Use24HoursFormat() {
		return R66Application.getInstance().use24HoursFormat();
	}

	public static void hourNotationChanged() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNIHourNotationChanged();
				return null;
			}
		};
		call.execute();
	}

	private static String GetOldLandmarksPath(boolean deleteOriginalFolder) {
		String path = AppUtils.restoreOldLmkFile(deleteOriginalFolder);
		R66Log.debug(Native.class, "Native.GetOldLandmarksPath(): path = "
				+ path);
		return path;
	}

	/**
	 * The battery listener is registered and unregistered on the UI thread; updateStep is passed
	 * through unchanged.
	 */
	private static void RegisterBatteryStateListener(final int updateStep) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance()
								.registerBatteryStateListener(updateStep);
					}
				});
	}

	private static void UnregisterBatteryStateListener() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.getInstance()
								.unregisterBatteryStateListener();
					}
				});
	}

	private static int[] GetScreenBrightnessStatus() {
		// Null when no current activity exists; otherwise the current activity, cast to
		// R66ActionBarActivity, supplies the status array.
		return (getCurrentActivity() != null) ? ((R66ActionBarActivity) getCurrentActivity())
				.getScreenBrightnessStatus() : null;
	}

	private static void SetScreenBrightness(final int screenBrightnessLevel,
			final float animationTime) {
		R66Log.debug(Native.class,
				"Native.SetScreenBrightness(): screenBrightnessLevel = "
						+ screenBrightnessLevel);

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						// The current activity is checked when the runnable runs, so a brightness
						// change made while no activity is set is dropped.
						if (getCurrentActivity() != null) {
							((R66ActionBarActivity) getCurrentActivity())
									.setScreenBrightness(screenBrightnessLevel,
											animationTime);
						}
					}
				});
	}

	private static void SetScreenState(final boolean screenState) {
		R66Log.debug(Native.class, "Native.SetScreenState(): screenState = "
				+ screenState);
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application.setScreenState(screenState);
					}
				});
	}

	public static final int getScreenBrightnessLevel() {
		EngineCall<Integer> engineCall = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return JNIGetScreenBrightnessLevel();
			}
		};
		Integer v = engineCall.execute();
		// -1 is returned when execute() gives null, which lies outside the usual brightness
		// values.
		return (v != null) ? v.intValue() : -1;

	}

	/**
	 * The share and rate hooks run on the UI thread and need a top activity at that moment;
	 * without one they do nothing.
	 */
	private static void ShareThisApp(final String email, final String message) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (getTopActivity() != null) {
							AppUtils.shareThisApp(getTopActivity(), email, message);
						}
					}
				});
	}

	private static void ShareLocation(final String name, final String message) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (getTopActivity() != null) {
							AppUtils.shareLocation(getTopActivity(), name, message);
						}
					}
				});
	}

	private static void RateThisApp() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						if (getTopActivity() != null) {
							AppUtils.rateApplication(getTopActivity());
						}
					}
				});
	}

	/**
	 * These capability queries answer directly on the calling thread from the application object.
	 */
	private static boolean IsFeatureSupported(final int featureId) {
		return R66Application.getInstance().getSupportedFeatureFlag(
				featureId);
	}

	private static boolean IsGoogleWalletSupported() {
		return R66Application.isInAppBillingSupported();
	}

	private static int GetAndroidAPILevel() {
		return R66Application.getAndroidAPILevel();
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

	private static void OpenSystemLocationService() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						AppUtils.openSystemLocationService();
					}
				});
	}

	/**
	 * The reason code and message go unchanged to the common UI request handler on the UI thread.
	 */
	private static void DisplayMessage(final int reason, final String message) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						R66Application
								.getInstance()
								.getCommonUiRequestHandler()
								.handleCommonUIRequest(reason, message);
					}
				});
	}

	private static void OnStartupNetworkConnectionRequest(final int listenerID) {
		R66Log.debug(Native.class,
				"Native.OnStartupNetworkConnectionRequest( listenerID: {0} ) ",
				Integer.valueOf(listenerID));

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						// Both network hooks pass the listener id to the online mode handler,
						// which is looked up when the runnable runs.
						OnlineModeHandler onlineHandler = R66Application
								.getInstance().getOnlineModeHandler();

						onlineHandler
								.onStartupNetworkConnectionRequest(listenerID);
					}
				});
	}

	private static void OnNetworkConnectionNeeded(final int listenerID) {
		R66Log.debug(Native.class, "Native.OnNetworkConnectionNeeded(): listenerID: {0}",
				Integer.valueOf(listenerID));

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						OnlineModeHandler onlineHandler = R66Application
								.getInstance().getOnlineModeHandler();
						onlineHandler.onNetworkConnectionRequest(listenerID);
					}
				});
	}

	private static void JNICallback_OnlineModeConnectionStatusUpdate(
			final boolean connected) {
		R66Log.debug(Native.class,
				"Native.JNICallback_OnlineModeConnectionStatusUpdate() connected: {0}",
				Boolean.valueOf(connected));

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						OnlineModeHandler onlineHandler = R66Application
								.getInstance().getOnlineModeHandler();
						onlineHandler.onOnlineModeConnectionStatusUpdate(connected);
					}
				});
	}

	private static void OnYesNoConfirmation(final int listenerID,
			final String message) {
		R66Log.debug(Native.class,
				"Native.OnYesNoConfirmation(): listenerID: {0}; message: {1}",
				Integer.valueOf(listenerID), message);

		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						// Shows the dialog only when the top activity is an R66Activity with no
						// common UI request pending and no GPS dialog showing; otherwise it
						// retries every 300 ms, with no limit.
						if ((topActivity != null)&&
								(topActivity instanceof R66Activity)&&
								(((R66Activity) topActivity).getCommonUIRequest() == null)&&
						        (!((R66Activity) topActivity).isShowingGPSDialog())) {
							// The anonymous subclass keeps the normal response path and adds one
							// step: after a negative answer it drains the next queued common UI
							// request.
							YesNoCommonUIDialogRequest request = new YesNoCommonUIDialogRequest(
									listenerID,
									139,
									message) {
										@Override
										public void sendUIResponse(
												CommonUIConstants.TConfirmationType response) {
											super.sendUIResponse(response);
											if (response
													.equals(CommonUIConstants.TConfirmationType.ECTNegative)) {
												processLeftCommonUiRequests();
											}
										}
									};

							R66Application.getInstance()
									.getCommonUiRequestHandler()
									.handleCommonUIRequest(request);
						} else {
							R66Application.getInstance().getUIHandler()
									.postDelayed(this, 300);
						}
					}
				});
	}

	private static void onWebLBSLoadURL(final String url) {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						// getR66Egl may create and initialize the EGL wrapper here on the UI
						// thread if none exists yet; the URL opens only when the OpenGL
						// requirements are met.
						if (getR66Egl().oglRequirementsAreSatisfied()) {
							NotificationsWebViewActivity.openURL(url);
						}
					}
				});
	}

	private static void onWebLBSCloseWebView() {
		R66Application.getInstance().getUIHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						NotificationsWebViewActivity.close();
					}
				});
	}

	/**
	 * Sends the user's answer for listenerID to the engine on the engine handler.
	 */
	public static final void sendUIResponse(final int listenerID,
			final int uiResponse) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIConfirmCommonUIOperation(listenerID, uiResponse);
					}
				});
	}

	/**
	 * Same as sendUIResponse except that it posts through postUnsafe.
	 */
	public static final void sendUIResponseUnsafe(final int listenerID,
			final int uiResponse) {
		R66Application.getInstance().getEngineHandler()
				.postUnsafe(new Runnable() {
					@Override
					public void run() {
						Native.JNIConfirmCommonUIOperation(listenerID, uiResponse);
					}
				});
	}

    public static final void connectionStatusChanged(final int connectionMode, final Proxy.Type proxyType, final String proxyHost, final int proxyPort) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						// Proxy.Type goes to the engine as its ordinal: DIRECT is 0, HTTP is 1 and
						// SOCKS is 2.
						Native.JNIConnectionStatusChanged(connectionMode, proxyType.ordinal(), proxyHost, proxyPort);
					}
				});
	}

	/**
	 * The SIM, network operator and IMSI setters all post their value to the engine handler and
	 * return at once.
	 */
	public static final void setSimMobileCountryCode(final int simMobileCountryCode) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetSimMobileCountryCode(simMobileCountryCode);
					}
				});
	}

	public static final void setMobileCountryCode(final int mobileCountryCode) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetMobileCountryCode(mobileCountryCode);
					}
				});
	}

	public static final void setSimOperator(final String simOperator) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetSimOperator(simOperator);
					}
				});
	}

	public static final void setNetworkOperator(final String networkOperator) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetNetworkOperator(networkOperator);
					}
				});
	}

	public static final void setNetworkImsi(final String networkImsi) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetNetworkImsi(networkImsi);
					}
				});
	}

	public static final void CancelDownloadingMissingExtrasContent() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNICancelDownloadingMissingExtrasContent();
					}
				});
	}

	public static final Object setupDirectBuffer(final int width,
			final int height) {
		EngineCall<Object> call = new EngineCall<Object>() {
			@Override
			protected Object callEngine() {
				return JNISetupDirectBuffer(width, height);
			}
		};
		// Returns whatever the engine produced, possibly null, as an Object; setSharedBuffer later
		// treats such an object as a ByteBuffer.
		return call.execute();
	}

	public static final boolean getIcon(final int iconID, final int width,
			final int height) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIGetIcon(iconID, width, height);
			}
		};
		Boolean v = call.execute();
		// Each icon request reports false when execute() gives null, the same as an engine
		// failure.
		return (v != null) ? v.booleanValue() : false;
	}

	public static final boolean getComposedIcon(final int downloadType,
			final int downloadValue, final int badgeType,
			final int badgeValue, final int width, final int height) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIGetComposedIcon(downloadType, downloadValue, badgeType,
						badgeValue, width, height);
			}
		};
		Boolean v = call.execute();
		return (v != null) ? v.booleanValue() : false;
	}

	public static final boolean getItemStatusIcon(final long itemId,
			final int width, final int height) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIGetItemStatusIcon(itemId, width, height);
			}
		};
		Boolean v = call.execute();
		return (v != null) ? v.booleanValue() : false;
	}

	public static final boolean getCarPreviewIcon(final long carStoreItemId) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIGetCarPreviewIcon(carStoreItemId);
			}
		};
		Boolean v = call.execute();
		return (v != null) ? v.booleanValue() : false;
	}

	public static final byte[] getCountryFlagByIso(final String iso) {
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return JNIGetCountryFlagByIso(iso);
			}
		};
		// Both ISO lookups pass execute()'s result straight through, so null reaches the caller.
		return call.execute();
	}

	public static final String getCountryNameByIso(final String iso) {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return JNIGetCountryNameByIso(iso);
			}
		};
		return call.execute();
	}

	/**
	 * AR enabling and the camera properties are posted to the engine handler; the preview buffer
	 * reference is passed as given.
	 */
	public static void enableAugmentedReality(final boolean enable) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIEnableAugmentedReality(enable);
					}
				});

	}

	public static void setCameraProperties(final int width, final int height,
			final int rotation, final boolean yAndUvBuffersAreI420Format,
			final Object previewBuffer, final float hFov, final float vFov,
			final float xPreviewFov, final float yPreviewFov) {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNISetCameraProperties(width, height, rotation,
								yAndUvBuffersAreI420Format, previewBuffer, hFov, vFov,
								xPreviewFov, yPreviewFov);
					}
				});
	}

	public static final void setOrientation(final int orientation) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				JNISetOrientation(orientation);
				return null;
			}
		};
		call.execute();
	}

	public static boolean isStatusBarShownInMapView() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return JNIIsStatusBarShownInMapView();
			}
		};
		Boolean value = call.execute();
		// A null result from execute() defaults to showing the status bar.
		return (value != null) ? value : true;
	}

	public static final void gpsAvailabilityUpdated() {
		R66Application.getInstance().getEngineHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						Native.JNIGpsAvailabilityUpdated();
					}
				});
	}

	/**
	 * The ordinals 0 to 4 are the int view types exchanged with the engine; the
	 * createUnmanagedView overloads and performAction compare against them, so reordering the
	 * constants changes that mapping.
	 */
	public enum UnmanagedViewType {
		EUVTSendFeedback,
		EUVTContacts,
		EUVTSaveContacts,
		EUVTSendLandmark,
		EUVTCall
	}
}
