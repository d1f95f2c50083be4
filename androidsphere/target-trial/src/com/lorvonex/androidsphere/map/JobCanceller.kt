package com.lorvonex.androidsphere.map

import kotlinx.coroutines.Job

/**
 * Cancels [job] when invoked.
 */
internal class JobCanceller(private val job: Job) : (Throwable?) -> Unit {
    /**
     * The cause is ignored, so the job is cancelled on any completion, including a null cause.
     */
    override fun invoke(cause: Throwable?) {
        job.cancel()
    }
}
