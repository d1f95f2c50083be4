/*
 * Drives startup and teardown of the native engine. startInitialization creates an
 * EngineInitHelper that runs on the engine handler: it prepares resources, loads the native
 * library, downloads it if missing and reruns after install, then calls initEngine. Failures are
 * posted to the UI thread as engineInitializationFinished. That method starts
 * AsyncEngineInitializationFinished, which either unpacks bundled resources once and retries
 * initEngine, or records the result and notifies and clears the listeners. destroyEngine
 * uninitializes the platform and reports to its listener with a 2000 ms timeout.
 */
package com.cyvelio.magicearth.engine;

import android.os.AsyncTask;
import android.os.Build;

import com.cyvelio.magicearth.app.R66Application;
import com.cyvelio.magicearth.app.ResourcesManager;
import com.cyvelio.magicearth.config.AppConfig;
import com.cyvelio.magicearth.engine.NativeLibraryDownloader.LibraryDownloadListener;
import com.cyvelio.magicearth.logging.R66Log;
import com.cyvelio.magicearth.network.NetworkingManager;
import com.cyvelio.magicearth.util.AppUtils;
import com.cyvelio.magicearth.util.R66Error;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class EngineManager {
	private static final class EngineInitHelper implements Runnable,
			LibraryDownloadListener {
		private static final int POST_INIT_DELAY = 50;
		private EngineManager engineManager;
		private R66Application application;
		private LibraryDownloadListener downloadListener;
		/**
		 * Counts runs of this helper and is never reset, so resource preparation and the library
		 * download happen only on the first run.
		 */
		private byte initAttempts;
		private long libraryDownloadSize;
		private long libraryDownloadProgress;

		public final void startInitEngine(EngineManager engineManager,
				R66Application application, LibraryDownloadListener downloadListener) {
			this.engineManager = engineManager;
			this.application = application;
			this.downloadListener = downloadListener;
			this.libraryDownloadSize = 0;
			this.libraryDownloadProgress = 0;
			// Queues run on the engine handler, so loading and initialization happen on the engine
			// thread.
			application.getEngineHandler().postUnsafe(this);
		}

		@Override
		public void run() {
			int res;
			initAttempts++;
			if (initAttempts == 1) {
				// Preparation is forced when this is the first run of a new version.
				boolean bForcePrepareResources = application.isNewVersionFirstRun();
				ResourcesManager.getInstance().prepareResources(application, bForcePrepareResources);
			}
			res = Native.loadLibrary().intValue;
			if (res == R66Error.KNoError.intValue) {
				R66Log.info(EngineInitHelper.class,
						"Native library loaded successfully. Proceeding with engine initialization..");
				Native.JNISetLogFilePath(R66Application.getInstance().getLogFilePath());
				res = engineManager.initEngine(false);
				// Only failures are reported here; a successful initEngine is not reported from
				// this method.
				if (res != R66Error.KNoError.intValue) { // init engine error
					R66Log.info(EngineInitHelper.class,
							"ERROR! Engine initialization failed (error: "
									+ res + ")!");
					notifyEngineInitializationFinished(res);
				}
			} else if (res == R66Error.KNotFound.intValue) { // library not
																// found
				R66Log.warn(EngineInitHelper.class, "Native library was not found.");
				// After an install, startInitEngine reruns this with initAttempts at 2, so a
				// library still missing ends initialization with KNotFound instead of downloading
				// again.
				if (initAttempts == 1) {
					R66Log.warn(EngineInitHelper.class, "Need to download native library..");
					NetworkingManager networkingManager = NetworkingManager.getInstance();
					if (!networkingManager.isConnected()) {
						R66Log.error(EngineInitHelper.class,
							"No internet connection available for native library download!");
						notifyEngineInitializationFinished(R66Error.KNoConnection.intValue);
					} 
					else {
						// The download is asynchronous and reports to this helper;
						// onLibraryInstalled then restarts the whole run.
						final R66Error startDownloadResult = NativeLibraryDownloader
								.downloadLibrary(Native.APPLICATION_LIB_DIR,
										Native.PLATFORM_LIBRARY_FILE_NAME, this);
						if (startDownloadResult != R66Error.KNoError) {
							R66Log.error(EngineInitHelper.class,
								"ERROR! Failed to start native library download (error: "
									+ startDownloadResult.intValue + ")!");
							notifyEngineInitializationFinished(startDownloadResult.intValue);
						}
					}
				} else {
					notifyEngineInitializationFinished(res);
				}
			} else {
				notifyEngineInitializationFinished(res);
			}
		}

		@Override
		public void onLibraryDownloadStart(long downloadSize) {
			R66Log.info(EngineInitHelper.class, "Native library download started ( size: "
				+ downloadSize + " bytes )");
			// Kept so that later progress values can be scaled against it.
			this.libraryDownloadSize = downloadSize;
			if (downloadListener != null) {
				downloadListener.onLibraryDownloadStart(downloadSize);
			}
		}

		@Override
		public void onLibraryDownloadProgress(long downloadProgress) {
			this.libraryDownloadProgress = downloadProgress;
			// Assumes onLibraryDownloadStart already set a nonzero size; for example, 2500000
			// bytes of 10000000 forwards 25.
			if (downloadListener != null) {
				// forwarded as a percentage of the download size
				downloadListener.onLibraryDownloadProgress(
					100L * downloadProgress / libraryDownloadSize);
			}
		}

		@Override
		public void onLibraryDownloadFinished(R66Error result) {
			R66Log.info(EngineInitHelper.class, "Native library download finished ( result: "
				+ result.intValue + " )");
			if (downloadListener != null) {
				downloadListener.onLibraryDownloadFinished(result);
			}
			// A successful download does not end initialization; it continues through
			// onLibraryInstalled.
			if (result != R66Error.KNoError) {
				notifyEngineInitializationFinished(result.intValue);
			}
		}

		@Override
		public void onLibraryInstalled() {
			R66Log.info(EngineInitHelper.class, "Native library successfully installed!");
			if (downloadListener != null) {
				downloadListener.onLibraryInstalled();
			}
			// Reruns on the engine thread with the same listener; initAttempts keeps counting, so
			// resources are not prepared again.
			this.startInitEngine(engineManager, application, downloadListener);
		}

		private final void notifyEngineInitializationFinished(final int result) 
		{
			// Posting to the UI handler makes engineInitializationFinished, and the AsyncTask it
			// starts, run on the UI thread.
			R66Application.getInstance().getUIHandler().post( new Runnable()
			{
				public void run() 
				{
					engineManager.engineInitializationFinished( result );
				}
			} );
			
		}
	}

	/**
	 * Receives the whole startup: the inherited library download events, resource download events
	 * and confirmation, and the final result.
	 */
	public static interface IEngineInitializationListener extends LibraryDownloadListener {
		public void onDownloadResourcesStarted(boolean hasProgress);

		public void onDownloadResourcesFinished(int result);

		public void onDownloadResourcesProgress(int progress);

		public void onResourcesDownloadConfirmation(int activityId);

		public void onEngineInitializationFinished(int result);
	}

	public static interface IEngineDestroyedListener {
		public void onEngineDestroyed();
	}

	/**
	 * Empty implementations, so a caller overrides only the callbacks it needs.
	 */
	public static class EngineInitializationAdapter implements
			IEngineInitializationListener {
		@Override
		public void onResourcesDownloadConfirmation(int activityId)
		{
		}

		@Override
		public void onDownloadResourcesStarted(boolean hasProgress)
		{
		}

		@Override
		public void onDownloadResourcesFinished(int result)
		{
		}

		@Override
		public void onDownloadResourcesProgress(int progress)
		{
		}

		@Override
		public void onEngineInitializationFinished(int result)
		{
		}

		@Override
		public void onLibraryDownloadStart(long fileSize)
		{
		}

		@Override
		public void onLibraryDownloadProgress(long progress)
		{
		}

		@Override
		public void onLibraryDownloadFinished(R66Error downloadResult)
		{
		}

		@Override
		public void onLibraryInstalled()
		{
		}
	}

	private R66Application app;
	private EngineInitHelper engineInitHelper = null;
	/**
	 * Set only in onPostExecute when the final result is KNoError, and cleared by a teardown that
	 * completes without throwing.
	 */
	private boolean engineInitialized = false;
	/**
	 * Limits the unpack-and-retry step to once per manager.
	 */
	private boolean resourcesUnpacked = false;

	/**
	 * Listeners waiting for the init result; the list is cleared once they are notified.
	 */
	private List<IEngineInitializationListener> listeners = new ArrayList<IEngineInitializationListener>(1);

	public EngineManager(R66Application application) {
		this.app = application;
	}

	public boolean isEngineInitialized() {
		return engineInitialized;
	}

	public synchronized void startInitialization(IEngineInitializationListener listener) 
	{
		R66Log.debug(this, "Engine init started");
		
		// While a helper exists, later calls are ignored and their listener is not added;
		// onPostExecute clears the helper so a new call can start again.
		if (engineInitHelper == null) 
		{
			listeners.add(listener);
			engineInitHelper = new EngineInitHelper();
			
			// Keeps the backlight on during initialization; onPostExecute turns it off.
			app.getR66WakeLock().setBacklightOn(true, false);
			
			engineInitHelper.startInitEngine(this, app, listener);
		}		
	}

	private int initEngine( boolean downloadMissingResources ) 
	{
		R66Application.getInstance().getEngineHandler().sendMessage( R66Application.getInstance().getEngineHandler().obtainMessage( 1 ) );

		int res = 0;
		String forcedOffboardProxy = null;
		String forcedContentServer = null;
		boolean bUseSplitView = Native.useSplitView();
		boolean bIsFirstAppRun = R66Application.getInstance().isFirstRun();
		boolean bAllowLoggingInReleaseMode = R66Application
				.getInstance().allowLoggingInReleaseMode();
		// On an emulator, no device identification and empty separators are passed; otherwise the
		// app's device identification and locale separators are used.
		if (AppConfig.getInstance().isEmulator()) {
			Native.JNIInitializePlatform(R66Application.VARIANT.VALUE,
					Native.getR66Egl().getRGBASize(), bIsFirstAppRun, bUseSplitView, downloadMissingResources,
					bAllowLoggingInReleaseMode,
					/* devIdent */null, AppUtils.APP_RES_PATH_PHONE,
					AppUtils.APP_RES_PATH_MMC, Build.MANUFACTURER, Build.MODEL,
					/* decimal separator */"", /* grouping separator */"", forcedOffboardProxy, forcedContentServer);
		} else {
			Native.JNIInitializePlatform(R66Application.VARIANT.VALUE,
					Native.getR66Egl().getRGBASize(), bIsFirstAppRun, bUseSplitView, downloadMissingResources,
					bAllowLoggingInReleaseMode, app.getDeviceIdentification(),
					AppUtils.APP_RES_PATH_PHONE, AppUtils.APP_RES_PATH_MMC,
					Build.MANUFACTURER, Build.MODEL,
					app.getLocaleDecimalSeparator(),
					app.getLocaleGroupingSeparator(), forcedOffboardProxy, forcedContentServer);
		}

		// The platform call's outcome is not read here, so this always returns 0.
		return res;
	}

	/**
	 * Does nothing, and never calls the listener, unless the engine is initialized. Otherwise the
	 * listener is called once: after teardown, or by the timer if teardown takes longer than
	 * 2000 ms.
	 */
	public void destroyEngine(final IEngineDestroyedListener listener) {
		if (isEngineInitialized()) {
			// The timer thread calls the listener if destroyEngineProtected has not returned
			// within 2000 ms.
			final Timer timer = new Timer();
			final TimerTask timeout = new TimerTask() {
				public void run() {
					if (listener != null) {
						listener.onEngineDestroyed();
					}
				}
			};
			timer.schedule(timeout, 2000);
			// Null is passed so destroyEngineProtected does not call the listener itself; this
			// method decides when the listener is called.
			destroyEngineProtected(null);
			// cancel returns true only if the timer task has not run yet, which selects the caller
			// for the listener; teardown still blocks this method however long it takes.
			if (timeout.cancel() && listener != null) {
				listener.onEngineDestroyed();
			}
			timer.cancel();
		}
	}

	private final void destroyEngineProtected(IEngineDestroyedListener listener) {
		try {
			Native.setMapActivity(null);
			// Which native teardown is used depends on whether an SD card is present.
			if (R66Application.isSdCardPresent()) {
				Native.uninitializePlatform();
			} else {
				Native.UnInitialize();
			}

			// Reached only when the native calls do not throw; after a Throwable the engine stays
			// marked initialized and the error is only logged.
			engineInitialized = false;
		} catch (Throwable t) {
			R66Log.error(EngineManager.class, "EngineManager.destroEngineProtected() - Encountered error (" + t.getClass().getSimpleName() + "): " + t.getMessage());
		}
		if (listener != null) {
			listener.onEngineDestroyed();
		}
	}

	public void downloadResourcesStarted(boolean hasProgress) {
		for (IEngineInitializationListener l : listeners) {
			l.onDownloadResourcesStarted(hasProgress);
		}
	}

	public void downloadResourcesProgress(int progress) {
		for (IEngineInitializationListener l : listeners) {
			l.onDownloadResourcesProgress(progress);
		}
	}

	public void downloadResourcesFinished(int result) {
		for (IEngineInitializationListener l : listeners) {
			l.onDownloadResourcesFinished(result);
		}
	}

	/**
	 * On success, logging switches to the native logger before the async step runs.
	 */
	public void engineInitializationFinished(int result) {
		R66Log.error(this, "Engine init finished result=" + result);
		
		if ( result == R66Error.KNoError.intValue ) {
			R66Log.setUseNativeLogger(true);
		}
		
		AsyncEngineInitializationFinished asyncEngineInitFinished = new AsyncEngineInitializationFinished( result );
		asyncEngineInitFinished.execute( ( Void ) null );
	}

	public void resourcesDownloadConfirmation(int listenerID) {
		for (IEngineInitializationListener l : listeners) {
			l.onResourcesDownloadConfirmation(listenerID);
		}
	}

	/**
	 * Before initialization, this adds the listener unless it is already present and returns
	 * whether it was added. Afterwards, it reports KNoError to the listener at once and returns
	 * false.
	 */
	public boolean add(IEngineInitializationListener initializationListener) {
		if (!engineInitialized) {
			if(!listeners.contains(initializationListener)) {
				return listeners.add(initializationListener);
			}
		} else {
			initializationListener.onEngineInitializationFinished(R66Error.KNoError.intValue);
		}
		return false;
	}

	/**
	 * Async task that unpacks the bundled resources when the engine reported
	 * them missing. If the unpacking succeeds, initEngine is retried after a
	 * delay; otherwise the listeners are notified of the result.
	 */
	private class AsyncEngineInitializationFinished extends
			AsyncTask<Void, Void, Integer> {
		private boolean unpackResources = false;
		private int engineInitializationResult;

		public AsyncEngineInitializationFinished(int result) {
			engineInitializationResult = result;
			// Unpacking is chosen only for KResourcesMissing and only if it has not been done
			// before.
			unpackResources = result == R66Error.KResourcesMissing.intValue && !resourcesUnpacked;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// When no unpacking is needed, the init result passes unchanged to onPostExecute.
			return unpackResources ? ResourcesManager.getInstance()
					.prepareResources(R66Application.getInstance(), true)
					: engineInitializationResult;
		}

		@Override
		protected void onPostExecute(Integer unpackResourcesResult) {
			// If unpacking fails, the else branch reports the original init result, not the unpack
			// error.
			if (unpackResources
					&& unpackResourcesResult == R66Error.KNoError
							.intValue) {
				R66Log.error(this, "Finished unpacking bundled resources");
				resourcesUnpacked = true;
				R66Log.error(this, "Prepare to retry engine initialization");

				// Retries on the engine handler after 100 ms with missing-resource download
				// enabled. The helper and the listeners are kept for the next result.
				R66Application.getInstance().getEngineHandler()
						.postDelayedInitEngine(new Runnable() {
							public void run() {
								R66Log.error(this, "Retry engine initialization");
								initEngine(true);
							}
						}, 100L);
			} else {
				// Clearing the helper lets startInitialization begin a new attempt.
				engineInitHelper = null;
				app.getR66WakeLock().setBacklightOn(false, false);				
				if (engineInitializationResult == R66Error.KNoError
						.intValue) {
					engineInitialized = true;
					
				}
				for (IEngineInitializationListener l : listeners) {
					l.onEngineInitializationFinished(engineInitializationResult);
				}
				listeners.clear();
			}
		}
	}
}
