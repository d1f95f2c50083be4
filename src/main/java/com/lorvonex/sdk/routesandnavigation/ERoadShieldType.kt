package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERoadShieldType(val value: Int) {
    Invalid(0),
    Motorway(1),
    Primary(2),
    Secondary(3);

    override fun toString(): String = value.toString()
}
