/*
 * Exposes native map-service settings: the allowed zoom range and the navigation route update
 * rate, each read from or written to native code on every access, plus a highlight-group index
 * lookup.
 */
package com.lorvonex.sdk.d3scene

import android.util.Log

import com.lorvonex.sdk.util.GemNativeObj

class MapServiceExtensions private constructor(address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {
    external override fun releaseNative(address: Long)
    @get:JvmName("getMinimumAllowedZoomLevel") @set:JvmName("setMinimumAllowedZoomLevel")
    var minimumAllowedZoomLevel: Int
        get() = minimumAllowedZoomLevel()
        set(value) {nSetMinimumAllowedZoomLevel(value)}
    private external fun minimumAllowedZoomLevel(): Int
    private external fun nSetMinimumAllowedZoomLevel(zoomLevel: Int)

    @get:JvmName("getMaximumAllowedZoomLevel") @set:JvmName("setMaximumAllowedZoomLevel")
    var maximumAllowedZoomLevel: Int
        get() = maximumAllowedZoomLevel()
        set(value) {nSetMaximumAllowedZoomLevel(value)}
    private external fun maximumAllowedZoomLevel(): Int
    private external fun nSetMaximumAllowedZoomLevel(zoomLevel: Int)

    @get:JvmName("getNavigationRouteUpdateRate") @set:JvmName("setNavigationRouteUpdateRate")
    var navigationRouteUpdateRate: ENavigationRouteUpdateRate
        get() {
            // The setter sends the entry's value field, while the getter matches on toString().
            // For example, a native 2 returns the entry whose toString() is "2".
            val rate = navigationRouteUpdateRate()
            // Finds the entry whose string form equals the native value
            return (try {
                ENavigationRouteUpdateRate.values().first { it.toString().toInt() == rate }
            } catch (e: Exception) {
                // Both a non-numeric string form and a missing match end up here. After logging,
                // the !! turns the null into a NullPointerException for the caller.
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${ENavigationRouteUpdateRate::class}, value: $rate  !!")
                null
            })!!
        }
        set(value) {nSetNavigationRouteUpdateRate(value.value)}
    private external fun navigationRouteUpdateRate(): Int
    private external fun nSetNavigationRouteUpdateRate(value: Int)

    /**
     * highlightId defaults to 0 when omitted.
     */
    external fun getHighlightGroupItemIndex(idx: Int, highlightId: Int = 0): Int
}
