package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteType(val value: Int) {
    Fastest(0),
    Shortest(1),
    Economic(2),
    Scenic(3);

    override fun toString(): String = value.toString()
}
