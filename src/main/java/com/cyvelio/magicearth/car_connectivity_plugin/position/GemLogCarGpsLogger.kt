/*
 * Sends CarGpsLogger messages to GEMLog under one shared tag, mapping info, warning and error to
 * the matching GEMLog levels.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.position

import com.lorvonex.sdk.util.GEMLog

internal object GemLogCarGpsLogger : CarGpsLogger {
    private const val TAG = "CarGpsSourceManager"

    override fun info(message: String) {
        GEMLog.info(TAG, message)
    }

    override fun warning(message: String) {
        GEMLog.warn(TAG, message)
    }

    override fun error(message: String) {
        GEMLog.error(TAG, message)
    }
}
