package com.lorvonex.sdk.core

import com.lorvonex.sdk.util.Util

/**
 * The progress listener the native engine drives for each asynchronous operation: it reports
 * the start, the progress, status changes and the completion (error code and hint).
 * Subclasses override the notify* methods they care about; [create] builds one from lambdas.
 */
open class ProgressListener : IProgressListener() {

    override external fun nativeAlloc(): Long

    /** Progress values are reported in percent. */
    override fun progressMultiplier(): Int = 100

    /** Minimum time in milliseconds between two progress notifications. */
    override fun notifyProgressInterval(): Int = 500

    override fun notifyStart(hasProgress: Boolean) {}
    override fun notifyProgress(progress: Int) {}
    override fun notifyStatusChanged(status: Int) {}
    override fun notifyComplete(errorCode: Int, hint: String) {}

    companion object {
        /**
         * Builds a listener from optional lambdas; an event whose lambda is null is ignored.
         * With [postOnMain] each lambda runs later on the main thread, else on the notifying thread.
         */
        fun create(
            onStarted: ((hasProgress: Boolean) -> Unit)? = null,
            onProgress: ((progress: Int) -> Unit)? = null,
            onCompleted: ((errorCode: Int, hint: String) -> Unit)? = null,
            onStatusChanged: ((status: Int) -> Unit)? = null,
            postOnMain: Boolean = true
        ): ProgressListener {
            val dispatch: (() -> Unit) -> Unit = if (postOnMain) { work -> Util.postOnMain(work) } else { work -> work() }
            return object : ProgressListener() {
                override fun notifyStart(hasProgress: Boolean) {
                    onStarted?.let { dispatch { it(hasProgress) } }
                }

                override fun notifyProgress(progress: Int) {
                    onProgress?.let { dispatch { it(progress) } }
                }

                override fun notifyStatusChanged(status: Int) {
                    onStatusChanged?.let { dispatch { it(status) } }
                }

                override fun notifyComplete(errorCode: Int, hint: String) {
                    onCompleted?.let { dispatch { it(errorCode, hint) } }
                }
            }
        }
    }
}
