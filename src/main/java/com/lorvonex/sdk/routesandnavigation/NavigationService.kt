package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.sensordatasource.DataSource
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * Main service that provides functionalities for route calculation, navigation (real guidance and simulated) and management.
 */
class NavigationService : GemNativeObj() {

    /**
     * Returns the simulation minimal speed multiplier.
     */
    val simulationMinSpeedMultiplier: Float
        get() = simulationMinSpeedMultiplier()

    /**
     * Returns the simulation maximum speed multiplier.
     */
    val simulationMaxSpeedMultiplier: Float
        get() = simulationMaxSpeedMultiplier()

    /**
     * Returns all possible intermediate waypoint drop parameters.
     */
    val intermediateWaypointDropParameters: ArrayList<Parameter>
        get() = intermediateWaypointDropParameters()

    /** Returns the details about the downloaded data. */
    val transferStatistics: TransferStatistics?
        get() = transferStatistics()

    /**
     * Start a new guidance navigation to the provided destination (using default route preferences).
     * Only one navigation may be executed at a time. If not explicitly stopped (cancelNavigation),
     * the new request will override the current running one.
     * @param destination   Start a new guidance navigation to this destination.
     * @param navigationListener The listener which will provide status information and navigation instructions.
     * @param progressListener  The listener which will provide operation progress updates.
     * @param routePreferences    Route settings to use for this navigation.
     * @param positionSource Representation the data source with the generated events during guidance.
     * @return Indicates if the operation was successfully finalized.
     */
    fun startNavigation(
        destination: Landmark,
        navigationListener: NavigationListener,
        progressListener: ProgressListener,
        routePreferences: RoutePreferences? = null,
        positionSource: DataSource? = null
    ): Int {
        // Wraps the single destination in a one-element list and forwards every argument,
        // including the null defaults, to the waypoints overload, so both paths run the same
        // native start call and return its code unchanged.
        return startNavigation(arrayListOf(destination), navigationListener, progressListener, routePreferences, positionSource)
    }

    /**
     * Start a new guidance navigation to the provided destination (using default route preferences).
     * Only one navigation may be executed at a time. If not explicitly stopped (cancelNavigation),
     * the new request will override the current running one.
     *
     * @param waypoints   Start a new guidance navigation to this destination.
     * @param navigationListener The listener which will provide status information and navigation instructions.
     * @param progressListener  The listener which will provide operation progress updates.
     * @param routePreferences    Route settings to use for this navigation.
     * @param positionSource Representation the data source with the generated events during guidance.
     * @return Indicates if the operation was successfully finalized.
     */
    external fun startNavigation(
        waypoints: ArrayList<Landmark>,
        navigationListener: NavigationListener,
        progressListener: ProgressListener,
        routePreferences: RoutePreferences? = null,
        positionSource: DataSource? = null
    ): Int

    /**
     * Start a new guidance navigation to the provided route. Only one navigation may be executed at a time.
     * If not explicitly stopped (cancelNavigation), the new request will override the current running one.
     *
     * @param route   Start a new guidance navigation to this calculated route.
     * @param navigationListener The listener which will provide status information and navigation instructions.
     * @param progressListener  The listener which will provide operation progress updates.
     * @param positionSource Representation the data source with the generated events during guidance.
     * @return Indicates if the operation was successfully finalized.
     */
    external fun startNavigationWithRoute(
        route: Route,
        navigationListener: NavigationListener,
        progressListener: ProgressListener,
        positionSource: DataSource? = null
    ): Int

    /**
     * Start a simulated navigation to the provided destination (using default route preferences).
     * Only one navigation or simulation may be executed at a time. If not explicitly stopped ("cancelSimulation"),
     * the new request will override (stop) the current running one.
     * The listener will receive navigation events and instructions as usual.
     *
     * @param waypoints   Start a new simulated navigation to this destination.
     * @param navigationListener The listener which will provide simulation status information and navigation instructions.
     * @param progressListener  The listener which will provide operation progress updates.
     * @param routePreferences    Route settings to use for this simulated navigation.
     * @param speedMultiplier The multiplier used to adjust the simulation speed.
     * @return Indicates if the operation was successfully finalized.
     */
    external fun startSimulation(
        waypoints: ArrayList<Landmark>,
        navigationListener: NavigationListener,
        progressListener: ProgressListener,
        routePreferences: RoutePreferences? = null,
        speedMultiplier: Float = 1f
    ): Int

    /**
     * Start a simulated navigation to the provided route.
     * Only one navigation or simulation may be executed at a time. If not explicitly stopped ("cancelSimulation"),
     * the new request will override the current running one.
     * @param route   Start a new simulated navigation to this calculated route.
     * @param navigationListener The listener which will provide simulation status information and navigation instructions.
     * @param progressListener  The listener which will provide operation progress updates.
     * @param speedMultiplier The multiplier used to adjust the simulation speed.
     * @return Indicates if the operation was successfully finalized.
     */
    external fun startSimulationWithRoute(
        route: Route,
        navigationListener: NavigationListener,
        progressListener: ProgressListener,
        speedMultiplier: Float = 1f
    ): Int

    /**
     * Stop the current real guidance or simulated navigation.
     * @param navigationListener The listener which provides status information and navigation instructions
     *                           for a specific navigation (simulation / real guidance).
     */
    external fun cancelNavigation(navigationListener: NavigationListener? = null)

    /**
     * Block a specific road(link) segment.
     * The route will be calculated by skipping the blocked links.
     * @param length Number of road(links) to be blocked.
     * @param startLink The value of the start link of the blockade.
     * @param navigationListener The listener which provides status information and navigation instructions
     *                          for a specific navigation (simulation / real guidance).
     */
    external fun setNavigationRoadBlock(length: Int, startLink: Int = -1, navigationListener: NavigationListener? = null)

    /**
     * Returns the navigation route.
     * @param navigationListener The listener which provides status information and navigation instructions
     *                          for a specific navigation (simulation / real guidance).
     * @return The navigation route.
     */
    external fun getNavigationRoute(navigationListener: NavigationListener? = null): Route

    /**
     * Returns the current navigation instruction.
     * @param navigationListener The listener which provides status information and navigation instructions
     *                          for a specific navigation (simulation / real guidance).
     * @return The current navigation instruction.
     */
    external fun getNavigationInstruction(navigationListener: NavigationListener? =null): NavigationInstruction?

    /**
     * Provides an indicator showing if the current NavigationService instance has an active navigation.
     * @return Returns true if there is an active navigation.
     */
    external fun isNavigationActive(navigationListener: NavigationListener? = null): Boolean

    /**
     * Provides an indicator showing if the current NavigationService instance has an active simulation.
     * @return Returns true if there is an active simulation.
     */
    external fun isSimulationActive(navigationListener: NavigationListener? = null): Boolean

    /**
     * Provides an indicator showing if the current NavigationService instance has an active navigation or simulation.
     * @return Returns true if there is an active navigation or simulation.
     */
    external fun isTripActive(navigationListener: NavigationListener? = null): Boolean

    /**
     * Returns the signpost time distance to Better Route or zero (0).
     * @param navigationListener The listener which provides status information and navigation instructions
     *                          for a specific navigation (simulation / real guidance).
     * @return The better route time distance to fork.
     */
    external fun getBetterRouteTimeDistanceToFork(navigationListener: NavigationListener? = null): TimeDistance

    /** Get the used data Source. */
    external fun getDataSource(navigationListener: NavigationListener): DataSource?

    /**
     * Updates voice guidance sounds.
     * @param navigationListener The listener which provides status information and navigation instructions
     *                          for a specific navigation (simulation / real guidance).
     */
    external fun updateNavigationSound(navigationListener: NavigationListener? = null)

    /**
     * Extract the TurnId32.
     * @param turnDetails extract from instruction.
     * @return [ETurnId32] .
     */
    fun getTurnId32(turnDetails: TurnDetails): ETurnId32 {
        // If EnumHelp.fromInt returns null, the !! throws NullPointerException, so callers never
        // receive a null ETurnId32.
        return EnumHelp.fromInt<ETurnId32>(nGetTurnId32(turnDetails))!!
    }

    /**
     * Extract the TurnId64
     * @param turnDetails extract from instruction.
     * @return [ETurnId64].
     */
    fun getTurnId64(turnDetails: TurnDetails): ETurnId64 {
        // Same rule as getTurnId32, mapped to ETurnId64 from the same TurnDetails.
        return EnumHelp.fromInt<ETurnId64>(nGetTurnId64(turnDetails))!!
    }

    //region Native methods
    private external fun simulationMinSpeedMultiplier(): Float

    /**
     * Together with the minimum, these describe the range for the speedMultiplier taken by
     * startSimulation and startSimulationWithRoute, whose default is 1f. Nothing in this class
     * clamps a value before it reaches native code.
     */
    private external fun simulationMaxSpeedMultiplier(): Float

    /**
     * Each read of intermediateWaypointDropParameters calls this again and builds a fresh result
     * on the Kotlin side.
     */
    private external fun intermediateWaypointDropParameters(): ArrayList<Parameter>

    /**
     * Both turn-id natives take the TurnDetails as given and return a raw code; only the public
     * wrappers map it to an enum.
     */
    private external fun nGetTurnId32(turnDetails: TurnDetails): Int

    private external fun nGetTurnId64(turnDetails: TurnDetails): Int

    private external fun transferStatistics(): TransferStatistics

    /**
     * NavigationService has only the implicit no-argument constructor, GemNativeObj(), and
     * overrides these native hooks for allocation and release.
     */
    external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)
    //endregion
}
