package com.lorvonex.sdk.util

/**
 * Hears the PermissionsHelper's notifyOnPermissionsStatusChanged: the app's permissions changed.
 * The default of each callback does nothing; subclass and override the ones needed.
 */
open class PermissionsListener : GemNativeObj() {
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    open fun onPermissionsStatusChanged() {}
}
