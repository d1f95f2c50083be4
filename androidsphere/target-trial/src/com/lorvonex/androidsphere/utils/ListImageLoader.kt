package com.lorvonex.androidsphere.utils

import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * The type Image loader.
 */
abstract class ListImageLoader(private val sleepTime: Long = 1) : ImageLoader() {

    /**
     * The type Load request.
     *
     * @property index the request index
     */
    inner class LoadRequest(val index: Int)

    private val requests: Queue<LoadRequest> = LinkedBlockingQueue()

    /**
     * Execute a specific request.
     *
     * @param requestIndex the request index
     */
    abstract fun runRequest(requestIndex: Int)

    /**
     * Append a new request to the requests list.
     *
     * @param index     the request index
     */
    fun addRequest(index: Int) {
        /**
         * The check and the offer share the lock, so an index already waiting is never queued
         * twice. An index the worker has already taken can be queued again.
         */
        synchronized(lock) {
            for (request in requests) {
                if (request.index == index)
                        return
            }
            requests.offer(LoadRequest(index))
            lock.notify()
        }
    }

    /**
     * While the image loader is running wait for new request.
     * If the request is found start it else go back to sleep.
     */
    override fun run() {
        var request: LoadRequest?
        while (isRunning) {
            synchronized(lock) {
                // The loop re-checks after every wake-up, so a notify with nothing queued puts the
                // worker back to wait. If the loader stops while the queue is empty, request stays
                // null and nothing runs.
                while (requests.poll().also { request = it } == null && isRunning) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        // An interrupt while waiting stops the loader instead of retrying.
                        isRunning = false
                        e.printStackTrace()
                    }
                }
            }
            // The request runs after the lock is released, so addRequest is not blocked while an
            // image loads.
            request?.let { runRequest(it.index) }
            try {
                Thread.sleep(sleepTime)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
