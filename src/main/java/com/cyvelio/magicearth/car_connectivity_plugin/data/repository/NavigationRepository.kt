/*
 * Wraps one NavigationService in a process-wide singleton that starts, re-attaches to, takes over
 * and stops real or simulated navigation along a Route. SDK callbacks arrive through a single
 * NavigationListener and IRouteListener and are turned into NavigationEvent values on an ordered
 * event bus. The latest instruction is kept in a StateFlow, and AlarmRepository is told about
 * starts, instruction updates, route updates and stops. Voice output is gated by the sound setting
 * stored in SettingsRepository and by NavigationSoundManager's volume. initialize() requires
 * SettingsRepository to be initialized first, and getInstance() throws until initialize() has run.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import com.cyvelio.magicearth.car_connectivity_plugin.model.NavigationSoundSettings
import com.cyvelio.magicearth.car_connectivity_plugin.model.Settings
import com.cyvelio.magicearth.car_connectivity_plugin.ui.navigation.NavigationEvent
import com.cyvelio.magicearth.car_connectivity_plugin.utils.AppStrings
import com.cyvelio.magicearth.car_connectivity_plugin.utils.NavigationSoundManager
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.SoundPlayingService
import com.lorvonex.sdk.routesandnavigation.ERouteTransportMode
import com.lorvonex.sdk.routesandnavigation.NavigationInstruction
import com.lorvonex.sdk.routesandnavigation.NavigationListener
import com.lorvonex.sdk.routesandnavigation.NavigationService
import com.lorvonex.sdk.routesandnavigation.Route
import com.lorvonex.sdk.routesandnavigation.IRouteListener
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Manages the native navigation lifecycle.
 */
class NavigationRepository private constructor() {

    companion object {
        /**
         * Passed to notifyRouteUpdated by the recalculation callback, which receives no details
         * value of its own.
         */
        private const val NO_UPDATE_DETAILS = 0
        const val DEFAULT_SIMULATION_SPEED = 1f

        @Volatile
        private var instance: NavigationRepository? = null

        /**
         * Clamps the multiplier to the SDK's range, or falls back to 1 when that range is
         * unusable: with min 0.5 and max 4, a request of 10 gives 4; with min 0, or with max below
         * min, any request gives DEFAULT_SIMULATION_SPEED.
         */
        fun clampSimulationSpeed(speedMultiplier: Float, min: Float, max: Float): Float =
            if (min <= 0f || max < min) DEFAULT_SIMULATION_SPEED else speedMultiplier.coerceIn(min, max)

        fun getInstance(): NavigationRepository {
            return instance
                ?: throw IllegalStateException("NavigationRepository not initialized. Call initialize() first.")
        }

        /**
         * Double-checked locking: the unlocked check skips synchronization once the instance
         * exists, and the check inside the lock stops two racing threads from both constructing
         * it. Repeated calls are no-ops.
         */
        fun initialize() {
            if (!SettingsRepository.isInitialized) {
                throw IllegalStateException("SettingsRepository must be initialized before initializing NavigationRepository")
            }
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = NavigationRepository()
                    }
                }
            }
        }
    }

    /**
     * Set by startSession, attachToActiveNavigation and setCurrentNavigationState, and cleared by
     * stopNavigation.
     */
    var currentRoute: Route? = null
        private set

    /**
     * Reset to null whenever a session starts or is re-attached, so an instruction from the
     * previous route is not shown for the new one.
     */
    private val _instruction = MutableStateFlow<NavigationInstruction?>(null)
    val instruction: StateFlow<NavigationInstruction?> = _instruction


    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the scope that the event bus
     * runs on.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val eventBus = OrderedEventBus<NavigationEvent>(scope)

    /**
     * A flow of navigation events for callbacks and one-off events.
     */
    val navigationEvents: SharedFlow<NavigationEvent> = eventBus.events

    /**
     * The stored Settings.SoundEnableType integer is an index into this list, so its order defines
     * both the stored values and the cycle used by moveToNextNavigationSoundSetting.
     */
    private val soundSettingsList = listOf(
        NavigationSoundSettings.SoundOn,
        NavigationSoundSettings.SoundAlertsOnly,
        NavigationSoundSettings.SoundOff,
    )

    private val navigationService = NavigationService()

    /**
     * Callbacks are matched by position; the comment above each argument names the callback it
     * fills.
     */
    private val navigationListener = NavigationListener.create(
        // onStarted
        {
            eventBus.send(NavigationEvent.Started)
            AlarmRepository.getInstance().onNavigationStarted()
        },
        // onNavInstructionsUpdated
        {
            _instruction.value = it
            AlarmRepository.getInstance().onNavigationInstructionUpdated()
        },
        // onDestinationPointReached
        { landmark ->
           // Reports the coordinates of the reached waypoint.
           val coords = GemCall.execute {
                // If the landmark has no coordinates, or the call yields null, no WaypointReached
                // event is sent.
                val coordinates = landmark.coordinates
                coordinates?.let { c -> Pair(c.getLatitude(), c.getLongitude()) }
            }
            if (coords != null) {
                eventBus.send(NavigationEvent.WaypointReached(coords.first, coords.second))
            }
        },
        // onDestinationReached
        { eventBus.send(NavigationEvent.DestinationReached) },
        // onError
        {
            // These status codes are not reported as errors.
            if (it == GemError.NoError) return@create
            if (it == GemError.Cancel) return@create
            // Any other code becomes an Error event that carries GemError's message text rather
            // than the numeric code.
            eventBus.send(NavigationEvent.Error(GemError.getMessage(it)))
        },
        // onRecalculationFinish
        { notifyRouteUpdated(NO_UPDATE_DETAILS) },
        // onRouteOptionsUpdated
        { _, details -> notifyRouteUpdated(details) },
        // onPlayVoice
        { sound ->
            if (getNavigationSoundSetting() == NavigationSoundSettings.SoundOn &&
                NavigationSoundManager.voiceVolume > 0) {
                // Runs only in SoundOn with a voice volume above zero, so both SoundAlertsOnly and
                // SoundOff silence instructions. Playback preferences are rebuilt from the current
                // volume for every sound.
                GemCall.execute {
                    val preferences =
                        NavigationSoundManager.preferencesForVolume(NavigationSoundManager.voiceVolume)
                    SoundPlayingService.play(
                        sound,
                        NavigationSoundManager.soundPlayingListener,
                        preferences
                    )
                }
            }
        },
        // isSound
        true,
        // onStatusUpdated
        { status ->
            GEMLog.info(this::class.java, "[AA][NAV] - navigation status: $status")
            // Each status is logged and mapped to an event by NavigationEvent.forStatus.
            eventBus.send(NavigationEvent.forStatus(status))
        },
        // onBetterRouteFound
        { route, deltaLen, deltaTime, deltaSecs ->
            eventBus.send(NavigationEvent.BetterRouteDetected(route, deltaLen, deltaTime, deltaSecs))
            // The event is sent whatever the sound setting. The spoken notice plays in SoundOn and
            // in SoundAlertsOnly, unlike instructions. The time gain is split by
            // GemUtil.getTimeText into two parts, which are joined with a space and inserted into
            // AppStrings.alternativeRoute.
            GemCall.execute {
                val timeText = GemUtil.getTimeText(deltaSecs)
                if (getNavigationSoundSetting() != NavigationSoundSettings.SoundOff &&
                    NavigationSoundManager.voiceVolume > 0
                ) {
                    SoundPlayingService.playText(
                        String.format(AppStrings.alternativeRoute, "${timeText.first} ${timeText.second}"),
                        NavigationSoundManager.soundPlayingListener,
                        NavigationSoundManager.preferencesForVolume(NavigationSoundManager.voiceVolume)
                    )
                }
            }
        }
    )

    /**
     * Attached to every route this repository takes over; it posts TrafficEventsUpdated and always
     * returns true.
     */
    private val routeListener = object : IRouteListener() {
        override fun onRouteTrafficEventsUpdated(statusCode: Int): Boolean {
            eventBus.send(NavigationEvent.TrafficEventsUpdated)
            return true
        }
    }

    /**
     * Recalculation and route-option updates both end here. The details value is only logged, and
     * every call emits RouteRecalculatingFinished and notifies AlarmRepository.
     */
    private fun notifyRouteUpdated(details: Int) {
        GEMLog.info(this::class.java, "[AA][NAV] - route updated, details=$details")
        eventBus.send(NavigationEvent.RouteRecalculatingFinished)
        AlarmRepository.getInstance().onRouteUpdated()
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Starts real navigation for a route.
     *
     * @param route Route to navigate.
     */
    fun startNavigation(route: Route) = startSession(route, simulate = false)

    /**
     * Starts simulated navigation along a route.
     */
    fun startSimulation(route: Route, speedMultiplier: Float = DEFAULT_SIMULATION_SPEED) =
        startSession(route, simulate = true, speedMultiplier = speedMultiplier)

    /**
     * Steps run in this order: the route is recorded and its listener attached, the old
     * instruction is cleared, and any session on navigationListener is cancelled before the new
     * one starts, so only one session uses that listener. The returned status is only logged and
     * is never sent as an event.
     */
    private fun startSession(
        route: Route,
        simulate: Boolean,
        speedMultiplier: Float = DEFAULT_SIMULATION_SPEED,
    ) = GemCall.execute {
        currentRoute = route
        route.routeListener = routeListener
        _instruction.value = null

        navigationService.cancelNavigation(navigationListener)

        val status = startUnchecked(route, simulate, speedMultiplier)

        GEMLog.info(this::class.java, "[AA][NAV] - start(simulate=$simulate) -> $status ${GemError.getMessage(status)}")
    }

    /**
     * Shared by startSession and attachToActiveNavigation, which call it inside GemCall.execute.
     * It returns the SDK status code, and only the simulation path uses and clamps the multiplier.
     */
    private fun startUnchecked(route: Route, simulate: Boolean, speedMultiplier: Float): Int {
        val service = navigationService
        val listener = navigationListener
        return if (simulate) {
            service.startSimulationWithRoute(
                route,
                listener,
                ProgressListener.create(),
                clampSimulationSpeedUnchecked(speedMultiplier)
            )
        } else {
            service.startNavigationWithRoute(route, listener, ProgressListener.create())
        }
    }

    fun isSimulationActive(): Boolean {
        // A null result from GemCall.execute is reported as false; isNavigationActive and
        // isTripActive do the same.
        return GemCall.execute { navigationService.isSimulationActive(navigationListener) } ?: false
    }

    /**
     * Reads the service's current min and max multipliers on every call and delegates to
     * clampSimulationSpeed.
     */
    private fun clampSimulationSpeedUnchecked(speedMultiplier: Float): Float {
        val service = navigationService
        return clampSimulationSpeed(
            speedMultiplier,
            service.simulationMinSpeedMultiplier,
            service.simulationMaxSpeedMultiplier
        )
    }

    /**
     * Re-attaches navigation listeners/state to an already-running navigation/simulation.
     */
    fun attachToActiveNavigation(route: Route) = GemCall.execute {
        currentRoute = route
        route.routeListener = routeListener
        _instruction.value = null

        // Unlike startSession, the mode is queried and the session cancelled through overloads
        // without navigationListener. The session is then restarted in the same mode with this
        // repository's listener.
        val simulating = navigationService.isSimulationActive()
        // The playback multiplier is kept only while simulating. It stays null when not simulating
        // or when there is no data source or playback, and then the default of 1 is used before
        // clamping.
        val speedMultiplier = if (simulating) {
            PositionService.dataSource?.playback?.speedMultiplier
        } else {
            null
        }
        navigationService.cancelNavigation()

        val status = startUnchecked(route, simulating, speedMultiplier ?: DEFAULT_SIMULATION_SPEED)
        GEMLog.info(
            this::class.java,
            "[AA][NAV] - attach(simulate=$simulating, speed=$speedMultiplier) -> $status ${GemError.getMessage(status)}"
        )
    }

    /**
     * Takes over a trip already running in the shared SDK session (started on the phone): its
     * route becomes the current route and reports traffic updates to this repository.
     */
    fun setCurrentNavigationState() {
        // Does nothing when no trip is active or the route has no positive distance. Unlike
        // attachToActiveNavigation, it neither restarts the session nor clears the instruction.
        if (!isTripActive()) return
        val route = getActiveNavigationRoute() ?: return
        GemCall.execute {
            currentRoute = route
            route.routeListener = routeListener
        }
    }

    fun isNavigationActive(): Boolean {
        return GemCall.execute { navigationService.isNavigationActive(navigationListener) } ?: false
    }

    fun isTripActive(): Boolean {
        return GemCall.execute { navigationService.isTripActive(navigationListener) } ?: false
    }

    /**
     * Returns the route currently set on the native navigation service, if it has a positive total distance.
     */
    fun getActiveNavigationRoute(): Route? = GemCall.execute {
        // A route whose time-distance is missing or whose total distance is zero is treated as no
        // route.
        navigationService.getNavigationRoute()?.takeIf {
            val td = it.getTimeDistance(true)
            td != null && td.totalDistance > 0
        }
    }

    fun setNavigationRoadBlock(length: Int) = GemCall.execute {
        navigationService.setNavigationRoadBlock(length, -1, navigationListener)
    }

    /**
     * Falls back to Car when there is no current route, it has no preferences, or the call yields
     * null.
     */
    fun getNavigationTransportMode(): ERouteTransportMode =
        GemCall.execute { currentRoute?.preferences?.transportMode } ?: ERouteTransportMode.Car

    fun stopNavigation() = GemCall.execute {
        // The route listener is detached and the route cleared before cancelling, so no traffic
        // events reach a stopped session. Pending sounds are cancelled, and Stopped is sent last.
        currentRoute?.routeListener = null
        currentRoute = null
        AlarmRepository.getInstance().onNavigationStopped()
        SoundPlayingService.cancel(NavigationSoundManager.soundPlayingListener)

        navigationService.cancelNavigation(navigationListener)
        eventBus.send(NavigationEvent.Stopped)
    }

    // Navigation Sound Methods
    fun getNavigationSoundSetting(): NavigationSoundSettings {
        // Maps the stored index to a setting: 1 gives SoundAlertsOnly, while an out-of-range value
        // such as 5 falls back to SoundOn.
        val navSoundSettingIndex = SettingsRepository.getIntValue(Settings.SoundEnableType)
        return if (navSoundSettingIndex in soundSettingsList.indices) {
            soundSettingsList[navSoundSettingIndex]
        } else {
            NavigationSoundSettings.SoundOn
        }
    }

    fun getNavigationSoundSettingUnchecked(): NavigationSoundSettings {
        // Same mapping as getNavigationSoundSetting, but read through
        // SettingsRepository.getIntValueUnchecked.
        val navSoundSettingIndex = SettingsRepository.getIntValueUnchecked(Settings.SoundEnableType)
        return if (navSoundSettingIndex in soundSettingsList.indices) {
            soundSettingsList[navSoundSettingIndex]
        } else {
            NavigationSoundSettings.SoundOn
        }
    }

    fun moveToNextNavigationSoundSetting() {
        val currentSetting = getNavigationSoundSetting()
        // Cycles SoundOn, SoundAlertsOnly, SoundOff and back: from SoundOff, index 2 plus 1 gives
        // 3, which is not below the size of 3, so it wraps to 0.
        var nextSettingIndex: Int = soundSettingsList.indexOf(currentSetting) + 1
        if (nextSettingIndex >= soundSettingsList.size || nextSettingIndex < 0) {
            nextSettingIndex = 0
        }
        // Only the index is stored; getNavigationSoundSetting maps it back through
        // soundSettingsList.
        SettingsRepository.setIntValue(Settings.SoundEnableType.settingId, nextSettingIndex)
    }
}
