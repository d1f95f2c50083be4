package com.lorvonex.sdk.d3scene

import android.util.Log
import com.lorvonex.sdk.core.XyF
import com.lorvonex.sdk.sensordatasource.CameraData
import com.lorvonex.sdk.sensordatasource.OrientationData
import com.lorvonex.sdk.util.GemNativeObj

/**
 * The class is designed to render a texture to cover an entire [Canvas]. It also allows for overlays to be
 * added on top of the existing map.
 *
 * The image is set with [updateImage] and drawn with [renderFrame]; camera data is applied with
 * [updateCameraData].
 */
class CanvasBufferRenderer private constructor(nativeRef: Long) :
    GemNativeObj(nativeRef) {

    /**
     * The constructor is private, so instances come only from this factory, bound to the given
     * Canvas.
     */
    companion object {
        /**
         * Returns the instance of the [CanvasBufferRenderer] attached to a [Canvas] instance.
         * @param canvas [Canvas] instance
         * @return [CanvasBufferRenderer], the instance of the [CanvasBufferRenderer]
         */
        external fun produce(canvas: Canvas): CanvasBufferRenderer
    }

    /**
     * Updates the image to be rendered with an instance of [IBitmap].
     * @param value IBitmap, the new image
     * @param orientation EOrientationType, the type of rotation from the center of the screen.
     */
    fun updateImage(
        value: IBitmap,
        orientation: OrientationData.EOrientationType
    ) {
        // This converts the orientation enum to its integer and calls the private native overload
        // of the same name, which is picked because of its Int parameter.
        updateImage(value, orientation.value)
    }

    /**
     * Updates the image data to be rendered.
     * @param [rotationHint] [Int] the type of rotation from the center of the screen.
     */
    private external fun updateImage(value: IBitmap, rotationHint: Int)

    /**
     * Renders the back buffer with the previously set image.
     */
    external fun renderFrame()

    /**
     * Renders additional translation and rotation provided by the camera data.
     *
     * @param value the camera data
     */
    external fun updateCameraData(value: CameraData)

    override protected external fun releaseNative(address: Long)

    /**
     * Returns the positioning mode of the image on the screen.
     * @return positioning mode of the image on the [Canvas].
     */
    var frameFit: EFrameFit
        @JvmName("getFrameFit")
        get() {
            // The fit is read from native code on every access. Nothing is cached.
            val value = frameFit()
            // Finds the constant whose string form equals the native value.
            val fit: EFrameFit? = try {
                // first throws NoSuchElementException when no constant matches. toInt throws
                // NumberFormatException if a constant's string form is not numeric. Both land in
                // the catch below.
                EFrameFit.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EFrameFit::class}, value: $value  !!")
                null
            }
            // For an unmatched value, the error is logged and then this line throws
            // NullPointerException. The getter never returns null.
            return fit!!
        }
        @JvmName("setFrameFit")
        set(value) {
            // The setter sends only the integer value field to native code.
            nSetFrameFit(value.value)
        }

    private external fun frameFit(): Int

    private external fun nSetFrameFit(value: Int)

    /**
     * Returns the scale factor of the image.
     * @return scale factor
     */
    val scaleFactor: XyF
        get() = scaleFactor()

    /**
     * Each read makes a new native query. Nothing is cached on this side.
     */
    private external fun scaleFactor(): XyF

    /**
     * Returns the translate factor of the image.
     * @return translate factor
     */
    val translateFactor: XyF
        get() = translateFactor()

    /**
     * As with scaleFactor, the value is fetched from native code on every read.
     */
    private external fun translateFactor(): XyF

    /**
     * Returns the instance of the [Canvas] attached to a [CanvasBufferRenderer] instance.
     */
    val canvas: Canvas
        get() = canvas()

    /**
     * This returns the canvas this renderer was produced for.
     */
    private external fun canvas(): Canvas
}
