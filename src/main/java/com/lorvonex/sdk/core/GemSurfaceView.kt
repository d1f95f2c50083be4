/*
 * Hosts an SDK map inside an Android GLSurfaceView. When the view is attached, it initializes the
 * SDK if needed and installs an OpenGL ES 2 context factory, a config chooser and a renderer that
 * draws only on request. Touch events arrive on the UI thread and are turned into TouchEventCustom
 * records in a list guarded by a lock; on the GL thread, onDrawFrame drains that list into the
 * Screen and then renders. The renderer builds the Screen on the first size change, which creates
 * the default MapView. When the surface is recreated or the view detaches, the camera state and
 * follow flag are saved in companion fields and restored into the next default MapView.
 */
package com.lorvonex.sdk.core

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.EGL14
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorvonex.sdk.d3scene.ETouchEvent
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.OpenGLContext
import com.lorvonex.sdk.d3scene.Screen
import com.lorvonex.sdk.util.GEMLog
import com.lorvonex.sdk.util.GLCall
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GlHandler
import com.lorvonex.sdk.util.Util
import java.util.concurrent.CopyOnWriteArrayList
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10
import kotlin.math.roundToInt

class GemSurfaceView : GLSurfaceView {

    fun interface VisibilityChangeListener {
        fun onVisibilityChanged(isVisible: Boolean)
    }

    /**
     * XML constructor that reads three attributes from the res-auto namespace; postLambdasOnMain
     * keeps its default of true because it is not read from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        doCreateDefaultMapView = getCreateDefaultMapViewAttr(attrs)
        autoReleaseOnDetachedFromWindow = getAutoReleaseOnDetachedFromWindow(attrs)
        sdkToken = getSdkToken(attrs)
        post { requestLayout() }
    }

    /**
     * A null argument leaves the field's default (true for the flags, no token), so only the
     * values actually passed override anything.
     */
    constructor(
        context: Context,
        doCreateDefaultMapView: Boolean? = null,
        sdkToken: String? = null,
        autoReleaseOnDetachedFromWindow: Boolean? = null,
        postLambdasOnMain: Boolean? = null
    ) : super(context) {
        if (doCreateDefaultMapView != null) {
            this.doCreateDefaultMapView = doCreateDefaultMapView
        }
        if (sdkToken != null) {
            this.sdkToken = sdkToken
        }
        if (autoReleaseOnDetachedFromWindow != null) {
            this.autoReleaseOnDetachedFromWindow = autoReleaseOnDetachedFromWindow
        }
        if (postLambdasOnMain != null) {
            this.postLambdasOnMain = postLambdasOnMain
        }
        post { requestLayout() }
    }

    var visibilityChangeListener: VisibilityChangeListener? = null

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Listeners get true only for VISIBLE; both INVISIBLE and GONE report false.
        visibilityChangeListener?.onVisibilityChanged(visibility == VISIBLE)
    }

    /**
     * Guards setRenderer, which GLSurfaceView accepts only once per view, so attaching the same
     * view again reuses the existing renderer.
     */
    private var isRendererSet = false

    /**
     * Coalesces touch-driven redraws: while one delayed requestRender is pending, further touches
     * only queue events.
     */
    private var requestedRender = false

    private var doCreateDefaultMapView = true
    private var autoReleaseOnDetachedFromWindow = true
    private var postLambdasOnMain = true

    val gemGlContext: OpenGLContext?
        get() = customRenderer?.glContext

    val gemScreen: Screen?
        get() = customRenderer?.screen

    var mapView: MapView? = null
        private set

    /**
     * Set at the end of a successful attach and cleared on detach. A failed SDK init returns
     * before setting it, so the next attach tries again.
     */
    var hadBeenInitialized: Boolean = false
        private set

    var hadBeenReleased: Boolean = false
        private set

    var onInitSdk: ((sdkToken: String?) -> Int)? = null

    var onSdkInitSucceeded: (() -> Unit)? = null

    var onSdkInitFailed: ((errorCode: Int) -> Unit)? = null

    var onSurfaceChanged: ((w: Int, h: Int) -> Unit)? = null

    var onSurfaceCreated: ((w: Int, h: Int) -> Unit)? = null

    var onDefaultMapViewCreated: ((mapView: MapView) -> Unit)? = null

    var onDrawFrameCustom: ((gl: GL10?) -> Unit)? = null

    /**
     * Each callback receives the map view just before releaseMapView releases it. The
     * copy-on-write list lets callbacks be added while it is being iterated.
     */
    internal val beforeMapViewRelease = CopyOnWriteArrayList<(mapView: MapView) -> Unit>()

    /**
     * Both hooks default to letting every event through. When the pre hook returns false, the
     * event is consumed without being queued, and the post hook's result becomes the touch
     * listener's return value.
     */
    var onPreHandleTouchListener: (event: MotionEvent) -> Boolean = { true }
    var onPostHandleTouchListener: (event: MotionEvent) -> Boolean = { true }

    var onScreenCreated: ((screen: Screen) -> Unit)? = null

    private var sdkToken: String? = null

    private var customRenderer: CustomRenderer? = null

    internal fun releaseMapView(view: MapView) {
        beforeMapViewRelease.forEach { it(view) }
        view.release()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view that is already set up and has not been detached skips all of the setup below.
        if (hadBeenInitialized) return

        if (!GemSdk.isInitialized()) {
            // onInitSdk, when set, replaces the default initialization, and any non-zero code
            // counts as failure. After a failure no renderer is installed and no touch listener is
            // attached.
            val errorCode = onInitSdk?.invoke(sdkToken) ?: GemSdk.initSdkWithDefaults(context, sdkToken)
            if (errorCode != 0) {
                GemCall.execute { onSdkInitFailed?.invoke(errorCode) }
                return
            }
            GemCall.execute { onSdkInitSucceeded?.invoke() }
        } else {
            // When the SDK is already running, a non-empty token is used as the app authorization
            // only if none is set yet, and this is done on the SDK's async queue.
            sdkToken?.takeIf { it.isNotEmpty() }?.let { token ->
                GemCall.postAsync {
                    if (SdkSettings.appAuthorization.isNullOrEmpty()) {
                        SdkSettings.appAuthorization = token
                    }
                }
            }
        }

        if (!isRendererSet) {
            setEGLContextFactory(ContextFactory())
            // On an emulator GLSurfaceView keeps its default config chooser; otherwise
            // ConfigChooser's stricter search is used.
            if (!Util.isRunningOnEmulator(context)) {
                setEGLConfigChooser(ConfigChooser())
            }
            customRenderer = CustomRenderer()
            setRenderer(customRenderer)
            isRendererSet = true
        }
        // Frames are drawn only after requestRender, which comes from the touch throttle below or
        // from the GL context's needsRender. Preserving the EGL context lets the Screen built on
        // it survive a pause where the device allows.
        renderMode = RENDERMODE_WHEN_DIRTY
        preserveEGLContextOnPause = true

        setOnTouchListener { _, event ->
            performClick()
            if (!onPreHandleTouchListener(event)) return@setOnTouchListener true

            // Masking strips the pointer index, so a second finger's ACTION_POINTER_DOWN becomes
            // Down; unlisted actions, such as hover, are also mapped to Down.
            val action = event.action and MotionEvent.ACTION_MASK
            val evt = when (action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> ETouchEvent.Down

                MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> ETouchEvent.Up

                MotionEvent.ACTION_MOVE -> ETouchEvent.Move

                MotionEvent.ACTION_CANCEL -> ETouchEvent.Cancel

                else -> ETouchEvent.Down
            }
            // Down and Up concern a single pointer whose index is packed into the action bits; for
            // example, lifting the second finger decodes to index 1, and only that pointer's Up is
            // queued. Move and Cancel queue one record per active pointer.
            if (evt == ETouchEvent.Down || evt == ETouchEvent.Up) {
                val index = (event.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                if (index >= 0) {
                    val x = event.getX(index).roundToInt()
                    val y = event.getY(index).roundToInt()
                    // The list is an ordinary mutable list that onDrawFrame drains on the GL
                    // thread, so every add and every drain goes through this same lock.
                    customRenderer?.lockEvent?.let { lock ->
                        synchronized(lock) {
                            customRenderer?.touchEventCustomList?.add(TouchEventCustom(evt, event.getPointerId(index), x, y, true))
                        }
                    }
                }
            } else {
                for (index in 0 until event.pointerCount) {
                    val x = event.getX(index).roundToInt()
                    val y = event.getY(index).roundToInt()
                    customRenderer?.lockEvent?.let { lock ->
                        synchronized(lock) {
                            customRenderer?.touchEventCustomList?.add(TouchEventCustom(evt, event.getPointerId(index), x, y, true))
                        }
                    }
                }
            }
            // The first touch schedules a render 20 ms later. Touches arriving in between are only
            // queued and are all dispatched together in that frame.
            if (!requestedRender) {
                requestedRender = true
                Util.postOnMainDelayed({
                    requestedRender = false
                    requestRender()
                }, 20)
            }
            return@setOnTouchListener onPostHandleTouchListener(event)
        }

        hadBeenInitialized = true
    }

    override fun onDetachedFromWindow() {
        // Removes the GL handler that onSurfaceCreated registered for this view.
        GLCall.removeGLHandler(this)
        super.onDetachedFromWindow()
        if (autoReleaseOnDetachedFromWindow) {
            // The saved state lives in companion fields, so the next default MapView of any
            // GemSurfaceView restores it.
            GemCall.execute { mapView?.let { saveMapViewState(it) }; release() }
        }
        hadBeenInitialized = false
    }

    /**
     * Releases the default map view plus the renderer's Screen and GL context on the SDK's async
     * queue.
     */
    protected override fun finalize() {
        super.finalize()
        GemCall.postAsync {
            release()
            customRenderer?.release()
        }
    }

    /**
     * Must run on the thread GemCall.checkCurrentThread accepts. It frees only the default map
     * view; the Screen and GL context stay alive.
     */
    fun release() {
        GemCall.checkCurrentThread()
        releaseDefaultMapView()
    }

    fun releaseDefaultMapView() {
        GemCall.checkCurrentThread()
        // Runs the beforeMapViewRelease callbacks before the view is released and the field is
        // cleared.
        mapView?.let { releaseMapView(it) }
        mapView = null
    }

    private fun getCreateDefaultMapViewAttr(attrs: AttributeSet): Boolean {
        return try {
            // A missing attribute gives true, but an exception while reading it gives false.
            attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "createDefaultMapView", true)
        } catch (e: Exception) {
            false
        }
    }

    private fun getSdkToken(attrs: AttributeSet): String? {
        return try {
            attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "sdkToken")
        } catch (e: Exception) {
            null
        }
    }

    private fun getAutoReleaseOnDetachedFromWindow(attrs: AttributeSet): Boolean {
        return try {
            attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "autoReleaseOnDetachedFromWindow", true)
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Runs inside GemCall.runSynced when onSurfaceChanged first builds a Screen. If
     * MapView.produce returns null, mapView stays null and onDefaultMapViewCreated is not called.
     * The saved state is restored before the callback, so the listener already sees the restored
     * camera.
     */
    internal fun onScreenCreatedTrigger(screen: Screen) {
        onScreenCreated?.invoke(screen)
        if (doCreateDefaultMapView) {
            val frame = RectF(0f, 0f, 1f, 1f)
            MapView.produce(screen, frame, null, postLambdasOnMain)?.let { view ->
                mapView = view
                restoreMapViewState(view)
                onDefaultMapViewCreated?.invoke(view)
            }
        }
    }

    internal fun saveMapViewState(view: MapView) {
        // Writes to companion fields shared by every instance; any later save overwrites them.
        cameraState = view.getCamera().saveCameraState()
        isFollowingPosition = view.isFollowingPosition()
    }

    /**
     * Saved state is used once: the camera state is cleared after restoring. The follow flag is
     * applied and reset only when a camera state exists, so a saved follow flag without a camera
     * state stays pending.
     */
    private fun restoreMapViewState(view: MapView) {
        cameraState?.also { cameraState ->
            view.getCamera().restoreCameraState(cameraState)
            if (isFollowingPosition) {
                view.startFollowingPosition()
                isFollowingPosition = false
            }
            GemSurfaceView.cameraState = null
        }
    }

    /**
     * valid becomes false once onDrawFrame has dispatched the event, and the record is then
     * removed from the list.
     */
    data class TouchEventCustom(
        val eventType: ETouchEvent,
        val pointerId: Int,
        val x: Int,
        val y: Int,
        var valid: Boolean,
    )

    /**
     * Its callbacks run on GLSurfaceView's render thread, and each one wraps its SDK work in
     * GemCall.runSynced.
     */
    private inner class CustomRenderer : GLSurfaceView.Renderer {
        var screen: Screen? = null
            private set

        var touchEventCustomList = mutableListOf<TouchEventCustom>()
        var lockEvent = Any()

        /**
         * Starts empty and is reset when the surface is recreated, so the next onSurfaceChanged
         * always sees a size change and builds a new Screen.
         */
        var viewport = Rect()

        var glContext: OpenGLContext? = object : OpenGLContext(context) {
            override fun viewport(): Rect {
                return viewport
            }

            override fun needsRender() {
                // queueEvent moves the request onto the GL thread, so the SDK may call this from
                // any thread.
                queueEvent { requestRender() }
            }

            override fun isDelayedInitializationRequired(): Boolean = false
            override fun isInitialized(): Boolean = true
        }

        /**
         * Registers a handler that queues work on this GL thread, identified by its thread id. If
         * a Screen from an earlier surface exists, it saves the map state and releases the map
         * view and Screen, because they were built on a context that may no longer be valid.
         */
        override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            GLCall.setGLHandler(this@GemSurfaceView, GlHandler({ queueEvent(it) }, Thread.currentThread().id))

            GemCall.runSynced {
                screen?.also { screen ->
                    mapView?.also {
                        saveMapViewState(it)
                        releaseMapView(it)
                    }
                    mapView = null
                    screen.release()
                    this.screen = null
                    viewport = Rect()
                }
            }
        }

        override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            GemCall.runSynced {
                // An unchanged size does nothing and fires no callback. On the first call, the
                // viewport goes from 0x0 to, say, 1080x1920: a Screen is produced, the default map
                // view is created, and the user's onSurfaceCreated runs. A later change to
                // 1920x1080 only resizes the Screen and fires onSurfaceChanged.
                if (viewport.width != width || viewport.height != height) {
                    viewport = Rect(0, 0, width, height)
                    if (screen == null) {
                        glContext?.also {
                            screen = Screen.produce(it)
                            screen?.also { screen -> onScreenCreatedTrigger(screen) }
                            onSurfaceCreated?.invoke(width, height)
                        }
                    } else {
                        screen?.resize(Size(width, height))
                        onSurfaceChanged?.invoke(width, height)
                    }
                }
            }
        }

        override fun onDrawFrame(gl: GL10?) {
            GemCall.runSynced {
                // Dispatches the queued events in arrival order; if there is no Screen, they are
                // dropped. Every record is marked invalid, so the removeAll leaves the list empty.
                synchronized(lockEvent) {
                    touchEventCustomList.forEach {
                        screen?.handleTouchEvent(it.eventType, it.pointerId, Xy(it.x, it.y))
                        it.valid = false
                    }
                    touchEventCustomList.removeAll { !it.valid }
                }

                screen?.render()
                onDrawFrameCustom?.invoke(gl)
            }
        }

        /**
         * With glContext nulled, a later onSurfaceChanged cannot produce a new Screen.
         */
        fun release() {
            GemCall.checkCurrentThread()
            screen?.release()
            screen = null
            glContext?.release()
            glContext = null
        }
    }

    private class ContextFactory : GLSurfaceView.EGLContextFactory {
         /**
          * EGL attribute name that selects the client API version; createContext pairs it with 2
          * to request an OpenGL ES 2 context.
          */
         private val EGL_CONTEXT_CLIENT_VERSION = 0x3098

        override fun createContext(egl: EGL10, display: EGLDisplay, config: EGLConfig): EGLContext {
            val attribList = intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE)
            // EGL_NO_CONTEXT means the new context shares no objects with another context.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList)
        }

        override fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext) {
            egl.eglDestroyContext(display, context)
        }
    }

    /**
     * Searches in up to three passes: an exact RGBA8888 config with depth and stencil, then any
     * config from the first query, then any ES 2 config; if all fail it throws.
     */
    private class ConfigChooser : GLSurfaceView.EGLConfigChooser {
        companion object {
            /**
             * Targets checked by selectConfig. Alpha is checked there but is not part of the first
             * query's spec.
             */
            private var redSize = 8
            private var greenSize = 8
            private var blueSize = 8
            private var alphaSize = 8
            private var sampleSize = 4 // multi sampling
            private var depthSize = 16
            private var stencilSize = 8
        }

        /**
         * One-slot buffer reused by every getConfigAttrib call.
         */
        private var value = IntArray(1)

        override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig {
            // Try to find an RGB888 configuration with depth and stencil first.
            val configSpec = intArrayOf(
                EGL10.EGL_RED_SIZE, redSize,
                EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_STENCIL_SIZE, stencilSize,
                EGL10.EGL_NONE
            )
            // A config with 24-bit depth, 8-bit stencil and RGBA8888 passes the selectConfig check
            // below, while an RGB565 one falls through to the fallbacks.
            val configs = chooseConfigs(egl, display, configSpec)

            // Check if a good configuration could be found.
            selectConfig(egl, display, configs)?.also { config ->
                return config
            }

            // Fall back to any configuration returned by the first query.
            var config: EGLConfig? = configs.firstOrNull { it != null }
            if (config != null) {
                GEMLog.debug(this, "GemSurfaceView: no RGBA8888 EGL config with depth and stencil, using another one")
                return config
            }

            // Fall back to any OpenGL ES 2 configuration.
            val secondPassConfigSpec = intArrayOf(
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
            )
            config = chooseConfigs(egl, display, secondPassConfigSpec).firstOrNull { it != null }
            if (config != null) {
                GEMLog.error(this, "GemSurfaceView: no EGL config with depth and stencil buffers, 3D buildings are not drawn correctly")
                return config
            }

            throw IllegalArgumentException("GemSurfaceView: no OpenGL ES 2 EGL config")
        }

        /**
         * Uses EGL's two-call pattern: the first call gets the count and the second fills an array
         * of that size. A failure or a count of zero gives an empty array, so firstOrNull in the
         * caller yields null.
         */
        private fun chooseConfigs(egl: EGL10, display: EGLDisplay, spec: IntArray): Array<EGLConfig?> {
            val configsNum = IntArray(1)
            // Get the number of matching EGL configurations.
            val suc = egl.eglChooseConfig(display, spec, null, 0, configsNum)
            if (!suc) return Array(0) { null }

            // Allocate memory for the matching configurations.
            val numConfigs = configsNum[0]
            if (numConfigs <= 0) return Array(0) { null }
            val configs: Array<EGLConfig?> = arrayOfNulls(numConfigs)

            // Obtain the matching configurations.
            val suc2 = egl.eglChooseConfig(display, spec, configs, numConfigs, configsNum)
            if (!suc2) return Array(0) { null }
            return configs
        }

        /**
         * Find a configuration with the specific RGBA8888
         * and with depth and stencil capabilities.
         */
        fun selectConfig(egl: EGL10, display: EGLDisplay, configs: Array<EGLConfig?>): EGLConfig? {
            // Colour and alpha channels must match exactly, while depth and stencil must be at
            // least the targets. The first config that qualifies wins, in the order EGL returned
            // them.
            for (config in configs) {
                val d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE)
                val s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE)
                val r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE)
                val g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE)
                val b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE)
                val a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE)

                if (r == redSize && g == greenSize && b == blueSize && a == alphaSize && d >= depthSize && s >= stencilSize) return config
            }
            return null
        }

        /**
         * Get the value of a specific attribute for a provided EGL configuration object.
         */
        private fun getConfigAttrib(egl: EGL10, display: EGLDisplay, config: EGLConfig?, attribute: Int): Int {
            val suc = egl.eglGetConfigAttrib(display, config, attribute, value)
            // A failed query gives 0, which fails the depth and stencil minimums and therefore
            // rejects that config.
            if (suc) return value[0]
            return 0
        }
    }

    /**
     * Shared by all instances for the lifetime of the process, which lets camera state carry over
     * from a destroyed view to a new one.
     */
    companion object {
        private var isFollowingPosition = false
        private var cameraState: DataBuffer? = null
    }
}
