/*
 * Wraps a native overlay collection and queries it on each access. It covers size and the overlays
 * list for the whole set, index and uid lookups that may return null, and render settings by uid.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.util.GemNativeObj

import java.util.ArrayList

/**
 * The OverlayCollection interface represents a collection of MapView overlays
 */
class MapViewOverlayCollection private constructor (address: Long, isRef: Boolean) : GemNativeObj(address, isRef) {
    external override fun releaseNative(address: Long)

    @get:JvmName("getSize") val size: Int get() = size()
    private external fun size(): Int

    @JvmName("getOverlayAt") external fun getOverlayAt(index: Int): OverlayInfo?
    @JvmName("getOverlayByUid") fun getOverlayByUid(overlayUid: ECommonOverlayId) = getOverlayByUid(overlayUid.value)
    external fun getOverlayByUid(overlayUid: Int): OverlayInfo?
    @JvmName("getRenderSettingsByUid") external fun getRenderSettingsByUid(uid: Int): OverlayRenderSettings?
    @JvmName("setRenderSettingsByUid") external fun setRenderSettingsByUid(uid: Int, settings: OverlayRenderSettings)

    @get:JvmName("getOverlays") val overlays: ArrayList<OverlayInfo> get() = overlays()
    private external fun overlays(): ArrayList<OverlayInfo>
}
