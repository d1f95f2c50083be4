package com.lorvonex.androidsphere.map

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Collect from [isSubscribedFlow] when subscription state updated.
 */
internal suspend fun CoroutineScope.collectSubscriptionState(
    isSubscribedFlow: StateFlow<Boolean>,
    onPromptSubscription: () -> Unit,
    continuation: CancellableContinuation<Boolean>,
): Nothing = isSubscribedFlow.collect(
    SubscriptionCollector(
        onPromptSubscription = onPromptSubscription,
        continuation = continuation,
        scope = this,
    )
)
