package com.lorvonex.androidsphere.app

import com.lorvonex.androidsphere.utils.AppUtils

abstract class GEMSdkCall<T> : Runnable {

    private lateinit var result: GEMSdkResult<T>

    companion object {

        private val GEM_SDK_HANDLER: GEMSdkHandler?
            get() {
                return GEMSdk.getHandler()
            }

        private val GEM_SDK_THREAD_ID: Long
            get() {
                // Is 0 when no handler is set, which no real thread id matches, so every call then
                // takes the posting path.
                return GEM_SDK_HANDLER?.threadId ?: 0
            }

        // Fire and forget: nothing runs when there is no handler, and the task's result is
        // discarded.
        fun <T> post(task: () -> T) {
            GEM_SDK_HANDLER?.post {
                synchronized(AppUtils.lock) {
                    task()
                }
            }
        }
        fun <T> execute(call: () -> T?): T? {
            val sdkCall =object : GEMSdkCall<T>() {
                override fun callGemSdk(): T {
                    return call() as T
                }
            }
            return sdkCall.execute()
        }
    }

    abstract fun callGemSdk(): T

    fun execute(): T? {
        // On the SDK thread the task runs inline, because posting and then waiting would block the
        // very thread that has to run it.
        return if (Thread.currentThread().id == GEM_SDK_THREAD_ID) {
            executeFromGEMSdkThread()
        } else {
            executeFromNonGEMSdkThread()
        }
    }

    private fun executeFromGEMSdkThread(): T? {
        synchronized(AppUtils.lock) {
            return callGemSdk()
        }
    }

    /**
     * Blocks the caller until run() finishes on the SDK thread. Returns null without running the
     * task if the post is refused.
     */
    private fun executeFromNonGEMSdkThread(): T? {
        result = GEMSdkResult()
        result.isWaiting = true
        val ok = GEM_SDK_HANDLER?.post(this)
        if (ok == true) {
            // An interrupt ends the wait early, so the data read below may not be set yet.
            try {
                result.lock()
                while (result.isWaiting) {
                    result.waitCondition()
                }
            } catch (_: InterruptedException) {
            } finally {
                result.unlock()
            }
            val exception = result.getException()
            if(null != exception) {
                Thread.dumpStack()
                // The task's exception reaches the caller only as a generic Exception carrying its
                // class name and message.
                throw Exception("An error occurred, message = $exception")
            }
            return result.getData()
        }
        return null
    }

    override fun run() {
        try {
            synchronized(AppUtils.lock) {
                val data = callGemSdk()
                result.setData(data)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            result.setException("${t.javaClass.name}: ${t.message}")
        } finally {
            // Wake up the thread waiting for the result
            result.lock()
            // This runs even after a failure, so the waiting caller always wakes.
            try {
                result.isWaiting = false
                result.signalCondition()
            } finally {
                result.unlock()
            }
        }
    }
}
