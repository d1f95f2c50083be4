package com.lorvonex.androidsphere.utils

import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

/**
 * The PagerChapterListImageLoader implements method to create an image loader for a Pager View.
 *
 */
abstract class PagerChapterListImageLoader(private val sleepTime: Long = 1) : ImageLoader() {
    /**
     * The type Load request.
     *
     * @property index the request index
     */
    inner class LoadRequest(val page: Int, val chapter: Int, val index: Int)

    private val requests: Queue<LoadRequest> = LinkedBlockingQueue()

    /**
     * Execute a specific request.
     *
     * @param requestPage the request page
     * @param requestChapter the request chapter
     * @param requestIndex the request index
     */
    abstract fun runRequest(requestPage: Int, requestChapter: Int, requestIndex: Int)

    /**
     * Append a new request to the requests list.
     *
     * @param page     the request page
     * @param chapter     the request chapter
     * @param index     the request index
     */
    fun addRequest(page: Int, chapter: Int, index: Int) {
        /**
         * The full page, chapter and index triple is compared. The same index in another chapter
         * or page is a separate request. Only requests still queued are checked.
         */
        synchronized(lock) {
            for (request in requests) {
                if (request.page == page && request.chapter == chapter && request.index == index)
                    return
            }
            requests.offer(LoadRequest(page, chapter, index))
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
                // Polling and waiting both happen under the lock that addRequest notifies on, so
                // an offer can't slip in between an empty poll and the wait. Stopping with an
                // empty queue leaves request null.
                while (requests.poll().also { request = it } == null && isRunning) {
                    try {
                        lock.wait()
                    } catch (e: InterruptedException) {
                        // An interrupt during the wait stops the loader.
                        isRunning = false
                        e.printStackTrace()
                    }
                }
            }
            // Runs outside the lock so new requests can be added during a load.
            request?.let { runRequest(it.page, it.chapter, it.index) }
            try {
                // The pause between requests lasts sleepTime ms (default 1). An interrupt here is
                // only printed and does not stop the loop.
                Thread.sleep(sleepTime)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
