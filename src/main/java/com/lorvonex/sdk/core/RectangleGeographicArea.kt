/*
 * Wraps a native rectangular GeographicArea. The corner getters and both set overloads go straight
 * to native code, and the engine answers the GeographicArea overrides such as emptiness,
 * containment, conversion and bounding box. The constructors that take arguments first allocate an
 * empty native area through super() and only then call set. Set therefore relies on the native
 * object already existing.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates

/**
 * A geographic area bounded by its top-left and bottom-right corners.
 */
class RectangleGeographicArea : GeographicArea {
    constructor() : super()

    private constructor(address: Long) : super(address)

    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    constructor(topLeft: Coordinates, bottomRight: Coordinates) : super() {
        set(topLeft, bottomRight)
    }

    /** An area centred on [center], [width] by [height] metres across. */
    constructor(center: Coordinates, width: Double, height: Double) : super() {
        set(center, width, height)
    }

    private external fun topLeft(): Coordinates

    private external fun bottomRight(): Coordinates

    /** North-west corner. */
    val topLeft: Coordinates
        get() = topLeft()

    /** South-east corner. */
    val bottomRight: Coordinates
        get() = bottomRight()

    external fun set(topLeft: Coordinates, bottomRight: Coordinates)

    /**
     * Both set overloads overwrite the current corners in place. This one derives the corners from
     * a centre and a size in metres.
     */
    external fun set(center: Coordinates, width: Double, height: Double)

    protected external override fun centerPoint(): Coordinates

    protected external override fun nType(): Int

    external override fun isEmpty(): Boolean

    external override fun reset()

    external override fun equalsTo(value: GeographicArea): Boolean

    external override fun containsCoordinates(value: Coordinates): Boolean

    external override fun convert(area: GeographicArea): Int

    external override fun isDefault(): Boolean

    protected external override fun boundingBox(): RectangleGeographicArea

    protected external override fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
