package com.lorvonex.androidsphere.app

import java.util.concurrent.locks.ReentrantLock

/**
 * The result of a GEMSdkCall run on the SDK thread: its data or the text of its exception, and the lock and
 * condition the calling thread waits on until isWaiting is cleared.
 */
class GEMSdkResult<T> {

    private val mutex = ReentrantLock()
    private val condition = mutex.newCondition()

    @Volatile
    var isWaiting = false

    private var data: T? = null
    private var exception: String? = null

    fun lock() = mutex.lock()

    fun unlock() = mutex.unlock()

    fun waitCondition() = condition.await()

    fun signalCondition() = condition.signalAll()

    fun setData(data: T?) {
        this.data = data
    }

    fun getData(): T? = data

    fun setException(exception: String) {
        this.exception = exception
    }

    fun getException(): String? = exception
}
