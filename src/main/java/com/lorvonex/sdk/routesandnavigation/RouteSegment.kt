package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.core.RectangleGeographicArea
import com.lorvonex.sdk.core.TimeDistance
import com.lorvonex.sdk.places.Landmark
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Wraps a native route segment. isPublicTransportSegment is true only when the PT downcast
 * succeeds and isCommon is also true, so a PT segment that is not common gives false.
 */
class RouteSegment : GemNativeObj {
    constructor() : super()

    private constructor(nativeAddress: Long) : super(nativeAddress)

    /**
     * Waypoints from the route segment
     *
     * A list of the [Landmark]s that were used for route segment.
     * return the waypoints of this route segment
     */
    val waypoints get() = waypoints()
    /**
     * Nullable list, passed through unchanged by the waypoints property.
     */
    private external fun waypoints(): ArrayList<Landmark>?

    /**
     * getTimeDistance
     * Time and distance for this route segment
     * return The time and distance of the route segment or null if error
     */
    val timeDistance get() = timeDistance()
    private external fun timeDistance(): TimeDistance?

    fun isPublicTransportSegment(): Boolean = toPTRouteSegment() != null && isCommon()

    /**
     * Exposed as a function here, whereas Route exposes geographicArea as a property.
     */
    fun getGeographicArea(): RectangleGeographicArea? = geographicArea()

    private external fun geographicArea(): RectangleGeographicArea?

    /**
     * getSummary
     *
     * A bit of information about route segment.
     * return summary text
     */
    fun getSummary(): String? = summary()

    private external fun summary(): String?

    /**
     * getInstructions
     *
     * Get the list of instructions for this route segment.
     * return list of instructions
     */
    fun getInstructions(): ArrayList<RouteInstruction>? = instructions()

    /**
     * Nullable. Route.getInstructions treats null as an empty list when it merges segments.
     */
    private external fun instructions(): ArrayList<RouteInstruction>?

    /**
     * List of the restriction sections on this route segment
     */
    val restrictionSections get() = restrictionSections()

    private external fun restrictionSections(): ArrayList<RestrictionSection>?

    /**
     * List of the toll sections on this route segment
     */
    val tollSections get() = tollSections()

    private external fun tollSections(): ArrayList<TollSection>?

    /**
     * Check if this is a common route segment
     * @return true if the segment is common
     */
    external fun isCommon(): Boolean

    /**
     * Check if route requested a toll cost type
     * @return true if route has a toll cost type
     */
    external fun hasIncursCosts(): Boolean

    /**
     * Downcasts the object from RouteSegment to PTRouteSegment
     * @return PTRouteSegment object
     */
    external fun toPTRouteSegment(): PTRouteSegment?

    /**
     * Downcasts the object from RouteSegment to EVRouteSegment
     * @return EVRouteSegment object
     */
    external fun toEVRouteSegment(): EVRouteSegment?

    protected external override fun nativeAlloc(): Long
    /**
     * Frees the native segment. Implemented natively.
     */
    protected external override fun releaseNative(nativeAdress: Long)
}
