/*
 * Holds a truck's mass, dimensions, axle load, maximum speed and speed factor in a native object
 * and exposes them as Kotlin properties. Every getter and setter calls a private external
 * function, so nothing is stored on the Kotlin side and each read returns what the native object
 * currently holds. The constructor that takes properties first builds the object through the base
 * constructor with no arguments. It then assigns only the arguments that are non-null.
 */
package com.lorvonex.sdk.routesandnavigation

import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import com.lorvonex.sdk.util.GemNativeObj

/**
 * A container for truck profile's properties.
 */
class TruckProfile : GemNativeObj {
    /**
     * Constructs a [TruckProfile] object.
     */
    constructor() : super()

    /**
     * Constructs a [TruckProfile] object, given its properties.
     */
    constructor(
        @IntRange(from = 1) massKg: Int? = null,
        @IntRange(from = 1) heightCm: Int? = null,
        @IntRange(from = 1) lengthCm: Int? = null,
        @IntRange(from = 1) widthCm: Int? = null,
        @IntRange(from = 1) axleLoadKg: Int? = null,
        @IntRange(from = 1) maxSpeedMs: Double? = null
    ) : super() {
        // Null arguments are skipped, so TruckProfile(massKg = 5000) makes a single native call,
        // nSetMass(5000), and leaves height, length, width, axle load and max speed as the native
        // object set them.
        massKg?.let { mass = it }
        heightCm?.let { height = it }
        lengthCm?.let { length = it }
        widthCm?.let { width = it }
        axleLoadKg?.let { axleLoad = it }
        maxSpeedMs?.let { maxSpeed = it }
    }

    @IntRange(from = 0)
    private external fun mass(): Int

    @IntRange(from = 0)
    private external fun height(): Int

    @IntRange(from = 0)
    private external fun length(): Int

    @IntRange(from = 0)
    private external fun width(): Int

    @IntRange(from = 0)
    private external fun axleLoad(): Int

    @FloatRange(from = 0.0)
    private external fun maxSpeed(): Double

    @FloatRange(from = 0.0)
    private external fun speedFactor(): Float

    var mass: Int
        get() = mass()
        set(@IntRange(from = 1) value) = nSetMass(value)

    var height: Int
        get() = height()
        set(@IntRange(from = 1) value) = nSetHeight(value)

    var length: Int
        get() = length()
        set(@IntRange(from = 1) value) = nSetLength(value)

    var width: Int
        get() = width()
        set(@IntRange(from = 1) value) = nSetWidth(value)

    var axleLoad: Int
        get() = axleLoad()
        set(@IntRange(from = 1) value) = nSetAxleLoad(value)

    var maxSpeed: Double
        get() = maxSpeed()
        set(@FloatRange(from = 0.0) value) = nSetMaxSpeed(value)

    /**
     * speedFactor has no constructor parameter, so it can only be changed through this property
     * after construction.
     */
    var speedFactor: Float
        get() = speedFactor()
        set(@FloatRange(from = 0.0) value) = nSetSpeedFactor(value)

    private external fun nSetMass(@IntRange(from = 0) value: Int)

    private external fun nSetHeight(@IntRange(from = 0) value: Int)

    private external fun nSetLength(@IntRange(from = 0) value: Int)

    private external fun nSetWidth(@IntRange(from = 0) value: Int)

    private external fun nSetAxleLoad(@IntRange(from = 0) value: Int)

    private external fun nSetMaxSpeed(@FloatRange(from = 0.0) value: Double)

    private external fun nSetSpeedFactor(@FloatRange(from = 0.0) value: Float)

    /**
     * Overrides of the base class's allocation and release hooks, both implemented in native code.
     */
    override external fun nativeAlloc(): Long
    override external fun releaseNative(address: Long)

    /**
     * Wraps an existing native address instead of allocating a new object; because it is private,
     * no Kotlin code outside this class can call it.
     */
    private constructor(address: Long) : super(address)
}
