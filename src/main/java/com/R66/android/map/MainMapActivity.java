/*
 * Hosts the native map engine's drawing surface and drives its start-up. onPostResume starts
 * engine initialization once write-storage permission is granted and storage is present. The
 * engine manager then reports resource download progress and completion through the listener
 * callbacks, and onEngineInitializationFinished configures Native before running the same
 * post-init steps that onResume runs on later resumes. Work that needs a drawable surface is
 * queued in delayedActions and drained by surfaceReady. Rendering is started after a resume only
 * when the surface is valid, and stopped on pause. A car-mode grid of shortcuts can cover the map,
 * and a runtime seek bar overlay maps its progress steps to and from the engine's slider range.
 */
package com.R66.android.map;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.R66.android.R;
import com.R66.android.actionbar.R66ActionBarActivity;
import com.R66.android.actionbar.data.R66ActionBarData;
import com.R66.android.app.GpuConfigActivity;
import com.R66.android.app.R66Activity;
import com.R66.android.app.R66Application;
import com.R66.android.app.R66DialogIds;
import com.R66.android.config.DPIProperties;
import com.R66.android.egl.MapSurfaceView;
import com.R66.android.egl.MapSurfaceViewL14;
import com.R66.android.egl.R66EglConfigChooser;
import com.R66.android.engine.EngineManager;
import com.R66.android.engine.Native;
import com.R66.android.logging.R66Log;
import com.R66.android.map.slider.SlideView;
import com.R66.android.mvc.CarModeAdapter;
import com.R66.android.sound.SoundManager;
import com.R66.android.util.AppUtils;
import com.R66.android.util.CommonUIConstants;
import com.R66.android.util.R66Error;
import com.R66.android.util.ThemeManager;
import com.R66.android.util.UIUtils;
import com.R66.android.widgets.CustomR66GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the engine-initialization listener and as a map view observer; Native keeps a
 * reference to the current instance through setMapActivity, which onCreate, onResume and onDestroy
 * each update.
 */
public class MainMapActivity extends R66Activity implements EngineManager.IEngineInitializationListener, IMapViewObserver {

  /**
   * Work that needs a valid surface or a registered map activity; filled by
   * doPostEngineInitInitializations and onEngineInitializationFinished, and emptied first-in
   * first-out by surfaceReady.
   */
  private List<Runnable> delayedActions = new ArrayList<Runnable>();
  
  public static final String ROUTE = "com.r66.current.route";

  /**
   * Set by a BACK key press and consumed by the matching release, so a BACK release whose press
   * was not seen by this activity is swallowed in onKeyUp.
   */
  private boolean mBackKeyDown = false;

  private MapSurfaceView surfaceView;

  /**
   * One listener instance shared by the map surface and the startup progress dialog, so touches on
   * either reach the same handler.
   */
  public MapViewTouchListener touchHandler = new MapViewTouchListener();
  
  ProgressDialog progressDialog;
  
  Dialog cancelProgressDialog;
  
  /**
   * Guards startEngineInitialization against a second start; cleared only in the success branch of
   * onEngineInitializationFinished, and while set, onKeyUp passes only BACK to the superclass.
   */
  boolean engineInitializationStarted = false;
  
  /**
   * Written just before DLG_ENGINE_INITIALIZATION_ERROR is requested, because onCreateDialog reads
   * it when it builds that dialog.
   */
  private int errorCode;
  
  /**
   * Static, so the ready state outlives a single activity instance; set by mapReady() and never
   * cleared in this class.
   */
  private static boolean mapReady;
  
  /**
   * Last reported download progress, kept so a download dialog reopened after the cancel query
   * starts at the same value instead of zero.
   */
  private int downloadResourcesProgress;
  
  /**
   * Base view id of the slider container; the seek bar uses this value plus one and its caption
   * plus two, so hideSlider and updateSliderValue can find them by id alone.
   */
  private int mSeekBarId = 11223344;
  /**
   * Range and step count of the slider currently shown, saved by displaySlider so
   * updateSliderValue can convert new values with the same scale.
   */
  private float mSeekBarMinValue;
  private float mSeekBarMaxValue;
  private int mSeekBarStepsNumber;
  
  private SlideView mSlideView;
  
  private CustomR66GridView mGridView;

  /**
   * Serializes the window flag changes made by addShowWhenLockedFlags and
   * removeShowWhenLockedFlags.
   */
  private Object lock = new Object();
  
  @Override
  public int getNaturalDeviceOrientation() {
    // Undoes the current rotation so the result describes the device held in its default position:
    // at 90 or 270 degrees the reported sizes are swapped back, so a display reporting 1920 by
    // 1080 at ROTATION_90 is treated as 1080 by 1920 and classed portrait.
    final Display display = getWindow().getWindowManager().getDefaultDisplay();
    int orientation = 0;
    int width = 0;
    int height = 0;
    switch (display.getRotation()) {
      case Surface.ROTATION_0:
      case Surface.ROTATION_180:
        width = display.getWidth();
        height = display.getHeight();
        break;
      case Surface.ROTATION_90:
      case Surface.ROTATION_270:
        width = display.getHeight();
        height = display.getWidth();
        break;
    }

    // landscape
    if (width > height) {
      orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      R66Log.debug(this, "MapActivity.getNaturalDeviceOrientation(): Natural Orientation is landscape");
    } else {
      // portrait
      orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      R66Log.debug(this, "MapActivity.getNaturalDeviceOrientation(): Natural Orientation is portrait");
    }

    return orientation;
  }
  
  @Override
  protected void onResume() {
    R66Log.debug(this, "MapActivity.onResume()");
    
    super.onResume();
    
    // A surface that recreateSurface could not rebuild while another activity was on top is
    // rebuilt now that this activity is visible again.
    if (m_bSurfaceDestroyed) {
      if (surfaceView != null) {
        surfaceView.recreateSurface();
      }
      
      m_bSurfaceDestroyed = false;
    }

    R66Application.releaseFullWakeLock();

    if (getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode) {
      initializeCarModeViews();
    }

    R66ActionBarData.defaultActionBar = false;

    // Re-registers this instance with Native, since a newer or older map activity may have been
    // registered in the meantime.
    Native.setMapActivity(this);

    R66Application application = R66Application.getInstance();
    // Before the engine is ready the post-init steps are skipped here;
    // onEngineInitializationFinished runs them once initialization succeeds.
    if (!application.isEngineInitialized()) {
      return;
    } else {
      doPostEngineInitInitializations(application);
    }
  }

  /**
   * Shared by onResume and onEngineInitializationFinished and only reached once the engine is
   * initialized, because it starts the native renderer and changes its visibility.
   */
  private void doPostEngineInitInitializations(R66Application application) {
    if (R66ActionBarData.getInstance().isSearchBarPresent() || R66ActionBarData.getInstance().isToolBarPresent()) {
      setActionBarVisibility(true);
    }

    R66Application.getInstance().isMapViewSingleOnTop();

    // A pending external action runs only in the normal state; in car mode or any other state the
    // pending flag is cleared, so the action is dropped rather than deferred.
    if (AppUtils.executeAction && getApplicationState() == R66ActionBarActivity.EApplicationState.EASNormal) {
      // Without a fully valid surface the action is queued for surfaceReady; the queued runnable
      // rechecks the flag because the action may have been cancelled in between, for example by
      // getShowMapIntent for navigation.
      boolean readyForExecution = (surfaceView != null && surfaceView.isMapSurfaceValid() && surfaceView.hasValidSurface());
      if (readyForExecution) {
        AppUtils.handleReceivedAction();
      } else {
        if (!readyForExecution) {
          // run action when surface is ready
          delayedActions.add(new Runnable() {
            @Override
            public void run() {
              if (AppUtils.executeAction) {
                AppUtils.handleReceivedAction();
              }
            }
          });
        }
      }
    } else {
      AppUtils.executeAction = false;
    }
       
    // Starts rendering only if the surface exists and is valid, the application does not report it
    // destroyed, and the renderer is not already running, so repeated resumes never start it
    // twice.
    if (surfaceView != null && 
        surfaceView.hasValidSurface() &&
        !application.isSurfaceDestroyed() && !Native.isRendererActive()) {
      Native.startRendering();
    }

    Native.setMapVisible(true);
    
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // The requested orientation is refreshed only while the screen is on; a resume with the screen
    // off leaves it unchanged.
    if (pm != null && pm.isScreenOn()) {
      R66Application.getInstance().updateRequestedOrientation();
    }

    // The car-mode grid is redrawn 50 ms later through the UI handler rather than immediately.
    if (mGridView != null) {
      R66Application.getInstance().getUIHandler().postDelayed(new Runnable() {

        @Override
        public void run() {
          mGridView.invalidate();
        }
      }, 50);
    }
    
    // Picks up a system font scale that changed while the activity was paused;
    // setNavigationTextSize sends it to the engine only if it differs from the current one.
    if (mapReady){
      setNavigationTextSize();
    }
  }

  @Override
  protected void onPause() {
    R66Log.debug(this, "MapActivity.onPause()");
    super.onPause();

    R66ActionBarData.defaultActionBar = true;

    Native.setMapVisible(false);

    // The renderer is only queried and stopped once the engine is initialized, so a pause during
    // start-up does not call into the renderer.
    if (R66Application.getInstance().isEngineInitialized()) {
      if (Native.isRendererActive()) {
        Native.stopRendering();
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    saveState(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Without storage present, the saved state is not restored.
    if (!R66Application.isSdCardPresent()) {
      return;
    }

    restoreState(savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Only an actual orientation change made while the app is in the foreground updates the
    // surface and starts the surface-changed timer; a change made in the background leaves the
    // stored orientation untouched, so the next change is still detected as a difference.
    if (getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode && mGridView != null) {
      mGridView.invalidate();
    }

    if (newConfig != null && surfaceView != null && newConfig.orientation != surfaceView.getSurfaceOrientation()) {
      if (R66Application.getInstance().isAppInForeground()) {
        surfaceView.setSurfaceOrientation(newConfig.orientation);
        startSurfaceChangedTimer();
      }
    }

    super.onConfigurationChanged(newConfig);
  }
  
  @Override
  public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    super.onWindowAttributesChanged(params);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    R66Log.debug(this, "MapActivity.onCreate()");

    // A map activity already registered with Native is told its surface is gone before this
    // instance replaces it.
    if (Native.getMapActivity() != null) {
      Native.getMapActivity().onSurfaceDestroyed();
    }
    
    // Check for sd card permission
    boolean hasWriteSDCardPermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // Start-up is not blocked here; onPostResume checks the permission again and starts the engine
    // only once it is granted.
    if (!hasWriteSDCardPermission) {
      // We don't have SD card access let's request it and defer application
      // initialization
      requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
    }

    if (AppUtils.magneticFieldDetectionActivated(this)) {
      addShowWhenLockedFlags();
    }
    
    R66ActionBarData.defaultActionBar = false;

    SharedPreferences settings = getSharedPreferences("r66.preferences", MODE_PRIVATE);
    // Proceeds only if an EGL setting was saved and it is 0 or 4; otherwise the GPU has not been
    // configured and the else branch redirects to GpuConfigActivity. The default 4 passed to
    // getInt is never used, because contains is checked first.
    if (settings != null && settings.contains("r66.egl.attribute") &&
        (settings.getInt("r66.egl.attribute", 4) == 0 ||
         settings.getInt("r66.egl.attribute", 4) == 4 )) {
      R66EglConfigChooser.configAttr = settings.getInt("r66.egl.attribute", 4);
      
      if (getIntent() != null && getIntent().getBooleanExtra("magicearth.application.state.car.mode", false)) {
        setApplicationState(R66ActionBarActivity.EApplicationState.EASCarMode);
      }
      
      // The window feature is requested before setContentView, as Android requires, and both
      // happen before super.onCreate.
      if (nativeActionBar()) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
      }
      
      // A bundle is created on a first launch too, so the hide-action-bar flag always reaches the
      // superclass.
      if (savedInstanceState == null) {
        savedInstanceState = new Bundle();
      }

      savedInstanceState.putBoolean("r66.hide.action.bar", true);
      setContentView(R.layout.map_view);
      
      super.onCreate(savedInstanceState);

      if (getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode) {
        setActionBarVisibility(false);
        // Car mode reapplies a stored device orientation; -1 is treated as nothing stored, and the
        // current orientation is left as it is.
        final int realOrientation = R66Application.getInstance().getIntPreferenceValue("com.magicearth.device.real.orientation");
        if (realOrientation != -1) {
          setRequestedOrientation(realOrientation);
        }
      } else {
        R66Application.setDefaultScreenStateON(true);
      }
      
      // May call finish() for a launcher intent arriving on a non-root instance, but the rest of
      // onCreate still runs.
      workAroundMapActivityLaunchIssue();

      R66Application.getInstance().registerScreenRotationObserver();

      if (savedInstanceState != null) {
        restoreState(savedInstanceState);
      }
      
      // Fails the activity only when permission is already granted but storage is absent, so a
      // permission request still pending does not end the activity.
      if (hasWriteSDCardPermission && !R66Application.isSdCardPresent()) {
        // We do not have access to SD card let's fail the activity
        R66Application.failSDCardNotPresent(this);
        return;
      }
      
      mSlideView = new SlideView(this);
      
      initializeActivityViews();
      
    } else {
      // With no usable EGL setting, the flag is raised, this activity finishes and the GPU
      // configuration screen starts; super.onCreate is still called, as the platform requires,
      // with the EGL flag set to false in the bundle.
      R66Application.gpuTypeNotSet = true;
      finish();
      Intent intent = new Intent(this, GpuConfigActivity.class);
      startActivity(intent);
      if (savedInstanceState == null) {
        savedInstanceState = new Bundle();
        savedInstanceState.putBoolean("r66.egl.attribute", false);
      } else {
        savedInstanceState.putBoolean("r66.egl.attribute", false);
      }
      super.onCreate(savedInstanceState);
    }
  }
  
  private void initializeActivityViews() {
    // Registers with Native before the surface exists, so engine callbacks can already reach this
    // activity.
    Native.setMapActivity(this);
    initializeSurfaceView();
  }
  
  private void initializeCarModeViews() {
    // The grid is built once; later resumes in car mode find mGridView set and reuse it.
    if (mGridView == null) {
      String nightColorsSetting = AppUtils.getSettingValue("NIGHTCOLORS");
      // Night colours apply only when the setting is exactly "1"; null or any other value gives
      // the day background.
      boolean nightColors = (nightColorsSetting != null && nightColorsSetting.equals("1"));

      if (nightColors) {
        findViewById(R.id.generic_grid_view_root).setBackgroundColor(getResources().getColor(R.color.grid_view_background_night));
      }

      findViewById(R.id.generic_grid_view_root).setVisibility(View.VISIBLE);

      mGridView = (CustomR66GridView) findViewById(R.id.generic_grid_view);

      final CarModeAdapter mAdapter = new CarModeAdapter(this, mGridView.getItemSize(), nightColors);

      mGridView.setAdapter(mAdapter);

      mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
          String uriString = mAdapter.getItemUri(position);
          // The special item ends the app; every other item becomes the pending action, runs at
          // once, and the app leaves car mode 500 ms later.
          if (uriString.equals("exit_application")) {
            exitApplication();
          } else {
            AppUtils.setActionUrl(uriString);
            AppUtils.executeAction = true;
            AppUtils.handleReceivedAction();

            AppUtils.runDelayedOnUIThread(new Runnable() {
              @Override
              public void run() {
                exitCarMode();
              }
            }, 500);
          }
        }
      });
    }
  }
  
  public static boolean isMapReady() {
    return mapReady;
  }

  private void exitCarMode() {
    setApplicationState(R66ActionBarActivity.EApplicationState.EASNormal);
    setActionBarVisibility(true);
    // The progress indicator comes back when the map has not yet reported ready, so leaving car
    // mode early still shows loading.
    setProgressViewVisibility(!mapReady);

    findViewById(R.id.generic_grid_view_root).setVisibility(View.GONE);
  }

  private void initializeSurfaceView() {
    // The touch listener is attached before the orientation is set and before this activity
    // registers as an observer, which is what routes surfaceReady callbacks here.
    surfaceView = new MapSurfaceViewL14(this);
    initMapViewControls();

    surfaceView.setSurfaceOrientation(getResources().getConfiguration().orientation);
    
    surfaceView.addMapViewObserver(this);
  }

  public void setMenuListNightStyle (boolean nightStyle) {
    setToolbar(nightStyle);
    onActionBarUpdated();
  }

  public void workAroundMapActivityLaunchIssue() {
    // A non-root instance started by the launcher's MAIN intent finishes itself, so tapping the
    // launcher icon returns to the existing task instead of stacking a second map on top.
    if (!this.isTaskRoot()) {
      Intent intent = getIntent();
      String action = intent.getAction();
      if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals("android.intent.action.MAIN")) {
        R66Log.warn(MainMapActivity.class, "The intent used to start this MapActivity is sent by Launcher - FINISHING!");
        finish();
      }
    }
  }
  
  @Override
  protected void onPostResume() {
    R66Log.debug(this, "MapActivity.onPostResume()");
    super.onPostResume();

    // Check for sd card permission
    boolean hasWriteSDCardPermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    // Deferred start-up from onCreate runs only when permission is granted and storage is present;
    // otherwise nothing happens until a later resume meets both conditions.
    if (hasWriteSDCardPermission && R66Application.isSdCardPresent()) {
      // perform deferred initialization
      if (R66Application.isSdCardPresent() && R66Application.isNoSDCardDialogShowing()) {
        R66Application.sdcardMounted();
      }
      
      R66Application application = R66Application.getInstance();
      
      // The first successful pass records the natural orientation and feature flags before
      // application.init, then starts the engine; later passes only make the surface visible.
      if (!application.isEngineInitialized()) {
        printMemoryInfo("MapActivity.onPostResume()");
        
        R66Application.getInstance().setNaturalDeviceOrientation(getNaturalDeviceOrientation());
        R66Application.getInstance().initializeSupportedFeatureFlags();

        application.init();
        startInit();
      } else {
        if (surfaceView != null) {
          surfaceView.setSurfaceVisibility(View.VISIBLE);
        } 
      }
    }
  }

  public void startInit() {
    startEngineInitialization();
  }

  private void startEngineInitialization() {
    R66Log.debug(this, "MapActivity.startInit(): engineInitializationStarted = " + engineInitializationStarted);
    // Repeated calls while a start is in progress return at once, because the engine manager must
    // be started only once.
    if (engineInitializationStarted) {
      return;
    }
    
    engineInitializationStarted = true;
    setProgressViewVisibility(true);
    
    R66Application.getInstance().getEngineManager().startInitialization(this);
  }

  private void createProgressDialog(String title, String message, boolean determinateMode) {
    createProgressDialog(0, title, message, determinateMode);
  }
  
  /**
   * Any existing progress or cancel dialog is dismissed first, so at most one is shown. By
   * default, cancelling the new dialog exits the process with -1; showDownloadingDialog replaces
   * that listener. The dialog is shown only if the activity is not finishing.
   */
  private void createProgressDialog(int icon, String title, String message, boolean determinateMode) {
    hideProgressDialog();

    progressDialog = new StartupProgressDialog(this);
    progressDialog.setCancelable(true);
    
    final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        System.exit(-1);
      }
    };

    progressDialog.setOnCancelListener(listener);
    
    progressDialog.setIndeterminate(!determinateMode);
    
    if (determinateMode) {
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    
    // Set icon
    if (icon != 0) {
      progressDialog.setIcon(icon);
    }
    
    progressDialog.setTitle(UIUtils.getLargeResizedText(title));
    progressDialog.setMessage(UIUtils.getLargeResizedText(message));
    ((StartupProgressDialog) progressDialog).setTouchListener(touchHandler, surfaceView != null ? surfaceView.getSurface() : null);
    if (!isFinishing()) {
      progressDialog.show();
    }
  }
  
  @Override
  public void onResourcesDownloadConfirmation(int requestId) {
    // Every download confirmation request is answered positively at once, without asking the user.
    Native.sendUIResponseUnsafe(requestId, CommonUIConstants.TConfirmationType.ECTPositive.ordinal());
  }
    
  
  @Override
  public void onDownloadResourcesStarted(boolean determinateMode) {
    showDownloadingDialog();
  }
  
  private void showDownloadingDialog() {
    // Also re-entered when the user answers No to the cancel query; the determinate dialog is
    // rebuilt and set back to the stored progress, so 42 stays 42.
    dismissCancelProgressDialog();
    String downloadingResourcesText = getString(R.string.eStrTempDldMissingItems);
    createProgressDialog(android.R.drawable.ic_dialog_info, getString(R.string.eStrTempDldMissingItemsTitle), downloadingResourcesText, true);
    
    progressDialog.setProgress(downloadResourcesProgress);
    
    final DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        onCancelDownloadResources();
      }
    };

    // Replaces the exit-on-cancel listener that createProgressDialog installed, so cancelling the
    // download asks for confirmation first.
    progressDialog.setOnCancelListener(listener);
  }
  
  private void onCancelDownloadResources() {
    if (progressDialog != null) {
      hideProgressDialog();
      
      // Yes exits the process with status 0; No reopens the download dialog with the stored
      // progress.
      cancelProgressDialog = AppUtils.showPositiveNegativeDialog(this, 
        R.string.eStrTempMapCancelDownloadQuery, R.string.eStrYes, R.string.eStrNo, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            if (whichButton == DialogInterface.BUTTON_POSITIVE) {
              System.exit(0);
            } else {
              showDownloadingDialog();
            }
          }
      });
      
      // The field is cleared on dismiss, so dismissCancelProgressDialog never acts on a dialog
      // that is already gone.
      cancelProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
          cancelProgressDialog = null;
        }
      });
    }
  }
  
  @Override
  public void onDownloadResourcesProgress(int progress) {
    // Progress is always stored, but it is applied only to a determinate dialog; the processing
    // dialog shown after a download is indeterminate, so it ignores later values.
    downloadResourcesProgress = progress;
    if (progressDialog != null && !progressDialog.isIndeterminate()) {
      progressDialog.setProgress(progress);
    }
  }

  @Override
  public void onDownloadResourcesFinished(int error) {
    // A failed download goes through the same path as a failed initialization; success swaps in an
    // indeterminate processing dialog that has no title.
    if (error != R66Error.KNoError.intValue) {
      onEngineInitializationFinished(error);
    } else {
      createProgressDialog(null, getString(R.string.eStrProcessing),false);
    }
  }
  
  private void restoreTransactions() {
  }
  
  @Override
  public void onEngineInitializationFinished(int error) {
    if (error == R66Error.KNoError.intValue) {
      // The full-screen flag is read once and used both to skip push messaging registration and,
      // at the end, to enter full-screen mode.
      boolean fullScreenApp = Native.isFullScreenApp();
      if (!fullScreenApp) {
        AppUtils.registerForGoogleCloudMessaging(this);
      }

      checkIfIabIsSupported();
      // Cleared so that engine initialization could be started again.
      engineInitializationStarted = false;
      R66Application application = (R66Application)getApplication();
      // The same DPI value is passed for both axes.
      Native.setDpi(DPIProperties.getInstance().getDPI(), DPIProperties.getInstance().getDPI());
      SoundManager.getInstance().getSoundSession().initialize(application);
      SoundManager.getInstance().getTTSPlayer().initialize(application);
      
      Native.setDefaultScreenState(R66Application.isDefaultScreenStateON());
      
      if (getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode) {
        Native.smartMagneticCarKitState(true, false);
        Native.setDefaultApplicationState(false);
      }
            
      Display disp = getWindowManager().getDefaultDisplay();
      // Raw display width and height are sent together with the status bar height and the natural
      // orientation recorded in onPostResume.
      Native.setDeviceScreenProperties(disp.getWidth(), disp.getHeight(), getStatusBarHeight(), R66Application.getInstance().getNaturalDeviceOrientation());
      
      if (surfaceView != null) {
        surfaceView.setSurfaceVisibility(View.VISIBLE);
      }
      
      // Converts the superclass's natural orientation into a flag: a value of 1 gives 0, and any
      // other value gives 1.
      Native.setOrientation(super.getNaturalDeviceOrientation() != 1 ? 1 : 0);
      
      doPostEngineInitInitializations(application);
      
      restoreTransactions();
      
      application.setIsFullScreenApp(fullScreenApp);
      if (application.isFullScreenApp()) {
        executeFullScreenMode(true); 
      }
    } else {
      hideProgressDialog();
      
      // KCancel ends the app without a dialog. Any other error is stored for the error dialog,
      // which is shown at once if a map activity is registered with Native, or else queued until
      // surfaceReady.
      if (error == R66Error.KCancel.intValue) {
        applicationMustDie();
      } else {
        errorCode = error;
        if (Native.getMapActivity() != null) {
          safeShowDialog(R66DialogIds.DLG_ENGINE_INITIALIZATION_ERROR);
        } else {
          delayedActions.add(new Runnable() {
            @Override
            public void run() {
              safeShowDialog(R66DialogIds.DLG_ENGINE_INITIALIZATION_ERROR);
            }
          });
        }
      }
    }
  }

  @Override
  public void onLibraryDownloadStart(final long size) {
    final MainMapActivity activity = this;
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        activity.onDownloadResourcesStarted(true);
      }
    });
   
  }

  @Override
  public void onLibraryDownloadProgress(final long downloadProgress) {
    final MainMapActivity activity = this;
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        // The long progress value is narrowed to int before it is stored and shown.
        activity.onDownloadResourcesProgress((int)downloadProgress);
      }
    });
  }

  @Override
  public void onLibraryDownloadFinished(final R66Error error) {
    final MainMapActivity activity = this;
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        activity.onDownloadResourcesFinished(error.intValue);
      }
    });
  }

  
  private void initMapViewControls() {
    if (surfaceView != null) {
      surfaceView.setSurfaceOnTouchListener(touchHandler);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      mBackKeyDown = true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Before the engine is ready: during initialization only BACK reaches the superclass and other
    // keys are swallowed, and if initialization never started, any key finishes the activity.
    if (!R66Application.getInstance().isEngineInitialized()) {
      if (engineInitializationStarted) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          return super.onKeyUp(keyCode, event);
        } else {
          return true;
        }
      }

      finish();
      return true;
    }

    if (keyCode == KeyEvent.KEYCODE_BACK) {
      R66Log.debug(this, "MainMapActivity.onKeyUp(): mBackKeyDown = " + mBackKeyDown);
      // A BACK release without a press recorded by onKeyDown is swallowed, and the flag is reset
      // so each press is handled once.
      if (mBackKeyDown == false) {
        return true;
      }
      
      mBackKeyDown = false;

      if (!onBackKeyPressed()) {
        return super.onKeyDown(keyCode, event);
      }
      
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      // MENU and SEARCH are passed to the engine as hardware button ordinals and always reported
      // as consumed.
      Native.onHardwareButtonPressed(THardwareButton.EHBMenu.ordinal());
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      Native.onHardwareButtonPressed(THardwareButton.EHBSearch.ordinal());
      return true;
    } 

    return super.onKeyUp(keyCode, event);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent){
    
    R66Log.warn(this, "MainMapActivity.onActivityResult(): requestCode = " + requestCode + ", resultCode = " + resultCode);

    if (requestCode == 104) {
      switch(resultCode) { 
        default:
          break;
      }
    } else if (requestCode == 106) {
      if (resultCode == RESULT_OK && intent != null) {
        SoundManager.getInstance().getVoiceRecognizer().processResults(intent);
      } else if (resultCode == RESULT_CANCELED) {
        SoundManager.getInstance().getVoiceRecognizer().cancelRecognizer();
      }
    }

    // Any result that comes with data for request code 0 finishes this activity before the
    // superclass sees it.
    if (intent != null && requestCode == 0) {
      finish();
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }
  
  private boolean onBackKeyPressed() {
    // The engine gets the first chance to handle BACK; if it does not, the exit confirmation is
    // shown. True is returned either way.
    if (Native.onHardwareButtonPressed(THardwareButton.EHBBack.ordinal())) {
      return true;
    }
    
    safeShowDialog(R66DialogIds.EXIT_APPLICATION);
    return true;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      // exit confirmation
      case R66DialogIds.EXIT_APPLICATION: {
        Context context;
        // The exit dialog is themed with night or day colours only once the engine is initialized;
        // before that it uses the activity's own context.
        if (R66Application.getInstance().isEngineInitialized()) {
          int themeId = ThemeManager.areNightColorsSet() ? R.style.Theme_R66_Dark : R.style.Theme_R66_Light;
          context = new ContextThemeWrapper(this, themeId);      
        } else {
          context = this; 
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context); 
        
        builder.setTitle( UIUtils.getLargeResizedText(R.string.eStrExitApplication) );
        builder.setIcon( android.R.drawable.ic_dialog_alert );

        // In right-to-left scripts, Yes and No trade the positive and negative slots; each keeps
        // its own action.
        if (UIUtils.IS_LTR_SCRIPT) {
          builder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrYes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              exitApplication();
            }
          });
          
          builder.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrNo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // removeDialog discards the cached dialog, so the next request rebuilds it with the
              // theme then in effect.
              removeDialog(R66DialogIds.EXIT_APPLICATION);
            }
          });
        } else {
          builder.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrYes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              exitApplication();
            }
          });
          
          builder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrNo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              removeDialog(R66DialogIds.EXIT_APPLICATION);
            }
          });
        }

        // Not cancelable, so BACK or an outside tap cannot close it; the user has to choose Yes or
        // No.
        boolean bCancelable = false;
        builder.setCancelable(bCancelable);
        return builder.create();
      }
      
      // engine initialization error
      case R66DialogIds.DLG_ENGINE_INITIALIZATION_ERROR: {
        // Both cancelling and pressing the button end the app; the message comes from errorCode
        // stored in onEngineInitializationFinished.
        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            applicationMustDie();
          }
        };
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            applicationMustDie();
          }
        };
        
        return AppUtils.createErrorDlg(this, this.errorCode, onCancelListener, onClickListener);
      }
      
      // no hardware acceleration
      case R66DialogIds.DLG_MIN_REQUIREMENTS_NOT_SATISFIED: {
        // The hardware acceleration dialog exits the process with status 0 on cancel or on any
        // button.
        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            System.exit(0);
          }
        };
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            System.exit(0);
          }
        };
        return AppUtils.createErrorDlg(this, getText(R.string.eStrNoHardwareAcceleration).toString(), onCancelListener, onClickListener);
      }
      
      default: {
        return super.onCreateDialog(id);
      }
    }
  }
  
  
  public void hideProgressDialog() {
    dismissCancelProgressDialog();
    dismissProgressDialog();
  }
  
  public void mapReady(){
    // The font scale is pushed only on the first call, while the static flag is still false; every
    // call hides the progress view, runs a pending action, and starts the magnetic field listener
    // if the engine asks for it.
    if (!mapReady) {
      setNavigationTextSize();
    }
    mapReady = true;
    setProgressViewVisibility(false);
    if (AppUtils.executeAction) {
      AppUtils.handleReceivedAction();
    }
       
    if (Native.magneticFieldDetectionIsDesired()) {
      R66Application.getInstance().startMagneticFieldListener(true);
    }
  }

  public boolean isStartupDialogVisible() {
    return isProgressViewVisible();
  }

  public static final void showForNavigation(Context context, boolean forNavigation) {
    // If a map activity is already on top, only its exit dialog is removed; otherwise the map is
    // started with a fresh intent.
    Activity topActivity = Native.getTopActivity();
    if (topActivity instanceof MainMapActivity) {
      topActivity.removeDialog(R66DialogIds.EXIT_APPLICATION);
    } else {
      showMap(context, forNavigation);
    }
  }
  
  public static final void showMapNavigation(Context context, boolean forNavigation) {
    showMap( context, forNavigation );
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    
    // Updates the intent, so that it can be retrieved later with getIntent()
    setIntent(intent);
    
    R66Log.debug(this, "MainMapActivity.onNewIntent(): intent.getDataString() = " + ((intent != null) ? intent.getDataString() : ""));
  }
  
  public static final void showMap(Context context, boolean forNavigation) {
    Intent i = getShowMapIntent(context, forNavigation);
    context.startActivity(i);
  }

  private static Intent getShowMapIntent(Context context, boolean forNavigation) {
    Intent intent = new Intent(context, MainMapActivity.class);
    
    // CLEAR_TOP is set only when the application is configured for a single map on top; the
    // foreground test then adds SINGLE_TOP, or NEW_TASK when the app is not in the foreground.
    if (R66Application.getInstance().isMapViewSingleOnTop()) {
      R66Log.debug(MainMapActivity.class, "FLAG_ACTIVITY_CLEAR_TOP");
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    if (AppUtils.foreground || R66Application.getInstance().isAppInForeground()) {
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      R66Log.debug(MainMapActivity.class, "FLAG_ACTIVITY_SINGLE_TOP");
    } else {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      R66Log.debug(MainMapActivity.class, "FLAG_ACTIVITY_NEW_TASK");
    }
    
    // For navigation, any pending action is dropped, and the car-mode extra read by onCreate is
    // added when the current map is in car mode or the engine asks for the car grid.
    if (forNavigation) {
      AppUtils.executeAction = false;
      if ((Native.getMapActivity() != null &&
          Native.getMapActivity().getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode) || 
          Native.showCarModeGridView()) {
        intent.putExtra("magicearth.application.state.car.mode", true);
      }
    }

    return intent;
  }

  @Override
  public void surfaceReady(int width, int height) {
    R66Log.debug(this, "MapActivity.surfaceReady(): delayedActions.size() = " + delayedActions.size());
    // In car mode the engine is told the popover grid is visible, but only once the engine is
    // initialized.
    if (R66Application.getInstance().isEngineInitialized()) {
      if (getApplicationState() == R66ActionBarActivity.EApplicationState.EASCarMode) {
        Native.setPopoverGridViewVisibilityState(true);
      }
    }
    
    // Each action is removed before it runs, so an action queued by a running action is also run
    // within this same loop.
    while (delayedActions.size() != 0) {
      delayedActions.remove(0).run();
    }
  }
  
  private void applicationMustDie() {
    // Action bar data is destroyed before the application exits.
    R66ActionBarData.destroy();
    R66Application.getInstance().exitApplication();
  }

  public void exitApplication() {
    // Native is told first, then the activity finishes, and the teardown is posted so it runs
    // after the current callback returns.
    Native.setAppIsAboutToExit();
    finish();
    R66Application.getInstance().getUIHandler().post(new Runnable() {
      @Override
      public void run() {
        applicationMustDie();
      }
    });
  }
  
  @Override
  protected void onDestroy() {
    R66Log.debug(this, "MapActivity.onDestroy()");
    super.onDestroy();

    if (surfaceView != null) {
      surfaceView.removeMapViewObserver(this);
    }
    
    // Unless the app is exiting, the Native reference goes back to the base map activity whenever
    // this instance is not that one.
    if (!Native.isExitingApp()) {
      // hand the engine back to the base map activity
      MainMapActivity baseMapActivity = R66Application.getInstance().getBaseMapActivity();
      if (baseMapActivity != this) {
        Native.setMapActivity(baseMapActivity);
      }
    }
    
    dismissDialogs();
    
    R66Application.getInstance().unregisterScreenRotationObserver();
    
    // Nulled so any later callback's null checks skip the surface.
    surfaceView = null;
  }

  private void dismissDialogs() {
    dismissCancelProgressDialog();
    dismissProgressDialog();
  }
  
  /**
   * The field is cleared even when the dialog exists but is not showing.
   */
  private void dismissCancelProgressDialog() {
    if (cancelProgressDialog != null && cancelProgressDialog.isShowing()) {
      cancelProgressDialog.dismiss();
    }
    cancelProgressDialog = null;
  }
  
  private void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = null;
  }

  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
  }

  private void saveState(Bundle outState) {
    if (outState == null) {
      return;
    }
  }
  
  public void removeShowWhenLockedFlags() {
    synchronized (lock) {
      if (getWindow() != null) {
        // The three lock-screen flags are cleared on a copy of the attributes, which is then
        // written back; addShowWhenLockedFlags sets the same three.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int flags = params.flags;

        flags = flags & ~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        flags = flags & ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        flags = flags & ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        params.flags = flags;

        getWindow().setAttributes(params);
        setForceShowWhenLocked(false);
      }
    }
  }

  public void addShowWhenLockedFlags() {
    synchronized (lock) {
      if (getWindow() != null) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setForceShowWhenLocked(true);
      }
    }
  }
  
  @Override
  public void checkIfIabIsSupported(){
    String packageName = getPackageName();
    // A package name containing the fixed substring marks in-app billing as unsupported without
    // any check; every other package delegates to the application.
    if ((packageName != null) && (packageName.indexOf("magicearth") >= 0)){
      R66Application.setIsInAppBillingSupported(false);
    }else{
      getR66Application().checkIfIabIsSupported();
    }
  }

  private void setNavigationTextSize() {
    // fontScale stays 0 if reading the setting fails, and 0 is never sent. For example, 1.15 with
    // a current scale of 1.0 is sent and stored, while repeating 1.15 does nothing.
    float fontScale = 0;
    try {
      fontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE);
    } catch (Exception e) {
      R66Log.error(this, "MainMapActivity.setNativationTextSize(): error while trying to get font scale, e = " + ((e != null) ? e.getMessage() : ""));
    }
    
    if (fontScale > 0 && fontScale != getCurrentFontScale()) {
      R66Log.debug(this, "MapActivity.setNavigationTextSize(): fontScale = " + fontScale);
      Native.setNavigationTextSize(fontScale);
      setCurrentFontScale(fontScale);
    }
  }
  
  public void lockOrientation(boolean isManeuver) {
    if (isManeuver) {
      setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  public void unlockOrientation() {
    // Returns orientation control to the sensor, undoing lockOrientation.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
  }
  
  private RelativeLayout.LayoutParams getSeekBarTvParams() {
    // Keeps the caption centred at the top of its text row.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, 
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    
    return lp;
  }
  
  @Override
  public boolean isActionBarVisibleAtActivityStartup() {
    return false;
  }
  
  @Override
  public boolean isThemable() {
    return false;
  }
  
  public void displaySlider(final float minVal, final float maxVal, float currVal, String text, boolean hideMapLabels, double mapCenterHeightRatio, boolean positionForDemo, int bottom, int topMargin, int width) {
    // Any slider already shown is removed first, so only one exists. The slider is rebuilt as a
    // vertical container carrying the base id, holding a caption row and a seek bar, with its
    // width and top margin taken from the caller.
    if (getResources() == null) {
      return;
    }
    
    RelativeLayout rootMapContent = (RelativeLayout)findViewById(R.id.rootMapContent);
    if (rootMapContent != null) {
      View view = rootMapContent.findViewById(mSeekBarId);
      if (view != null) {
        rootMapContent.removeView(view);
      }
      
      int bigPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
      int xxPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.xxPadding);
      
      int seekBarId = mSeekBarId + 1;
      int seekBarTvId = mSeekBarId + 2;
      
      RelativeLayout seekBarTextContainer = new RelativeLayout(this);
      LinearLayout.LayoutParams sbtcParams = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, 
          LinearLayout.LayoutParams.WRAP_CONTENT);
      seekBarTextContainer.setLayoutParams(sbtcParams);
      
      TextView tv = new TextView(this);
      tv.setLayoutParams(getSeekBarTvParams());
      tv.setText(text);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.bigDetailedTextSize));
      tv.setId(seekBarTvId);
      tv.setPadding(0, bigPadding, 0, 0);
      seekBarTextContainer.addView(tv);

      final float minimumStepSize = 1.0f;
      // One progress step per whole unit of range: 0 to 10 gives 10 steps, and a fractional span
      // is truncated, so a span of 2.5 gives 2.
      final int stepsNumber = (int) ((maxVal - minVal) / minimumStepSize);
      
      // Saved so updateSliderValue converts values with this same range and step count.
      mSeekBarMinValue = minVal;
      mSeekBarMaxValue = maxVal;
      mSeekBarStepsNumber = stepsNumber;
      
      int newVal = makeValueForSeekBar(minVal, maxVal, currVal, stepsNumber);
      
      SeekBar seekBar = new AppCompatSeekBar(this);
      seekBar.setIndeterminate(false);
      seekBar.setMax(stepsNumber);
      seekBar.setProgress(newVal);
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          Native.onSliderUpdateCompleted();
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
          Native.onSliderUpdateStarted();
        }
        
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // Only user drags are reported, so setProgress from updateSliderValue does not echo back
          // to the engine.
          if (fromUser) {
            float sliderVal = getValueFromSeekBar(progress, minVal, maxVal, stepsNumber);
            Native.onSliderUpdated(sliderVal);
          }
        }
      });
      LinearLayout.LayoutParams seekbBarParams = new LinearLayout.LayoutParams( 
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      seekBar.setLayoutParams(seekbBarParams);
      int seekBarLeftPadding = xxPadding;
      int seekBarRightPadding = xxPadding;
      int seekBarBottomPadding = bigPadding;
      seekBar.setPadding(seekBarLeftPadding, 0, seekBarRightPadding, seekBarBottomPadding);
      seekBar.setId(seekBarId);
  
      LinearLayout seekBarContainer = new LinearLayout(this);
      RelativeLayout.LayoutParams sbcrtParams = new RelativeLayout.LayoutParams(width, 
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      sbcrtParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      sbcrtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      
      sbcrtParams.topMargin = topMargin;
      seekBarContainer.setId(mSeekBarId);
      seekBarContainer.setLayoutParams(sbcrtParams);
      seekBarContainer.setOrientation(LinearLayout.VERTICAL);
      seekBarContainer.addView(seekBarTextContainer);
      seekBarContainer.addView(seekBar);
      
      rootMapContent.addView(seekBarContainer);
    }
  }
  
  public void hideSlider() {
    // Removing the container also removes the seek bar and caption it holds.
    RelativeLayout rootMapContent = (RelativeLayout)findViewById(R.id.rootMapContent);
    if (rootMapContent != null) {
      View button = rootMapContent.findViewById(mSeekBarId);
      if (button != null) {
        rootMapContent.removeView(button);
      }
    }
  }

  public void updateSliderValue(float value, String text) {
    // Uses the range saved by the last displaySlider; when no slider is shown, both lookups return
    // null and nothing changes.
    RelativeLayout rootMapContent = (RelativeLayout)findViewById(R.id.rootMapContent);
    if (rootMapContent != null) {
      int seekBarId = mSeekBarId + 1;
      int seekBarTvId = mSeekBarId + 2;

      TextView tv = (TextView)rootMapContent.findViewById(seekBarTvId);
      if (tv != null) {
        tv.setText(text);
      }
      
      
      SeekBar seekBar = (SeekBar)rootMapContent.findViewById(seekBarId);
      if (seekBar != null) {
        int newVal = makeValueForSeekBar(mSeekBarMinValue, mSeekBarMaxValue, value, mSeekBarStepsNumber);
        seekBar.setProgress(newVal);
      }
    }
  }
  
  public void recreateSurface() {
    // The surface is rebuilt at once only when this activity is on top; otherwise the flag is set,
    // and onResume rebuilds it later.
    Activity activity = Native.getTopActivity();
    if (activity != null && activity == this) {
      if (surfaceView != null) {
        surfaceView.recreateSurface();
      }
      
      m_bSurfaceDestroyed = false;
    } else {
      m_bSurfaceDestroyed = true;
    }
  }
  
  public SlideView getSlideView() {
    return mSlideView;
  }

  /**
   * Maps a seek bar progress step back to the slider value range.
   */
  private float getValueFromSeekBar(int progress, final float minVal, final float maxVal, final int stepsNumber) {
    // Inverse of makeValueForSeekBar: with range 0 to 10 and 10 steps, progress 3 gives 0 + 3 ×
    // 0.1 × 10 = 3.0.
    final float minimumStepValue = (1.0f / stepsNumber);
    return minVal + (progress * minimumStepValue * (maxVal - minVal));
  }

  /**
   * Maps a slider value to the corresponding seek bar progress step.
   */
  private int makeValueForSeekBar(final float minimumValue, final float maximumValue, final float currentValue, final int stepsNumber) {
    // Truncates toward zero: 7.5 in the range 0 to 10 with 10 steps gives 7.5 / 10 × 10 = 7.5,
    // stored as progress 7.
    return (int) ((currentValue - minimumValue) / (maximumValue - minimumValue) * stepsNumber);
  }
  
  public void updatePlayPauseButtonState(boolean isPlaying) {
  }

  @Override
  public void onLibraryInstalled() {
  }
}
