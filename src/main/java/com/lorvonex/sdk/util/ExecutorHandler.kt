/*
 * Runs posted tasks on one named thread inside GemCall.runSynced, recording that thread's id for
 * threadId.
 */
package com.lorvonex.sdk.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Posts tasks on a single dedicated SDK thread.
 */
class ExecutorHandler : SdkHandler() {

    var executorId: Long = 0

    val executor: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "GemSdkThread") }

    init {
        // First queued task; until it runs, executorId and threadId report 0.
        post { executorId = Thread.currentThread().id }
    }

    override fun threadId(): Long {
        return executorId
    }

    override fun post(task: Runnable): Boolean {
        executor.submit(Runnable { GemCall.runSynced { task.run() } })
        return true
    }
}
