/*
 * Describes a geographic area whose emptiness, center, bounding box, containment, conversion and
 * comparison queries are all external overrides of GeographicArea, so the Kotlin class holds no
 * geometry of its own.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates

class TilesCollectionGeographicArea : GeographicArea {

    constructor() : super()

    /**
     * Wraps an existing native object at refAddress; being private, other Kotlin code cannot call
     * it.
     */
    private constructor(refAddress: Long) : super(refAddress)

    override external fun reset()

    override external fun isEmpty(): Boolean

    override external fun convert(area: GeographicArea): Int

    override external fun centerPoint(): Coordinates

    override external fun boundingBox(): RectangleGeographicArea

    override external fun containsCoordinates(value: Coordinates): Boolean

    override external fun equalsTo(value: GeographicArea): Boolean

    override external fun isDefault(): Boolean

    override external fun nType(): Int

    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
