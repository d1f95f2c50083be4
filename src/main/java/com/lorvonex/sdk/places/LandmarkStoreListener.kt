package com.lorvonex.sdk.places

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Hears the LandmarkStoreService's landmark stores change: one is created or removed (by its id).
 * The default of each callback does nothing; subclass and override the ones needed.
 */
open class LandmarkStoreListener : GemNativeObj() {
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    open fun onLandmarkStoreCreated(landmarkStoreId: Int) {}

    open fun onLandmarkStoreRemoved(landmarkStoreId: Int) {}
}
