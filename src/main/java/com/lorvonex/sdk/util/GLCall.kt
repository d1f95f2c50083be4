package com.lorvonex.sdk.util

import com.lorvonex.sdk.core.GemSurfaceView

/**
 * Provide easy access to invokes functions into the [GLSurfaceView] thread.
 *
 *
 * @property glHandlers Holds the [GlHandler] registered for each [GemSurfaceView].
 */
object GLCall {

    /**
     * One handler per surface instance. Setting a handler again replaces the previous one.
     */
    private val glHandlers = mutableMapOf<GemSurfaceView, GlHandler>()

    /**
     * Associate the [glHandler] with [surface] initialized.
     */
    internal fun setGLHandler(surface: GemSurfaceView, glHandler: GlHandler) = synchronized(glHandlers) { glHandlers[surface] = glHandler }

    /**
     * Remove the [glHandler] associated with the initialized [surface].
     */
    internal fun removeGLHandler(surface: GemSurfaceView) {
        synchronized(glHandlers) {
            glHandlers.remove(surface)
        }
    }

    /**
     * Post [task] on [surface] [GlHandler].
     * Nothing is posted if no handler is registered for [surface].
     */
    fun <T> post(surface: GemSurfaceView, task: () -> T?) {
        // Only the lookup holds the map lock. A handler removed right after the lookup can still
        // receive the task. The task's result is discarded, and its exceptions are printed, not
        // rethrown.
        synchronized(glHandlers) { glHandlers[surface] }?.post {
            try {
                GemCall.runSynced { task.invoke() }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

}
