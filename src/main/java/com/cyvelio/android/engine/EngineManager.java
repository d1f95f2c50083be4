/*
 * Drives the native engine's start-up and shutdown and passes start-up events on to registered
 * listeners. startInitialization posts an EngineInitHelper to the engine handler, which prepares
 * resources, loads the native library and calls initEngine. A failure there is posted to the UI
 * thread as engineInitializationFinished, which runs AsyncEngineInitializationFinished. That task
 * either unpacks bundled resources once and retries initEngine, or sets the initialized flag,
 * notifies and clears every listener, and drops the helper so start-up can run again.
 * destroyEngine tears the engine down with a 2000 ms timeout on its callback.
 */
package com.cyvelio.android.engine;

import android.os.AsyncTask;
import android.os.Build;

import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.ResourcesManager;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.GEMError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Timer;
import java.util.TimerTask;

public final class EngineManager{
	/**
	 * Non-null while a start-up is in progress. startInitialization uses it to ignore repeated
	 * requests.
	 */
	private EngineInitHelper engineInitHelper = null;

	/**
	 * Set only after a start-up reports the no-error code, and cleared only after a teardown call
	 * returns without throwing.
	 */
	private boolean engineInitialized = false;

	private GEMApplication app = null;

	/**
	 * Becomes true after one successful unpack, so a second resources-missing result goes to the
	 * listeners instead of unpacking again.
	 */
	private boolean resourcesUnpacked = false;

	private List<IEngineInitializationListener> listeners =
		new ArrayList<IEngineInitializationListener>(1);

	public EngineManager(final GEMApplication app){
		this.app = app;
	}

	public final boolean isEngineInitialized(){
		return this.engineInitialized;
	}

	public synchronized void startInitialization(final IEngineInitializationListener listener){
		GEMLog.debug(this, "Engine init started");
		// While a start-up is running, a further call neither starts anything nor registers its
		// listener.
		if(this.engineInitHelper == null){
			this.listeners.add(listener);
			this.engineInitHelper = new EngineInitHelper();
			this.app.getGEMWakeLock().setBacklightOn(true, false);
			this.engineInitHelper.startInitEngine(this, this.app);
		}
	}

	/**
	 * Always returns 0, which run compares with the no-error code.
	 */
	private int initEngine(final boolean a_use_backup_map){
		GEMApplication.getInstance().getEngineHandler().sendMessage(GEMApplication.getInstance().getEngineHandler().obtainMessage(1));
		final boolean isFirstRun = this.app.isFirstRun();
		final boolean allowLoggingInReleaseMode = this.app.allowLoggingInReleaseMode();


		GEMLog.debug(this, "EngineManager.initEngine(): AppUtils.APP_RES_PATH_PHONE = " + (AppUtils.APP_RES_PATH_PHONE != null ? AppUtils.APP_RES_PATH_PHONE : "") +
				", AppUtils.APP_RES_PATH_MMC = " + (AppUtils.APP_RES_PATH_MMC != null ? AppUtils.APP_RES_PATH_MMC : ""));




		String locLang = "";
		String locCountry = "";
		// getISO3Language and getISO3Country throw MissingResourceException when the locale has no
		// three-letter code. Both values then fall back to eng and USA.
		try {
			if (this.app.getResources() != null && this.app.getResources().getConfiguration() != null) {
				// application language
				Locale l = this.app.getResources().getConfiguration().locale;

				if (l != null) {
					locLang = l.getISO3Language();
					locCountry = l.getISO3Country();
				}
			}
		} catch (MissingResourceException e) {
			e.printStackTrace();
			locLang = "eng";
			locCountry = "USA";
		}
		// Applies only when both codes are empty. A locale with a language but no country keeps
		// its language and an empty country.
		if(locLang.equals("") && locCountry.equals("")) {
			locLang = "eng";
			locCountry = "USA";
		}

		// The emulator call differs only in passing empty strings for the decimal and grouping
		// separators.
		if (AppUtils.isEmulator()){
			Native.JNIInitializePlatform(Build.VERSION.SDK_INT, "Final", Native.getGEMEgl().getRGBASize(),
					isFirstRun, a_use_backup_map, allowLoggingInReleaseMode, AppUtils.renderOnUiThread,
					this.app.getDeviceIdentification(), GEMApplication.getInstance().getAssets(), AppUtils.APP_RES_PATH_PHONE,
					AppUtils.APP_RES_PATH_MMC, android.os.Build.MANUFACTURER, android.os.Build.MODEL,
					"", "", null, null, this.app.getApplicationContext(),
                    "magicearth://", locLang, locCountry);
		}else{
			Native.JNIInitializePlatform(Build.VERSION.SDK_INT, "Final", Native.getGEMEgl().getRGBASize(),
					isFirstRun, a_use_backup_map, allowLoggingInReleaseMode, AppUtils.renderOnUiThread,
					this.app.getDeviceIdentification(), GEMApplication.getInstance().getAssets(), AppUtils.APP_RES_PATH_PHONE,
					AppUtils.APP_RES_PATH_MMC, android.os.Build.MANUFACTURER, android.os.Build.MODEL,
					this.app.getLocaleDecimalSeparator(), this.app.getLocaleGroupingSeparator(), null, null, this.app.getApplicationContext(),
                    "magicearth://", locLang, locCountry);
		}
		return 0;
	}

	public static interface IEngineDestroyedListener {

	    /**
	     * Invoked when the engine has been destroyed.
	     */
	    public void onEngineDestroyed();
	}

	/**
	 * Does nothing if the engine is not initialized. Otherwise the listener fires once: right after
	 * teardown, or from the timer if teardown takes longer than 2000 ms.
	 */
	public void destroyEngine(final IEngineDestroyedListener listener) {
        if (!this.isEngineInitialized()) {
            return;
        }
		final Timer timer = new Timer();
		final TimerTask timeout = new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						if(listener != null)
                            listener.onEngineDestroyed();
					}
				};
		timer.schedule(timeout, 2000);
        // Passes null so that this call does not fire the listener itself.
        this.destroyEngineProtected(null);
        // timeout.cancel() is true only if the timer task has not yet run, which is how this
        // direct call and the timer call exclude each other.
        if (timeout.cancel() && listener != null)
            listener.onEngineDestroyed();
        // Stops the timer's background thread once its task is no longer needed.
        timer.cancel();
	}

	private final void destroyEngineProtected(final IEngineDestroyedListener listener)
	{
	    try {
	        Native.setMapActivity(null);
	        // Which native teardown runs depends on whether an SD card is present.
	        if(GEMApplication.isSdCardPresent())
				Native.uninitializePlatform();
	        else
	        	Native.UnInitialize();
	        // Reached only if teardown did not throw. After an error the manager still reports
	        // itself initialized.
	        this.engineInitialized = false;
	    } catch (Throwable e) {
            final String exceptionName = e.getClass().getSimpleName();
            final String errorMessage = e.getMessage();
	        GEMLog.error(EngineManager.class,
	                "EngineManager.destroEngineProtected() - Encountered error ("
	                + exceptionName + "): " + errorMessage);
        }
	    if(listener != null) {
            listener.onEngineDestroyed();
        }
	}

	// Listener related
	public static interface IEngineInitializationListener{

		public void onEngineInitializationFinished(final int result);

		public void onDownloadResourcesStarted(final boolean update);

		public void onDownloadResourcesProgress(final int progress);

		public void onDownloadResourcesFinished(final int result);

		public void onResourcesDownloadConfirmation(final int resultAction);
	}

	/**
	 * A no-op implementation, so callers can override only the events they need.
	 */
	public static class EngineInitializationAdapter implements IEngineInitializationListener{

		@Override
		public void onEngineInitializationFinished(final int result) {}

		@Override
		public void onDownloadResourcesStarted(final boolean update) {}

		@Override
		public void onDownloadResourcesProgress(final int progress) {}

		@Override
		public void onDownloadResourcesFinished(final int result) {}

		@Override
		public void onResourcesDownloadConfirmation(int resultAction) {}
	}

	public void downloadResourcesStarted(final boolean update) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onDownloadResourcesStarted(update);
		}
	}

	public void downloadResourcesProgress(final int progress) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onDownloadResourcesProgress(progress);
		}
	}

	public void downloadResourcesFinished(final int result) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onDownloadResourcesFinished(result);
		}
	}

	public void engineInitializationFinished(final int result){
		GEMLog.error(this, "Engine init finished result=" + result);

		// Native logging is switched on only for a successful start-up.
		if(result == GEMError.KNoError.intValue)
			GEMLog.setUseNativeLogger(true);

		// The follow-up work may unpack resources, so it runs in an AsyncTask rather than on the
		// calling thread.
		new AsyncEngineInitializationFinished(result).execute(new Void[] {null});
	}

	public void resourcesDownloadConfirmation(final int resultAction) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onResourcesDownloadConfirmation(resultAction);
		}
	}

	public boolean add(final IEngineInitializationListener listener){
		boolean added;
		if(!this.engineInitialized){
			// Duplicates are rejected and return false.
			added = this.listeners.contains(listener) ? false : this.listeners.add(listener);
		}else{
			// After start-up the listener is told of success at once and is not stored.
			added = false;
			listener.onEngineInitializationFinished(GEMError.KNoError.intValue);
		}
		return added;
	}


	private class AsyncEngineInitializationFinished extends AsyncTask<Void, Void, Integer>{
		private int engineInitializationResult;

		private boolean unpackResources = false;

		public AsyncEngineInitializationFinished(final int engineInitializationResult){
			this.engineInitializationResult = engineInitializationResult;
			// Example: a first resources-missing result sets this true. If the retry reports
			// resources-missing again, resourcesUnpacked is already true, so this is false.
			this.unpackResources = engineInitializationResult == GEMError.KResourcesMissing.intValue &&
					!EngineManager.this.resourcesUnpacked;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if(this.unpackResources){
				// Runs off the UI thread. Its result, not the engine's code, decides in
				// onPostExecute whether to retry.
				return ResourcesManager.getInstance().prepareResources(GEMApplication.getInstance(), true);
			}else{
				return this.engineInitializationResult;
			}
		}

		@Override
		protected void onPostExecute(final Integer result){
			// After a good unpack the helper and listeners are kept, and only initEngine is called
			// again after 100 ms. The library is not reloaded.
			if(this.unpackResources && result == GEMError.KNoError.intValue){
				GEMLog.error(this, "Finished unpacking bundled resources");
				EngineManager.this.resourcesUnpacked = true;
				GEMLog.error(this, "Prepare to retry engine initialization");
				GEMApplication.getInstance().getEngineHandler().postDelayedInitEngine(new Runnable(){
					@Override
					public void run() {
						GEMLog.error(this, "Retry engine initialization");
						EngineManager.this.initEngine(false);
					}
				}, 100L);
			}else{
				// Clearing the helper lets startInitialization begin a new attempt.
				EngineManager.this.engineInitHelper = null;
				EngineManager.this.app.getGEMWakeLock().setBacklightOn(false, false);
				if(this.engineInitializationResult == GEMError.KNoError.intValue)
					EngineManager.this.engineInitialized = true;
				for(IEngineInitializationListener listener : EngineManager.this.listeners){
					// Listeners get the engine's original code, even when an unpack was tried and
					// failed.
					listener.onEngineInitializationFinished(this.engineInitializationResult);
				}
				// Cleared so that a later start-up does not call these listeners again.
				EngineManager.this.listeners.clear();
			}
		}
	}

	private static final class EngineInitHelper implements Runnable{

		/**
		 * Counts runs of this helper. Resources are prepared only on the first run.
		 */
		private byte initAttempts;

		private EngineManager engineManager;

		private GEMApplication application;

		private static final int POST_INIT_DELAY = 50;

		public final void startInitEngine(final EngineManager engineManager, final GEMApplication a_application){
			this.engineManager = engineManager;
			this.application = a_application;
			a_application.getEngineHandler().postUnsafe(this);
		}

		@Override
		public void run() {
			this.initAttempts += 1;

			if(this.initAttempts == 1){
				boolean newVersionFirstRun = this.application.isNewVersionFirstRun();
				ResourcesManager.getInstance().prepareResources(application, newVersionFirstRun);
			}

			// If the library fails to load, initEngine is skipped and the load error is reported.
			int error = Native.loadLibrary().intValue;

			if(error == GEMError.KNoError.intValue){
				GEMLog.info(EngineInitHelper.class, "Native library loaded successfully. Proceeding with engine initialization..", new Object[0]);
				Native.JNISetLogFilePath(GEMApplication.getInstance().getLogFilePath());
				error = this.engineManager.initEngine(false);
				// When initEngine returns the no-error code, nothing is posted from here.
				if(error != GEMError.KNoError.intValue){
					GEMLog.info(EngineInitHelper.class, "ERROR! Engine initialization failed (error: " + error + ")!", new Object[0]);
					this.notifyEngineInitializationFinished(error);
				}
			}else{
				this.notifyEngineInitializationFinished(error);
			}
		}

		private final void notifyEngineInitializationFinished(final int errorCode){
			// Posted so that engineInitializationFinished, and the AsyncTask it starts, run on the
			// UI thread.
			GEMApplication.getInstance().getUIHandler().post(new Runnable(){
				@Override
				public void run() {
					EngineInitHelper.this.engineManager.engineInitializationFinished(errorCode);
				}
			});
		}

	}
}
