package com.lorvonex.sdk.core

import android.content.Context
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Drives a [Worker] (e.g. GemTextureWorker) from a GL thread: the thread's surface callbacks
 * become the worker's create, resize and draw steps, and [dispose] lets it free its GL objects.
 */
class GemOpenGLRenderer(val worker: Worker) : GLSurfaceView.Renderer {

    /** What renders through this renderer; every call comes on the GL thread. */
    interface Worker {
        val context: Context
        fun onCreate()
        /** Draws one frame; true when something was drawn. */
        fun onDraw(): Boolean
        fun onDispose()
        fun onSurfaceChanged(width: Int, height: Int)
        /** True when the worker has something new to draw. */
        fun isRenderNeeded(): Boolean
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) = worker.onCreate()

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) = worker.onSurfaceChanged(width, height)

    override fun onDrawFrame(gl: GL10?) {
        if (worker.isRenderNeeded()) worker.onDraw()
    }

    /** Frees the worker's GL objects; call it on the GL thread before the context goes away. */
    fun dispose() = worker.onDispose()
}
