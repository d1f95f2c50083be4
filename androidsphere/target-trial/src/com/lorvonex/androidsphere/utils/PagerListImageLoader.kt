package com.lorvonex.androidsphere.utils

import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * The PagerListImageLoader implements method to create an image loader for a Pager View.
 *
 */
abstract class PagerListImageLoader(private val sleepTime: Long = 1) : ImageLoader() {
    /**
     * The type Load request.
     *
     * @property index the request index
     */
    inner class LoadRequest(val page: Int, val index: Int)

    private val requests: Queue<LoadRequest> = LinkedBlockingQueue()

    /**
     * Execute a specific request.
     *
     * @param requestPage the request page
     * @param requestIndex the request index
     */
    abstract fun runRequest(requestPage: Int, requestIndex: Int)

    /**
     * Append a new request to the requests list.
     *
     * @param page     the request page
     * @param index     the request index
     */
    fun addRequest(page: Int, index: Int) {
        synchronized(lock) {
            for (request in requests) {
                // Only an identical page and index pair counts as a duplicate, and only among
                // requests not yet taken by the worker.
                if (request.page == page && request.index == index)
                    return
            }
            requests.offer(LoadRequest(page, index))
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
                // The wait sits inside a loop on the poll result, so a spurious wake-up or an
                // empty notify just waits again. When stopped with nothing queued, request is
                // null.
                while (requests.poll().also { request = it } == null && isRunning) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        // An interrupt during the wait ends the loader.
                        isRunning = false
                        e.printStackTrace()
                    }
                }
            }
            // The load runs without holding the lock, so addRequest can proceed meanwhile.
            request?.let { runRequest(it.page, it.index) }
            try {
                Thread.sleep(sleepTime)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
