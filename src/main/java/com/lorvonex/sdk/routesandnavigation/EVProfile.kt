package com.lorvonex.sdk.routesandnavigation

import android.util.Log

/**
 * Holds parameters that are used to influence the computation of electric vehicle routes.
 */
class EVProfile : EVCarModel {
    constructor() : super()
    /**
     * Relies on the protected EVCarModel address constructor to wrap an existing native profile.
     */
    private constructor(address: Long) : super(address)

    /**
     * Both sentinels lie outside the physical range. -1000 °C is below absolute zero and a wind
     * speed cannot be negative, so neither collides with a real setting.
     */
    companion object {
        /**
         * A value that can be passed as the temperature to be used to have the SDK request the temperature
         * from its network weather service if available
         */
        const val TemperatureFromWeather = -1000.0f

        /**
         * A value that can be passed as the wind speed to be used to have the SDK request the wind speed
         * and direction from its network weather service if available
         */
        const val WindFromWeather = -1.0f
    }

    /**
     * SoC at departure
     */
    private external fun departureSoc(): Float
    private external fun nSetDepartureSoc(value: Float)
    var departureSoc: Float
        get() = departureSoc()
        set(value) {
            nSetDepartureSoc(value)
        }

    /**
     * Minimum battery level at destination.
     */
    private external fun destinationSoc(): Float
    private external fun nSetDestinationSoc(value: Float)
    var destinationSoc: Float
        get() = destinationSoc()
        set(value) {
            nSetDestinationSoc(value)
        }

    /**
     * Minimum battery level after charging at a final charger.
     */
    private external fun chargerDestSoc(): Float
    private external fun nSetChargerDestSoc(value: Float)
    var chargerDestSoc: Float
        get() = chargerDestSoc()
        set(value) {
            nSetChargerDestSoc(value)
        }

    /**
     * Minimum desired battery level at an intermediate charger.
     */
    private external fun chargerDepSoc(): Float
    private external fun nSetChargerDepSoc(value: Float)
    var chargerDepSoc: Float
        get() = chargerDepSoc()
        set(value) {
            nSetChargerDepSoc(value)
        }

    /**
     * Expected time overhead, in minutes, for charging, payment and unplugging.
     */
    private external fun chargerOverheadMins(): Int
    private external fun nSetChargerOverheadMins(value: Int)
    /**
     * Minutes here, while EVChargingStop.chargingTime is in seconds: an overhead of 10 equals 600
     * seconds.
     */
    var chargerOverheadMins: Int
        get() = chargerOverheadMins()
        set(value) {
            nSetChargerOverheadMins(value)
        }

    /**
     * Battery health.
     */
    private external fun batteryHealth(): Float
    private external fun nSetBatteryHealth(value: Float)
    var batteryHealth: Float
        get() = batteryHealth()
        set(value) {
            nSetBatteryHealth(value)
        }

    /**
     * Outside temperature in degrees Celsius. The value TemperatureFromWeather
     * means the temperature is obtained from the SDK automatically using the weather
     * service of this SDK. If no such service is available or the temperature can't be
     * received successfully, the value from the OutsideTemperatureFallback
     * property is used instead.
     */
    private external fun outsideTemperature(): Float
    private external fun nSetOutsideTemperature(value: Float)
    var outsideTemperature: Float
        get() = outsideTemperature()
        set(value) {
            nSetOutsideTemperature(value)
        }

    /**
     * Fallback temperature to be used if the temperature could not be requested for
     * some reason from this SDK's network weather service when that temperature is
     * requested for and even if an app has no such service.
     */
    private external fun outsideTemperatureFallback(): Float
    private external fun nSetOutsideTemperatureFallback(value: Float)
    var outsideTemperatureFallback: Float
        get() = outsideTemperatureFallback()
        set(value) {
            nSetOutsideTemperatureFallback(value)
        }

    /**
     * Minimum power of accepted fast charging stations, in W.
     * Only charging stations with the charging capacity higher than the value of this
     * property will be considered when the routing is computed.
     */
    private external fun minChargerPower(): Int
    private external fun nSetMinChargerPower(value: Int)
    /**
     * Unit is W, while EVCarModel.dcMaxPower and acMaxPower are in kW: to keep only chargers above
     * 50 kW, set 50000.
     */
    var minChargerPower: Int
        get() = minChargerPower()
        set(value) {
            nSetMinChargerPower(value)
        }

    /**
     * Defines how the SDK selects intermediary charging stops during
     * charge route computation.
     */
    private external fun chargeStopsBias(): Int
    private external fun nSetChargeStopsBias(value: Int)
    var chargeStopsBias: EEVChargeStopsBias
        get() {
            // Native value is a raw Int. If no entry prints that number, first() throws and the
            // exception is caught and logged. result then stays null and the !! below throws
            // NullPointerException.
            val value = chargeStopsBias()
            var result: EEVChargeStopsBias? = null
            try {
                // Enum entries print their numeric value.
                result = EEVChargeStopsBias.values().first { it.toString().toInt() == value }
            } catch (e: Exception) {
                Log.e("GEMSDK", "EnumHelp.fromInt ERROR. Type: ${EEVChargeStopsBias::class}, value: $value  !!")
            }
            return result!!
        }
        set(value) {
            // The setter writes value.value while the getter matches on toString(). Both must give
            // the same number, or a read after this write fails.
            nSetChargeStopsBias(value.value)
        }

    /**
     * Get or set a list of <seealso cref="OverlayItem.refCode"/> values of charging stations that
     * should not be used as charging stops when compiling a route.
     */
    private external fun excludedChargers(): ArrayList<String>?
    private external fun nSetExcludedChargers(value: ArrayList<String>)
    /**
     * Entries are OverlayItem.refCode strings. A null from native becomes an empty list.
     */
    var excludedChargers: ArrayList<String>
        get() = excludedChargers() ?: ArrayList()
        set(value) {
            nSetExcludedChargers(value)
        }

    /**
     * Heat pump option, when present in EV.
     */
    private external fun heatPump(): Boolean
    private external fun nSetHeatPump(value: Boolean)
    var heatPump: Boolean
        get() = heatPump()
        set(value) {
            nSetHeatPump(value)
        }

    /**
     * Auxiliary power, W.
     */
    private external fun auxPower(): Int
    private external fun nSetAuxPower(value: Int)
    var auxPower: Int
        get() = auxPower()
        set(value) {
            nSetAuxPower(value)
        }

    /**
     * Indicates whether the car is pre-heated at the time of departure. Routing will account for no the air conditioning during the first part of the trip.
     */
    private external fun preheatedAtDeparture(): Boolean
    private external fun nSetPreheatedAtDeparture(value: Boolean)
    var preheatedAtDeparture: Boolean
        get() = preheatedAtDeparture()
        set(value) {
            nSetPreheatedAtDeparture(value)
        }

    /**
     * Extra weight in addition to the base car model mass, in kg.
     */
    private external fun extraWeight(): Int
    private external fun nSetExtraWeight(value: Int)
    /**
     * Counts on top of the inherited mass: mass 1800 with extraWeight 200 describes a 2000 kg
     * vehicle.
     */
    var extraWeight: Int
        get() = extraWeight()
        set(value) {
            nSetExtraWeight(value)
        }

    /**
     * Tells the SDK whether or not it should attempt to find a perfect battery
     * percentage level for arriving at a charging station with just enough power
     * by modifying the speed of the car.
     */
    private external fun adjustSpeedToReachCharger(): Boolean
    private external fun nSetAdjustSpeedToReachCharger(value: Boolean)
    var adjustSpeedToReachCharger: Boolean
        get() = adjustSpeedToReachCharger()
        set(value) {
            nSetAdjustSpeedToReachCharger(value)
        }

    /**
     * Wind speed, m/s.
     */
    private external fun windSpeed(): Float
    private external fun nSetWindSpeed(value: Float)
    /**
     * Set to WindFromWeather to have speed and direction both requested from the weather service.
     */
    var windSpeed: Float
        get() = windSpeed()
        set(value) {
            nSetWindSpeed(value)
        }

    /**
     * Wind direction in degrees clockwise from North (from wind to).
     */
    private external fun windDirection(): Float
    private external fun nSetWindDirection(value: Float)
    var windDirection: Float
        get() = windDirection()
        set(value) {
            nSetWindDirection(value)
        }

    /**
 * Option to enable or disable live charger availability information.
 */
    private external fun useLiveChargerStatus(): Boolean
    private external fun nSetUseLiveChargerStatus(value: Boolean)
    var useLiveChargerStatus: Boolean
        get() = useLiveChargerStatus()
        set(value) {
            nSetUseLiveChargerStatus(value)
        }

/**
 * List of networks to avoid.
 */
    private external fun avoidedNetworks(): ArrayList<String>?
    private external fun nSetAvoidedNetworks(value: ArrayList<String>)
    /**
     * As with excludedChargers, a null list from native is returned as an empty one.
     */
    var avoidedNetworks: ArrayList<String>
        get() = avoidedNetworks() ?: ArrayList()
        set(value) {
            nSetAvoidedNetworks(value)
        }

    /**
    * List of preferred networks.
    */
    private external fun preferredNetworks(): ArrayList<String>?
    private external fun nSetPreferredNetworks(value: ArrayList<String>)
    var preferredNetworks: ArrayList<String>
        get() = preferredNetworks() ?: ArrayList()
        set(value) {
            nSetPreferredNetworks(value)
        }

    /**
     * Overrides the EVCarModel pair, so profiles are allocated and released through these
     * functions rather than the car model's.
     */
    override external fun nativeAlloc(): Long

    override external fun releaseNative(address: Long)
}
