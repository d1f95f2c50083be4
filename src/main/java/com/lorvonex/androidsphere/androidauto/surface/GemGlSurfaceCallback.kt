/*
 * Connects an Android Auto car surface to an OpenGL ES 2 render loop and to native map drawing.
 * The car host passes a SurfaceContainer to onSurfaceAvailable, which stores it in the inner
 * SurfaceHolderAdapter and hands that holder to a GlSurfaceHolderAdapter set up in init. Size
 * changes go from onStableAreaChanged through the adapter to Renderer.onSurfaceChanged, which
 * forwards them to a GemGlSurfaceCallbackNative that initNative creates on the GL thread; that
 * object then calls the external functions declared here. Gesture callbacks and the renderer all
 * take AppUtils.lock, so their native calls never overlap.
 */
package com.lorvonex.androidsphere.androidauto.surface

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.opengl.EGL14
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import androidx.car.app.CarContext
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import com.lorvonex.androidsphere.androidauto.map.GEMAndroidAutoMapView
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.sdk.androidauto.GlSurfaceHolderAdapter
import com.lorvonex.sdk.util.Util
import java.util.Timer
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10

/**
 * Package-level log tag, used here when locking the surface fails.
 */
const val TAG = "AndroidAuto"

class GemGlSurfaceCallback(val context: CarContext) : SurfaceCallback {
    
    /**
     * Null until the block queued by initNative runs; every gesture and draw path uses a safe
     * call, so events that arrive before then are dropped.
     */
    private var nativeCallback: GemGlSurfaceCallbackNative? = null
    
    
    /**
     * Native entry points that GemGlSurfaceCallbackNative calls; each one carries the screen id
     * that names this surface on the native side.
     */
    external fun createScreen(id: Int, width: Int, height: Int, dpi: Int, screenType: Int)
    external fun updateScreen(id: Int, width: Int, height: Int)
    external fun onTouchEvent(screenId: Int, eventType: Int, touchId: Int, x: Int, y: Int)
    external fun onScaleEvent(
        screenId: Int,
        focusX: Float,
        focusY: Float,
        scaleFactor: Float
    )

    external fun onFlingEvent(screenId: Int, velocityX: Float, velocityY: Float)
    external fun onScrollEvent(screenId: Int, deltaX: Float, deltaY: Float)
    external fun onDrawFrame(id: Int)

    

    /**
     * Presents the car's SurfaceContainer as a SurfaceHolder so the GL adapter can use it.
     * surfaceContainer is null before onSurfaceAvailable and after onSurfaceDestroyed, and the
     * surface getters then return null.
     */
    inner class SurfaceHolderAdapter(var surfaceContainer: SurfaceContainer?) : SurfaceHolder {
        private val mCallbacks = ArrayList<SurfaceHolder.Callback>()

        // Held from a successful lock until unlockCanvasAndPost; a failed lock releases it before
        // returning null, so unlockCanvasAndPost must follow only a non-null canvas.
        private val mSurfaceLock = ReentrantLock()
        private var mDrawingStopped = false

        // Uptime in milliseconds of the last lock attempt, used to space out failed retries.
        private var mLastLockTime: Long = 0

        override fun addCallback(callback: SurfaceHolder.Callback) {
            synchronized(mCallbacks) {
                // A callback that is already registered is not added again, so the list holds no
                // duplicates.
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback)
                }
            }
        }

        override fun removeCallback(callback: SurfaceHolder.Callback) {
            synchronized(mCallbacks) {
                mCallbacks.remove(callback)
            }
        }

        override fun isCreating(): Boolean {
            return false
        }

        override fun setType(type: Int) {
            
        }

        

        override fun lockCanvas(): Canvas? {
            return internalLockCanvas(null, false)
        }

        override fun lockCanvas(inOutDirty: Rect): Canvas? {
            return internalLockCanvas(inOutDirty, false)
        }

        override fun lockHardwareCanvas(): Canvas? {
            return internalLockCanvas(null, true)
        }

        override fun unlockCanvasAndPost(canvas: Canvas) {
            // Posting is skipped once the container or its surface is gone, but the lock is still
            // released so that the next lockCanvas does not block.
            if (surfaceContainer != null && surfaceContainer!!.surface != null) {
                surfaceContainer!!.surface?.unlockCanvasAndPost(canvas)
            }
            mSurfaceLock.unlock()
        }

        override fun getSurface(): Surface? {
            if (surfaceContainer != null) {
                return surfaceContainer!!.surface
            }
            return null
        }

        override fun getSurfaceFrame(): Rect? {
            // Returns the stable area from onStableAreaChanged rather than the full surface size;
            // until that first event it is an empty Rect.
            return stableArea
        }

        // Takes mSurfaceLock first and keeps it only when a canvas is returned. If drawing is
        // stopped, no container is attached or locking throws, c stays null and the throttled
        // failure path runs.
        private fun internalLockCanvas(inOutDirty: Rect?, hardware: Boolean): Canvas? {
            mSurfaceLock.lock()
            var c: Canvas? = null
            if (!mDrawingStopped) {
                try {
                    c = if (hardware) {
                        surfaceContainer?.surface?.lockHardwareCanvas()
                    } else {
                        surfaceContainer?.surface?.lockCanvas(inOutDirty)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Exception locking surface", e)
                }
            }
            if (c != null) {
                mLastLockTime = SystemClock.uptimeMillis()
                return c
            }

            // The surface could not be locked; throttle retries to at most one every 100 ms
            // so the caller does not spin on the CPU.
            var now = SystemClock.uptimeMillis()
            // Example: last attempt at 1000 ms and now 1030 ms gives nextTime 1100, so the thread
            // sleeps 70 ms; at 1150 ms there is no sleep.
            val nextTime = mLastLockTime + 100
            if (nextTime > now) {
                try {
                    Thread.sleep(nextTime - now)
                } catch (e: InterruptedException) {
                }
                now = SystemClock.uptimeMillis()
            }
            // The time is recorded even on failure, so the next failed call waits a full 100 ms
            // from this point.
            mLastLockTime = now
            mSurfaceLock.unlock()

            return null
        }

        override fun setFormat(format: Int) {
            
        }

        override fun setFixedSize(width: Int, height: Int) {
            
        }

        override fun setSizeFromLayout() {
            
        }

        override fun setKeepScreenOn(screenOn: Boolean) {
            
        }

        // Not an override; onStableAreaChanged reads it to supply a format to surfaceChanged.
        fun getFormat(): Int {
            return PixelFormat.RGB_565
        }


    }

    /**
     * Replaced by onStableAreaChanged and returned by getSurfaceFrame.
     */
    private var stableArea = Rect()

    private var timer:  Timer? = null

    /**
     * Created with no container, which onSurfaceAvailable and onSurfaceDestroyed attach and
     * detach. It is declared before glGlSurfaceAdapter because property initializers run in order
     * and the adapter needs it.
     */
    val holder = SurfaceHolderAdapter(null)

    @SuppressLint("VisibleForTests")
    private val glGlSurfaceAdapter = GlSurfaceHolderAdapter(holder)

    private val customRenderer = Renderer()

    init {
        glGlSurfaceAdapter.setEGLContextFactory(ContextFactory())
        // On an emulator ConfigChooser is not installed, so the adapter's own config choice
        // applies.
        if (!Util.isRunningOnEmulator(context)) {
            glGlSurfaceAdapter.setEGLConfigChooser(ConfigChooser())
        }
        glGlSurfaceAdapter.setRenderer(customRenderer)
        // Render only when a frame is explicitly requested.
        glGlSurfaceAdapter.renderMode = GlSurfaceHolderAdapter.RENDERMODE_WHEN_DIRTY
        // Asks the adapter to keep the EGL context across pause.
        glGlSurfaceAdapter.preserveEGLContextOnPause = true
    }

    /**
     * Last size sent to native code; Renderer.onSurfaceChanged updates it and initNative reads it.
     * Zero means no size has been seen yet.
     */
    var surfaceWidth = 0
    var surfaceHeight = 0
    /**
     * When true, the next onSurfaceChanged resends the size even if it has not changed; the flag
     * is cleared there.
     */
    var screenInvalidated = false
    private var lastPoint = Point(Integer.MAX_VALUE, Integer.MAX_VALUE)

    override fun onSurfaceAvailable(surfaceContainer: SurfaceContainer) {
        // Called when the surface is ready for drawing onto the display.
        holder.surfaceContainer = surfaceContainer

        // surfaceCreated comes first; surfaceChanged follows only later, from onStableAreaChanged.
        glGlSurfaceAdapter.surfaceCreated(holder)

    }

    override fun onSurfaceDestroyed(surfaceContainer: SurfaceContainer) {
        // When the surface is destroyed and no longer visible, it's best to cancel any
        // ongoing operations that were updating the surface.
        glGlSurfaceAdapter.surfaceDestroyed(holder)

        // Cleared after surfaceDestroyed, so the adapter can still reach the surface while it
        // shuts down.
        holder.surfaceContainer = null
    }

    /**
     * Returns false only for a short, wide strip: height under 30 mm in pixels and an integer
     * width-to-height ratio above 3. Example: if 30 mm is more than 100 px, 800x100 gives 8 and is
     * rejected, while 300x100 gives 3 and passes.
     */
    private fun allowNotifyVisibleArea(visibleArea: Rect): Boolean {
        val height = visibleArea.height() < AppUtils.getSizeInPixelsFromMM(30)
        val width = visibleArea.width() / (visibleArea.height()) > 3

        return !(height && width)
    }

    override fun onVisibleAreaChanged(visibleArea: Rect) {
        // This event is triggered when visible area has changed, e.g. by
        // a car-specific overscan (if not using the whole screen) or the
        // keyboard (if the user has opened it).
        GEMSdkCall.execute {
            // A rejected area is not forwarded to the map view.
            if (!allowNotifyVisibleArea(visibleArea))
                return@execute

            GEMAndroidAutoMapView.setVisibleArea(visibleArea.left,
                visibleArea.top,
                visibleArea.right,
                visibleArea.bottom)
        }
    }

    override fun onStableAreaChanged(stableArea: Rect) {
        // This event is triggered when stable area has changed, e.g. by a
        // change to the system bar configuration.
        // Drawing critical UI in areas outside of the stable area is discouraged.
        this.stableArea = stableArea

        // width and height here are the container getters, not the stable area, so the GL surface
        // is sized to the whole container.
        glGlSurfaceAdapter.surfaceChanged(holder, holder.getFormat(), width, height)
    }

    override fun onScroll(distanceX: Float, distanceY: Float) {
        synchronized(AppUtils.lock) {
            // Distances are negated before reaching native code, so a scroll reported as distanceX
            // 10 arrives as -10.
            nativeCallback?.onScrollEvent(-distanceX, -distanceY)
        }
    }

    override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
        synchronized(AppUtils.lock) {
            nativeCallback?.onScaleEvent(focusX, focusY, scaleFactor)
        }
    }

    override fun onFling(velocityX: Float, velocityY: Float) {
        synchronized(AppUtils.lock) {
            nativeCallback?.onFlingEvent(velocityX, velocityY)
        }
    }

    private fun needsRender() {
        glGlSurfaceAdapter.requestRender()
    }

    private class ContextFactory : GlSurfaceHolderAdapter.EGLContextFactory {
        override fun createContext(
            egl: EGL10?,
            display: EGLDisplay?,
            eglConfig: EGLConfig?
        ): EGLContext? {
            // Requests an OpenGL ES 2 context, matching the ES2 renderable bit that ConfigChooser
            // asks for.
            val contextAttrs = intArrayOf(
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
            )
            return egl?.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs)
        }

        override fun destroyContext(egl: EGL10?, display: EGLDisplay?, context: EGLContext?) {
            egl?.eglDestroyContext(display, context)
        }

    }

    private class ConfigChooser : GlSurfaceHolderAdapter.EGLConfigChooser {
        /**
         * Requested sizes. Alpha is not in the eglChooseConfig list, but selectConfig requires an
         * exact match on it.
         */
        companion object {
            private var redSize = 8
            private var greenSize = 8
            private var blueSize = 8
            private var alphaSize = 8
            private var depthSize = 16
            private var sampleSize = 4
            private var stencilSize = 8
        }

        /**
         * Scratch buffer that every getConfigAttrib call reuses.
         */
        private var value = IntArray(1)

        override fun chooseConfig(egl: EGL10?, display: EGLDisplay?): EGLConfig? {
            val attribs = intArrayOf(
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLES, sampleSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_NONE
            )

            val temp = IntArray(1)
            // The first call passes no array and only counts matches into temp; the second fills
            // an array of that size.
            egl?.eglChooseConfig(display, attribs, null, 0, temp)
            val numConfig = temp[0]

            val configs = arrayOfNulls<EGLConfig>(numConfig)
            egl?.eglChooseConfig(display, attribs, configs, numConfig, temp)

            return selectConfig(egl, display, configs)
        }

        /**
         * Returns the first config with exact 8-bit red, green, blue and alpha and at least the
         * requested depth and stencil; the sample count is not checked again here. If nothing
         * matches, including when the array is empty, it returns null.
         */
        fun selectConfig(
            egl: EGL10?,
            display: EGLDisplay?,
            configs: Array<EGLConfig?>
        ): EGLConfig? {
            for (config in configs) {
                val d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE)
                val s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE)
                val r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE)
                val g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE)
                val b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE)

                val a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE)

                if (r == redSize && g == greenSize && b == blueSize && a == alphaSize && d >= depthSize && s >= stencilSize) {
                    return config
                }
            }

            return null
        }

        private fun getConfigAttrib(
            egl: EGL10?,
            display: EGLDisplay?,
            config: EGLConfig?,
            attribute: Int
        ): Int {
            // A failed query or a null egl yields 0, which fails both the exact colour checks and
            // the depth and stencil minimums.
            return if (egl != null && egl.eglGetConfigAttrib(
                    display,
                    config,
                    attribute,
                    value
                )
            ) value[0] else 0
        }

    }

    /**
     * The queued block runs on the GL thread, so the native object is created there. If a size was
     * already recorded, it is sent again right away so native code can create its screen without
     * waiting for another size change.
     */
    fun initNative() {

        glGlSurfaceAdapter.queueEvent {
            synchronized(AppUtils.lock) {
                nativeCallback = GemGlSurfaceCallbackNative(this)
                if (surfaceWidth != 0 && surfaceHeight != 0) {
                    nativeCallback?.onSurfaceChanged(screenId, surfaceWidth, surfaceHeight, dpi)
                }
            }
        }
    }

    private inner class Renderer : GlSurfaceHolderAdapter.Renderer {
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {

        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            synchronized(AppUtils.lock) {
                // Repeated sizes are skipped, so native code receives only real changes or ones
                // forced through screenInvalidated.
                if (surfaceWidth != width || surfaceHeight != height || screenInvalidated) {
                    screenInvalidated = false
                    surfaceWidth = width
                    surfaceHeight = height


                    nativeCallback?.onSurfaceChanged(screenId, width, height, dpi)
                }
            }
        }

        override fun onDrawFrame(gl: GL10?) {
            synchronized(AppUtils.lock) {
                // Does nothing until initNative has run.
                nativeCallback?.onDrawFrame(screenId)
            }
        }

    }

    /**
     * Zero while no container is attached.
     */
    val width: Int
        get() {
            return holder.surfaceContainer?.width ?: 0
        }

    val height: Int
        get() {
            return holder.surfaceContainer?.height ?: 0
        }

    val dpi: Int
        get() {

            return holder.surfaceContainer?.dpi ?: 0
        }
    

    /**
     * Takes the next value of a shared counter at construction, which gives each instance its own
     * id for native calls.
     */
    val screenId = AppUtils.screenId++
}
