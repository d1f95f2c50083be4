package com.lorvonex.androidsphere.map

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Prompts for a subscription while not subscribed; resumes [continuation] and cancels [scope] once subscribed.
 */
internal class SubscriptionCollector(
    private val onPromptSubscription: () -> Unit,
    private val continuation: CancellableContinuation<Boolean>,
    private val scope: CoroutineScope,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value == false) {
            onPromptSubscription()
        }

        // Resume comes first so the waiting caller gets true. Cancelling the scope then ends the
        // StateFlow collection, which never completes by itself, and stops a second resume.
        if (value == true) {
            continuation.resume(true, NoOpCancellationHandler)
            scope.cancel("Subscription received.")
        }
    }
}
