/*
 * Lets a Screen render through a renderer worker's lifecycle callbacks, using an OpenGLContext
 * whose isInitialized, makeCurrent and doneCurrent simply return true and whose viewport comes
 * from the last surface size. onCreate registers a handler for the calling thread's looper with
 * GLCallGeneric, creates or resets the Screen inside GemCall.runSynced, draws once, then fires the
 * screen callback that may produce a default MapView. Touch events from any thread queue under
 * lockEvent and are replayed at the start of each onDraw before the screen renders. The volatile
 * _needsRender flag is set through the context's needsRender and cleared by onDraw; onDispose
 * releases the context, screen and queued events.
 */
package com.lorvonex.sdk.core

import android.content.Context
import android.opengl.GLES20
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lorvonex.sdk.d3scene.ETouchEvent
import com.lorvonex.sdk.d3scene.IOpenGLContext
import com.lorvonex.sdk.d3scene.MapView
import com.lorvonex.sdk.d3scene.OpenGLContext
import com.lorvonex.sdk.d3scene.Screen
import com.lorvonex.sdk.util.GLCallGeneric
import com.lorvonex.sdk.util.GemCall
import com.lorvonex.sdk.util.GlHandlerGeneric
import javax.microedition.khronos.opengles.GL10

class GemTextureWorker(override val context: Context) : GemOpenGLRenderer.Worker {

    companion object {
        private const val LOG_TAG = "GemTextureWorker"
    }

    /**
     * Replaced by setGLContext and set to null by release; while null, onCreate leaves the synced
     * block early and no screen is created or reset.
     */
    var glContext: OpenGLContext? = null
    /**
     * Null until the first onSurfaceChanged; it is also what the context's viewport() returns, and
     * it is compared against new sizes to skip repeats.
     */
    private var viewport: Rect? = null

    /**
     * Checked in onScreenCreatedTrigger; while true, a newly created screen also gets a MapView.
     */
    private var doCreateDefaultMapView = true
    private var _mapView: MapView? = null

    // State properties
    private var isCreated: Boolean = false

    // Surface size caching
    private var pendingWidth: Int? = null
    private var pendingHeight: Int? = null

    // Flag to indicate if we need to render
    @Volatile
    private var _needsRender = false

    // Touch events
    private val touchEventCustomList = mutableListOf<TouchEventCustom>()
    /**
     * Guards touchEventCustomList between addTouchEvent callers and the draw thread that drains
     * it.
     */
    private val lockEvent = Object()

    // Screen reference
    private var screen: Screen? = null

    // Callbacks
    var onScreenCreated: ((screen: Screen) -> Unit)? = null
    var onDefaultMapViewCreated: ((mapView: MapView) -> Unit)? = null
    /**
     * Invoked after screen.render on every onDraw that reaches it, always with a null GL argument.
     */
    var onDrawFrameCustom: ((gl: GL10?) -> Unit?)? = null

    /**
     * Forwarded unchanged to MapView.produce for the default MapView.
     */
    private var postLambdasOnMain: Boolean = true

    init {
        // needsRender only raises _needsRender, so isRenderNeeded reports true until the next
        // onDraw clears it.
        glContext = object : OpenGLContext(context) {
            override fun isInitialized(): Boolean = true  // Assume initialized for texture rendering
            override fun needsRender() {
                _needsRender = true
            }

            override fun viewport(): Rect? = viewport
            override fun makeCurrent(): Boolean = true
            override fun doneCurrent(): Boolean = true
        }
    }

    /**
     * valid is cleared once the event has been passed to the screen, so the removeAll in onDraw
     * drops it.
     */
    data class TouchEventCustom(
        val eventType: ETouchEvent, val pointerId: Int, val x: Float, val y: Float, var valid: Boolean = true
    )

    fun getGLContext() = glContext

    fun setGLContext(glContext1: OpenGLContext?) {
        this.glContext = glContext1
    }

    fun getScreen() = screen

    fun getViewport() = viewport

    fun getMapView() = _mapView

    fun setMapView(mapView: MapView?) {
        this._mapView = mapView
    }

    override fun onCreate() {
        Log.d(LOG_TAG, "Worker onCreate - Surface Created")

        // 1. Set clear color
        Log.d(LOG_TAG, "onCreate: Setting clear color")
        // Alpha is 0, so cleared areas are transparent.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
        Log.d(LOG_TAG, "onCreate: Clear color set for RELEASE")
        isCreated = true

        // 2. Create or reset the screen
        var screenCreated = false

        Log.d(LOG_TAG, "onCreate: Executing SdkCall")
        // The handler is bound to this thread's looper so GLCallGeneric can post runnables back
        // onto it; on a thread without a looper no handler is registered.
        GemCall.runSynced {
            Log.d(LOG_TAG, "onCreate: Setting GL Handler")
            val looper = Looper.myLooper()
            if (looper != null) {
                val glThreadHandler = Handler(looper)
                GLCallGeneric.setGLHandler(
                    this@GemTextureWorker,
                    GlHandlerGeneric({ runnable: Runnable -> glThreadHandler.post(runnable) }, Thread.currentThread().id)
                )
            }

            val context = glContext ?: run {
                Log.d(LOG_TAG, "onCreate: glContext is null, returning early from SdkCall.runSynced")
                return@runSynced
            }

            // An existing screen is reset rather than produced again, and only a new one sets
            // screenCreated, so the forced draw and callbacks below run once per screen.
            if (screen != null) {
                Log.d(LOG_TAG, "onCreate: Resetting screen context")
                screen?.resetContextTrue()
            } else {
                Log.d(LOG_TAG, "onCreate: screen is null, will create new screen")
                screen = Screen.produce(context)
                screenCreated = true
            }
        }

        // 3. Force initial draw if screen was created - critical for renderer initialization
        if (screenCreated) {
            Log.d(LOG_TAG, "onCreate: New screen created, forcing draw to initialize renderer")
            // Runs before the callback, so the screen has rendered once, pending touches are
            // drained and _needsRender is cleared before onScreenCreated and the default MapView
            // run.
            onDraw()

            // 4. Trigger onScreenCreated callback after forced draw
            GemCall.runSynced {
                screen?.let {
                    onScreenCreatedTrigger(it)
                }
            }
        }

        // 5. Apply pending surface size if available
        pendingWidth?.let { width ->
            pendingHeight?.let { height ->
                Log.d(LOG_TAG, "Applying pending surface change: $width x $height")
                onSurfaceChanged(width, height)
                pendingWidth = null
                pendingHeight = null
            }
        }
    }

    override fun onDraw(): Boolean {
        // Cleared before rendering, so a needsRender raised during this frame, for example by a
        // resize, survives for the next frame.
        _needsRender = false

        try {
            GemCall.runSynced {
                synchronized(lockEvent) {
                    // Events are replayed in arrival order; removing them inside forEach would
                    // throw ConcurrentModificationException, hence the mark-then-removeAll. Once
                    // the loop finishes, the list is empty.
                    touchEventCustomList.forEach {
                        screen?.handleTouchEvent(it.eventType, it.pointerId, Xy(it.x, it.y))
                        it.valid = false
                    }
                    touchEventCustomList.removeAll { !it.valid }
                }

                // Render the screen
                screen?.render()

                // Call custom draw callback
                onDrawFrameCustom?.invoke(null)
            }

            return true
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Error in onDraw", e)
            // Any exception from the synced block is logged and reported as false instead of
            // propagating.
            return false
        }
    }

    override fun onDispose() {
        Log.d(LOG_TAG, "Worker onDispose")
        release()
    }

    /**
     * Callable from any thread; the event waits for the next onDraw and does not itself request a
     * render.
     */
    fun addTouchEvent(touchEvent: TouchEventCustom) {
        synchronized(lockEvent) {
            touchEventCustomList.add(touchEvent)
        }
    }

    fun addTouchEvent(eventType: ETouchEvent, pointerId: Int, x: Float, y: Float) {
        addTouchEvent(TouchEventCustom(eventType, pointerId, x, y))
    }

    /**
     * A repeated size returns without resizing or flagging a render; e.g. 1080x1920 followed by
     * 1080x1920 does nothing the second time, while 1080x1080 sets the viewport at origin 0,0,
     * resizes the screen and raises _needsRender.
     */
    override fun onSurfaceChanged(width: Int, height: Int) {
        GemCall.runSynced {
            // Check if size is the same as before
            if (viewport?.width == width && viewport?.height == height) {
                return@runSynced
            }

            viewport = Rect(0, 0, width, height)

            screen?.resize(Size(width, height))
            glContext?.needsRender()
        }
    }

    /**
     * onScreenCreated runs before the default MapView is produced; if produce returns null,
     * _mapView keeps its previous value and onDefaultMapViewCreated is not called.
     */
    private fun onScreenCreatedTrigger(screen: Screen) {
        // Call the onScreenCreated callback
        onScreenCreated?.invoke(screen)

        // Create default MapView if needed
        if (doCreateDefaultMapView) {
            val viewport = RectF(0f, 0f, 1f, 1f)
            MapView.produce(screen, viewport, postLambdasOnMain = postLambdasOnMain)?.also {
                _mapView = it
                onDefaultMapViewCreated?.invoke(it)
            }
        }
    }

    /**
     * The GL handler is removed before the synced release; afterwards glContext and screen are
     * null, so a later onCreate returns early without producing a screen.
     */
    private fun release() {
        GLCallGeneric.removeGLHandler(this)
        GemCall.runSynced {
            glContext?.release()
            glContext = null

            screen?.release()
            screen = null

            synchronized(lockEvent) {
                touchEventCustomList.clear()
            }
        }
    }

    override fun isRenderNeeded(): Boolean {
        return _needsRender
    }

    fun forceRender() {
        glContext?.needsRender()
    }
}
