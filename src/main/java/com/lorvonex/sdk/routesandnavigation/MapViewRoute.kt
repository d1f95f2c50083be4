package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * Contains all the information needed by the triangular mesh to be rendered on the map view.
 */
class MapViewRoute : GemNativeObj {

    /**
     * Private: wraps an existing native address and is not for callers.
     */
    private constructor(address: Long) : super(address)

    /**
     * nativeAlloc lives in the companion because this lambda is a super-constructor argument and
     * runs before the instance exists, so no instance member can be used there.
     */
    constructor(route: Route) : super({ nativeAlloc(route) })

    /** Route displayed on map */
    var route: Route?
        get() = route()
        set(value) = nSetRoute(value)

    /** Label displayed on top of the route */
    var label: String?
        get() = label()
        set(value) = nSetLabel(value)

    /** Images displayed on top of the route */
    var labelImages: ArrayList<Image>?
        get() = labelImages()
        set(value) = nSetLabelImages(value)

    /** Render settings for the mesh */
    var renderSettings: RouteRenderSettings?
        get() = renderSettings()
        set(value) = nSetRenderSettings(value)

    /** Hide previously set label */
    external fun hideLabel()

    //region Native methods

    private external fun route(): Route?

    private external fun nSetRoute(value: Route?)

    private external fun label(): String?

    private external fun nSetLabel(value: String?)

    /**
     * Every read of labelImages calls this again, and the returned list is not kept on the Kotlin
     * side.
     */
    private external fun labelImages(): ArrayList<Image>?

    private external fun nSetLabelImages(value: ArrayList<Image>?)

    private external fun renderSettings(): RouteRenderSettings?

    private external fun nSetRenderSettings(value: RouteRenderSettings?)

    external override fun releaseNative(address: Long)

    companion object {
        private external fun nativeAlloc(route: Route): Long
    }

    //endregion
}
