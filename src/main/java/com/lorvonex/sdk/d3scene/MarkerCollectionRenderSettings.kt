package com.lorvonex.sdk.d3scene

import com.lorvonex.sdk.core.Image
import com.lorvonex.sdk.core.Rgba
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Represents RenderSettings for a MarkerCollection.
 *
 * These settings are applied to a set of markers within a collection.
 */

class MarkerCollectionRenderSettings : GemNativeObj {

    /**
     * Constructs a new object and allocates any required resources.
     */

    constructor(
        image: Image? = null,
        polygonFillColor: Rgba? = null,
        lowDensityPointsGroupImage: Image? = null,
        pointsGroupingZoomLevel: Int? = null,
        lowDensityPointsGroupMaxCount: Int? = null,
        mediumDensityPointsGroupImage: Image? = null,
        mediumDensityPointsGroupMaxCount: Int? = null,
        highDensityPointsGroupImage: Image? = null,
        polylineOuterColor: Rgba? = null,
        polylineInnerColor: Rgba? = null,
    ) : super() {
        // A null argument skips its setter, so that setting keeps the value the new native object
        // already holds.
        image?.let { this.image = it }
        // Each non-null argument goes straight through the property setter to native code, one
        // call per argument.
        polygonFillColor?.let { this.polygonFillColor = it }
        lowDensityPointsGroupImage?.let { this.lowDensityPointsGroupImage = it }
        pointsGroupingZoomLevel?.let { this.pointsGroupingZoomLevel = it }
        lowDensityPointsGroupMaxCount?.let { this.lowDensityPointsGroupMaxCount = it }
        mediumDensityPointsGroupImage?.let { this.mediumDensityPointsGroupImage = it }
        mediumDensityPointsGroupMaxCount?.let { this.mediumDensityPointsGroupMaxCount = it }
        highDensityPointsGroupImage?.let { this.highDensityPointsGroupImage = it }
        polylineOuterColor?.let { this.polylineOuterColor = it }
        polylineInnerColor?.let { this.polylineInnerColor = it }
    }

    /**
     * Wraps an existing native address instead of allocating a new object.
     */
    private constructor(address: Long) : super(address)

    /**
     * The callback gets each Marker and may return null for it; the callback itself defaults to
     * null when no argument is given.
     */
    external fun setCustomMarkerSettings(value: ((Marker) -> MarkerRenderSettings?)? = null)

    /**
     * The extractor gets each Marker and returns its label text or null; the extractor itself
     * defaults to null.
     */
    external fun setMarkerLabelExtractor(value: ((Marker) -> String?)? = null)

    /** Gets the zoom level from which the points are grouped. */
    var pointsGroupingZoomLevel: Int
        get() = pointsGroupingZoomLevel()
        set(value) = nSetPointsGroupingZoomLevel(value)

    /** Gets the image used as icon for the markers. */
    var image: Image
        get() = image()
        set(value) = nSetImage(value)

    /** Gets the image used as icon for the markers grouped in groups when used with low size of the group. */
    var lowDensityPointsGroupImage: Image
        get() = lowDensityPointsGroupImage()
        set(value) = nSetLowDensityPointsGroupImage(value)

    /** Gets the maximum number of low density groups of markers. */
    var lowDensityPointsGroupMaxCount: Int
        get() = lowDensityPointsGroupMaxCount()
        set(value) = nSetLowDensityPointsGroupMaxCount(value)

    /** Gets the image used as icon for the markers grouped in groups when used with a medium to large size of the group. */
    var mediumDensityPointsGroupImage: Image
        get() = mediumDensityPointsGroupImage()
        set(value) = nSetMediumDensityPointsGroupImage(value)

    /** Gets the maximum number of medium density groups of markers. */
    var mediumDensityPointsGroupMaxCount: Int
        get() = mediumDensityPointsGroupMaxCount()
        set(value) = nSetMediumDensityPointsGroupMaxCount(value)

    /** Gets the image used as icon for the markers grouped in groups of high density. */
    var highDensityPointsGroupImage: Image
        get() = highDensityPointsGroupImage()
        set(value) = nSetHighDensityPointsGroupImage(value)

    /** Gets the inner color of the polyline. */
    var polylineInnerColor: Rgba
        get() = polylineInnerColor()
        set(value) = nSetPolylineInnerColor(value)

    /** Gets the outer color of the polyline. */
    var polylineOuterColor: Rgba
        get() = polylineOuterColor()
        set(value) = nSetPolylineOuterColor(value)

    /** Sets the color of marker polygon fill. */
    var polygonFillColor: Rgba
        get() = polygonFillColor()
        set(value) = nSetPolygonFillColor(value)

    /** Gets the size (the width) of one of the two layers of lines that composes the polyline. */
    var polylineInnerSize: Double
        get() = polylineInnerSize()
        set(value) = nSetPolylineInnerSize(value)

    /** Gets the size (the width) of one of the two layers of lines that composes the polyline. */
    var polylineOuterSize: Double
        get() = polylineOuterSize()
        set(value) = nSetPolylineOuterSize(value)

    /** Sets the points grouping configuration to be built internally with the provided parameters. */
    var buildPointsGroupConfig: Boolean
        get() = buildPointsGroupConfig()
        set(value) = nSetBuildPointsGroupConfig(value)

    /** Sets the labeling mode. */
    var labelingMode: Int
        get() = labelingMode()
        set(value) = nSetLabelingMode(value)

    /**
     * Label color for single markers; labelGroupTextColor is the separate setting for labels of
     * point groups.
     */
    var labelTextColor: Rgba
        get() = labelTextColor()
        set(value) = nSetLabelTextColor(value)

    /**
     * Label text size for single markers; labelGroupTextSize is the separate setting for point
     * groups.
     */
    var labelTextSize: Double
        get() = labelTextSize()
        set(value) = nSetLabelTextSize(value)

    /** Sets the color of the color labels for labeled point groups. */
    var labelGroupTextColor: Rgba
        get() = labelGroupTextColor()
        set(value) = nSetLabelGroupTextColor(value)

    /** Sets the font size of the labels for labeled point groups. */
    var labelGroupTextSize: Double
        get() = labelGroupTextSize()
        set(value) = nSetLabelGroupTextSize(value)

    /**
     * Sets the size of the images (e.g. icons) of individual markers, as well as of groups.
     */
    var imageSize: Double
        get() = imageSize()
        set(value) = nSetImageSize(value)


    /**
     * Native allocation hook for GemNativeObj, used by the public constructor through super().
     */
    protected external override fun nativeAlloc(): Long

    external override fun releaseNative(address: Long)


    /**
     * These getters back the properties above. Every property read calls into native code, and
     * nothing is cached in Kotlin, so a read always returns the current native value.
     */
    private external fun image(): Image

    private external fun lowDensityPointsGroupImage(): Image

    /**
     * Reads the value set through pointsGroupingZoomLevel, including a value passed to the
     * constructor.
     */
    private external fun pointsGroupingZoomLevel(): Int

    private external fun lowDensityPointsGroupMaxCount(): Int

    private external fun mediumDensityPointsGroupImage(): Image

    private external fun mediumDensityPointsGroupMaxCount(): Int

    private external fun highDensityPointsGroupImage(): Image

    private external fun polylineOuterColor(): Rgba

    private external fun polylineInnerColor(): Rgba

    private external fun polygonFillColor(): Rgba

    private external fun polylineInnerSize(): Double

    private external fun polylineOuterSize(): Double

    private external fun buildPointsGroupConfig(): Boolean

    /**
     * Returns the mode as a raw Int; this class defines no named constants for it.
     */
    private external fun labelingMode(): Int

    private external fun labelTextColor(): Rgba

    private external fun labelTextSize(): Double

    private external fun labelGroupTextColor(): Rgba

    private external fun labelGroupTextSize(): Double

    private external fun imageSize(): Double


    /**
     * These setters back the property setters. The constructor also uses them for its non-null
     * arguments. Values are passed through with no range checks on the Kotlin side.
     */
    private external fun nSetImage(value: Image)

    private external fun nSetLowDensityPointsGroupImage(value: Image)

    private external fun nSetPointsGroupingZoomLevel(value: Int)

    private external fun nSetLowDensityPointsGroupMaxCount(value: Int)

    private external fun nSetMediumDensityPointsGroupImage(value: Image)

    private external fun nSetMediumDensityPointsGroupMaxCount(value: Int)

    private external fun nSetHighDensityPointsGroupImage(value: Image)

    private external fun nSetPolylineOuterColor(value: Rgba)

    private external fun nSetPolylineInnerColor(value: Rgba)

    private external fun nSetPolygonFillColor(value: Rgba)

    private external fun nSetPolylineInnerSize(value: Double)

    private external fun nSetPolylineOuterSize(value: Double)

    private external fun nSetBuildPointsGroupConfig(value: Boolean)

    /**
     * The mode is passed to native code as a plain Int with no check here.
     */
    private external fun nSetLabelingMode(value: Int)

    private external fun nSetLabelTextColor(value: Rgba)

    private external fun nSetLabelTextSize(value: Double)

    private external fun nSetLabelGroupTextColor(value: Rgba)

    private external fun nSetLabelGroupTextSize(value: Double)

    private external fun nSetImageSize(value: Double)
}
