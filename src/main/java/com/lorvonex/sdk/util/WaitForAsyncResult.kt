package com.lorvonex.sdk.util

import java.util.concurrent.CountDownLatch

/**
 * Hands one result from an asynchronous callback to a waiting thread: get() blocks until the
 * first fill(); later fills are ignored.
 */
class WaitForAsyncResult<T> {
    private val latch = CountDownLatch(1)

    @Volatile
    private var result: T? = null

    @Synchronized
    fun fill(value: T?) {
        if (latch.count == 0L) return
        result = value
        latch.countDown()
    }

    fun get(): T? {
        latch.await()
        return result
    }
}
