package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.util.GemNativeObj

/**
 * An object of this class is used to hold rendering settings for one marker. These settings are applied
 * to the specified marker only.
 */

class MarkerRenderSettings : GemNativeObj {

    /**
     * Wraps an existing native address instead of allocating.
     */
    private constructor(address: Long) : super(address)

    /**
     * Allocates a fresh native settings object for a single marker.
     */
    constructor() : super()

    var image: Image
        /** @return The icon that represents the marker. */
        get() = image()
        /** Sets the icon that represents the marker. */
        set(value) = nSetImage(value)

    var polylineInnerColor: Rgba
        /** @return The inner color of the polyline or the polygon. */
        get() = polylineInnerColor()
        /** Sets the inner color of the polyline or the polygon. */
        set(value) = nSetPolylineInnerColor(value)

    var polylineOuterColor: Rgba
        /** @return The outer color of the polyline. */
        get() = polylineOuterColor()
        /** Sets the outer color of the polyline. */
        set(value) = nSetPolylineOuterColor(value)

    var polygonFillColor: Rgba
        /** @return The polygon fill color. */
        get() = polygonFillColor()
        /** Sets the polygon fill color. */
        set(value) = nSetPolygonFillColor(value)

    var labelTextColor: Rgba
        /** @return The color of the label. */
        get() = labelTextColor()
        /** Sets the color of the marker label. */
        set(value) = nSetLabelTextColor(value)

    /**
     * The inner and outer widths are stored separately, and each one is written only by its own
     * setter.
     */
    var polylineInnerSize: Double
        /** @return The size (the width) of one of the two layers of lines that composes the polyline. */
        get() = polylineInnerSize()
        /** Sets the size (the width) of one of the two layers of lines that composes the polyline. */
        set(value) = nSetPolylineInnerSize(value)

    var polylineOuterSize: Double
        /** @return The size (the width) of one of the two layers of lines that composes the polyline. */
        get() = polylineOuterSize()
        /** Sets the size (the width) of one of the two layers of lines that composes the polyline. */
        set(value) = nSetPolylineOuterSize(value)

    var labelTextSize: Double
        /** @return The size of the label for the current marker. */
        get() = labelTextSize()
        /** Sets the font size of the label for the current marker. */
        set(value) = nSetLabelTextSize(value)

    /**
     * The getter sits beside its property, but it reaches native code the same way as the getters
     * below.
     */
    private external fun imageSize(): Double
    var imageSize: Double
        /** @return The size of the image (e.g. icon) of the marker. */
        get() = imageSize()
        /**
         * Sets the size of the image (e.g. icon) of the marker.
         */
        set(value) = nSetImageSize(value)

    /**
     * The mode is passed as a raw Int with no range check on the Kotlin side.
     */
    var labelingMode: Int
        /** @return The labeling mode. */
        get() = labelingMode()
        /** Sets the labeling mode. */
        set(value) = nSetLabelingMode(value)


       protected external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)


    /**
     * Every property read calls into native code, and nothing is cached in Kotlin.
     */
    private external fun image(): Image

    private external fun polylineInnerColor(): Rgba

    private external fun polylineOuterColor(): Rgba

    private external fun polygonFillColor(): Rgba

    private external fun labelTextColor(): Rgba

    private external fun polylineInnerSize(): Double

    private external fun polylineOuterSize(): Double

    private external fun labelTextSize(): Double

    private external fun labelingMode(): Int

    /**
     * Every property write goes straight to native code, and nothing is buffered.
     */
    private external fun nSetImage(value: Image)

    private external fun nSetPolylineInnerColor(value: Rgba)

    private external fun nSetPolylineOuterColor(value: Rgba)

    private external fun nSetPolygonFillColor(value: Rgba)

    private external fun nSetLabelTextColor(value: Rgba)

    private external fun nSetPolylineInnerSize(value: Double)

    private external fun nSetPolylineOuterSize(value: Double)

    private external fun nSetLabelTextSize(value: Double)

    private external fun nSetImageSize(value: Double)

    private external fun nSetLabelingMode(value: Int)

    /**
     * Int.MAX_VALUE, 2147483647, held as an instance property, so each object carries its own
     * copy.
     */
    val kDefValue = Int.MAX_VALUE
}
