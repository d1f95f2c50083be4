/*
 * Runs tasks for the native GEM library, either on a dedicated SDK handler thread or inline, and
 * holds both the JVM monitor lock and the native call lock around each task. postAsync queues work
 * without waiting. execute runs the task inline when the caller is already on the SDK thread or
 * holds lock; otherwise it posts the task and blocks until it finishes, then rethrows any
 * exception the task raised. The native library is loaded in the first init block, before the
 * handler is created and handed to SoundUtils.
 */
package com.lorvonex.sdk.util

import com.lorvonex.sound.SoundUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

object GemCall {

    /**
     * Shared with SoundUtils, so sound work takes the same monitor as SDK calls.
     */
    val lock = Object()

    init {
        System.loadLibrary("GEM")
    }

    private val gemSdkHandler = GemSdkHandler()

    internal val sdkHandler: SdkHandler
        get() = gemSdkHandler

    val sdkHandlerId: Long
        get() = sdkHandler.threadId()

    init {
        SoundUtils.setHandler(
            gemSdkHandler.mBackgroundHandler,
            lock,
            ::sdkCallLock,
            ::sdkCallUnlock
        )
    }

    fun checkCurrentThread() {
        if (!isSameThread()) throw Exception("Please use GemCall.execute{ /* task */ } to execute the current task!")
    }

    fun isSameThread(): Boolean =
        Thread
            .currentThread()
            .id == sdkHandlerId

    fun postAsync(task: () -> Unit,  delayMillis: Long) =
        postOnSdkThread(task, delayMillis)

    fun postAsync(task: () -> Unit) = postAsync(task, 0L)


    fun <T> postSync(task: () -> T): T? = execute(task)


    fun <T> execute(task: () -> T?): T? {
        // Running inline while holding lock avoids a deadlock, since a posted task would block in
        // runSynced waiting for this caller to release the monitor.
        return if (Thread.currentThread().id != sdkHandlerId && !Thread.holdsLock(lock)) executeFromNonGEMSdkThread(
                task
            )?.data
        else runSynced(task)
    }

    /**
     * A positive maxWaitMs bounds the wait; on timeout null is returned while the queued task may
     * still run later.
     */
    fun <T> execute(task: () -> T?, maxWaitMs: Long): T? {
        return if (Thread.currentThread().id != sdkHandlerId && !Thread.holdsLock(lock)) executeFromNonGEMSdkThread(
                task,
                maxWaitMs
            )?.data
        else runSynced(task)
    }

    /**
     * The monitor is taken before the native lock, and the native lock is released in finally even
     * if the task throws.
     */
    fun <T> runSynced(task: () -> T?): T? =
        synchronized(lock) {
            sdkCallLock()
            try {
                task.invoke()
            } finally {
                sdkCallUnlock()
            }
        }

    private fun <T> postOnSdkThread(task: () -> T, delayMillis: Long) {
        val runnable = Runnable {
            try {
                runSynced { task.invoke() }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        sdkHandler.apply {
            // A zero or negative delay posts immediately.
            if (delayMillis > 0L) postDelayed(runnable, delayMillis)
            else post(runnable)
        }

    }

    /**
     * Returns null if posting fails, the wait times out or the thread is interrupted; otherwise
     * returns the Result or rethrows the task's exception.
     */
    private fun <T> executeFromNonGEMSdkThread(task: () -> T?, maxWaitMs: Long = 0L): Result<T>? {

        val result = Result<T>()
        // Set before posting, so if the task completes before the caller takes the lock, the wait
        // loop sees false and does not block.
        result.setWaiting(true)

        val runnable = Runnable {

            try {
                runSynced { result.data = task.invoke() }
            } catch (e: Throwable) {
                result.exception = e
            } finally {
                // Release the waiting caller.
                result.lock()
                try {

                    result.setWaiting(false)

                    // Notify the condition that the result of the task is available.
                    result.signalCondition()

                } finally {

                    result.unlock()
                }
            }
        }

        if (!sdkHandler.post(runnable)) return null

        try {
            result.lock()
            // The loop rechecks the flag under the lock, which guards against spurious wakeups and
            // against a signal sent before the caller awaits.
            while (result.isWaiting()) if (!result.waitCondition(maxWaitMs)) return null
        } catch (e: InterruptedException) {
            // Restore the interrupted status
            Thread.currentThread().interrupt()
            return null
        } finally {
            result.unlock()
        }

        // Throw for the caller the exception triggered by the task, if any.
        result.exception?.apply { throw this }

        return result
    }

    private class Result<T> {
        private val lock = ReentrantLock()
        private val condition: Condition = lock.newCondition()

        var data: T? = null
        var exception: Throwable? = null
        /**
         * Null until setWaiting is called, and treated as not waiting.
         */
        private var waiting: Boolean? = null

        fun setWaiting(value: Boolean) {
            waiting = value
        }

        fun isWaiting() = waiting == true

        fun lock() =
            lock.lock()

        fun unlock() =
            lock.unlock()

        /**
         * A timed await returns false on timeout; an unbounded await is mapped to true.
         */
        fun waitCondition(maxWaitMs: Long = 0L) =
            condition.let {
                if (maxWaitMs > 0L) it.await(maxWaitMs, TimeUnit.MILLISECONDS)
                else it.await()
                    .let { true }
            }

        fun signalCondition() =
            condition.signal()
    }

    private external fun sdkCallLock()
    private external fun sdkCallUnlock()

}
