package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Callback class for specifying custom logging options.
 *
 * @param onLogCallback The callback for custom logging
 */
open class ApiCallLogger(val onLogCallback: ((String) -> Unit)? = null) : GemNativeObj() {
    /**
     * Native called method.
     *
     * Indicates if the SDK should use system logging. Defaults to true.
     * @return Whether the system logging is activated.
     */
    open fun onUseSystemLogging(): Boolean = true


    /**
     * Native called method.
     *
     * Returns the automatic log level set in the logging configuration.
     */
    open fun onGetLogLevel(): Int {
        // The level is passed as the ordinal of GEMLog's level enum. Reordering that enum changes
        // the number the native side receives.
        return GEMLog.logLevel.ordinal
    }


    /**
     * Native called method.
     *
     * Returns the path to where the logs will be stored.
     *
     * It returns [GemSdk.appLogPath], or an empty string if that is not set.
     *
     * @return Log file path as string
     */
    private fun onGetLogPath(): String = GemSdk.appLogPath ?: ""


    /**
     * Called when receiving any log information from the Gem Engine.
     * Use this to save that text into a file, cache or display it to the user.
     *
     * @param text The text to be handled
     *
     * @see onLogCallback
     */
    fun onLog(text: String) {
        // This does nothing when no callback was given. useCustomLogging reports false in that
        // case.
        onLogCallback?.invoke(text)
    }


    /**
     * Native called method.
     *
     * Returns whether the user callback method is used or not.
     *
     * @return if [onLogCallback] is NULL, it returns false, else returns true.
     */
    private fun useCustomLogging(): Boolean {
        // This returns false exactly when onLog would have nothing to invoke.
        return onLogCallback != null
    }


    /**
     * Native called method.
     */
    protected external override fun nativeAlloc(): Long

    /**
     * Native called method.
     */
    override external fun releaseNative(address: Long)
}
