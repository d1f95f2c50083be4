package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Hears the persistent roadblocks of Traffic: one is activated or expires (by its id).
 * The default of each callback does nothing; subclass and override the ones needed.
 */
open class PersistentRoadblockListener : GemNativeObj() {
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    open fun onRoadblocksActivated(ids: ArrayList<String>) {}

    open fun onRoadblocksExpired(ids: ArrayList<String>) {}
}
