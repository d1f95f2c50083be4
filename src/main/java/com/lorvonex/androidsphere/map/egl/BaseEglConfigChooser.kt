/*
 * Wraps EGL10 queries against one display so subclasses can pick a framebuffer config. Counting
 * and fetching use EGL's two-call pattern: a first call with a null array returns only the count,
 * then a second call fills an array of that size. Any failed call, or a count of zero, comes back
 * as null rather than as an exception. The nested enums describe candidate color, depth and
 * stencil sizes as ready-made attribute lists, which subclasses pass to getMatchingConfigs and
 * score against.
 */
package com.lorvonex.androidsphere.map.egl

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

/**
 * Base for choosing an EGL config; wraps the EGL queries for supported and matching configs.
 */
internal abstract class BaseEglConfigChooser(protected val egl: EGL10, protected val eGLDisplay: EGLDisplay) {

    /**
     * VALUE gives each encoding an integer code, with -1 reserved for EEnc_NotSupported.
     */
    enum class GEMTEncoding(val VALUE: Int) {
        EEnc_NotSupported(-1),
        EEnc_Rgb888(0),
        EEnc_Rgb565(1),
        EEnc_Rgba8888(2);
    }

    /**
     * Mandatory attribute lists for the color, depth and stencil buffer sizes.
     */
    enum class GEMEglConfigAttributes(
        val ENGINE_ENCONDING: GEMTEncoding,
        szRed: Int,
        szGreen: Int,
        szBlue: Int,
        szAlpha: Int,
        szDepth: Int,
        szStencil: Int
    ) {
        R5G6B5A0D0S0(GEMTEncoding.EEnc_Rgb565, 5, 6, 5, 0, 0, 0),
        R5G6B5A0D16S0(GEMTEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 0),
        R5G6B5A0D16S4(GEMTEncoding.EEnc_Rgb565, 5, 6, 5, 0, 16, 4),

        R8G8B8A0D0S0(GEMTEncoding.EEnc_Rgb888, 8, 8, 8, 0, 0, 0),
        R8G8B8A0D16S0(GEMTEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 0),
        R8G8B8A0D16S4(GEMTEncoding.EEnc_Rgb888, 8, 8, 8, 0, 16, 4),

        R8G8B8A8D0S0(GEMTEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 0, 0),
        R8G8B8A8D16S0(GEMTEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 0),
        R8G8B8A8D16S4(GEMTEncoding.EEnc_Rgba8888, 8, 8, 8, 8, 16, 4),

        R0G0B0A8D0S0(GEMTEncoding.EEnc_NotSupported, 0, 0, 0, 8, 0, 0),
        R0G0B0A8D16S0(GEMTEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 0),
        R0G0B0A8D16S4(GEMTEncoding.EEnc_NotSupported, 0, 0, 0, 8, 16, 4);

        private val EGL_OPENGL_ES2_BIT = 4
        /**
         * Flat key/value list ending in EGL_NONE, the form eglChooseConfig expects, and every
         * entry also requests an OpenGL ES 2 renderable type. For R5G6B5A0D16S4 the list asks for
         * red 5, green 6, blue 5, alpha 0, depth 16 and stencil 4.
         */
        val ATTRIBUTES = intArrayOf(
            EGL10.EGL_RED_SIZE, szRed,
            EGL10.EGL_GREEN_SIZE, szGreen,
            EGL10.EGL_BLUE_SIZE, szBlue,
            EGL10.EGL_ALPHA_SIZE, szAlpha,
            EGL10.EGL_DEPTH_SIZE, szDepth,
            EGL10.EGL_STENCIL_SIZE, szStencil,
            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
            EGL10.EGL_NONE
        )

    }

    /**
     * Total number of configs the display offers, or null when eglGetConfigs fails.
     */
    val supportedConfigsCount: Int?
        get() {
            val numConfigs = IntArray(1)
            return if (egl.eglGetConfigs(eGLDisplay, null, 0, numConfigs)) {
                numConfigs[0]
            } else {
                null
            }
        }

    fun getSupportedConfigs(): Array<EGLConfig?>? {
        val count = supportedConfigsCount
        // A zero count also yields null, so callers never receive an empty array.
        return if (count == null || count <= 0) {
            null
        } else {
            val configs = arrayOfNulls<EGLConfig>(count)
            if (egl.eglGetConfigs(eGLDisplay, configs, count, null)) {
                configs
            } else {
                null
            }
        }
    }

    abstract fun chooseConfig(): EGLConfig?

    abstract fun getBestConfig(b565Config: Boolean): EGLConfig?

    protected fun getMatchingConfigsCount(attributes: IntArray): Int? {
        val numConfigs = IntArray(1)
        // Null signals a failed EGL call, while 0 means the call worked but nothing matched.
        return if (egl.eglChooseConfig(eGLDisplay, attributes, null, 0, numConfigs)) numConfigs[0] else null
    }

    protected fun getMatchingConfigs(attributes: IntArray): Array<EGLConfig?>? {
        val count = getMatchingConfigsCount(attributes)
        return if (count == null || count <= 0) {
            null
        } else {
            val configs = arrayOfNulls<EGLConfig>(count)
            if (egl.eglChooseConfig(eGLDisplay, attributes, configs, count, null)) {
                configs
            } else {
                null
            }
        }
    }


    /**
     * Reads one attribute of a config and returns null when EGL rejects the query, leaving callers
     * to pick a default.
     */
    fun getConfigAttribute(eglConfig: EGLConfig?, attribute: Int): Int? {
        val value = IntArray(1)
        return if (egl.eglGetConfigAttrib(eGLDisplay, eglConfig, attribute, value)) {
            value[0]
        } else {
            null
        }
    }

    /**
     * Each read calls eglGetError, which reports the latest EGL error on the calling thread and
     * resets it.
     */
    val eglError: Int
        get() = egl.eglGetError()

}
