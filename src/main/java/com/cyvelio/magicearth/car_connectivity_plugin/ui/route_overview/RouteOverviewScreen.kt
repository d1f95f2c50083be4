/*
 * Builds the car screen that lists the calculated routes beside a map, lets the driver pick one,
 * and pushes a navigation screen for it. The screen's own view model supplies the UI state,
 * selected index and forecast, and a map view model shared with the session draws routes and
 * reports map touches. In onCreate, flow collectors copy these values into fields and call
 * invalidate(), and onGetTemplate reads those fields to rebuild the template. Navigation starts
 * from the GO button, a simulation request, a ten-second timer after routes arrive, or a
 * one-second poll that waits for the position's speed to pass a threshold.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.route_overview

import android.text.Spannable
import android.text.SpannableString
import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.DurationSpan
import androidx.car.app.model.ForegroundCarColorSpan
import androidx.car.app.model.Header
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapController
import androidx.car.app.navigation.model.MapWithContentTemplate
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
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.DialogButtonModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.ui.GemScreen
import com.cyvelio.magicearth.car_connectivity_plugin.ui.ScreenFactory
import com.cyvelio.magicearth.car_connectivity_plugin.ui.dialog.DialogScreen
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.RoutePreferences
import com.lorvonex.sdk.sensordatasource.PositionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * RouteOverviewScreen shows the route(s) calculated between the waypoints
 * and lets the user choose one of them.
 */
class RouteOverviewScreen(
    carContext: CarContext,
    private val session: AndroidAutoSession,
    private val waypoints: List<Landmark>,
    private val preferences: RoutePreferences? = null,
    internal val screenFactory: ScreenFactory
) : GemScreen(carContext) {
    /**
     * Wait between a route result arriving and navigation starting on its own, unless the timer is
     * cancelled first.
     */
    companion object {
        private const val AUTO_START_DELAY_MS = 10_000L
    }

    // ViewModel scoped to this screen.
    internal val viewModel: RouteOverviewViewModel by lazy {
        ViewModelProvider(
            this@RouteOverviewScreen,
            RouteOverviewViewModelFactory(waypoints, preferences)
        )[RouteOverviewViewModel::class.java]
    }

    // Map ViewModel shared with the hosting session.
    private val mapViewModel: MapViewModel by lazy { ViewModelProvider(session)[MapViewModel::class.java] }
    /**
     * Pending auto-start coroutine; each schedule cancels the previous one, so only the latest
     * route result's timer can fire.
     */
    private var autoStartJob: Job? = null
    /**
     * Set by cancelDelayedAutoStart and cleared only when a state with routes arrives; the timer
     * re-checks it after its delay.
     */
    private var autoStartCanceled = false

    // The currently selected route index.
    internal var currentSelectedIndex: Int = 0

    // The current UI state.
    internal var currentUiState: RouteOverviewUiState = RouteOverviewUiState.Loading

    /**
     * Combined value of the auto-start setting and the map-touched flag; it picks the GO button's
     * flag in onGetTemplate.
     */
    internal var isNavigationAutoStartEnabled = false

    /**
     * getDimension returns pixels as a float; toInt truncates it for use as map framing padding.
     */
    val padding by lazy {
        carContext.resources.getDimension(R.dimen.centering_rectangle_padding).toInt()
    }

    /**
     * Keeps repeated start attempts, for example a timer and a simulation request, from stacking
     * more than one disclaimer dialog.
     */
    private var isShowingDialog: Boolean = false

    // The state and index the map was last framed for.
    private var lastFramedState: RouteOverviewUiState? = null
    /**
     * Starts at -1, which no selected index equals, so the first completed state always frames the
     * map.
     */
    private var lastFramedIndex = -1

    override fun onCreate() {
        super.onCreate()

        // Global routing flag; it stays true until onDestroy clears it.
        Config.isInRouting = true

        // Collected for the whole lifecycle, not only while started, so a simulation request while
        // stopped still calls startNavigation.
        lifecycleScope.launch {
            FlutterMessageBus.onRequestStartSimulation.collect {
                startNavigation()
            }
        }

        // Everything inside repeatOnLifecycle is cancelled on stop and restarted on the next
        // start.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Clearing this on each start makes the next completed state reframe the map, even
                // if the state and index are unchanged.
                lastFramedState = null
                launch {
                    viewModel.routeOverviewUiState.collect {
                        currentUiState = it
                        onRouteStateChangedForAutoStart(it, this@repeatOnLifecycle)
                        invalidate()
                    }
                }

                launch {
                    // The first index collected after each start is not a user choice, so only
                    // later values cancel the pending auto start.
                    var isInitialSelection = true

                    viewModel.selectedIndex.collect {
                        currentSelectedIndex = it

                        if (!isInitialSelection) {
                            cancelDelayedAutoStart()
                        }

                        isInitialSelection = false

                        invalidate()
                    }
                }

                // Only non-null forecasts are passed on; a null value leaves the map's current
                // forecast in place.
                launch {
                    viewModel.routeForecast.collect {
                        if (it != null) {
                            mapViewModel.presentWeatherForecast(it)
                        }
                    }
                }

                // Auto start stays enabled only while the setting is on
                // and the user has not touched the map.
                combine(
                    mapViewModel.isMapTouched(),
                    flowOf(viewModel.isNavigationAutoStartEnabled)
                ) { isMapTouched, autoStartEnabledInSettings ->
                    autoStartEnabledInSettings && !isMapTouched
                }
                    .collect {
                        // A false value, meaning the setting is off or the map was touched, also
                        // kills any timer that is already counting down.
                        isNavigationAutoStartEnabled = it
                        if (!it) {
                            cancelDelayedAutoStart()
                        }
                        invalidate()
                    }
            }
        }

        // Called once per screen creation, after the collectors are launched.
        mapViewModel.adjustMoveEventForRoutePreview()

        // Independent of the ten-second timer: this path starts navigation only when the position
        // shows movement.
        handleAutoStartNavigationWhenMoving()
    }

    /**
     * Rebuilt on every invalidate(); all inputs come from the fields the collectors in onCreate
     * keep current.
     */
    override fun onGetTemplate(): Template {
        val mapTemplateBuilder = MapWithContentTemplate.Builder()

        val listBuilder = ListTemplate.Builder()
        // Header with the routes title and a back action.
        val header = Header.Builder().setTitle(AppStrings.routes).setStartHeaderAction(Action.BACK).build()
        listBuilder.setHeader(header)

        // This strip, with search and GO, is attached to the template only in the completed state,
        // so loading and error views show neither button.
        val goActionStripBuilder = ActionStrip.Builder()

        val searchButtonIcon = CarIcon.Builder(
            IconCompat.createWithResource(
                carContext,
                ActionStripModel.Search.iconId
            )
        ).build()

        val searchButton = Action.Builder()
            .setIcon(searchButtonIcon)
            .setOnClickListener(::onSearchButtonClick)
            .build()

        goActionStripBuilder.addAction(searchButton)

        // go button
        goActionStripBuilder.addAction(
            Action.Builder()
                .setTitle("GO!")
                .setFlags(
                    if (isNavigationAutoStartEnabled)
                        Action.FLAG_DEFAULT
                    else
                        Action.FLAG_PRIMARY
                )
                .setOnClickListener { startNavigation() }
                .build()
        )

        // The three states choose between an error message, a spinner, or the list of route rows.
        when (currentUiState) {
            is RouteOverviewUiState.Error -> {
                val error = (currentUiState as RouteOverviewUiState.Error).message

                listBuilder.setLoading(false)

                // An empty error message falls back to the waiting-for-internet text.
                val itemList: ItemList =
                    ItemList.Builder().setNoItemsMessage(error.ifEmpty { AppStrings.waitingForInternet })
                        .build()
                listBuilder.setSingleList(itemList)
            }

            is RouteOverviewUiState.Loading -> {
                listBuilder.setLoading(true)
            }

            is RouteOverviewUiState.RouteCalculationDone -> {
                val uiState = currentUiState as RouteOverviewUiState.RouteCalculationDone
                val calculatedRoutes = uiState.routes
                val unitSystem = uiState.unitSystem

                // Update rows with latest data
                val rows = calculatedRoutes?.mapIndexed { index, rd ->
                    val distanceWithUnit =
                        AppUtils.createDistance(rd.totalDistance, unitSystem)

                    // The text "· · ·" has five characters; the spans below fill index 0 with the
                    // duration and index 4 with the distance, and index 2 stays as a visible
                    // separator dot.
                    val durationRowText =
                        SpannableString("\u00b7 \u00b7 \u00b7").apply {
                            setSpan(
                                DurationSpan.create(rd.totalTime),
                                0,
                                "\u00b7".count(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            // Start is 1 + 3 = 4 and end is 5, so the distance covers only the
                            // last dot.
                            setSpan(
                                DistanceSpan.create(distanceWithUnit),
                                1 + "·· ".count(),
                                "· · ·".count(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )

                            // Colours only the duration character; the colour is chosen from the
                            // view model's route list by this row's index.
                            setSpan(
                                ForegroundCarColorSpan.create(AppUtils.getRouteDurationTextColor(viewModel.calculatedRoutes,index)),
                                0,
                                1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }

                    // Tapping a row only updates the view model; the new index returns through the
                    // selectedIndex collector, which cancels auto start and invalidates.
                    val rowBuilder = Row.Builder()
                        .setTitle(rd.etaText)
                        .addText(durationRowText)
                        .setOnClickListener { viewModel.setSelectedIndex(index) }

                    // Add the radio button (select icon) if there are multiple routes.
                    if (calculatedRoutes.size > 1) {
                        // With a single route no image is set, so the list shows no radio buttons.
                        if (index == currentSelectedIndex) {
                            rowBuilder.setImage(
                                CarIcon.Builder(
                                    IconCompat.createWithResource(
                                        carContext,
                                        R.drawable.ic_radio_button_checked_24
                                    )
                                )
                                    .setTint(CarColor.DEFAULT).build()
                            )
                        } else {
                            rowBuilder.setImage(
                                CarIcon.Builder(
                                    IconCompat.createWithResource(
                                        carContext,
                                        R.drawable.ic_radio_button_unchecked_24
                                    )
                                )
                                    .setTint(CarColor.DEFAULT)
                                    .build()
                            )
                        }
                    }
                    rowBuilder.build()
                }

                // A null route list leaves this list empty rather than failing.
                val itemListBuilder = ItemList.Builder().apply {
                    rows?.forEach { addItem(it) }
                }

                listBuilder.setLoading(false).setSingleList(itemListBuilder.build())

                // Runs when the routes or the selected index change, so the selected route index
                // reaches the map after each selection change.
                if (viewModel.calculatedRoutes.isNotEmpty() &&
                    (uiState !== lastFramedState || currentSelectedIndex != lastFramedIndex)
                ) {
                    // Records what was framed so that later invalidations with the same state
                    // object and index do not reframe or redraw the routes.
                    lastFramedState = uiState
                    lastFramedIndex = currentSelectedIndex
                    mapViewModel.showRoutes(
                        viewModel.calculatedRoutes,
                        currentSelectedIndex,
                        padding
                    )
                }
                // Set inside this branch so the buttons appear only once routes exist.
                mapTemplateBuilder.setActionStrip(goActionStripBuilder.build())
            }
        }

        // Create the map action strip with a pan button and the actions present on the screen.
        val mapActionStripBuilder = ActionStrip.Builder().addAction(Action.PAN)

        // Map the actions in map strip action to the corresponding action in the action strip.
        viewModel.getVerticalActionStrip().forEach { item ->
            val icon = IconCompat.createWithResource(carContext, item.iconId)
            val iconCarIcon = CarIcon.Builder(icon).build()
            // Only zoom in, zoom out and route overview have handlers; any other model item builds
            // a button whose click does nothing.
            val action = Action.Builder().setIcon(iconCarIcon).setOnClickListener {
                when (item) {
                    ActionStripModel.ZoomIn -> {
                        onZoomInButtonClick()
                    }

                    ActionStripModel.ZoomOut -> {
                        onZoomOutButtonClick()
                    }

                    ActionStripModel.RouteOverview -> {
                        onCenterOnRoutesButtonClick()
                    }

                    else -> {
                        // Do nothing for other actions
                    }
                }
            }.build()
            mapActionStripBuilder.addAction(action)
        }

        // The map controller carries the pan action first, followed by the view model's vertical
        // actions.
        return mapTemplateBuilder.setMapController(
            MapController.Builder().setMapActionStrip(mapActionStripBuilder.build()).build()
        )
            .setContentTemplate(listBuilder.build()).build()
    }

    /**
     * Undoes what onCreate set up: the routing flag, any pending timer and the shared map-touched
     * flag, so the next screen starts untouched.
     */
    override fun onDestroy() {
        super.onDestroy()

        Config.isInRouting = false
        cancelDelayedAutoStart()
        mapViewModel.setIsMapTouched(false)
    }

    /**
     * Returns at once while a dialog from this screen is still open.
     */
    private fun showDisclaimerNotAcceptedDialog() {
        if (isShowingDialog) return
        isShowingDialog = true

        val message = AppStrings.disclaimerNotAgreedDialogMessage

        // OK button closes the dialog and asks the app to show the disclaimer.
        val positiveButton = AppStrings.ok
        // The OK handler is the only place the guard flag is cleared; it pops the dialog before
        // sending the broadcast.
        val onOkClick = {
            isShowingDialog = false
            screenManager.pop()
            AppBroadcastHandler.notifyShowDisclaimer(carContext)
        }

        // The final argument, true, is passed to DialogScreen with the message and the single OK
        // button.
        screenManager.push(
            DialogScreen(
                carContext,
                message,
                listOf(
                    DialogButtonModel(
                        positiveButton,
                        onOkClick
                    )
                ),
                true
            )
        )
    }

    /**
     * Handle zoom in button click.
     */
    private fun onZoomInButtonClick() {
        // Marking the map as touched makes the combined flow turn auto start off and cancel any
        // pending timer.
        mapViewModel.zoomIn()
        mapViewModel.setIsMapTouched(true)
    }

    /**
     * Handle zoom out button click.
     */
    private fun onZoomOutButtonClick() {
        mapViewModel.zoomOut()
        mapViewModel.setIsMapTouched(true)
    }

    /**
     * Handle center on routes button click.
     * Centers the map on displaying all the calculated routes.
     */
    private fun onCenterOnRoutesButtonClick() {
        // Unlike zooming, this does not mark the map as touched, so auto start stays as it was.
        if (viewModel.calculatedRoutes.isEmpty()) return

        mapViewModel.showRoutes(viewModel.calculatedRoutes, currentSelectedIndex, padding)
    }

    /**
     * Handle search button click.
     * Opens the SearchScreen with the map position reference from the current map state
     * and the selected route.
     */
    private fun onSearchButtonClick() {
        val routesSize = viewModel.calculatedRoutes.size
        // An index outside the route list, including when the list is empty, leaves the click
        // without effect.
        if (currentSelectedIndex in 0 until routesSize) {
            screenManager.push(
                screenFactory.createSearchScreen(
                    mapViewModel.getMapPositionReference(),
                    viewModel.calculatedRoutes[currentSelectedIndex]

                )
            )
        }
    }

    /**
     * Runs for every UI state emitted while started, with the repeatOnLifecycle scope, so its
     * timer dies when the screen stops.
     */
    internal fun onRouteStateChangedForAutoStart(
        state: RouteOverviewUiState,
        scope: CoroutineScope
    ) {
        // True only for a completed state whose route list is non-null and non-empty; loading,
        // error, null and empty lists all cancel.
        val hasAnyRoute =
            (state as? RouteOverviewUiState.RouteCalculationDone)?.routes?.isNotEmpty() == true
        if (hasAnyRoute) {
            autoStartCanceled = false
            scheduleDelayedAutoStart(scope)
        } else {
            cancelDelayedAutoStart()
        }
    }

    /**
     * Does nothing when the setting is off or the map has already been touched, so such states
     * never start a timer.
     */
    private fun scheduleDelayedAutoStart(scope: CoroutineScope) {
        if (!viewModel.isNavigationAutoStartEnabled || mapViewModel.isMapTouched().value) return

        autoStartJob?.cancel()
        autoStartJob = scope.launch {
            delay(AUTO_START_DELAY_MS)
            // The cancel flag and the state are both checked again after the wait, because either
            // can change during those ten seconds.
            if (autoStartCanceled) return@launch
            if (currentUiState !is RouteOverviewUiState.RouteCalculationDone) return@launch

            startNavigation()
        }
    }

    /**
     * Sets the flag before cancelling so that a timer which has already finished its delay still
     * sees the cancellation.
     */
    internal fun cancelDelayedAutoStart() {
        autoStartCanceled = true
        autoStartJob?.cancel()
        autoStartJob = null
    }

    /**
     * Reads the setting again on every call, so changing it stops the polling at the next tick.
     */
    private fun handleAutoStartNavigationWhenMoving() {
        val autoStartNavSetting =
            SettingsRepository.getIntValue(Settings.NavigationAutostart)
        if (autoStartNavSetting == 2) {
            // Starts only when the position is valid, its speed exceeds the threshold, and at
            // least one route exists; otherwise it checks again a second later.
            if (PositionService.position?.let { it.isValid() && it.speed > 1.1111112f } == true &&
                viewModel.calculatedRoutes.isNotEmpty()
            )
                startNavigation()
            else
                scheduleStartNavigationWhenMoving()
        }
    }

    /**
     * Launched in lifecycleScope, so the polling loop ends when the screen is destroyed.
     */
    private fun scheduleStartNavigationWhenMoving() {
        lifecycleScope.launch {
            delay(1000)
            // Repeatedly check if the device is moving and start the navigation if it is
            handleAutoStartNavigationWhenMoving()
        }
    }

    private fun startNavigation() {
        // The index is read once here, so the bounds check and the route lookup below use the same
        // value.
        val selectedRouteIndex = currentSelectedIndex

        val routesSize = viewModel.calculatedRoutes.size
        if (selectedRouteIndex in 0 until routesSize) {
            // When this check returns true, the disclaimer dialog is shown and no navigation
            // screen is pushed.
            if (AppUtils.checkDisclaimerAgreeStatus(carContext)) {
                showDisclaimerNotAcceptedDialog()
                return
            }

            // Pushed on top of this screen, with the same factory passed on to the navigation
            // screen.
            screenManager.push(
                screenFactory.createNavigationScreen(
                    viewModel.calculatedRoutes[selectedRouteIndex],
                    screenFactory
                )
            )
        }
    }
}
