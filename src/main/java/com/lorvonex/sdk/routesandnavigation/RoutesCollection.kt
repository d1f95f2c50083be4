package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Routing service calculated routes collection.
 *
 * This class is a container for all result routes of a calculation done by routing service.
 * There is always a main route (which can be calculated or set by the user),
 * and if alternatives routes are requested by the route preference flags then
 * the alternatives are added according to the result of the corresponding calculation.
 * If alternatives routes are not requested, then results will have only one route element.
 *
 * 路由服务计算的路由集合。 这个类是包含由路由服务完成的计算的所有结果路由的容器。 始终有一条主路线（可以由用户计算或设置）， 如果通过路由首选项标志请求替代路由，
 * 则根据相应计算的结果添加替代路由。 如果没有请求备选路由，则结果将只有一个路由元素。
 */
class RoutesCollection private constructor(address: Long, isReference: Boolean) :
    GemNativeObj(address, isReference) {

    /**
     * Each read makes a native call, so the value follows later add, remove or clear calls.
     */
    val size get() = size()
    /**
     * The setter goes straight to native code. Use add with mainRoute = true to insert a route and
     * mark it as main in one step.
     */
    var mainRoute: Route
        get() = mainRoute()
        set(value) = nSetMainRoute(value)

    /**
     * There is no public constructor and no nativeAlloc override, so instances only wrap an
     * existing native address. isReference is passed through to GemNativeObj.
     */
    external override fun releaseNative(address: Long)

    private external fun size(): Int
    private external fun mainRoute(): Route
    private external fun nSetMainRoute(route: Route)

    /** 从集合中删除一条路线。 */
    external fun remove(route: Route)

    /** 从集合中删除所有路线。 */
    external fun clear()

    /** 检查集合中是否包含给定路线。
     * @param route
     */
    external fun contains(route: Route): Boolean

    /** 获取给定路由的集合索引。 */
    external fun indexOf(route: Route): Int

    /** 如果给定路由是结果集合中的主要路由，则返回“真”。 */
    external fun isMainRoute(route: Route?): Boolean

    /** 添加到集合中，并将其标记为是主路由 */
    external fun add(route: Route, mainRoute: Boolean)

    /** 获取给定索引中的路由。
     * @param index
     */
    external fun getRoute(index: Int): Route

}
