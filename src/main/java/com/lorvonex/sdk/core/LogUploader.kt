package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.GemNativeObj

/**
 * The only constructor is private, so instances come from produce.
 */
class LogUploader : GemNativeObj {

    /*
    * STATIC MEMBERS AND PROPERTIES
    */

    companion object {
        /**
         * Creates an uploader instance.
         *
         * @param listener listeners for log uploading callbacks.
         * @return An uploader instance.
         */
        external fun produce(listener: LogUploaderListener): LogUploader
    }

    /*
    * FUNCTIONS
    */
    external fun cancel(logPath: String)

    /**
     * externalFiles defaults to an empty list. Kotlin defaults on an external function apply only
     * to Kotlin callers.
     */
    external fun upload(
        logPath: String,
        userName: String,
        userEmail: String,
        details: String,
        externalFiles: ArrayList<String> = arrayListOf()
    ): Int


    /*
    * NATIVE INITIALIZE
    */

    /**
     * No public constructor.
     */
    private constructor(address: Long) : super(address)

    external override fun releaseNative(address: Long)
}
