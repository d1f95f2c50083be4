package com.lorvonex.sdk.routesandnavigation

/**
 * This enumeration provides enum values corresponding to bitmask values for the parameters
 * taken into account while computing the energy cost of a route. To be used in conjunction with [EnergyCostDefaultsFor].
 */
enum class EEVOption(val value: Int) {
    /**
     * Bitmask value for assessing the battery health status of the electric vehicle. Takes values between 0.5 and 1.0, defaults to 1.0.
     */
    BatteryHealth(0x0001),
    /**
     * Bitmask value for assessing the DC-charging power of the electric vehicle. Takes values between 0.0 (unknown) and INT_MAX (in kW) .
     */
    DCMaxPower(0x0002),
    /**
     * Bitmask value for assessing the AC-charging power of the electric vehicle. Takes values between 0.0 (unknown) and INT_MAX (in kW) (Dev note: ‘unknown’ might be better interpreted as ‘no AC charging possible’).
     */
    ACMaxPower(0x0004),
    /**
     * Bitmask value for assessing the specific charging curve of the electric vehicle (Type: “const hikit::content::EVChargingCurve*”).
     */
    ChargingCurve(0x0008),
    /**
     * Bitmask value for temperature of the vehicle surroundings (Type: float, Unit: °C).
     */
    OutsideTemperature(0x0010),
    /**
     * Bitmask value for the fallback parameter to handle the absence of the temperature of the vehicle surroundings. If no meets signal is available, and this value is not set or false, the computation will be aborted.
     */
    OutsideTemperatureFallback(0x0020),
    /**
     * Bitmask value for minimum power required at a charging station to pass over it (Type: int, Unit: kW) . Value of 0 means no limitation.
     */
    MinChargerPower(0x0040),
    /**
     * Bitmask value for charge stops bias, whether or not to prefer at highest bias fewer but longer charge stops (Type: bool).
     */
    ChargeStopsBias(0x0080),
    /**
     * Bitmask value for excluded charging stations list (Type: std::vector<int>). There is a limit of max 20 IDs.
     */
    ExcludedChargers(0x0100),
    /**
     * Bitmask value for presence of a heat pump (Type: bool). If absent, consider false.
     */
    HeatPump(0x0200),
    /**
     * Bitmask value for auxiliary power (Type: int, Unit: W). If absent, consider 0.
     */
    AuxPower(0x0400),
    /**
     * Bitmask value for if the car was preheated before departure (Type: bool).
     */
    PreheatedAtDeparture(0x0800),
    /**
     * Bitmask value for use live charger status (Type: bool). False will prevent fetching the connector status from the backend (no internet required in this case), true is the default.
     */
    UseLiveChargerStatus(0x1000),
    /**
     * Bitmask value for avoided charger network ids (Type: std::vector<int>). There is a limit of max 20 IDs.
     */
    AvoidedNetworks(0x2000),
    /**
     * Bitmask value for preferred charger network ids (Type: std::vector<int>). There is a limit of max 20 IDs.
     */
    PreferredNetworks(0x4000);

    /**
     * Every value is a distinct single bit, so options combine with bitwise OR. For example,
     * BatteryHealth or OutsideTemperature = 0x0001 or 0x0010 = 0x0011. The next free bit after
     * PreferredNetworks is 0x8000.
     */
    override fun toString(): String {
        // Prints the numeric value, so string templates give "16" for OutsideTemperature, not the
        // name. Use name when the identifier is needed.
        return value.toString()
    }
}
