package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EEVChargeStopsBias(val value: Int) {
    Balanced(0),
    FewerStops(1),
    ShorterCharging(2);

    override fun toString(): String = value.toString()
}
