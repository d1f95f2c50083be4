package com.lorvonex.androidsphere.map

/**
 * No-op cancellation handler for subscription suspension.
 */
internal object NoOpCancellationHandler : (Throwable) -> Unit {
    /**
     * Runs only if the continuation is cancelled before the resume takes effect.
     */
    override fun invoke(cause: Throwable) {
        // Nothing to clean up on subscription cancellation.
    }
}
