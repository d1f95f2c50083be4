/*
 * Wraps a native, editable collection of overlays that can only be built from an existing native
 * address. Edits and lookups go through native calls keyed by overlay uid, optionally narrowed by
 * a category id.
 */
package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.util.GemNativeObj

class OverlayMutableCollection private constructor(address: Long, isRef: Boolean) : GemNativeObj(address, isRef)
{
    val size: Int
        get() = size()

    private external fun size(): Int

    /**
     * Passes the enum's Int value to the native lookup, whose result may be null.
     */
    fun getOverlayByUid(overlayUid: ECommonOverlayId): OverlayInfo? {
        return getOverlayByUid(overlayUid.value)
    }

    /**
     * Adds overlays one uid at a time in list order; an empty list adds nothing.
     */
    fun add(info: ArrayList<OverlayInfo>) {
        for (overlay in info) add(overlay.uid)
    }

    fun remove(info: ArrayList<OverlayInfo>) {
        for (overlay in info) remove(overlay.uid)
    }

    external fun addByCategory(overlayId: Int, categoryId: Int)

    external fun contains(overlayId: Int): Boolean

    external fun containsByCategory(overlayId: Int, categoryId: Int): Boolean

    external fun getOverlayAt(index: Int): OverlayInfo

    external fun getOverlayByUid(overlayUid: Int): OverlayInfo?

    private external fun overlays(): ArrayList<OverlayInfo>

    val overlays: ArrayList<OverlayInfo>
        get() = overlays()
    
    external fun removeAt(index: Int): Int

    external fun removeByCategory(overlayId: Int, categoryId: Int): Int

    external fun remove(overlayId: Int): Int

    external fun add(overlayId: Int)

    override external fun releaseNative(releaseParams: Long)
}
