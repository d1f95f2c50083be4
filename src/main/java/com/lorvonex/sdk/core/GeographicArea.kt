/*
 * Wraps a native geographic area. The constructors are protected, so only subclasses create
 * instances, and all queries and edits run in native code.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 *  The base class for any type of geographic area.
 */
open class GeographicArea : GemNativeObj {
    protected constructor(): super()
    protected constructor(address: Long): super(address)
    protected constructor(address: Long, isRef: Boolean): super(address, isRef)

    protected open external fun centerPoint(): Coordinates
    protected open external fun boundingBox(): com.lorvonex.sdk.core.RectangleGeographicArea
    protected open external fun nType(): Int
    open external fun convert(area: GeographicArea): Int
    open external fun containsCoordinates(value: Coordinates): Boolean
    open external fun equalsTo(value: GeographicArea): Boolean
    open external fun isDefault(): Boolean
    open external fun isEmpty(): Boolean
    open external fun reset()

    override external fun releaseNative(address: Long)

    /**
     * Reads the native type code on every access and maps it to EGeographicAreaType with
     * EnumHelp.fromInt.
     */
    val type: EGeographicAreaType
        get() = EnumHelp.fromInt<EGeographicAreaType>(nType())
    val centerPoint: Coordinates
        get() = centerPoint()
    /**
     * Each read calls the native boundingBox() again, because the value is not stored in Kotlin.
     */
    val boundingBox: com.lorvonex.sdk.core.RectangleGeographicArea
        get() = boundingBox()
}
