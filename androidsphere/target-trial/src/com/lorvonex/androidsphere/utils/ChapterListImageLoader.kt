package com.lorvonex.androidsphere.utils

import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

abstract class ChapterListImageLoader(private val sleepTime: Long = 1) : ImageLoader() {

    inner class LoadRequest(val chapter: Int, val index: Int)

    private val requests: Queue<LoadRequest> = LinkedBlockingQueue()

    override fun run() {
        var pulledRequest: LoadRequest?
        while (isRunning) {
            pulledRequest = null
            synchronized(lock) {
                // The poll result is captured in pulledRequest; the loop re-waits on spurious
                // wakeups and exits empty-handed once the loader stops.
                while (requests.poll().also { req -> pulledRequest = req } == null && isRunning) {
                    try {
                        (lock as java.lang.Object).wait()
                    } catch (e: InterruptedException) {
                        // Stop the loader once its thread has been interrupted
                        isRunning = false
                        e.printStackTrace()
                    }
                }
            }
            // Runs outside the lock so addRequest callers are not blocked while a request is being
            // loaded.
            pulledRequest?.let { runRequest(it.chapter, it.index) }
            try {
                Thread.sleep(sleepTime)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun addRequest(chapter: Int, index: Int) {
        synchronized(lock) {
            // Duplicates are matched on index alone, so a pending request with the same index but
            // another chapter makes this call a no-op.
            for (request in requests) {
                if (request.index == index)
                    return
            }
            requests.offer(LoadRequest(chapter, index))
            (lock as java.lang.Object).notify()
        }
    }

    abstract fun runRequest(requestChapter: Int, requestIndex: Int)

}
