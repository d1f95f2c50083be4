/*
 * Forwards calls to the owning GemGlSurfaceCallback, adding its screen id to each gesture event
 * and passing draw and screen calls on to its external functions. The first size report creates
 * the native screen as an Android Auto type, and each later one only updates its size.
 */
package com.lorvonex.androidsphere.androidauto.surface

import com.lorvonex.androidsphere.utils.AppUtils

class GemGlSurfaceCallbackNative(val callback: GemGlSurfaceCallback) {
    
    /**
     * Tracked per instance, so a new instance from initNative creates the screen again.
     */
    private var surfaceCreated = false

    fun onSurfaceChanged(screenId: Int, width: Int, height: Int, dpi: Int){
        if (!surfaceCreated) {
            surfaceCreated = true

            createScreen(screenId, width, height, dpi)

        } else {
            updateScreen(screenId, width, height)
        }
    }
    
    fun onTouchEvent(eventType: Int, touchId: Int, x: Int, y: Int) {
        callback.onTouchEvent(callback.screenId, eventType, touchId, x, y)
    }

    fun onScaleEvent(focusX: Float, focusY: Float, scaleFactor: Float) {
        callback.onScaleEvent(callback.screenId, focusX, focusY, scaleFactor)
    }

    fun onFlingEvent(velocityX: Float, velocityY: Float) {
        callback.onFlingEvent(callback.screenId, velocityX, velocityY)
    }

    fun onScrollEvent(distanceX: Float, distanceY: Float) {
        callback.onScrollEvent(callback.screenId, distanceX, distanceY)
    }

    fun onDrawFrame(id: Int) {
        callback.onDrawFrame(id)
    }

    
    fun createScreen(id: Int, width: Int, height: Int, dpi: Int) {
        callback.createScreen(id, width, height, dpi, AppUtils.TScreenType.EAndroidAuto.value)
    }

    fun updateScreen(id: Int, width: Int, height: Int) {
        callback.updateScreen(id, width, height)
    }
    
}
