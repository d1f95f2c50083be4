/*
 * Runs turn-by-turn guidance for one Route on the car screen and keeps the car host, the shared
 * view models and the phone side in step. The init block starts or attaches navigation in
 * NavigationViewModel and reports the takeover. onCreate registers the back dialog and the host
 * NavigationManager callback, then launches coroutines that collect instruction, camera,
 * navigation, alarm, waypoint and message-bus flows. Each collector updates screen fields and
 * calls invalidate, and onGetTemplate turns those fields into a NavigationTemplate.
 * isNavigationStarted mirrors what the host was last told through updateNavigationManager, and
 * trips reach the host only while it is true; stopNavigation is the shared teardown path.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import android.text.SpannableStringBuilder
import android.text.Spanned
import androidx.activity.addCallback
import androidx.car.app.AppManager
import androidx.car.app.CarContext
import androidx.car.app.CarToast
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.Alert
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.CarText
import androidx.car.app.model.ForegroundCarColorSpan
import androidx.car.app.model.Template
import androidx.car.app.navigation.NavigationManager
import androidx.car.app.navigation.NavigationManagerCallback
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.Trip
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.MapViewModel
import com.cyvelio.magicearth.car_connectivity_plugin.R
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.AppBroadcastHandler
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.Config
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.installDefaultNavigationManagerCallback
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.AlarmModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationInstructionModel
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.cyvelio.magicearth.car_connectivity_plugin.utils.LastNavigationStore
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import kotlinx.coroutines.launch

/**
 * Guidance screen for a single route; when attachToActive is true it joins navigation already
 * running in the view model instead of starting it, and it does not save resume waypoints.
 */
class NavigationScreen(
    carContext: CarContext,
    private val session: AndroidAutoSession,
    private val route: Route,
    private val screenFactory: ScreenFactory,
    attachToActive: Boolean = false
) : GemScreen(carContext) {

    /**
     * Both view models are requested with the session as the ViewModelStoreOwner, so every screen
     * asking the provider with the same owner shares these instances; they are lazy and first
     * touched in init.
     */
    private val viewModel by lazy { ViewModelProvider(session)[NavigationViewModel::class.java] }
    private val mapViewModel by lazy { ViewModelProvider(session)[MapViewModel::class.java] }

    /**
     * True from updateNavigationManager(true) until updateNavigationManager(false) or a failed
     * updateTrip; travel estimate, routing info and trip updates are gated on it.
     */
    private var isNavigationStarted: Boolean = false
    /**
     * Changed only through setLoading, which stamps loadingSinceMs with elapsedRealtime whenever
     * loading turns on, so the instruction watchdog can measure how long loading has lasted.
     */
    private var isLoading: Boolean = false
    private var loadingSinceMs: Long = 0L
    /**
     * Set when the better-route screen is pushed and consumed in onResume to tell the host
     * navigation started again.
     */
    private var isBetterRoutePending: Boolean = false
    /**
     * Latest value of mapViewModel.isDefaultCameraState, passed into the vertical map action strip
     * when the template is rebuilt.
     */
    private var isDefaultCameraState: Boolean = true

    /**
     * Last instruction from the flow, possibly null; read by onGetTemplate and
     * updateTripFromCurrentInstruction.
     */
    private var currentInstruction: NavigationInstructionModel? = null
    /**
     * Alert currently shown through AppManager, kept so that its id can be dismissed later.
     */
    private var currentAlarm: Alert? = null
    /**
     * Icon cache keyed by alarmIconId; -1 means nothing is cached, so the first alarm always
     * builds its icon.
     */
    private var alarmIcon: CarIcon? = null
    private var alarmIconId: Long = -1L

    /**
     * Action icons for alerts are built from resources on first use and then reused for every
     * alert.
     */
    private val thumbUpIcon: CarIcon by lazy { carIconFromRes(R.drawable.ic_thumb_up_24) }
    private val thumbDownIcon: CarIcon by lazy { carIconFromRes(R.drawable.ic_thumb_down_24) }
    private val dismissIcon: CarIcon by lazy { carIconFromRes(R.drawable.ic_close_24) }
    private val deleteIcon: CarIcon by lazy { carIconFromRes(R.drawable.ic_delete_24) }

    private fun carIconFromRes(drawableId: Int): CarIcon =
        CarIcon.Builder(IconCompat.createWithResource(carContext, drawableId)).build()

    private val appManager by lazy {
        carContext.getCarService(AppManager::class.java)
    }

    private val navigationManager by lazy {
        carContext.getCarService(NavigationManager::class.java)
    }

    /**
     * The unit system is read once, when the builder is first used, and stays fixed for this
     * builder afterwards.
     */
    private val templateBuilder by lazy {
        NavigationTemplateBuilder(carContext, viewModel.getUnitSystem())
    }

    /**
     * Runs at construction, before onCreate. A fresh start also stores the waypoints for a later
     * restore; attaching leaves the stored data as it is.
     */
    init {
        if (attachToActive) viewModel.attachToActiveNavigation(route)
        else {
            viewModel.startNavigation(route)
            saveLastNavigationWaypoints()
        }

        // Reports the service as running and the car as having taken over, and closes the main
        // screen's restore prompt if there is a main screen; the safe call skips it when there is
        // none.
        AppBroadcastHandler.notifyServiceStatusUpdated(carContext, true)
        session.mainScreen?.dismissRestorePrompt()
        AppBroadcastHandler.notifyAaTookOver(carContext)

        // Clears the weather highlight and turns on landmark category filtering for
        // follow-position mode; stopNavigation does not turn the filtering off, but the stop
        // button and the navigation-ended bus event do.
        mapViewModel.removeWeatherHighlight()
        mapViewModel.startFilterLandmarkCategoriesInFollowPositionMode()
    }

    /**
     * Rebuilds the bitmap icon only when the alert id changes. Two Received events for alertId 7
     * reuse the first icon even if the second carries a new image. A missing image gives
     * CarIcon.ERROR.
     */
    private fun alarmIconFor(alarm: AlarmModel): CarIcon {
        if (alarm.alertId != alarmIconId) {
            alarmIcon = alarm.image
                ?.let { CarIcon.Builder(IconCompat.createWithBitmap(it)).build() }
                ?: CarIcon.ERROR
            alarmIconId = alarm.alertId
        }
        return alarmIcon ?: CarIcon.ERROR
    }

    /**
     * Without an average speed the subtitle is just the distance. Otherwise distance "300 m" and
     * speed "85 km/h" give "300 m · 85 km/h": speedStart is 8, and when over the limit the span
     * colours characters 8 to 15 with CarColor.SECONDARY.
     */
    private fun alarmSubtitleFor(alarm: AlarmModel): CharSequence {
        val speed = alarm.averageSpeed ?: return alarm.distance
        val sb = SpannableStringBuilder(alarm.distance).append(" · ")
        val speedStart = sb.length
        sb.append(speed)
        if (alarm.isOverSpeedLimit)
            sb.setSpan(ForegroundCarColorSpan.create(CarColor.SECONDARY), speedStart, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    /**
     * Receives host requests. A stop from the host ends navigation, clears resume data and returns
     * to the root screen. Auto drive is ignored while a simulation is already running; otherwise
     * real navigation is stopped and a simulation of the same route is started.
     */
    private val navigationManagerCallback = object : NavigationManagerCallback {
        override fun onStopNavigation() {
            stopNavigation(clearResumeData = true)
            screenManager.popToRoot()
        }

        override fun onAutoDriveEnabled() {
            if (viewModel.isSimulationActive()) return

            viewModel.stopNavigation()
            viewModel.startSimulation(route)
        }
    }

    /**
     * GemCall.execute returns the block's result, and a null result becomes an empty list. The
     * waypoint named AppStrings.departure is dropped, a missing name becomes "" and missing
     * coordinates become 0.0. The store is written only when at least one waypoint is left.
     */
    private fun saveLastNavigationWaypoints() {
        val waypoints = GemCall.execute {
            route.waypoints?.filter { it.name != AppStrings.departure }?.map {
                LastNavigationStore.RestoreWaypoint(
                    it.name ?: "", it.coordinates?.getLatitude() ?: 0.0, it.coordinates?.getLongitude() ?: 0.0
                )
            }
        } ?: emptyList()
        if (waypoints.isNotEmpty()) LastNavigationStore(carContext).save(waypoints)
    }

    override fun onCreate() {
        super.onCreate()

        setMarker("navigation")

        // Back presses on this screen open a yes/no dialog instead of popping. Yes pops the dialog
        // first, then stops navigation with resume data cleared and returns to root; No only pops
        // the dialog.
        carContext.onBackPressedDispatcher.addCallback(this) {
            screenManager.push(
                DialogScreen(
                    carContext,
                    AppStrings.stopCurrentNavigation,
                    listOf(
                        DialogButtonModel(AppStrings.yes) {
                            screenManager.pop()
                            stopNavigation(clearResumeData = true)
                            screenManager.popToRoot()
                        },
                        DialogButtonModel(AppStrings.no) {
                            screenManager.pop()
                        }
                    ),
                    preventScreenPop = true
                )
            )
        }

        // Hides any other routes before drawing this one; any scale change from the map marks the
        // camera as no longer in its default state.
        mapViewModel.hideRoutes()
        mapViewModel.showRoute(route, true)
        mapViewModel.setScaleCallback { mapViewModel.setCameraState(false) }

        // Routes host stop and auto-drive requests to this screen; onDestroy puts back the
        // session's default callback.
        navigationManager.setNavigationManagerCallback(navigationManagerCallback)

        // repeatOnLifecycle(CREATED) runs the block while the screen is at least CREATED and
        // cancels it on destroy; each inner launch collects its flow independently, so a busy flow
        // cannot block the others.
        lifecycleScope.launch {
            this@NavigationScreen.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    viewModel.getInstruction().collect { instruction ->
                        currentInstruction = instruction

                        // A null instruction yields "", which clears the name; the current street
                        // name is what gets passed on as the city name here.
                        val cityName = instruction?.currentStreetName ?: ""

                        mapViewModel.setCurrentCityName(cityName)
                        mapViewModel.updateCurrentRoadCodeBitmap(instruction?.roadCodeImage)

                        // Loading watchdog: with loading set at 1000 ms, an instruction at 1200 ms
                        // (elapsed 200) leaves loading on, while one at 1300 ms (elapsed 300 >
                        // 250) clears it.
                        if (isLoading && instruction != null) {
                            val elapsed = android.os.SystemClock.elapsedRealtime() - loadingSinceMs
                            if (elapsed > LOADING_WATCHDOG_MS) {
                                setLoading(false)
                            }
                        }

                        // Start navigation on the first instruction received
                        if (!isNavigationStarted && instruction != null)
                            // The first non-null instruction tells the host navigation started.
                            // Because updateNavigationManager sets the flag before calling the
                            // host, the trip below is sent in the same pass.
                            updateNavigationManager(true)
                        if (isNavigationStarted)
                            updateTripFromCurrentInstruction()
                        // Asks the host for a fresh template, which onGetTemplate builds from the
                        // fields updated above.
                        invalidate()
                    }
                }

                launch {
                    mapViewModel.isDefaultCameraState().collect {
                        isDefaultCameraState = it
                        invalidate()
                    }
                }

                launch {
                    viewModel.getEvents().collect { event ->
                        when (event) {
                            // Starts following position for a navigation start;
                            // updateNavigationManager does nothing if the host was already told.
                            NavigationEvent.Started -> {
                                mapViewModel.startFollowingPosition(shouldRestore = true, isNavigationStart = true)
                                updateNavigationManager(true)
                            }

                            // The loading trip reaches the host only if navigation was already
                            // started there, since safeUpdateTrip returns early otherwise; the
                            // toast is shown in either case.
                            NavigationEvent.WaitingForGPS -> {
                                setLoading(true)
                                val trip = Trip.Builder().setLoading(true).build()
                                safeUpdateTrip(trip)
                                appManager.showToast(AppStrings.waitingForGps, CarToast.LENGTH_SHORT)
                                invalidate()
                            }

                            // Loading is shown to the host and the street, city and road-code
                            // state is cleared until a new instruction arrives.
                            NavigationEvent.RouteRecalculatingStarted -> {
                                setLoading(true)
                                safeUpdateTrip(Trip.Builder().setLoading(true).build())
                                // Clear the street name, city name and road code badge
                                // while the route is recalculated.
                                mapViewModel.updateCurrentStreetName("")
                                mapViewModel.updateCurrentCityName("")
                                mapViewModel.updateCurrentRoadCodeBitmap(null)
                                invalidate()
                            }

                            // Only clears loading; the next instruction sends a real trip again.
                            NavigationEvent.RouteRecalculatingFinished -> {
                                setLoading(false)
                                invalidate()
                            }

                            // Clears loading and reports the takeover again to the phone side.
                            NavigationEvent.Resumed -> {
                                setLoading(false)
                                invalidate()
                                AppBroadcastHandler.notifyAaTookOver(carContext)
                            }

                            NavigationEvent.DestinationReached -> {
                                // destinationReached = true skips viewModel.stopNavigation, but
                                // resume data is still cleared and the phone is notified.
                                stopNavigation(destinationReached = true, clearResumeData = true)
                                screenManager.popToRoot()
                            }

                            is NavigationEvent.BetterRouteDetected -> {
                                val newRoute = event.route
                                val travelTime = event.travelTime
                                val delay = event.delay
                                val timeGain = event.timeGain
                                // The event's values are copied into locals before the flag is set
                                // and the host is told navigation ended.
                                isBetterRoutePending = true
                                // End navigation in the host while the decision screen is up;
                                // onResume starts it again.
                                updateNavigationManager(false)
                                // When the pushed screen pops and this screen resumes, onResume
                                // sees isBetterRoutePending and restarts host navigation.
                                screenManager.push(
                                    screenFactory.createBetterRouteScreen(
                                        currentRoute = route,
                                        betterRoute = newRoute,
                                        travelTime = travelTime,
                                        delay = delay,
                                        timeGain = timeGain
                                    )
                                )
                            }

                            is NavigationEvent.Error -> {
                                // Clears loading and resends a trip from the last instruction so
                                // the host stops showing loading; the dialog's OK only pops the
                                // dialog, and navigation keeps running.
                                setLoading(false)
                                updateTripFromCurrentInstruction()
                                screenManager.push(
                                    DialogScreen(
                                        carContext,
                                        event.message,
                                        listOf(DialogButtonModel(AppStrings.ok) { screenManager.pop() }),
                                        false
                                    )
                                )
                            }

                            else -> {}
                        }
                    }
                }

                launch {
                    viewModel.getAlarmEvents().collect { event ->
                        when (event) {
                            is AlarmEvent.Received -> {
                                val alarm = event.alarm
                                val icon = alarmIconFor(alarm)
                                val title = alarm.name.ifEmpty { alarm.distance }
                                val subtitle = alarmSubtitleFor(alarm)
                                // The alert id hashes "alertId_subtitle", so alert 42 with
                                // subtitle "300 m" hashes "42_300 m" and a changed distance or
                                // speed gives a new id; Int.MAX_VALUE milliseconds keeps it up
                                // until it is dismissed.
                                val alert = Alert.Builder(
                                    "${alarm.alertId}_$subtitle".hashCode(),
                                    CarText.create(title),
                                    Int.MAX_VALUE.toLong()
                                ).setIcon(icon)
                                // The subtitle is added only when there is a name, because an
                                // empty name already puts the distance into the title.
                                if (alarm.name.isNotEmpty()) alert.setSubtitle(CarText.create(subtitle))
                                // Exactly one action set is added. An own event gets delete, and a
                                // thumbs event gets confirm and deny. Anything else gets dismiss.
                                // Every action also calls dismissAlarm with the same alert id.
                                if (alarm.isOwn) {
                                    alert.addAction(
                                        Action.Builder().setIcon(deleteIcon).setTitle(CarText.create(AppStrings.delete))
                                            .setOnClickListener {
                                                viewModel.deleteEvent(alarm.alertId)
                                                viewModel.dismissAlarm(alarm.alertId)
                                            }.build()
                                    )
                                } else if (alarm.hasThumbsUpAction) {
                                    alert.addAction(
                                        Action.Builder().setIcon(thumbUpIcon).setTitle(CarText.create(AppStrings.stillThere))
                                            .setOnClickListener {
                                                viewModel.confirmEvent(alarm.alertId); viewModel.dismissAlarm(alarm.alertId)
                                            }.build()
                                    )
                                    alert.addAction(
                                        Action.Builder().setIcon(thumbDownIcon).setTitle(CarText.create(AppStrings.notThere))
                                            .setOnClickListener {
                                                viewModel.denyEvent(alarm.alertId); viewModel.dismissAlarm(alarm.alertId)
                                            }.build()
                                    )
                                } else {
                                    alert.addAction(
                                        Action.Builder().setIcon(dismissIcon).setTitle(CarText.create(AppStrings.dismiss))
                                            .setOnClickListener { viewModel.dismissAlarm(alarm.alertId) }.build()
                                    )
                                }

                                // Showing a new alert replaces the stored reference without
                                // dismissing the previous one here.
                                val finalAlert = alert.build()
                                appManager.showAlert(finalAlert)
                                currentAlarm = finalAlert
                            }

                            // A passed alarm removes whatever alert is stored, if any.
                            AlarmEvent.Passed -> dismissCurrentAlarm()
                        }
                    }
                }

                launch {
                    viewModel.getAddWaypointEvent().collect { waypoint ->
                        val waypoints = AppUtils.insertWaypoint(route, waypoint)
                        stopNavigation(shouldNotifyApp = false)
                        LastNavigationStore(carContext).clear()
                        val extraWaypoints = waypoints.subList(1, waypoints.size)
                        screenManager.popToRoot()
                        screenManager.push(screenFactory.createRouteOverviewScreen(extraWaypoints))
                    }
                }

                launch {
                    // Notify the phone that AA took over whenever the phone app starts.
                    FlutterMessageBus.onAppStartedEvent.collect {
                        // Sent on every app-started event, not only the first.
                        AppBroadcastHandler.notifyAaTookOver(carContext)
                    }
                }

                launch {
                    // An end reported by the phone side clears resume data, stops landmark
                    // filtering and returns to root; stopNavigation also broadcasts the end.
                    FlutterMessageBus.onNavigationEndedEvent.collect {
                        stopNavigation(clearResumeData = true)
                        mapViewModel.stopFilterLandmarkCategoriesInFollowPositionMode()
                        screenManager.popToRoot()
                    }
                }

            }
        }

        // Set true while this screen exists; onDestroy sets it back to false.
        Config.isInRouting = true

        // Every dimension is raised to at least 1 pixel, so a zero resource value never reaches
        // setImageSize. The turn image is square, size by size.
        val size = carContext.resources.getDimensionPixelSize(R.dimen.turn_image_size)
            .coerceAtLeast(1)

        val laneImageWidth =
            carContext.resources.getDimensionPixelSize(R.dimen.lane_image_width)
                .coerceAtLeast(1)
        val laneImageHeight =
            carContext.resources.getDimensionPixelSize(R.dimen.lane_image_height)
                .coerceAtLeast(1)

        val turnImageHeight =
            carContext.resources.getDimensionPixelSize(R.dimen.turn_badge_height)
                .coerceAtLeast(1)

        // Screen density in dpi is passed with the pixel sizes to the view model.
        val density = carContext.resources.displayMetrics.densityDpi

        viewModel.setImageSize(
            size,
            size,
            laneImageWidth,
            laneImageHeight,
            turnImageHeight,
            density
        )

    }

    /**
     * Marks the navigation template as the top screen on every resume and consumes a pending
     * better-route decision by restarting host navigation and following position.
     */
    override fun onResume() {
        super.onResume()
        mapViewModel.setIsTopScreenNavigationTemplate(true)

        if (isBetterRoutePending) {
            isBetterRoutePending = false
            updateNavigationManager(true)
            mapViewModel.startFollowingPosition(true)
        }
    }

    /**
     * Teardown order: routing flag off, host told navigation ended, default callback restored,
     * alert dismissed, scale callback removed and map labels cleared.
     */
    override fun onDestroy() {
        super.onDestroy()
        Config.isInRouting = false
        updateNavigationManager(false)
        session.installDefaultNavigationManagerCallback()
        dismissCurrentAlarm()
        mapViewModel.removeScaleCallback()
        mapViewModel.setIsTopScreenNavigationTemplate(false)
        mapViewModel.updateCurrentStreetName("")
        mapViewModel.updateCurrentCityName("")
        mapViewModel.updateCurrentRoadCodeBitmap(null)
    }

    override fun onGetTemplate(): Template {
        // The vertical strip is built only when a follow-position perspective exists; otherwise it
        // is empty and the placeholder below is used.
        val mapFollowPosition = mapViewModel.getMapViewFollowingPositionPerspective()
        val mapVerticalActionStrip = mapFollowPosition?.let {
            viewModel.getVerticalActionStrip(
                mapViewModel.isFollowingPosition(),
                isDefaultCameraState,
                it
            )
        } ?: emptyList()
        val horizontalActionStrip = viewModel.getHorizontalActionStrip(mapViewModel.isFollowingPosition())

        val horizontalActionStripBuilder = ActionStrip.Builder()
        for (model in horizontalActionStrip) {
            val icon = IconCompat.createWithResource(carContext, model.iconId)
            val carIcon = CarIcon.Builder(icon).build()

            // Each listener captures its model; models not matched here do nothing when tapped.
            val action = Action.Builder().setIcon(carIcon).setOnClickListener {
                when (model) {
                    ActionStripModel.Close -> onStopNavigationButtonClick()
                    ActionStripModel.Alert -> onSocialReportButtonClick()
                    ActionStripModel.RouteOverview -> onRouteOverviewButtonClick()
                    ActionStripModel.Search -> onSearchButtonClick()
                    ActionStripModel.SoundOn,
                    ActionStripModel.SoundOff,
                    ActionStripModel.SoundAlert -> onVolumeButtonClick()

                    else -> {}
                }
            }.build()
            horizontalActionStripBuilder.addAction(action)
        }

        val mapVerticalActionStripBuilder = ActionStrip.Builder()
        // PAN is always the first map action, before any model buttons.
        mapVerticalActionStripBuilder.addAction(Action.PAN)
        for (model in mapVerticalActionStrip) {
            val icon = IconCompat.createWithResource(carContext, model.iconId)
            val carIcon = CarIcon.Builder(icon).build()
            val action = Action.Builder().setIcon(carIcon).setOnClickListener {
                when (model) {
                    ActionStripModel.ZoomIn -> onZoomInButtonClick()
                    ActionStripModel.ZoomOut -> onZoomOutButtonClick()
                    ActionStripModel.FollowPosition -> {
                        mapViewModel.startFollowingPosition(true)
                        invalidate()
                    }
                    ActionStripModel.TwoDimensional -> on2DButtonClick()
                    ActionStripModel.ThreeDimensional -> on3DButtonClick()
                    else -> {}
                }
            }.build()
            mapVerticalActionStripBuilder.addAction(action)
        }

        // Add a placeholder action when no buttons are supplied
        if (mapVerticalActionStrip.isEmpty()) {
            // The map strip still starts with Action.PAN, so this adds a second, inert PAN-icon
            // button.
            mapVerticalActionStripBuilder.addAction(
                Action.Builder()
                    .setIcon(CarIcon.PAN)
                    .setOnClickListener {
                    }
                    .build()
            )
        }

        // The horizontal strip gets the same inert PAN-icon button when the view model supplies no
        // actions.
        if (horizontalActionStrip.isEmpty()) {
            horizontalActionStripBuilder.addAction(
                Action.Builder()
                    .setIcon(CarIcon.PAN)
                    .setOnClickListener {
                    }
                    .build()
            )
        }

        // The same purple is used for both the light and the dark variant of the background.
        val purpleColor = ContextCompat.getColor(carContext, R.color.magic_lane_purple)
        val backgroundColor = CarColor.createCustom(purpleColor, purpleColor)
        val navigationTemplateBuilder = NavigationTemplate.Builder()
            .setBackgroundColor(backgroundColor)

        // Travel estimate and routing info appear only after the host has been told navigation
        // started.
        if (isNavigationStarted) {
            currentInstruction?.let {
                // The estimate is optional and skipped when the builder returns null; routing info
                // reflects isLoading.
                templateBuilder.getTravelEstimate(it, route)?.also { travelEstimate ->
                    navigationTemplateBuilder.setDestinationTravelEstimate(travelEstimate)
                }
                val navigationInfo = templateBuilder.getRoutingInfo(it, isLoading)
                navigationTemplateBuilder.setNavigationInfo(
                    navigationInfo
                )
                // Building the template also pushes the current street name to the map view model.
                mapViewModel.updateCurrentStreetName(it.currentStreetName)
            }
        }

        return navigationTemplateBuilder
            .setActionStrip(horizontalActionStripBuilder.build())
            .setMapActionStrip(mapVerticalActionStripBuilder.build())
            .build()
    }

    /**
     * Following again ends route overview; leaving follow mode outside overview switches the map
     * to the 2D perspective.
     */
    override fun onMapFollowChanged(isFollowing: Boolean) {
        if (isFollowing) mapViewModel.setRouteOverviewActive(false)
        if (!isFollowing && !mapViewModel.isRouteOverviewActive())
            mapViewModel.set2DMapPerspective()
        invalidate()
    }

    /**
     * Idempotent: repeated calls with the same value return at once. The flag is set before the
     * host call, so a throwing call still leaves the new value, and the failure is only logged.
     */
    private fun updateNavigationManager(isStarted: Boolean) {
        if (isNavigationStarted == isStarted) return
        isNavigationStarted = isStarted
        try {
            if (isStarted)
                navigationManager.navigationStarted()
            else
                navigationManager.navigationEnded()
        } catch (t: Throwable) {
            GEMLog.info(
                javaClass,
                "[AA][UI] - updateNavigationManager($isStarted) failed: ${t.message}"
            )
        }
    }

    private fun setLoading(value: Boolean) {
        isLoading = value
        if (value) loadingSinceMs = android.os.SystemClock.elapsedRealtime()
    }

    /**
     * Dismisses by the stored alert id and always clears the reference, even when nothing was
     * shown.
     */
    private fun dismissCurrentAlarm() {
        currentAlarm?.let { appManager.dismissAlert(it.id) }
        currentAlarm = null
    }

    /**
     * Same as a host stop, plus turning off landmark category filtering.
     */
    private fun onStopNavigationButtonClick() {
        stopNavigation(clearResumeData = true)
        mapViewModel.stopFilterLandmarkCategoriesInFollowPositionMode()
        screenManager.popToRoot()
    }

    private fun onSocialReportButtonClick() {
        screenManager.push(screenFactory.createSocialReportScreen())
    }

    /**
     * Trips are dropped while the host has not been told navigation started. On a failure the flag
     * is cleared, so the next non-null instruction makes the collector call
     * updateNavigationManager(true) again.
     */
    private fun safeUpdateTrip(trip: Trip) {
        if (!isNavigationStarted) return
        try {
            navigationManager.updateTrip(trip)
        } catch (t: Throwable) {
            GEMLog.info(
                javaClass,
                "[AA][UI] - updateTrip failed. isNavigationStarted=$isNavigationStarted, message=${t.message}"
            )
            isNavigationStarted = false
        }
    }

    /**
     * Does nothing without an instruction or when the builder returns no trip.
     */
    private fun updateTripFromCurrentInstruction() {
        currentInstruction?.let {
            val trip = templateBuilder.getTrip(it, isLoading, route)
            if (trip != null) safeUpdateTrip(trip)
        }
    }

    /**
     * destinationReached skips stopping the view model; shouldNotifyApp false suppresses the
     * broadcast; clearResumeData clears the stored waypoints and resets the navigation-started
     * replay on the bus. Map labels are always cleared and host navigation is ended.
     */
    private fun stopNavigation(
        destinationReached: Boolean = false,
        shouldNotifyApp: Boolean = true,
        clearResumeData: Boolean = false
    ) {
        if (!destinationReached) viewModel.stopNavigation()
        if (clearResumeData) {
            LastNavigationStore(carContext).clear()
            // Drop the cached "navigation started" replay
            FlutterMessageBus.resetNavigationStartedReplay()
        }
        if (shouldNotifyApp) {
            AppBroadcastHandler.notifyNavigationEnded(carContext, clearResumeData)
        }
        mapViewModel.updateCurrentStreetName("")
        mapViewModel.updateCurrentCityName("")
        mapViewModel.updateCurrentRoadCodeBitmap(null)
        // Switches the map to heading mode after guidance stops.
        mapViewModel.setHeadingMode()
        updateNavigationManager(false)
    }

    /**
     * Each of these camera, sound and zoom handlers calls into a view model, and most then call
     * invalidate so the strips show the new state.
     */
    private fun onVolumeButtonClick() {
        viewModel.onVolumeButtonClick()
        invalidate()
    }

    private fun onZoomInButtonClick() = mapViewModel.zoomIn()
    private fun onZoomOutButtonClick() = mapViewModel.zoomOut()

    private fun on2DButtonClick() {
        mapViewModel.set2DFollowingPositionPerspective()
        invalidate()
    }

    private fun on3DButtonClick() {
        mapViewModel.set3DFollowingPositionPerspective()
        invalidate()
    }

    private fun onSearchButtonClick() {
        screenManager.push(
            screenFactory.createSearchScreen(
                reference = mapViewModel.getMapPositionReference(),
                route = route
            )
        )
    }

    /**
     * Enters route overview and centres the map on the route's active part, inset by the centering
     * padding; the next return to follow mode ends the overview.
     */
    private fun onRouteOverviewButtonClick() {
        mapViewModel.setRouteOverviewActive(true)
        val padding = carContext.resources.getDimensionPixelSize(R.dimen.centering_rectangle_padding)
        mapViewModel.centerOnRouteActivePart(route, padding)
    }

    companion object {
        // Minimum time the loading state is kept before an incoming instruction clears it.
        private const val LOADING_WATCHDOG_MS = 250L
    }
}
