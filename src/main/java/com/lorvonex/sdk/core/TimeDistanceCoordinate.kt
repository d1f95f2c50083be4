/*
 * Holds a coordinate with a timestamp and a distance in a native object. Each property has no
 * backing field: its getter and setter call a private external pair. Every read therefore crosses
 * into native code, and writes take effect only through the setters.
 */
package com.lorvonex.sdk.core

import com.lorvonex.sdk.places.Coordinates
import com.lorvonex.sdk.util.GemNativeObj

class TimeDistanceCoordinate : GemNativeObj {

    /**
     * The coordinates property.
     */
    var coordinates: Coordinates
        get() = coordinates()
        set(value) {
            // Passes the Coordinates to native code. The getter then reads the stored value back
            // through coordinates(), not from this argument.
            nSetCoordinates(value)
        }

    private external fun coordinates(): Coordinates

    private external fun nSetCoordinates(value: Coordinates)

    /**
     * The timestamp property.
     */
    var timestamp: Long
        get() = timestamp()
        set(value) {
            nSetTimestamp(value)
        }

    private external fun timestamp(): Long

    private external fun nSetTimestamp(value: Long)

    /**
     * The distance property
     */
    var distance: Long
        get() = distance()
        set(value) {
            nSetDistance(value)
        }

    private external fun distance(): Long

    private external fun nSetDistance(value: Long)

    constructor() : super()

    /**
     * Wraps an existing native object at refAddress instead of allocating a new one.
     */
    private constructor(refAddress: Long) : super(refAddress)

    override external fun releaseNative(address: Long)

    override external fun nativeAlloc(): Long
}
