/*
 * Hosts the map rendering surface and drives application startup: onPostResume starts engine
 * initialization once, progress dialogs report resource downloads, and
 * onEngineInitializationFinished either completes the setup or shows an error dialog. Lifecycle
 * callbacks start and stop rendering through Native. Work that needs a ready surface, such as
 * received actions or a deferred error dialog, is queued in delayedActions and run in
 * surfaceReady. A fragment back stack rooted at an empty fragment backs the slide view, and the
 * back key closes or pops it before Native gets the event. The activity also fills the navigation
 * info panel from a NavigationViewData, builds a seek bar panel for video log playback, and runs
 * timed UI-thread loops that flash ADAS icons and shrink the social alarm highlight.
 */
package com.cyvelio.android.map;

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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvelio.android.R;
import com.cyvelio.android.actionbar.GEMActionBarActivity;
import com.cyvelio.android.actionbar.data.GEMActionBarData;
import com.cyvelio.android.app.GEMActivity;
import com.cyvelio.android.app.GEMApplication;
import com.cyvelio.android.app.GEMDialogIds;
import com.cyvelio.android.app.GpuConfigActivity;
import com.cyvelio.android.egl.GEMEglConfigChooser;
import com.cyvelio.android.egl.MapSurfaceView;
import com.cyvelio.android.egl.MapSurfaceViewL14;
import com.cyvelio.android.engine.EngineManager;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.logging.GEMLog;
import com.cyvelio.android.map.slider.SlideViewController;
import com.cyvelio.android.map.slider.fragments.EmptyFragment;
import com.cyvelio.android.mvc.NavigationViewData;
import com.cyvelio.android.sound.SoundManager;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.CommonUIConstants;
import com.cyvelio.android.util.GEMError;
import com.cyvelio.android.util.ThemeManager;
import com.cyvelio.android.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the two callback interfaces its startup depends on. startEngineInitialization
 * registers it with the engine manager, which reports download progress and the end of
 * initialization. initializeSurfaceView registers it with the map surface view, which reports
 * surfaceReady and orientationChanged; onDestroy removes it again.
 */
public class MainMapActivity extends GEMActivity implements EngineManager.IEngineInitializationListener, IMapViewObserver {
    public static final String ROUTE = "com.gem.current.route";

    /**
     * Holds work that needs a ready map surface. doPostEngineInitInitializations and
     * onEngineInitializationFinished append to it, and surfaceReady runs and empties it in
     * insertion order.
     */
    private List<Runnable> delayedActions = new ArrayList<>();
    private MapSurfaceView surfaceView;

    /**
     * Set by onKeyDown for the back key and consumed by onKeyUp, so a back release is acted on
     * only when its press was also delivered to this activity.
     */
    private boolean mBackKeyDown = false;
    /**
     * Last progress reported by the engine manager. It is kept so the download dialog can be
     * rebuilt at the same position after the cancel query is answered with "No".
     */
    private int downloadResourcesProgress;
    public MapViewTouchListener touchHandler = new MapViewTouchListener();

    /**
     * Error code of a failed initialization. It is stored before DLG_ENGINE_INITIALIZATION_ERROR
     * is shown because onCreateDialog reads it from here when it builds that dialog.
     */
    private int errorCode;

    /**
     * Stops startEngineInitialization from starting twice. It is set when initialization starts
     * and cleared only on a successful finish; onKeyUp also reads it to decide how key releases
     * behave during startup.
     */
    boolean engineInitializationStarted = false;

    /**
     * Static, so it outlives a single activity instance. Once any instance has received mapReady,
     * later instances skip the first-time font scale push in mapReady and rely on the one in
     * doPostEngineInitInitializations.
     */
    private static boolean mapReady = false;

    // Used for handling SeekBar snipped
    private float mSeekBarMinValue;
    private float mSeekBarMaxValue;
    /**
     * Number of seek bar steps, equal to the truncated value range. Together with the min and max
     * above, it lets updateSliderValue convert values with the same scale that
     * displayVideoLogSlider used.
     */
    private int mSeekBarStepsNumber;
    private boolean mSeekBarIsVisible = false;  // Is SeekBar currently shown
    /**
     * Id of the video log panel container. The seek bar, the clock text and the play/pause image
     * get this id plus 1, 2 and 3, and every later lookup depends on that offset scheme.
     */
    private int mSeekBarId = 11223344;
    /**
     * Cleared by startActivity when a dialog-styled activity is launched, so the next onPause
     * keeps rendering. onPause sets it back to true, so each such launch spares only one pause.
     */
    private boolean mStopRenderingOnPauseEvent = true;

    private SlideViewController m_slideViewController;
    /**
     * Back stack entry name of the empty base fragment. Popping to this name with flags 0 keeps
     * that base entry, so the slider stack falls back to that one entry rather than to nothing.
     */
    private static final String BACK_STACK_ROOT_TAG = "root_fragment";

    private FragmentManager fragmentManager;
    /**
     * Starts false in onCreate and is changed by other code through setSliderInitialized. While it
     * is false, the slider-related calls in this activity skip the slide view controller.
     */
    private boolean sliderInitialized = false;

    // ADAS Animation
    private static final int s_nAdasAnimationTimeMs = 250;
    /**
     * Counts ADAS flash ticks. didUpdateAdasInfo resets it to 0, and updateAdasIcon hides the
     * foreground icon on odd counts and restores it on even ones.
     */
    private int m_nAdasAnimationCount;
    /**
     * True while an updateAdasIcon tick is scheduled, so didUpdateAdasInfo does not start a second
     * loop alongside it.
     */
    private boolean m_bAdasAnimationRunning = false;

    // Social Event Panel (Thumbs) Animation
    private static final int s_nSocialEventAnimationTimeMs = 60;
    /**
     * Total length in milliseconds of the current social panel highlight. A value of 0 or less
     * stops updateSocialPanelBackground.
     */
    private int m_socialPanelTimeOutMs;
    /**
     * Wall-clock time in milliseconds at which the highlight ends, computed as
     * System.currentTimeMillis plus the timeout.
     */
    private long m_socialPanelTimeOutStop;

    private NavigationViewData m_navigationViewData;
    private RelativeLayout m_navigationPanel;

    /**
     * Set by showForNavigation when the map had to be started anew. onResume closes the slider for
     * it and clears it, but only once the engine is initialized, because an earlier onResume
     * returns before reaching that point.
     */
    private static boolean s_pendingCloseSlider = false;

    /**
     * Serializes addShowWhenLockedFlags and removeShowWhenLockedFlags, so their reads and writes
     * of the window flags cannot interleave.
     */
    private Object lock = new Object();

    public boolean isSliderInitialized() {
        return sliderInitialized;
    }

    public void setSliderInitialized(boolean sliderInitialized) {
        this.sliderInitialized = sliderInitialized;
    }

    /**
     * Checks if device's natural orientation is Portrait or Landscape
     *
     * @return int Orientation 1 for Portrait, 0 for Landscape
     */
    @Override
    public int getNaturalDeviceOrientation() {
        int width = 0;
        int height = 0;
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int nRotation = display.getRotation();
        // The display reports its size for the current rotation, so for 90 and 270 degrees width
        // and height are swapped back. Example: a display reporting 1920 wide and 1080 high at
        // ROTATION_90 gives width 1080 and height 1920, so the natural orientation is portrait and
        // the method returns 1.
        switch (nRotation) {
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
            default:
                break;
        }
        // A square display, with width equal to height, counts as portrait, because only a width
        // strictly greater than the height switches the result to 0.
        int naturalDeviceOrientation = 1;
        if (width > height) {
            naturalDeviceOrientation = 0;
            GEMLog.debug(this, "MapActivity.getNaturalDeviceOrientation(): Natural Orientation is landscape");
        } else {
            GEMLog.debug(this, "MapActivity.getNaturalDeviceOrientation(): Natural Orientation is portrait");
        }
        return naturalDeviceOrientation;
    }

    @Override
    protected void onResume() {
        GEMLog.debug(this, "MapActivity.onResume()");
        super.onResume();
        adjustToolbarPosition();
        // A surface recreation that recreateSurface requested while another activity was on top is
        // carried out here, once this activity is in front again.
        if (m_bSurfaceDestroyed) {
            MapSurfaceView surfaceView = this.surfaceView;
            if (surfaceView != null) {
                surfaceView.recreateSurface();
            }
            m_bSurfaceDestroyed = false;
        }
        // Release the power manager full wake lock
        GEMApplication.releaseFullWakeLock();

        // Marks the action bar as not the default one while the map is in front; onPause sets it
        // back to true.
        GEMActionBarData.defaultActionBar = false;
        // set this Activity as the topmost activity
        Native.setMapActivity(this);

        GEMApplication application = GEMApplication.getInstance();
        // Until the engine is initialized, the remaining work is left to
        // onEngineInitializationFinished, which calls doPostEngineInitInitializations itself. The
        // pending slider close also waits for a later onResume.
        if (!application.isEngineInitialized()) {
            return;
        }
        doPostEngineInitInitializations(application);


        // A slider close requested through showForNavigation while the map was not on top is
        // applied here, and only when the panel is actually visible.
        if (m_slideViewController != null) {
            if (s_pendingCloseSlider && sliderInitialized) {
                if (m_slideViewController.isVisible()) {
                    m_slideViewController.closePanel();
                }
            }
            // The slider's resume operations run on every resume that has an engine; the data
            // reload runs only after the slider is initialized.
            m_slideViewController.performSliderOperationsInsideOnResume();
            if (sliderInitialized) {
                m_slideViewController.reloadDataOnResume();
            }
        }
        s_pendingCloseSlider = false;
    }

    private void doPostEngineInitInitializations(GEMApplication application) {

        // Runs after the engine is up, both from every onResume and once from
        // onEngineInitializationFinished, so each step here must tolerate being repeated.
        if (GEMActionBarData.getInstance().isSearchBarPresent() || GEMActionBarData.getInstance().isToolBarPresent()) {
            setActionBarVisibility(true);
        }
        GEMApplication.getInstance().isMapViewSingleOnTop();
        // application is ready, process the received action, if such exists
        if (AppUtils.executeAction && getApplicationState() == GEMActionBarActivity.EApplicationState.EASNormal) {
            // A pending received action is handled at once only if the surface is both a valid map
            // surface and has a valid surface; otherwise surfaceReady handles it through the
            // queue. Outside the normal application state, for example in car mode, the pending
            // action is dropped instead.
            boolean mapSurfaceValid = surfaceView != null && surfaceView.isMapSurfaceValid()
                    && surfaceView.hasValidSurface();
            if (mapSurfaceValid)
                AppUtils.handleReceivedAction();
            else if (!mapSurfaceValid) {
                // Without a valid map surface the action is deferred until the surface is ready
                delayedActions.add(new Runnable() {
                    @Override
                    public void run() {
                        // AppUtils.executeAction is checked again at run time because it can be
                        // cleared between queuing and surfaceReady, for example by
                        // getShowMapIntent when the map is reopened from history.
                        if (AppUtils.executeAction) {
                            AppUtils.handleReceivedAction();
                        }
                    }
                });
            }
        } else {
            AppUtils.executeAction = false;
        }

        // Rendering starts only with a valid surface that the application has not marked as
        // destroyed, and only if it is not already running, so repeated resumes do not start it
        // twice.
        if (surfaceView != null && surfaceView.hasValidSurface() && !application.isSurfaceDestroyed()) {
            if (!Native.isRendererActive()) {
                Native.startRendering();
            }
        }
        Native.setMapVisible(true);

        // The requested orientation is refreshed only while the screen is on; a null PowerManager
        // also skips this step.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if ((pm != null) && pm.isScreenOn()) {
            GEMApplication.getInstance().updateRequestedOrientation();
        }

        // Forcing SetNavigationTextSize if Engine is initialized and mapReady
        if (mapReady) {
            setNavigationTextSize();
        }
    }

    @Override
    protected void onPause() {
        GEMLog.debug(this, "MapActivity.onPause()");
        super.onPause();
        // isInMultiWindowMode exists only from Android N. On older versions the short-circuit
        // keeps it from being called, and the activity counts as not being in multi-window mode.
        boolean inMultiWindow = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && isInMultiWindowMode();
        // show again the toolbar when the app enters the background
        GEMActionBarData.defaultActionBar = true;
        // application is not on foreground, update native for this state
        Native.setMapVisible(false);

        if (GEMApplication.getInstance().isEngineInitialized()) {
            if (mStopRenderingOnPauseEvent && !inMultiWindow)
                // rendering keeps running while a dialog-styled activity is shown on top
                // or while the app is in multi-window mode
                if (Native.isRendererActive())
                    Native.stopRendering();
        }
        // Reset after every pause, so the skipped stop applies to exactly one pause.
        mStopRenderingOnPauseEvent = true;
        if (m_slideViewController != null) {
            m_slideViewController.initializeCachedViewDataListForOnResumeCall();
        }
    }

    @Override
    public void onStop() {
        // onStop stops rendering regardless of mStopRenderingOnPauseEvent or multi-window mode. A
        // dialog-styled activity therefore keeps rendering alive only while the map is paused, not
        // once it is stopped.
        super.onStop();

        if (!GEMApplication.getInstance().isEngineInitialized())
            return;

        if (Native.isRendererActive())
            Native.stopRendering();
    }

    /**
     * Overridden so that rendering is not stopped on pause when a dialog-styled
     * activity is started on top of the map; such activities are told that the
     * map activity is their parent.
     */
    @Override
    public void startActivity(Intent intent) {
        if(intent != null) {
            if(intent.getBooleanExtra("hasDialogStyle", false)) {
                mStopRenderingOnPauseEvent = false;
                intent.putExtra("hasMapActivityAsParent", true);
            } else {
                // Any other launch re-enables the stop and undoes a flag left over from an earlier
                // dialog-styled launch. A null intent leaves the flag unchanged.
                mStopRenderingOnPauseEvent = true;
            }
        }
        super.startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        saveState(savedInstanceState);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

        // Without an SD card the saved state is not restored.
        if (!GEMApplication.isSdCardPresent()) {
            return;
        }

        // Restore state members from saved instance
        restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handles only a real orientation change, compared with the orientation stored on the
        // surface view, and only while the app is in the foreground. The surface-changed timer
        // starts only once the engine is initialized.
        if (newConfig != null && surfaceView != null && newConfig.orientation != surfaceView.getSurfaceOrientation()) {
            GEMApplication application = GEMApplication.getInstance();
            if (application.isAppInForeground()) {
                surfaceView.setSurfaceOrientation(newConfig.orientation);
                if (application.isEngineInitialized()) {
                    startSurfaceChangedTimer();
                }
            }
        }
        super.onConfigurationChanged(newConfig);
        // Any configuration change removes the video log panel; it appears again only through
        // another displayVideoLogSlider call.
        hideVideoLogSlider();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        GEMLog.debug(this, "MapActivity.onCreate()");
        // If a map activity is already registered with Native, it is told that its surface is
        // destroyed before this new instance takes over.
        if (Native.getMapActivity() != null) {
            Native.getMapActivity().onSurfaceDestroyed();
        }

        // Storage permission is requested only when it is missing and AppUtils reports a data
        // folder on the internal storage root.
        boolean hasWriteExternalStoragePerm = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasWriteExternalStoragePerm && AppUtils.hasDataFolderOnInternalStorageRoot()) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        }

        GEMActionBarData.defaultActionBar = false;

        // The stored EGL attribute must be present and equal to 0 or 4. If it is missing, the
        // preferences are null or the value is anything else, the activity finishes, opens
        // GpuConfigActivity and returns right after super.onCreate, skipping the rest of the
        // setup.
        SharedPreferences prefs = getSharedPreferences("gem.preferences", Context.MODE_PRIVATE);
        if (prefs == null || !prefs.contains("gem.egl.attribute") ||
                (prefs.getInt("gem.egl.attribute", 4) != 0 &&
                        prefs.getInt("gem.egl.attribute", 4) != 4)) {
            GEMApplication.gpuTypeNotSet = true;
            finish();
            Intent intent = new Intent(this, GpuConfigActivity.class);
            startActivity(intent);
            // On this early exit path, super.onCreate receives "gem.egl.attribute" set to false; a
            // new Bundle is created when none was saved.
            if (savedInstanceState == null) {
                savedInstanceState = new Bundle();
                savedInstanceState.putBoolean("gem.egl.attribute", false);
            } else {
                savedInstanceState.putBoolean("gem.egl.attribute", false);
            }
            super.onCreate(savedInstanceState);
            return;
        } else {
            // The checked value, 0 or 4, is handed to the EGL config chooser before
            // initializeSurfaceView creates any surface below.
            GEMEglConfigChooser.configAttr = prefs.getInt("gem.egl.attribute", 4);
        }

        // An intent extra puts the activity into car mode before super.onCreate runs.
        // getShowMapIntent sets this extra for history launches made in car mode.
        if (getIntent() != null && getIntent().getBooleanExtra("magicearth.application.state.car.mode", false)) {
            setApplicationState(GEMActionBarActivity.EApplicationState.EASCarMode);
        }

        // requestWindowFeature has to come before any content is added, so it precedes
        // setContentView. Both run before super.onCreate, which always receives a bundle carrying
        // "gem.hide.action.bar" set to true, since one is created when none was saved.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        if (savedInstanceState == null){
            savedInstanceState = new Bundle();
        }
        savedInstanceState.putBoolean("gem.hide.action.bar", true);
        this.setContentView(R.layout.map_view);
        super.onCreate(savedInstanceState);

        // Hide ActionBar after Activtity setup
        if (getApplicationState() == GEMActionBarActivity.EApplicationState.EASCarMode) {
            setActionBarVisibility(false);
            // A stored device orientation of -1 leaves the requested orientation unchanged.
            int orientation = GEMApplication.getInstance().getIntPreferenceValue("com.magicearth.device.real.orientation");
            if (orientation != -1)
                setRequestedOrientation(orientation);
        } else {
            // Outside car mode, the application's default screen state is set to on;
            // onEngineInitializationFinished later passes this state to Native.
            GEMApplication.setDefaultScreenStateON(true);
        }

        workAroundMapActivityLaunchIssue();

        GEMApplication.getInstance().registerScreenRotationObserver();

        // Restore state members from saved instance
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // With storage permission but no SD card, onCreate stops here. The fragment manager, slide
        // view controller and surface view then stay null, and later methods check them for null.
        if (hasWriteExternalStoragePerm && !GEMApplication.isSdCardPresent()) {
            GEMApplication.failSDCardNotPresent(this);
            return;
        }

        fragmentManager = getSupportFragmentManager();

        m_slideViewController = new SlideViewController(this);
        setSliderInitialized(false);

        // Before the slide view is used, the back stack is emptied and rebuilt with only the empty
        // root fragment, so fragments the system restored do not stay on top of it.
        if (fragmentManager != null) {
            clearStack();
            getInitialEmptyFragment();
        }

        // Method to initialize mapView view programmatically
        initializeActivityViews();

    }

    /**
     * Method to initialize mapView view programmatically
     */
    private void initializeActivityViews() {
        // Set the current MapActivity
        Native.setMapActivity(this);
        // Initializes map surface view
        initializeSurfaceView();
    }

    public static boolean isMapReady() {
        return mapReady;
    }

    /**
     * Initializes surface view
     */
    private void initializeSurfaceView() {
        // The surface view is created after setContentView and super.onCreate. Its touch listener
        // is attached before its orientation is set and before this activity registers as its
        // observer.
        surfaceView = new MapSurfaceViewL14(this);

        initMapViewControls();
        surfaceView.setSurfaceOrientation(getResources().getConfiguration().orientation);

        surfaceView.addMapViewObserver(this);
    }

    /**
     * Sets Menu List theme
     * @param nightColors Boolean to determine Day/Night mode
     * @return void
     */
    public void setMenuListNightStyle(boolean nightColors) {
        // Applies the night or day style to the toolbar and action bar, and forwards the change to
        // the slide view only after the slider is initialized.
        setToolbar(nightColors);
        onActionBarUpdated();
        if (sliderInitialized && m_slideViewController != null) {
            m_slideViewController.onLightConditionsUpdated();
        }
    }


    /**
     * Finishes this activity when it is not the task's root and it was started
     * by the launcher (category LAUNCHER, action MAIN).
     */
    public void workAroundMapActivityLaunchIssue() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
                    && action.equals(Intent.ACTION_MAIN)) {
                GEMLog.warn(MainMapActivity.class,
                        "The intent used to start this MapActivity is sent by Launcher - FINISHING!");
                finish();
            }
        }
    }

    @Override
    protected void onPostResume() {
        GEMLog.debug(this, "MapActivity.onPostResume()");
        super.onPostResume();
        // Initialization goes ahead only when storage access is settled, meaning permission is
        // granted or there is no data folder on the internal storage root, and an SD card is
        // present.
        boolean hasWriteExternalStoragePerm = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if ((hasWriteExternalStoragePerm || !AppUtils.hasDataFolderOnInternalStorageRoot())
                && GEMApplication.isSdCardPresent()) {
            // If the no-SD-card dialog is showing and the card is now present, the application is
            // told that the card was mounted.
            if (GEMApplication.isSdCardPresent() && GEMApplication.isNoSDCardDialogShowing()) {
                GEMApplication.sdcardMounted();
            }
            // The first resume without an engine records the natural orientation, initializes the
            // feature flags and the application, then starts the engine. Later resumes only make
            // the surface visible again.
            if (!GEMApplication.getInstance().isEngineInitialized()) {
                printMemoryInfo("MapActivity.onPostResume()");
                GEMApplication.getInstance().setNaturalDeviceOrientation(getNaturalDeviceOrientation());
                GEMApplication.getInstance().initializeSupportedFeatureFlags();
                GEMApplication.getInstance().init();

                startInit();
            } else {
                if (surfaceView != null) {
                    surfaceView.setSurfaceVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Starts the engine initialization. Only the first call goes through; further calls are
     * ignored until engineInitializationStarted returns to false.
     */
    public void startInit() {
        startEngineInitialization();
    }

    private void startEngineInitialization() {
        GEMLog.debug(this, "MapActivity.startInit(): engineInitializationStarted = " + engineInitializationStarted);
        if (!engineInitializationStarted) {
            engineInitializationStarted = true;

            setProgressViewVisibility(true);

            // Passes this activity as the listener, so the onDownloadResources callbacks and
            // onEngineInitializationFinished below arrive here.
            GEMApplication.getInstance().getEngineManager().startInitialization(this);
        }

    }

    /**
     * The current startup or download dialog. createProgressDialog replaces it and
     * dismissProgressDialog clears it.
     */
    ProgressDialog progressDialog;

    private void createProgressDialog(String title, String msg, boolean isHorizontal) {
        createProgressDialog(0, title, msg, isHorizontal);
    }

    private void createProgressDialog(int nIcon, String title, String msg, boolean isHorizontal) {
        // Any earlier progress dialog or cancel query is dismissed first, so at most one of them
        // is on screen.
        hideProgressDialog();
        progressDialog = new StartupProgressDialog(this);
        progressDialog.setCancelable(true);
        // Cancelling a startup dialog ends the process with status -1. showDownloadingDialog
        // replaces this listener with one that opens the cancel query.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.exit(-1);
            }
        });
        // The horizontal style shows a determinate bar that onDownloadResourcesProgress can
        // advance; otherwise the dialog spins without a value.
        progressDialog.setIndeterminate(!isHorizontal);
        if (isHorizontal)
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (nIcon != 0)
            progressDialog.setIcon(nIcon);
        progressDialog.setTitle(UIUtils.getLargeResizedText(title));
        progressDialog.setMessage(UIUtils.getLargeResizedText(msg));
        ((StartupProgressDialog)progressDialog).setTouchListener(touchHandler, surfaceView != null ? surfaceView.getSurface() : null);

        // The dialog is not shown once the activity is finishing, although the field still holds
        // it.
        if (!isFinishing())
            progressDialog.show();
    }

    @Override
    public void onResourcesDownloadConfirmation(int id) {
        // Every resource download confirmation is answered positively without asking the user.
        Native.sendUIResponseUnsafe(id,
                CommonUIConstants.TConfirmationType.ECTPositive.ordinal());
    }

    @Override
    public void onDownloadResourcesStarted(boolean isUpdate) {
        showDownloadingDialog();
    }

    private void showDownloadingDialog() {
        dismissCancelProgressDialog();
        String msg = getString(R.string.eStrTempDldMissingItems);
        createProgressDialog(android.R.drawable.ic_dialog_info, getString(R.string.eStrTempDldMissingItemsTitle),
                msg, true);
        // Restores the last reported progress, so a dialog rebuilt after the cancel query
        // continues from where the bar stood.
        progressDialog.setProgress(downloadResourcesProgress);

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelDownloadResources();
            }
        });
    }

    Dialog cancelProgressDialog;

    private void onCancelDownloadResources() {
        // The query is offered only while a progress dialog exists, and that dialog is hidden
        // first.
        if (progressDialog != null) {
            hideProgressDialog(); // only this dialog must be on the screen
            cancelProgressDialog = AppUtils.showPositiveNegativeDialog(this, R.string.eStrTempMapCancelDownloadQuery,
                    R.string.eStrYes, R.string.eStrNo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" ends the process with status 0. "No" rebuilds the download
                            // dialog at the stored progress through showDownloadingDialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                System.exit(0); // the answer is yes : exit the application
                            } else {
                                showDownloadingDialog(); // no,no : show again progress
                            }
                        }
                    });
            // The field is cleared on dismissal, so dismissCancelProgressDialog does not act on a
            // dialog that is already gone.
            cancelProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelProgressDialog = null; // adjust cancelProgressDialog if dismissed
                }
            });
        }
    }

    @Override
    public void onDownloadResourcesProgress(int progress) {
        // The value is stored even when no determinate dialog exists, so a later
        // showDownloadingDialog can apply it.
        downloadResourcesProgress = progress;
        if (progressDialog != null && !progressDialog.isIndeterminate())
            progressDialog.setProgress(progress);
    }

    @Override
    public void onDownloadResourcesFinished(int errorCode) {
        // A failed download takes the same path as a failed initialization. A successful one
        // replaces the progress bar with an indeterminate processing dialog.
        if (errorCode != GEMError.KNoError.intValue) {
            onEngineInitializationFinished(errorCode);
        } else {
            createProgressDialog(null, getString(R.string.eStrProcessing), false);
        }
    }

    @Override
    public void onEngineInitializationFinished(int errorCode) {
        if (errorCode == GEMError.KNoError.intValue) {
            boolean fullScreenApp = Native.isFullScreenApp();
            // Cleared only on success. After a failure the flag stays set, so startInit does
            // nothing more.
            engineInitializationStarted = false;
            GEMApplication eg = (GEMApplication) getApplication();
            // The same DPI value is sent for both axes.
            Native.setDpi(AppUtils.getDPI(), AppUtils.getDPI());

            // The sound session, TTS player and voice recognizer are initialized with the
            // application only after the engine is up.
            SoundManager.getInstance().getSoundSession().initialize(eg);
            SoundManager.getInstance().getTTSPlayer().initialize(eg);
            SoundManager.getInstance().getVoiceRecognizer().initialize(eg);

            Native.setDefaultScreenState(GEMApplication.isDefaultScreenStateON());
            // In car mode, Native is switched into the car kit state and away from the default
            // application state.
            if (getApplicationState() == GEMActionBarActivity.EApplicationState.EASCarMode) {
                Native.smartMagneticCarKitState(true, false);
                Native.setDefaultApplicationState(false);
            }

            Display display = getWindowManager().getDefaultDisplay();
            // The width and height are those the default display reports for its current rotation.
            // They are sent with the status bar height and the natural orientation stored on the
            // application.
            Native.setDeviceScreenProperties(display.getWidth(), display.getHeight(), getStatusBarHeight(), GEMApplication.getInstance().getNaturalDeviceOrientation());

            if (surfaceView != null) {
                surfaceView.setSurfaceVisibility(View.VISIBLE);
            }
            // The device's natural orientation, inverted: a value other than 1 is sent as 1, and 1
            // is sent as 0.
            Native.setOrientation(getNaturalDeviceOrientation() != 1 ? 1 : 0);

            // The shared post-init steps run here because the onResume that came before
            // initialization returned early.
            doPostEngineInitInitializations(eg);
            restoreTransactions();

            // The full-screen flag, read from Native at the top of this branch, is stored on the
            // application before full-screen mode is entered.
            eg.setIsFullScreenApp(fullScreenApp);
            if (eg.isFullScreenApp())
                executeFullScreenMode(true);
        } else {
            hideProgressDialog();
            // A cancelled initialization closes the application without showing a dialog.
            if (errorCode == GEMError.KCancel.intValue) {
                applicationMustDie();
            } else {
                this.errorCode = errorCode;
                // Without a registered map activity, the error dialog waits in delayedActions and
                // appears on the next surfaceReady.
                if (Native.getMapActivity() != null) {
                    safeShowDialog(GEMDialogIds.DLG_ENGINE_INITIALIZATION_ERROR);
                } else {
                    delayedActions.add(new Runnable() {
                        @Override
                        public void run() {
                            safeShowDialog(GEMDialogIds.DLG_ENGINE_INITIALIZATION_ERROR);
                        }
                    });
                }
            }
        }
    }


    private void initMapViewControls() {
        if (surfaceView != null) {
            surfaceView.setSurfaceOnTouchListener(touchHandler);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key press is recorded; every key still goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK))
            mBackKeyDown = true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // During startup key events are discarded, except the back key while the
        // engine initialization is running; if the initialization was not started
        // the activity is finished.
        if (!GEMApplication.getInstance().isEngineInitialized()) {
            // While initialization is running, only the back key release is passed on and other
            // keys are swallowed. If no initialization was started, any key release finishes the
            // activity.
            if (engineInitializationStarted) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return super.onKeyUp(keyCode, event);
            } else {
                finish();
                return true;
            }
            return true;
        } else {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) { // only handled if the matching onKeyDown was received
                GEMLog.debug(this, "MainMapActivity.onKeyUp(): mBackKeyDown = " + mBackKeyDown);
                if (mBackKeyDown) {
                    mBackKeyDown = false;
                    if (!onBackKeyPressed())
                        return super.onKeyDown(keyCode, event);
                }
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // Menu and search releases are forwarded to Native as hardware button presses and
                // are always consumed here.
                Native.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBMenu.ordinal());
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                Native.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBSearch.ordinal());
                return true;
            } else
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        GEMLog.warn(this, "MainMapActivity.onActivityResult(): " + "requestCode = " + requestCode + ", resultCode = "
                + resultCode);

        // voice recognition result
        if (requestCode == REQUEST_SPEECH_INPUT) {
            // A voice result is processed only when it is OK and carries data; a cancel stops the
            // recognizer; other result codes are ignored here.
            if (resultCode == Activity.RESULT_OK && data != null) {
                SoundManager.getInstance().getVoiceRecognizer().processResults(data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                SoundManager.getInstance().getVoiceRecognizer().cancelRecognizer();
            }
        }

        // Any result for request code 0 that carries data finishes the activity.
        if (data != null && requestCode == 0) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean onBackKeyPressed() {
        // The slider handles back only while a fragment manager exists, the slider is initialized
        // and its controller is present.
        if (fragmentManager != null && isSliderInitialized() && m_slideViewController != null) {
            int entryCount = getBackStackEntryCount();
            if (entryCount == 2) { // indicates that pop up is active
                if (m_slideViewController.canBeClosedViaBackAction(entryCount)) {
                    m_slideViewController.closePanel();
                }
                return true;
            } else if (entryCount > 2) {
                // With more than two entries, only the topmost fragment is popped, asynchronously,
                // and the slide view is notified so it hides the closed views.
                popBackStack(false,true);
                return true;
            }
        }
        // With one or zero entries, or without the slider, the back press goes to Native. If
        // Native does not consume it, the exit confirmation is shown. Every path reports the key
        // as handled.
        final boolean bEventHandled = Native.onHardwareButtonPressed(GEMActivity.THardwareButton.EHBBack.ordinal());
        if (!bEventHandled)
            safeShowDialog(GEMDialogIds.EXIT_APPLICATION);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case GEMDialogIds.EXIT_APPLICATION: {
                // exit confirmation
                ContextThemeWrapper ctw = GEMApplication.getInstance().isEngineInitialized()
                        ? new ContextThemeWrapper(this, ThemeManager.areNightColorsSet() ? R.style.Theme_GEM_Dark : R.style.Theme_GEM_Light)
                        : this;
                // The dark or light dialog theme follows ThemeManager only after engine
                // initialization; before that, the dialog uses this activity's own context.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                builder.setTitle(UIUtils.getLargeResizedText(R.string.eStrExitApplication));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // For scripts that are not left-to-right, "Yes" and "No" sit in the opposite
                // button slots. Their on-screen positions swap while their actions stay the same.
                if (UIUtils.IS_LTR_SCRIPT) {
                    builder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrYes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    exitApplication();
                                }
                            });
                    builder.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrNo),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The dialog is removed rather than only dismissed, so the
                                    // next request builds it again with the current theme.
                                    removeDialog(GEMDialogIds.EXIT_APPLICATION);
                                }
                            });
                } else {
                    builder.setNegativeButton(UIUtils.getXLargeResizedText(R.string.eStrYes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    exitApplication();
                                }
                            });
                    builder.setPositiveButton(UIUtils.getXLargeResizedText(R.string.eStrNo),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    removeDialog(GEMDialogIds.EXIT_APPLICATION);
                                }
                            });
                }
                // Not cancelable, so the dialog closes only through its buttons.
                builder.setCancelable(false);
                return builder.create();
            }
            case GEMDialogIds.DLG_ENGINE_INITIALIZATION_ERROR:
                // engine initialization error
                DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        applicationMustDie();
                    }
                };
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applicationMustDie();
                    }
                };
                // Both dismissing and confirming the initialization error end the application. The
                // message is built from the stored errorCode.
                return AppUtils.createErrorDlg(this, errorCode, onCancelListener, onClickListener);
            case GEMDialogIds.DLG_MIN_REQUIREMENTS_NOT_SATISFIED:
                // no hardware acceleration
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                };
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                };
                // Missing hardware acceleration ends the process with status 0, whether the dialog
                // is confirmed or cancelled.
                return AppUtils.createErrorDlg(this, getText(R.string.eStrNoHardwareAcceleration).toString(), cancelListener, clickListener);
        }
        return super.onCreateDialog(id);
    }

    public void hideProgressDialog() {
        dismissCancelProgressDialog();
        dismissProgressDialog();
    }

    @Override
    public boolean isActionBarVisibleAtActivityStartup() {
        return false;
    }

    @Override
    public boolean isThemable() {
        return false;
    }

    public void mapReady() {
        // Because mapReady is static, the font scale is sent here only the first time any instance
        // becomes ready. The flag is set even if setNavigationTextSize sent nothing.
        if (!mapReady)
            setNavigationTextSize();

        mapReady = true;
        // Hides the startup progress view and handles any action that arrived before the map was
        // ready.
        setProgressViewVisibility(false);
        if (AppUtils.executeAction) {
            AppUtils.handleReceivedAction();
        }
    }

    public boolean isStartupDialogVisible() {
        return isProgressViewVisible();
    }

    public static final void showForNavigation(Context context, boolean closeSlider) {
        // If the map is already on top, the exit dialog is removed and the slider is closed right
        // away. Otherwise the close request is remembered for onResume, the map is started, and
        // Native's top activity is set to the registered map activity without waiting for it to
        // resume.
        if (Native.getTopActivity() instanceof MainMapActivity) {
            MainMapActivity mapActivity = (MainMapActivity)Native.getTopActivity();
            mapActivity.removeDialog(GEMDialogIds.EXIT_APPLICATION);
            if (closeSlider) {
                mapActivity.closeSlider();
            }
        } else {
            s_pendingCloseSlider = closeSlider;
            showMap(context, false);
            Native.setTopActivity(Native.getMapActivity());
        }
    }

    public static final void showMapNavigation(Context context, boolean isFromHistory) {
        showMap(context, isFromHistory);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // save the new intent for later access
        setIntent(intent);

        GEMLog.debug(this, "MainMapActivity.onNewIntent(): intent.getDataString() = " + (intent != null ? intent.getDataString() : ""));
    }

    public static final void showMap(Context applicationContext, boolean isFromHistory) {
        applicationContext.startActivity(getShowMapIntent(applicationContext, isFromHistory));
    }

    private static Intent getShowMapIntent(Context applicationContext, boolean isFromHistory) {
        Intent intent = new Intent(applicationContext, MainMapActivity.class);
        // setFlags replaces any existing flags, so CLEAR_TOP is set first and the later flag is
        // added on top of it.
        if (GEMApplication.getInstance().isMapViewSingleOnTop()) {
            GEMLog.debug(MainMapActivity.class, "FLAG_ACTIVITY_CLEAR_TOP");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // In the foreground, SINGLE_TOP reuses an existing map instance at the top. From the
        // background, NEW_TASK is used, which Android requires when starting an activity from a
        // context that is not an activity.
        if (AppUtils.foreground || GEMApplication.getInstance().isAppInForeground()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            GEMLog.debug(MainMapActivity.class, "FLAG_ACTIVITY_SINGLE_TOP");
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GEMLog.debug(MainMapActivity.class, "FLAG_ACTIVITY_NEW_TASK");
        }
        if (isFromHistory) {
            // Opening from history drops any pending received action. It keeps car mode by adding
            // the car mode extra that onCreate reads.
            AppUtils.executeAction = false;

            if ((Native.getMapActivity() != null && Native.getMapActivity().getApplicationState() == GEMActionBarActivity.EApplicationState.EASCarMode) || Native.showCarModeGridView()) {
                intent.putExtra("magicearth.application.state.car.mode", true);
            }
        }

        return intent;
    }

    @Override
    public void surfaceReady(int width, int height) {

        GEMLog.debug(this, "MapActivity.surfaceReady(): delayedActions.size() = " + delayedActions.size());

        GEMApplication ga = GEMApplication.getInstance();
        if (ga.isEngineInitialized() && getApplicationState() == GEMActionBarActivity.EApplicationState.EASCarMode) {
            Native.setPopoverGridViewVisibilityState(true);
        }

        // Each action is removed before it runs, so an action that queues another one is also run
        // in this same loop.
        while (delayedActions.size() != 0) {
            Runnable action = delayedActions.remove(0);
            action.run();
        }

        // In portrait, the first surface taller than the screen size from UIUtils sets the
        // correction height once; later calls keep it because the value is no longer negative.
        // Example: surface height 2340 with screen height 2280 gives 60, and an equal or smaller
        // surface height gives 0.
        if (width < height) {
            if (UIUtils.sCorrectionHeight < 0) {
                int[] screenSize = UIUtils.getScreenSize();
                if (height > screenSize[1] )
                    UIUtils.sCorrectionHeight = (height - screenSize[1]);
                else
                    UIUtils.sCorrectionHeight = 0;
            }
        }
    }

    @Override
    public void orientationChanged() {
        adjustToolbarPosition();

        Configuration configuration = getResources().getConfiguration();
        // Only landscape and portrait are forwarded to the slide view; any other orientation value
        // is ignored.
        if ((m_slideViewController != null) && isSliderInitialized() && (configuration != null)) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                m_slideViewController.onConfigurationChanged(true);
            } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                m_slideViewController.onConfigurationChanged(false);
            }
        }
    }

    private void applicationMustDie() {
        // destroy the menu
        GEMActionBarData.destroy();
        // exit the UI
        GEMApplication.getInstance().exitApplication();
    }

    private boolean mPerformedExitApp = false;

    public void exitApplication() {
        // If Native reports that a video log is being saved, the progress view is shown and
        // exiting waits 2500 ms on a Timer thread; otherwise it happens right away.
        Native.setAppIsAboutToExit();

        // give the video log time to be saved before exiting
        if (Native.saveVideoLogBeforeAppExit()) {
            setProgressViewVisibility(true);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    performExitApplication();
                }
            }, 2500L);
        } else {
            performExitApplication();
        }
    }
    
    public void performExitApplication() {
        // Guarded so that finish and the application shutdown run once, however many times exit is
        // requested.
        if (!mPerformedExitApp) {
            mPerformedExitApp = true;
            finish();
            // The shutdown is posted to the UI thread because this method can be reached from the
            // Timer thread used by exitApplication.
            AppUtils.postOnUIThread(() -> MainMapActivity.this.applicationMustDie());
        }
    }

    @Override
    protected void onDestroy() {
        GEMLog.debug(this, "MapActivity.onDestroy()");
        super.onDestroy();

        if (surfaceView != null) {
            // The observer is removed first, so the destroyed activity no longer receives surface
            // events.
            surfaceView.removeMapViewObserver(this);
        }

        // When the app is not exiting, the application's base map activity becomes Native's map
        // activity again. If there is none, the slider views are closed, Native is told of the
        // unexpected close, and the registered map activity becomes null.
        if (!Native.isExitingApp()) {
            MainMapActivity baseActivity = GEMApplication.getInstance().getBaseMapActivity();
            if (baseActivity == null) {
                // close all slider views and notify native that the slider was closed
                if (m_slideViewController != null) {
                    m_slideViewController.closeAllViews();
                    Native.onSliderUnexpectedClose();
                }
            }
            if (baseActivity != this) {
                Native.setMapActivity(baseActivity);
            }
        }

        // Both dialogs are dismissed and their fields cleared, so neither outlives this activity.
        dismissDialogs();

        // unregister screen rotation listener
        GEMApplication.getInstance().unregisterScreenRotationObserver();

        // Cleared last; the methods that use the surface view check it for null.
        surfaceView = null;
    }

    private void dismissDialogs() {
        dismissCancelProgressDialog();
        dismissProgressDialog();
    }

    private void dismissCancelProgressDialog() {
        // Dismisses only a dialog that is showing, but clears the field in every case.
        if (cancelProgressDialog != null) {
            if (cancelProgressDialog.isShowing())
                cancelProgressDialog.dismiss();
        }
        cancelProgressDialog = null;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void removeShowWhenLockedFlags() {
        synchronized (lock) {
            if (getWindow() != null) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                int flags = params.flags;
                // Clears the three bits from the current attributes and writes them back, leaving
                // all other window flags as they were.
                flags &= ~WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                flags &= ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                flags &= ~WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                params.flags = flags;
                getWindow().setAttributes(params);
                setForceShowWhenLocked(false);
            }
        }
    }

    public void addShowWhenLockedFlags() {
        synchronized (lock) {
            if (getWindow() != null) {
                // Adds the three flags on top of the window's existing ones and records the forced
                // state through setForceShowWhenLocked.
                int flags = 0;
                flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
                flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                getWindow().addFlags(flags);
                setForceShowWhenLocked(true);
            }
        }
    }

    private void setNavigationTextSize() {
        float currentFontScale = 0.0f;
        try {
            // A failed read leaves the scale at 0, which the check below treats as no value.
            currentFontScale = Settings.System.getFloat(getContentResolver(), Settings.System.FONT_SCALE);
        } catch (Exception ex) {
            GEMLog.error(this, "MainMapActivity.setNativationTextSize(): error while trying to get font scale, e = " + ex.getMessage());
        }

        // The scale is sent only when it is positive and differs from the stored one. Example: a
        // system scale of 1.15 with 1.0 stored is sent and stored, and a later 1.15 is not sent
        // again.
        if (currentFontScale > 0.0f && currentFontScale != getCurrentFontScale()) {
            GEMLog.debug(this, "MapActivity.setNavigationTextSize(): fontScale = " + currentFontScale);
            Native.setNavigationTextSize(currentFontScale);
            setCurrentFontScale(currentFontScale);
        }
    }

    public void lockOrientation(boolean portraitMode) {
        // Locks to fixed portrait or landscape; unlockOrientation returns to sensor-driven
        // rotation.
        if (portraitMode)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    private void restoreTransactions() {
    }

    private void saveState(Bundle savedInstanceState) {
    }

    private RelativeLayout.LayoutParams getSeekBarTvParams() {
        // Centers the clock text within the upper row of the panel.
        RelativeLayout.LayoutParams seekBarTvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        seekBarTvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        seekBarTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        return seekBarTvParams;
    }

    private RelativeLayout.LayoutParams getSpeedButtonParams(int padding, int dimension) {
        RelativeLayout.LayoutParams speedButtonParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dimension);
        speedButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        speedButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Places the speed button at the top left, with a left margin of twice the padding; its
        // height equals the play/pause button size.
        speedButtonParams.setMargins(padding * 2, padding, 0, padding);
        return speedButtonParams;
    }

    private RelativeLayout.LayoutParams getPlayPauseButtonParams(int padding, int dimension) {
        RelativeLayout.LayoutParams playPauseButtonParams = new RelativeLayout.LayoutParams(dimension, dimension);
        playPauseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playPauseButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Places the play/pause container at the top right, with a right margin of twice the
        // padding; it is square at the given size.
        playPauseButtonParams.setMargins(0, padding, padding * 2, padding);
        return playPauseButtonParams;
    }

    /**
     * Displays the SliderForVideoLog
     * @param minValue Minimum value of slider.
     * @param maxValue Maximum value of slider.
     * @param value    Current value of slider.
     * @param clock    Current time clock
     * @param isPlaying      Is Currently Playing or Paused
     * @param speedFactor    Play speed factor.
     * @param isPlayPauseButtonEnabled Show Play/Pause button or not.
     * @param x        pixel coordinate to x axis.
     * @param y        pixel coordinate to y axis.
     * @param Width    width of the slider panel in pixels.
     * @return void
     */
    public void displayVideoLogSlider(float minValue, float maxValue, float value, String clock, boolean isPlaying,
                                      double speedFactor, boolean isPlayPauseButtonEnabled, int x, int y, int Width) {

        // try to avoid null pointer exception
        if (getResources() == null) {
            return;
        }
        // Returns early when the map content layout is missing; nothing is built then.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rootMapContent);
        if (relativeLayout == null)
            return;

        // Any earlier panel is removed first, so repeated calls replace the panel instead of
        // stacking copies.
        View v = relativeLayout.findViewById(mSeekBarId);
        if (v != null) {
            relativeLayout.removeView(v);
        }

        // Sizes
        int paddingSize = UIUtils.getSizeInPixelsFromRes(R.dimen.bigPadding);
        int xxPadding = UIUtils.getSizeInPixelsFromRes(R.dimen.xxPadding);
        // Ids
        final int seekBarLinearLayoutId = mSeekBarId;
        // The child ids follow the offsets that updateSliderValue and updatePlayPauseButtonState
        // use to find the views again.
        final int seekBarId = seekBarLinearLayoutId + 1;
        final int seekBarTvId = seekBarLinearLayoutId + 2;
        final int seekBarPlayPauseButtonId = seekBarLinearLayoutId + 3;

        int playPauseButtonDimension = UIUtils.getSizeInPixelsFromMM(7);

        // Description: Relative Layout
        final RelativeLayout relativeLayoutPanel = new RelativeLayout(this);
        relativeLayoutPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Description: Speed Button
        final TextView speedButton = new TextView(this);
        speedButton.setText(getPlaySpeedText(speedFactor));
        speedButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.directionsFieldTextSize));
        speedButton.setTypeface(null, Typeface.BOLD);
        speedButton.setTextColor(getResources().getColor(R.color.blue_color_new_design));
        speedButton.setLayoutParams(getSpeedButtonParams(paddingSize, playPauseButtonDimension));
        speedButton.setGravity(Gravity.CENTER);
        speedButton.setMinWidth(playPauseButtonDimension);
        speedButton.setPadding(paddingSize, 0, paddingSize, 0);
        speedButton.setBackground(getResources().getDrawable(R.drawable.rounded_edge_slider_button_background));
        relativeLayoutPanel.addView(speedButton);
        // Each tap advances the speed in Native and shows the value Native returns, formatted
        // through getPlaySpeedText.
        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double objVideoLogPlaySpeed = Native.onVideoLogSpeedButtonPressed();
                speedButton.setText(getPlaySpeedText(objVideoLogPlaySpeed));
            }
        });

        // Description: Seek Bar Text View
        final TextView seekBarTv = new TextView(this);
        seekBarTv.setLayoutParams(getSeekBarTvParams());
        seekBarTv.setText(clock);

        seekBarTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.directionsFieldTextSize));
        seekBarTv.setId(seekBarTvId);
        seekBarTv.setPadding(0,paddingSize,0,0);
        relativeLayoutPanel.addView(seekBarTv);

        // Description: Play Pause Button
        if (isPlayPauseButtonEnabled) {
            // Description: Linear Layout
            LinearLayout linearLayoutPanel = new LinearLayout(this);
            // The play/pause image is wrapped in a container that carries the rounded background
            // and receives the taps; the image shows pause while playing and play while paused.
            linearLayoutPanel.setLayoutParams(getPlayPauseButtonParams(paddingSize, playPauseButtonDimension));
            linearLayoutPanel.setBackground(getResources().getDrawable(R.drawable.rounded_edge_slider_button_background));
            final ImageView playPauseImageView = new ImageView(this);
            playPauseImageView.setBackgroundResource(isPlaying ?
                    R.drawable.pause_blue : R.drawable.play_arrow_blue);
            playPauseImageView.setLayoutParams(new LinearLayout.LayoutParams(playPauseButtonDimension, playPauseButtonDimension));
            playPauseImageView.setId(seekBarPlayPauseButtonId);
            linearLayoutPanel.addView(playPauseImageView);
            relativeLayoutPanel.addView(linearLayoutPanel);
            linearLayoutPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Native returns the new playing state after each tap, and that state picks
                    // the icon.
                    boolean objVideoLogPlayPause = Native.onVideoLogPlayPauseButtonPressed();
                    playPauseImageView.setBackgroundResource(objVideoLogPlayPause ?
                            R.drawable.pause_blue : R.drawable.play_arrow_blue);
                }
            });
        }

        // One step per unit of the value range
        final int parts = (int) ((maxValue - minValue) / 1.0f);

        // The range and step count are kept in fields so updateSliderValue can convert values
        // without this call's arguments. Example: min 0 and max 120.5 give 120 steps.
        mSeekBarMinValue = minValue;
        mSeekBarMaxValue = maxValue;
        mSeekBarStepsNumber = parts;

        // Description: Seek Bar

        AppCompatSeekBar mSeekBar = new AppCompatSeekBar(this);
        mSeekBar.setIndeterminate(false);
        // Progress runs from 0 to parts. Example: min 10, max 20 (10 steps) and value 15 give
        // progress 5 through makeValueForSeekBar.
        mSeekBar.setMax(parts);
        mSeekBar.setProgress(makeValueForSeekBar(minValue, maxValue, value, parts));
        mSeekBar.setEnabled(true);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are sent to Native, so progress set from updateSliderValue does
                // not come back as a slider update.
                if (fromUser) {
                    float valueToSend = getValueFromSeekBar(progress, minValue, maxValue, parts);
                    Native.onSliderUpdated(valueToSend);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag is bracketed by onSliderUpdateStarted and onSliderUpdateCompleted, with
                // the individual onSliderUpdated values in between.
                Native.onSliderUpdateStarted();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Native.onSliderUpdateCompleted();
            }
        });
        mSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mSeekBar.setPadding(xxPadding, 0, xxPadding, paddingSize);
        mSeekBar.setId(seekBarId);

        // Description: Linear Layout
        LinearLayout mSeekBarLayout = new LinearLayout(this);
        mSeekBarLayout.setBackground(getResources().getDrawable(R.drawable.rounded_edge_slider_background));
        // The panel width and the left and top offsets come from the caller in pixels and are
        // applied relative to the top of the map content layout.
        final RelativeLayout.LayoutParams seekbarLayoutParams = new RelativeLayout.LayoutParams(Width, LinearLayout.LayoutParams.WRAP_CONTENT);
        seekbarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        seekbarLayoutParams.leftMargin = x;
        seekbarLayoutParams.topMargin = y;
        mSeekBarLayout.setId(seekBarLinearLayoutId);
        mSeekBarLayout.setLayoutParams(seekbarLayoutParams);
        mSeekBarLayout.setOrientation(LinearLayout.VERTICAL);

        // Adding all Views.
        mSeekBarLayout.addView(relativeLayoutPanel);
        mSeekBarLayout.addView(mSeekBar);
        relativeLayout.addView(mSeekBarLayout);

        mSeekBarIsVisible = true;
    }

    /**
     * Hides displayed slider
     */
    public void hideVideoLogSlider() {
        // Nothing happens when no panel is marked visible. The flag is cleared before the layout
        // lookup, so it stays cleared even when the layout is missing.
        if (!mSeekBarIsVisible)
            return;
        mSeekBarIsVisible = false;


        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rootMapContent);
        if (relativeLayout == null)
            return;
        View v = relativeLayout.findViewById(mSeekBarId);
        if (v != null) {
            relativeLayout.removeView(v);
        }
    }

    /**
     * Updates slider value
     * @param value Value to update
     * @param clock Current time clock
     * @return void
     */
    public void updateSliderValue(float value, String clock) {

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rootMapContent);
        if (relativeLayout == null)
            return;

        // Uses the range and step count saved by the last displayVideoLogSlider call. Without a
        // displayed panel both lookups find nothing and no view changes.
        final int parts = mSeekBarStepsNumber;
        final float minValue = mSeekBarMinValue;
        final float maxValue = mSeekBarMaxValue;

        int seekBarId = mSeekBarId + 1;
        int seekBarTvId = mSeekBarId + 2;

        final TextView clockTv = (TextView) relativeLayout.findViewById(seekBarTvId);
        if (clockTv != null) {
            clockTv.setText(clock);
        }

        AppCompatSeekBar seekBar = (AppCompatSeekBar) relativeLayout.findViewById(seekBarId);
        if (seekBar != null) {
            seekBar.setProgress(makeValueForSeekBar(minValue, maxValue, value, parts));
        }

    }

    /**
     * Updates slider play/pause button
     * @param isPlaying Is currently playing or paused
     * @return void
     */
    public void updatePlayPauseButtonState(boolean isPlaying) {

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rootMapContent);
        if (relativeLayout == null)
            return;

        int seekBarPlayPauseButtonId = mSeekBarId + 3;
        // Uses the same id offset scheme as displayVideoLogSlider; if the play/pause button was
        // not enabled, the lookup finds nothing.
        ImageView playPauseImageView = (ImageView) relativeLayout.findViewById(seekBarPlayPauseButtonId);

        if (playPauseImageView != null) {
            playPauseImageView.setBackgroundResource(isPlaying ?
                    R.drawable.pause_blue : R.drawable.play_arrow_blue);
        }
    }

    public void recreateSurface() {
        // Only the top activity recreates its surface at once; otherwise the request is stored in
        // m_bSurfaceDestroyed and carried out in onResume.
        if (Native.getTopActivity() == this) {
            MapSurfaceView surfaceView = this.surfaceView;
            if (surfaceView != null) {
                surfaceView.recreateSurface();
            }
            m_bSurfaceDestroyed = false;
        } else {
            m_bSurfaceDestroyed = true;
        }
    }

    public SlideViewController getSlideView() {
        return m_slideViewController;
    }

    /**
     * Pops the fragment that is currently on top
     */
    public void popBackStack(boolean immediate, boolean shouldInvokeRelatedActionOnUIEngine) {
        fragmentManager = getSupportFragmentManager();
        // The fragment manager is fetched again here. An empty back stack leaves everything
        // unchanged, including the slide view.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            // In portrait, the slide view is told whether to keep its anchor point: kept if it is
            // anchored, not kept if it is expanded, and untouched in any other state.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if ((m_slideViewController != null) && (m_slideViewController.getSlidingUpPaneLayout() != null)) {
                    if (m_slideViewController.isAnchored()) {
                        m_slideViewController.setKeepAnchorPoint(true);
                    } else if (m_slideViewController.isExpanded()) {
                        m_slideViewController.setKeepAnchorPoint(false);
                    }
                }
            }
            // An immediate pop runs synchronously; otherwise it is queued. The slide view is
            // notified only when the caller asks for it.
            if (immediate) {
                fragmentManager.popBackStackImmediate();
            } else {
                fragmentManager.popBackStack();
            }
            // After the pop, notify the slider view so it hides the closed fragments
            if (m_slideViewController != null && shouldInvokeRelatedActionOnUIEngine) {
                m_slideViewController.notifyCloseViewsOnPopBackStack();
            }
        }
    }

    /**
     * Tells to slider that there should be no fragment in backstack
     * if there is fragment in back stack it pops that fragment
     */
    public void clearStack() {
        // The entry count is read once before popping, so the loop pops exactly the entries
        // present at the start, each one synchronously.
        int stackSize = fragmentManager.getBackStackEntryCount();
        // While there is something on back stack it pops back stack
        if (stackSize > 0) {
            for (int i = 0; i < stackSize; i++) {
                fragmentManager.popBackStackImmediate();
            }
        }
        // Fragments that are added but not in the back stack are removed as well
        if (fragmentManager.getFragments().size() > 0) {
            // Removals are committed asynchronously, so the list read in the loop still holds the
            // fragments that were present when the loop began.
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                Fragment fragment = fragmentManager.getFragments().get(i);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                }
            }
        }
    }

    /**
     * Pops the back stack down to the root entry and pushes an empty fragment as the
     * base fragment of the Slider.
     */
    public void getInitialEmptyFragment() {
        Fragment fragment = new EmptyFragment();
        // The pop to the root name is asynchronous and keeps the root entry if one exists.
        fragmentManager.popBackStack(BACK_STACK_ROOT_TAG, 0);
        // The empty fragment goes into the top_view container under the tag "empty_fragment". Its
        // transaction becomes the back stack entry named BACK_STACK_ROOT_TAG, which later pops
        // stop at.
        fragmentManager.beginTransaction().replace(R.id.top_view, fragment, "empty_fragment").addToBackStack(BACK_STACK_ROOT_TAG).commit();
        getSlideView().setSliderLayoutParams(isInLandscape());
    }

    /**
     * Pops until the root fragment for the Slider. Closes all view on the Slider.
     */
    public void popToInitialFragment() {
        // Flags 0 keep the root entry, so only the fragments above the empty one are popped,
        // synchronously.
        fragmentManager.popBackStackImmediate(BACK_STACK_ROOT_TAG, 0);
    }

    /**
     * Replaces the fragment shown on the SlideView with the given fragment and adds the
     * transaction to the back stack.
     *
     * @param fragment Fragment to be shown on SlideView.
     * @param addViewData whether the custom transition animations are used
     * @param imageName name of the back stack entry
     */
    public void addFragmentOnTop(Fragment fragment, boolean addViewData, String imageName) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Custom enter, exit and pop animations are used only when addViewData is true.
        if (addViewData) {
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit,
                    R.anim.pop_enter, R.anim.pop_exit);
        }
        // imageName names the back stack entry, and getCurrentFragment returns it while this
        // fragment is on top.
        fragmentTransaction.replace(R.id.top_view, fragment).addToBackStack(imageName).commit();
    }

    /**
     * Returns the current fragment back stack count
     * @return int fragment number in stack
     */
    public int getBackStackEntryCount() {
        fragmentManager = getSupportFragmentManager();
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Returns the current fragment being operated
     * @return String current fragment's name
     */
    public String getCurrentFragment() {
        String currentFragmentTag;
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // Returns the name of the topmost back stack entry, for example BACK_STACK_ROOT_TAG
            // when only the empty fragment is there.
            currentFragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1)
                    .getName();
            return currentFragmentTag;
        }
        return null;
    }

    /**
     * Returns the current sliderView width
     * @return int slider view width in pixels
      */
    public int getSliderWidth() {
        // The width counts only in landscape; in portrait, or before the slider is initialized,
        // the result is 0.
        if (sliderInitialized && m_slideViewController != null && m_slideViewController.isInLandscape()) {
            return m_slideViewController.getWidth();
        }
        return 0;
    }

    /**
     * Returns the current sliderView height
     * @return int slider view height in pixels
     */
    public int getSliderHeight() {
        // The height is reported in any orientation once the slider is initialized, and is 0
        // before that.
        if (sliderInitialized && m_slideViewController != null) {
            return m_slideViewController.getHeight();
        }
        return 0;
    }

    /**
     * Returns the slide view if it is visible and contains the view. Otherwise returns null.
     *
     * @param viewId id of the view to look for
     * @return SlideViewController slide view or null
     */
    public SlideViewController getSlideView(long viewId) {
        if (m_slideViewController == null || sliderInitialized == false
                || m_slideViewController.isVisible() == false
                || m_slideViewController.containsView(viewId) == false) {
            return null;
        }
        return m_slideViewController;
    }

    /**
     * Closes the slider view
     */
    private void closeSlider() {
        if (m_slideViewController != null && sliderInitialized && m_slideViewController.isVisible()) {
            m_slideViewController.closePanel();
        }
    }

    private void setBackgroundColor(Drawable background, int color) {
        if (background != null) {
            // For a LayerDrawable only the layer at index 1 is recolored; the other layers keep
            // their colors.
            if ((background instanceof LayerDrawable))
                background = ((LayerDrawable)background).getDrawable(1);
            if (background != null) {
                // ShapeDrawable, GradientDrawable and ColorDrawable are recolored; any other
                // drawable type, or a null one, is left unchanged.
                if (background instanceof ShapeDrawable)
                    ((ShapeDrawable)background).getPaint().setColor(color);
                else if (background instanceof GradientDrawable)
                    ((GradientDrawable)background).setColor(color);
                else if (background instanceof ColorDrawable)
                    ((ColorDrawable)background).setColor(color);
            }
        }
    }

    private void fillNavInfoPanel() {
        if (m_navigationPanel != null && m_navigationViewData != null) {
            ImageView turnImageView = (ImageView)m_navigationPanel.findViewById(R.id.turn_image);
            TextView turnInstructionTextView = (TextView)m_navigationPanel.findViewById(R.id.turn_instruction);
            ImageView signPostImageView = (ImageView)m_navigationPanel.findViewById(R.id.sign_post);
            ImageView roadCodeImageView = (ImageView)m_navigationPanel.findViewById(R.id.road_code);
            TextView distanceToNextTurnTextView = (TextView)m_navigationPanel.findViewById(R.id.turn_distance);
            TextView distanceToNextTurnUnitTextView = (TextView)m_navigationPanel.findViewById(R.id.turn_distance_unit);
            TextView statusTextView = (TextView)m_navigationPanel.findViewById(R.id.status_text);
            LinearLayout alarmPanelLayout = (LinearLayout)m_navigationPanel.findViewById(R.id.alarm_panel);
            LinearLayout trafficPanelLayout = (LinearLayout)m_navigationPanel.findViewById(R.id.traffic_panel);

            // The status text is shown only when the content type is kNPCTStatus and is hidden
            // otherwise.
            boolean isStatusInfoVisible = (m_navigationViewData.getNavigationPanelContentType() ==
                    NavigationViewData.TNavigationPanelContentType.kNPCTStatus);
            if (statusTextView != null) {
                if (isStatusInfoVisible) {
                    statusTextView.setText(m_navigationViewData.getStatusText());
                    statusTextView.setVisibility(View.VISIBLE);
                } else {
                    statusTextView.setVisibility(View.GONE);
                }
            }
            if (turnImageView != null)
                turnImageView.setImageBitmap(m_navigationViewData.getTurnBitmap());
            // Defaults to true, so the unit can still be shown when the distance view is missing.
            boolean isDistanceToNextTurnVisible = true;
            if (distanceToNextTurnTextView != null) {
                String strDistance = m_navigationViewData.getDistanceToNextTurn();
                isDistanceToNextTurnVisible = ((strDistance != null) && (strDistance.length() > 0));
                if (isDistanceToNextTurnVisible) {
                    distanceToNextTurnTextView.setVisibility(View.VISIBLE);
                    distanceToNextTurnTextView.setText(strDistance);
                } else {
                    distanceToNextTurnTextView.setVisibility(View.GONE);
                }
            }
            if (distanceToNextTurnUnitTextView != null) {
                String distanceToNextTurnUnit = m_navigationViewData.getDistanceToNextTurnUnit();
                // The unit is shown only together with a non-empty distance.
                if (isDistanceToNextTurnVisible && (distanceToNextTurnUnit != null) && (distanceToNextTurnUnit.length() > 0)) {
                    distanceToNextTurnUnitTextView.setVisibility(View.VISIBLE);
                    distanceToNextTurnUnitTextView.setText(distanceToNextTurnUnit);
                } else {
                    distanceToNextTurnUnitTextView.setVisibility(View.GONE);
                }
            }

            // sign posts
            boolean isSignPostInfoVisible = true;
            // road code and turn instruction are shown only when no sign post is shown
            boolean isRoadCodeAreaFree = true;
            if (signPostImageView != null) {
                // A sign post takes the space of the road code and the turn instruction, so both
                // are hidden while a sign post is shown.
                isSignPostInfoVisible = m_navigationViewData.hasSignPostInfo();
                if (isSignPostInfoVisible) {
                    signPostImageView.setVisibility(View.VISIBLE);
                    Bitmap signPostInfoBitmap = m_navigationViewData.getSignPostInfoBitmap();
                    signPostImageView.setImageBitmap(signPostInfoBitmap);
                    isRoadCodeAreaFree = false;
                } else {
                    signPostImageView.setVisibility(View.GONE);
                }
            }
            boolean isRoadCodeVisible = false;
            if (roadCodeImageView != null) {
                isRoadCodeVisible = (isRoadCodeAreaFree && m_navigationViewData.hasNextRoadCode());
                if (isRoadCodeVisible) {
                    roadCodeImageView.setVisibility(View.VISIBLE);
                    Bitmap roadCodeBitmap = m_navigationViewData.getNextRoadCodeBitmap();
                    roadCodeImageView.setImageBitmap(roadCodeBitmap);
                    if ((roadCodeBitmap != null) && (roadCodeBitmap.getHeight() > 0)) {
                        ViewGroup.LayoutParams turnImagePanelLayoutParams = roadCodeImageView.getLayoutParams();
                        // The width follows the bitmap's aspect ratio at the layout height.
                        // Example: a layout height of 48 px and a 120x40 bitmap give ratio 3 and
                        // width 144 px. A null bitmap or one with zero height leaves the width
                        // unchanged.
                        float imageAspectRatio = (float)roadCodeBitmap.getWidth() / roadCodeBitmap.getHeight();
                        turnImagePanelLayoutParams.width = (int)(turnImagePanelLayoutParams.height * imageAspectRatio);
                    }
                } else {
                    roadCodeImageView.setVisibility(View.GONE);
                }
            }

            // turn instructions
            if (turnInstructionTextView != null) {
                if (isRoadCodeAreaFree) {
                    String turnInstructionText = m_navigationViewData.getTurnInstructionText();
                    if (turnInstructionText != null && turnInstructionText.length() > 0) {
                        // limit the turn instruction to a single line when the road code is visible
                        if (isRoadCodeVisible) {
                            // One line is allowed next to a road code and up to three otherwise;
                            // an empty instruction is hidden.
                            turnInstructionTextView.setMaxLines(1);
                        } else {
                            turnInstructionTextView.setMaxLines(3);
                        }
                        turnInstructionTextView.setText(turnInstructionText);
                        turnInstructionTextView.setVisibility(View.VISIBLE);
                    } else {
                        turnInstructionTextView.setVisibility(View.GONE);
                    }
                } else {
                    turnInstructionTextView.setVisibility(View.GONE);
                }
            }

            // traffic panel
            if (trafficPanelLayout != null) {
                // Without traffic info the whole traffic panel is hidden and none of its child
                // views are updated.
                boolean isTrafficPanelVisible = m_navigationViewData.hasTrafficInfo();
                if (isTrafficPanelVisible) {
                    trafficPanelLayout.setVisibility(View.VISIBLE);

                    ImageView trafficIconImageView = (ImageView)trafficPanelLayout.findViewById(R.id.traffic_icon);
                    ImageView trafficAcrossALineImageView = (ImageView)trafficPanelLayout.findViewById(R.id.end_of_section);
                    TextView trafficInfoTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_info);
                    TextView distanceToTrafficPrefixTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_distance_prefix);
                    TextView distanceToTrafficTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_distance);
                    TextView distanceToTrafficUnitTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_distance_unit);
                    TextView trafficDelayDistanceUnitTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_length_unit);
                    TextView trafficDelayDistanceTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_length);
                    TextView trafficDelayTimeUnitTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_duration_unit);
                    TextView trafficDelayTimeTextView = (TextView)trafficPanelLayout.findViewById(R.id.traffic_duration);

                    // Adjust traffic panel's border to make it rounded off on the corners
                    boolean isAlarmPanelVisible = (m_navigationViewData.hasSafetyAlarm() || m_navigationViewData.hasSocialAlarm());
                    // Without a safety or social alarm, the traffic panel gets the bottom-rounded
                    // background; with one, it gets the plain background.
                    if (isAlarmPanelVisible == false) {
                        trafficPanelLayout.setBackground(getResources().getDrawable(R.drawable.bottom_rounded_white_button));
                        // Adjust the margin of traffic icon so its vetrtical position is not altered by end-of-section image
                        if (trafficIconImageView != null && trafficAcrossALineImageView != null) {
                            FrameLayout.LayoutParams layoutFrameParams = (FrameLayout.LayoutParams)trafficIconImageView.getLayoutParams();
                            if (layoutFrameParams != null) {
                                int sliderMargin = UIUtils.SliderHeights.sliderMargin.size;
                                // The margins are set on the traffic icon's layout params, and
                                // those same params are then applied to the end-of-section image.
                                // Without an alarm, the top margin is smaller by
                                // getSizeInPixels(1).
                                layoutFrameParams.setMargins(sliderMargin, sliderMargin - UIUtils.getSizeInPixels(1), sliderMargin, sliderMargin);
                                trafficAcrossALineImageView.setLayoutParams(layoutFrameParams);
                            }
                        }
                    } else {
                        trafficPanelLayout.setBackground(getResources().getDrawable(R.drawable.white_button));
                        // Adjust the margin of traffic icon
                        if (trafficIconImageView != null && trafficAcrossALineImageView != null) {
                            FrameLayout.LayoutParams layoutFrameParams = (FrameLayout.LayoutParams)trafficIconImageView.getLayoutParams();
                            if (layoutFrameParams != null) {
                                int sliderMargin = UIUtils.SliderHeights.sliderMargin.size;
                                layoutFrameParams.setMargins(sliderMargin, sliderMargin, sliderMargin, sliderMargin);
                                trafficAcrossALineImageView.setLayoutParams(layoutFrameParams);
                            }
                        }
                    }
                    // Set traffic alarm panel background color.
                    setBackgroundColor(trafficPanelLayout.getBackground(), m_navigationViewData.getTrafficBackgroundColor());

                    if (trafficIconImageView != null)
                        trafficIconImageView.setImageBitmap(m_navigationViewData.getTrafficEventBitmap());
                    if (trafficAcrossALineImageView != null) {
                        Bitmap endOfSectionImage = m_navigationViewData.getEndOfSectionBitmap();
                        // The end-of-section image is shown only when the data provides a bitmap
                        // for it.
                        if (endOfSectionImage != null) {
                            trafficAcrossALineImageView.setVisibility(View.VISIBLE);
                            trafficAcrossALineImageView.setImageBitmap(endOfSectionImage);
                        } else {
                            trafficAcrossALineImageView.setVisibility(View.GONE);
                        }
                    }
                    if (trafficInfoTextView != null)
                        trafficInfoTextView.setText(m_navigationViewData.getTrafficEventDescription());
                    if (distanceToTrafficPrefixTextView != null) {
                        String distanceToTrafficPrefix = m_navigationViewData.getDistanceToTrafficPrefix();
                        // A non-empty prefix gets a trailing space to separate it from the
                        // distance text; a null or empty prefix is set unchanged.
                        if ((distanceToTrafficPrefix != null) && (distanceToTrafficPrefix.length() > 0))
                            distanceToTrafficPrefix = distanceToTrafficPrefix + " ";
                        distanceToTrafficPrefixTextView.setText(distanceToTrafficPrefix);
                    }
                    if (distanceToTrafficTextView != null)
                        distanceToTrafficTextView.setText(m_navigationViewData.getDistanceToTraffic());
                    if (distanceToTrafficUnitTextView != null)
                        distanceToTrafficUnitTextView.setText(m_navigationViewData.getDistanceToTrafficUnit());
                    if (trafficDelayTimeTextView != null)
                        trafficDelayTimeTextView.setText(m_navigationViewData.getTrafficDelayTime());
                    if (trafficDelayTimeUnitTextView != null)
                        trafficDelayTimeUnitTextView.setText(m_navigationViewData.getTrafficDelayTimeUnit());
                    if (trafficDelayDistanceTextView != null) {
                        String trafficDelayDistance = m_navigationViewData.getTrafficDelayDistance();
                        // The delay distance and its unit are each hidden when empty,
                        // independently of each other.
                        if ((trafficDelayDistance != null) && (trafficDelayDistance.length() > 0)) {
                            trafficDelayDistanceTextView.setText(trafficDelayDistance);
                            trafficDelayDistanceTextView.setVisibility(View.VISIBLE);
                        } else {
                            trafficDelayDistanceTextView.setVisibility(View.GONE);
                        }
                    }
                    if (trafficDelayDistanceUnitTextView != null) {
                        String trafficDelayDistanceUnit = m_navigationViewData.getTrafficDelayDistanceUnit();
                        if ((trafficDelayDistanceUnit != null) && (trafficDelayDistanceUnit.length() > 0)) {
                            trafficDelayDistanceUnitTextView.setText(trafficDelayDistanceUnit);
                            trafficDelayDistanceUnitTextView.setVisibility(View.VISIBLE);
                        } else {
                            trafficDelayDistanceUnitTextView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    trafficPanelLayout.setVisibility(View.GONE);
                }
            }

            // alarm panel
            if (alarmPanelLayout != null) {
                ImageView alarmIconImageView = (ImageView)alarmPanelLayout.findViewById(R.id.alarm_icon);
                TextView distanceToAlarmTextView = (TextView)alarmPanelLayout.findViewById(R.id.distance_to_alarm);
                TextView distanceToAlarmUnitTextView = (TextView)alarmPanelLayout.findViewById(R.id.distance_to_alarm_unit);
                TextView alarmScoreTextView = (TextView)alarmPanelLayout.findViewById(R.id.alarm_score);
                LinearLayout votingPanelLayout = (LinearLayout)m_navigationPanel.findViewById(R.id.voting_panel);
                RelativeLayout alarmIconContainerLayout = (RelativeLayout)m_navigationPanel.findViewById(R.id.alarm_icon_container);
                LinearLayout alarmDistanceContainerLayout = (LinearLayout)m_navigationPanel.findViewById(R.id.alarm_distance_container);
                // Defaults to true, as with the turn distance, so the unit can show when the
                // distance view is missing.
                boolean isDistanceToAlarmVisible = true;

                // If there is a safety alarm, fill alarm info
                if (m_navigationViewData.hasSafetyAlarm()) {
                    // A safety alarm takes priority: the social alarm is shown only when there is
                    // no safety alarm.
                    alarmPanelLayout.setVisibility(View.VISIBLE);
                    // Adjust the alarm icon container height, in case of social alarm the height maybe the same as icon height.
                    if (alarmIconContainerLayout != null) {
                        ViewGroup.LayoutParams alarmIconContainerParams = alarmIconContainerLayout.getLayoutParams();
                        if (alarmIconContainerParams != null)
                            alarmIconContainerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    }
                    if (alarmDistanceContainerLayout != null) {
                        // The container height and padding are reset here because the social path
                        // may have enlarged them to fit a score.
                        alarmDistanceContainerLayout.setPadding(0, 0, 0, 0);
                    }
                    // Set Social Alarm specific panels visibility to Gone.
                    if (votingPanelLayout != null)
                        votingPanelLayout.setVisibility(View.GONE);

                    if (alarmScoreTextView != null) {
                        alarmScoreTextView.setVisibility(View.GONE);
                    }

                    // Adjust the alarm panel border with rounded off corners
                    alarmPanelLayout.setBackground(getResources().getDrawable(R.drawable.bottom_rounded_white_button));

                    // Set alarm panel background color to White
                    setBackgroundColor(alarmPanelLayout.getBackground(), 0xFFFFFFFF);

                    if (alarmIconImageView != null) {
                        Bitmap safetyAlarmImage = m_navigationViewData.getSafetyAlarmBitmap();
                        alarmIconImageView.setImageBitmap(safetyAlarmImage);
                        // Scaled to the bitmap's aspect ratio in the same way as the road code
                        // image.
                        if ((safetyAlarmImage != null) && (safetyAlarmImage.getHeight() > 0)) {
                            ViewGroup.LayoutParams safetyImageLayoutParams = alarmIconImageView.getLayoutParams();
                            float imageAspectRatio = (float)safetyAlarmImage.getWidth() / safetyAlarmImage.getHeight();
                            safetyImageLayoutParams.width = (int)(safetyImageLayoutParams.height * imageAspectRatio);
                        }
                    }
                    if (distanceToAlarmTextView != null) {
                        String distanceToAlarm = m_navigationViewData.getSafetyAlarmDistance();
                        if ((distanceToAlarm != null) && (distanceToAlarm.length() > 0)) {
                            distanceToAlarmTextView.setText(distanceToAlarm);
                            distanceToAlarmTextView.setTextColor(0xFF000000);
                            distanceToAlarmTextView.setVisibility(View.VISIBLE);
                        } else {
                            distanceToAlarmTextView.setVisibility(View.GONE );
                            isDistanceToAlarmVisible = false;
                        }
                    }
                    if (distanceToAlarmUnitTextView != null) {
                        String distanceToAlarmUnit = m_navigationViewData.getSafetyAlarmDistanceUnit();
                        if (isDistanceToAlarmVisible && (distanceToAlarmUnit != null) && (distanceToAlarmUnit.length() > 0)) {
                            distanceToAlarmUnitTextView.setText(distanceToAlarmUnit);
                            distanceToAlarmUnitTextView.setTextColor(0xFF000000);
                            distanceToAlarmUnitTextView.setVisibility(View.VISIBLE);
                        } else {
                            distanceToAlarmUnitTextView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // If there is a social alarm, fill related info with social alarm info
                    if (m_navigationViewData.hasSocialAlarm()) {
                        alarmPanelLayout.setVisibility(View.VISIBLE);
                        if (distanceToAlarmTextView != null) {
                            String distanceToAlarm = m_navigationViewData.getSocialAlarmDistance();
                            if ((distanceToAlarm != null) && (distanceToAlarm.length() > 0)) {
                                distanceToAlarmTextView.setText(distanceToAlarm);
                                distanceToAlarmTextView.setTextColor(m_navigationViewData.getSocialAlarmTextColor());
                                distanceToAlarmTextView.setVisibility(View.VISIBLE);
                            } else {
                                distanceToAlarmTextView.setVisibility(View.GONE);
                                isDistanceToAlarmVisible = false;
                            }
                        }
                        if (distanceToAlarmUnitTextView != null) {
                            String distanceToAlarmUnit = m_navigationViewData.getSocialAlarmDistanceUnit();
                            if (isDistanceToAlarmVisible && (distanceToAlarmUnit != null) && (distanceToAlarmUnit.length() > 0)) {
                                distanceToAlarmUnitTextView.setText(distanceToAlarmUnit);
                                distanceToAlarmUnitTextView.setTextColor(m_navigationViewData.getSocialAlarmTextColor());
                                distanceToAlarmUnitTextView.setVisibility(View.VISIBLE);
                            } else {
                                distanceToAlarmUnitTextView.setVisibility(View.GONE);
                            }
                        }
                        // Use the light background color while the distance is shown, otherwise the dark one.
                        int alarmBackgroundColor = (isDistanceToAlarmVisible ? m_navigationViewData.getSocialAlarmLightBackgroundColor() :
                                m_navigationViewData.getSocialAlarmDarkBackgroundColor());
                        // The social panel gets a new background only while a distance is shown,
                        // and it uses the light color. Without a distance it keeps its current
                        // background, such as one set by updateSocialPanelBackground.
                        if (isDistanceToAlarmVisible) {
                            alarmPanelLayout.setBackground(getResources().getDrawable(R.drawable.bottom_rounded_white_button));
                            setBackgroundColor(alarmPanelLayout.getBackground(), alarmBackgroundColor);
                        }
                        if (alarmIconImageView != null) {
                            Bitmap socialAlarmImage = m_navigationViewData.getSocialAlarmBitmap();
                            alarmIconImageView.setImageBitmap(socialAlarmImage);
                            if ((socialAlarmImage != null) && (socialAlarmImage.getHeight() > 0)) {
                                ViewGroup.LayoutParams socialAlarmImageLayoutParams = alarmIconImageView.getLayoutParams();
                                float imageAspectRatio = (float)socialAlarmImage.getWidth() / socialAlarmImage.getHeight();
                                socialAlarmImageLayoutParams.width = (int)(socialAlarmImageLayoutParams.height * imageAspectRatio);
                            }

                            if (alarmScoreTextView != null) {
                                String strVotingScore = m_navigationViewData.getSocialAlarmScore();
                                // With a score, the icon container gets a fixed height of
                                // getSizeInPixels(60) and the distance gets a left padding of
                                // getSizeInPixels(4). Without a score, both go back to wrap
                                // content and no padding.
                                if ((strVotingScore != null) && (strVotingScore.length() > 0)) {
                                    alarmScoreTextView.setVisibility(View.VISIBLE);
                                    alarmScoreTextView.setText(strVotingScore);

                                    // Adjust the alarm icon container height, in case of social alarm the height maybe the same as icon height.
                                    if (alarmIconContainerLayout != null) {
                                        ViewGroup.LayoutParams alarmIconContainerParams = alarmIconContainerLayout.getLayoutParams();
                                        if (alarmIconContainerParams != null)
                                            alarmIconContainerParams.height = UIUtils.getSizeInPixels(60);
                                    }
                                    if (alarmDistanceContainerLayout != null) {
                                        alarmDistanceContainerLayout.setPadding(UIUtils.getSizeInPixels(4), 0, 0, 0);
                                    }
                                } else {
                                    alarmScoreTextView.setVisibility(View.GONE);
                                    if (alarmIconContainerLayout != null) {
                                        ViewGroup.LayoutParams alarmIconContainerParams = alarmIconContainerLayout.getLayoutParams();
                                        if (alarmIconContainerParams != null)
                                            alarmIconContainerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    }
                                    if (alarmDistanceContainerLayout != null) {
                                        alarmDistanceContainerLayout.setPadding(0, 0, 0, 0);
                                    }
                                }
                            }
                        }
                        // Fill voting related info and add onclick listeners to voting images.
                        if (votingPanelLayout != null) {
                            Bitmap thumbDownImageBitmap = m_navigationViewData.getSocialAlarmThumbDownBitmap();
                            Bitmap thumbUpImageBitmap = m_navigationViewData.getSocialAlarmThumbUpBitmap();

                            // Voting needs both thumb bitmaps; if either one is missing, the panel
                            // is hidden.
                            if ((thumbDownImageBitmap == null) || (thumbUpImageBitmap == null)) {
                                votingPanelLayout.setVisibility(View.GONE);
                            } else {
                                votingPanelLayout.setVisibility(View.VISIBLE);
                                ImageView thumbDownImageView = (ImageView)m_navigationPanel.findViewById(R.id.thumb_down);
                                if (thumbDownImageView != null) {
                                    thumbDownImageView.setImageBitmap(thumbDownImageBitmap);
                                    // Listeners are set again on every fill. Each replaces the
                                    // previous one and reports the tap to the navigation data held
                                    // at tap time.
                                    thumbDownImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            m_navigationViewData.didTapSocialPanelThumbDown();
                                        }
                                    });
                                }
                                ImageView thumbUpImageView = (ImageView)m_navigationPanel.findViewById(R.id.thumb_up);
                                if (thumbUpImageView != null) {
                                    thumbUpImageView.setImageBitmap(thumbUpImageBitmap);
                                    thumbUpImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            m_navigationViewData.didTapSocialPanelThumbUp();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        // With neither a safety nor a social alarm, the alarm panel is hidden.
                        alarmPanelLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void openNavigationView(NavigationViewData navigationViewDataCopy) {
        m_navigationViewData = navigationViewDataCopy;
        // The panel is looked up once and cached. When it is missing, the data is still kept but
        // nothing is shown.
        if (m_navigationPanel == null)
            m_navigationPanel = (RelativeLayout)findViewById(R.id.navigationPanel);
        if (m_navigationPanel != null) {
            m_navigationPanel.setVisibility(View.VISIBLE);
            fillNavInfoPanel();
        }
    }

    public void closeNavigationView() {
        if (m_navigationViewData != null) {
            // Zeroing the timeout makes the next scheduled updateSocialPanelBackground return,
            // which ends the highlight loop.
            m_socialPanelTimeOutMs = 0;
            m_socialPanelTimeOutStop = 0;

            if (m_navigationPanel != null) {
                m_navigationPanel.setVisibility(View.GONE);
            }
            // Acts only while data is set, so a second close does nothing. The data is notified
            // before it is dropped.
            m_navigationViewData.notifyCloseView();
            m_navigationViewData = null;
        }
    }

    public NavigationViewData getNavigationViewData() {
        return m_navigationViewData;
    }

    public void didUpdateNavInfo() {
        fillNavInfoPanel();
    }

    public void setSocialEventPanelTimeout(int nTimeoutMs) {
        m_socialPanelTimeOutMs = nTimeoutMs;
        // Example: a 3000 ms timeout set at time T ends at T+3000. The panel is drawn at once and
        // then refreshed by the loop.
        m_socialPanelTimeOutStop = System.currentTimeMillis() + m_socialPanelTimeOutMs;
        updateSocialPanelBackground();
    }

    public void updateSocialPanelBackground() {
        long currentTime = System.currentTimeMillis();
        // The loop stops once the end time is reached or the timeout is 0 or less.
        if ((currentTime >= m_socialPanelTimeOutStop) || (m_socialPanelTimeOutMs <= 0)) {
            return;
        }
        // Update Social Event Panel's Background with remaining time percentage for highlighting
        if (m_navigationPanel != null && m_navigationViewData != null) {
            LinearLayout alarmPanelLayout = (LinearLayout)m_navigationPanel.findViewById(R.id.alarm_panel);
            if (alarmPanelLayout != null) {
                int highlightCornerSize = UIUtils.getSizeInPixels(8);
                // The dark color's share of the width equals the fraction of time remaining.
                // Example: 1500 ms left of 3000 ms gives 0.5, so the dark bar covers about half
                // the width and shrinks on every tick.
                Drawable drawable = new ColorBarDrawable(m_navigationViewData.getSocialAlarmLightBackgroundColor(),
                        m_navigationViewData.getSocialAlarmDarkBackgroundColor(),
                        (float)(m_socialPanelTimeOutStop - currentTime) / m_socialPanelTimeOutMs, 0, highlightCornerSize);
                alarmPanelLayout.setBackground(drawable);
            }
            // Reschedules itself every 60 ms. No tick is scheduled when the panel or the data is
            // missing, which also ends the loop.
            AppUtils.runDelayedOnUIThread(() -> MainMapActivity.this.updateSocialPanelBackground(), s_nSocialEventAnimationTimeMs);
        }
    }

    /**
     * Draws a two-color bar: the first color across the full width, then the second color across
     * the given fraction of the width from the left, both with rounded corners.
     */
    class ColorBarDrawable extends Drawable {
        private int m_backgroundColor2;
        private float m_color2WidthPercent;
        private int m_lineColor;
        private int m_cornerSize;

        public ColorBarDrawable(int backgroundColor1, int backgroundColor2, float color2WidthPercent, int lineColor, int cornerSize) {
            m_backgroundColor1 = backgroundColor1;
            m_backgroundColor2 = backgroundColor2;
            m_color2WidthPercent = color2WidthPercent;
            m_lineColor = lineColor;
            m_cornerSize = cornerSize;
        }

        @Override
        public int getOpacity() {
            // Reports itself as opaque; setAlpha and setColorFilter have no effect on drawing.
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        private int m_backgroundColor1;

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int width = bounds.right - bounds.left;
            int height = bounds.bottom - bounds.top;
            // Adjust the position of the fill rect to occupy space between the stroke lines
            int stokeSize = UIUtils.getSizeInPixels(2);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // First the whole rectangle with the first color, then the given percentage of the width with the second color
            paint.setColor(m_backgroundColor1);
            canvas.drawColor(0x00000000);
            // The first fill runs from x = stroke to width - stroke and from y = -cornerSize to
            // height - stroke, so its top rounded corners lie above y = 0.
            canvas.drawRoundRect(stokeSize, -m_cornerSize, width - stokeSize, height - stokeSize, m_cornerSize, m_cornerSize, paint);
            // The second color
            paint.setColor(m_backgroundColor2);
            // Example: width 300, fraction 0.5 and stroke 4 give a right edge of 146, which is
            // drawn. The bar is drawn only while that edge is at least the stroke size, so
            // fraction 0.02 gives 2 and no second color.
            float color2Width = width * m_color2WidthPercent - stokeSize;
            if (color2Width >= stokeSize) { // There is a second color: draw it!
                canvas.drawRoundRect(stokeSize, -m_cornerSize, color2Width, height - stokeSize, m_cornerSize, m_cornerSize, paint);
            }
        }
    }

    public void didUpdateAdasInfo() {
        if (m_navigationPanel != null && m_navigationViewData != null) {
            // ADAS Pop-ups are used only from >= Android M
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // View.setForeground, used below on the ADAS image, exists on View only from API
                // 23.
                RelativeLayout adasPanelLayout = (RelativeLayout)m_navigationPanel.findViewById(R.id.adas_container);
                ImageView adasImageView = (ImageView)m_navigationPanel.findViewById(R.id.adas_image);

                if ((adasPanelLayout != null) && (adasImageView != null)) {
                    // Zero images hide the image view; a count above two leaves it as it was.
                    int nAdasImagesCount = m_navigationViewData.getAdasImagesCount();
                    if (nAdasImagesCount > 0) {
                        int nAdasBackgroundColor = m_navigationViewData.getAdasImageBackgroundColor();
                        adasImageView.setVisibility(View.VISIBLE);
                        if (nAdasImagesCount == 1) {
                            // A background color of 0 removes the background; any other color
                            // recolors the rounded white button background.
                            if (nAdasBackgroundColor == 0)
                                adasPanelLayout.setBackground(null);
                            else {
                                adasPanelLayout.setBackground(getResources().getDrawable(R.drawable.rounded_white_button));
                                setBackgroundColor(adasPanelLayout.getBackground(), nAdasBackgroundColor);
                            }
                            adasImageView.setImageBitmap(m_navigationViewData.getAdasBitmap(0));
                        } else if (nAdasImagesCount == 2) {
                            m_nAdasAnimationCount = 0;
                            adasPanelLayout.setBackground(getResources().getDrawable(R.drawable.rounded_white_button));
                            setBackgroundColor(adasPanelLayout.getBackground(), nAdasBackgroundColor);
                            // The image at the flash index is drawn as the foreground on top of
                            // the other one, so that image is the one that blinks; any index other
                            // than 0 is treated like 1 here.
                            if (m_navigationViewData.getAdasFlashIconIndex() == 0) {
                                adasImageView.setImageBitmap(m_navigationViewData.getAdasBitmap(1));
                                adasImageView.setForeground(new BitmapDrawable(getResources(), m_navigationViewData.getAdasBitmap(0)));
                            } else {
                                adasImageView.setImageBitmap(m_navigationViewData.getAdasBitmap(0));
                                adasImageView.setForeground(new BitmapDrawable(getResources(), m_navigationViewData.getAdasBitmap(1)));
                            }
                            // Resetting the counter makes the next timer tick hide the foreground.
                            // Only one flashing loop runs at a time.
                            if (!m_bAdasAnimationRunning) {
                                m_bAdasAnimationRunning = true;
                                AppUtils.runDelayedOnUIThread(() -> MainMapActivity.this.updateAdasIcon(), s_nAdasAnimationTimeMs);
                            }
                        }
                    } else {
                        adasImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void updateAdasIcon() {
        // Cleared first, so an early return below leaves the loop stopped and didUpdateAdasInfo
        // may start a new one.
        m_bAdasAnimationRunning = false;
        if (m_navigationPanel != null && m_navigationViewData != null) {

            // ADAS Pop-ups are used only from >= Android M
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ImageView adasImageView = (ImageView)m_navigationPanel.findViewById(R.id.adas_image);

                if (adasImageView != null) {
                    // The loop ends as soon as the image count is no longer two.
                    if (m_navigationViewData.getAdasImagesCount() != 2)
                        return;
                    m_nAdasAnimationCount ++;
                    // Counts alternate: odd counts hide the foreground and even counts restore it.
                    // With 250 ms per tick, the icon is hidden for 250 ms and shown for 250 ms.
                    if (m_nAdasAnimationCount % 2 == 1)
                        adasImageView.setForeground(null);
                    else {
                        int nAdasFlashIconIndex = m_navigationViewData.getAdasFlashIconIndex();
                        // Only index 0 or 1 is drawn; any other value leaves the foreground empty
                        // on that tick.
                        if ((nAdasFlashIconIndex >= 0) && (nAdasFlashIconIndex < 2))
                            adasImageView.setForeground(new BitmapDrawable(getResources(), m_navigationViewData.getAdasBitmap(nAdasFlashIconIndex)));
                    }
                    m_bAdasAnimationRunning = true;
                    AppUtils.runDelayedOnUIThread(() -> MainMapActivity.this.updateAdasIcon(), s_nAdasAnimationTimeMs);
                }
            }
        }
    }

    public void adjustToolbarPosition() {
        // Outside full-screen mode and from API 19 on, the toolbar is moved below the status bar
        // by a top margin equal to its height.
        if (!GEMApplication.isFullScreenMode() && toolbar != null && Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = getStatusBarHeight();
            // Acts only when the status bar height differs from the last one applied, so repeated
            // calls from onResume and orientationChanged do not lay the toolbar out again.
            if (toolbarStatusBarHeight != statusBarHeight) {
                toolbarStatusBarHeight = statusBarHeight;
                RelativeLayout.LayoutParams relativeParam = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                relativeParam.setMargins(0, toolbarStatusBarHeight, 0, 0);
                toolbar.setLayoutParams(relativeParam);
                setBarsDimensions();
            }
        }
    }

    private String getPlaySpeedText(double speedFactor) {
        // Uses exact matches: 0.125 is shown as "0.1x" and 0.25 as "0.2x", and any value not
        // listed falls back to "1x".
        if (speedFactor == 1.0) {
            return "1x";
        } else if (speedFactor == 2.0) {
            return "2x";
        } else if (speedFactor == 4.0) {
            return "4x";
        } else if (speedFactor == 8.0) {
            return "8x";
        } else if (speedFactor == 0.125) {
            return "0.1x";
        } else if (speedFactor == 0.25) {
            return "0.2x";
        } else if (speedFactor == 0.5) {
            return "0.5x";
        }
        return "1x";
    }

    private float getValueFromSeekBar(int progress, float min, float max, int parts) {
        // Inverse of makeValueForSeekBar. Example: min 10, max 20, parts 10 and progress 5 give 10
        // + 5 * 0.1 * 10 = 15.
        return min + (progress * (1.0f / parts) * (max - min));
    }

    private int makeValueForSeekBar(float min, float max, float value, int parts) {
        // The cast truncates toward zero. Example: min 10, max 20, parts 10 and value 15.9 give
        // 5.9, stored as progress 5.
        return (int) ((value - min) / (max - min) * parts);
    }

    public void didUpdateRouteInstructionsList(){

    }
    public void didUpdateCurrentRouteInstructionIndex(){

    }
}
