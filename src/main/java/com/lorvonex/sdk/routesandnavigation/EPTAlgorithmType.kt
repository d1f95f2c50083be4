package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class EPTAlgorithmType(val value: Int) {
    Departure(0),
    Arrival(1);

    override fun toString(): String = value.toString()
}
