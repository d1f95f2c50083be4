/*
 * Hosts the map screen and connects it to a native map engine. onCreate builds the layout and view
 * controllers, and the lifecycle callbacks start, pause and destroy rendering on mapSurfaceView
 * when AppUtils.getMapRenderType() is ERenderMapInGLSurfaceView, or on mapTextureView for any
 * other type. Two process-wide slots, GEMApplication.baseMapActivity and currentMapActivity, hold
 * the first resumed instance and the one now in front; later instances act as children that finish
 * on back and return the native binding to the base in onDestroy. SDK initialization starts in
 * onPostResume, and work that needs the SDK waits in sdkReadyTasksList until onGEMSdkInitialized
 * succeeds. Events reach native code through the external functions, run via GEMSdkCall.execute or
 * GEMSdk.post, while bottom-sheet fragments stack above an empty root back-stack entry.
 */
package com.lorvonex.androidsphere.map

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import kotlin.jvm.internal.Ref
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.AppShortcuts
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.databinding.ActivityMainBinding
import com.lorvonex.androidsphere.databinding.AppBarMainBinding
import com.lorvonex.androidsphere.databinding.BottomSheetDialogBinding
import com.lorvonex.androidsphere.databinding.ContentMainBinding
import com.lorvonex.androidsphere.dialog.GEMDialogView
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.map.egl.MapSurfaceViewL14
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.route.GEMRouteProfileView
import com.lorvonex.androidsphere.route.RouteProfileView
import com.lorvonex.androidsphere.social.SocialEventView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.GEMError
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import com.lorvonex.androidsphere.utils.IPendingFragmentAction
import com.lorvonex.androidsphere.utils.setIsVisible
import java.util.ArrayList
import java.util.Locale
import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlin.coroutines.resume
import kotlin.system.exitProcess
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Passes itself to GEMSdk.initialize or GEMSdk.addInitializationListener in onPostResume, so
 * onGEMSdkInitialized is called back on both paths; it also registers itself as the drawer's item
 * listener in onCreate.
 */
class MapActivity : GEMActivity(),
    GEMSdk.IInitializationListener,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Functions marked external are implemented in a native library bound through JNI, so each
     * name and signature must keep matching its native symbol for this package and class.
     */
    external fun setBarsDimensions(topBarHeight: Int, bottomBarHeight: Int, leftBarWidth: Int)

    external fun setTopBarHeight(height: Int)

    external fun setBottomBarHeight(height: Int)

    external fun setLeftBarWidth(width: Int)

    /**
     * Called in onCreate for any instance created after a base activity exists or after the SDK is
     * initialized, and on the base instance from a child's onDestroy.
     */
    external fun setMapActivityObject()

    /**
     * Called only with true and only once per base instance, from onResume: at once when the SDK
     * is ready, otherwise through a task queued in sdkReadyTasksList.
     */
    external fun onMapActivityCreated(baseActivity: Boolean)

    /**
     * Called with true only from the base instance's onDestroy, and only while Android Auto is
     * connected.
     */
    external fun onMapActivityDestroyed(baseActivity: Boolean)

    /**
     * Called under AppUtils.lock from onCreate: with false for a recreated child (saved
     * ACTIVITY_ID 1), and with true when no base activity exists but the SDK is already
     * initialized.
     */
    private external fun onMapActivityRecreated(baseActivity: Boolean)

    /**
     * Posted through GEMSdk.post from the compass click listener set in showCompass.
     */
    external fun onCompassClick()

    external fun onApplicationUpdateAvailable()

    /**
     * Receives a TMapButtonType ordinal, so the native side depends on that enum's declaration
     * order.
     */
    external fun onMapButtonClick(type: Int)

    /**
     * Receives a TMenuActionType ordinal from onNavigationItemSelected, so reordering that enum
     * changes which action native code runs.
     */
    external fun onMenuAction(actionId: Int)

    external fun executeVoiceCommand(command: Int, parameter: String?)

    /**
     * Posted with the raw text from the custom server dialog, from both its OK button and the
     * keyboard Done action.
     */
    external fun setCustomServerUrl(url: String?)

    /**
     * Returns whether native code consumed the back key; called only through onBackKeyPressed,
     * which first checks that the SDK is initialized.
     */
    private external fun onBackKeyEvent(): Boolean

    /**
     * Every controller from here through mapTextureView is assigned in onCreate right after the
     * layout is inflated; reading one before that throws UninitializedPropertyAccessException.
     */
    lateinit var routeDescriptionListView: RouteDescriptionListView

    lateinit var routesListView: RoutesListView

    lateinit var routeProfileView: RouteProfileView

    lateinit var videoSliderView: VideoSliderView

    lateinit var bottomSheetView: BottomSheetView

    lateinit var navigationMenuBottomSheetView: NavigationMenuBottomSheetView

    lateinit var socialEventView: SocialEventView

    /**
     * Taken from the inflated layout and used only when the render type is
     * ERenderMapInGLSurfaceView.
     */
    lateinit var mapSurfaceView: MapSurfaceView

    /**
     * Built in code in onCreate and used for every render type other than
     * ERenderMapInGLSurfaceView.
     */
    lateinit var mapTextureView: MapSurfaceViewL14

    private lateinit var activityMainBinding: ActivityMainBinding

    private lateinit var appBarMainBinding: AppBarMainBinding

    lateinit var contentMainBinding: ContentMainBinding

    /**
     * Created enabled and added with this activity as lifecycle owner, so the dispatcher removes
     * it when the activity is destroyed.
     */
    lateinit var onBackPressedCallback: OnBackPressedCallback

    lateinit var toolbars: Toolbars

    lateinit var navInfoView: NavInfoView

    /**
     * Kept so onDestroy can dismiss an open exit dialog; both dialog buttons null it before
     * dismissing.
     */
    private var exitAppDialog: BottomSheetDialog? = null

    /**
     * Inverse of the value given to isDialogOnTop. It is saved under the key "isDialogOnTop" and
     * restored in onCreate with default true; when false, onPause keeps the map rendering.
     */
    private var stopRenderingWhenActivityIsPaused: Boolean = true

    /**
     * Set by onSurfaceDestroyed and read once in onResume in texture mode, where it chooses
     * recreateSurface over startRendering and is then reset.
     */
    var surfaceDestroyed: Boolean = false

    /**
     * Built during property initialization with this activity, so it reads the lifecycle before
     * onCreate; onCreate adds it as an observer so it gets onResume.
     */
    val fragmentDispatcher = FragmentDispatcher(this)

    /**
     * Run in insertion order and then cleared only on a successful onGEMSdkInitialized; if
     * initialization fails, queued tasks never run.
     */
    private var sdkReadyTasksList: ArrayList<Runnable> = ArrayList<Runnable>()

    /**
     * Starts true and is refreshed from isGpsPermissionGranted in onConfigurationChanged and when
     * an EGoToGpsPosition button is shown.
     */
    private var gpsPermissionIsGranted: Boolean = true

    /**
     * Kept apart from the view's own visibility so the compass layout listener in onCreate can
     * restore the intended state and angle.
     */
    private var isCompassVisible: Boolean = false

    private var compassRotationAngle: Float = 0f

    /**
     * Last details-panel peek height passed to updateBottomPanelPeekHeight; hideBottomPanel sets
     * it to 0.
     */
    var bottomPanelHeight: Int = 0

    var navigationMenuBottomPanelHeight: Int = 0

    /**
     * Status bar height last applied as the top margin of the top toolbars;
     * adjustTopToolbarPosition compares against it to skip repeat work.
     */
    var statusBarSize: Int = 0

    /**
     * Zero until set; when a tall status bar sits over the map in portrait, holds screen height
     * plus status bar height, for example 2000 + 100 = 2100.
     */
    var mapPortraitHeight: Int = 0

    /**
     * Result of the last successful update query; updateApp needs it to start the update flow.
     */
    private var appUpdateInfo: AppUpdateInfo? = null

    /**
     * Registered only by an instance created while no base activity exists; in every other
     * instance it stays null, so checkForAppUpdate and updateApp do nothing there.
     */
    private var inAppUpdateResultLauncher: ActivityResultLauncher<IntentSenderRequest>? = null

    /**
     * Set on the base instance by a child's onStop and consumed in the base's next onResume, so
     * the compass is re-anchored only after a child has covered it.
     */
    private var shouldAdjustCompassPosition: Boolean = false

    companion object {
        /**
         * Name of the back-stack entry that holds EmptyFragment; popBackStack with this name and
         * flag 0 returns to it while keeping it.
         */
        private const val BACK_STACK_ROOT_TAG = "root_fragment"

    }

    /**
     * All registerForActivityResult calls here must happen before the activity reaches STARTED,
     * which is why the voice and update launchers are registered in onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Finish the duplicated activities created above the base MapActivity
        val isInternalStarted = intent.getBooleanExtra("isInternalStarted", false)
        // finish() only schedules the finish; the rest of onCreate still runs for the duplicate,
        // so every later step must tolerate a finishing activity.
        if (!isTaskRoot && GEMApplication.baseMapActivity != null && !isInternalStarted) {
            finish()
        }

        // Without an initialized SDK, isNightThemeOn keeps its inherited value until
        // onGEMSdkInitialized reads it.
        if (GEMSdk.isInitialized())
            isNightThemeOn = AppUtils.isNightThemeOn()

        if (savedInstanceState != null)
            stopRenderingWhenActivityIsPaused = savedInstanceState.getBoolean("isDialogOnTop", true)

        // Views are inflated before any controller below is built, since those constructors
        // receive this activity and may reach into the bindings.
        activityMainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(activityMainBinding.root)

        appBarMainBinding = activityMainBinding.appBarMainIncluded
        contentMainBinding = appBarMainBinding.contentMainIncluded

        mapSurfaceView = contentMainBinding.surfaceView
        mapTextureView = MapSurfaceViewL14(this)
        toolbars = Toolbars(this)
        routeProfileView = RouteProfileView(this)
        videoSliderView = VideoSliderView(this)
        bottomSheetView = BottomSheetView(this)
        navigationMenuBottomSheetView = NavigationMenuBottomSheetView(this)
        routesListView = RoutesListView(this)
        routeDescriptionListView = RouteDescriptionListView(this)
        socialEventView = SocialEventView(this)

        // Without this observer, fragments queued while the activity is not resumed would never be
        // opened or closed.
        this.lifecycle.addObserver(fragmentDispatcher)

        setSupportActionBar(appBarMainBinding.toolbar)

        //Set status bar properties
        if (!GEMApplication.runInFullScreenMode) {
            val color = ContextCompat.getColor(this, R.color.gray_color)
            // Alpha 128 of 255 gives a roughly half-opaque status bar in the RGB of gray_color.
            val alpha = 128
            val transparentBackground = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))

            this.window.statusBarColor = transparentBackground
            // These flags lay content out behind the status bar, which is why
            // adjustTopToolbarPosition gives the top toolbars a status-bar-height top margin.
            this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        activityMainBinding.navView.setNavigationItemSelectedListener(this)
        // Marks the single-map-view item as checked at start; resetMapMenuSelection restores the
        // same item later.
        activityMainBinding.navView.setCheckedItem(R.id.nav_one_map_view)

        val currentStatusBarHeight = getStatusBarHeight()
        //Consider the map height without the status bar when the status bar is on top of the map to avoid map resizing from returning to portrait mode
        if (currentStatusBarHeight > AppUtils.getSizeInPixels(24) && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && AppUtils.isStatusBarVisible(this.window))
            // Applies only in portrait, with a visible status bar taller than the pixel value
            // AppUtils.getSizeInPixels gives for 24.
            mapPortraitHeight = AppUtils.getScreenHeight(this) + currentStatusBarHeight

        //Identify the map activity after recreation
        var mapactivityId = -1
        if (savedInstanceState != null)
            // onSaveInstanceState stores 0 for the base instance and 1 for a child; -1 means
            // nothing was saved.
            mapactivityId = savedInstanceState.getInt("ACTIVITY_ID", -1)

        // First branch covers any instance created while a base exists; the second covers the base
        // itself being recreated after the SDK has started. On a fresh start neither matches, and
        // the progress bar stays until onGEMSdkInitialized shows the map surface.
        when {
            GEMApplication.baseMapActivity != null -> { // set the map in the newest recreated map activity
                setMapActivityObject()
                // Only a recreated child tells native code about the recreation here; a brand-new
                // child only rebinds through setMapActivityObject.
                if (mapactivityId == 1) {
                    // The same AppUtils.lock guards both recreation calls, so they never run at
                    // the same time as other code that holds that lock.
                    synchronized(AppUtils.lock) {
                        onMapActivityRecreated(false)
                    }
                }
                contentMainBinding.progressBar.visibility = View.GONE
                if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
                    mapSurfaceView.visibility = View.VISIBLE
                else
                    mapTextureView.setSurfaceVisibility(View.VISIBLE)
            }
            GEMSdk.isInitialized() -> {
                setMapActivityObject()
                synchronized(AppUtils.lock) {
                    onMapActivityRecreated(true)
                }
                contentMainBinding.progressBar.visibility = View.GONE
                if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
                    mapSurfaceView.visibility = View.VISIBLE
                else
                    mapTextureView.setSurfaceVisibility(View.VISIBLE)
            }
        }

        // The drawer stays locked closed unless in demo mode; showMenu unlocks it and hideMenu
        // locks it again.
        if (!GEMApplication.runInDemoMode) {
            activityMainBinding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        // Clears fragments the FragmentManager restored from saved state, then installs the empty
        // root fragment, so the back stack always starts with exactly one entry.
        clearStack()
        getInitialEmptyFragment()

        // ShortcutManager exists from API 25 (N_MR1) on, so dynamic shortcuts are set up only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            AppShortcuts().setupDynamicShortcuts(
                this, Objects.requireNonNull(getSystemService(ShortcutManager::class.java))
            )
        }

        // Runs on every layout pass. The condition reads as (visibility == VISIBLE) !=
        // isCompassVisible, so it reapplies the stored angle and visibility only when the view has
        // drifted from the state last set by showCompass or hideCompass.
        contentMainBinding.compass.viewTreeObserver.addOnGlobalLayoutListener {
            //Adjust the compass view to follow its visibility state
            contentMainBinding.compass.run {
                if (visibility == View.VISIBLE != isCompassVisible) {
                    rotation = -compassRotationAngle
                    setIsVisible(isCompassVisible)
                }
            }
        }

        // Only after recreation is the bottom-left button redrawn.
        if (savedInstanceState != null) {
            // after recreating, the layout button is hidden so it's needed to invalidate the button and make it visible
            contentMainBinding.bottomLeftButton.invalidate()
        }

        // A child instance closes its top toolbar and finishes. The base first closes the drawer,
        // then asks native code, and only if native code does not consume the key does it exit or
        // offer the exit dialog.
        onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (GEMApplication.baseMapActivity != this@MapActivity) {
                    toolbars.closeTopToolbar()
                    finish()
                } else {
                    // Closing the drawer does not end handling; the same back press still goes to
                    // native code below.
                    if (activityMainBinding.drawerLayout.isDrawerOpen(GravityCompat.START))
                        activityMainBinding.drawerLayout.closeDrawer(GravityCompat.START)

                    //Let the GEMSdk decide the back button workflow
                    if (!onBackKeyPressed()) {
                        // Before the SDK is ready there is no native back handling, so the
                        // activity finishes and the process ends with status 0.
                        if (!GEMSdk.isInitialized()) {
                            finish()
                            exitProcess(0)
                        } else {
                            //Show exit dialog for all the devices except Android Auto
                            if (!GEMApplication.isAndroidAutoConnected) {

                                //Prepare the texts
                                var titleStr = ""
                                // The three vars start empty and are filled inside the execute
                                // block; the dialog reads them after execute returns.
                                var positiveButtonTitleStr = ""
                                var negativeButtonTitleStr = ""

                                GEMSdkCall.execute(call = {
                                    val texts = fetchExitDialogTexts()
                                    titleStr = texts.first
                                    positiveButtonTitleStr = texts.second
                                    negativeButtonTitleStr = texts.third
                                })

                                //Prepare the view
                                val bottomSheetDialogBinding = BottomSheetDialogBinding.inflate(layoutInflater, null, false)
                                // This local dialog shadows the field of the same name; the field
                                // is assigned further down so onDestroy can dismiss it.
                                val exitAppDialog = BottomSheetDialog(this@MapActivity)
                                exitAppDialog.setContentView(bottomSheetDialogBinding.root)

                                val context = this@MapActivity

                                bottomSheetDialogBinding.icon.setImageResource(R.drawable.ic_warning_blue_24dp)
                                bottomSheetDialogBinding.message.text = titleStr
                                // Button texts are upper-cased with the default locale.
                                bottomSheetDialogBinding.positiveButton.text = positiveButtonTitleStr.uppercase(Locale.getDefault())
                                bottomSheetDialogBinding.positiveButton.setOnClickListener {
                                    // The field is cleared before dismissing so onDestroy will not
                                    // dismiss an already closed dialog.
                                    this@MapActivity.exitAppDialog = null
                                    exitAppDialog.dismiss()
                                    // Exits through GEMApplication.terminateApp rather than
                                    // finish(), unlike the path taken before the SDK is ready.
                                    GEMApplication.terminateApp()
                                }
                                bottomSheetDialogBinding.negativeButton.text = negativeButtonTitleStr.uppercase(Locale.getDefault())
                                bottomSheetDialogBinding.negativeButton.setOnClickListener {
                                    this@MapActivity.exitAppDialog = null
                                    exitAppDialog.dismiss()
                                }
                                this@MapActivity.exitAppDialog = exitAppDialog

                                //Set the dialog height
                                exitAppDialog.setOnShowListener { _ ->
                                    val exitAppDialogBehavior = exitAppDialog.behavior
                                    // Setting the peek height to the full content height makes the
                                    // collapsed sheet show the whole dialog instead of part of it.
                                    exitAppDialogBehavior.peekHeight = bottomSheetDialogBinding.rootView.height
                                }

                                //Set the text color according to the theme
                                val nightThemeOn = this@MapActivity.isNightThemeOn

                                // Message and both buttons share one text color chosen by the
                                // theme; the icon is white at night and color_primary by day.
                                val colorTxt = ContextCompat.getColor(context, if (nightThemeOn) R.color.default_text_color_config_dark else R.color.default_text_color_config_light)
                                bottomSheetDialogBinding.message.setTextColor(colorTxt)
                                bottomSheetDialogBinding.positiveButton.setTextColor(colorTxt)
                                bottomSheetDialogBinding.negativeButton.setTextColor(colorTxt)
                                bottomSheetDialogBinding.icon.setColorFilter(if (nightThemeOn) Color.WHITE else ContextCompat.getColor(context, R.color.color_primary))

                                bottomSheetDialogBinding.root.background =
                                    ContextCompat.getDrawable(context, if (nightThemeOn) R.drawable.bottom_sheet_surface_dark else R.drawable.bottom_sheet_surface_light)

                                //Show the dialog
                                exitAppDialog.show()
                            } else {
                                // With Android Auto connected, no dialog is shown; native is told
                                // the base activity is gone in onDestroy and the activity simply finishes.
                                finish()
                            }
                        }
                    }
                }
            }
        }
        // Registered with this activity as owner, so the dispatcher drops the callback
        // automatically when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Only RESULT_OK is handled. The first recognized phrase is searched, or an empty string
        // when the result list is missing or empty.
        searchByVoiceResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                var search = ""
                //save the search value
                result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.let {
                    // For results ["go home", "go hom"], search becomes "go home"; for an empty
                    // list takeIf yields null and the elvis keeps "".
                    search = it.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        it[0]
                    } ?: search
                }

                // The search is handed on even when it is empty.
                GEMSdkCall.execute {
                    handleVoiceSearchResult(search)
                }
            }
        }

        /**
         * Register for contract event driven result.
         */
        if (GEMApplication.baseMapActivity == null) {
            // Each result code is only logged; no retry or further action follows from any of
            // them.
            inAppUpdateResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                when (result.resultCode) {
                    RESULT_OK -> {
                        GEMLog.debug(this@MapActivity, "App update completed!")
                    }

                    RESULT_CANCELED -> {
                        GEMLog.debug(this@MapActivity, "App update was canceled!")
                    }

                    ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                        GEMLog.debug(this@MapActivity, "App update failed!")
                    }

                    else -> {
                        GEMLog.error(this@MapActivity, "App update failed, resultCode = ${result.resultCode}")
                    }
                }
            }
        }

        // Intent handling needs the SDK; on a cold start the same intent is handled in
        // onGEMSdkInitialized instead.
        if (GEMSdk.isInitialized()) {
            // Handle the intent that has started the activity.
            intent?.also {
                handleIntent(it)
            }
        }

        GEMSdk.isInitialized()
    }

    /**
     * Only records the loss; onResume in texture mode checks the flag to decide between recreating
     * the surface and restarting rendering.
     */
    fun onSurfaceDestroyed() = run { surfaceDestroyed = true }

    /**
     * Resumes rendering for the active render type, claims the base slot for the first resumed
     * instance, and always ends by making this instance the current map activity.
     */
    override fun onResume() {
        super.onResume()

        //Restart map rendering
        if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView) {
            mapSurfaceView.onResume()
            //destroy the previous map screen which is not needed
            if (GEMApplication.currentMapActivity != null && GEMApplication.currentMapActivity !== this && GEMApplication.currentMapActivity !== GEMApplication.baseMapActivity)
                GEMApplication.currentMapActivity?.mapSurfaceView?.destroyScreen()
        } else {
            // In texture mode nothing is rendered until the SDK is initialized.
            if (GEMSdk.isInitialized()) {
                if (surfaceDestroyed) {
                    mapTextureView.recreateSurface()
                    surfaceDestroyed = false
                } else
                    mapTextureView.startRendering()
            }
        }

        // Reapplies top toolbar margins, since the status bar can change while another activity is
        // in front.
        adjustTopToolbarPosition()

        //Avoid adjusting the compass position all the time
        if (shouldAdjustCompassPosition) {
            shouldAdjustCompassPosition = false
            adjustCompassPosition()
        }

        // The base slot is claimed in onResume, not onCreate, so the first instance still sees a
        // null base throughout its own onCreate, which is when the update launcher gets
        // registered.
        if (GEMApplication.baseMapActivity == null) {
            GEMApplication.baseMapActivity = this

            if (GEMApplication.isAndroidAutoConnected)
                // With Android Auto connected, the progress bar is hidden as soon as this instance
                // becomes the base.
                contentMainBinding.progressBar.visibility = View.GONE

            if (GEMSdk.isInitialized()) {
                checkForAppUpdate()

                GEMSdkCall.execute {
                    onMapActivityCreated(true)
                }

            } else {
                // Queued work runs from onGEMSdkInitialized, in the same order as the immediate
                // branch: update check first, then the native created notice.
                sdkReadyTasksList.add {
                    checkForAppUpdate()
                    GEMSdkCall.execute {
                        onMapActivityCreated(true)
                    }
                }
            }

        }

        //Update the current map activity
        GEMApplication.currentMapActivity = this
    }

    /**
     * SDK initialization is put off until after the first resume. If another caller has already
     * started it, this instance only subscribes for the result.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (!GEMSdk.isInitialized()) {
            //Initiate the SDK after the on resume is called the first time.
            if (!GEMSdk.isInitializing()) {
                GEMSdk.initialize(this)
            } else {
                GEMSdk.addInitializationListener(this)
            }
        }
    }

    /**
     * Rendering stops here only while stopRenderingWhenActivityIsPaused is true; while
     * isDialogOnTop(true) is in effect, the map keeps rendering behind the dialog.
     */
    override fun onPause() {
        super.onPause()

        //Stop rendering when switching to a new activity
        if (stopRenderingWhenActivityIsPaused) {
            if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
                mapSurfaceView.onPause()
            else
                mapTextureView.stopRendering()
        }
    }

    /**
     * Unlike onPause, rendering always stops here, whatever the dialog flag says.
     */
    override fun onStop() {
        super.onStop()
        if (GEMApplication.baseMapActivity !== this) {
            // The child marks the base compass for re-anchoring because toolbars may have changed
            // while the child was in front.
            GEMApplication.baseMapActivity?.shouldAdjustCompassPosition = true
        }

        if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
            mapSurfaceView.onPause()
        else
            mapTextureView.stopRendering()
    }

    /**
     * The base instance closes shared views, dismisses the exit dialog and clears both global
     * slots. A child instead makes the base current again and rebinds it to native code.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (GEMApplication.baseMapActivity === this) {
            // The current activity is the base one.

            GEMRouteProfileView.close()
            GEMDialogView.close()

            exitAppDialog?.dismiss()

            // Both slots are cleared, so the next MapActivity to resume becomes the new base.
            GEMApplication.baseMapActivity = null
            GEMApplication.currentMapActivity = null

            //Release the current map activity
            if (GEMApplication.isAndroidAutoConnected)
                // Native code hears about the base's destruction only when Android Auto is
                // connected.
                GEMSdkCall.execute {
                    onMapActivityDestroyed(true)
                }

        } else {
            // A child activity was finished.

            GEMApplication.currentMapActivity = GEMApplication.baseMapActivity
            GEMApplication.baseMapActivity?.setMapActivityObject()
        }

        // Only the GL render type has a screen to destroy here; the texture view was already
        // stopped in onStop.
        if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
            mapSurfaceView.destroyScreen()

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /**
     * The saved ACTIVITY_ID separates base from child across recreation; onCreate runs
     * onMapActivityRecreated(false) only for the child value 1.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        //Identify the mapActivity after recreation
        outState.putInt(
            "ACTIVITY_ID",
            if (GEMApplication.baseMapActivity === this)
                0
            else
                1
        )

        outState.putBoolean("isDialogOnTop", stopRenderingWhenActivityIsPaused)
    }

    //Update the theme dependent views
    override fun onConfigurationChanged(newConfig: Configuration) {
        isNightThemeOn = AppUtils.isNightThemeOn()
        gpsPermissionIsGranted = isGpsPermissionGranted()

        val compassSize = GEMApplication.appResources.getDimension(R.dimen.compass_height).toInt()
        // The bitmap size comes from the compass_height dimension, and the day or night bitmap is
        // fetched through GEMSdkCall.execute.
        val compassBitmap = if (isNightThemeOn) GEMSdkCall.execute {
            nightCompassBitmap(compassSize)
        } else GEMSdkCall.execute { dayCompassBitmap(compassSize) }

        contentMainBinding.run {
            if (isNightThemeOn) {
                bottomLeftButton.backgroundTintList = ContextCompat.getColorStateList(this@MapActivity, R.color.map_button_color_dark)
                // A null iconTint removes tinting, so the icon shows its own colors, for example
                // the red GPS drawable that showMapButton picks when location is unavailable.
                bottomLeftButton.iconTint = if (gpsPermissionIsGranted && GEMApplication.isLocationEnabled())
                    ColorStateList.valueOf(ContextCompat.getColor(this@MapActivity, R.color.map_icon_color_dark))
                else
                    null

                bottomSheetPanel.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.rounded_bottom_sheet_night)
                navigationMenuBottomSheet.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.rounded_bottom_sheet_night)

                // The route profile panel has separate backgrounds for landscape and portrait in
                // each theme, picked from the new orientation.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    routeProfilePanel.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.route_profile_landscape_background_night)
                } else
                    routeProfilePanel.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.route_profile_portrait_background_night)
            } else {
                bottomLeftButton.backgroundTintList = ContextCompat.getColorStateList(this@MapActivity, R.color.map_button_color)
                bottomLeftButton.iconTint = if (gpsPermissionIsGranted && GEMApplication.isLocationEnabled())
                    ColorStateList.valueOf(ContextCompat.getColor(this@MapActivity, R.color.map_icon_color))
                else
                    null
                bottomSheetPanel.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.rounded_bottom_sheet_day)
                navigationMenuBottomSheet.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.rounded_bottom_sheet_day)

                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    routeProfilePanel.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.route_profile_landscape_background_day)
                } else
                    routeProfilePanel.root.background = ContextCompat.getDrawable(this@MapActivity, R.drawable.route_profile_portrait_background_day)
            }
        }

        toolbars.changeTheme(isNightThemeOn)
        // Toolbar buttons get landscape constraints only when the new orientation is landscape.
        toolbars.changeButtonsConstraints(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        setStatusTextTheme()

        contentMainBinding.compass.run {
            setImageBitmap(compassBitmap)
        }
        // Each of these views gets the new night-theme flag so it can restyle itself.
        routeProfileView.themeChanged(isNightThemeOn)
        routesListView.themeChanged(isNightThemeOn)
        GEMNavInfoView.themeChanged(isNightThemeOn)

        super.onConfigurationChanged(newConfig)
    }

    /**
     * Overridden with an empty body, so no toolbar coloring happens for this activity.
     */
    override fun setToolbarColor() {}

    fun onAndroidAutoDisconnected() {}

    // region MENU

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Posting instead of calling keeps native menu handling off the UI callback.
        fun callbackManager(actionValue: Int) = GEMSdk.post {
            onMenuAction(actionValue)
        }

        // Handle item selection
        when (item.itemId) {
            R.id.nav_map_styles -> {
                callbackManager(TMenuActionType.EMapStyles.ordinal)
            }

            R.id.nav_north_up -> {
                callbackManager(TMenuActionType.ECompass.ordinal)
            }

            R.id.nav_perspective -> {
                callbackManager(TMenuActionType.EMapPerspective.ordinal)
            }

            R.id.nav_one_map_view -> {
                callbackManager(TMenuActionType.EOneMapView.ordinal)
            }

            R.id.nav_two_tiled_map_views_same_camera -> {
                callbackManager(TMenuActionType.ETwoTiledMapViewsSameCamera.ordinal)
            }

            R.id.nav_two_tiled_map_views_different_cameras -> {
                callbackManager(TMenuActionType.ETwoTiledMapViewsDifferentCameras.ordinal)
            }

            R.id.nav_two_overlapped_map_views_same_camera -> {
                callbackManager(TMenuActionType.ETwoOverlappedMapViewsSameCamera.ordinal)
            }

            R.id.nav_two_overlapped_map_views_different_cameras -> {
                callbackManager(TMenuActionType.ETwoOverlappedMapViewsDifferentCameras.ordinal)
            }

            R.id.nav_free_text_search -> {
                callbackManager(TMenuActionType.EFreeTextSearch.ordinal)
            }

            R.id.nav_what_is_nearby -> {
                callbackManager(TMenuActionType.EWhatIsNearby.ordinal)
            }

            R.id.nav_address_search -> {
                callbackManager(TMenuActionType.EAddressSearch.ordinal)
            }

            R.id.nav_favourites -> {
                callbackManager(TMenuActionType.EFavourites.ordinal)
            }

            R.id.nav_history -> {
                callbackManager(TMenuActionType.EHistory.ordinal)
            }

            R.id.nav_predefined_car_route -> {
                callbackManager(TMenuActionType.EPredefinedCarRoute.ordinal)
            }

            R.id.nav_custom_car_route -> {
                callbackManager(TMenuActionType.ECustomCarRoute.ordinal)
            }

            R.id.nav_public_transport_predefined -> {
                callbackManager(TMenuActionType.EPredefinedPublicTransportRoute.ordinal)
            }

            R.id.nav_public_transport_custom -> {
                callbackManager(TMenuActionType.ECustomPublicTransportRoute.ordinal)

            }

            R.id.nav_navigate_with_gps -> {
                callbackManager(TMenuActionType.ENavigateWithGps.ordinal)
            }

            R.id.nav_voices -> {
                callbackManager(TMenuActionType.EVoices.ordinal)
            }

            R.id.nav_online_maps -> {
                callbackManager(TMenuActionType.EOnlineMaps.ordinal)
            }

            R.id.nav_landmark -> {
                callbackManager(TMenuActionType.EFlyToLandmark.ordinal)
            }

            R.id.nav_area -> {
                callbackManager(TMenuActionType.EFlyToArea.ordinal)
            }

            R.id.nav_route -> {
                callbackManager(TMenuActionType.EFlyToRoute.ordinal)
            }

            R.id.nav_route_instruction -> {
                callbackManager(TMenuActionType.EFlyToRouteInstruction.ordinal)
            }

            R.id.nav_traffic -> {
                callbackManager(TMenuActionType.EFlyToTraffic.ordinal)
            }

            R.id.nav_set_custom_server -> {
                callbackManager(TMenuActionType.ESetCustomServer.ordinal)
            }

            R.id.nav_settings -> {
                callbackManager(TMenuActionType.ESettings.ordinal)
            }

            R.id.nav_video_logs -> {
                callbackManager(TMenuActionType.EVideoLogs.ordinal)
            }

            R.id.nav_adas_benchmark -> {
                callbackManager(TMenuActionType.EADASBenchmark.ordinal)
            }

            R.id.nav_add_polyline -> {
                callbackManager(TMenuActionType.EAddPolyline.ordinal)
            }

            R.id.nav_remove_all_polylines -> {
                callbackManager(TMenuActionType.ERemoveAllPolylines.ordinal)
            }
        }

        activityMainBinding.drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    // endregion MENU

    // region EVENTS

    //Android event
    private fun onBackKeyPressed(): Boolean {
        if (GEMSdk.isInitialized()) {
            GEMSdkCall.execute {
                onBackKeyEvent()
            }?.let {
                return it
            }
        }
        return false
    }

    //Event from VoiceSearcher
    internal var searchByVoiceResultLauncher: ActivityResultLauncher<Intent>? = null

    //Event driven result to be used to start update
    private fun checkForAppUpdate() {
        inAppUpdateResultLauncher?.also { contractResultLauncher ->
            // Get the app update manager instance.
            val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)

            // Query the current app update information.
            val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo

            // Register the success callback.
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                this.appUpdateInfo = appUpdateInfo
                // Check if an immediate update is available.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    // Notify the SDK about the update availability
                    GEMSdkCall.execute {
                        onApplicationUpdateAvailable()
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // An update flow in progress is resumed directly, without going through native
                    // code.
                    updateApp()
                }
            }
        }
    }

    /**
     * Runs on the UI thread and needs both the launcher and the stored AppUpdateInfo; if either is
     * null, nothing happens.
     */
    private fun updateApp() {
        runOnUiThread {
            inAppUpdateResultLauncher?.also { contractResultLauncher ->
                appUpdateInfo?.also { appUpdateInfo ->
                    // Get the app update manager instance.
                    val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(this)
                    // Start the immediate update flow.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        contractResultLauncher,
                        AppUpdateOptions
                            .newBuilder(AppUpdateType.IMMEDIATE)
                            .build()
                    )
                }
            }
        }
    }

    // endregion EVENTS

    // region UTILS

    private suspend fun awaitSubscription(
        isSubscribedFlow: StateFlow<Boolean>,
        onPromptSubscription: () -> Unit
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val job = CoroutineScope(Dispatchers.Main.immediate).launch {
            // Resumes only with true. If the flow is already true it resumes at once; otherwise it
            // calls onPromptSubscription and suspends on first() until the flow turns true.
            isSubscribedFlow.run {
                if (!value) {
                    onPromptSubscription()
                    first { isSubscribed: Boolean -> isSubscribed }
                }
                continuation.resume(true)
            }
        }
        // Cancelling the caller cancels the collecting job, so first() stops waiting.
        continuation.invokeOnCancellation {
            job.cancel()
        }
    }

    // endregion UTILS

    // region VIEW

    fun addOrientationChangeListener(listener: IOrientationChangeListener) {
        // Listeners go to the view of the active render type; a listener added under one type is
        // removed from the same view only if the type has not changed in between.
        if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
            mapSurfaceView.addListener(listener)
        else
            mapTextureView.addListener(listener)
    }

    fun removeOrientationChangeListener(listener: IOrientationChangeListener) {
        if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
            mapSurfaceView.removeListener(listener)
        else
            mapTextureView.removeListener(listener)
    }

    /**
     * In texture mode, a null textureView falls back to the screen width from AppUtils.
     */
    fun surfaceWidth(): Int {
        if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
            return mapSurfaceView.surfaceWidth
        else
            return mapTextureView.textureView?.textureWidth ?: AppUtils.getScreenWidth(this)
    }

    /**
     * Same choice as surfaceWidth, falling back to the screen height.
     */
    fun surfaceHeight(): Int {
        if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
            return mapSurfaceView.surfaceHeight
        else
            return mapTextureView.textureView?.textureHeight ?: AppUtils.getScreenHeight(this)
    }

    /**
     * Sets mapPortraitHeight once, re-anchors toolbars and compass, then sizes the panels: full
     * width in portrait, and in landscape a shared width from the NavInfoView panel factor, with a
     * shorter elevation chart.
     */
    fun adjustViewsForOrientation() {
        val currentOrientation = resources.configuration.orientation
        val currentScreenHeight = AppUtils.getScreenHeight(this)
        val currentScreenWidth = AppUtils.getScreenWidth(this)
        val currentStatusBarHeight = getStatusBarHeight()

        // The mapPortraitHeight == 0 check means only the first qualifying portrait pass sets it.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && mapPortraitHeight == 0 && currentStatusBarHeight > AppUtils.getSizeInPixels(24))
            mapPortraitHeight = currentScreenHeight + currentStatusBarHeight // Consider the map height without the status bar when the status bar is on top of the map to avoid map resizing from returning to portrait mode

        adjustTopToolbarPosition()
        adjustCompassPosition()

        contentMainBinding.run {
            when (currentOrientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    bottomSheetPanel.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    navigationMenuBottomSheet.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    routeProfilePanel.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    // Elevation chart height is 40 mm in portrait and 33 mm in landscape,
                    // converted by AppUtils.
                    routeProfilePanel.elevationChart.layoutParams.height = AppUtils.getSizeInPixelsFromMM(40.0f)
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    // With a factor of 0.4 and a 2000 px wide screen, the guideline sits at 40%
                    // and all three panels become 800 px wide.
                    val percentage = NavInfoView.getNavInfoPanelFactor(this@MapActivity)
                    bottomSheetGuideline.setGuidelinePercent(percentage.toFloat())

                    bottomSheetPanel.root.layoutParams.let {
                        (percentage * currentScreenWidth).toInt().also { newWidth ->
                            it.width = newWidth
                            navigationMenuBottomSheet.root.layoutParams.width = newWidth
                            routeProfilePanel.root.layoutParams.width = newWidth
                            routeProfilePanel.elevationChart.layoutParams.height = AppUtils.getSizeInPixelsFromMM(33.0f)
                        }
                    }
                }
            }
        }
    }

    /**
     * Colors the status text by theme; the background is recolored in place through
     * AppUtils.setBackgroundColor.
     */
    private fun setStatusTextTheme() {
        contentMainBinding.statusText.run {
            val buttonColor = ContextCompat.getColor(
                this@MapActivity,
                if (isNightThemeOn) R.color.speed_panel_background_dark else R.color.speed_panel_background_light
            )
            val textColorRes = if (isNightThemeOn) Color.WHITE else Color.BLACK
            setTextColor(textColorRes)
            AppUtils.setBackgroundColor(background, buttonColor)
        }
    }

    /**
     * Clones the current constraints so only the compass top and end anchors change. The top
     * anchor follows the first visible view in priority order: speed panel, map toolbar, route
     * overview, waypoint selection, roadblock toolbar; with none visible, it anchors to the parent
     * top.
     */
    fun adjustCompassPosition() {
        val margin = GEMApplication.appResources.getDimensionPixelSize(R.dimen.map_buttons_padding)
        val set = ConstraintSet()
        set.clone(contentMainBinding.constraintLayoutContainer)

        if (contentMainBinding.navigationSpeedPanel.root.visibility == View.VISIBLE) { // navigation is active
            set.connect(R.id.compass, ConstraintSet.TOP, R.id.navigation_speed_panel, ConstraintSet.BOTTOM, margin)
        } else if (contentMainBinding.mapTopToolbar.root.visibility == View.VISIBLE) {
            set.connect(R.id.compass, ConstraintSet.TOP, R.id.map_top_toolbar, ConstraintSet.BOTTOM, margin)
        } else if (contentMainBinding.routeOverviewTopToolbar.root.visibility == View.VISIBLE) {
            set.connect(R.id.compass, ConstraintSet.TOP, R.id.route_overview_top_toolbar, ConstraintSet.BOTTOM, margin)
        } else if (contentMainBinding.waypointSelectionTopToolbar.root.visibility == View.VISIBLE) {
            set.connect(R.id.compass, ConstraintSet.TOP, R.id.waypoint_selection_top_toolbar, ConstraintSet.BOTTOM, margin)
        } else if (contentMainBinding.defineRoadblockTopToolbar.root.visibility == View.VISIBLE) {
            set.connect(R.id.compass, ConstraintSet.TOP, R.id.define_roadblock_top_toolbar, ConstraintSet.BOTTOM, margin)
        } else if (!AppUtils.isStatusBarVisible(this@MapActivity.window)) {
            set.connect(R.id.compass, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, margin)
        } else {
            val statusBarHeight = getStatusBarHeight()
            set.connect(R.id.compass, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, statusBarHeight + margin)
        }

        set.connect(R.id.compass, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, margin)
        set.applyTo(contentMainBinding.constraintLayoutContainer)
    }

    /**
     * Apply a margin to the top toolbar in case the screen has a notch or display cutouts.
     */
    private fun adjustTopToolbarPosition() {
        if (!GEMApplication.runInFullScreenMode) {
            getStatusBarHeight { statusBarHeight ->
                val params = contentMainBinding.mapTopToolbar.root.layoutParams as ViewGroup.MarginLayoutParams
                // Only mapTopToolbar's margin is compared, since all four toolbars are always
                // updated together below.
                if (statusBarHeight == statusBarSize && params.topMargin == statusBarHeight)
                    return@getStatusBarHeight //don't do anything

                statusBarSize = statusBarHeight

                // Sets the top margin to the status bar height, keeps the start and end margins,
                // zeroes the bottom margin, and requests a layout for each toolbar.
                fun setToolbarParams(toolbar: ConstraintLayout) {
                    toolbar.layoutParams.let {
                        (it as ViewGroup.MarginLayoutParams).setMargins(
                            it.marginStart,
                            statusBarHeight,
                            it.marginEnd,
                            0,
                        )
                        toolbar.requestLayout()
                    }
                }

                setToolbarParams(contentMainBinding.mapTopToolbar.root)
                setToolbarParams(contentMainBinding.routeOverviewTopToolbar.root)
                setToolbarParams(contentMainBinding.waypointSelectionTopToolbar.root)
                setToolbarParams(contentMainBinding.defineRoadblockTopToolbar.root)
            }
        }
    }

    // endregion VIEW

    // region BOTTOM PANEL

    /**
     * Adjusts the size of the bottom sheet without consideration to its state.
     * @param isNavigationMenuPanel if set to true, will adjust the navigation menu panel, otherwise will adjust the details panel.
     */
    fun updateBottomPanelHeight(bottomPanelHeight: Int, animate: Boolean = false, isNavigationMenuPanel: Boolean = false) {
        val bottomSheetRoot = when (isNavigationMenuPanel) {
            true -> contentMainBinding.navigationMenuBottomSheet.root
            else -> contentMainBinding.bottomSheetPanel.root
        }

        if (animate) {
            val valueAnimator = ValueAnimator.ofInt(bottomSheetRoot.layoutParams.height, bottomPanelHeight)
            valueAnimator.duration = 500
            valueAnimator.addUpdateListener {
                val value = it.animatedValue as Int
                bottomSheetRoot.layoutParams.height = value
                bottomSheetRoot.requestLayout()
            }
            valueAnimator.start()
        } else {
            bottomSheetRoot.layoutParams.height = bottomPanelHeight
            bottomSheetRoot.requestLayout()
        }
    }

    /**
     * Sets the width without requestLayout, so the change appears only on the next layout pass.
     */
    fun updateBottomPanelWidth(bottomPanelWidth: Int, isNavigationMenuPanel: Boolean = false) {
        val bottomSheetRoot = when (isNavigationMenuPanel) {
            true -> contentMainBinding.navigationMenuBottomSheet.root
            else -> contentMainBinding.bottomSheetPanel.root
        }
        bottomSheetRoot.layoutParams.width = bottomPanelWidth
    }

    /**
     * Collapses or expands the desired bottom sheet.
     * @param isNavigationMenuPanel if set to true, will update the navigation menu panel, otherwise will update the details panel.
     */
    fun updateBottomPanelState(collapse: Boolean, isNavigationMenuPanel: Boolean = false) {
        when (isNavigationMenuPanel) {
            true -> navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior
            else -> bottomSheetView.bottomSheetBehavior
        }?.let {
            if (collapse)
                it.state = BottomSheetBehavior.STATE_COLLAPSED
            else
                it.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Adjusts the height of the peek window of the bottom sheet. Does not consider the current state of the bottom sheet.
     * @param isNavigationMenuPanel if set to true, will adjust the navigation menu panel, otherwise will adjust the details panel.
     */
    fun updateBottomPanelPeekHeight(bottomPanelHeight: Int, isNavigationMenuPanel: Boolean = false) {
        when (isNavigationMenuPanel) {
            true -> {
                navigationMenuBottomPanelHeight = bottomPanelHeight
                navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior
            }

            else -> {
                this.bottomPanelHeight = bottomPanelHeight
                bottomSheetView.bottomSheetBehavior
            }
        }?.peekHeight = bottomPanelHeight
    }

    /**
     * Shows the desired bottom panel.
     * @param isNavigationMenuPanel if set to true, will open the navigation menu panel, otherwise will open the details panel.
     */
    fun showBottomPanel(isNavigationMenuPanel: Boolean = false) {

        val bottomNavView = when (isNavigationMenuPanel) {
            true -> contentMainBinding.navigationMenuBottomSheet.root
            else -> contentMainBinding.bottomSheetPanel.root
        }

        when (isNavigationMenuPanel) {
            true -> navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior
            else -> bottomSheetView.bottomSheetBehavior
        }?.also {
            if (it.state == BottomSheetBehavior.STATE_HIDDEN)
                it.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        bottomNavView.background =
            ContextCompat.getDrawable(this, if (isNightThemeOn) R.drawable.rounded_bottom_sheet_night else R.drawable.rounded_bottom_sheet_day)

        if (bottomNavView.visibility == View.VISIBLE) return

        bottomNavView.visibility = View.VISIBLE
    }

    /**
     * Hides the bottom sheet and adjusts the bottom left button position.
     * @param isNavigationMenuPanel if set to true, will hide the navigation menu panel, otherwise will hide the details panel.
     */
    fun hideBottomPanel(isNavigationMenuPanel: Boolean = false) {
        updateBottomPanelHeight(0, false, isNavigationMenuPanel)
        updateBottomPanelPeekHeight(0, isNavigationMenuPanel)

        val bottomNavView = when (isNavigationMenuPanel) {
            true -> contentMainBinding.navigationMenuBottomSheet.root
            else -> contentMainBinding.bottomSheetPanel.root
        }

        val behavior = when (isNavigationMenuPanel) {
            true -> navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior
            else -> bottomSheetView.bottomSheetBehavior
        }

        //Force peek height to update
        behavior?.state = BottomSheetBehavior.STATE_COLLAPSED

        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
        bottomNavView.visibility = View.GONE

        val set = ConstraintSet()
        set.clone(contentMainBinding.constraintLayoutContainer)
        val margin = GEMApplication.appResources.getDimensionPixelSize(R.dimen.map_buttons_padding)

        when (contentMainBinding.customBottomToolbar.visibility) {
            View.VISIBLE -> {
                set.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, R.id.custom_bottom_toolbar, ConstraintSet.TOP, margin)
            }
            else -> {
                set.connect(R.id.bottom_left_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
            }
        }
        set.connect(R.id.bottom_left_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, margin)
        set.applyTo(contentMainBinding.constraintLayoutContainer)
    }

    /**
     * Drag-line visibility follows swipeEnabled even when the behavior is null.
     */
    fun setBottomSheetSwipeEnabled(swipeEnabled: Boolean, isNavigationMenuPanel: Boolean = false) {
        when (isNavigationMenuPanel) {
            true -> navigationMenuBottomSheetView.navigationMenuBottomSheetBehavior
            else -> bottomSheetView.bottomSheetBehavior
        }?.also {
            it.isSwipeEnabled = swipeEnabled
        }

        updateBottomPanelDragLineVisibility(swipeEnabled, isNavigationMenuPanel)
    }

    private fun updateBottomPanelDragLineVisibility(swipeEnabled: Boolean, isNavigationMenuPanel: Boolean = false) {
        when (isNavigationMenuPanel) {
            true -> contentMainBinding.navigationMenuBottomSheet.dragLine.setIsVisible(swipeEnabled)
            else -> contentMainBinding.bottomSheetPanel.dragLine.setIsVisible(swipeEnabled)
        }
    }

    // endregion BOTTOM PANEL

    // region UTILS

    override fun onGEMSdkInitialized(result: Int) {
        if (result == GEMError.KNoError.intValue) {
            if (AppUtils.getMapRenderType() == AppUtils.TMapRenderType.ERenderMapInGLSurfaceView)
                mapSurfaceView.visibility = View.VISIBLE
            else
                mapTextureView.setSurfaceVisibility(View.VISIBLE)

            GEMApplication.onGEMSdkInitialized()

            intent?.also {
                handleIntent(it)
            }
            //Execute delayed tasks
            sdkReadyTasksList.forEach {
                // Tasks run in the order they were queued.
                it.run()
            }
            //Clear the tasks immediately
            sdkReadyTasksList.clear()

            // The night mode is read again here and sent to native code.
            isNightThemeOn = AppUtils.isNightThemeOn()
            if (isNightThemeOn)
                Native.enterNightMode()
            else
                Native.exitNightMode()
        } else {
            contentMainBinding.progressBar.visibility = View.GONE
            val error = GEMError.fromInt(result)
            // GEMError.fromInt returns null for an unknown code, which skips the dialog and
            // terminates the app.
            if (error != null) {
                val exitAppDialog = BottomSheetDialog(this@MapActivity)
                val bottomSheetDialogBinding = BottomSheetDialogBinding.inflate(layoutInflater, null, false)
                exitAppDialog.setContentView(bottomSheetDialogBinding.root)

                bottomSheetDialogBinding.icon.setImageResource(R.drawable.ic_warning_blue_24dp)

                bottomSheetDialogBinding.message.text = error.description
                bottomSheetDialogBinding.positiveButton.text = getText(android.R.string.ok)
                bottomSheetDialogBinding.positiveButton.setOnClickListener {
                    exitAppDialog.dismiss()
                    GEMApplication.terminateApp()
                }
                bottomSheetDialogBinding.negativeButton.visibility = View.VISIBLE
                // The report button sends feedback through AppUtils.sendFeedback and leaves the
                // dialog open.
                bottomSheetDialogBinding.negativeButton.text = getText(R.string.eStrSendReport)
                bottomSheetDialogBinding.negativeButton.setOnClickListener {
                    AppUtils.sendFeedback(this@MapActivity, "support@app.example", "App initialization failed!")
                }

                //Set the dialog height
                exitAppDialog.setOnShowListener { _ ->
                    val exitAppDialogBehavior = exitAppDialog.behavior
                    exitAppDialogBehavior.peekHeight = bottomSheetDialogBinding.rootView.height
                }

                //Show the dialog
                exitAppDialog.show()
            } else
                GEMApplication.terminateApp()
        }
    }

    /**
     * Reverses the current menu visibility.
     */
    private fun toggleMenuVisibility() {
        activityMainBinding.drawerLayout.also {
            if (!it.isDrawerOpen(GravityCompat.START))
                it.openDrawer(GravityCompat.START)
            else
                it.closeDrawer(GravityCompat.START)
        }
    }

    /**
     * In full-screen mode the callback gets 0 at once. A positive height is delivered at once;
     * otherwise the lookup retries every 50 ms on uiHandler. While the status bar stays hidden the
     * inner call keeps returning 0, so retries continue until it reappears.
     */
    fun getStatusBarHeight(callback: (Int) -> Unit) {
        if (GEMApplication.runInFullScreenMode) {
            callback(0)
            return
        }

        getStatusBarHeight().takeIf { it > 0 }?.let {
            callback(it)
            return
        }

        //Try again later
        GEMApplication.uiHandler.postDelayed({
            getStatusBarHeight(callback)
        }, 50)
    }

    /**
     * Returns the status bar height or zero if it's hidden.
     */
    fun getStatusBarHeight(returnZeroVersionCodeThreshold: Int = Build.VERSION_CODES.KITKAT, validValueRequested: Boolean = false): Int {
        if (!AppUtils.isStatusBarVisible(window))
            return 0

        if (!validValueRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isInMultiWindowMode) {
                val displayFrame = Rect()
                window.decorView.getWindowVisibleDisplayFrame(displayFrame)
                // The visible frame top can be 0 before the first layout, which is why the
                // callback overload retries.
                return displayFrame.top
            }

            if (Build.VERSION.SDK_INT >= returnZeroVersionCodeThreshold) {
                val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0)
                    return resources.getDimensionPixelSize(resourceId)
            }
        } else {
            var mResult = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !isInMultiWindowMode) {
                val displayFrame = Rect()
                window.decorView.getWindowVisibleDisplayFrame(displayFrame)
                mResult = displayFrame.top
            }

            if (Build.VERSION.SDK_INT >= returnZeroVersionCodeThreshold && mResult <= 0) {
                val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
                if (resourceId > 0)
                    mResult = resources.getDimensionPixelSize(resourceId)

                if (mResult <= 0) {
                    val dpi = resources.displayMetrics.densityDpi
                    // Density fallback: 38 at HIGH density or above (e.g. 240 or 480 dpi), 19 at
                    // exactly LOW (120 dpi), 25 otherwise (e.g. 160 dpi), then converted to pixels
                    // by AppUtils.
                    val heightInPoints = when {
                        dpi >= DisplayMetrics.DENSITY_HIGH -> 38
                        dpi == DisplayMetrics.DENSITY_LOW -> 19
                        else -> 25
                    }
                    mResult = AppUtils.getSizeInPixels(heightInPoints)
                }
            }

            // Below the threshold, when the frame top was not positive, the valid path returns 0
            // because neither fallback is reached.
            return mResult
        }

        return 0
    }

    /**
     * A threshold of 0 is met by every SDK level, so the dimen lookup is always allowed.
     */
    fun getStatusBarHeightForAllVersions() = getStatusBarHeight(0)

    /**
     * Passes false as the first argument when all three battery indicator views are visible, true
     * otherwise, along with the level and charging state.
     */
    fun batterySensorUpdateReceived(batteryLevel: Float, isBatteryCharging: Boolean) {
        contentMainBinding.navigationSpeedPanel.run {
            when {
                batteryIndicatorBackground.isVisible &&
                        batteryIndicatorForeground.isVisible &&
                        batteryIndicatorFillBackground.isVisible -> GEMNavInfoView.setBatteryIndicator(
                    false,
                    batteryLevel,
                    isBatteryCharging
                )

                else -> GEMNavInfoView.setBatteryIndicator(true, batteryLevel, isBatteryCharging)
            }
        }
    }

    fun popBackStack(immediate: Boolean) {
        if (immediate) {
            supportFragmentManager.popBackStackImmediate()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    private fun clearStack() {
        val fragmentManager = supportFragmentManager
        // popBackStackImmediate runs synchronously, and the count is read once when the range is
        // built, so every entry present at the start is popped.
        if (fragmentManager.backStackEntryCount > 0) {
            for (i in 0 until fragmentManager.backStackEntryCount) {
                fragmentManager.popBackStackImmediate()
            }
        }
        // commit() is asynchronous, so the fragments list does not shrink during this loop and
        // each index stays valid.
        if (fragmentManager.fragments.size > 0) {
            for (i in 0 until fragmentManager.fragments.size) {
                val mFragment = fragmentManager.fragments[i]
                if (mFragment != null) {
                    fragmentManager.beginTransaction().remove(mFragment).commit()
                }
            }
        }
    }

    /**
     * Linear search over entry names, which addFragmentOnTop sets to the fragment's tag.
     */
    fun fragmentIsInStack(tag: String): Boolean {
        for (i in 0 until getBackStackEntryCount())
            if (supportFragmentManager.getBackStackEntryAt(i).name == tag)
                return true

        return false
    }

    /**
     * Relies on the fragment's tag matching its back-stack entry name, as addFragmentOnTop uses
     * the same tag for both; the inclusive flag also pops that entry.
     */
    fun closeFragmentAndAllAbove(fragment: Fragment) {
        supportFragmentManager.popBackStack(fragment.tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Pops back to any existing root entry, then replaces the details container with EmptyFragment
     * under a new root entry. At rest the back stack therefore holds one entry, and a count of 2
     * means one fragment above the root.
     */
    private fun getInitialEmptyFragment() {
        val emptyFragment = EmptyFragment()
        supportFragmentManager.popBackStack(BACK_STACK_ROOT_TAG, 0)
        supportFragmentManager
            .beginTransaction()
            .replace(
                contentMainBinding.bottomSheetPanel.navigationBottomPanel.id,
                emptyFragment,
                "empty_fragment"
            )
            .addToBackStack(BACK_STACK_ROOT_TAG)
            .commit()
    }

    /**
     * Flag 0 keeps the root entry and pops everything above it.
     */
    fun popToInitialFragment() {
        supportFragmentManager.popBackStack(BACK_STACK_ROOT_TAG, 0)
    }

    /**
     * Puts the fragment in the navigation-menu sheet when its tag is "NavInfoMenuFragment",
     * otherwise in the details sheet, and records it on the back stack under its tag.
     */
    fun addFragmentOnTop(fragment: Fragment, tag: String) {
        val enterAnimation: Int
        val exitAnimation: Int
        val popEnterAnimation: Int
        val popExitAnimation: Int

        //Don't apply custom animations for the first fragment or the Navigation Menu Panel
        if (getBackStackEntryCount() < 2 || currentFragment == "NavInfoMenuFragment" || tag == "NavInfoMenuFragment") {
            enterAnimation = 0
            exitAnimation = 0
            popEnterAnimation = 0
            popExitAnimation = 0
        } else {
            enterAnimation = R.anim.enter
            exitAnimation = R.anim.exit
            popEnterAnimation = R.anim.pop_enter
            popExitAnimation = R.anim.pop_exit
        }

        val panelContainer = if (tag == "NavInfoMenuFragment")
            contentMainBinding.navigationMenuBottomSheet.navigationBottomPanel.id
        else
            contentMainBinding.bottomSheetPanel.navigationBottomPanel.id

        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                enterAnimation,
                exitAnimation,
                popEnterAnimation,
                popExitAnimation
            )
            .replace(panelContainer, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * The removal is committed asynchronously; callers pair it with popBackStack(false), which is
     * also asynchronous.
     */
    fun removeFragment(fragment: Fragment) = supportFragmentManager.beginTransaction().remove(fragment).commit()

    fun getBackStackEntryCount() = supportFragmentManager.backStackEntryCount

    /**
     * Name of the top back-stack entry, or "" when the stack is empty.
     */
    val currentFragment: String?
        get() = supportFragmentManager.run {
            if (backStackEntryCount >= 1) getBackStackEntryAt(backStackEntryCount - 1).name else ""
        }

    /**
     * Unlocks the drawer and shows the menu button with top margin marginStart + status bar
     * height, for example 16 + 63 = 79. Because the base is the start margin, repeated calls do
     * not add up.
     */
    fun showMenu() {
        GEMApplication.uiHandler.post {
            activityMainBinding.root.run {
                setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            this@MapActivity.contentMainBinding.menuButton.let { menuButton ->
                menuButton.visibility = View.VISIBLE
                menuButton.layoutParams.let {
                    (it as ViewGroup.MarginLayoutParams).setMargins(
                        it.marginStart,
                        it.marginStart + getStatusBarHeight(),
                        it.marginEnd,
                        it.bottomMargin
                    )
                }
                menuButton.requestLayout()

                menuButton.setOnClickListener {
                    toggleMenuVisibility()
                }
            }
        }
    }

    /**
     * Hides the button and locks the drawer closed again, undoing showMenu.
     */
    fun hideMenu() {
        GEMApplication.uiHandler.post {
            contentMainBinding.menuButton.visibility = View.GONE
            activityMainBinding.root.run {
                setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        }
    }

    /**
     * The progress bar methods post to uiHandler, so the view change happens on the UI thread
     * later, not before the call returns.
     */
    private fun showMapProgressIndicator() {
        GEMApplication.uiHandler.post {
            contentMainBinding.progressBar.visibility = View.VISIBLE
        }
    }

    private fun hideMapProgressIndicator() {
        GEMApplication.uiHandler.post {
            contentMainBinding.progressBar.visibility = View.GONE
        }
    }

    /**
     * Hides the progress bar, then runs the map-ready notifier and the what's-new launcher in that
     * order on the UI thread.
     */
    private fun mapReady() {
        GEMApplication.uiHandler.post {
            contentMainBinding.progressBar.visibility = View.GONE

            mapReadyOnMap(this)
            WhatsNewLauncher(this)()
        }
    }

    /**
     * Builds the compass bitmap through the SDK, records visibility and angle for the layout
     * listener in onCreate, wires the click to onCompassClick, and re-anchors the compass.
     */
    private fun showCompass(
        sensorsOn: Boolean,
        rotationAngle: Float
    ) {
        GEMApplication.uiHandler.post {

            val compassSize = GEMApplication.appResources.getDimension(R.dimen.compass_height).toInt()

            var compassBitmap: Bitmap? = null
            GEMSdkCall.execute {
                // The bitmap ref starts as null, and CompassIconLoader fills it.
                compassBitmap = compassBitmap(sensorsOn, compassBitmap, this, compassSize)
            }

            isCompassVisible = true
            compassRotationAngle = rotationAngle

            contentMainBinding.compass.run {
                setImageBitmap(compassBitmap)
                // View rotation is clockwise in degrees, so an angle of 30 turns the compass image
                // -30.
                rotation = -rotationAngle
                visibility = View.VISIBLE

                setOnClickListener {
                    GEMSdk.post {
                        onCompassClick()
                    }
                }
            }

            adjustCompassPosition()
        }
    }

    /**
     * Clears isCompassVisible as well, so the layout listener will not bring the compass back.
     */
    private fun hideCompass() {
        GEMApplication.uiHandler.post {
            isCompassVisible = false
            contentMainBinding.compass.visibility = View.GONE
        }
    }

    /**
     * The angle is stored too, so the layout listener restores it if the compass is shown again.
     */
    private fun setCompassAngle(rotationAngle: Float) {
        GEMApplication.uiHandler.post {
            compassRotationAngle = rotationAngle
            contentMainBinding.compass.rotation = -rotationAngle
        }
    }

    /**
     * Picks an icon from the button type, then places the button by position. Some positions swap
     * between two alternative buttons, showing one and hiding the other. Every click posts
     * onMapButtonClick with the type to native code.
     */
    private fun showMapButton(
        type: Int,
        position: Int,
        text: String
    ) {
        GEMApplication.uiHandler.post {
            var icon: Drawable? = null
            var isClose = false

            fun buttonIconBitmap(image: Int) = getDrawableBitmap(this@MapActivity, image)

            // Types with no branch here, such as EPanLeft or EZoomIn, keep a null icon.
            when {
                type == TMapButtonType.ECancelRouting.ordinal ||
                        type == TMapButtonType.ECloseLocationDetails.ordinal ||
                        type == TMapButtonType.ERemoveLandmarksGroup.ordinal ||
                        type == TMapButtonType.ERemovePolyline.ordinal ||
                        type == TMapButtonType.EExitPlaybackMode.ordinal ||
                        type == TMapButtonType.ECancelRoadblockDefinition.ordinal -> {
                    // Close-type buttons get the close icon and a rounder corner radius in
                    // setMapButton.
                    isClose = true
                    icon = GEMApplication.getDrawableResource(if (isNightThemeOn) R.drawable.ic_close_blue_night else R.drawable.ic_close_blue)
                }

                type == TMapButtonType.EGoToGpsPosition.ordinal -> {
                    gpsPermissionIsGranted = isGpsPermissionGranted()
                    // Normal GPS icon when permission is granted and location is on, or when
                    // native gpsIconAvailable returns true; "== true" treats a null result as
                    // false. Otherwise the red icon is used.
                    icon = if ((gpsPermissionIsGranted && GEMApplication.isLocationEnabled()) ||
                        GEMSdkCall.execute { gpsIconAvailable() } == true
                    ) {
                        GEMApplication.getDrawableResource(
                            if (isNightThemeOn)
                                R.drawable.ic_gps_fixed_blue_night
                            else
                                R.drawable.ic_gps_fixed_blue
                        )
                    } else {
                        GEMApplication.getDrawableResource(R.drawable.ic_gps_fixed_red)
                    }
                }

                type == TMapButtonType.ESelectDepartureWaypoint.ordinal -> {
                    // Waypoint icons come from native images selected by their Native.TUIImage
                    // ordinal.
                    icon = buttonIconBitmap(Native.TUIImage.ESetDeparture.ordinal)
                }

                type == TMapButtonType.ESelectIntermediateWaypoint.ordinal -> {
                    icon = buttonIconBitmap(Native.TUIImage.ESetIntermediateWaypoint.ordinal)
                }

                type == TMapButtonType.ESelectDestinationWaypoint.ordinal -> {
                    icon = buttonIconBitmap(Native.TUIImage.ESetDestination.ordinal)
                }

                type == TMapButtonType.EMicrophoneOff.ordinal -> icon = GEMApplication.getDrawableResource(R.drawable.ic_microphone_white)

                type == TMapButtonType.EMicrophoneOn.ordinal -> icon = GEMApplication.getDrawableResource(R.drawable.ic_microphone_white)

                type == TMapButtonType.EToggleMapCamera.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_flip_camera_white)
                }

                type == TMapButtonType.ENext.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_navigate_next_white)
                }

                type == TMapButtonType.EPrevious.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_navigate_previous_white)
                }

                type == TMapButtonType.ETouchAdas.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_touch_white)
                }

                type == TMapButtonType.EReportSocialEvent.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.round_orange_button)
                }

                type == TMapButtonType.ESaveRecording.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.round_white_button)
                }

                type == TMapButtonType.EShareRoute.ordinal -> {
                    icon = GEMApplication.getDrawableResource(
                        if (isNightThemeOn)
                            R.drawable.ic_share_blue_night
                        else
                            R.drawable.ic_share_blue
                    )
                }

                type == TMapButtonType.EStartRecording.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_baseline_play_arrow_24)
                }

                type == TMapButtonType.EStopRecording.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_baseline_stop_24)
                }

                type == TMapButtonType.EStartRecordingGPXTrack.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.start_gpx_track_recording)
                }

                type == TMapButtonType.EStopRecordingGPXTrack.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.stop_gpx_track_recording)
                }

                type == TMapButtonType.EStartDriverAssistance.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_baseline_camera_green)
                }

                type == TMapButtonType.ETakeScreenshot.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.screenshot_foreground)
                }

                type == TMapButtonType.EStopDriverAssistance.ordinal -> {
                    icon = GEMApplication.getDrawableResource(R.drawable.ic_baseline_camera_red)
                }
            }

            // Inside with(button), height is the button's height, so close buttons get a radius of
            // half the height and others 20%: 48 px gives 24 or 9. Before the button is laid out
            // its height is 0, and so is the radius.
            fun setMapButton(button: MaterialButton) {
                with(button) {
                    this.icon = icon
                    setOnClickListener {
                        GEMSdk.post {
                            onMapButtonClick(type)
                        }
                    }

                    with(cornerRadius) {
                        if (isClose)
                            height / 2
                        else
                            (height * 0.2f).toInt()
                    }.also {
                        SetupShapeAppearanceModelUtil.setupCornerRadius(cornerRadius = it, button = button)
                    }

                    visibility = View.VISIBLE
                }
            }

            // The container's tag holds the button type; hideMapButton resets it to -1.
            fun displayMapButton(
                relativeLayout: RelativeLayout,
                materialButton: MaterialButton
            ) {
                with(relativeLayout) {
                    tag = type
                    setMapButton(materialButton)
                    visibility = View.VISIBLE
                }
            }

            when (position) {
                TMapButtonPosition.EBottomLeft.ordinal -> {
                    when (type) {
                        // The social-event button gets its own bitmap, loaded at map_button_height
                        // size, and replaces bottomLeftButton, which is hidden.
                        TMapButtonType.EReportSocialEvent.ordinal -> {

                            // get a specific size bitmap instead of resizing the same bitmap to a specific size
                            val size = GEMApplication.appResources.getDimension(R.dimen.map_button_height).toInt()
                            var reportSocialEventDrawable: Bitmap? = null
                            GEMSdkCall.execute {
                                reportSocialEventDrawable = reportSocialEventIcon(reportSocialEventDrawable, size)
                            }

                            var drawable: BitmapDrawable? = null
                            val button = contentMainBinding.reportSocialEventButton
                            // If the loader left the bitmap null, the button's icon becomes null.
                            reportSocialEventDrawable?.also { drawable = BitmapDrawable(button.resources, it) }

                            button.run {
                                icon = drawable
                                setOnClickListener { GEMSdk.post { onMapButtonClick(TMapButtonType.EReportSocialEvent.ordinal) } }
                                visibility = View.VISIBLE
                            }

                            with(contentMainBinding.bottomLeftButton) {
                                if (visibility == View.VISIBLE)
                                    contentMainBinding.bottomLeftButton.visibility = View.GONE
                            }
                        }

                        else -> {
                            // Any other type hides the social-event button and uses
                            // bottomLeftButton.
                            with(contentMainBinding.reportSocialEventButton) {
                                if (visibility == View.VISIBLE)
                                    contentMainBinding.reportSocialEventButton.visibility = View.GONE
                            }
                            setMapButton(contentMainBinding.bottomLeftButton)
                        }
                    }
                }

                TMapButtonPosition.EBottomRight.ordinal -> {
                    when (type) {

                        // Both GPX types use a dedicated button with the icon chosen above, and
                        // hide bottomRightButton.
                        TMapButtonType.EStartRecordingGPXTrack.ordinal, TMapButtonType.EStopRecordingGPXTrack.ordinal -> {
                            contentMainBinding.recordGpxTrackButton.let {
                                it.icon = icon
                                it.setOnClickListener { GEMSdk.post { onMapButtonClick(type) } }
                                it.visibility = View.VISIBLE
                            }
                            with(contentMainBinding.bottomRightButton) {
                                if (visibility == View.VISIBLE)
                                    contentMainBinding.bottomRightButton.visibility = View.GONE
                            }
                        }

                        else -> {
                            with(contentMainBinding.recordGpxTrackButton) {
                                if (visibility == View.VISIBLE)
                                    contentMainBinding.recordGpxTrackButton.visibility = View.GONE
                            }
                            setMapButton(contentMainBinding.bottomRightButton)
                        }
                    }
                }

                TMapButtonPosition.EBottomRightUp.ordinal -> {
                    when (type) {
                        // Only ESaveRecording is handled at this position; any other type shows
                        // nothing here.
                        TMapButtonType.ESaveRecording.ordinal -> {

                            // get a specific size bitmap instead of resizing the same bitmap to a specific size
                            val size = GEMApplication.appResources.getDimension(R.dimen.map_button_height).toInt()
                            var saveRecordingIcon: Bitmap? = null
                            GEMSdkCall.execute {
                                saveRecordingIcon = saveRecordingIcon(saveRecordingIcon, size)
                            }

                            var drawable: BitmapDrawable? = null
                            val button = contentMainBinding.saveRecordingButton
                            saveRecordingIcon?.also { drawable = BitmapDrawable(button.resources, it) }

                            button.run {
                                icon = drawable
                                setOnClickListener { GEMSdk.post { onMapButtonClick(TMapButtonType.ESaveRecording.ordinal) } }
                                visibility = View.VISIBLE
                            }

                            with(contentMainBinding.bottomRightButton) {
                                if (visibility == View.VISIBLE)
                                    contentMainBinding.bottomRightButton.visibility = View.GONE
                            }
                        }
                    }
                }

                // The center button is the only one that shows the text argument, and its click
                // goes through MapButtonClickAction.
                TMapButtonPosition.ECenter.ordinal -> {
                    with(contentMainBinding.centerButton) {
                        setTag(type)
                        this.text = text
                        this.icon = icon
                        setOnClickListener { GEMSdk.post(MapButtonClickAction(this@MapActivity, type)) }
                        this.visibility = View.VISIBLE
                    }
                }

                TMapButtonPosition.ECenterLeft.ordinal -> {
                    displayMapButton(contentMainBinding.centerLeftButtonContainer, contentMainBinding.centerLeftButton)
                }

                TMapButtonPosition.ECenterLeftDown.ordinal -> {
                    displayMapButton(contentMainBinding.centerLeftDownButtonContainer, contentMainBinding.centerLeftDownButton)
                }

                TMapButtonPosition.ECenterLeftUp.ordinal -> {
                    displayMapButton(contentMainBinding.centerLeftUpButtonContainer, contentMainBinding.centerLeftUpButton)
                }

                TMapButtonPosition.ECenterRight.ordinal -> {
                    displayMapButton(contentMainBinding.centerRightButtonContainer, contentMainBinding.centerRightButton)
                }

                TMapButtonPosition.ECenterRightDown.ordinal -> {
                    displayMapButton(contentMainBinding.centerRightDownButtonContainer, contentMainBinding.centerRightDownButton)
                }

                TMapButtonPosition.ECenterRightUp.ordinal -> {
                    displayMapButton(contentMainBinding.centerRightUpButtonContainer, contentMainBinding.centerRightUpButton)
                }
            }
        }
    }

    /**
     * Ordinals are exchanged with native code as plain Int values, so the order of these constants
     * must not change.
     */
    enum class TMapButtonType {
        ECancelRouting,
        ECloseLocationDetails,
        EGoToGpsPosition,
        ESelectDepartureWaypoint,
        ESelectIntermediateWaypoint,
        ESelectDestinationWaypoint,
        ERemoveLandmarksGroup,
        ERemovePolyline,
        EMicrophoneOff,
        EMicrophoneOn,
        EToggleMapCamera,
        ENext,
        EPrevious,
        ETouchAdas,
        EExitPlaybackMode,
        EReportSocialEvent,
        EShareRoute,
        ESaveRecording,
        EStartRecording,
        EStopRecording,
        EStartDriverAssistance,
        EStopDriverAssistance,
        EPanLeft,
        EPanRight,
        EPanUp,
        EPanDown,
        EZoomIn,
        EZoomOut,
        E2D,
        E3D,
        ESelectRoute,
        ETakeScreenshot,
        EStartRecordingGPXTrack,
        EStopRecordingGPXTrack,
        ECancelRoadblockDefinition
    }

    /**
     * Positions are passed as ordinals from native code, so the declaration order is part of that
     * contract.
     */
    enum class TMapButtonPosition {
        EBottomLeft,
        EBottomRight,
        EBottomRightUp,
        ECenter,
        ECenterLeft,
        ECenterLeftDown,
        ECenterLeftUp,
        ECenterRight,
        ECenterRightDown,
        ECenterRightUp,
    }

    /**
     * Bottom positions hide both of their alternative buttons. Center-side containers get tag -1
     * and are set GONE.
     */
    private fun hideMapButton(position: Int) {
        GEMApplication.uiHandler.post {
            fun RelativeLayout.hide() {
                tag = -1
                visibility = View.GONE
            }

            fun MaterialButton.hide() {
                visibility = View.GONE
            }

            contentMainBinding.run {
                when (position) {
                    TMapButtonPosition.EBottomLeft.ordinal -> {
                        bottomLeftButton.hide()
                        reportSocialEventButton.hide()
                    }

                    TMapButtonPosition.EBottomRight.ordinal -> {
                        bottomRightButton.hide()
                        recordGpxTrackButton.hide()
                    }

                    TMapButtonPosition.EBottomRightUp.ordinal -> {
                        saveRecordingButton.hide()
                    }

                    TMapButtonPosition.ECenter.ordinal -> {
                        this@MapActivity.parent
                        centerButton.hide()
                    }

                    TMapButtonPosition.ECenterLeft.ordinal -> {
                        centerLeftButtonContainer.hide()
                    }

                    TMapButtonPosition.ECenterLeftDown.ordinal -> {
                        centerLeftDownButtonContainer.hide()
                    }

                    TMapButtonPosition.ECenterLeftUp.ordinal -> {
                        centerLeftUpButtonContainer.hide()
                    }

                    TMapButtonPosition.ECenterRight.ordinal -> {
                        centerRightButtonContainer.hide()
                    }

                    TMapButtonPosition.ECenterRightDown.ordinal -> {
                        centerRightDownButtonContainer.hide()
                    }

                    TMapButtonPosition.ECenterRightUp.ordinal -> {
                        centerRightUpButtonContainer.hide()
                    }
                }
            }
        }
    }

    /**
     * Shows the message at the top of the screen inside the status bar region.
     * @param message the message to be displayed.
     */
    private fun showMapStatusMessage(message: String) {
        GEMApplication.uiHandler.post {
            contentMainBinding.statusText.run {
                with(GEMApplication.appResources) {
                    val margin = getDimension(R.dimen.big_padding).toInt()
                    val toolbarHeight = getDimension(R.dimen.toolbar_height).toInt()
                    val topMargin = toolbarHeight + getStatusBarHeight() + margin // margin between toolbarHeight and phone notch

                    layoutParams.let {
                        (it as ConstraintLayout.LayoutParams).setMargins(
                            it.marginStart,
                            topMargin,
                            it.marginEnd,
                            it.bottomMargin
                        )
                    }
                }
                setStatusTextTheme()

                text = message
                visibility = View.VISIBLE

                //Reset the gravity
                gravity = GravityCompat.START
                //Reset text size
                with(resources.getDimension(R.dimen.max_big_text_size)) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, minOf(textSize, this))
                }
            }
        }
    }

    /**
     * Posts the hide to uiHandler like the other status-message calls.
     */
    private fun hideMapStatusMessage() {
        fun setupStatusMessage() = GEMApplication.uiHandler.post {
            contentMainBinding.statusText.visibility = View.GONE
        }

        setupStatusMessage()
    }

    @Suppress("UNUSED")
    private fun showCustomServerDialog(hint: String) {
        GEMApplication.uiHandler.post {
            //We need to pass the activity context to avoid theme related issues.
            val view = View.inflate(this, R.layout.custom_server_bottom_dialog, null)
            val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogStyle)
            dialog.setContentView(view)

            val editText = view.findViewById<EditText>(R.id.input).apply {
                setHint(hint)
                setSingleLine()
                imeOptions = EditorInfo.IME_ACTION_DONE
            }

            val button = view.findViewById<Button>(R.id.positiveButton)
            button.text = getText(android.R.string.ok)
            button.setOnClickListener {
                GEMSdk.post {
                    setCustomServerUrl(editText.text.toString())
                }
                dialog.dismiss()
            }

            val negativeButton = view.findViewById<Button>(R.id.negativeButton)
            negativeButton.text = getText(android.R.string.cancel)
            negativeButton.setOnClickListener {
                dialog.dismiss()
            }

            //Set the dialog height
            dialog.setOnShowListener { _ ->
                val exitAppDialogBehavior = dialog.behavior
                // The peek height is the view's full height, so the dialog opens fully.
                exitAppDialogBehavior.peekHeight = view.height
            }
            editText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    GEMSdk.post {
                        setCustomServerUrl(editText.text.toString())
                    }
                    dialog.dismiss()
                }
                false
            }
            dialog.show()
        }
    }

    /**
     * Posted to uiHandler; checks the single-map-view drawer item again.
     */
    private fun resetMapMenuSelection() {
        GEMApplication.uiHandler.post {
            activityMainBinding.run {
                navView.setCheckedItem(R.id.nav_one_map_view)
            }
        }
    }
    // endregion UTILS

    // region PERMISSIONS

    private fun isGpsPermissionGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) || (
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                    )
        else
            return true
    }


    /**
     * true means a dialog is on top, which clears stopRenderingWhenActivityIsPaused so onPause
     * keeps rendering.
     */
    override fun isDialogOnTop(value: Boolean) {
        stopRenderingWhenActivityIsPaused = !value
    }

    // endregion PERMISSIONS

    // region DeepLink

    private fun handleIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            handleShortcutIntent()
        }
    }

    /**
     * Each extra is read as a String and is null when absent; all eleven are passed unchanged to
     * ShortcutIntentHandler inside GEMSdkCall.execute.
     */
    private fun handleShortcutIntent() {
        val carDestination = intent?.extras?.getString("carDestination")
        val pedestrianDestination = intent?.extras?.getString("pedestrianDestination")
        val bikeDestination = intent?.extras?.getString("bikeDestination")
        val truckDestination = intent?.extras?.getString("truckDestination")
        val publicTransportDestination = intent?.extras?.getString("publicTransportDestination")
        val waypoint = intent?.extras?.getString("waypoint")
        val searchText = intent?.extras?.getString("searchText")
        val removeNext = intent?.extras?.getString("removeNext")
        val mute = intent?.extras?.getString("mute")
        val unmute = intent?.extras?.getString("unmute")
        val show = intent?.extras?.getString("show")

        GEMSdkCall.execute(call = {
            shortcutDestinations(
                carDestination,
                this@MapActivity,
                pedestrianDestination,
                bikeDestination,
                truckDestination,
                publicTransportDestination,
                waypoint,
                removeNext,
                searchText,
                mute,
                unmute,
                show
            )
        })
    }

    // endregion DeepLink

    //Stores the pending fragments to be opened/closed when the activity is resumed
    inner class FragmentDispatcher(fragmentActivity: FragmentActivity) : DefaultLifecycleObserver {
        private val lifeCycle: Lifecycle
        private val pendingFragments = ArrayList<Fragment>()

        init {
            lifeCycle = fragmentActivity.lifecycle
        }

        /**
         * Runs on the ON_RESUME event, after the activity's onResume. Pending closes run before
         * pending opens, and the list is cleared afterwards.
         */
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            pendingFragments.forEach { fragment: Fragment ->
                if (fragment is IPendingFragmentAction) {
                    if (fragment.isPendingClose() == true) {
                        fragment.setPendingClose(false)
                        // A close happens only when some fragment sits above the root. At exactly
                        // 2 entries it is the last one, so its sheet is hidden, the menu sheet
                        // when the tag is "NavInfoMenuFragment".
                        if (getBackStackEntryCount() >= 2) {

                            if (getBackStackEntryCount() == 2) // need to hide the panel when it is the last fragment from navinformenu fragments
                                hideBottomPanel(fragment.tag == "NavInfoMenuFragment")

                            removeFragment(fragment)
                            popBackStack(false)
                        }
                    }
                }
            }

            pendingFragments.forEach { fragment: Fragment ->
                if (fragment is IPendingFragmentAction) {
                    if (fragment.isPendingOpen() == true) {

                        fragment.setPendingOpen(false)
                        addFragmentOnTop(fragment, fragment.getFragmentTag())
                    }
                }
            }
            pendingFragments.clear()
        }

        /**
         * Opens at once when resumed; otherwise marks and queues the fragment for
         * FragmentDispatcher.onResume.
         */
        fun dispatchFragment(frag: Fragment, tag: String) {
            if (lifeCycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                addFragmentOnTop(frag, tag)
                return
            }

            if (frag is IPendingFragmentAction) {
                frag.setPendingOpen(true)
                pendingFragments.add(frag)
            }
        }

        /**
         * Mirrors dispatchFragment for closing; when resumed and only the root entry is left,
         * nothing is popped.
         */
        fun popFragment(frag: Fragment) {
            if (lifeCycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                if (getBackStackEntryCount() >= 2) {

                    if (getBackStackEntryCount() == 2) // need to hide the panel when it is the last fragment from navinformenu fragments
                        hideBottomPanel(frag.tag == "NavInfoMenuFragment")

                    removeFragment(frag)
                    popBackStack(false)
                }
                return
            }

            if (frag is IPendingFragmentAction) {
                frag.setPendingClose(true)
                pendingFragments.add(frag)
            }
        }
    }

    enum class TRenderRule {
        NoRender, Automatic, OnDemand
    }

    enum class TVoiceCommand {
        EDriveTo,
        EWalkTo,
        EBikeTo,
        ETruckTo,
        EPublicTransportTo,
        EAddWaypoint,
        ERemoveNextWaypoint,
        ESearch,

        EMuteNavigationSounds,
        EMuteWarningsSounds,
        EMuteAllSounds,

        EUnmuteNavigationSounds,
        EUnmuteWarningsSounds,
        EUnmuteAllSounds,

        EShowWeather,
        EShowNextTrafficEvent
    }

    /**
     * Values are sent as ordinals to onMenuAction, so order matters. EPoiCategorySearch,
     * ENavigateWithLog and EOrbit have no drawer item in onNavigationItemSelected.
     */
    enum class TMenuActionType {
        EMapStyles,
        EOneMapView,
        ETwoTiledMapViewsSameCamera,
        ETwoTiledMapViewsDifferentCameras,
        ETwoOverlappedMapViewsSameCamera,
        ETwoOverlappedMapViewsDifferentCameras,
        EFreeTextSearch,
        EWhatIsNearby,
        EPoiCategorySearch,
        EAddressSearch,
        EPredefinedCarRoute,
        ECustomCarRoute,
        EPredefinedPublicTransportRoute,
        ECustomPublicTransportRoute,
        ENavigateWithLog,
        ENavigateWithGps,
        EOnlineMaps,
        EFlyToLandmark,
        EFlyToArea,
        EFlyToRoute,
        EFlyToRouteInstruction,
        EFlyToTraffic,
        ESetCustomServer,
        ECompass,
        EMapPerspective,
        EVoices,
        EOrbit,
        EFavourites,
        EHistory,
        ESettings,
        EVideoLogs,
        EAddPolyline,
        ERemoveAllPolylines,
        EADASBenchmark
    }
}

/**
 * Each ref starts as "" and ExitDialogStringsLoader fills them. The Triple holds title, positive
 * label and negative label, in that order.
 */
private fun fetchExitDialogTexts(): Triple<String, String, String> {
    val exitApp = Ref.ObjectRef<String>().apply { element = "" }
    val yes = Ref.ObjectRef<String>().apply { element = "" }
    val no = Ref.ObjectRef<String>().apply { element = "" }
    ExitDialogStringsLoader(exitApp, yes, no)()
    return Triple(exitApp.element, yes.element, no.element)
}

/**
 * Invoked inside GEMSdkCall.execute with the recognized text, which may be empty.
 */
private fun handleVoiceSearchResult(spokenText: String) = SpokenSearchAction(spokenText)()

/**
 * Called through GEMSdkCall.execute in onConfigurationChanged with the compass_height size.
 */
private fun nightCompassBitmap(size: Int) = NightCompassBitmapProvider(size)()

private fun dayCompassBitmap(size: Int) = CompassBitmapProvider(size)()

/**
 * The ref is seeded with the given bitmap, and the value left in it after CompassIconLoader runs
 * is returned, possibly null.
 */
private fun compassBitmap(sensorsOn: Boolean, bitmap: Bitmap?, activity: MapActivity, size: Int): Bitmap? {
    val bmp = Ref.ObjectRef<Bitmap?>().apply { element = bitmap }
    CompassIconLoader(sensorsOn, bmp, activity, size)()
    return bmp.element
}

/**
 * Turns a Native.TUIImage ordinal into the drawable used as a waypoint button icon.
 */
private fun getDrawableBitmap(activity: MapActivity, imageId: Int) = GetDrawableBitmapFunction(activity)(imageId)

/**
 * Its result is compared with "== true" in showMapButton, so a null result counts as false.
 */
private fun gpsIconAvailable() = IconDrawableSimulationCheck()

/**
 * Same ref pattern as compassBitmap: the given bitmap is passed in, and whatever
 * ReportEventIconLoader leaves is returned.
 */
private fun reportSocialEventIcon(bitmap: Bitmap?, size: Int): Bitmap? {
    val bmp = Ref.ObjectRef<Bitmap?>().apply { element = bitmap }
    ReportEventIconLoader(bmp, size)()
    return bmp.element
}

/**
 * Same ref pattern, filled by SaveRecordingIconLoader at the requested size.
 */
private fun saveRecordingIcon(bitmap: Bitmap?, size: Int): Bitmap? {
    val bmp = Ref.ObjectRef<Bitmap?>().apply { element = bitmap }
    SaveRecordingIconLoader(bmp, size)()
    return bmp.element
}

/**
 * Passes all twelve arguments to ShortcutIntentHandler in the same order, activity second, and
 * invokes it at once.
 */
private fun shortcutDestinations(
    carDestination: String?, activity: MapActivity, pedestrianDestination: String?, bikeDestination: String?,
    truckDestination: String?, publicTransportDestination: String?, waypoint: String?, removeNext: String?,
    searchText: String?, mute: String?, unmute: String?, show: String?
) = ShortcutIntentHandler(
    carDestination, activity, pedestrianDestination, bikeDestination, truckDestination, publicTransportDestination,
    waypoint, removeNext, searchText, mute, unmute, show
)()

/**
 * Called from mapReady on the UI thread, before WhatsNewLauncher runs.
 */
private fun mapReadyOnMap(activity: MapActivity) = MapActivityCreatedNotifier(activity)()
