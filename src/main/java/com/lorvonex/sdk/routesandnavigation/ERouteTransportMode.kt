package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERouteTransportMode(val value: Int) {
    Car(0),
    Lorry(1),
    Pedestrian(2),
    Bicycle(3),
    Public(4);

    override fun toString(): String = value.toString()
}
