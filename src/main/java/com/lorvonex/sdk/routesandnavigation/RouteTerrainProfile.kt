package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj
import kotlin.Pair

/**
 * Only private constructors and no nativeAlloc override, so instances are created natively, for
 * example through Route.terrainProfile.
 */
class RouteTerrainProfile : GemNativeObj {
    private constructor(nativeAddress: Long) : super(nativeAddress)

    private constructor(nativeAddress: Long, isRef: Boolean) : super(nativeAddress, isRef)

    override external fun releaseNative(nativeAdress: Long)

    /**
     * Each property calls native code on every read and caches nothing.
     */
    val minElevation get() = minElevation()
    val maxElevation get() = maxElevation()
    val minElevationDistance get() = minElevationDistance()
    val maxElevationDistance get() = maxElevationDistance()
    val totalUp get() = totalUp()
    val totalDown get() = totalDown()
    val climbSections get() = climbSections()
    val surfaceSections get() = surfaceSections()
    val roadTypeSections get() = roadTypeSections()

    /**
     * minElevationDistance and maxElevationDistance are Int distances on the route, matching the
     * Int distance arguments of getElevation.
     */
    private external fun minElevation(): Float
    private external fun maxElevation(): Float
    private external fun minElevationDistance(): Int
    private external fun maxElevationDistance(): Int
    private external fun totalUp(): Float
    private external fun totalDown(): Float

    /**
     * Get elevation for a distance on route
     * @param distance distance on route for which the function returns the elevation
     * @return the elevation at that distance
     */
    external fun getElevation(distance: Int): Float

    /**
     * Get elevation samples along the route
     * @param countSamples number of samples
     * @return a pair of the list of elevation samples and a float value
     */
    external fun getElevationSamples(countSamples: Int): Pair<ArrayList<Float>, Float>?

    /**
     * Get elevation samples between two distances on the route
     * @param countSamples number of samples
     * @param distBegin distance where the samples start
     * @param distEnd distance where the samples end
     * @return a pair of the list of elevation samples and a float value
     */
    external fun getElevationSamples(countSamples: Int, distBegin: Int, distEnd: Int): Pair<ArrayList<Float>, Float>?

    external fun getTotalUp(distBegin: Int, distEnd: Int): Float

    /**
     * Range version of totalDown. The totalUp and totalDown properties cover the whole profile.
     */
    external fun getTotalDown(distBegin: Int, distEnd: Int): Float

    /**
     * Section lists are nullable and passed through unchanged by their properties.
     */
    private external fun climbSections(): ArrayList<ClimbSection>?
    private external fun surfaceSections(): ArrayList<SurfaceSection>?
    private external fun roadTypeSections(): ArrayList<RoadTypeSection>?
    external fun getSteepSections(categories: ArrayList<Float>?): ArrayList<SteepSection>?
}
