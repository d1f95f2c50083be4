package com.lorvonex.androidsphere.map.egl

import android.graphics.SurfaceTexture
import com.lorvonex.androidsphere.log.GEMLog
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLContext.getEGL
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

/**
 * The map's own EGL for MapTextureView: one display, the config GEMEglConfigChooser picks, one OpenGL ES 2
 * context, and the window surface of the view's SurfaceTexture. Nothing is set up until initialize (the view calls it
 * when a surface cannot be made).
 */
class GEMEgl {

    private val egl by lazy { getEGL() as EGL10 }
    private var display: EGLDisplay? = null
    private var config: EGLConfig? = null
    private var context: EGLContext? = null
    private var surface: EGLSurface? = null

    fun initialize(): Boolean {
        val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
        if (display == null || display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, IntArray(2))) {
            GEMLog.error(this, "GEMEgl.initialize(): no EGL display, error = ${egl.eglGetError()}")
            return false
        }
        this.display = display
        val config = GEMEglConfigChooser(egl, display).chooseConfig() ?: return false
        this.config = config
        context = egl.eglCreateContext(
            display, config, EGL10.EGL_NO_CONTEXT, intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE)
        )
        return context != null && context != EGL10.EGL_NO_CONTEXT
    }

    /**
     * The window surface of the texture, or null when it cannot be made (the caller then starts again).
     */
    fun createSurface(texture: SurfaceTexture): EGLSurface? {
        destroySurface()
        val display = display ?: return null
        val created = egl.eglCreateWindowSurface(display, config, texture, null)
        if (created == null || created == EGL10.EGL_NO_SURFACE) {
            GEMLog.error(this, "GEMEgl.createSurface(): eglCreateWindowSurface failed, error = ${egl.eglGetError()}")
            return null
        }
        surface = created
        return created
    }

    fun hasValidSurface(): Boolean = surface != null && surface != EGL10.EGL_NO_SURFACE

    fun destroySurface() {
        val display = display
        val surface = surface
        if (display != null && surface != null && surface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            egl.eglDestroySurface(display, surface)
        }
        this.surface = null
    }

    fun makeCurrent(): Boolean = hasValidSurface() && egl.eglMakeCurrent(display, surface, surface, context)

    fun doneCurrent(): Boolean =
        display != null && egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)

    fun finish() {
        destroySurface()
        val display = display ?: return
        context?.let { egl.eglDestroyContext(display, it) }
        context = null
        egl.eglTerminate(display)
        this.display = null
    }

    companion object {
        private const val EGL_CONTEXT_CLIENT_VERSION = 0x3098
    }
}
