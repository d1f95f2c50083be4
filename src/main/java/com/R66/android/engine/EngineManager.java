package com.R66.android.engine;

import android.os.AsyncTask;
import android.os.Build;

import com.R66.android.app.R66Application;
import com.R66.android.app.ResourcesManager;
import com.R66.android.config.AppConfig;
import com.R66.android.logging.R66Log;
import com.R66.android.util.AppUtils;
import com.R66.android.util.R66Error;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Coordinates one engine start-up at a time. Listeners wait in a list, are told the result once,
 * and the list is then cleared.
 */
public final class EngineManager {
	/**
	 * Runs start-up on the engine thread. It forwards native library download callbacks and posts
	 * failures to the UI thread.
	 */
	private static final class EngineInitHelper implements Runnable, NativeLibraryDownloader.LibraryDownloadListener {
		private static final int POST_INIT_DELAY = 50;

		private EngineManager engineManager; 
		
		private R66Application application;
		private NativeLibraryDownloader.LibraryDownloadListener downloadListener;
		
		private long libraryDownloadSize;
		private long libraryDownloadProgress;
		private byte initAttempts;
		
		/**
		 * Starts the initialisation of the engine<br>
		 * Note: The initialisation happens on the engine thread.  
		 * 
		 * @param application The {@link R66Application}
		 * @param downloadListener An implementation of {@link NativeLibraryDownloader.LibraryDownloadListener} to report when the native engine library is downloading
		 */
		public final void startInitEngine(EngineManager engineManager, 
										  R66Application application, 
										  NativeLibraryDownloader.LibraryDownloadListener downloadListener) {
			this.engineManager = engineManager;
			this.application = application;
			this.downloadListener = downloadListener;
			this.libraryDownloadSize = 0;
			this.libraryDownloadProgress = 0;

			application.getEngineHandler().postUnsafe(this);
		}
		
		/**
		 * Should be running the engine thread
		 */
		@Override
		public void run() {
			// Not reset by startInitEngine, so a rerun after onLibraryInstalled skips resource
			// preparation. As a byte it wraps after 256 runs and would reach 1 again.
			++this.initAttempts;
			
  			if (1 == this.initAttempts) {
		    	ResourcesManager.getInstance().prepareResources(this.application, application.isNewVersionFirstRun()); 
  			}
	    
		    // A successful load is not reported here. Only a failed load, or a non-zero initEngine
		    // result, reaches notifyEngineInitializationFinished.
		    int loadLibraryStatus = Native.loadLibrary().intValue;
		    if (loadLibraryStatus == R66Error.KNoError.intValue) {
		    	R66Log.info(this.getClass(), "Native library loaded successfully. Proceeding with engine initialization..");
		    	Native.JNISetLogFilePath(R66Application.getInstance().getLogFilePath());
		    	
		    	int initializationResult = this.engineManager.initEngine(false);
		    	if (initializationResult != R66Error.KNoError.intValue) {
		    		R66Log.info(this.getClass(), "ERROR! Engine initialization failed (error: " + initializationResult + ")!");

		    		this.notifyEngineInitializationFinished(initializationResult);
		    	}
		    	
	    		return;
		    }
		    
		    this.notifyEngineInitializationFinished(loadLibraryStatus);
		}

		
		/**
		 * @see com.R66.android.engine.NativeLibraryDownloader.LibraryDownloadListener#onLibraryDownloadStart(long)
		 */
		@Override
		public void onLibraryDownloadStart(final long bytesToDownload) {
			R66Log.info(this.getClass(), "Native library download started ( size: " + bytesToDownload + " bytes )");
			
			this.libraryDownloadSize = bytesToDownload;
			
			if (null != this.downloadListener) {
				this.downloadListener.onLibraryDownloadStart(bytesToDownload);
			}
		}

		/**
		 * @see com.R66.android.engine.NativeLibraryDownloader.LibraryDownloadListener#onLibraryDownloadProgress(long)
		 */
		@Override
		public void onLibraryDownloadProgress(final long bytesDownloadedSoFar) {
			this.libraryDownloadProgress = bytesDownloadedSoFar;
			if (null != this.downloadListener) {
				// Sends a percentage, e.g. 512 of 2048 bytes gives 25. onLibraryDownloadStart must
				// set libraryDownloadSize first, since long division by 0 throws
				// ArithmeticException.
				this.downloadListener.onLibraryDownloadProgress(this.libraryDownloadProgress * 100 / this.libraryDownloadSize);
			}
		}

		/**
		 * @see com.R66.android.engine.NativeLibraryDownloader.LibraryDownloadListener#onLibraryDownloadFinished(com.R66.android.util.R66Error)
		 */
		@Override
		public void onLibraryDownloadFinished(final R66Error result) {
			final int iResult = result.intValue;
			R66Log.info(this.getClass(), "Native library download finished ( result: " + iResult + " )");
			
			if (null != this.downloadListener) {
				this.downloadListener.onLibraryDownloadFinished(result);
			}
			
			// Only failures end start-up here. A successful download waits for onLibraryInstalled,
			// which restarts start-up.
			if (R66Error.KNoError != result) {
				this.notifyEngineInitializationFinished(result.intValue);
			}
		}
		
		/**
		 * @see com.R66.android.engine.NativeLibraryDownloader.LibraryDownloadListener#onLibraryInstalled()
		 */
		@Override
		public void onLibraryInstalled() {
			R66Log.info(this.getClass(), "Native library successfully installed!");
			
			if (null != this.downloadListener) {
				this.downloadListener.onLibraryInstalled();
			}
			
			// Resets the download counters and reposts this helper to the engine thread so the
			// library load is tried again.
			this.startInitEngine(this.engineManager, 
								 this.application, 
								 this.downloadListener);
		}
		
		/**
		 * Posting to the UI handler makes engineInitializationFinished, and the AsyncTask it
		 * starts, run on the UI thread.
		 */
		private final void notifyEngineInitializationFinished(final int result) {
			R66Application.getInstance().getUIHandler().post(new Runnable() {
				
				@Override
				public void run() {
					EngineInitHelper.this.engineManager.engineInitializationFinished(result);
				}
			});
		}
	}

	/**
	 * If resources are missing and not yet unpacked, unpacks them in the background and retries
	 * start-up. Otherwise it ends start-up and notifies the listeners.
	 */
	private class AsyncEngineInitializationFinished extends AsyncTask<Void, Void, Integer>{
		
		private int engineInitializationResult;
		private boolean unpackResources = false;
		
		public AsyncEngineInitializationFinished(int engineInitializationResult) {
			this.engineInitializationResult = engineInitializationResult;
			// resourcesUnpacked allows at most one unpack-and-retry. A second KResourcesMissing
			// goes straight to the listeners.
			unpackResources = engineInitializationResult == R66Error.KResourcesMissing.intValue
							  && !EngineManager.this.resourcesUnpacked;
		};
		
		@Override
		protected Integer doInBackground(Void... arg0) {
			if(unpackResources){
				return ResourcesManager.getInstance().prepareResources(R66Application.getInstance(), true);
			}else{
				return this.engineInitializationResult;
			}
		};
		
		@Override
		protected void onPostExecute(Integer result) {
			// If unpacking fails, the else branch reports the original result, not the unpack
			// error.
			if(unpackResources && result.intValue() == R66Error.KNoError.intValue){
				R66Log.error(this, "Finished unpacking bundled resources");
				
				EngineManager.this.resourcesUnpacked = true;
				
				R66Log.error(this, "Prepare to retry engine initialization");
				R66Application.getInstance().getEngineHandler().postDelayedInitEngine(new Runnable() {
					
					@Override
					public void run() {
						R66Log.error(this, "Retry engine initialization");
						// Calls initEngine directly while engineInitHelper stays set, so
						// startInitialization keeps ignoring new requests during the retry.
						initEngine(false);
					}
				}, 100);
			}else{

				// Clearing the helper lets a later startInitialization begin a new start-up.
				EngineManager.this.engineInitHelper = null;
				
				// Ends the backlight request made in startInitialization.
				EngineManager.this.app.getR66WakeLock().setBacklightOn(false, /*engine thread*/false);
				
				if (engineInitializationResult == R66Error.KNoError.intValue) {
					EngineManager.this.engineInitialized = true;
				}
				
				for (IEngineInitializationListener listener : EngineManager.this.listeners) {
					listener.onEngineInitializationFinished(engineInitializationResult);
				}
				// Listeners added after this point are handled by add().
				EngineManager.this.listeners.clear();
			}
		}
	}
	
	/**
	 * No-op implementations so callers override only the callbacks they need.
	 */
	public static class EngineInitializationAdapter implements IEngineInitializationListener {

		@Override
		public void onLibraryDownloadStart(long size) {}

		@Override
		public void onLibraryDownloadProgress(long downloaded) {}

		@Override
		public void onLibraryDownloadFinished(R66Error res) {}

		@Override
		public void onLibraryInstalled() {}

		@Override
		public void onDownloadResourcesStarted(boolean dictionaryFlag) {}

		@Override
		public void onDownloadResourcesProgress(int downloadProgress) {}

		@Override
		public void onDownloadResourcesFinished(int error) {}

		@Override
		public void onEngineInitializationFinished(int result) {}

		@Override
		public void onResourcesDownloadConfirmation(int code) {}
	}
	
	public static interface IEngineInitializationListener extends NativeLibraryDownloader.LibraryDownloadListener {
		public void onDownloadResourcesStarted(boolean dictionaryFlag);
		public void onDownloadResourcesProgress(int downloadProgress);
		public void onDownloadResourcesFinished(int error);
		public void onEngineInitializationFinished(int result);
		public void onResourcesDownloadConfirmation(int code);
	}
	
	public static interface IEngineDestroyedListener {
		void onEngineDestroyed();
	}
	
	private R66Application app;

	private EngineInitHelper engineInitHelper = null;

	private boolean engineInitialized = false;
	private boolean resourcesUnpacked = false;

	private List<IEngineInitializationListener> listeners = new ArrayList<IEngineInitializationListener>(1);
	
	public EngineManager(R66Application app) {
		this.app = app;
	}
	
	public boolean isEngineInitialized() {
		return this.engineInitialized;
	}
	
	/**
	 * Start the initialization of the engine.<br>
	 * @param listener listener that will receive a call upon completion of initialization. Will be invoked in UI context.
	 * Caller can add more listeners via {@link #add(IEngineInitializationListener)}
	 */
	public synchronized void startInitialization(final IEngineInitializationListener listener) {
		
		R66Log.debug(this, "Engine init started");

		// A repeated call returns without registering its listener. Callers joining a running
		// start-up must use add().
		if(this.engineInitHelper != null){
			return;//Initialization has already started
		}
		
		this.listeners.add(listener);

		this.engineInitHelper = new EngineInitHelper();
		
		this.app.getR66WakeLock().setBacklightOn(true, /*engine thread*/false);

		// This listener also gets the raw library download callbacks directly, besides being in
		// the listeners list.
		this.engineInitHelper.startInitEngine(this, this.app, listener);
	}
	
	/**
	 * Always returns 0, so the failure branch in EngineInitHelper.run is taken only if this
	 * changes.
	 */
	private int initEngine(boolean refreshEngine) {
		R66Application.getInstance().getEngineHandler().sendMessage(R66Application.getInstance().getEngineHandler()
				.obtainMessage(1));
		
		boolean forceStart = this.app.isFirstRun();
		boolean logMode = this.app.allowLoggingInReleaseMode();
		
		R66Log.debug(this, "EngineManager.initEngine(): AppUtils.APP_RES_PATH_PHONE = " + 
						   (null != AppUtils.APP_RES_PATH_PHONE ? AppUtils.APP_RES_PATH_PHONE : "") +  
						   ", AppUtils.APP_RES_PATH_MMC = " + 
						   (null != AppUtils.APP_RES_PATH_MMC ? AppUtils.APP_RES_PATH_MMC : ""));

		// Three-letter ISO codes. If the resources, configuration or locale is null, both stay
		// empty and the check below applies.
		String systemLanguage = "";
		String systemCountry = "";
		if ((null != app.getResources()) && (null != app.getResources().getConfiguration())) {
			Locale locale = app.getResources().getConfiguration().locale;
			if (null != locale) {
				try {
					systemLanguage = locale.getISO3Language();
					systemCountry = locale.getISO3Country();
				}catch(MissingResourceException e){
					e.printStackTrace();
					systemLanguage = "eng";
					systemCountry = "USA";
				}
			}
		}
		// Defaults are used only when both codes are empty. A single empty code is passed on as
		// is.
		if(systemLanguage.equals("") && systemCountry.equals("")){
			systemLanguage = "eng";
			systemCountry = "USA";
		}
		
		
		// On an emulator no device ID and empty separators are passed.
		if (AppConfig.getInstance().isEmulator()) {
			
			Native.JNIInitializePlatform(
					R66Application.VARIANT.VALUE,//Product ID
					Native.getR66Egl().getRGBASize(), //EGL RGBA
					forceStart, refreshEngine, logMode, 
					null,//Device ID
					AppUtils.APP_RES_PATH_PHONE, //Data path
					AppUtils.APP_RES_PATH_MMC, //Data path MMC
					Build.MANUFACTURER, //manufacturer
					Build.MODEL, //model
					"", //devDecSep
					"", //devGrSep
					null, //time zone
					null, //Locale
					this.app.getApplicationContext(),
					"magicearth://", //scheme
					systemLanguage, //systemLanguage
					systemCountry); //systemCountry
		}else{
			Native.JNIInitializePlatform(
					R66Application.VARIANT.VALUE,//Product ID
					Native.getR66Egl().getRGBASize(), //EGL RGBA
					forceStart, refreshEngine, logMode, 
					app.getDeviceIdentification(), //Device ID
					AppUtils.APP_RES_PATH_PHONE, //Data path
					AppUtils.APP_RES_PATH_MMC, //Data path MMC
					Build.MANUFACTURER, //manufacturer
					Build.MODEL, //model
					app.getLocaleDecimalSeparator(), //devDecSep
					app.getLocaleGroupingSeparator(), //devGrSep
					null, //time zone
					null, //Locale
					this.app.getApplicationContext(),
					"magicearth://", //scheme
					systemLanguage, //systemLanguage
					systemCountry); //systemCountry
		}
		
		return (0);
	}


	/**
	 * Destroys the engine<br>
	 * If teardown has not finished 2 seconds after the call, the listener is invoked by a timer instead.
	 * 
	 * @param listener An implementation of {@link IEngineDestroyedListener} that will be called after the engine is destroyed
	 */	
	public void destroyEngine(final IEngineDestroyedListener listener) {
		
		// Does nothing when the engine is not initialized; the listener is then never called.
		if(this.isEngineInitialized()){
			TimerTask destroyTimeout = new TimerTask() {
				
				@Override
				public void run() {
					if(listener != null){
						listener.onEngineDestroyed();
					}
				}
			};
			
			// The listener is called once: after teardown on this thread, or from the timer
			// thread if teardown takes longer than 2 seconds.
			final Timer destroyTimer = new Timer();
			destroyTimer.schedule(destroyTimeout, 2000);
			destroyEngineProtected(null);
			if (destroyTimeout.cancel() && listener != null) {
				listener.onEngineDestroyed();
			}
			destroyTimer.cancel();
		}
	}

	
	/**
	 * Destroys the engine<br>
	 * 
	 * @param listener An implementation of {@link IEngineDestroyedListener} that will be called after the engine is destroyed
	 */
	private final void destroyEngineProtected(IEngineDestroyedListener listener) {
		// Any Throwable is logged and swallowed. engineInitialized stays true if teardown throws,
		// and the listener is still called.
		try {
			Native.setMapActivity(null);

			if (R66Application.isSdCardPresent()) {
				Native.uninitializePlatform();
			}
			else {
				Native.UnInitialize();
			}

			this.engineInitialized = false;
		} 
		catch (Throwable ex) {
		    String exceptionClassName = ex.getClass().getSimpleName();
		    String exceptionMsg = ex.getMessage();

		    R66Log.error(EngineManager.class, "EngineManager.destroEngineProtected() - Encountered error (" + exceptionClassName + "): " + exceptionMsg);
		}

		if (null != listener) {
			listener.onEngineDestroyed();
		}
	}
	
	
	/**
	 * Notifies the listeners that downloading of resources has started
	 * 
	 * @param dictionaryFlag - Passed on to the listeners
	 */
	public void downloadResourcesStarted(boolean dictionaryFlag) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onDownloadResourcesStarted(dictionaryFlag);
		}
	}
	
	
	/**
	 * Notifies the listeners of the resources download progress
	 * 
	 * @param downLoadProgress - The download progress
	 */
	public void downloadResourcesProgress(int downLoadProgress) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onDownloadResourcesProgress(downLoadProgress);
		}
	}
	
	
	/**
	 * Notifies the listeners that downloading of resources has finished
	 * 
	 * @param errorCode - The error code - compare with the intValue of the elements of {@link R66Error}
	 */
	public void downloadResourcesFinished(int errorCode) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onDownloadResourcesFinished(errorCode);
		}
	}
	
	
	/**
	 * Called on the UI thread once initialization of the engine has finished
	 * 
	 * @param code - The error code - compare with the intValue of the elements of {@link R66Error}
	 */
	public void engineInitializationFinished(int code) {
		R66Log.error(this, "Engine init finished result=" + code);

		// The native logger is switched on only after a successful start-up.
		if (R66Error.KNoError.intValue == code) {
			R66Log.setUseNativeLogger(true);
		}

		// AsyncTask.execute has to be called on the UI thread.
		new AsyncEngineInitializationFinished(code).execute((Void)null);
	}

	
	/**
	 * Notifies the listeners that the download of resources is allowed to start
	 */
	public void resourcesDownloadConfirmation(int serverConfiguredResources) {
		for(IEngineInitializationListener listener : this.listeners){
			listener.onResourcesDownloadConfirmation(serverConfiguredResources);
		}
	}
	
	/**
	 * Add a listener to be notified of engine initialization finish
	 * @param listener the listener to be notified
	 * @return @p true if the listener has been added. If the engine is already initialized, the listener will be notified and false returned
	 */
	public boolean add(IEngineInitializationListener listener) {
		// Before start-up succeeds, duplicates are rejected and false is returned. After a failed
		// start-up the listener waits for the next attempt.
		if (!this.engineInitialized) {
			if(!this.listeners.contains(listener)){
				return this.listeners.add(listener);
			}
		}
		else {
			// Called synchronously on the caller's thread, not through the UI handler.
			listener.onEngineInitializationFinished(R66Error.KNoError.intValue);
		}
		
		return false;
	}
}
