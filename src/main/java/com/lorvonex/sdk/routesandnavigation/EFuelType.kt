package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EFuelType(val value: Int) {
    Petrol(0),
    Diesel(1),
    LPG(2),
    CNG(3),
    Electric(4);

    override fun toString(): String = value.toString()
}
