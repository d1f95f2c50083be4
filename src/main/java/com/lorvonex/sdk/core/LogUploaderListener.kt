package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Hears the progress of a log upload (LogUploader): the log's path, the percentage sent and the status (a GemError code; 0 when done).
 * The default of each callback does nothing; subclass and override the ones needed.
 */
open class LogUploaderListener : GemNativeObj() {
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    open fun onLogStatusChanged(logPath: String, progress: Int, status: Int) {}
}
