/*
 * Starts route calculations in native code and delivers each result through callbacks posted to
 * the main thread. Each calculateRoute call creates a RouteCalculationListener that owns a native
 * result list. The listener stays in the calculations list while it runs. When it completes, it
 * passes the routes to onCompleted, removes itself and is released. Callbacks given to a single
 * call override the service-wide ones. The convenience overloads build a waypoint list and hand it
 * to the list-based calculateRoute, and cancelRoute asks native code to cancel every tracked
 * calculation.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.core.Path
import com.lorvonex.sdk.core.ProgressListener
import com.lorvonex.sdk.core.TransferStatistics
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.sensordatasource.PositionService
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GemList
import com.lorvonex.sdk.util.GemNativeObj
import com.lorvonex.sdk.util.Util

/** 此类用于计算路线。
 *
 * @param preferences 路由模式
 * @param onStarted 计算路线开始的回调
 * @param onCompleted 计算路线全部结束的回调
 * @param onStatusChanged 计算路线中的状态的回调
 */
class RoutingService(
    preferences: RoutePreferences = RoutePreferences(),
    var onStarted: ((hasProgress: Boolean) -> Unit)? = null,
    var onCompleted: ((routes: ArrayList<Route>, error: Int, hint: String) -> Unit)? = null,
    var onStatusChanged: ((status: Int) -> Unit)? = null
) : GemNativeObj() {

    /**
     * Queried from native code on every read.
     */
    val transferStatistics get() = transferStatistics()

    /**
     * Passed to native code on each calculation; calculateRoute may overwrite its transportMode,
     * so a mode given for one call stays in effect for later calls.
     */
    var preferences = preferences

    /**
     * Holds listeners of calculations still running until notifyComplete removes them; cancelRoute
     * iterates it.
     */
    private val calculations = ArrayList<RouteCalculationListener>()

    /**
     * Inner class so that notifyComplete can remove itself from the owning service's calculations
     * list.
     */
    internal inner class RouteCalculationListener(
        val onStarted: ((hasProgress: Boolean) -> Unit)?,
        val onCompleted: ((routes: ArrayList<Route>, error: Int, hint: String) -> Unit)?,
        val onStatusChanged: ((status: Int) -> Unit)?
    ) : ProgressListener() {
        // Passed to nCalculateRoute as the output list and read once in notifyComplete.
        val results = GemList(Route::class)

        override fun notifyStart(hasProgress: Boolean) {
            onStarted?.run { Util.postOnMain { invoke(hasProgress) } }
        }

        override fun notifyComplete(error: Int, hint: String) {
            // Converted before the listener is released further down.
            val routes = results.asArrayList()
            onCompleted?.run { Util.postOnMain { invoke(routes, error, hint) } }
            calculations.remove(this)
            // Release is deferred through GemCall.postAsync instead of being done inside this
            // notification.
            GemCall.postAsync { release() }
        }

        override fun notifyStatusChanged(status: Int) {
            onStatusChanged?.run { Util.postOnMain { invoke(status) } }
        }
    }

    /** 使用当前首选项在地图上的两个或多个点(航点)之间的计算路线。
     *
     * 以异步方式计算新路线。
     * @param waypoints 路线的航点
     * @param transportMode 路线的交通工具模式
     * @param fromMyPosition 判断是否从当前位置开始路线
     * @param onStarted 计算路线开始的回调
     * @param onCompleted 计算路线全部结束的回调
     * @param onStatusChanged 计算路线中的状态的回调
     */
    fun calculateRoute(
        waypoints: ArrayList<Landmark>,
        transportMode: ERouteTransportMode? = null,
        fromMyPosition: Boolean = false,
        onStarted: ((hasProgress: Boolean) -> Unit)? = null,
        onCompleted: ((routes: ArrayList<Route>, error: Int, hint: String) -> Unit)? = null,
        onStatusChanged: ((status: Int) -> Unit)? = null
    ): Int {
        // Writes into the shared preferences object; null keeps the current mode.
        transportMode?.run { preferences.transportMode = this }

        var points = waypoints

        if (fromMyPosition) {
            // With fromMyPosition and no known position, GemError.InvalidInput is returned before
            // any listener is created or calculation started.
            val currentPos = PositionService.currentImprovedPosition ?: return GemError.InvalidInput
            // Builds a new list with the current position first, leaving the caller's list
            // unchanged: for example, [A, B] becomes [current, A, B].
            points = ArrayList<Landmark>(waypoints.size + 1)
                .also { it.add(Landmark().apply { coordinates = currentPos }) }
                .apply { addAll(waypoints) }
        }

        // Each callback separately falls back to the service-wide one when its per-call value is
        // null.
        val listener = RouteCalculationListener(
            onStarted ?: this.onStarted,
            onCompleted ?: this.onCompleted,
            onStatusChanged ?: this.onStatusChanged
        )

        // Added before the native call, so notifyComplete finds it to remove even if it runs
        // before nCalculateRoute returns.
        calculations.add(listener)
        val error = nCalculateRoute(listener.results, points, preferences, listener)
        // A nonzero result means the calculation did not start. The listener is untracked and
        // released at once, no callback is invoked, and the code goes back to the caller.
        if (error != 0) calculations.remove(listener).apply { listener.release() }

        // Zero means the calculation started; its routes arrive later through onCompleted.
        return error
    }

    /** 在地图上计算从当前位置到目的地地标的路线，并使用当前首选项。
     * @param destination 目的地
     * @param transportMode 路线的交通工具模式
     * @param onStarted 计算路线开始的回调
     * @param onCompleted 计算路线全部结束的回调
     * @param onStatusChanged 计算路线中的状态的回调
     */
    fun calculateRoute(
        destination: Landmark,
        transportMode: ERouteTransportMode? = null,
        onStarted: ((hasProgress: Boolean) -> Unit)? = null,
        onCompleted: ((routes: ArrayList<Route>, error: Int, hint: String) -> Unit)? = null,
        onStatusChanged: ((status: Int) -> Unit)? = null
    ) = calculateRoute(
        arrayListOf(destination),
        transportMode,
        true,
        onStarted,
        onCompleted,
        onStatusChanged
    )

    /** 使用当前首选项在航点(如果有)之间计算路由。
     *
     * 以异步方式计算新路线。
     * @param gpxTrack 要沿其计算路线的轨迹
     * @param transportMode 计算路线的交通工具
     * @param fromMyPosition 判断是否从当前位置开始路线
     * @param startLandmarks 定义在轨迹之前应该通过的地标
     * @param endLandmarks 定义在轨迹之后应该通过的地标
     * @param onStarted 计算路线开始的回调
     * @param onCompleted 计算路线全部结束的回调
     * @param onStatusChanged 计算路线中的状态的回调
     */
    fun calculateRoute(
        gpxTrack: Path,
        transportMode: ERouteTransportMode? = null,
        fromMyPosition: Boolean = false,
        startLandmarks: ArrayList<Landmark>? = null,
        endLandmarks: ArrayList<Landmark>? = null,
        onStarted: ((hasProgress: Boolean) -> Unit)? = null,
        onCompleted: ((routes: ArrayList<Route>, error: Int, hint: String) -> Unit)? = null,
        onStatusChanged: ((status: Int) -> Unit)? = null
    ) = calculateRoute(
        ArrayList<Landmark>()
            .also { array -> startLandmarks?.run { array.addAll(this) } }
            .apply { gpxTrack.toLandmark()?.let { add(it) } }
            .also { array -> endLandmarks?.run { array.addAll(this) } },
        transportMode,
        fromMyPosition,
        onStarted,
        onCompleted,
        onStatusChanged
    )

    /** 取消所有计算路线任务 */
    fun cancelRoute() {
        // Iterates over a copy because notifyComplete may remove listeners from calculations while
        // cancelling runs.
        ArrayList(calculations).forEach { nCancelRoute(it) }
    }

    val evCarModels
        get() = evCarModels()

    /**
     * @return 一个 EVCarModel 列表
     */
    private external fun evCarModels(): ArrayList<EVCarModel>

    private external fun transferStatistics(): TransferStatistics

    external override fun nativeAlloc(): Long
    external override fun releaseNative(address: Long)
    private external fun nCalculateRoute(
        possibleRoutes: GemList<Route>,
        waypoints: ArrayList<Landmark>,
        routePreferences: RoutePreferences,
        listener: ProgressListener
    ): Int

    /**
     * The listener instance passed to nCalculateRoute identifies which calculation to cancel.
     */
    private external fun nCancelRoute(listener: ProgressListener)

    /** 重置之前通过 setRouteRoadBlock 添加的所有路由道路块。
     */
    external fun resetRouteRoadBlocks()

    /** 定义一个新的路段道路块。
     * @param instruction
     */
    external fun setRouteRoadBlock(instruction: RouteInstruction)

}
