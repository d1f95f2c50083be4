package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.util.GemNativeObj

/**
 * Holds electric vehicle route specific data.
 * A new instance of an <seealso cref="EVRoute"/> object can't be created in the user code.
 */
class EVRoute private constructor(address: Long) : GemNativeObj(address) {

    /**
     * Returns a current level of battery charge upon departure of the vehicle, in percent.
     */
    val departureSoC: Float
        get() = departureSoC()

    /**
     * Returns a current level of battery charge upon arrival to the destination of the vehicle, in percent.
     */
    val destinationSoC: Float
        get() = destinationSoC()

    /**
     * Gets total charging time, in seconds.
     */
    val totalChargingTime: Int
        get() = totalChargingTime()

    /**
     * Gets EV options that were ignored during route calculations.
     */
    val ignoredEVOptions: Int
        get() = ignoredEVOptions()

    /**
     * Gets consumed energy, in W x h.
     */
    val consumedEnergy: Int
        get() = consumedEnergy()

    /**
     * Gets average consumption, in W x h / km.
     */
    val averageConsumption: Float
        get() = averageConsumption()

    /**
     * Returns temperature of the battery upon departure of the vehicle, in degrees Celsius.
     */
    val departureTemperature: Float
        get() = departureTemperature()


    /**
     * Returns temperature of the battery upon arrival at the destination of the vehicle, in degrees Celsius.
     */
    val destinationTemperature: Float
        get() = destinationTemperature()

    /**
     * Gets a current level of battery charge upon departure of the vehicle, in percent.
     */
    private external fun departureSoC(): Float

    /**
     * Gets a current level of battery charge upon arrival to the destination of the vehicle, in percent.
     */
    private external fun destinationSoC(): Float

    /**
     * Gets total charging time, in seconds.
     */
    private external fun totalChargingTime(): Int

    /**
     * Gets EV options that were ignored during route calculations.
     */
    private external fun ignoredEVOptions(): Int

    /**
     * Gets consumed energy, in W x h.
     */
    private external fun consumedEnergy(): Int

    /**
     * Gets average consumption, in W x h / km.
     */
    private external fun averageConsumption(): Float

    /**
     * Gets battery temperature on departure, in degrees Celsius.
     */
    private external fun departureTemperature(): Float

    /**
     * Gets battery temperature on destination, in degrees Celsius.
     */
    private external fun destinationTemperature(): Float

    /**
     * Only a private constructor exists, so routes come from native code. Every property calls
     * into native on each read, and nothing is cached in Kotlin. Units differ: SoC is in percent,
     * time in seconds, energy in Wh and consumption in Wh per km, so a consumedEnergy of 15000 is
     * 15 kWh. ignoredEVOptions is returned as a raw Int.
     */
    override external fun releaseNative(address: Long)
}
