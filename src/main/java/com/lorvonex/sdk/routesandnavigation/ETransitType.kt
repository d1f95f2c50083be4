package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ETransitType(val value: Int) {
    Walk(0),
    Bus(1),
    Underground(2),
    Railway(3),
    Tram(4),
    WaterTransport(5),
    Other(6);

    override fun toString(): String = value.toString()
}
