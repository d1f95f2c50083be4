/*
 * Wraps a native object that notifies permission listeners, and keeps one shared instance in the
 * companion object. Permission checks and requests go straight to Util. The two result callbacks
 * return early on empty input; otherwise, inside GemCall.execute, they fetch the shared instance
 * and call its native status-change notification. getInstance produces the instance natively the
 * first time it is called, and again after setInstance(null).
 */
package com.lorvonex.sdk.util

import android.app.Activity
import android.content.Context

class PermissionsHelper private constructor(address: Long) : GemNativeObj(address) {
    companion object {
        fun setInstance(helper: PermissionsHelper?) {
            instance = helper
        }

        fun getInstance(): PermissionsHelper? {
            if (instance == null) {
                instance = produce()
            }

            return instance
        }

        fun hasPermission(context: Context, permission: String): Boolean {
            return Util.hasPermission(context, permission)
        }

        fun hasPermissions(
            context: Context,
            permissions: Array<String>,
            mustHaveAll: Boolean = true,
        ): Boolean {
            return Util.hasPermissions(context, permissions, mustHaveAll)
        }

        fun requestPermissions(
            requestCode: Int,
            activity: Activity,
            permissions: Array<String>,
        ): Boolean {
            return Util.requestPermissions(requestCode, activity, permissions)
        }

        fun onRequestPermissionsResult(
            activity: Activity, requestCode: Int, grantResults: IntArray,
        ) {
            // An empty grantResults ends the call without notifying anyone; activity and
            // requestCode are not read.
            if (grantResults.isEmpty()) {
                return
            }

            GemCall.execute { getInstance()?.notifyOnPermissionsStatusChanged() }
        }

        fun onRequestPermissionsResult(
            granted: List<String>, rejected: List<String>,
        ) {
            // Listeners are notified only when at least one permission was granted; rejected is
            // never read.
            if (granted.isEmpty()) {
                return
            }

            GemCall.execute { getInstance()?.notifyOnPermissionsStatusChanged() }
        }

        private external fun produce(): PermissionsHelper

        private var instance: PermissionsHelper? = null
    }

    override external fun releaseNative(address: Long)

    external fun addListener(value: PermissionsListener): Int
    external fun removeListener(value: PermissionsListener): Int

    external fun notifyOnPermissionsStatusChanged()
}
