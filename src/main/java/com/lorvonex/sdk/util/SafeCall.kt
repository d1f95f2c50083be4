package com.lorvonex.sdk.util

/**
 * Safe Call executor to run code snippets in safe environment.
 * Catches all exceptions and prints their stack traces.
 */
object SafeCall {

    /**
     * @param task code implementation to be run
     * @return result, or null if an exception was thrown
     */
    fun <T> execute(task: () -> T): T? {
        try {
            return task.invoke()
        } catch (tr: Exception) {
            tr.printStackTrace()
        }
        // A task that returns null looks the same as a failure.
        return null
    }

}
