package com.lorvonex.sdk.util

/**
 * Provide easy access to invokes functions into the [GLSurfaceView] thread.
 *
 *
 * @property glHandlers Holds the [GlHandlerGeneric] registered for each surface.
 */
object GLCallGeneric {

    /**
     * Keys are arbitrary objects, so a lookup matches by the key's equals and hashCode.
     */
    private val glHandlers = mutableMapOf<Any, GlHandlerGeneric>()
    /**
     * Associate the [glHandler] with [surface] initialized.
     */
    internal fun setGLHandler(surface: Any, glHandler: GlHandlerGeneric) = synchronized(glHandlers) { glHandlers[surface] = glHandler }

    /**
     * Remove the [glHandler] associated with the initialized [surface].
     */
    internal fun removeGLHandler(surface: Any)  {
        synchronized(glHandlers) {
            glHandlers.remove(surface)
        }
    }

    /**
     * Post [task] on [surface] [GlHandlerGeneric].
     * Nothing is posted if no handler is registered for [surface].
     */
    fun <T> post(surface: Any, task: () -> T?) {
        // Only the lookup holds the map lock. The task runs under GemCall.runSynced, and
        // exceptions are printed and swallowed.
        synchronized(glHandlers) { glHandlers[surface] }?.post {
            try {
                GemCall.runSynced { task.invoke() }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
