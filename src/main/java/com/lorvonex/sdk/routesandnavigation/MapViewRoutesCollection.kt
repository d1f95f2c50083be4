/*
 * Wraps a native collection of map-view routes and forwards every call to native code through the
 * inherited handle. Routes can be reached by index or by the Route object itself. A route's label,
 * images and render settings are read and written by passing that same Route. The size and
 * mainRoute properties are backed by private native accessors.
 */
package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * Contains the list of [MapViewRoute] items and the Main [MapViewRoute] object.
 */
class MapViewRoutesCollection : GemNativeObj {

    /**
     * Both private constructors wrap an existing native address; the second one also passes its
     * isRef flag on to GemNativeObj.
     */
    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Returns the number of routes.
     */
    val size: Int
        get() = size()

    /**
     * The main route (similar to simulation route).
     */
    var mainRoute: Route?
        get() = mainRoute()
        set(value) = nSetMainRoute(value)

    /**
     * Clear the container from all the [MapViewRoute] items.
     */
    external fun clear()

    external fun getMapViewRoutes(): ArrayList<MapViewRoute>?

    external fun getRoute(index: Int): Route?

    external fun getMapViewRouteByIndex(index: Int): MapViewRoute?

    external fun getMapViewRoute(route: Route): MapViewRoute?

    external fun contains(route: Route): Boolean

    external fun indexOf(route: Route): Int

    external fun add(route: Route, mainRoute: Boolean)

    external fun addMapViewRoute(route: MapViewRoute)

    /**
     * The label defaults to an empty string and the images to an empty list, so callers may pass
     * only the route and its settings.
     */
    external fun addWithRenderSettings(
        route: Route,
        settings: RouteRenderSettings,
        label: String = String(),
        images: ArrayList<Image>? = arrayListOf()
    )

    /**
     * Uses the same label and image defaults as addWithRenderSettings.
     */
    external fun addWithAttributes(
        route: Route,
        bMainRoute: Boolean,
        label: String = String(),
        images: ArrayList<Image>? = arrayListOf()
    )

    external fun remove(route: Route)

    external fun isMainRoute(route: Route): Boolean

    external fun getRenderSettings(route: Route): RouteRenderSettings

    external fun getImages(route: Route): ArrayList<Image>

    external fun setImages(route: Route, images: ArrayList<Image>)

    external fun getLabel(route: Route): String

    external fun setLabel(route: Route, text: String)

    external fun hideLabel(route: Route)

    external fun setRenderSettings(route: Route, settings: RouteRenderSettings)

    //region Native methods
    //region Properties
    private external fun size(): Int

    /**
     * Backs the mainRoute getter, while nSetMainRoute backs its setter and accepts null.
     */
    private external fun mainRoute(): Route?

    private external fun nSetMainRoute(route: Route?)
    //endregion

    external override fun releaseNative(address: Long)
    //endregion
}
