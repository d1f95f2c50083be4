package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.util.GemNativeObj

/**
 * You can use this to provide extra information for updating a custom marker created by
 * MarkerCollectionRenderSettings.setCustomMarkerSettings() method.
 */

class MarkerCustomRenderData private constructor(address: Long) : GemNativeObj(address) {

    /**
     * Each property reads through to native code on every access. The only constructor is private
     * and takes a native address, so instances are not built from other Kotlin code.
     */
    private external fun marker(): Marker
    val marker: Marker
        /**
         * @return The marker that will be rendered.
         */
        get() = marker()

    private external fun collection(): MarkerCollection
    val collection: MarkerCollection
        /**
         * @return The collection that will be rendered.
         */
        get() = collection()

    private external fun pointsGroupCount(): Int
    val pointsGroupCount: Int
        /**
         * @return The number of markers that are in the new group, after clustering has been applied.
         */
        get() = pointsGroupCount()

    private external fun renderSettings(): MarkerCollectionRenderSettings
    val renderSettings: MarkerCollectionRenderSettings
        /**
         * @return The collection's rendering settings.
         */
        get() = renderSettings()

    /**
     * No nativeAlloc override, since this class only wraps addresses it is given.
     */
    override external fun releaseNative(address: Long)
}
