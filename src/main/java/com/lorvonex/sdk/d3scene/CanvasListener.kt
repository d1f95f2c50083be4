package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.Xy
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Every callback defaults to an empty body, so a subclass overrides only the events it needs and
 * the rest are ignored. The no-argument constructor relies on nativeAlloc to create the inner
 * native object, and releaseNative frees it. Positions arrive as integer Xy values, and pointer
 * ids are Long values that pair onPointerDown, onPointerMove and onPointerUp for the same finger.
 * An instance is handed to Canvas.produce. Heavy work inside a callback such as onRender or
 * onPointerMove runs on every such event, so keep overrides light.
 */
open class CanvasListener : GemNativeObj() {

    /**
     * Allocates the inner native object
     */
    override protected external fun nativeAlloc(): Long

    /**
     * Deallocates the inner native object
     * @param address the reference of the native object in memory
     */
    override protected external fun releaseNative(address: Long)

    /**
     * The method is called when the user performs a two finger tap gesture.
     * <br></br>NOTE: On the two touches gesture, the map will be rotated.
     *
     * @param pos is the position of the first finger when the two fingers touch the map.
     */
    open fun onTwoTouches(pos: Xy) {}

    /**
     * The method is called when the user performs a two finger double tap gesture.
     * <br></br>NOTE: On the two touches gesture, the map will be sheared.
     *
     * @param pos is the position of the first finger when the two fingers are synchronously down on the map.
     */
    open fun onTwoDoubleTouches(pos: Xy) {}

    /**
     * The method is called when the user presses the map with a finger for a long time.
     *
     * @param pos is the position of the finger on the map.
     */
    open fun onLongDown(pos: Xy) {}

    /**
     * The method is called when the user performs a double tap touch.
     *
     * @param pos is the position of the finger on the map.
     */
    open fun onDoubleTouch(pos: Xy) {}

    /**
     * The method is called when the user moves on the map from one position to another.
     *
     * @param start is the start position.
     * @param end is the end position.
     */
    open fun onMove(start: Xy, end: Xy) {}

    /**
     * The method is called when the user drags one finger on the map from one position to another.
     *
     * @param start is the position of the finger when it touches the map.
     * @param end is the position of the finger when it is released.
     */
    open fun onTouchMove(start: Xy, end: Xy) {}

    /**
     * The method is called when a pointer touches the map.
     *
     * @param ptrId is the pointer id.
     * @param pos is the finger position.
     */
    open fun onPointerDown(ptrId: Long, pos: Xy) {}

    /**
     * The method is called when a pointer moves on the map.
     *
     * @param ptrId is the pointer id.
     * @param pos is the finger position.
     */
    open fun onPointerMove(ptrId: Long, pos: Xy) {}

    /**
     * The method is called when a pointer is released from the map.
     *
     * @param ptrId is the pointer id.
     * @param pos is the finger position.
     */
    open fun onPointerUp(ptrId: Long, pos: Xy) {}

    /**
     * The method is called when the user performs a swipe gesture.
     *
     * @param distX represents the swipe distance on X axis.
     * @param distY represents the swipe distance on Y axis.
     * @param speedMMPerSec represents the speed in millimeter per second.
     */
    open fun onSwipe(distX: Int, distY: Int, speedMMPerSec: Double) {}

    /**
     * The method is called when the user performs a two fingers pinch swipe gesture.
     *
     * @param centerPosInPix is the center position in pixels.
     * @param zoomingSpeedInMMPerSec represents the zooming speed in millimeter per second.
     * @param rotatingSpeedInMMPerSec represents the rotating speed in millimeter per second.
     */
    open fun onPinchSwipe(
        centerPosInPix: Xy, zoomingSpeedInMMPerSec: Double, rotatingSpeedInMMPerSec: Double
    ) {
    }

    /**
     * The method is called when the user performs a touch gesture.
     *
     * @param pos is the position of the finger on the map.
     */
    open fun onTouch(pos: Xy) {}

    /**
     * The method is called when the user performs a pinch gesture.
     * @param start1 is the start position of the first finger.
     * @param start2 is the start position of the second finger.
     * @param end1 is the end position of the first finger.
     * @param end2 is the end position of the second finger.
     * @param center is the center position of the fingers.
     */
    open fun onPinch(
        start1: Xy, start2: Xy,
        end1: Xy, end2: Xy,
        center: Xy
    ) {
    }

    /**
     * The method is called when the user performs a touch pinch gesture.
     * @param start1 is the start position of the first finger.
     * @param start2 is the start position of the second finger.
     * @param end1 is the end position of the first finger.
     * @param end2 is the end position of the second finger.
     */
    open fun onTouchPinch(start1: Xy, start2: Xy, end1: Xy, end2: Xy) {}

    /**
     * The method is called when all the finger touches are removed from the map.
     */
    open fun onAllTouchesUp() {}

    /**
     * The method is called when the gesture Shove is complete.
     * @param pointersAngleDeg represents the angle made by the touch points of the two fingers, relative to the horizontal axis, measured in degrees.
     * @param initial is the initial position.
     * @param start is the start position.
     * @param end is the end position.
     */
    open fun onShove(
        pointersAngleDeg: Double, initial: Xy, start: Xy, end: Xy
    ) {
    }

    /**
     * The method is called when the drawing is done.
     */
    open fun onRender() {}

    /**
     * The method is called when the view port is resized.
     */
    open fun onViewportResized(rect: Rect) {}

    /**
     * Like the other callbacks, this does nothing unless a subclass overrides it.
     */
    open fun onReady() {}
}
