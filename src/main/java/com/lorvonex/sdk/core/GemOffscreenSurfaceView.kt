/*
 * Renders a map offscreen into an EGL pbuffer on its own handler thread and reads each frame back
 * into one reusable ARGB bitmap. Construction starts the thread and posts EGL setup, which then
 * creates the Screen and default MapView. Render requests from the GL context post draw back onto
 * that thread. Each draw hands the same bitmap instance to the per-frame callback and to any
 * pending screenshot callback, so receivers must copy it to keep it past the next frame. destroy
 * releases the map objects first, then posts EGL teardown and stops the thread.
 */
package com.lorvonex.sdk.core

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.OpenGLContext
import com.lorvonex.sdk.d3scene.Screen
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import java.nio.ByteBuffer

/**
 * A custom view that represents a surface with a map that can be rendered offscreen.
 *
 * @property width The width of the surface.
 * @property height The height of the surface.
 * @property dpi The dpi of the device.
 * @property screen The screen associated with the surface.
 * @property mapView The map view associated with the surface.
 * @property onMapRendered Will be called every frame, with current bitmap;
 * Leave it null if no notifications are needed
 */
class GemOffscreenSurfaceView(
    private val width: Int,
    private val height: Int,
    private val dpi: Int,
    private val onScreenCreated: ((Screen) -> Unit)? = null,
    private val onDefaultMapViewCreated: ((MapView) -> Unit)? = null,
    private val onMapRendered: ((Bitmap) -> Unit)? = null
) {
    var screen: Screen? = null
    var mapView: MapView? = null

    /**
     * Pending one-shot screenshot callback; draw clears it after delivering, and a second request
     * before the next frame replaces the first.
     */
    private var onScreenshotTaken: ((Bitmap) -> Unit)? = null

    /**
     * Buffer, one-row scratch array and bitmap are allocated together by createBitmap and reused
     * on every read-back, and saveBitmap needs all three to exist.
     */
    private lateinit var pixelBuf: ByteBuffer

    private lateinit var tmp: ByteArray

    private lateinit var bitmap: Bitmap

    inner class GLThread : HandlerThread("GLThread") {
        var handler: Handler? = null

        /**
         * The handler is created only after start, because the looper exists only once the thread
         * runs; until then posts through it are skipped.
         */
        override fun start() {
            super.start()
            handler = Handler(looper)
        }
    }

    private val glThread = GLThread()

    /**
     * These start as EGL no-object sentinels, and deinitializeEglContext compares against them to
     * decide what to destroy.
     */
    private var display: EGLDisplay = EGL14.EGL_NO_DISPLAY

    private var surface: EGLSurface = EGL14.EGL_NO_SURFACE

    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT

    /**
     * Its render requests post a synced draw to the GL thread, so nothing renders if that thread
     * never started.
     */
    private val glContext = object : OpenGLContext(null) {
        override fun viewport(): Rect {
            return Rect(0, 0, width, height)
        }

        override fun dpi(): Int {
            return dpi
        }

        override fun needsRender() {
            glThread.handler?.post {
                GemCall.runSynced { this@GemOffscreenSurfaceView.draw() }
            }
        }

        override fun isInitialized(): Boolean {
            return true
        }
    }

    init {
        // With a non-positive size or dpi no thread starts and no EGL state exists, so later
        // render requests and destroy post nothing.
        if (width > 0 && height > 0 && dpi > 0) {
            // Only the per-frame callback needs the bitmap up front; screenshots allocate it
            // lazily in draw.
            if (onMapRendered != null) {
                createBitmap()
            }

            glThread.start()

            glThread.handler?.post {
                // Teardown frees whatever EGL objects were made before the failing step.
                if (!initializeEglContext()) {
                    deinitializeEglContext()
                }
            }
        } else {
            GEMLog.debug(this, "GemOffscreenSurfaceView.init(): invalid input parameters")
        }
    }

    /**
     * The callback fires on the next draw and stays pending while no screen exists.
     */
    fun takeScreenshot(onScreenshotTaken: (Bitmap) -> Unit)
    {
        GemCall.execute {
            this.onScreenshotTaken = onScreenshotTaken
            screen?.needsRender()
        }
    }

    /**
     * Binds the context and pbuffer to the calling thread, renders, then reads pixels after the
     * swap; it does nothing while screen is null, as after destroy.
     */
    fun draw() {
        GemCall.runSynced {
            screen?.let {
                EGL14.eglMakeCurrent(display, surface, surface, eglContext)
                it.render()
                EGL14.eglSwapBuffers(display, surface)
                onMapRendered?.invoke(saveBitmap())
                onScreenshotTaken?.let { screenshotTaken ->
                    // If the bitmap wasn't created in the first place
                    if (!::bitmap.isInitialized) {
                        // Create bitmap
                        createBitmap()
                    }

                    // Save bitmap into it
                    screenshotTaken.invoke(saveBitmap())

                    // Clear flag.
                    onScreenshotTaken = null
                }
            }
        }
    }

    /**
     * Four bytes per RGBA pixel: a 100x50 surface gets a 20000-byte buffer and a 400-byte row
     * array.
     */
    private fun createBitmap() {
        pixelBuf = ByteBuffer.allocate(width * height * 4)
        tmp = ByteArray(width * 4)
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * The buffer position is zero on entry, since the buffer is new or was cleared by the previous
     * call.
     */
    private fun saveBitmap(): Bitmap {
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuf)
        // Flip the rows vertically, GL reads bottom-up
        for (i in 0 until height / 2) {
            // After get the position is i+1 rows, so limit minus position is the start of row
            // height-1-i; with height 4, step 0 moves row 3 into row 0 and the saved row 0 into
            // row 3, and an odd middle row stays put.
            pixelBuf.get(tmp)
            System.arraycopy(
                pixelBuf.array(),
                pixelBuf.limit() - pixelBuf.position(),
                pixelBuf.array(),
                pixelBuf.position() - width * 4,
                width * 4
            )
            System.arraycopy(tmp, 0, pixelBuf.array(), pixelBuf.limit() - pixelBuf.position(), width * 4)
        }
        // copyPixelsFromBuffer reads from the current position, which the loop left at the middle;
        // clearing afterwards resets it for the next frame.
        pixelBuf.rewind()
        bitmap.copyPixelsFromBuffer(pixelBuf)
        pixelBuf.clear()
        return bitmap
    }

    /**
     * Returns false at the first failing EGL step; display is stored only after eglInitialize
     * succeeds, so a failure before that leaves teardown nothing to do.
     */
    private fun initializeEglContext(): Boolean {
        val _display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (_display == EGL14.EGL_NO_DISPLAY) {
            GEMLog.error(this, "GemOffscreenSurfaceView: eglGetDisplay failed ${EGL14.eglGetError()}")
            return false
        }

        val version = IntArray(2)
        if (!EGL14.eglInitialize(_display, version, 0, version, 1)) {
            GEMLog.error(this, "GemOffscreenSurfaceView: eglInitialize failed ${EGL14.eglGetError()}")
            return false
        }

        display = _display

        val config = chooseEglConfig()
        if (config == null) {
            GEMLog.error(
                this,
                "GemOffscreenSurfaceView: no EGL config found ${EGL14.eglGetError()}"
            )
            return false
        }

        val surfaceAttribs = intArrayOf(
            EGL14.EGL_WIDTH,
            width,
            EGL14.EGL_HEIGHT,
            height,
            EGL14.EGL_NONE
        )

        // The pbuffer matches the view size, so glReadPixels over width by height covers it fully.
        surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0) ?: EGL14.EGL_NO_SURFACE
        if (surface == EGL14.EGL_NO_SURFACE) {
            GEMLog.error(this, "GemOffscreenSurfaceView: eglCreatePbufferSurface failed ${EGL14.eglGetError()}")
            return false
        }

        val contextAttribs = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION,
            2,
            EGL14.EGL_NONE
        )
        eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0) ?: EGL14.EGL_NO_CONTEXT
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            GEMLog.error(this, "GemOffscreenSurfaceView: eglCreateContext failed ${EGL14.eglGetError()}")
            return false
        }

        // The context is made current here so the Screen and MapView are produced with it bound to
        // this thread.
        if (!EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
            GEMLog.error(this, "GemOffscreenSurfaceView: eglMakeCurrent failed ${EGL14.eglGetError()}")
            return false
        }

        // Create offscreen context
        GemCall.runSynced {
            // A null Screen means no MapView is made, yet setup still reports success.
            Screen.produce(glContext)?.let { _screen ->
                // Init screen
                screen = _screen
                onScreenCreated?.invoke(_screen)

                // Create map view
                MapView.produce(_screen, RectF(0f, 0f, 1f, 1f))?.let { _mapView ->
                    // Init mapView
                    mapView = _mapView
                    onDefaultMapViewCreated?.invoke(_mapView)
                }
            }
        }

        return true
    }

    /**
     * Tries RGBA8888 with 16-bit depth and 8-bit stencil first, then a fallback asking only for an
     * RGB, level-0, ES2, pbuffer-capable config.
     */
    private fun chooseEglConfig(): EGLConfig? {
        val attribList = arrayOf(
            intArrayOf(
                EGL14.EGL_COLOR_BUFFER_TYPE,
                EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL,
                0,
                EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE,
                EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE,
                8,
                EGL14.EGL_GREEN_SIZE,
                8,
                EGL14.EGL_BLUE_SIZE,
                8,
                EGL14.EGL_ALPHA_SIZE,
                8,
                EGL14.EGL_DEPTH_SIZE,
                16,
                EGL14.EGL_STENCIL_SIZE,
                8,
                EGL14.EGL_NONE),
            intArrayOf(
                EGL14.EGL_COLOR_BUFFER_TYPE,
                EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL,
                0,
                EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE,
                EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
            )
        )

        for (attribs in attribList) {
            val configs = arrayOfNulls<EGLConfig>(1)
            val formats = IntArray(1)
            // At most one config is requested; formats[0] receives the count found, and a null
            // entry moves on to the next list.
            if (EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, formats, 0) && formats[0] > 0) {
                return configs[0] ?: continue
            }
        }
        return null
    }

    /**
     * Unbinds before destroying so nothing freed is current, then resets every handle so a repeat
     * call returns at once.
     */
    private fun deinitializeEglContext() {
        if (display == EGL14.EGL_NO_DISPLAY) {
            return
        }

        EGL14.eglMakeCurrent(
            display,
            EGL14.EGL_NO_SURFACE,
            EGL14.EGL_NO_SURFACE,
            EGL14.EGL_NO_CONTEXT
        )

        if (surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(display, surface)
        }

        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(display, eglContext)
        }

        EGL14.eglTerminate(display)

        surface = EGL14.EGL_NO_SURFACE
        eglContext = EGL14.EGL_NO_CONTEXT
        display = EGL14.EGL_NO_DISPLAY
    }

    /**
     * Destroys the GemOffscreenSurfaceView and releases the associated resources.
     */
    fun destroy() {
        // The map objects are released and screen is nulled, so any draw still queued on the GL
        // thread renders nothing.
        GemCall.runSynced {
            mapView?.release()
            screen?.release()
            mapView = null
            screen = null
            glContext.release()
        }
        // Teardown is posted so it runs on the GL thread after already queued messages, and
        // quitSafely then stops the looper.
        glThread.handler?.post {
            deinitializeEglContext()
            glThread.quitSafely()
        }
    }
}
