/*
 * Adapts a given executor and GL thread id to SdkHandler; posted tasks run inside
 * GemCall.runSynced.
 */
package com.lorvonex.sdk.util

internal class GlHandler(private val mGlExecutor: (Runnable) -> Unit, private val mGlThreadId: Long):SdkHandler() {
    override fun threadId(): Long {
        return mGlThreadId
    }

    override fun post(task: Runnable): Boolean {
        mGlExecutor{ GemCall.runSynced{task.run()} }
        // Reports success without checking the executor's outcome.
        return true
    }
}
