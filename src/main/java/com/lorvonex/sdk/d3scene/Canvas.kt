package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.EKey
import com.lorvonex.sdk.core.EKeyAction
import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Rect
import com.lorvonex.sdk.core.RectF
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Class for the canvas on which things are drawn.
 */
open class Canvas protected constructor(nativeRef: Long) : GemNativeObj(nativeRef) {

    /**
     * The constructor is protected, so outside subclasses this native factory is the way to get a
     * Canvas. The listener passed here receives this canvas's events.
     */
    companion object {
        /**
         * Creates and returns a new `Canvas`. This instance should be attached to an existing native
         * GemViews.MapView/GemViews.Compass.
         *
         * @param screen the screen the canvas belongs to
         * @param screenRatio the ratio of the screen used by the canvas
         * @param listener the listener notified of the canvas events
         * @return the new [Canvas]
         */
        external fun produce(
            screen: Screen, screenRatio: RectF, listener: CanvasListener
        ): Canvas
    }

    /**
     * Returns the [Screen] instance attached to the [Canvas].
     */
    val screen: Screen
        get() = screen()

    /**
     * Returns the [Rect] that represents the [Canvas]'s view port.
     */
    val viewport: Rect
        get() = viewport()

    /**
     * Returns the [RectF] that represents the [Canvas]'s view port.
     */
    val viewportF: RectF
        get() = viewportF()

    /**
     * Captures a sub-image and stores the result in the provided [DataBuffer].
     * @param buffer image data. Must be preallocated.
     * @param rect the portion of the image to be captured. The viewport bounds should be
     * within the image bounds.
     * @return nonzero on success or zero if function fails
     */
    external fun captureAsImage(buffer: DataBuffer, rect: Rect): Int

    /**
     * Captures a sub-image of the specified size and writes the result to the specified file path.
     * @param filePath specifies the file path.
     * @param rect the portion of the image to be captured. The viewport bounds should be
     * within the image bounds.
     * @return nonzero on success or zero if failed
     */
    external fun captureAsImage(filePath: String, rect: Rect): Int

    /**
     * Captures a sub-image with the same aspect ratio as the specified viewport.
     * @param rect the area covering the image portion to be captured. The viewport bounds
     * should be within the image bounds.
     * @return the [Image] with capture result on success or null in case of failure.
     */
    external fun captureAsImage(rect: Rect): Image

    /**
     * The canvas is disassociated from the GemViews.MapView/GemViews.Compass.
     */
    external fun detach()

    /**
     * Returns whether the result of onRender is a MapView (if true) or a Compass (if false).
     *
     * @return true if a MapView, else false (Compass)
     */
    external fun isMapView(): Boolean

    /**
     * This frees the native canvas at the given address.
     */
    override protected external fun releaseNative(address: Long)

    /**
     * Sends a notification that the features of the screen (size, density, density independent
     * pixel etc.) have changed. It is appropriate to refresh the Canvas components, such as
     * Style, Map View, Compass, Icons, Traffic Flow, Landmarks, Traffic incidents, Traffic
     * Repports etc.
     *
     * @param screenRatio the ratio of the screen that will be used in the drawings
     */
    external fun resize(screenRatio: RectF)

    /**
     * Handles keyboard event
     */
    fun handleKeyboardEvent(key: EKey, action: EKeyAction): Boolean {
        // Key and action cross JNI as their integer value fields. The Boolean result comes
        // straight from native code.
        return nHandleKeyboardEvent(key.value, action.value)
    }

    /**
     * The private bridge takes raw ints. The public method converts the enums first.
     */
    private external fun nHandleKeyboardEvent(key: Int, action: Int): Boolean

    /**
     * screen, viewport and viewportF have no cache. Every property read calls native code again.
     */
    private external fun screen(): Screen

    /**
     * Each read returns the viewport as native code reports it at that moment, so it reflects any
     * later resize().
     */
    private external fun viewport(): Rect

    /**
     * This is the same query as viewport() but in float coordinates.
     */
    private external fun viewportF(): RectF
}
