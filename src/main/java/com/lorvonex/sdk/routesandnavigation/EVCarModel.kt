package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Holds car model specific data relevant for electric vehicle calculations.
 * Each car model should have an ID assigned so that it can later be modified.
 * If no ID is assigned or if the ID is 0, then the electric car model is
 * considered a custom model and not a predefined car model.
 */
open class EVCarModel : GemNativeObj {
    /**
     * Public no-argument constructor, so apps can build custom car models; EVProfile also starts
     * from it.
     */
    constructor() : super()
    /**
     * Protected so the subclass EVProfile can reach it from its own private address constructor.
     */
    protected constructor(address: Long) : super(address)

    /**
     * Car model ID.
     */
    private external fun id(): Int
    private external fun nSetId(value: Int)
    var id: Int
        get() = id()
        set(value) {
            nSetId(value)
        }

    /**
     * Car model name.
     */
    private external fun name(): String?
    private external fun nSetName(value: String?)
    var name: String?
        get() = name()
        set(value) {
            nSetName(value)
        }

    /**
     * Battery capacity in kWh.
     */
    private external fun batteryCapacity(): Float
    private external fun nSetBatteryCapacity(value: Float)
    var batteryCapacity: Float
        get() = batteryCapacity()
        set(value) {
            nSetBatteryCapacity(value)
        }

    /**
     * Whether it is possible to equip a towbar, 0=no, 1=yes.
     */
    private external fun towbarPossible(): Int
    private external fun nSetTowbarPossible(value: Int)
    /**
     * Kept as Int rather than Boolean. The documented values are 0 and 1, and the setter passes
     * any other number through unchanged.
     */
    var towbarPossible: Int
        get() = towbarPossible()
        set(value) {
            nSetTowbarPossible(value)
        }

    /**
     * Number of available charging ports.
     */
    private external fun ports(): Int
    private external fun nSetPorts(value: Int)
    var ports: Int
        get() = ports()
        set(value) {
            nSetPorts(value)
        }

    /**
     * Vehicle range.
     */
    private external fun vehicleRange(): Int
    private external fun nSetVehicleRange(value: Int)
    var vehicleRange: Int
        get() = vehicleRange()
        set(value) {
            nSetVehicleRange(value)
        }

    /**
     * Vehicle efficiency in Wh/km.
     */
    private external fun efficiency(): Int
    private external fun nSetEfficiency(value: Int)
    var efficiency: Int
        get() = efficiency()
        set(value) {
            nSetEfficiency(value)
        }

    /**
     * Vehicle fast charge type.
     */
    private external fun fastCharge(): Int
    private external fun nSetFastCharge(value: Int)
    var fastCharge: Int
        get() = fastCharge()
        set(value) {
            nSetFastCharge(value)
        }

    /**
     * DC maximum power (kW).
     * The car will not discharge its battery faster than this power when the battery is charged but
     * not yet full. When it gets full, discharge power is reduced according to charging curve.
     */
    private external fun dcMaxPower(): Int
    private external fun nSetDcMaxPower(value: Int)
    /**
     * Unit is kW, while EVChargingCurvePoint.power is in W: a 150 kW limit matches a curve point
     * power of 150000.
     */
    var dcMaxPower: Int
        get() = dcMaxPower()
        set(value) {
            nSetDcMaxPower(value)
        }

    /**
     * AC maximum power (kW).
     * The vehicle AC charging power will not be higher than this value, even if a more powerful
     * charger is available to the vehicle.
     */
    private external fun acMaxPower(): Int
    private external fun nSetAcMaxPower(value: Int)
    var acMaxPower: Int
        get() = acMaxPower()
        set(value) {
            nSetAcMaxPower(value)
        }

    /**
     * DC charging curve.
     */
    private external fun chargingCurve(): ArrayList<EVChargingCurvePoint>?
    private external fun nSetChargingCurve(value: ArrayList<EVChargingCurvePoint>)
    /**
     * A null from native is mapped to a new empty list, so readers never get null.
     */
    var chargingCurve: ArrayList<EVChargingCurvePoint>
        get() = chargingCurve() ?: ArrayList()
        set(value) {
            nSetChargingCurve(value)
        }

    /**
     * Vehicle mass in kg.
     */
    private external fun mass(): Int
    private external fun nSetMass(value: Int)
    var mass: Int
        get() = mass()
        set(value) {
            nSetMass(value)
        }

    /**
     * EVProfile overrides this and releaseNative again, so profiles are allocated and freed
     * through its own functions.
     */
    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
