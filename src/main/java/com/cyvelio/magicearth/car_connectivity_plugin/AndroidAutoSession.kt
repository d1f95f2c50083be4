/*
 * Runs the car-screen session for the map app. onCreate starts the map SDK and the repositories,
 * gives MapViewModel a GL surface adapter and registers the surface callback. Once the adapter
 * creates its default map view, the session sets up drawing, position following, styling and the
 * speed and alarm services. The SurfaceCallback passes the host's surface, area and gesture events
 * to the adapter that MapViewModel holds, and the position and alarm listeners send speed,
 * speed-limit and over-speed warnings back into that view model. The session is its own lifecycle
 * observer and ViewModelStoreOwner, so its view models live as long as it does; onDestroy clears
 * them and removes the listeners. Navigate intents go through checkIntent both at screen creation
 * and on later intents.
 */
package com.cyvelio.magicearth.car_connectivity_plugin

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Surface

import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.Screen
import androidx.car.app.ScreenManager
import androidx.car.app.Session
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import androidx.car.app.connection.CarConnection
import androidx.car.app.navigation.NavigationManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.CarSessionEvents
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.registerBroadcastListeners
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.AlarmRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.ForecastRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationSoundSettings
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.position.CarHardwareController
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.main.MainScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.NavigationViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.CarAppNotificationHandler
import com.cyvelio.magicearth.car_connectivity_plugin.utils.IntentHandler
import com.cyvelio.magicearth.car_connectivity_plugin.utils.LocationUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.NavigationSoundManager
import com.cyvelio.magicearth.car_connectivity_plugin.utils.SceneObjects
import com.cyvelio.magicearth.car_connectivity_plugin.utils.SoundUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.StoragePaths
import com.cyvelio.magicearth.car_connectivity_plugin.utils.WarningTone
import com.lorvonex.sdk.androidauto.GemGlSurfaceAdapter
import com.lorvonex.sdk.androidauto.GemSurfaceContainerAdapter
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.MapDetails
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.SdkSettings
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.d3scene.Animation
import com.lorvonex.sdk.d3scene.EAnimation
import com.lorvonex.sdk.routesandnavigation.AlarmListener
import com.lorvonex.sdk.routesandnavigation.AlarmService
import com.lorvonex.sdk.sensordatasource.PositionData
import com.lorvonex.sdk.sensordatasource.PositionListener
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.PermissionsHelper
import com.lorvonex.sound.SoundUtils as SdkSoundUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class AndroidAutoSession: Session(), DefaultLifecycleObserver, ViewModelStoreOwner {
  companion object {
    private const val TAG = "AndroidAutoSession"
    /**
     * Five minutes: 5 * 60 * 1000 = 300000 ms, the shortest gap allowed between two audible
     * over-speed warnings in onHighSpeed.
     */
    private const val SPEED_WARNING_INTERVAL_MS = 5 * 60 * 1000L

    /** Bundled world-map version. */
    private val BUNDLED_WORLD_MAP_VERSION: Pair<Short, Short> = Pair(7, 271)
  }

  /**
   * Null until registerAlarmService stores a produced service. ensureNavigationServicesRegistered
   * reads null as "not registered", and onDestroy releases the service and sets the field back to
   * null.
   */
  @Volatile private var alarmService: AlarmService? = null

  /**
   * Time of the last warning that actually played. Null means none has played yet, so the first
   * warning is never held back. A warning that the settings silence does not restart the interval.
   */
  private var lastSpeedWarningTimestamp: Long? = null
  /**
   * Keeps the notification permission request to at most one per session, even when the projection
   * connection is reported several times.
   */
  private var hasRequestedNotificationPermission = false

  // Tracks whether the PositionService listener is currently registered.
  @Volatile private var positionListenerRegistered: Boolean = false

  // Tracks whether onSurfaceAvailable has fired this session. Used by onResume to
  // register the surface callback again if no surface has arrived yet.
  @Volatile private var surfaceEverAvailable: Boolean = false

  /**
   * When true, the auto-drive replay of a persisted navigation is suppressed.
   */
  @Volatile internal var ignoreAutoDriveReplay: Boolean = false

  /**
   * Owned by this session and cleared in onDestroy, so the view models created through it are
   * released with the session.
   */
  private val _viewModelStore = ViewModelStore()
  override val viewModelStore: ViewModelStore get() = _viewModelStore
  /**
   * Read through MapViewModel on each access, not cached. It is null until onCreate calls
   * setGemMapSurfaceAdapter, which is why every caller below uses a safe call and drops the event
   * when it is null.
   */
  private val surfaceAdapter: GemGlSurfaceAdapter?
    get() = mapViewModel.getGemMapSurfaceAdapter()

  /**
   * Resolved through this session's own store, so each access for the session's lifetime returns
   * the same instance, and the instance ends when the store is cleared.
   */
  internal val mapViewModel: MapViewModel by lazy { ViewModelProvider(this)[MapViewModel::class.java] }
  val navigationViewModel: NavigationViewModel by lazy { ViewModelProvider(this)[NavigationViewModel::class.java] }

  private val mapStyleController: MapStyleController by lazy {
    MapStyleController(carContext, mapViewModel)
  }

  internal val carHardware: CarHardwareController by lazy { CarHardwareController(carContext) }

  /**
   * Builds the screens, the main screen among them, with this session and its carContext.
   */
  internal val screenFactory: ScreenFactory by lazy { ScreenFactory(this, carContext) }

  /**
   * Set in onCreateScreen and null before that. showNoValidSubscriptionDialogScreen waits on its
   * readiness through this field.
   */
  internal var mainScreen: MainScreen? = null
    private set

  /**
   * Receives SDK position updates once ensureNavigationServicesRegistered adds it. Invalid fixes
   * are dropped. Movement speed is always passed on, while current speed and the speedometer
   * update only while the map follows the position.
   */
  private val positionListener = object : PositionListener() {
      override fun onNewPosition(value: PositionData) {
          if (!value.isValid()) return
          mapViewModel.updateMovement(value.speed)
          if (mapViewModel.isFollowingPosition()) {
              mapViewModel.updateCurrentSpeed(value.speed)
              mapViewModel.showSpeedometer()
          }
      }
  }

  /**
   * Host car services, fetched from carContext on first use and then reused.
   */
  internal val screenManager: ScreenManager by lazy { carContext.getCarService(ScreenManager::class.java) }
  internal val appManager: AppManager by lazy { carContext.getCarService(AppManager::class.java) }
  internal val navigationManager: NavigationManager by lazy { carContext.getCarService(NavigationManager::class.java) }
  private val intentHandler: IntentHandler by lazy { IntentHandler(this) }
  internal val carAppNotificationHandler: CarAppNotificationHandler by lazy { CarAppNotificationHandler(carContext) }

  /**
   * Registered with AppManager by registerSurfaceCallback. Each host event goes to the current
   * surface adapter; if that adapter is still null, the event is lost.
   */
  private val carSurfaceCallback = object : SurfaceCallback {
      override fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
          // Set first, so onResume stops registering the callback again once any surface has
          // arrived.
          surfaceEverAvailable = true
          GEMLog.info(
              TAG,
              "[Surface] onSurfaceAvailable " +
                  "${surfaceContainer.width}x${surfaceContainer.height}@${surfaceContainer.dpi}dpi " +
                  "(adapter=${surfaceAdapter != null}, " +
                  "carContext density=${carContext.resources.displayMetrics.densityDpi})",
          )
          // The speed panel sizes are read again from the current carContext resources before the
          // adapter gets the surface and starts drawing.
          applySpeedPanelDimensions("onSurfaceAvailable")
          // Wraps the host's SurfaceContainer in the SDK's container type. Each getter reads the
          // container again on every call instead of copying its values.
          surfaceAdapter?.onSurfaceAvailable(object : GemSurfaceContainerAdapter() {
              override fun getSurface(): Surface? = surfaceContainer.surface
              override fun getWidth(): Int = surfaceContainer.width
              override fun getHeight(): Int = surfaceContainer.height
              override fun getDpi(): Int = surfaceContainer.dpi
          })
      }

      override fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
          GEMLog.info(TAG, "[Surface] onSurfaceDestroyed")
          surfaceAdapter?.onSurfaceDestroyed()
      }

      override fun onStableAreaChanged(stableArea: Rect) {
          // The view model gets the stable area before the adapter does, so both work from the
          // same rectangle.
          mapViewModel.onStableAreaChanged(stableArea)
          surfaceAdapter?.onStableAreaChanged(stableArea)
      }

      override fun onVisibleAreaChanged(visibleArea: Rect) {
          surfaceAdapter?.onVisibleAreaChanged(visibleArea)
      }

      override fun onScroll(distanceX: Float, distanceY: Float) {
          // A scroll of zero in both directions never reaches the map.
          if (distanceX == 0f && distanceY == 0f) return
          surfaceAdapter?.onScroll(distanceX, distanceY)
      }

      override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
          surfaceAdapter?.onScale(focusX, focusY, scaleFactor)
      }

      override fun onFling(velocityX: Float, velocityY: Float) {
          surfaceAdapter?.onFling(velocityX, velocityY)
      }
  }

  /**
   * Main-looper handler that runs TTS setup on the main thread. onDestroy removes its pending
   * posts.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Whatever thread this callback arrives on, SoundUtils.setup is posted to the main looper.
   */
  private val ttsPlayerInitListener = object : SdkSoundUtils.ITTSPlayerInitializationListener {
      override fun onTTSPlayerInitialized() {
          mainHandler.post {
              SoundUtils.setup(carContext)
          }
      }
      // A failed initialisation is ignored, and sound setup then does not run through this
      // listener.
      override fun onTTSPlayerInitializationFailed() {}
  }

  /**
   * Entry point from the host. It returns the main screen, which it also keeps in mainScreen.
   */
  override fun onCreateScreen(intent: Intent): Screen {
      // Reports the intent action to the session-events listener, if one is set; with no listener
      // nothing is reported.
      CarSessionEvents.listener?.onSessionCreated(intent.action)
      // A newly added observer is brought up to the lifecycle's current state, so onCreate below
      // runs from this call, before the main screen is built.
      lifecycle.addObserver(this)
      // The app is still loading: the main screen is made after this, so the intent waits for it.
      checkIntent(intent, true)
      return screenFactory.createMainScreen().also { mainScreen = it }
  }

  /**
   * Intents that arrive while the session already runs are handled with isLoading false, unlike
   * the first one in onCreateScreen.
   */
  override fun onNewIntent(intent: Intent) {
      super.onNewIntent(intent)
      checkIntent(intent, false)
  }

  override fun onCarConfigurationChanged(newConfiguration: Configuration) {
      super.onCarConfigurationChanged(newConfiguration)
      // The style controller receives every car configuration change and decides from it whether
      // the map style must change.
      mapStyleController.onCarConfigurationChanged(newConfiguration)
  }

  fun applyCurrentMapStyle() {
      mapStyleController.applyCurrentMapStyle()
  }

  /**
   * Any Throwable is caught and logged, so a failed registration does not end onCreate; onResume
   * tries again while no surface has arrived.
   */
  private fun registerSurfaceCallback(reason: String) {
      try {
          appManager.setSurfaceCallback(carSurfaceCallback)
          GEMLog.info(TAG, "[Surface] setSurfaceCallback dispatched ($reason)")
      } catch (e: Throwable) {
          GEMLog.error(TAG, "[Surface] setSurfaceCallback failed ($reason): $e")
      }
  }

  /**
   * Reads nine dimension resources as pixel sizes from carContext and passes them in a fixed
   * order, which must match the parameter order of updateSpeedPanelDimensions. Runs in onCreate
   * and again each time a surface becomes available.
   */
  private fun applySpeedPanelDimensions(trigger: String) {
      GEMLog.info(
          TAG,
          "[Surface] applySpeedPanelDimensions ($trigger): " +
              "carContext density=${carContext.resources.displayMetrics.densityDpi}",
      )
      mapViewModel.updateSpeedPanelDimensions(
          carContext.resources.getDimensionPixelSize(R.dimen.current_speed_outer_circle_radius),
          carContext.resources.getDimensionPixelSize(R.dimen.current_speed_inner_circle_radius),
          carContext.resources.getDimensionPixelSize(R.dimen.current_speed_text_size),
          carContext.resources.getDimensionPixelSize(R.dimen.current_speed_unit_text_size),
          carContext.resources.getDimensionPixelSize(R.dimen.speed_limit_outer_circle_radius),
          carContext.resources.getDimensionPixelSize(R.dimen.speed_limit_inner_circle_radius),
          carContext.resources.getDimensionPixelSize(R.dimen.speed_limit_text_size),
          carContext.resources.getDimensionPixelSize(R.dimen.speed_panel_margin),
          carContext.resources.getDimensionPixelSize(R.dimen.current_street_name_text_size)
      )
  }

  /**
   * Runs after a successful SDK init. Only an installed map version whose major and minor both
   * equal BUNDLED_WORLD_MAP_VERSION turns on automatic map updates with a progress listener. Any
   * other pair, or null when no map version is reported, turns them off and clears the running
   * flag.
   */
  private fun updateRoadMapIfBundledVersion() {
      // Queries the SDK through GemCall.execute and returns the major/minor pair, or null if
      // mapVersion is null; null never equals the bundled pair.
      val currentVersion = GemCall.execute {
          MapDetails().mapVersion?.let { Pair(it.major, it.minor) }
      }
      if (currentVersion != BUNDLED_WORLD_MAP_VERSION) {
          GEMLog.info(TAG, "[AA][MAP] - world map $currentVersion, auto-update stays off")
          SettingsRepository.setBundledWorldMapUpdateRunning(false)
          SdkSettings.setAllowAutoMapUpdate(false)
          return
      }
      GEMLog.info(TAG, "[AA][MAP] - world map is the bundled $currentVersion, updating")
      // The running flag is set before updates are allowed and is cleared only when an update
      // completes with error code 0; an update that fails leaves it true.
      SettingsRepository.setBundledWorldMapUpdateRunning(true)
      // With postOnMain set to false, the callbacks are not posted to the main thread.
      val mapProgressListener = ProgressListener.create(
          onStarted = { GEMLog.info(TAG, "[AA][MAP] - road map update started") },
          onCompleted = { mapErrorCode, _ ->
              GEMLog.info(TAG, "[AA][MAP] - road map update finished: ${GemError.getMessage(mapErrorCode)}")
              if (mapErrorCode == 0) {
                  // Update finished successfully - clear the running flag.
                  SettingsRepository.setBundledWorldMapUpdateRunningUnchecked(false)
              }
          },
          postOnMain = false
      )
      SdkSettings.setAllowAutoMapUpdate(true, roadMapAutoUpdateListener = mapProgressListener)
  }

  /**
   * Runs once, from the lifecycle. The SDK is started before anything that uses it, and the
   * repositories are initialised before their getInstance calls. The adapter is set on the view
   * model before the surface callback is registered, so the first surface event can reach it.
   */
  override fun onCreate(owner: LifecycleOwner) {
      installDefaultNavigationManagerCallback()

      // Runs when SDK initialisation completes; only error code 0 leads to the map-version check.
      val onInitializeProgress = ProgressListener.create(onCompleted = { error_code, _ ->
          GEMLog.info(TAG, "SDK initialization completed with error code: $error_code")
          if (error_code == 0) updateRoadMapIfBundledVersion()
      })

      // A non-zero return means init failed: a toast is shown, the car app is finished, and none
      // of the setup below runs.
      if (GemSdk.initSdkWithDefaults(carContext, internalPath = StoragePaths.getInternalPath(carContext), listener = onInitializeProgress, appVariant = 84934912) != 0) {
          appManager.showToast(AppStrings.generalError, CarToast.LENGTH_LONG)
          carContext.finishCarApp()
          return
      }

      // Initialize SettingsRepository
      SettingsRepository.initialize()
      SettingsRepository.applyMobileDataSettings()
      SettingsRepository.applyUnitSystem()

      // The listener covers a TTS player that becomes ready later, and the direct check covers one
      // that is already ready, so setup runs in either case.
      SdkSoundUtils.addTTSPlayerInitializationListener(ttsPlayerInitListener)
      if (SoundPlayingService.ttsPlayerIsInitialized) {
          SoundUtils.setup(carContext)
      }

      NavigationRepository.initialize()
      AlarmRepository.initialize()
      ForecastRepository.initialize()

      // Apply sound settings from persisted config
      NavigationSoundManager.refreshFromSettings()
      // Both calls use the instance that AlarmRepository.initialize created above.
      AlarmRepository.getInstance().refreshFromSettings()
      AlarmRepository.getInstance().onSessionStarted()

      // Tone files are extracted on the IO dispatcher, away from the main thread; the job belongs
      // to the lifecycle scope and is cancelled with it.
      lifecycleScope.launch(Dispatchers.IO) { SoundUtils.ensureTonesExtracted(carContext) }

      // From here on, surfaceAdapter is non-null for the rest of the session.
      mapViewModel.setGemMapSurfaceAdapter(GemGlSurfaceAdapter(carContext))
      applySpeedPanelDimensions("onCreate")
      registerSurfaceCallback("onCreate")

      // Read speed warning tolerances from repository
      val speedWarningToleranceInBuiltUpAreas = SettingsRepository.getDoubleValue(Settings.SpeedWarningToleranceInBuiltUpAreas)
      val speedWarningToleranceOutsideBuiltUpAreas = SettingsRepository.getDoubleValue(Settings.SpeedWarningToleranceOutsideBuiltUpAreas)
      // Runs when the adapter creates its default map view. The subscription status is read once
      // per call. It decides the watermark and dialog, whether the speedometer shows on follow,
      // and whether the position and alarm services are registered here.
      surfaceAdapter?.onDefaultMapViewCreated = { mapView ->
          val isSubscriptionAvailable = AppUtils.checkSubscriptionStatus(carContext)
          mapView.setWatermarkLogoVisibility(false)

          mapViewModel.initBasicShapeDrawer(mapView)
          mapViewModel.initCustomDrawing()
          mapViewModel.scheduleInitialMapSetup()

          if (!isSubscriptionAvailable) {
              // Without a subscription, the app icon is drawn as a square bitmap of the logo size
              // and shown as the logo, but only if the drawable loads; the blocking dialog follows
              // either way.
              val watermarkLogoSize = carContext.resources.getDimensionPixelSize(R.dimen.magic_lane_logo_size)
              val watermarkLogoBitmap = ContextCompat.getDrawable(carContext, R.drawable.ic_app_icon)?.toBitmap(watermarkLogoSize, watermarkLogoSize)
              if (watermarkLogoBitmap != null) {
                  mapViewModel.showLorvoNexLogo(watermarkLogoBitmap)
              }
              showNoValidSubscriptionDialogScreen()
          }

          lifecycleScope.launch { collectFavoritesUpdates() }
          lifecycleScope.launch { NavigationRepository.getInstance().setCurrentNavigationState() }
          mapView.setOnEnterFollowingPosition {
              (screenManager.top as? GemScreen)?.onMapFollowChanged(true)
              // When following starts, the speedometer needs location permission and a
              // subscription; the top screen is told first, if it is a GemScreen.
              mapViewModel.onEnterFollowingPosition()
              if (LocationUtils.checkLocationPermission(carContext) && isSubscriptionAvailable) {
                  mapViewModel.showSpeedometer()
              }
          }
          mapView.setOnExitFollowingPosition {
              (screenManager.top as? GemScreen)?.onMapFollowChanged(false)
              mapViewModel.onExitFollowingPosition()
          }
          GemCall.postAsync {
              // Following is turned on without animation through the SDK's post, and then the GPS
              // position and speedometer are adjusted for the new mode.
              mapView.followPosition(true, Animation(EAnimation.None))
              onVisibleAreaChanged()
          }
          SceneObjects.setCustomGPSArrow(carContext)
          if (isSubscriptionAvailable) {
              ensureNavigationServicesRegistered(
                  speedWarningToleranceInBuiltUpAreas,
                  speedWarningToleranceOutsideBuiltUpAreas
              )
          }
          val configuration = carContext.resources.configuration
          mapStyleController.applyMapStyleForInitialMapView(configuration)
      }

      // Every later visible-area change from the adapter runs the same adjustment.
      surfaceAdapter?.onVisibleAreaChanged = {
          onVisibleAreaChanged()
      }

      AppStrings.setupUIStrings()
      registerBroadcastListeners()
      // Starts the session's long-running coroutines on the lifecycle scope with the tolerances
      // read above.
      SessionJobs(this, speedWarningToleranceInBuiltUpAreas, speedWarningToleranceOutsideBuiltUpAreas).launchAll(lifecycleScope)
      lifecycleScope.launch {
          // The collection runs only while the session is STARTED and begins again from the
          // current connection type each time it is started.
          repeatOnLifecycle(Lifecycle.State.STARTED) {
              CarConnection(carContext).type.asFlow().collect { connectionType ->
                  if (connectionType == CarConnection.CONNECTION_TYPE_PROJECTION) {
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                          navigationManager.navigationStarted()
                      }
                      ensureNavigationServicesRegistered(
                          speedWarningToleranceInBuiltUpAreas,
                          speedWarningToleranceOutsideBuiltUpAreas
                      )
                      checkNotificationPermission()
                  }
                  carAppNotificationHandler.updateCarAppsNotification(
                      connectionType == CarConnection.CONNECTION_TYPE_PROJECTION,
                  )
              }
          }
      }
  }

  override fun onResume(owner: LifecycleOwner) {
      // Re-present the active navigation when the session resumes on MainScreen
      // while a trip is in progress.
      lifecycleScope.launch {
          val navigationRepository = NavigationRepository.getInstance()
          if (!navigationRepository.isTripActive()) return@launch
          if (screenManager.top !is MainScreen) return@launch
          val route = navigationRepository.getActiveNavigationRoute() ?: return@launch
          presentActiveNavigation(route)
      }
      // Car GPS streaming is refreshed on every resume, with the trigger named for logging.
      carHardware.refreshCarGpsStreaming("onResume")

      // If no surface has arrived this session yet, register the surface callback again.
      if (!surfaceEverAvailable) {
          registerSurfaceCallback("onResume — no surface received yet")
      }
  }

  override fun onDestroy(owner: LifecycleOwner) {
      // The store is cleared first, so both view models are cleared before the map is released
      // below.
      _viewModelStore.clear()
      carHardware.stop()
      mapViewModel.releaseMap()
      carAppNotificationHandler.eraseNotification()
      AppBroadcastHandler.unregisterAllReceivers(carContext)
      SdkSoundUtils.removeTTSPlayerInitializationListener(ttsPlayerInitListener)
      // Drops any TTS setup still queued by ttsPlayerInitListener, so it cannot run after
      // teardown.
      mainHandler.removeCallbacksAndMessages(null)
      // The SDK listener is removed and the alarm service released through GemCall.execute.
      // Resetting the flag and the field means a later ensureNavigationServicesRegistered would
      // register both again.
      GemCall.execute {
          PositionService.removeListener(positionListener)
          positionListenerRegistered = false
          alarmService?.release()
          alarmService = null
      }
      AlarmRepository.getInstance().onSessionEnded()
      SoundUtils.releaseTonePlayer()
      super.onDestroy(owner)
  }

  /**
   * Sends new tolerances to the existing alarm service: true applies to built-up areas and false
   * to areas outside them. With no service registered yet nothing changes, and
   * registerAlarmService later uses the values passed to it.
   */
  fun updateSpeedWarningTolerance(speedWarningToleranceInBuiltUpAreas: Double, speedWarningToleranceOutsideBuiltUpAreas: Double) = GemCall.execute {
      alarmService?.setOverSpeedThreshold(speedWarningToleranceInBuiltUpAreas, true)
      alarmService?.setOverSpeedThreshold(speedWarningToleranceOutsideBuiltUpAreas, false)
  }

  /**
   * Only the navigate and directions actions are handled, and only with an active subscription;
   * other actions, and any intent without a subscription, are ignored. A non-null landmark from
   * the handler opens a route overview with that single destination.
   */
  fun checkIntent(intent: Intent, isLoading: Boolean) {
      when (intent.action) {
          CarContext.ACTION_NAVIGATE, "androidx.car.app.action.DIRECTIONS" -> {
              if (AppUtils.checkSubscriptionStatus(carContext))
              {
                  intentHandler.handleIntent(intent, isLoading) { landmark ->
                      landmark?.let {
                          when (intent.action) {
                              CarContext.ACTION_NAVIGATE, "androidx.car.app.action.DIRECTIONS" ->
                                  startRouteOverview(listOf(it))
                              else -> Unit
                          }
                      }
                  }
              }
          }
      }
  }

  /**
   * Waits for the main screen's readiness before pushing, so the dialog ends up above it; if
   * mainScreen is null, there is no wait. The dialog's only button finishes the car app.
   */
  fun showNoValidSubscriptionDialogScreen() = lifecycleScope.launch {
      mainScreen?.isReady()?.await()
      screenManager.push(
          DialogScreen(
              carContext, AppStrings.noSubscriptionAvailableDialogMessage,
              listOf(DialogButtonModel(AppStrings.close, { carContext.finishCarApp() }))
              , true
          )
      )
  }

  /**
   * Re-applies the map layers, the favourites layer among them, each time the phone reports that
   * they changed; the last report is replayed to a new map view.
   */
  private suspend fun collectFavoritesUpdates() {
      // Errors from the upstream flow go to MapViewModelMapLayersErrorHandler instead of straight
      // to the launching coroutine, and each update is applied through the collector on the view
      // model.
      FlutterMessageBus.onMapLayersChanged
          .catch { MapViewModelMapLayersErrorHandler()(this, it) }
          .collect(MapViewModelMapLayersCollector(lifecycleScope, mapViewModel))
  }

  /**
   * Called from the adapter's visible-area callback and after following begins. The GPS position
   * on screen is always adjusted, while the speedometer appears only when the map follows and a
   * subscription exists.
   */
  private fun onVisibleAreaChanged() {
      mapViewModel.adjustGpsPositionOnScreen()
      if (mapViewModel.isFollowingPosition() && AppUtils.checkSubscriptionStatus(carContext)) {
          mapViewModel.showSpeedometer()
      }
  }

  /**
   * Does nothing below Android 13, where POST_NOTIFICATIONS is granted without a runtime request.
   * The flag is set before the request, so any later call in the session does nothing, whatever
   * the user answered. The result is passed on only when nothing was rejected.
   */
  fun checkNotificationPermission() = GemCall.execute {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return@execute
      if (!PermissionsHelper.hasPermission(carContext, Manifest.permission.POST_NOTIFICATIONS) && !hasRequestedNotificationPermission) {
          hasRequestedNotificationPermission = true
          carContext.requestPermissions(listOf(Manifest.permission.POST_NOTIFICATIONS))
          { approved, rejected ->
              if (rejected.isEmpty()) {
                  PermissionsHelper.onRequestPermissionsResult(approved, rejected)
              }
          }
      }
  }

  // Maps the persisted sound setting index to a NavigationSoundSettings value, defaulting to SoundOn.
  private fun getSoundSettingUnchecked(): NavigationSoundSettings {
      // Example: index 1 gives SoundAlertsOnly, while -1 or 3 fall outside the list and getOrElse
      // returns SoundOn.
      val soundEnableType = SettingsRepository.getIntValueUnchecked(Settings.SoundEnableType)
      val soundSettings = listOf(
          NavigationSoundSettings.SoundOn,
          NavigationSoundSettings.SoundAlertsOnly,
          NavigationSoundSettings.SoundOff
      )
      return soundSettings.getOrElse(soundEnableType) { NavigationSoundSettings.SoundOn }
  }

  /**
   * Can be called many times, from the map-view callback and on each projection connection. The
   * flag and the null check keep the listener and the alarm service from being added twice. If
   * produce returns null, the next call tries again.
   */
  fun ensureNavigationServicesRegistered(
      speedWarningToleranceInBuiltUpAreas: Double,
      speedWarningToleranceOutsideBuiltUpAreas: Double
  ) {
      if (!positionListenerRegistered) {
          PositionService.addListener(positionListener, EDataType.Position)
          positionListenerRegistered = true
      }
      if (alarmService == null) {
          registerAlarmService(
              speedWarningToleranceInBuiltUpAreas,
              speedWarningToleranceOutsideBuiltUpAreas
          )
      }
  }

  private fun registerAlarmService(
      speedWarningToleranceInBuiltUpAreas: Double,
      speedWarningToleranceOutsideBuiltUpAreas: Double
  ) {
      // Speed-limit reports update the panel only while the map follows the position; over-speed
      // reports are throttled and can be silenced by settings.
      val alarmListener = object : AlarmListener() {
          override fun onSpeedLimit(speed: Double, limit: Double, isInCity: Boolean) {
              if (mapViewModel.isFollowingPosition()) {
                  mapViewModel.updateSpeedLimit(limit)
                  mapViewModel.showSpeedometer()
              }
          }
          override fun onHighSpeed(limit: Double, isInCity: Boolean) {
              val now = System.currentTimeMillis()
              // Throttle example: after a warning played at t=0 ms, a report at t=120000 is
              // dropped (120000 < 300000) and one at t=300000 passes. The check runs before the
              // SDK call.
              if (lastSpeedWarningTimestamp != null && now - lastSpeedWarningTimestamp!! < SPEED_WARNING_INTERVAL_MS) return
              // The speed-limits setting, sound mode SoundOff or a warnings volume of 0 each
              // silence the warning. Only when all pass is the timestamp stored and the critical
              // tone played with its spoken text.
              GemCall.execute {
                  if (!SettingsRepository.getBooleanValueUnchecked(Settings.SpeedLimits)) return@execute
                  if (getSoundSettingUnchecked() == NavigationSoundSettings.SoundOff) return@execute
                  if (NavigationSoundManager.warningsVolume == 0) return@execute
                  lastSpeedWarningTimestamp = now
                  SoundUtils.playWarning(WarningTone.CRITICAL, AppStrings.mindYourSpeed, carContext)
              }
          }
      }
      // produce may return null; the thresholds are then skipped and alarmService stays null.
      val service = AlarmService.produce(alarmListener)
      service?.setOverSpeedThreshold(speedWarningToleranceInBuiltUpAreas, true)
      service?.setOverSpeedThreshold(speedWarningToleranceOutsideBuiltUpAreas, false)
      // Both thresholds are set before the service is stored, so updateSpeedWarningTolerance and
      // onDestroy only ever see a configured service.
      alarmService = service
  }
}
