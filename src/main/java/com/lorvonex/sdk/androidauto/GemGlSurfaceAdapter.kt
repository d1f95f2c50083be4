package com.lorvonex.sdk.androidauto

import android.content.Context
import android.graphics.Canvas
import android.opengl.EGL14
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder

import com.lorvonex.sdk.core.GemSdk
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.RectF
import com.lorvonex.sdk.core.Size
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.OpenGLContext
import com.lorvonex.sdk.d3scene.Screen
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.Util

import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10

/**
 * Maximum time, in milliseconds, to wait when releasing.
 */
private const val RELEASE_MAX_WAIT_MS = 3_000L

@Suppress("unused")
class GemGlSurfaceAdapter(val context: Context) {
    /** Holder used to retrieve surface properties that are needed by the GLSurfaceView. */
    private val holder: SurfaceHolderAdapter = SurfaceHolderAdapter(null)

    /**
     * Null until initialize installs the renderer, and null again after the renderer is released;
     * the context object itself is built in CustomRenderer's init block.
     */
    val glContext: OpenGLContext?
        get() {
            return customRenderer?.glContext
        }

    /**
     * Produced only once the renderer receives a surface size, so it is null before the first size
     * report and after release.
     */
    val screen: Screen?
        get() {
            return customRenderer?.screen
        }
    var onScaleCallback: ((focusX: Float, focusY: Float, scaleFactor: Float) -> Unit)? = null
    var onScrollCallback: ((dx: Float, dy: Float) -> Unit)? = null
    var onFlingCallback: ((velocityX: Float, velocityY: Float) -> Unit)? = null
    /**
     * Invoked from inside the runSynced block of the renderer's size handling, before any default
     * MapView is produced.
     */
    var onScreenCreated: ((screen: Screen) -> Unit)? = null
        set(value) {
            field = value
        }

    var onDefaultMapViewCreated: ((mapView: MapView) -> Unit)? = null
    /**
     * Set only by onScreenCreatedTrigger when doCreateDefaultMapView is true, and cleared by
     * releaseDefaultMapView; the gesture handlers leave the map alone while it is null.
     */
    var mapView: MapView? = null
        private set

    /** An adapter for Android's [GLSurfaceView]. */
    private val glGlSurfaceAdapter = GlSurfaceHolderAdapter(holder)
    /**
     * Guards initialize and release's read of customRenderer, so release sees either no renderer
     * or one whose setup has finished.
     */
    private val initLock = Any()
    private var customRenderer: CustomRenderer? = null

    // Indicates that the SDK initialization was done (if required or already initialized) and the
    // renderer has been set. Default "false".
    @Volatile
    var hadBeenInitialized = false
        private set

    /**
     * Called through GemCall.execute from initialize, and only when initialize had to start the
     * SDK itself; neither callback fires if the SDK was already initialized.
     */
    var onSdkInitFailed: ((errorCode: Int) -> Unit)? = null

    var onSdkInitSucceeded: (() -> Unit)? = null

    private var timer: Timer? = null

    // Are we creating a default map view?
    var doCreateDefaultMapView = true

    /** Callback executed on every onDrawFrame(). */
    @Volatile
    var onDrawFrameCustom: ((gl: GL10) -> Unit)? = null
    private var touchId: Int = 0

    // Note:
    //  At the moment we use "onStableAreaChanged" for the size changes.
    val width: Int
        get() {
            // Reads 0 while no container is attached, i.e. before onSurfaceAvailable or after
            // onSurfaceDestroyed; height and dpi behave the same way.
            return holder.surfaceContainer?.width ?: 0
        }

    /**
     * Replaced inside GemCall.runSynced by onVisibleAreaChanged, then passed to the listener.
     */
    var visibleArea: Rect = Rect()
        private set

    var onVisibleAreaChanged: ((area: Rect) -> Unit)? = null

    val height: Int
        get() {
            return holder.surfaceContainer?.height ?: 0
        }
    val dpi: Int
        get() {
            return holder.surfaceContainer?.dpi ?: 0
        }

    private var lastScrollXy: Xy? = null

    /**
     * Picks an EGL config with 8-bit red, green, blue and alpha, depth of at least 16 and stencil
     * of at least 8, trying 4 samples before none.
     */
    private class ConfigChooser : GlSurfaceHolderAdapter.EGLConfigChooser {
        companion object {
            private const val SAMPLE_SIZE = 4
            /**
             * The color, depth and stencil sizes go into the eglChooseConfig attribute list;
             * alphaSize is applied only afterwards, in selectConfig.
             */
            private var redSize = 8
            private var greenSize = 8
            private var blueSize = 8
            private var alphaSize = 8
            private var depthSize = 16
            private var stencilSize = 8
        }

        /**
         * One-element buffer reused by getConfigAttrib for each eglGetConfigAttrib result.
         */
        private val value = IntArray(1)

        /**
         * Yields null only when both the 4-sample pass and the 0-sample pass find no acceptable
         * config.
         */
        override fun chooseConfig(egl: EGL10?, display: EGLDisplay?): EGLConfig? {
            // Try a multisample configuration first, then fall back to one without samples.
            val config = chooseConfig(
                egl, display,
                redSize, greenSize, blueSize, SAMPLE_SIZE, depthSize, stencilSize
            )
                ?: chooseConfig(egl,
                    display,
                    redSize,
                    greenSize,
                    blueSize,
                    0,
                    depthSize,
                    stencilSize)

            return config
        }

        private fun chooseConfig(
            egl: EGL10?,
            display: EGLDisplay?,
            redSize: Int,
            greenSize: Int,
            blueSize: Int,
            sampleSize: Int,
            depthSize: Int,
            stencilSize: Int
        ): EGLConfig? {
            // Key/value pairs closed by EGL_NONE; eglChooseConfig treats these sizes as minimums,
            // which is why selectConfig checks the returned configs again.
            val attribList = intArrayOf(
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_SAMPLES, sampleSize,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_NONE
            )
            val count = IntArray(1)
            // The first call, with a null array, only stores the match count; the second fetches
            // that many configs. With a null egl the count stays 0 and the empty array yields
            // null.
            egl?.eglChooseConfig(display, attribList, null, 0, count)

            val configs = arrayOfNulls<EGLConfig>(count[0])
            egl?.eglChooseConfig(display, attribList, configs, count[0], count)

            // Select the first config from the list that meets our needs.
            return selectConfig(egl, display, configs)
        }

        fun selectConfig(
            egl: EGL10?,
            display: EGLDisplay?,
            configs: Array<EGLConfig?>
        ): EGLConfig? {
            // Returns the first config whose depth and stencil meet the minimums and whose color
            // and alpha sizes match exactly, e.g. depth 24, stencil 8, RGBA 8/8/8/8 passes, while
            // RGB 5/6/5 is skipped.
            for (config in configs) {
                val d: Int = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE)
                val s: Int = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE)
                val rs: Int = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE)
                val gs: Int = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE)
                val bs: Int = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE)
                val aSize: Int = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE)

                if (d >= depthSize && s >= stencilSize) {
                    if (rs == redSize && gs == greenSize && bs == blueSize && aSize == alphaSize) {
                        return config
                    }
                }
            }

            return null
        }

        private fun getConfigAttrib(
            egl: EGL10?, display: EGLDisplay?,
            config: EGLConfig?,
            attribute: Int
        ): Int {
            // Reads 0 when egl is null or the query fails; since every required size is positive,
            // such a config never passes selectConfig.
            return if (true == egl?.eglGetConfigAttrib(display, config, attribute, value)) {
                value[0]
            } else {
                0
            }
        }
    }

    private class ContextFactory : GlSurfaceHolderAdapter.EGLContextFactory {
        override fun createContext(
            egl: EGL10?,
            display: EGLDisplay?,
            eglConfig: EGLConfig?
        ): EGLContext? {
            // Requests an OpenGL ES 2 context through the client-version attribute, sharing no
            // other context.
            val EGL_CONTEXT_CLIENT_VERSION: Int = 0x3098
            val params = intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE)
            return egl?.eglCreateContext(display,
                eglConfig,
                EGL10.EGL_NO_CONTEXT,
                params)
        }

        override fun destroyContext(egl: EGL10?, display: EGLDisplay?, context: EGLContext?) {
            egl?.eglDestroyContext(display, context)
        }
    }

    /**
     * Owns the Screen and OpenGL context; its size and frame callbacks do their Screen work inside
     * GemCall.runSynced, and its release is only called from such a block in the outer release.
     */
    private inner class CustomRenderer : GlSurfaceHolderAdapter.Renderer {
        var screen: Screen? = null
            private set
        /**
         * Tracks the last surface size and is handed to the core through the context's viewport().
         */
        private var viewport: Rect = Rect()
        var glContext: OpenGLContext? = null
            private set

        init {
            glContext = object: OpenGLContext(context) {
                /** @see OpenGLContext.viewport */
                override fun viewport(): Rect { return this@CustomRenderer.viewport }

                // Uses the container's dpi when it is known.
                override fun dpi(): Int {
                    // Falls back to the base OpenGLContext dpi when no container is attached or
                    // the container reports 0 or less.
                    return holder.surfaceContainer?.dpi?.takeIf { it > 0 } ?: super.dpi()
                }

                /**
                 * This is the callback that is called when the SDK Core requests a new render.
                 */
                override fun needsRender() {
                    // Because initialize sets RENDERMODE_WHEN_DIRTY, frames are drawn on request
                    // instead of continuously, and this is where the core asks for one; the
                    // request is queued onto the adapter's event queue.
                    glGlSurfaceAdapter.queueEvent { glGlSurfaceAdapter.requestRender() }
                }

                /**
                 * @return returns whether the Core needs to notify the renderer after initialisation.
                 */
                override fun isDelayedInitializationRequired(): Boolean {
                    return false
                }

                /**
                 * @return returns whether the context is initialized and ready to be used.
                 */
                override fun isInitialized(): Boolean {
                    return true
                }
            }
        }

        override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        }

        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
            GemCall.runSynced {
                // Skips repeated reports of the same size, e.g. onStableAreaChanged re-sending
                // 800x480 while the viewport is already 800x480, so the Screen is not resized for
                // nothing.
                if (viewport.width == width && viewport.height == height)
                    return@runSynced

                viewport = Rect(0, 0, width, height)
                // The first report produces the Screen and fires the creation hooks; later ones
                // only resize it. If produce returns null, screen stays null and a later report
                // with a different size tries again.
                if (screen == null) {
                    val openGlContext = glContext
                    if (openGlContext != null) {
                        screen = Screen.produce(openGlContext)
                        screen?.let { onScreenCreatedTrigger(it) }
                    }
                } else {
                    screen?.resize(Size(width, height))
                }
            }
        }

        override fun onDrawFrame(gl: GL10) {
            GemCall.runSynced {
                // Renders the map first, then lets the custom hook draw over it in the same GL
                // context; until a Screen exists only the hook runs.
                screen?.render()
                onDrawFrameCustom?.invoke(gl)
            }
        }

        /**
         * Releases the Screen before the context it was produced from; nulling both makes the
         * screen and glContext getters return null afterwards.
         */
        fun release() {
            screen?.release()
            screen = null
            glContext?.release()
            glContext = null
        }
    }

    /**
     * Minimal SurfaceHolder over the container's Surface for the GL adapter; the size, type,
     * format and keep-on setters do nothing and isCreating is always false.
     */
    private inner class SurfaceHolderAdapter(var surfaceContainer: GemSurfaceContainerAdapter?): SurfaceHolder {
        private val mCallbacks: ArrayList<SurfaceHolder.Callback> = ArrayList<SurfaceHolder.Callback>()
        /**
         * Held from a successful lock*Canvas call until unlockCanvasAndPost; when locking fails,
         * internalLockCanvas releases it itself before returning null.
         */
        private val mSurfaceLock: ReentrantLock = ReentrantLock()

        private var mDrawingStopped = false
        private var mLastLockTime: Long = 0

        override fun addCallback(callback: SurfaceHolder.Callback) {
            synchronized(mCallbacks) {
                // This is a linear search, but in practice we'll have only a couple of callbacks, so
                // it doesn't matter.
                if (!mCallbacks.contains(callback)) {
                    mCallbacks.add(callback)
                }
            }
        }

        override fun removeCallback(callback: SurfaceHolder.Callback) {
            synchronized(mCallbacks) { mCallbacks.remove(callback) }
        }

        override fun isCreating(): Boolean {
            return false
        }

        @Deprecated("Deprecated in Java")
        override fun setType(type: Int) {
        }

        override fun setFixedSize(width: Int, height: Int) {
        }

        override fun setSizeFromLayout() {
        }

        override fun setFormat(format: Int) {
        }

        override fun setKeepScreenOn(screenOn: Boolean) {
        }

        override fun lockCanvas(): Canvas? {
            return internalLockCanvas(null, false)
        }

        override fun lockCanvas(inOutDirty: android.graphics.Rect): Canvas? {
            return internalLockCanvas(inOutDirty, false)
        }

        override fun lockHardwareCanvas(): Canvas? {
            return internalLockCanvas(null, true)
        }

        override fun unlockCanvasAndPost(canvas: Canvas) {
            surfaceContainer?.surface?.unlockCanvasAndPost(canvas)

            mSurfaceLock.unlock()
        }

        override fun getSurfaceFrame(): android.graphics.Rect {
            // Uses the outer adapter's width and height, which read the container, so the frame is
            // 0x0 while none is attached.
            return android.graphics.Rect(0, 0, width, height)
        }

        override fun getSurface(): Surface? {
            return surfaceContainer?.surface
        }

        val format: Int
            get() = 4

        private fun internalLockCanvas(dirty: android.graphics.Rect?, hardware: Boolean): Canvas? {
            mSurfaceLock.lock()

            var c: Canvas? = null
            // While drawing is stopped, or when locking throws, c stays null and the call goes
            // down the throttled failure path; exceptions are only logged.
            if (!mDrawingStopped) {
                try {
                    if (hardware) {
                        c = surfaceContainer?.surface?.lockHardwareCanvas()
                    } else {
                        c = surfaceContainer?.surface?.lockCanvas(dirty)
                    }
                } catch (e: java.lang.Exception) {
                    Log.e("GEMSDK", "Exception locking surface", e)
                }
            }

            if (c != null) {
                // Recording the success time means a failure right after a success is also
                // throttled.
                mLastLockTime = SystemClock.uptimeMillis()
                return c
            }

            // If the Surface is not ready to be drawn, then return null, but throttle calls to this
            // method so it isn't called in a tight loop (e.g., if the caller only retries to draw after
            // being notified via callbacks).
            var now = SystemClock.uptimeMillis()
            // Sleeps until 100 ms after the last lock attempt, e.g. last attempt at t=1000 and a
            // failure at t=1040 sleeps 60 ms and records about t=1100.
            val nextTime = mLastLockTime + 100
            if (nextTime > now) {
                try {
                    Thread.sleep(nextTime - now)
                } catch (e: InterruptedException) {
                }
                now = SystemClock.uptimeMillis()
            }
            mLastLockTime = now
            mSurfaceLock.unlock()

            return null
        }
    }

    /**
     * Flipped once by release through compareAndSet; onSurfaceAvailable, onSurfaceDestroyed and
     * onStableAreaChanged check it via isReleased, and initialize refuses to start after it.
     */
    private val released = AtomicBoolean(false)

    /**
     * Initialization must succeed before the container is attached; then the GL adapter is told
     * the surface exists and is given the container's current width and height.
     */
    fun onSurfaceAvailable(surfaceContainer: GemSurfaceContainerAdapter) {
        if (isReleased("onSurfaceAvailable")) return
        if (!initialize())
            return

        holder.surfaceContainer = surfaceContainer

        glGlSurfaceAdapter.surfaceCreated(holder)
        glGlSurfaceAdapter.surfaceChanged(holder, holder.format, width, height)
    }

    /**
     * Notifies the GL adapter while the container is still attached, then detaches it so width,
     * height and getSurface report nothing.
     */
    fun onSurfaceDestroyed() {
        if (isReleased("onSurfaceDestroyed")) return
        if (!hadBeenInitialized)
            return

        glGlSurfaceAdapter.surfaceDestroyed(holder)
        holder.surfaceContainer = null
    }

    // Stores the new visible area on the Core thread, then notifies the listener.
    fun onVisibleAreaChanged(visibleArea: android.graphics.Rect) {
        // The ?.also invokes the listener only when runSynced yields a non-null result, and does
        // so outside the synchronized block.
        GemCall.runSynced {
            this.visibleArea = Rect(visibleArea.left,
                                    visibleArea.top,
                                    visibleArea.right,
                                    visibleArea.bottom)
        }?.also { this.onVisibleAreaChanged?.invoke(this.visibleArea) }
    }

    /**
     * Re-sends surfaceChanged with the container's current width and height rather than the
     * rectangle's size; the renderer ignores it when that size has not changed.
     */
    fun onStableAreaChanged(stableArea: android.graphics.Rect) {
        if (isReleased("onStableAreaChanged")) return
        if (!hadBeenInitialized)
            return

        glGlSurfaceAdapter.surfaceChanged(holder, holder.format, width, height)
    }

    fun onScroll(distanceX: Float, distanceY: Float) {
        // Zero-distance scrolls are dropped before the callback fires.
        if (distanceX == 0f && distanceY == 0f) {
            return
        }
        onScrollCallback?.invoke(distanceX, distanceY)
        GemCall.runSynced {
            if (mapView == null) return@runSynced
            // Ends position following before moving the map; the distances are negated, so a
            // gesture distance of (10, -5) becomes scroll(-10, 5).
            if (mapView?.isFollowingPosition() == true)
                mapView?.stopFollowingPosition()

            mapView?.scroll(-distanceX, -distanceY)
        }
    }

    /**
     * The callback fires even when no MapView exists; the map itself is scaled only when one does,
     * and onFling works the same way.
     */
    fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
        onScaleCallback?.invoke(focusX, focusY, scaleFactor)
        GemCall.runSynced {
            if (mapView == null) return@runSynced
            mapView?.scale(focusX, focusY, scaleFactor)
        }
    }

    fun onFling(velocityX: Float, velocityY: Float) {
        onFlingCallback?.invoke(velocityX, velocityY)
        GemCall.runSynced {
            if (mapView == null) return@runSynced
            mapView?.fling(velocityX, velocityY)
        }
    }

    // Releases the resources when the adapter is collected.
    protected fun finalize() {
        // Posts release instead of running it on the finalizer thread; release's compareAndSet
        // makes this a no-op if release already ran.
        GemCall.postAsync { this.release() }
    }

    /** Releases the default MapView and the renderer, letting the GL thread exit. */
    fun release() {
        if (!released.compareAndSet(false, true)) return // Only release once.
        // Because released is set before this lock is taken, an initialize that has not yet
        // started will see it and return false, so no renderer appears afterwards.
        val renderer = synchronized(initLock) { customRenderer }

        // Releases the default map view and the renderer on the Core thread.
        val releaseWork: () -> Unit = {
            GemCall.runSynced {
                releaseDefaultMapView()
                renderer?.release()
            }
        }
        // A null renderer means initialize never got past SDK setup, so the release work runs
        // directly without involving the GL adapter.
        if (renderer == null) {
            releaseWork()
        } else {
            // Runs the release work through the GL thread, waiting at most 3000 ms for it to exit.
            val offCoreThread = !GemCall.isSameThread()
            val ok = glGlSurfaceAdapter.runWithContextAndExit(offCoreThread,
                RELEASE_MAX_WAIT_MS, releaseWork)
            // A timeout only logs a warning; released is already true, so a second release call
            // returns at once and nothing retries.
            if (!ok)
                GEMLog.warn(this, "release(): the GL thread did not stop in {0} ms", RELEASE_MAX_WAIT_MS)
        }
    }

    /**
     * Whether this adapter was released; logs the ignored call if so.
     */
    private fun isReleased(call: String): Boolean {
        if (!released.get()) return false
        GEMLog.warn(this, "{0}() ignored: this GemGlSurfaceAdapter was released", call)
        return true
    }

    /**
     * Callable on its own as well as from release; afterwards the gesture handlers no longer reach
     * a map.
     */
    fun releaseDefaultMapView() {
        mapView?.release()
        mapView = null
    }

    /** Initializes the resources. Returns whether initialization was successful or not. */
    private fun initialize(): Boolean {
        synchronized(initLock) {
            // Returns true at once when setup is done, and false after release when it never was.
            if (hadBeenInitialized) return true
            if (released.get()) return false
            // Initialize the SDK with the default settings, if needed.
            if (!GemSdk.isInitialized()) {
                // A nonzero code is failure: it is reported through onSdkInitFailed and leaves
                // hadBeenInitialized false, so a later onSurfaceAvailable tries again.
                val initCode = GemSdk.initSdkWithDefaults(context.applicationContext)
                if (initCode != 0) {
                    GEMLog.error(this,"The SDK initialization failed: {0}", initCode)
                    GemCall.execute { onSdkInitFailed?.invoke(initCode) }
                    return false
                }
                GemCall.execute { onSdkInitSucceeded?.invoke() }
            }

            customRenderer = CustomRenderer()
            glGlSurfaceAdapter.setEGLContextFactory(ContextFactory())
            // On an emulator no config chooser is set here, so the GL adapter's own choice
            // applies.
            if (!Util.isRunningOnEmulator(context)) {
                glGlSurfaceAdapter.setEGLConfigChooser(ConfigChooser())
            }
            glGlSurfaceAdapter.setRenderer(customRenderer!!)

            glGlSurfaceAdapter.renderMode = GlSurfaceHolderAdapter.RENDERMODE_WHEN_DIRTY
            // Keep the EGL context when the surface is paused.
            glGlSurfaceAdapter.preserveEGLContextOnPause = true
            hadBeenInitialized = true
        }
        return true
    }

    private fun onScreenCreatedTrigger(screen: Screen) {
        onScreenCreated?.invoke(screen)

        // The screen callback runs before this check, so it can set doCreateDefaultMapView to
        // false to skip the default MapView for this Screen.
        if (doCreateDefaultMapView) {
            val worldArea = RectF(0f, 0f, 1f, 1f) // The whole screen, in relative coordinates.
            val mapView = MapView.produce(screen, worldArea, null, true)
            // If produce returns null, mapView stays as it was and onDefaultMapViewCreated is not
            // called.
            if (mapView != null) {
                this.mapView = mapView
                onDefaultMapViewCreated?.invoke(this.mapView!!)
            }
        }
    }
}
