package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ENavigationStatus(val value: Int) {
    Running(0),
    WaitingRoute(1),
    WaitingGPS(2),
    WaitingReturnToRoute(3);

    override fun toString(): String = value.toString()
}
