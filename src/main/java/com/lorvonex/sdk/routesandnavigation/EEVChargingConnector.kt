package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EEVChargingConnector(val value: Int) {
    Type1(0),
    Type2(1),
    CCS1(2),
    CCS2(3),
    CHAdeMO(4),
    Tesla(5);

    override fun toString(): String = value.toString()
}
