package com.cyvelio.magicearth.car_connectivity_plugin.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * A thread-safe event bus that preserves the emit order, by using an intermediate
 * [Channel] to queue all events up front.
 *
 * Plain [MutableSharedFlow.emit] does not guarantee that emits from different threads
 * are received by FIFO order.
 */
internal class OrderedEventBus<T>(
    scope: CoroutineScope,
    extraBufferCapacity: Int = 8
) {
    private val queue = Channel<T>(Channel.UNLIMITED)

    private val _events = MutableSharedFlow<T>(extraBufferCapacity = extraBufferCapacity)
    val events: SharedFlow<T> = _events

    init {
        scope.launch {
            // One coroutine drains the queue and emits one event at a time, so subscribers see
            // send order. Events emitted while nobody subscribes are dropped, since the flow keeps
            // no replay.
            for (event in queue) {
                _events.emit(event)
            }
        }
    }

    fun send(event: T) {
        queue.trySend(event) // the result is ignored; trySend succeeds on an UNLIMITED channel unless it is closed
    }
}
