/*
 * Turns navigation instructions from the repository into display models for the car screen, and
 * builds the action strip button lists from the sound setting and camera state. Instructions are
 * mapped on a private single-thread dispatcher, which remembers the last visual key and pushes
 * only what the mapper returns for it. Navigation events on that same dispatcher clear the key or
 * the mapper's caches. Waypoints from the Flutter bus are deserialized and re-emitted, and the
 * start, attach and stop calls set the mapper's route before handing off to the repository.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyvelio.magicearth.car_connectivity_plugin.app_connectivity.FlutterMessageBus
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.AlarmRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.NavigationRepository
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import com.cyvelio.magicearth.car_connectivity_plugin.model.ActionStripModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationInstructionModel
import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationSoundSettings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppUtils
import com.lorvonex.sdk.core.EUnitSystem
import com.lorvonex.sdk.d3scene.EMapViewPerspective
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.routesandnavigation.Route
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class NavigationViewModel() : ViewModel() {

    // ----- Repositories -----
    private val navigationRepository = NavigationRepository.getInstance()
    private val alarmRepository = AlarmRepository.getInstance()

    // ----- Settings -----
    private  val unitSystem: EUnitSystem = SettingsRepository.unitSystem

    // ----- Flows -----
    private val _instruction = MutableStateFlow<NavigationInstructionModel?>(null)
    /**
     * Backed by a StateFlow, so a new collector gets the latest value at once and an emission
     * equal to the current value is dropped.
     */
    private val instruction: SharedFlow<NavigationInstructionModel?> = _instruction

    /**
     * There is no replay or buffer, so a waypoint emitted while nothing is collecting is lost.
     */
    private val _addWaypointEvent = MutableSharedFlow<Landmark>()
    private val addWaypointEvent: SharedFlow<Landmark> = _addWaypointEvent

    private val events: SharedFlow<NavigationEvent> = navigationRepository.navigationEvents

    private val alarmEvents: SharedFlow<AlarmEvent> = alarmRepository.alarmEvents

    /**
     * Read and written only from coroutines on conversionDispatcher, whose single thread keeps the
     * instruction and event collectors from touching it at the same time.
     */
    private var lastVisualKey: NavigationInstructionMapper.NavVisualKey? = null
    private val imageFactory = NavigationImageFactory()
    private val mapper = NavigationInstructionMapper(unitSystem, imageFactory)

    /**
     * A single daemon thread, so mapping and event handling run strictly one after another and the
     * thread does not keep the process alive.
     */
    private val conversionDispatcher: ExecutorCoroutineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "AndroidAutoViewModelMapper").apply { isDaemon = true }
    }.asCoroutineDispatcher()

    init {
        viewModelScope.launch(conversionDispatcher) {
            navigationRepository.instruction.collect { navigationInstruction ->
                if (navigationInstruction == null) {
                    // Clearing the key means the next instruction is not compared with visuals
                    // from before the null.
                    lastVisualKey = null
                    _instruction.emit(null)
                    return@collect
                }

                // A null result falls back to a full map and forgets the key. Otherwise the key is
                // kept, and a null model emits nothing, which leaves the last emitted instruction
                // in place.
                val push = mapper.keyedModel(
                    navigationInstruction,
                    lastVisualKey,
                ) ?: run {
                    lastVisualKey = null
                    _instruction.emit(mapper.map(navigationInstruction))
                    return@collect
                }

                lastVisualKey = push.key
                push.model?.let { _instruction.emit(it) }
            }
        }

        // Reset the visual key and invalidate mapper caches on navigation events
        viewModelScope.launch(conversionDispatcher) {
            // Clearing the key means the next instruction is compared against no previous key;
            // finished recalculation also drops route-derived caches, and traffic updates drop
            // only traffic caches.
            events.collect { event ->
                when (event) {
                    is NavigationEvent.RouteRecalculatingStarted,
                    is NavigationEvent.WaitingForGPS -> {
                        lastVisualKey = null
                    }

                    is NavigationEvent.RouteRecalculatingFinished -> {
                        mapper.invalidateRouteCache()
                        lastVisualKey = null
                    }

                    is NavigationEvent.TrafficEventsUpdated -> {
                        mapper.invalidateTrafficCache()
                    }

                    else -> Unit
                }
            }
        }

        // Collect add waypoint event from Flutter
        viewModelScope.launch {
            // Runs on viewModelScope's own dispatcher, not conversionDispatcher; waypoints that
            // fail to deserialize are skipped.
            FlutterMessageBus.onAddWaypointEvent.collect { waypointMap ->
                val landmark = AppUtils.deserializeWaypoint(waypointMap)
                if (landmark != null)
                    _addWaypointEvent.emit(landmark)
            }
        }
    }

    fun getUnitSystem() = unitSystem

    fun getInstruction() = instruction

    fun getAddWaypointEvent() = addWaypointEvent

    fun getEvents() = events

    fun getAlarmEvents() = alarmEvents

    override fun onCleared() {
        super.onCleared()
        // The dispatcher's executor is not owned by viewModelScope, so its thread is shut down
        // here.
        conversionDispatcher.close()
    }

    fun startNavigation(route: Route) {
        // The mapper gets the route before the repository starts, so it is already set when
        // instructions for it arrive.
        mapper.currentRoute = route
        navigationRepository.startNavigation(route)
    }

    fun startSimulation(route: Route, speedMultiplier: Float = 1.0f) {
        mapper.currentRoute = route
        navigationRepository.startSimulation(route, speedMultiplier)
    }

    fun isSimulationActive(): Boolean = navigationRepository.isSimulationActive()

    fun attachToActiveNavigation(route: Route) {
        mapper.currentRoute = route
        navigationRepository.attachToActiveNavigation(route)
    }

    fun stopNavigation() {
        // The mapper's route is cleared together with stopping the repository.
        mapper.currentRoute = null
        navigationRepository.stopNavigation()
    }

    fun setImageSize(
        turnImageWidth: Int,
        turnImageHeight: Int,
        laneImageWidth: Int,
        laneImageHeight: Int,
        badgeHeight: Int,
        badgeDensityDpi: Int,
    ) {
        // Sizes apply to images the factory creates after this call.
        imageFactory.setImageSize(
            turnImageWidth,
            turnImageHeight,
            laneImageWidth,
            laneImageHeight,
            badgeHeight,
            badgeDensityDpi,
        )
        // Alarm images are sized by the turn image width.
        alarmRepository.setAlarmImageSize(turnImageWidth)
    }

    fun getHorizontalActionStrip(isFollowingPosition: Boolean): MutableList<ActionStripModel> {
        // Base order is overview, then Alert while following or Search otherwise, then Close. For
        // example, following with SoundOff gives SoundOff, RouteOverview, Alert, Close.
        val actionStrip = mutableListOf<ActionStripModel>(
            ActionStripModel.RouteOverview,
            if (isFollowingPosition) ActionStripModel.Alert else ActionStripModel.Search,
            ActionStripModel.Close
        )

        // The current sound setting's button is always inserted at index 0, ahead of the base
        // buttons.
        when (navigationRepository.getNavigationSoundSetting()) {
            NavigationSoundSettings.SoundAlertsOnly -> actionStrip.add(
                0,
                ActionStripModel.SoundAlert
            )

            NavigationSoundSettings.SoundOff -> actionStrip.add(
                0,
                ActionStripModel.SoundOff
            )

            NavigationSoundSettings.SoundOn -> actionStrip.add(
                0,
                ActionStripModel.SoundOn
            )
        }
        return actionStrip
    }

    fun getVerticalActionStrip(
        isFollowingPosition: Boolean,
        isDefaultCameraState: Boolean,
        mapViewPerspective: EMapViewPerspective
    ): MutableList<ActionStripModel> {
        val actionStrip = mutableListOf<ActionStripModel>()

        // The perspective toggle offers the opposite of the current perspective, but only while
        // following with the default camera; otherwise the slot recenters. For example, following,
        // default, TwoDimensional gives ThreeDimensional, ZoomIn, ZoomOut.
        actionStrip.add(
            if (isFollowingPosition && isDefaultCameraState) {
                when (mapViewPerspective) {
                    EMapViewPerspective.TwoDimensional -> ActionStripModel.ThreeDimensional
                    EMapViewPerspective.ThreeDimensional -> ActionStripModel.TwoDimensional
                }
            } else {
                ActionStripModel.FollowPosition
            }
        )
        actionStrip.add(ActionStripModel.ZoomIn)
        actionStrip.add(ActionStripModel.ZoomOut)
        return actionStrip
    }

    fun dismissAlarm(alertId: Long) {
        alarmRepository.dismissAlarm(alertId)
    }

    /**
     * These return whatever the alarm repository returns for the given alert id.
     */
    fun confirmEvent(alertId: Long) = alarmRepository.confirmEvent(alertId)

    fun denyEvent(alertId: Long) = alarmRepository.denyEvent(alertId)

    fun deleteEvent(alertId: Long) = alarmRepository.deleteEvent(alertId)

    fun onVolumeButtonClick() {
        // The new setting shows up the next time getHorizontalActionStrip builds the strip.
        navigationRepository.moveToNextNavigationSoundSetting()
    }
}
