package com.lorvonex.sdk.routesandnavigation

/** Values as the native engine passes them; toString() gives the number (see EnumHelp.fromInt). */
enum class ERoadType(val value: Int) {
    Motorways(0),
    StateRoad(1),
    Road(2),
    Street(3),
    Cycleway(4),
    Path(5),
    SingleTrack(6);

    override fun toString(): String = value.toString()
}
