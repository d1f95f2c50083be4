package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteStatus(val value: Int) {
    Uninitialized(0),
    Calculating(1),
    WaitingInternetConnection(2),
    Ready(3),
    Error(4);

    override fun toString(): String = value.toString()
}
