package com.lorvonex.sdk.androidauto

import android.opengl.EGL14
import android.opengl.GLSurfaceView
import android.view.SurfaceHolder
import com.lorvonex.sdk.util.GEMLog
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10

/**
 * What GLSurfaceView does for its own surface, done for any SurfaceHolder (e.g. a car screen's
 * surface): a GL thread that sets up EGL on the holder's surface and calls a Renderer on it,
 * either continuously or when a render is requested.
 */
class GlSurfaceHolderAdapter(private val holder: SurfaceHolder) {

    interface EGLConfigChooser {
        fun chooseConfig(egl: EGL10?, display: EGLDisplay?): EGLConfig?
    }

    interface EGLContextFactory {
        fun createContext(egl: EGL10?, display: EGLDisplay?, eglConfig: EGLConfig?): EGLContext?
        fun destroyContext(egl: EGL10?, display: EGLDisplay?, context: EGLContext?)
    }

    /** GLSurfaceView's own renderer calls; implementations may take the GL objects as nullable or not. */
    interface Renderer : GLSurfaceView.Renderer

    companion object {
        /** Render only when requested (requestRender). */
        const val RENDERMODE_WHEN_DIRTY = 0

        /** Render again and again. */
        const val RENDERMODE_CONTINUOUSLY = 1
    }

    /** RENDERMODE_WHEN_DIRTY or RENDERMODE_CONTINUOUSLY. */
    var renderMode = RENDERMODE_CONTINUOUSLY
        set(value) {
            synchronized(lock) { field = value; lock.notifyAll() }
        }

    /** Keep the EGL context when the surface goes away (only the window surface is destroyed). */
    var preserveEGLContextOnPause = false

    private val lock = Object()
    private var renderer: Renderer? = null
    private var configChooser: EGLConfigChooser? = null
    private var contextFactory: EGLContextFactory? = null
    private var thread: Thread? = null

    // State shared with the GL thread, guarded by lock.
    private val events = ArrayDeque<() -> Unit>()
    private var hasSurface = false
    private var width = 0
    private var height = 0
    private var sizeChanged = false
    private var renderRequested = true
    private var exitRequested = false
    // Set while a caller of runWithContextAndExit waits to run its work with EGL once the GL thread
    // ends; the GL thread clears it when it leaves EGL alive for that caller.
    private var eglForCaller = false

    // EGL objects, used by the GL thread (or by the caller once the thread has exited).
    private var egl: EGL10? = null
    private var display: EGLDisplay? = null
    private var config: EGLConfig? = null
    private var context: EGLContext? = null
    private var surface: EGLSurface? = null

    fun setEGLConfigChooser(chooser: EGLConfigChooser) {
        configChooser = chooser
    }

    fun setEGLContextFactory(factory: EGLContextFactory) {
        contextFactory = factory
    }

    /** Sets the renderer and starts the GL thread; call it once. */
    fun setRenderer(renderer: Renderer) {
        check(this.renderer == null) { "setRenderer has already been called" }
        this.renderer = renderer
        thread = Thread({ runGlThread() }, "GlSurfaceHolderAdapter").also { it.start() }
    }

    fun surfaceCreated(holder: SurfaceHolder) {
        synchronized(lock) { hasSurface = true; lock.notifyAll() }
    }

    fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        synchronized(lock) {
            this.width = width
            this.height = height
            sizeChanged = true
            renderRequested = true
            lock.notifyAll()
        }
    }

    fun surfaceDestroyed(holder: SurfaceHolder) {
        synchronized(lock) {
            hasSurface = false
            lock.notifyAll()
            // As GLSurfaceView does, waits until the GL thread has let go of the window surface.
            while (surface != null && !exitRequested && thread?.isAlive == true) lock.wait()
        }
    }

    /** Runs [event] on the GL thread. */
    fun queueEvent(event: () -> Unit) {
        synchronized(lock) { events.addLast(event); lock.notifyAll() }
    }

    /** Asks for one more frame. */
    fun requestRender() {
        synchronized(lock) { renderRequested = true; lock.notifyAll() }
    }

    /**
     * Runs [work] with the EGL context current, then releases EGL and ends the GL thread.
     * When the caller is off the SDK thread ([offCore]) the GL thread runs the work; else the GL
     * thread is stopped first and the work runs here, on the caller's thread, so that work which
     * needs the SDK thread cannot wait on a caller that holds it.
     * Returns false when the GL thread did not end within [ms] milliseconds.
     */
    fun runWithContextAndExit(offCore: Boolean, ms: Long, work: () -> Unit): Boolean {
        val glThread = thread
        if (glThread == null) {
            work()
            return true
        }
        synchronized(lock) {
            if (offCore) events.addLast(work)
            exitRequested = true
            eglForCaller = !offCore
            lock.notifyAll()
        }
        glThread.join(ms)
        synchronized(lock) {
            // A GL thread that has not ended yet destroys EGL itself when it does.
            val ended = !glThread.isAlive || (!offCore && !eglForCaller)
            eglForCaller = false
            if (!ended) return false
        }
        thread = null
        if (!offCore) {
            makeCurrent()
            try {
                work()
            } finally {
                destroyEgl()
            }
        }
        return true
    }

    private fun runGlThread() {
        try {
            while (true) {
                var event: (() -> Unit)? = null
                var draw = false
                var changed = false
                var w = 0
                var h = 0
                synchronized(lock) {
                    while (true) {
                        if (events.isNotEmpty()) {
                            event = events.removeFirst()
                            break
                        }
                        if (exitRequested) return
                        if (!hasSurface) {
                            if (surface != null) { destroySurface(); lock.notifyAll() }
                        } else if (width > 0 && height > 0 &&
                            (sizeChanged || renderRequested || renderMode == RENDERMODE_CONTINUOUSLY)) {
                            changed = sizeChanged
                            sizeChanged = false
                            renderRequested = false
                            w = width
                            h = height
                            draw = true
                            break
                        }
                        lock.wait()
                    }
                }
                if (event != null) {
                    if (surface != null || context != null) makeCurrent()
                    event?.invoke()
                    continue
                }
                if (draw) drawFrame(changed, w, h)
            }
        } catch (e: InterruptedException) {
            // Interrupted: the thread ends.
        } finally {
            // Leaves EGL alive (not current) for a caller of runWithContextAndExit still waiting to
            // run its work; else destroys it.
            egl?.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            synchronized(lock) {
                if (eglForCaller) eglForCaller = false else destroyEgl()
                lock.notifyAll()
            }
        }
    }

    private fun drawFrame(sizeChanged: Boolean, width: Int, height: Int) {
        val r = renderer ?: return
        var created = false
        if (context == null) {
            if (!createContext()) return
            created = true
        }
        if (surface == null) {
            surface = egl?.eglCreateWindowSurface(display, config, holder, null)
            if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
                surface = null
                GEMLog.error(this, "eglCreateWindowSurface failed: {0}", egl?.eglGetError() ?: 0)
                return
            }
            created = true
        }
        makeCurrent()
        val gl = context!!.gl as GL10
        if (created) r.onSurfaceCreated(gl, config!!)
        if (created || sizeChanged) r.onSurfaceChanged(gl, width, height)
        r.onDrawFrame(gl)
        egl?.eglSwapBuffers(display, surface)
    }

    private fun createContext(): Boolean {
        val egl = (EGLContext.getEGL() as EGL10).also { this.egl = it }
        val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY).also { this.display = it }
        if (!egl.eglInitialize(display, IntArray(2))) {
            GEMLog.error(this, "eglInitialize failed: {0}", egl.eglGetError())
            return false
        }
        config = configChooser?.chooseConfig(egl, display) ?: defaultConfig(egl, display)
        context = contextFactory?.createContext(egl, display, config)
            ?: egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE))
        if (config == null || context == null || context == EGL10.EGL_NO_CONTEXT) {
            GEMLog.error(this, "No EGL context: {0}", egl.eglGetError())
            context = null
            return false
        }
        return true
    }

    private fun defaultConfig(egl: EGL10, display: EGLDisplay): EGLConfig? {
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        val attributes = intArrayOf(
            EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
            EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE
        )
        return if (egl.eglChooseConfig(display, attributes, configs, 1, count) && count[0] > 0) configs[0] else null
    }

    private fun makeCurrent() {
        val s = surface ?: EGL10.EGL_NO_SURFACE
        egl?.eglMakeCurrent(display, s, s, context ?: EGL10.EGL_NO_CONTEXT)
    }

    private fun destroySurface() {
        egl?.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        surface?.let { egl?.eglDestroySurface(display, it) }
        surface = null
        if (!preserveEGLContextOnPause) destroyContext()
    }

    private fun destroyContext() {
        context?.let { c ->
            contextFactory?.destroyContext(egl, display, c) ?: egl?.eglDestroyContext(display, c)
        }
        context = null
    }

    private fun destroyEgl() {
        egl?.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        surface?.let { egl?.eglDestroySurface(display, it) }
        surface = null
        destroyContext()
        display?.let { egl?.eglTerminate(it) }
        display = null
    }
}
