package com.lorvonex.sdk.routesandnavigation

import com.lorvonex.sdk.d3scene.OverlayItem
import com.lorvonex.sdk.util.GemNativeObj

/**
 * Describes a single vehicle charging stop
 * on a route.
 *
 * A new instance of an <seealso cref="EVChargingStop"/> object can't be created in the user code.
 * <seealso cref="EVChargingStop"/>s can be obtained by using
 * <seealso cref="EVRouteSegment.departureChargingStop"/> or <seealso cref="EVRouteSegment.destinationChargingStop"/>
 */
class EVChargingStop : GemNativeObj {
    /**
     * Both constructors are private, so stops come only from native code, such as the
     * EVRouteSegment getters.
     */
    private constructor(address: Long) : super(address)
    private constructor(address: Long, isRef: Boolean) : super(address, isRef)

    /**
     * Gets a gas or power station located at a charging stop and associated to it automatically, based on its position.
     * May be null in case if there's no GAS station database associated with this SDK, or in case the reference position
     * is not found to be close enough to some station.
     */
    val chargingStation: OverlayItem?
        get() = chargingStation()

    /**
     * Battery level upon arrival at the charging station.
     */
    val arrivalSoC: Float
        get() = arrivalSoC()

    /**
     * Battery level after the departure.
     */
    val departureSoC: Float
        get() = departureSoC()

    /**
     * Charging time, in seconds.
     */
    val chargingTime: Int
        get() = chargingTime()

    /**
     * Arrival time (countdown) in seconds.
     */
    val arrivalTime: Int
        get() = arrivalTime()

    /**
     * Charge energy, in Wh.
     */
    val chargeEnergy: Int
        get() = chargeEnergy()

    /**
     * A type of charging connector.
     */
    val connector: EEVChargingConnector?
        get() {
            // Native returns the connector as a raw Int. It is compared with each entry's value in
            // declaration order.
            val connectorValue = connector()
            for (enumValue in EEVChargingConnector.values()) {
                if (enumValue.value == connectorValue) {
                    return enumValue
                }
            }
            // An Int with no matching entry yields null instead of an exception.
            return null
        }

    /**
     * Maximum charging power, in W.
     */
    val chargePower: Int
        get() = chargePower()

    /**
     * Battery temperature on arrival in degrees Celsius.
     * TemperatureUnknown value is returned if actual temperature is not available.
     */
    val temperature: Float
        get() = temperature()

    /**
     * Gets the charging station located at the charging stop and associated with it.
     */
    private external fun chargingStation(): OverlayItem?

    /**
     * Gets battery level on arrival.
     */
    private external fun arrivalSoC(): Float

    /**
     * Gets battery level after the departure.
     */
    private external fun departureSoC(): Float

    /**
     * Gets charging time, in seconds.
     */
    private external fun chargingTime(): Int

    /**
     * Get arrival time (countdown) in seconds.
     */
    private external fun arrivalTime(): Int

    /**
     * Gets charge energy, in W x h.
     */
    private external fun chargeEnergy(): Int

    /**
     * Gets the type of the connector.
     */
    private external fun connector(): Int

    /**
     * Get maximum charging power, in W.
     */
    private external fun chargePower(): Int

    /**
     * Get battery temperature on arrival in degrees Celsius.
     */
    private external fun temperature(): Float

    override external fun releaseNative(address: Long)

    companion object {
        // Compare temperature with this before treating it as Celsius. It has the same value as
        // EVProfile.TemperatureFromWeather, -1000, which is below absolute zero and so never a
        // real reading.
        const val TemperatureUnknown: Float = -1000.0f
    }
}
