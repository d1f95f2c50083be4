package com.lorvonex.androidsphere.utils

/**
 * ImageLoader runs as a thread and has a production-consumer
 * critical section that is protected by a lock.
 */
abstract class ImageLoader
    : Runnable {
    // Volatile so the loader thread sees stop() without holding the lock.
    @Volatile
    protected var isRunning = false
    protected val lock = Object()

    fun start() {
        if (!isRunning) {
            isRunning = true
            Thread(this).start()
        }
    }

    fun stop() {
        isRunning = false
        // Wakes the thread if it is waiting on lock so it sees isRunning false.
        synchronized(lock) { lock.notify() }
    }
}
