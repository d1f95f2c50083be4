package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Used to get notifications about changes in route status.
 * Used as input parameter of <seealso cref="TrafficService.addRouteListener" />.
 * There is a method <seealso cref="TrafficService.addRouteListener" /> from the <seealso cref="TrafficService"/>
 * to add a observer that listens to traffic events along the route.
 */
open class IRouteListener : GemNativeObj {
    override external fun releaseNative(address: Long)

    /**
     * Public constructor on an open class, so apps subclass it. The callbacks are open external,
     * so an override replaces the native body.
     */
    constructor() : super()
    /**
     * Private address constructor for wrapping an existing native listener.
     */
    private constructor(address: Long) : super(address)

    /**
     * Called when the total delay along the route is updated and provides this delay.
     * Setting the value to "false" will stop the notifications.
     * @param delayDiff The total route delay in seconds.
     */
    open external fun onRouteTrafficEventsUpdated(delayDiff: Int): Boolean

    /**
     * Called when associated traffic service checks for traffic events along the route.
     * The length of the route used for this check depends on the presence of other listeners.
     */
    open external fun onTrafficEventsAlongRouteChecked()
}
