package com.lorvonex.androidsphere.utils

import com.lorvonex.androidsphere.app.GEMApplication

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Class that brings the old asyncTask implementation into Coroutines
 */
abstract class CustomAsyncTask<Params, Progress, Result> {

    /**
     * PENDING becomes RUNNING on execute and FINISHED after onPostExecute or a successful cancel;
     * there is no way back to PENDING.
     */
    enum class Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    private val threadAsyncTask = ThreadAsyncTask()
    private val coroutinesAsyncTask = CoroutinesAsyncTask()
    var isCancelled = false
    var status = Status.PENDING

    fun execute(vararg params: Params?) {
        coroutinesAsyncTask.execute(*params)
    }

    fun cancel(mayInterruptIfRunning: Boolean = false) {
        coroutinesAsyncTask.cancel(mayInterruptIfRunning)
    }

    open fun onPreExecute() {}

    abstract fun doInBackground(vararg params: Params?): Result

    open fun onPostExecute(result: Result?) {}

    open fun onProgressUpdate(vararg progress: Progress?) {}

    fun publishProgress(vararg progress: Progress?) {
        coroutinesAsyncTask.publishProgress(*progress)
    }

    inner class CoroutinesAsyncTask {

        private var bgJob: Deferred<Result>? = null
        private var preJob: Job? = null

        fun execute(vararg params: Params?) {
            // A task may run once: executing while RUNNING or after FINISHED throws
            // IllegalStateException.
            if (status != Status.PENDING) {
                when (status) {
                    Status.RUNNING -> throw IllegalStateException("Cannot execute task. The task is already running.")
                    Status.FINISHED -> throw IllegalStateException("Cannot execute task. The task has already been executed (a task can be executed only once)")
                    else -> {}
                }
            }
            status = Status.RUNNING

            CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {

                // bgJob is created only after onPreExecute returns, so doInBackground never starts
                // before it and bgJob is set once preJob has completed.
                preJob = launch(Dispatchers.Main) {
                    onPreExecute()

                    // Run long job on background thread
                    bgJob = async(Dispatchers.Default) { doInBackground(*params) }
                }

                // Wait until preTask is complete
                preJob?.join()

                // A cancelled task never gets onPostExecute; cancel has already set status to
                // FINISHED.
                if (!isCancelled) {
                    // Return result on the UI thread
                    withContext(Dispatchers.Main) {
                        @Suppress("UNCHECKED_CAST")
                        onPostExecute(bgJob?.await() as Result)
                        status = Status.FINISHED
                    }
                }
            }
        }

        fun cancel(mayInterruptIfRunning: Boolean = false) {
            // A cancel issued before both jobs exist does nothing, and the task keeps running.
            if (preJob != null && bgJob != null) {
                // Without interrupt permission, cancel is ignored while either job is still
                // active.
                if (!mayInterruptIfRunning) {
                    if (preJob?.isActive == true || bgJob?.isActive == true) {
                        return
                    }
                }
                isCancelled = true
                status = Status.FINISHED
                preJob?.cancel(CancellationException("PreExecute: Coroutine Task cancelled"))
                bgJob?.cancel(CancellationException("doInBackground: Coroutine Task cancelled"))
            }
        }

        fun publishProgress(vararg progress: Progress?) {
            // Progress is delivered on the main thread and dropped once the task is cancelled.
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
                if (!isCancelled) {
                    onProgressUpdate(*progress)
                }
            }
        }
    }

    inner class ThreadAsyncTask {
        private var thread: Thread? = null

        fun execute(vararg params: Params?) {
            if (status != Status.PENDING) {
                when (status) {
                    Status.RUNNING -> throw IllegalStateException("Cannot execute task. The task is already running.")
                    Status.FINISHED -> throw IllegalStateException("Cannot execute task. The task has already been executed (a task can be executed only once)")
                    else -> {}
                }
            }
            status = Status.RUNNING
            thread = Thread {
                // Only posted to the UI thread, so onPreExecute may run after doInBackground has
                // begun.
                GEMApplication.uiHandler.post { onPreExecute() }
                val result = doInBackground(*params)
                GEMApplication.uiHandler.post {
                    onPostExecute(result)
                    // Status turns FINISHED only after onPostExecute has run on the UI thread.
                    status = Status.FINISHED
                }
            }
            thread?.start()
        }

        fun cancel(mayInterruptIfRunning: Boolean = false) {

            if (thread == null) {
                return
            }

            if (!mayInterruptIfRunning) {
                // Without interrupt permission, cancel is ignored while the thread is alive.
                if (thread == null || thread?.isAlive == true) {
                    return
                }
            }
            thread?.interrupt()
            // Clearing the thread makes later cancel calls return early.
            thread = null
            isCancelled = true
            status = Status.FINISHED
        }

        fun publishProgress(vararg progress: Progress?) {
            // Runs onProgressUpdate directly on the calling thread.
            if (!isCancelled) {
                onProgressUpdate(*progress)
            }
        }
    }

}
