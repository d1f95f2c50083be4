package com.lorvonex.androidsphere.map.egl

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdkCall
import com.lorvonex.androidsphere.log.GEMLog
import com.lorvonex.androidsphere.map.MapActivity
import com.lorvonex.androidsphere.map.MapSurfaceView
import com.lorvonex.androidsphere.utils.AppUtils
import com.lorvonex.androidsphere.utils.IOrientationChangeListener
import kotlin.math.roundToInt

@Suppress("KotlinJniMissingFunction")
class MapTextureView(context: Context, attrs: AttributeSet?) :
    TextureView(context, attrs), TextureView.SurfaceTextureListener {

    fun addListener(listener: IOrientationChangeListener) {
        orientationChangeListeners.add(listener)
    }

    fun removeListener(listener: IOrientationChangeListener) {
        orientationChangeListeners.remove(listener)
    }

    fun setParent(activity: MapActivity?) {
        parentActivity = activity
    }

    private var parentActivity: MapActivity? = null
    val screenId: Int
    var textureWidth = 0
    var textureHeight = 0
    private var surfaceCreated = false
    private val orientationChangeListeners: MutableList<IOrientationChangeListener> =
        ArrayList<IOrientationChangeListener>()
    private var mEglUtils = GEMEgl()

    // Calls the SDK to create the required resources, initialize the SDK and start the rendering thread.
    external fun createScreen(
        screenId: Int, width: Int, height: Int,
        dpi: Int, deviceType: Int, renderingRule: Int
    )

    // Calls the SDK to update the view viewport
    private external fun updateScreen(screenId: Int, width: Int, height: Int)

    // Calls the SDK to destroy the map view and stop the rendering thread
    private external fun destroyScreen(screenId: Int);
    private external fun startRendering(screenId: Int);

    // Calls the SDK to reset the rendering context for the provided screenId
    private external fun resetRenderingContext(screenId: Int)
    private external fun stopRendering(screenId: Int);

    private fun needsRender() {}

    // Passes the touch event to the SDK
    private external fun onTouchEvent(screenId: Int, eventType: Int, pointerIndex: Int, x: Int, y: Int)

    init {
        // Each view takes the next free screen id
        screenId = AppUtils.screenId
        // Ids only grow and are never handed back when a view is destroyed.
        AppUtils.screenId = screenId + 1

        // Hint the parent window that this surface will be transparent
        isOpaque = false
        surfaceTextureListener = this

        setOnTouchListener { view: View?, event: MotionEvent ->

            val action = event.action and MotionEvent.ACTION_MASK
            // Actions with no case below, such as ACTION_OUTSIDE, keep this default and go to the
            // SDK as a down event.
            var touchEvent: MapSurfaceView.TTouchEvent = MapSurfaceView.TTouchEvent.ETHDown
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    touchEvent = MapSurfaceView.TTouchEvent.ETHDown
                }

                MotionEvent.ACTION_UP -> {
                    touchEvent = MapSurfaceView.TTouchEvent.ETHUp
                }

                MotionEvent.ACTION_POINTER_DOWN -> {
                    touchEvent = MapSurfaceView.TTouchEvent.ETHDown
                }

                MotionEvent.ACTION_POINTER_UP -> {
                    touchEvent = MapSurfaceView.TTouchEvent.ETHUp
                }

                MotionEvent.ACTION_MOVE -> {
                    touchEvent = MapSurfaceView.TTouchEvent.ETHMove
                }

                MotionEvent.ACTION_CANCEL -> {
                    touchEvent = MapSurfaceView.TTouchEvent.ETHCancel
                }

                else -> {

                }
            }

            // Down and up events report only the pointer that changed, taken from the action's
            // index bits; move and cancel events report every pointer still on screen.
            if (touchEvent == MapSurfaceView.TTouchEvent.ETHDown || touchEvent == MapSurfaceView.TTouchEvent.ETHUp) {
                // The pointer index sits in bits 8 to 15 of the action, so an action of 0x0105 is
                // ACTION_POINTER_DOWN for pointer index 1.
                val index =
                    (event.action and MotionEvent.ACTION_POINTER_INDEX_MASK) shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
                // A NaN coordinate is skipped because roundToInt throws on NaN.
                if (index >= 0 && !(event.getX(index).isNaN()) && !(event.getY(index).isNaN())) {
                    val x = event.getX(index).roundToInt()
                    val y = event.getY(index).roundToInt()

                    // Native touch calls hold the same lock as other SDK calls that take
                    // AppUtils.lock, so they never run at the same time as those calls.
                    synchronized(AppUtils.lock) {
                        // The pointer id, not the index, is passed so the SDK can follow one
                        // finger across events while indexes shift.
                        onTouchEvent(
                            screenId, touchEvent.ordinal,
                            event.getPointerId(index), x, y
                        )
                    }
                }
            } else {
                val nrPointers = event.pointerCount

                for (i in 0 until nrPointers) {
                    if (!(event.getX(i).isNaN()) && !(event.getY(i).isNaN())) {
                        val x = event.getX(i).roundToInt()
                        val y = event.getY(i).roundToInt()

                        synchronized(AppUtils.lock) {
                            onTouchEvent(screenId, touchEvent.ordinal, event.getPointerId(i), x, y)
                        }
                    }
                }
            }
            // Returning true consumes the event, so the rest of the gesture keeps arriving at this
            // listener.
            true
        }
    }

    private fun createEglSurface(surface: SurfaceTexture) {
        // A null result is retried exactly once after the context is reset, and the second result
        // is not checked.
        if (mEglUtils.createSurface(surface) == null) {
            // Handle mishaps like "surface lost"
            handleContextLost()

            mEglUtils.createSurface(surface)
        }
    }

    private fun doPostCreateEglSurfaceActions(surface: SurfaceTexture, width: Int, height: Int) {
        onSurfaceTextureSizeChanged(surface, width, height)
    }

    /**
     *
     * Called when the SurfaceTexture associated to this view is ready. At this moment we create the EGL surface and then initialize the SDK.
     *
     * @param surface
     * @param width
     * @param height
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        GEMLog.debug(this, "MapTextureView.surfaceAvailable() width = " + width + ", height = " + height)

        // The EGL surface is created before the SDK initialization
        GEMSdkCall.execute {
            createEglSurface(
                surface
            )
        }
        // This runs right after the EGL work is queued. The screen setup it triggers checks again
        // for a valid surface, so a failed first attempt is retried there.
        doPostCreateEglSurfaceActions(surface, width, height)
    }

    fun startRendering() {
        GEMSdkCall.execute { startRendering(screenId) }
    }

    fun stopRendering() {
        GEMSdkCall.execute { stopRendering(screenId) }
    }

    /**
     * Rendering stops before the EGL surface goes away, and the screen is destroyed last.
     */
    private fun stopRenderingAndDestroySurface() {
        // Call the SDK to stop the rendering thread
        stopRendering(screenId)

        // Destroy the EGL surface
        mEglUtils.destroySurface()

        // Call the SDK to destroy the view's associated entities
        destroyScreen(screenId)
    }

    /**
     *
     * Called when the associate SurfaceTexture is about to be destroyed.
     * At this moment we destroy the EGL surface and inform the SDK that it can release map view resources.
     *
     * @param surface The surface about to be destroyed
     * @return true if the caller is done with the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        GEMLog.debug(this, "MapTextureView.surfaceDestroyed()")

        // Set the status to false
        surfaceCreated = false

        // Notify the parent activity about this event to stop the rendering
        if (parentActivity != null) {
            parentActivity!!.onSurfaceDestroyed()
        }

        // surfaceCreated is already false, so the next onSurfaceTextureAvailable calls
        // createScreen instead of updateScreen.
        GEMSdkCall.execute { stopRenderingAndDestroySurface() }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    private fun createScreen(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Check if the CreateSurface method returned false at onSurfaceTextureAvailable
        if (!mEglUtils.hasValidSurface()) {
            if (mEglUtils.createSurface(surfaceTexture) == null) {
                // Handle mishaps like "surface lost"
                handleContextLost()

                mEglUtils.createSurface(surfaceTexture)
            }
        }

        // It is used to decide whether to call the "createScreen" method or "updateScreen" method.
        if (!surfaceCreated) {
            surfaceCreated = true

            // Call SDK to initialize the view resources. This call will also initialize the SDK
            createScreen(
                screenId, width, height, context.resources.displayMetrics.densityDpi,
                AppUtils.TScreenType.EMobileDevice.value,
                MapActivity.TRenderRule.Automatic.ordinal
            )

            // Notify the parent about the SDK initialization
            if (parentActivity != null) {
                parentActivity!!.setMapActivityObject()
            }
        } else {
            updateScreen(screenId, width, height)

            // Check if the orientation has changed
            if ((textureWidth < textureHeight) != (width < height)) {
                // Activity views and listeners are updated on the UI thread, not on the thread
                // that runs the SDK call.
                GEMApplication.uiHandler.post(Runnable {
                    if (parentActivity != null) {
                        parentActivity!!.adjustViewsForOrientation()
                    }

                    val isLandscape = width > height

                    val count = orientationChangeListeners.size
                    for (i in 0 until count) orientationChangeListeners[i].onOrientationChanged(isLandscape)
                })
            }
        }

        // The size is stored after the comparison, so the next call compares against this one.
        textureWidth = width
        textureHeight = height
    }

    /**
     *
     * Called when the SurfaceTexture dimensions have changed.
     *
     * @param surface the SurfaceTexture on which this view resides
     * @param width the new width of the surface
     * @param height the new height of the surface
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        GEMLog.debug(
            this,
            "MapTextureView.sizeChanged() width = " + width + ", height = " + height
        )

        // On first availability surfaceCreated is false, so the screen is created even when the
        // size matches the stored one.
        if (textureWidth != width || textureHeight != height || (!surfaceCreated)
        ) {
            GEMSdkCall.execute { createScreen(surface, width, height) }
        }
    }

    private fun updateSurfaceTexture(surfaceTexture: SurfaceTexture) {
        // Check if the CreateSurface method at onSurfaceTextureAvailable
        if (!mEglUtils.hasValidSurface()) {
            if (mEglUtils.createSurface(surfaceTexture) == null) {
                // Handle mishaps like "surface lost"
                handleContextLost()

                mEglUtils.createSurface(surfaceTexture)
            }
        }
    }

    /**
     *
     * Invoked when the specified SurfaceTexture is updated through SurfaceTexture#updateTexImage().
     *
     * @param surface The SurfaceTexture that is updated.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // This only queues work when no EGL surface exists, and the queued call checks again
        // before creating one.
        if (!mEglUtils.hasValidSurface()) {
            GEMSdkCall.execute { updateSurfaceTexture(surface) }
        }
    }

    private fun handleContextLost() {
        // 1. First thing must be to finish the existing gem egl utils
        mEglUtils.finish()
        // 2. Reset rendering context on the sdk side

        resetRenderingContext(screenId)
        // 3. Initialize the egl utils again
        mEglUtils.initialize()
    }

    // Use this function when the display mode is changed an recreate the surface.
    fun recreateSurface() {
        val surface = getSurfaceTexture()
        if (surface != null) {
            // When the size is unchanged and the screen exists, only the EGL surface is created
            // again. The SDK screen is left as it is.
            onSurfaceTextureAvailable(surface, getWidth(), getHeight())
        } else
            GEMLog.debug(this, "MapTextureView.recreateSurface(): getSurfaceTexture() returned null!")
    }

    private fun makeCurrent(): Boolean {
        return mEglUtils.makeCurrent()
    }

    private fun doneCurrent(): Boolean {
        return mEglUtils.doneCurrent()
    }
}
