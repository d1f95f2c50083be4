/*
 * Hosts a natively rendered map screen in a GLSurfaceView that draws only when asked. The view
 * picks an ES2 config with 8-bit RGBA, at least 16-bit depth and at least 8-bit stencil, and
 * creates an ES2 context for it. The first onSurfaceChanged creates the native screen; later size
 * changes resize it and post orientation work to the UI handler. Touches become per-pointer native
 * calls tagged with TTouchEvent ordinals. Every native call runs inside
 * synchronized(AppUtils.lock), which serializes the GL-thread and UI-thread entries into native
 * code.
 */
package com.lorvonex.androidsphere.map

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.opengl.EGL14
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.opengles.GL10
import kotlin.math.roundToInt

class MapSurfaceView(context: Context, attrs: AttributeSet) : GLSurfaceView(context, attrs) {
    /**
     * Native code receives these ordinals as the action code: ETHDown=0, ETHMove=1, ETHUp=2 and
     * ETHCancel=3, so reordering the entries changes what it sees.
     */
    enum class TTouchEvent {
        ETHDown,
        ETHMove,
        ETHUp,
        ETHCancel,
    }

    /**
     * Last size handled by onSurfaceChanged, used both to skip repeat calls and to detect
     * orientation flips.
     */
    var surfaceWidth = 0
    var surfaceHeight = 0
    /**
     * Stays false until createScreen runs; recreateScreen clears it so the next surface change
     * creates a new native screen.
     */
    private var surfaceCreated = false
    /**
     * Set in init only when the context unwraps to a MapActivity, which onSurfaceChanged relies
     * on.
     */
    private lateinit var parent: MapActivity

    /**
     * Property initializers run before the init block, so this reads the shared counter before
     * init increments it, giving each view its own id.
     */
    val screenId = AppUtils.screenId
    var screenDestroyed = false

    /**
     * Red, green, blue and alpha must match exactly in selectConfig; depth and stencil are
     * minimums.
     */
    private var redSize = 8
    private var greenSize = 8
    private var blueSize = 8
    private var alphaSize = 8
    private var depthSize = 16
    private var stencilSize = 8

    /**
     * Out-parameter buffer that every getConfigAttrib call reuses.
     */
    private val value = IntArray(1)

    private val orientationChangeListeners = mutableListOf<IOrientationChangeListener>()

    /**
     * Unwraps ContextWrapper layers until an Activity is found; a null base context or a
     * non-wrapper context yields null.
     */
    private fun activity(context: Context): Activity? {
        var ctx = context
        while (ctx !is Activity) {
            if (ctx is ContextWrapper)
                ctx = ctx.baseContext ?: return null
            else
                return null
        }
        return ctx as? Activity
    }

    private fun needsRender() {
        requestRender()
    }

    /**
     * The flag turns repeat calls into no-ops until a new createScreen clears it.
     */
    fun destroyScreen() {
        if (!screenDestroyed) {
            screenDestroyed = true
            synchronized(AppUtils.lock) { destroyScreen(screenId) }
        }
    }

    /**
     * With surfaceCreated false, the next onSurfaceChanged calls createScreen even if the size is
     * unchanged.
     */
    fun recreateScreen() {
        destroyScreen()
        surfaceCreated = false
    }

    private external fun destroyScreen(eventId: Int)
    external fun createScreen(id: Int, width: Int, height: Int, dpi: Int, screenType: Int)
    private external fun updateScreen(eventId: Int, width: Int, height: Int)
    private external fun onDrawFrame(eventId: Int)
    private external fun onTouchEvent(eventId: Int, action: Int, pointerId: Int, x: Int, y: Int)

    private inner class Renderer : GLSurfaceView.Renderer {
        override fun onDrawFrame(gl: GL10) {
            synchronized(AppUtils.lock) {
                onDrawFrame(screenId)
            }
        }

        override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
            synchronized(AppUtils.lock) {
                // Same size on an already created screen means nothing to do, so no redundant
                // native update.
                if (surfaceWidth != width || surfaceHeight != height || !surfaceCreated) {
                    // True when portrait-ness differs, e.g. 2000x1080 then 1080x2000 gives false
                    // != true. On first creation the old size is 0x0, and this value is not used
                    // in that branch.
                    val orientationWasChanged = width < height != surfaceWidth < surfaceHeight

                    surfaceWidth = width
                    surfaceHeight = height

                    if (!surfaceCreated) {
                        surfaceCreated = true
                        screenDestroyed = false
                        createScreen(screenId, width, height, context.resources.displayMetrics.densityDpi, AppUtils.TScreenType.EMobileDevice.value)

                        // Runs on the GL thread while holding AppUtils.lock.
                        parent.setMapActivityObject()
                    } else {
                        if (width < height) {
                            // Keep the portrait map height when the surface shrinks only slightly
                            if (parent.mapPortraitHeight > height) {
                                // If the threshold came to 150 px, a drop from 2000 to 1900 would
                                // keep 2000, while a drop to 1700 would pass 1700 to native code.
                                if (parent.mapPortraitHeight - height < AppUtils.getSizeInPixels(50))
                                    updateScreen(screenId, width, parent.mapPortraitHeight)
                                else
                                    updateScreen(screenId, width, height)
                            } else {
                                updateScreen(screenId, width, height)
                            }
                        } else {
                            updateScreen(screenId, width, height)
                        }

                        if (orientationWasChanged) {
                            // This runs on the GL thread, so view adjustments and listener
                            // callbacks are posted to the UI thread. The post captures width and
                            // height from this call.
                            GEMApplication.uiHandler.post {
                                parent.adjustViewsForOrientation()

                                val isLandscapeNow = width > height

                                // Runs on the UI thread, so listeners added or removed there do
                                // not change the list during a pass.
                                for (i in 0 until orientationChangeListeners.size) {
                                    orientationChangeListeners[i].onOrientationChanged(isLandscapeNow)
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {

        }
    }

    /**
     * Builds an ES2 context to match the EGL_OPENGL_ES2_BIT that ConfigChooser requests.
     */
    private class ContextFactory : EGLContextFactory {
        override fun createContext(egl: EGL10, display: EGLDisplay, eglConfig: EGLConfig): EGLContext {
            val attribList = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION,
                2,
                EGL14.EGL_NONE
            )

            return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribList)
        }

        override fun destroyContext(egl: EGL10, display: EGLDisplay, context: EGLContext) {
            egl.eglDestroyContext(display, context)
        }
    }

    private inner class ConfigChooser : EGLConfigChooser {
        /**
         * Alpha is not in this list, so only selectConfig filters on it.
         */
        override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig? {
            val attribs = intArrayOf(
                EGL14.EGL_RED_SIZE,
                redSize,
                EGL14.EGL_GREEN_SIZE,
                greenSize,
                EGL14.EGL_BLUE_SIZE,
                blueSize,
                EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_DEPTH_SIZE,
                depthSize,
                EGL14.EGL_STENCIL_SIZE,
                stencilSize,
                EGL14.EGL_NONE
            )

            val num_configs = IntArray(1)

            // First pass only counts the matches; the second pass fills an array of that size. A
            // count of 0 gives an empty array and a null result.
            egl.eglChooseConfig(display, attribs, null, 0, num_configs)

            val numConfigs = num_configs[0]

            val configs = arrayOfNulls<EGLConfig>(numConfigs)
            egl.eglChooseConfig(display, attribs, configs, numConfigs, num_configs)

            return selectConfig(egl, display, configs)
        }

        fun selectConfig(egl: EGL10, display: EGLDisplay, configs: Array<EGLConfig?>): EGLConfig? {
            for (i in configs.indices) {
                val config = configs[i]
                val d = getConfigAttrib(egl, display, config, EGL14.EGL_DEPTH_SIZE)
                val s = getConfigAttrib(egl, display, config, EGL14.EGL_STENCIL_SIZE)
                val r = getConfigAttrib(egl, display, config, EGL14.EGL_RED_SIZE)
                val g = getConfigAttrib(egl, display, config, EGL14.EGL_GREEN_SIZE)
                val b = getConfigAttrib(egl, display, config, EGL14.EGL_BLUE_SIZE)
                val a = getConfigAttrib(egl, display, config, EGL14.EGL_ALPHA_SIZE)

                // The first config in EGL's order that fits wins: e.g. 8/8/8/8 with depth 24 and
                // stencil 8 is taken, while RGB565 or a config with no alpha is rejected.
                if (r == redSize && g == greenSize && b == blueSize && a == alphaSize && d >= depthSize && s >= stencilSize) {
                    return config
                }
            }

            return null
        }

        private fun getConfigAttrib(
            egl: EGL10, display: EGLDisplay, config: EGLConfig?,
            attribute: Int
        ): Int {
            // A failed query returns 0, which fails the exact RGBA match and the depth and stencil
            // minimums, so that config is skipped.
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0]
            }
            return 0
        }
    }

    fun addListener(listener: IOrientationChangeListener) {
        orientationChangeListeners.add(listener)
    }

    fun removeListener(listener: IOrientationChangeListener) {
        orientationChangeListeners.remove(listener)
    }

    init {
        AppUtils.screenId++

        preserveEGLContextOnPause = true
        // GLSurfaceView requires the context factory and config chooser to be set before
        // setRenderer, which starts the GL thread.
        setEGLContextFactory(ContextFactory())
        setEGLConfigChooser(ConfigChooser())
        setRenderer(Renderer())
        // Frames are drawn only after requestRender, as needsRender calls it, not continuously.
        renderMode = RENDERMODE_WHEN_DIRTY

        val act = activity(context)
        if (act is MapActivity)
            parent = act

        setOnTouchListener { _, motionEvent ->
            val maskedAction = motionEvent.action.and(MotionEvent.ACTION_MASK)

            // Actions not matched below keep this default and are forwarded as down events.
            var eventType = TTouchEvent.ETHDown
            when (maskedAction) {
                MotionEvent.ACTION_DOWN -> {
                    eventType = TTouchEvent.ETHDown
                }
                MotionEvent.ACTION_UP -> {
                    eventType = TTouchEvent.ETHUp
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    eventType = TTouchEvent.ETHDown
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    eventType = TTouchEvent.ETHUp
                }
                MotionEvent.ACTION_CANCEL -> {
                    eventType = TTouchEvent.ETHCancel
                }
                MotionEvent.ACTION_MOVE -> {
                    eventType = TTouchEvent.ETHMove
                }
            }

            if (eventType == TTouchEvent.ETHDown || eventType == TTouchEvent.ETHUp) {
                // E.g. an action of 0x0105 is ACTION_POINTER_DOWN with index (0x0105 & 0xff00) >>
                // 8 = 1.
                val actionIndex =
                    motionEvent.action.and(MotionEvent.ACTION_POINTER_INDEX_MASK).shr(MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                // Down and up report only the pointer that changed; NaN coordinates drop the
                // event.
                if (actionIndex >= 0 && !motionEvent.getX(actionIndex).isNaN() &&
                    !motionEvent.getY(actionIndex).isNaN()
                ) {
                    val x = motionEvent.getX(actionIndex).roundToInt()
                    val y = motionEvent.getY(actionIndex).roundToInt()
                    synchronized(AppUtils.lock) {
                        onTouchEvent(screenId, eventType.ordinal, motionEvent.getPointerId(actionIndex), x, y)
                    }
                }
            } else {
                // Move and cancel report every active pointer, each with its own id, under the
                // same event type.
                val pointerCount = motionEvent.pointerCount
                for (i in 0 until pointerCount) {
                    if (!motionEvent.getX(i).isNaN() && !motionEvent.getY(i).isNaN()) {
                        val x = motionEvent.getX(i).roundToInt()
                        val y = motionEvent.getY(i).roundToInt()
                        synchronized(AppUtils.lock) {
                            onTouchEvent(screenId, eventType.ordinal, motionEvent.getPointerId(i), x, y)
                        }
                    }
                }
            }
            // Every touch is reported as consumed, so no other handler sees it.
            true
        }
    }
}
