package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/**
 * CarProfile contains a collection of attributes that define the specific characteristics of a car
 */
class CarProfile : GemNativeObj {
    /**
     * Wraps an existing address. The public constructors go through super() instead.
     */
    private constructor(address: Long) : super(address)

    /**
     * Initializes a CarProfile.
     */
    constructor() : super()

    /**
     * Initializes a CarProfile with fuelType, mass and maxSpeed specified
     *
     * @param fuelType  (EFuelType) defaults to Petrol
     * @param mass      (Int) defaults to 0 kg
     * @param maxSpeed  (Double) defaults to 0 km/h
     */
    constructor (fuelType: EFuelType = EFuelType.Petrol, mass: Int = 0, maxSpeed: Double = 0.0) : super() {
        // Each argument goes through its property setter, so all three values are written to the
        // native object after allocation. A plain CarProfile() call resolves to the no-arg
        // constructor, because Kotlin prefers the candidate that needs no defaults, so these
        // defaults are not written then.
        this.fuelType = fuelType
        this.mass = mass
        this.maxSpeed = maxSpeed
    }

    protected external override fun nativeAlloc(): Long

    protected external override fun releaseNative(address: Long)

    private external fun nSetFuelType(type: Int)

    private external fun nSetMass(mass: Int)

    private external fun nSetMaxSpeed(speed: Double)
    
    private external fun nSetSpeedFactor(speedFactor: Float)

    private external fun fuelType(): Int
    private external fun mass(): Int
    private external fun maxSpeed(): Double
    private external fun speedFactor(): Float

    /**
     * Set/Get the [EFuelType]
     */
    var fuelType: EFuelType
        get() = EnumHelp.fromInt(fuelType())
        set(fuelType) = nSetFuelType(fuelType.value)

    /**
     * Set/Get the mass in kg
     */
    var mass: Int
        get() = mass()
        set(mass) = nSetMass(mass)

    /**
     * Set/Get the max allowed speed in km/h
     */
	var maxSpeed: Double
        get() = maxSpeed()
		set(maxSpeed) = nSetMaxSpeed(maxSpeed)
        
    /**
     * Like the other setters, the value is forwarded unchecked; no range is enforced on this side.
     */
    var speedFactor: Float
        get() = speedFactor()
        set(speedFactor) = nSetSpeedFactor(speedFactor)
}
